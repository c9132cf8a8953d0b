/*
 * Shows a sign-up form, fills it from a record the server returns for this device, and registers a
 * new user. Building the view starts two things at once: a background POST that looks up data by
 * device id and team, and a delayed task that wires the create button after Constantes.TIME_DELAY.
 * The flags isTimeToPrint and isWsFinished gate form filling, so whichever of the two finishes
 * second copies the returned email and nick into the form. A click validates the fields and starts
 * a second POST; on success the returned user is saved in preferences and the screen moves to the
 * profile fragment.
 */
package futbol.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import futbol.app.MainDrawer;
import futbol.app.R;
import futbol.app.application.AnalyticsApp;
import futbol.app.base.FragmentBase;
import futbol.app.bo.RegistroDatosList;
import futbol.app.bo.Usuario;
import futbol.app.constante.Constantes;
import futbol.app.constante.Stylo;
import futbol.app.util.UtilPreferencias;
import futbol.app.util.Utils;
import futbol.app.webservice.WSController;

import org.json.JSONObject;

public class FragmentRegistro extends FragmentBase {

	/**
	 * Builds a brand-new fragment; nothing of the instance it is called on is carried over.
	 */
	public FragmentRegistro newInstance() {
		FragmentRegistro f = new FragmentRegistro();
		return f;
	}
	
	private View view = null;
	private FragmentActivity activity;
	private JSONObject obj;
	/**
	 * Becomes true once the splash delay has run; with isWsFinished it decides which of the delay
	 * or the lookup fills the form.
	 */
	private Boolean isTimeToPrint;
	private Boolean isWsFinished;
	private ProgressBar pb;
	private EditText etEmail, etNick;
	/**
	 * Response of the registration request, cleared by each new WSRegistrarDatos.
	 */
	private RegistroDatosList userData;
	/**
	 * Response of the device lookup made by WSGetDatos when the view is built.
	 */
	private RegistroDatosList userDataAndroid;
	/**
	 * First user of the lookup response; its imei, when non-empty, is reused for the new
	 * registration.
	 */
	private Usuario usuarioAntiguo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isTimeToPrint = false;
		isWsFinished = false;
		// Called here to cache the host activity while the fragment is attached, so later calls,
		// including those from background threads, reuse it.
		getFragmentActivity();
		//GOOGLE ANALITYCS
		Tracker t = ((AnalyticsApp) getFragmentActivity().getApplication()).getTracker(
				AnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("Registro");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	public FragmentActivity getFragmentActivity() {
		if (activity == null) {
			activity = getActivity();
		}
		return activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_registro, container, false);
		pb = (ProgressBar) view.findViewById(R.id.progressBar);
		//SPLASH DELAY
		Handler handler = new Handler();
		// Always wires the form first, then fills it only if the lookup has already returned;
		// otherwise WSGetDatos.onPostExecute does the filling.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isTimeToPrint = true;
				onDrawScreen();
				if(isWsFinished && isTimeToPrint) {
					onDrawUserData();
					Log.e("DELAY", "ENTRA");
				}
			}
		}, Constantes.TIME_DELAY);
        // Runs in parallel with the delay, so either may finish first.
        new WSGetDatos(pb).execute();
        return view;
	}
	
	/**RELLENA EL FORMULARIO CON LOS DATOS DEL USUARIO ANTERIOR*/
	private void onDrawUserData() {
		// Needs error code 0 and at least one user in the response; only the first user is used.
		if(userDataAndroid != null && userDataAndroid.getError() != null
				&& userDataAndroid.getError().getCodError().equals(0)
				&& !userDataAndroid.getRespuesta().isEmpty()){
			usuarioAntiguo = userDataAndroid.getRespuesta().get(0);
			// The fields may still be unset when loadView has not run, for example when the view
			// was not visible at the delay.
			if(etEmail == null){
				etEmail = (EditText) view.findViewById(R.id.et_email);
				etNick = (EditText) view.findViewById(R.id.et_nick);
			}
			etEmail.setText(usuarioAntiguo.getEmail());
			etNick.setText(usuarioAntiguo.getNick());
		}
	}
	
	private void onDrawScreen(){
	    try {
	        // Only a visible view gets its form wired; any exception is printed and swallowed.
	        if(this.view != null && this.view.getVisibility() == View.VISIBLE){
				loadView();
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	private void loadView(){
		if(etEmail == null){
			etEmail = (EditText) view.findViewById(R.id.et_email);
			etNick = (EditText) view.findViewById(R.id.et_nick);
		}
		final EditText etPass = (EditText) view.findViewById(R.id.et_contrasenia);
		final EditText etPassRep = (EditText) view.findViewById(R.id.et_contrasenia_rep);
		TextView tvCrear = (TextView) view.findViewById(R.id.tv_crear_usuario);
		tvCrear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager)getFragmentActivity().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
				// Every field must be non-empty, otherwise a toast asks to complete the form.
				if(etEmail.getText().toString() != null && !etEmail.getText().toString().equals("")
						&& etNick.getText().toString() != null && !etNick.getText().toString().equals("")
						&& etPass.getText().toString() != null && !etPass.getText().toString().equals("")
						&& etPassRep.getText().toString() != null && !etPassRep.getText().toString().equals("")){
					if(etPassRep.getText().toString().equals(etPass.getText().toString())){
						if(Utils.isValidEmail(getFragmentActivity(), etEmail.getText().toString())){
							Usuario usuario = new Usuario();
							usuario.setEmail(etEmail.getText().toString());
							usuario.setUuid(UtilPreferencias.getUuid(getFragmentActivity()));
							// Prefers the device id from the earlier lookup; only when it is
							// missing or empty is it read again from the device.
							if(usuarioAntiguo != null && usuarioAntiguo.getImei() != null
									&& !usuarioAntiguo.getImei().equals("")){
								usuario.setImei(usuarioAntiguo.getImei());
							} else {
								usuario.setImei(oldImei());
							}
							usuario.setIdEquipo(Stylo.ID_EQUIPO);
							usuario.setNick(etNick.getText().toString());
							// The password is sent as its MD5 hash, never as typed.
							usuario.setPassword(Utils.md5(etPass.getText().toString()));
							new WSRegistrarDatos(usuario).execute();
						}
					} else {
						Toast.makeText(getFragmentActivity(), R.string.registro_pass_diferentes, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getFragmentActivity(), R.string.registro_formulario, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Looks up any user already known for this device id and team, storing the parsed reply in
	 * userDataAndroid.
	 */
	public class WSGetDatos extends AsyncTask<String, Integer, Void>{
		
	    private Usuario usuario;
	    private String url;
	    private WSController ws;
		
	    /**
	     * The request body is built here, on the caller's thread, before execute runs the POST.
	     */
	    public WSGetDatos(ProgressBar pB) {
	    	usuario = new Usuario();
	    	usuario.setImei(oldImei());
	    	usuario.setIdEquipo(Stylo.ID_EQUIPO);
	    	this.url = "http://api.example/FutbolApp/servicios/usuario/registraUsuarioAndroid";
			this.ws = new WSController();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			Log.i("WSPOST", "Datos");
			// obj is shared with WSRegistrarDatos; when the POST yields null, userDataAndroid is
			// left unchanged.
			obj = ws.postWS(getFragmentActivity(), url, usuario);
			Gson gson = new Gson();
			if(obj != null){
				userDataAndroid = gson.fromJson(obj.toString(), RegistroDatosList.class);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread; fills the form only if the delay has already passed, since
			// otherwise the delayed task will.
			isWsFinished = true;
			if(isWsFinished && isTimeToPrint){
				if(userDataAndroid != null && userDataAndroid.getError() != null
						&& userDataAndroid.getError().getCodError().equals(0)){
					onDrawUserData();
				}
			}
		}
	}
	
	/**
	 * Sends the new user, shows a progress dialog while it runs, and on success stores the session
	 * and opens the profile.
	 */
	public class WSRegistrarDatos extends 	AsyncTask<String, Integer, Void> {
		
		private Usuario usuario;
		private ProgressDialog dialog;
		private WSController ws = new WSController();
		private String url = "http://api.example/FutbolApp/servicios/usuario/registraUsuario";
		
		public WSRegistrarDatos(Usuario usuario) {
			this.usuario = usuario;
			// Clears the previous reply so a failed request is not read as the old result.
			userData = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProgressDialog(getFragmentActivity(), R.string.registrando_usuario_, R.string.registrando_usuario__, false);
		}

		@Override
		protected Void doInBackground(String... params) {
			Log.i("WSPOST", "Registro");
			obj = ws.postWS(getFragmentActivity(), url, usuario);
			Gson gson = new Gson();
			if(obj != null){
				userData = gson.fromJson(obj.toString(), RegistroDatosList.class);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(dialog != null){
				dialog.dismiss();
			}
			if(userData != null && userData.getError() != null){
				if(userData.getError().getCodError().equals(0)){
					Toast.makeText(getFragmentActivity(), R.string.registro_usuario_correcto, Toast.LENGTH_SHORT).show();
					// The server reply replaces usuario, so the hashed password is kept here and
					// put back before saving.
					String password = usuario.getPassword();
					// Expects at least one user in respuesta whenever the error code is 0.
					usuario = userData.getRespuesta().get(0);
					usuario.setPassword(password);
					UtilPreferencias.setUsuario(getFragmentActivity(), usuario);
					((MainDrawer) getFragmentActivity()).refreshMenuSesion();
					// Only reached on success, after the user is stored and the menu refreshed.
					moveToPerfil();
				} else {
					// A server-side error clears any stored user and shows the server's
					// description when it sends one.
					UtilPreferencias.setUsuario(getFragmentActivity(), null);
					if(userData.getError().getDescripcion() != null){
						Toast.makeText(getFragmentActivity(), userData.getError().getDescripcion(), Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// Reached when no reply was parsed or it carries no error block.
				Toast.makeText(getFragmentActivity(), R.string.registro_usuario_incorrecto, Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * Replaces the content frame with the profile fragment after MainDrawer clears its back stack.
	 */
	private void moveToPerfil(){
		((MainDrawer) getFragmentActivity()).clearBackStack();
		FragmentManager fragmentManager = getFragmentActivity().getSupportFragmentManager();
		FragmentPerfil fragment = new FragmentPerfil().newInstance();
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
	}
	
	/**
	 * Returns the telephony device id, falling back to the Wi-Fi MAC address when none is
	 * available.
	 */
	public String oldImei() {
		TelephonyManager telephonyManager = (TelephonyManager) getFragmentActivity().
						getSystemService(Context.TELEPHONY_SERVICE);
		String imei = "";
		// Concatenation turns a null device id into the text "null", which is why that text is
		// checked below.
		imei += telephonyManager.getDeviceId();
		if(imei == null || imei.equals("null") || imei.length() == 0){
			WifiManager wm = (WifiManager) getFragmentActivity().getSystemService(Context.WIFI_SERVICE);
			// Fallback identifier taken from the current Wi-Fi connection info.
			imei = wm.getConnectionInfo().getMacAddress();
		}
		return imei;
	}
}
