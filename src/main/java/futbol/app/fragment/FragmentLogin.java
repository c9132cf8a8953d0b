/*
 * Login screen that, after a fixed delay, wires three actions: submitting credentials, opening the
 * password-reminder dialog and pushing the registration fragment. Submitting hashes the password
 * with Utils.md5, tags the user with Stylo.ID_EQUIPO and runs WSLogin. WSLogin posts the user to
 * the backend and parses the reply into RegistroDatosList, held in userData. On the main thread it
 * then either stores the returned user in preferences and tells MainDrawer to refresh its menu and
 * move to news, or clears the stored user and shows the server's message.
 */
package futbol.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import futbol.app.widget.RecordarClaveDialog;

import org.json.JSONObject;

public class FragmentLogin extends FragmentBase {

	private FragmentActivity activity;
	private View view = null;
	private JSONObject obj;
	/**
	 * Parsed login reply, shared between WSLogin's background and main-thread steps; null means no
	 * usable response arrived.
	 */
	private RegistroDatosList userData;
	
	public FragmentLogin newInstance() {
		FragmentLogin f = new FragmentLogin();
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentActivity();
		
        Tracker t = ((AnalyticsApp)getFragmentActivity().getApplication()).getTracker(AnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Login");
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

		view = inflater.inflate(R.layout.fragment_login, container, false);
		
		// Listeners are attached only after Constantes.TIME_DELAY, so until then this code has
		// given the three buttons no click handling.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onDrawScreen();
			}
		}, Constantes.TIME_DELAY);
		
		return view;
	}
	
	private void onDrawScreen() {
		try {
			// Same visibility guard as elsewhere; any exception from wiring is printed and
			// swallowed.
			if ((view != null) && (view.getVisibility() == View.VISIBLE)){
				loadView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadView() {
		final EditText etNick = ((EditText) view.findViewById(R.id.et_nick));
		final EditText etPass = ((EditText) view.findViewById(R.id.et_contrasenia));
		TextView tvGuardar = ((TextView) view.findViewById(R.id.tv_login));
		tvGuardar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getFragmentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard on every tap, whether or not the input passes the check
				// below.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				// getText().toString() yields a String, so the effective rule is that both fields
				// are non-empty. A value made only of spaces still passes.
				if (etPass.getText().toString() != null && !etPass.getText().toString().equals("") && etNick.getText().toString() != null && !etNick.getText().toString().equals("")) {
					Usuario usuario = new Usuario();
					usuario.setNick(etNick.getText().toString());
					// Only the MD5 hash is placed in the Usuario; the plain password is not kept
					// in it.
					usuario.setPassword(Utils.md5(etPass.getText().toString()));
					usuario.setIdEquipo(Stylo.ID_EQUIPO);
					new WSLogin(usuario).execute();
				} else {
					Toast.makeText(getFragmentActivity(), R.string.login_datos_error, Toast.LENGTH_SHORT).show();;
				}
				
			}
		});
		
		TextView tvRecordarClave = ((TextView) view.findViewById(R.id.tv_recordar_clave));
		tvRecordarClave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RecordarClaveDialog recordarClave = new RecordarClaveDialog(getFragmentActivity());
				recordarClave.show();
			}
		});
		
		TextView tvNuevoUsuario = ((TextView) view.findViewById(R.id.tv_nuevo_usuario));
		tvNuevoUsuario.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
		        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		        FragmentRegistro fragment = new FragmentRegistro().newInstance();
		        // Uses add rather than replace, with a back-stack entry, so login stays underneath
		        // and Back returns to it.
		        fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter,R.anim.exit,R.anim.pop_enter,R.anim.pop_exit).add(R.id.content_frame, fragment).addToBackStack(null).commit();
			}
		});
	}
	
	public class WSLogin extends AsyncTask<String, Integer, Void> {
		private ProgressDialog dialog;
		private WSController ws;
		private Usuario usuario;
		
		private String url = "http://app-backend.example/api/servicios/usuario/loginUsuario";
		
		/**
		 * userData is reset so a previous attempt's reply cannot be read as this request's result.
		 */
		public WSLogin(Usuario usuario) {
			this.ws = new WSController();
			this.usuario = usuario;
			userData = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProgressDialog(getFragmentActivity(), R.string.login_logeando_, R.string.login_logeando__, false);
		}

		@Override
		protected Void doInBackground(String... params) {
			Log.i("WSPOST", "Guardar datos");
			obj = ws.postWS(getFragmentActivity(), url, usuario);
			Gson gson = new Gson();
			// When postWS returns null, userData stays null and onPostExecute shows the generic
			// error toast.
			if (obj != null) {
				userData = gson.fromJson(obj.toString(), RegistroDatosList.class);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Because the activity is cached, the first check is normally true once the fragment
			// has been created.
			if (getFragmentActivity() != null && userData != null && userData.getError() != null) {
				// An error code of 0 means success. For example, code 3 takes the else branch,
				// clears the stored user and shows the description if present.
				if (userData.getError().getCodError().equals(0)) {
					Toast.makeText(getFragmentActivity(), R.string.login_usuario_logado, Toast.LENGTH_SHORT).show();
					// Keep the hashed password sent, the server response does not carry it
					String password = usuario.getPassword();
					// The first element of respuesta is taken as the logged-in user and replaces
					// the request object.
					usuario = userData.getRespuesta().get(0);
					usuario.setPassword(password);
					UtilPreferencias.setUsuario(getFragmentActivity(), usuario);
					((MainDrawer)getFragmentActivity()).refreshMenuSesion();
					((MainDrawer)getFragmentActivity()).moveToNoticias();

				} else {
					// Clears any stored user so a failed login leaves no session in preferences.
					UtilPreferencias.setUsuario(getFragmentActivity(), null);
					if (userData.getError().getDescripcion() != null) {
						Toast.makeText(getFragmentActivity(), userData.getError().getDescripcion(), Toast.LENGTH_SHORT).show();
					}
				}
			} else if (getFragmentActivity() != null) {
				// Sin respuesta del servidor
				Toast.makeText(getFragmentActivity(), R.string.noticia_error, Toast.LENGTH_SHORT).show();
			}
		}

	}
}
