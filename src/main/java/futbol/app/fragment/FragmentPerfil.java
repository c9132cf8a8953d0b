/*
 * Builds the profile screen where the user changes nick and email, password, or team color, and
 * loads the list of colors to pick from. Each save button checks its form and starts a background
 * task. The task POSTs a request object, parses the JSON reply with Gson into a RegistroDatosList,
 * and on success stores the returned user in preferences. The color list is fetched in the
 * background and drawn only after both the fetch and a fixed delay have finished, whichever ends
 * last. The save tasks share the userData and obj fields, and each task's constructor clears
 * userData before it runs.
 */
package futbol.app.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ObjectAnimator;

import futbol.app.MainDrawer;
import futbol.app.R;
import futbol.app.adapter.ColorPagerAdapter;
import futbol.app.application.AnalyticsApp;
import futbol.app.base.FragmentBase;
import futbol.app.bo.CambiarColor;
import futbol.app.bo.Color;
import futbol.app.bo.ColorList;
import futbol.app.bo.RegistroDatosList;
import futbol.app.bo.Usuario;
import futbol.app.constante.Constantes;
import futbol.app.constante.Stylo;
import futbol.app.util.UtilAnimations;
import futbol.app.util.UtilPreferencias;
import futbol.app.util.Utils;
import futbol.app.webservice.WSController;

import java.util.List;

import org.json.JSONObject;

public class FragmentPerfil extends FragmentBase {

	private View view = null;
	/**
	 * Parsed reply of the most recent save task, shared by WSCambiarNick, WSCambiarPass and
	 * WSCambiarColor. Each constructor sets it to null, so a request that gets no reply ends in
	 * the generic error toast rather than reusing an older reply.
	 */
	private RegistroDatosList userData;
	/**
	 * Raw JSON reply of the most recent save request, written from the background thread.
	 */
	private JSONObject obj;
	private EditText etNick, etEmail, etPassActual, etPassNueva, etPassNuevaRep;
	private TextView tvTitulo;
	/**
	 * 0 means no section animation is running and 1 means one is running; all three expandable
	 * headers share it.
	 */
	private Integer flagAnimation;
	private ColorPagerAdapter adapter;
	/**
	 * isTimeToPrint becomes true when the delay posted in onCreateView runs, and isWsFinished
	 * becomes true when WSGetColors returns; the color pager is drawn by whichever of the two
	 * events comes second.
	 */
	private Boolean isTimeToPrint, isWsFinished;
	/**
	 * Survives view recreation, so a later onCreateView with a non-empty list draws it at once
	 * without a new request.
	 */
	private List<Color> listColor;
	private FragmentActivity activity;

	/**
	 * Returns a new fragment with no arguments, not this instance.
	 */
	public FragmentPerfil newInstance() {
		FragmentPerfil f = new FragmentPerfil();

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isTimeToPrint = false;
		isWsFinished = false;

		this.flagAnimation = 0;
		
		// Called first so the activity is cached while the fragment is attached.
		getFragmentActivity();
		Tracker t = ((AnalyticsApp) getFragmentActivity().getApplication()).getTracker(AnalyticsApp.TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName("Perfil");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/**
	 * Caches the first non-null getActivity() and returns that cached value on later calls without
	 * checking it again, so background tasks can still reach it.
	 */
	public FragmentActivity getFragmentActivity() {
		if (activity == null){
			activity = getActivity();
		}

		return activity;
	}
	
	/**
	 * Assumes the host is MainDrawer; clears the icon of the first action bar item that onResume
	 * set.
	 */
	@Override
	public void onDestroyView(){
		((MainDrawer) getFragmentActivity()).getActionBarMenu().getItem(0).setIcon(R.drawable.icon_blank);
		super.onDestroyView();
	}
	
	@Override
	public void onResume(){
		((MainDrawer) getFragmentActivity()).getActionBarMenu().getItem(0).setIcon(R.drawable.barratop_perfil_salir);
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without attaching, since the fragment manager adds the returned view to the
		// container.
		view = inflater.inflate(R.layout.fragment_perfil, container, false);

		// Pintamos datos
		onDrawScreen();

		// Requests colors only when none are cached; otherwise the pager is filled right away.
		if (listColor == null || listColor.isEmpty()) {
			// Cargamos colores disponibles
			WSGetColors wsGetColors = new WSGetColors();
			wsGetColors.execute();
		}

		else {
			onDrawColorData(listColor);
		}

		// The Handler uses the looper of the main thread that runs onCreateView, so this runnable
		// and WSGetColors.onPostExecute never run at the same time while they read and write the
		// two flags.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Se indica que ya ha transcurrido el tiempo
				isTimeToPrint = true;
				// If the fetch finished first, its onPostExecute skipped drawing because
				// isTimeToPrint was still false, so drawing happens here.
				if (isWsFinished && isTimeToPrint && listColor != null
						&& !listColor.isEmpty()) {
					onDrawColorData(listColor);
				}

			}
		}, Constantes.TIME_DELAY);

		return view;
	}

	/**
	 * Does nothing unless the activity and a visible view exist. It builds a new adapter each
	 * time, so any earlier selection is dropped, then fades the pager from 0 to 1 over 700 ms
	 * while the spinner fades from 1 to 0 over 500 ms.
	 */
	private void onDrawColorData(List<Color> list) {

		if (getFragmentActivity() != null && view != null
				&& view.getVisibility() == View.VISIBLE) {

			// Colores
			adapter = new ColorPagerAdapter(getFragmentActivity(), list);

			ViewPager vp = (ViewPager) view.findViewById(R.id.viewpager);

			// Margen entre paginas
			vp.setPageMargin(Utils.dpInPixel(0,
					getFragmentActivity()));

			vp.setAdapter(adapter);

			ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb_color);

			ObjectAnimator anim = ObjectAnimator
					.ofFloat(vp, "alpha", 0, 1.0f);
			anim.setDuration(700).start();
			anim = ObjectAnimator.ofFloat(pb, "alpha", 1.0f, 0);
			anim.setDuration(500).start();

		}

	}
	
	/**
	 * Any exception from loadView is printed and swallowed, so a failed lookup leaves the screen
	 * partly wired instead of ending the fragment.
	 */
	private void onDrawScreen() {
		try {
			if (view != null && view.getVisibility() == View.VISIBLE) {

				loadView();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the title and wires the three save buttons. The EditTexts are looked up on each click
	 * and kept in fields so the tasks' onPostExecute can clear them after a successful save.
	 */
	private void loadView() {
		// Nick del jugador
		tvTitulo = (TextView) view.findViewById(R.id.tv_titulo);

		tvTitulo.setText(getBuilderTitle(), TextView.BufferType.SPANNABLE);

		// Inicializacion de las animaciones
		onPrepareExpandAnim();

		// Boton nickname
		TextView tvGuardar = (TextView) view.findViewById(R.id.tv_guardar_usuario);
		tvGuardar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				etNick = (EditText) view.findViewById(R.id.et_nick);
				etEmail = (EditText) view.findViewById(R.id.et_email);

				// Passes when at least one of nick or email has text.
				if (checkNickField(etNick, etEmail)) {
					
					// Obtenemos el usuario
					Usuario usuario = UtilPreferencias.getUsuario(getFragmentActivity());
					
					Usuario usuarioWS = new Usuario();

					// Both branches send the field's text, so an empty field is sent as an empty
					// string.
					if (!etNick.getText().toString().equals("")) {
						usuarioWS.setNick(etNick.getText().toString());
					} else {
						usuarioWS.setNick("");
					}

					// Reuses the password stored with the user, which after a password change is
					// the MD5 hash saved by WSCambiarPass.
					usuarioWS.setPassword(usuario.getPassword());
					usuarioWS.setIdEquipo(Stylo.ID_EQUIPO);

					if (!etEmail.getText().toString().equals("")) {
						usuarioWS.setEmail(etEmail.getText().toString());
					} else {
						usuarioWS.setEmail("");
					}

					usuarioWS.setId(usuario.getId());

					WSCambiarNick wsCambiarNick = new WSCambiarNick(usuarioWS);
					wsCambiarNick.execute();
				}
			}
		});

		// Boton contrasenia
		TextView tvGuardarClave = (TextView) view.findViewById(R.id.tv_guardar_contra);
		tvGuardarClave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				etPassActual = (EditText) view.findViewById(R.id.et_contra_actual);
				etPassNueva = (EditText) view.findViewById(R.id.et_contra_nueva);
				etPassNuevaRep = (EditText) view
						.findViewById(R.id.et_contra_nueva_rep);

				// Requires the current password, a new password and a repeat that matches it
				// exactly.
				if (checkPassField(etPassActual, etPassNueva, etPassNuevaRep)) {
					
					// Obtenemos el usuario
					Usuario usuario = UtilPreferencias.getUsuario(getFragmentActivity());
					
					Usuario usuarioWS = new Usuario();

					// Old and new passwords are sent as MD5 hashes of the typed text; the repeat
					// field is only compared on the device.
					usuarioWS.setPassword_antiguo(Utils.md5(etPassActual
							.getText().toString()));

					usuarioWS.setPassword(Utils.md5(etPassNueva.getText()
							.toString()));

					usuarioWS.setId(usuario.getId());

					WSCambiarPass wsCambiarPass = new WSCambiarPass(usuarioWS);
					wsCambiarPass.execute();
				}

			}
		});

		// Boton color
		TextView tvGuardarColor = (TextView) view.findViewById(R.id.tv_guardar_color);
		tvGuardarColor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// checkColorField needs an adapter, which exists only after the color list has
				// been drawn, and a selected color in it.
				if (checkColorField(adapter)) {
					
					// Obtenemos el usuario
					Usuario usuario = UtilPreferencias.getUsuario(getFragmentActivity());

					CambiarColor cambiarColor = new CambiarColor();
					cambiarColor.setIdUsuario(usuario.getId());
					cambiarColor.setIdColor(adapter.getColorSelected().getId());

					WSCambiarColor wsCambiarColor = new WSCambiarColor(
							cambiarColor);
					wsCambiarColor.execute();
				} else {
					// Shown in addition to the toast that checkColorField already shows when it
					// fails.
					Toast.makeText(getFragmentActivity(),
							R.string.perfil_formulario_vacio, Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
	}

	/**
	 * Joins the title prefix, a space, the stored nick and the title suffix, coloring only the
	 * nick. The nick is HTML-decoded first, so a stored "Ana &amp; Co" is shown as "Ana & Co".
	 * With no user or no nick, the span covers zero characters.
	 */
	private SpannableStringBuilder getBuilderTitle() {
		SpannableStringBuilder builder = new SpannableStringBuilder();

		SpannableString tituloSpannable = new SpannableString(
				getFragmentActivity().getString(R.string.perfil_titulo) + " ");

		builder.append(tituloSpannable);
		
		// Obtenemos el usuario
		Usuario usuario = UtilPreferencias.getUsuario(getFragmentActivity());

		String usuarioString = "";
		if (usuario != null && usuario.getNick() != null) {
			usuarioString = Html.fromHtml(usuario.getNick()).toString();
		}

		SpannableString usuarioSpannable = new SpannableString(usuarioString);
		usuarioSpannable.setSpan(new ForegroundColorSpan(getFragmentActivity()
				.getResources().getColor(R.color.principal_default)), 0,
				usuarioString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(usuarioSpannable);

		SpannableString tituloSpannableFin = new SpannableString(
				getFragmentActivity().getString(R.string.perfil_titulo_));

		builder.append(tituloSpannableFin);

		return builder;
	}

	/**
	 * Each header toggles its own section. Because flagAnimation is shared, a tap on any header is
	 * ignored until TIME_ANIM has passed since the last accepted tap.
	 */
	private void onPrepareExpandAnim() {

		final LinearLayout llClaveExpand = (LinearLayout) view
				.findViewById(R.id.expandable_clave);
		TextView tvClave = (TextView) view.findViewById(R.id.tv_clave);
		tvClave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The 0 is autoboxed to Integer, so this compares values, not references.
				if (flagAnimation.equals(0)) {
					flagAnimation = 1;

					// Expand clave
					UtilAnimations.expandColapseView(llClaveExpand);

					// Se prepara posteriormente la vuelta a cambiar el valor
					// del flag para permitir mas animaciones
					Handler delay = new Handler();
					delay.postDelayed(new Runnable() {

						@Override
						public void run() {
							// Activamos las animaciones
							flagAnimation = 0;

						}
					}, Constantes.TIME_ANIM);
				}

			}
		});

		final LinearLayout llNickExpand = (LinearLayout) view
				.findViewById(R.id.expandable_nick);
		TextView tvNick = (TextView) view.findViewById(R.id.tv_nick);

		tvNick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (flagAnimation.equals(0)) {
					flagAnimation = 1;

					// Expand usuario
					UtilAnimations.expandColapseView(llNickExpand);

					// Se prepara posteriormente la vuelta a cambiar el valor
					// del flag para permitir mas animaciones
					Handler delay = new Handler();
					delay.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Activamos las animaciones
							flagAnimation = 0;

						}
					}, Constantes.TIME_ANIM);
				}

			}
		});

		final LinearLayout llColorExpand = (LinearLayout) view
				.findViewById(R.id.expandable_colors);
		TextView tvColor = (TextView) view.findViewById(R.id.tv_color);
		tvColor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (flagAnimation.equals(0)) {
					flagAnimation = 1;

					// Expand colores
					UtilAnimations.expandColapseView(llColorExpand);

					// Se prepara posteriormente la vuelta a cambiar el valor
					// del flag para permitir mas animaciones
					Handler delay = new Handler();
					delay.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Activamos las animaciones
							flagAnimation = 0;

						}
					}, Constantes.TIME_ANIM);
				}

			}
		});
	}

	/**
	 * Returns false and shows a toast only when both fields are empty. For example, an empty nick
	 * with email "a@b" returns true.
	 */
	private Boolean checkNickField(EditText etNick, EditText etEmail) {
		Boolean resNick = true;
		Boolean resEmail = true;

		// Checkeamos que al menos un campo no sea vacio
		if (etNick.getText().toString().equals(""))
			resNick = false;
		if (etEmail.getText().toString().equals(""))
			resEmail = false;

		if (!resEmail && !resNick)
			Toast.makeText(getFragmentActivity(),
					R.string.perfil_nick_field_incorrectos_, Toast.LENGTH_SHORT)
					.show();

		// Same as resEmail || resNick.
		return !resEmail && !resNick ? false : true;

	}

	/**
	 * Fails when colors were never drawn (no adapter) or no color is selected, and shows its own
	 * toast in either case.
	 */
	private Boolean checkColorField(ColorPagerAdapter adapter) {
		Boolean res = true;

		// Checkeamos que haya un color seleccionado
		if (adapter == null) {
			res = false;
		}

		if ((adapter != null && adapter.getColorSelected() == null)) {
			res = false;
		}

		if (!res)
			Toast.makeText(getFragmentActivity(),
					R.string.perfil_color_field_incorrectos, Toast.LENGTH_SHORT)
					.show();

		return res;

	}

	/**
	 * Any failed rule sets res to false. The comparison is exact and case-sensitive, so a new
	 * password "abc" with a repeat of "abc " fails.
	 */
	private Boolean checkPassField(EditText etActual, EditText etNueva,
			EditText etNuevaRep) {
		Boolean res = true;

		// Checkeamos que el campo no sea vacio y que coincidan
		if (etActual.getText().toString().equals(""))
			res = false;
		if (etNueva.getText().toString().equals("")
				|| etNuevaRep.getText().toString().equals(""))
			res = false;
		if (!etNuevaRep.getText().toString()
				.equals(etNueva.getText().toString()))
			res = false;

		if (!res)
			Toast.makeText(getFragmentActivity(),
					R.string.perfil_clave_field_incorrectos, Toast.LENGTH_SHORT)
					.show();

		return res;

	}
	
	/**
	 * Sends the nick and email change and, on success, stores the returned user with the password
	 * that was sent.
	 */
	public class WSCambiarNick extends AsyncTask<String, Integer, Void> {

		private WSController ws = new WSController();
		private String url = "http://ws.example/FutbolApp/servicios/usuario/cambiaDatos";
		private ProgressDialog dialog;
		private Usuario usuario;

		public WSCambiarNick(Usuario usuario) {
			this.usuario = usuario;
			// Clears the shared reply so this run's outcome depends only on its own response.
			userData = null;
		}

		protected void onPreExecute() {
			super.onPreExecute();

			dialog = Utils.showProgressDialog(getFragmentActivity(),
					R.string.perfil_guardando_, R.string.perfil_guardando__,
					false);
		}

		protected Void doInBackground(String... params) {
			Log.i("WSPOST", "Guardar datos");

			// If obj is null, userData stays null and onPostExecute shows the generic error toast.
			obj = ws.postWS(getFragmentActivity(), url, usuario);

			Gson gson = new Gson();

			if (obj != null)
			{
				userData = gson.fromJson(obj.toString(),
						RegistroDatosList.class);
			}

			return null;
		}

		protected void onPostExecute(Void result) {

			if (dialog != null) {
				dialog.dismiss();
			}

			// Si todo correcto guardamos el usuario recibido
			if (userData != null
					&& userData.getError() != null
					&& userData.getError().getCodError()
							.equals(0)) {
				
				// Success requires codError 0. The first element of the reply replaces the stored
				// user, and its password is replaced with the one sent in the request.
				Toast.makeText(getFragmentActivity(),
						R.string.perfil_guardado_correcto, Toast.LENGTH_SHORT)
						.show();
				
				
				// Obtenemos el usuario
				Usuario usuarioRecibido = userData.getRespuesta().get(0);
				
				// Ponemos el password que se mantiene
				usuarioRecibido.setPassword(usuario.getPassword());

				// Guardamos usuario
				UtilPreferencias.setUsuario(getFragmentActivity(),
						usuarioRecibido);

				// Reseteamos titulo
				tvTitulo.setText(getBuilderTitle(),
						TextView.BufferType.SPANNABLE);
				
				// Limpiar campos
				if (etEmail != null)
					etEmail.setText("");
				// Fields are cleared only after a successful save, so text stays for a retry after
				// an error.
				if (etNick != null)
					etNick.setText("");

			} else if (userData != null
					&& userData.getError() != null
					&& userData.getError().getDescripcion() != null) {
				// Server errors that carry a description show that description.
				Toast.makeText(getFragmentActivity(),
						userData.getError().getDescripcion(),
						Toast.LENGTH_SHORT).show();
			} else {
				// Covers no reply, a reply without an error block, or an error without a
				// description.
				Toast.makeText(getFragmentActivity(),
						R.string.perfil_guardado_error, Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	/**
	 * Changes the password. On success the stored user gets the MD5 of the new password, which the
	 * nick task then sends on later requests.
	 */
	public class WSCambiarPass extends AsyncTask<String, Integer, Void> {

		private WSController ws = new WSController();
		private String url = "http://ws.example/FutbolApp/servicios/usuario/cambiaPassword";
		private ProgressDialog dialog;
		private Usuario usuario;

		public WSCambiarPass(Usuario usuario) {
			this.usuario = usuario;
			userData = null;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProgressDialog(getFragmentActivity(),
					R.string.perfil_guardando_, R.string.perfil_guardando__,
					false);

		}

		protected Void doInBackground(String... params) {
			Log.i("WSPOST", "Guardar clave");

			obj = ws.postWS(getFragmentActivity(), url, usuario);

			Gson gson = new Gson();

			if (obj != null)
			{
				userData = gson.fromJson(obj.toString(),
						RegistroDatosList.class);
			}

			return null;
		}

		protected void onPostExecute(Void result) {

			if (dialog != null) {
				dialog.dismiss();
			}

			// Si todo correcto guardamos el usuario recibido
			if (userData != null
					&& userData.getError() != null
					&& userData.getError().getCodError()
							.equals(0)) {
				// Uses the same success rule as WSCambiarNick: a reply with codError 0.
				Toast.makeText(getFragmentActivity(),
						R.string.perfil_guardado_correcto, Toast.LENGTH_SHORT)
						.show();
				// Obtenemos el usuario
				Usuario usuarioRecibido = userData.getRespuesta().get(0);
				
				// Ponemos el nuevo password
				usuarioRecibido.setPassword(usuario.getPassword());

				// Guardamos usuario
				UtilPreferencias.setUsuario(getFragmentActivity(),
						usuarioRecibido);

				// Limpiar campos
				if (etPassActual != null)
					etPassActual.setText("");
				// Clears the three password fields only when they were set by a click.
				if (etPassNueva != null)
					etPassNueva.setText("");
				if (etPassNuevaRep != null)
					etPassNuevaRep.setText("");

			} else if (userData != null
					&& userData.getError() != null
					&& userData.getError().getDescripcion() != null) {
				Toast.makeText(getFragmentActivity(),
						userData.getError().getDescripcion(),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getFragmentActivity(),
						R.string.perfil_guardado_error, Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	/**
	 * Saves the selected color for the user; the CambiarColor request carries only the user id and
	 * the color id.
	 */
	public class WSCambiarColor extends AsyncTask<String, Integer, Void> {

		private WSController ws;
		private String url;
		private ProgressDialog dialog;
		private CambiarColor cambiarColor;

		/**
		 * Clears the shared reply before this run, like the other save tasks.
		 */
		public WSCambiarColor(CambiarColor cambiarColor) {
			userData = null;

			ws = new WSController();
			url = "http://ws.example/FutbolApp/servicios/usuario/seleccionaColor";
			this.cambiarColor = cambiarColor;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProgressDialog(getFragmentActivity(),
					R.string.perfil_guardando_, R.string.perfil_guardando__,
					false);

		}

		protected Void doInBackground(String... params) {
			Log.i("WSPOST", "Guardar color");

			// A null reply leaves userData null, which leads to the generic error toast.
			obj = ws.postWS(getFragmentActivity(), url, cambiarColor);

			Gson gson = new Gson();

			if (obj != null)
					userData = gson.fromJson(obj.toString(),
							RegistroDatosList.class);

			return null;
		}

		protected void onPostExecute(Void result) {

			if (dialog != null) {
				dialog.dismiss();
			}

			// Si todo correcto guardamos el usuario recibido
			if (userData != null
					&& userData.getError() != null
					&& userData.getError().getCodError()
							.equals(0)) {
				// Success uses the same codError 0 rule as the other save tasks.
				Toast.makeText(getFragmentActivity(),
						R.string.perfil_guardado_correcto, Toast.LENGTH_SHORT)
						.show();

				// Obtenemos el usuario
				Usuario usuarioRecibido = userData.getRespuesta().get(0);
				
				// Ponemos el password que se mantiene
				Usuario usuario = UtilPreferencias.getUsuario(getFragmentActivity());
				// The request had no password, so the password stored in preferences is copied
				// onto the returned user before it is saved.
				usuarioRecibido.setPassword(usuario.getPassword());

				// Guardamos usuario
				UtilPreferencias.setUsuario(getFragmentActivity(),
						usuarioRecibido);

			} else if (userData != null
					&& userData.getError() != null
					&& userData.getError().getDescripcion() != null) {
				// Shows the server's description when the reply has one.
				Toast.makeText(getFragmentActivity(),
						userData.getError().getDescripcion(),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getFragmentActivity(),
						R.string.perfil_guardado_error, Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	/**
	 * Fetches the selectable colors with a GET request and keeps them in listColor for
	 * onDrawColorData.
	 */
	public class WSGetColors extends AsyncTask<String, Integer, Void> {

		private ColorList colorList;

		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected Void doInBackground(String... params) {
			// Runs on a background thread, so listColor is written here and read later on the main
			// thread.
			Log.i("WSGET", "Datos");

			WSController ws = new WSController();

			JSONObject obj = ws.getWS(getFragmentActivity(),
					"http://ws.example/FutbolApp/servicios/usuario/devuelveColor");

			Gson gson = new Gson();

			if (obj != null) {
				colorList = gson.fromJson(obj.toString(), ColorList.class);

				// A reply without respuesta leaves any earlier listColor in place.
				if (colorList.getRespuesta() != null) {
					listColor = colorList.getRespuesta();
				}
			}

			return null;
		}

		/**
		 * Runs on the main thread, so setting isWsFinished here cannot overlap with the delayed
		 * runnable posted in onCreateView.
		 */
		protected void onPostExecute(Void result) {

			// Se indica que la peticion de datos ha finalizado
			isWsFinished = true;

			// Si se ha cumplido el tiempo de espera para pintar y los datos son
			// correctos imprimimos
			if (isWsFinished && isTimeToPrint && colorList != null
					&& colorList.getError() != null
					&& colorList.getError().getCodError().equals(0)) {

				// Draws only when the delay has already passed and the reply's codError is 0;
				// otherwise the delayed runnable draws it later.
				onDrawColorData(listColor);
			}

		}
	}

}
