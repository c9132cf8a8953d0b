/*
 * Shows how many registered and guest users are connected, refreshing on a Timer while the
 * fragment is resumed. Every nine minutes WSTimerTask moves to the main thread, logs in either the
 * stored user or a guest by uuid with WSLogin, and then runs WSGet to fetch the connected-user
 * list. As in the delay gate, WSGet draws only after Constantes.TIME_DELAY has passed. It binds
 * the share button and, when the error code is 0, renders each registered nick as an image chip
 * inside a single TextView.
 */
package futbol.app.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import futbol.app.R;
import futbol.app.bo.Usuario;
import futbol.app.bo.UsuariosConectados;
import futbol.app.bo.UsuariosConectadosList;
import futbol.app.constante.Constantes;
import futbol.app.constante.Stylo;
import futbol.app.util.UtilPreferencias;
import futbol.app.webservice.WSController;
import futbol.app.widget.CompartirDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Fragment que muestra la pantalla de usuarios conectados
 * 
 */
public class FragmentUsuariosConectados extends Fragment {

	// Respuesta del Web Service
	private JSONObject obj;
	/**
	 * Inflated in onCreateView and used by every later findViewById call.
	 */
	private View view = null;

	/**
	 * Drawing gate shared by the delay Runnable and WSGet.onPostExecute: drawing happens only when
	 * both flags are true.
	 */
	private Boolean isTimeToPrint;
	private Boolean isWsFinished;
	/**
	 * Null after stopTimer. resumeTimer always replaces it with a new Timer.
	 */
	private Timer timer;
	/**
	 * Written on WSGet's background thread and read in onDrawScreen on the main thread.
	 */
	private UsuariosConectadosList usuariosList;

	private FragmentActivity activity;

	/**
	 * 9 × 60 × 1000 = 540000 ms between refreshes.
	 */
	private static final int DELAY_TIME = 9 * 60 * 1000; // 9 minutos

	public FragmentUsuariosConectados newInstance() {
		FragmentUsuariosConectados f = new FragmentUsuariosConectados();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isTimeToPrint = false;
		// This Timer is never scheduled; onResume calls resumeTimer, which cancels it and creates
		// the one that runs.
		timer = new Timer();
		isWsFinished = false;
		getFragmentActivity();

	}

	@Override
	public void onPause() {

		// Cancels the refresh so no requests start while the fragment is paused.
		stopTimer();

		super.onPause();
	}

	@Override
	public void onResume() {
		// Restarts polling with an initial delay of 0, so a fetch starts as soon as the fragment
		// resumes.
		resumeTimer();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_usuarios_conectados,
				container, false);

		// The view is drawn only when both this delay and the first WSGet have finished; whichever
		// comes last calls onDrawScreen.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				isTimeToPrint = true;
				if (isWsFinished && isTimeToPrint) {
					onDrawScreen();
					Log.e("DELAY", "ENTRA");
				}
			}
		}, Constantes.TIME_DELAY);

		return view;
	}

	private void onDrawScreen() {
		try {
			if (getFragmentActivity() != null && view != null) {

				TextView tvCompartir = (TextView) view
						.findViewById(R.id.tv_invitar);
				// The share button opens CompartirDialog; the listener is set again on every draw.
				tvCompartir.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new CompartirDialog(getFragmentActivity()).show();
					}
				});

				// Users are shown only when the response parsed and has an error code equal to 0;
				// any other code leaves the view as it is.
				if (usuariosList != null && usuariosList.getError() != null
						&& usuariosList.getError().getCodError().equals(0)) {
					loadUsuarios();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getFragmentActivity(), R.string.noticia_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Needs usuariosList with a non-null getRespuesta(), which onDrawScreen checks through its
	 * error code.
	 */
	private void loadUsuarios() {

		final UsuariosConectados usuariosConectados = usuariosList
				.getRespuesta();

		final List<Usuario> registradosList = usuariosConectados.getUsuarios();

		if (registradosList != null) {

			TextView tvNumConectados = (TextView) view
					.findViewById(R.id.tv_num_conectados);
			// The connected count is the size of the registered list only; guests are shown
			// separately below.
			tvNumConectados.setText(String.valueOf(registradosList.size()));

			final TextView tvRegistrados = (TextView) view
					.findViewById(R.id.usuarios_registrados);

			if (!registradosList.isEmpty()) {
				tvRegistrados.setVisibility(View.VISIBLE);
			}
			final List<BitmapDrawable> bitmapList = new ArrayList<BitmapDrawable>();

			// Posting defers the rendering until the TextView has been attached, so it can be
			// measured and drawn.
			tvRegistrados.post(new Runnable() {
				@SuppressWarnings("deprecation")
				public void run() {
					// One TextView is reused as a stamp: for each user it gets the nick and the
					// chip background and is snapshot into a bitmap. If a snapshot fails, that
					// user is skipped.
					for (int i = 0; i < registradosList.size(); i++) {

						String nick = registradosList.get(i).getNick();

						tvRegistrados.setText(nick);
						tvRegistrados.setBackgroundDrawable(getFragmentActivity()
								.getResources()
								.getDrawable(R.drawable.shape_bg_usuario_registrado));

						try {
							if (getFragmentActivity() != null) {
								BitmapDrawable bitmapDrawable = convertViewToDrawable(
										getFragmentActivity(), tvRegistrados);
								bitmapList.add(bitmapDrawable);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					SpannableStringBuilder sStringBuilder = new SpannableStringBuilder();
					for (int i = 0; i < bitmapList.size(); i++) {

						// Each chip takes two characters: the ImageSpan replaces the "1" at index
						// 0 and the space separates chips. Three users give "1 1 1 " with three
						// images.
						Spannable wordSpan = new SpannableString("1 ");

						BitmapDrawable bd = bitmapList.get(i);

						bd.setBounds(0, 0, bd.getIntrinsicWidth(),
								bd.getIntrinsicHeight());

						wordSpan.setSpan(new ImageSpan(bd), 0, 1,
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						sStringBuilder.append(wordSpan);
					}

					// Skipped if the fragment has detached, so the TextView keeps the last stamped
					// nick.
					if (getFragmentActivity() != null) {
						tvRegistrados.setText(sStringBuilder);
						tvRegistrados.setBackgroundColor(getFragmentActivity()
								.getResources().getColor(
										android.R.color.transparent));
					}
				}
			});
		}

		// A null guest count is shown as 0.
		Integer numInvitados = 0;
		if (usuariosConectados.getNumInvitados() != null) {
			numInvitados = usuariosConectados.getNumInvitados();
		}

		TextView tvInvitados = (TextView) view
				.findViewById(R.id.tv_usuarios_invitados);
		tvInvitados.setText(numInvitados.toString());
	}

	/**
	 * Convierte la vista en un BitmapDrawable
	 * 
	 * @param context
	 * @param view
	 * 
	 * @return bitmapDrawable
	 */
	public static BitmapDrawable convertViewToDrawable(Context context,
			View view) {
		// An UNSPECIFIED spec of size 0 lets the view measure at its natural size, which is then
		// used for layout and the bitmap.
		int spec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		view.layout(0, 0, view.getMeasuredWidth(),
				view.getMeasuredHeight());
		Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(c);
		// The returned drawable uses a mutable ARGB_8888 copy of the drawing cache.
		view.setDrawingCacheEnabled(true);
		Bitmap cacheBmp = view.getDrawingCache();
		Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
		// Destroying the cache makes the next nick be drawn fresh and not come from a stale cached
		// bitmap.
		view.destroyDrawingCache();
		BitmapDrawable bitmapDrawable = new BitmapDrawable(
				context.getResources(), viewBmp);

		return bitmapDrawable;
	}

	public FragmentActivity getFragmentActivity() {
		if (activity == null) {
			activity = getActivity();
		}
		return activity;
	}

	/**
	 * Clase que contiene lo necesario para efectuar el WS
	 * 
	 */
	public class WSGet extends AsyncTask<String, Integer, Void> {
		/**
		 * The URL is fixed per task and each task has its own WSController.
		 */
		private String url;
		private WSController ws;

		public WSGet(String url) {
			this.url = url;
			this.ws = new WSController();
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			Log.i("WSGET", "Chat");
			// obj is shared with WSLogin, whose background call also writes it. Parsing happens
			// straight away here, and a null response leaves usuariosList unchanged.
			obj = ws.getWS(getFragmentActivity(), url);
			Gson gson = new Gson();
			if (obj != null) {
				usuariosList = gson.fromJson(obj.toString(),
						UsuariosConectadosList.class);
			}

			return null;
		}

		/**
		 * Runs on the main thread, so it pairs with the delay Runnable.
		 */
		protected void onPostExecute(Void result) {

			isWsFinished = true;

			if (isWsFinished && isTimeToPrint) {
				onDrawScreen();
			}

		}

	}

	@Override
	public void onDestroyView() {
		stopTimer();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		stopTimer();
		super.onDestroy();
	}

	public Timer getTimer() {
		return timer;
	}

	/**
	 * Cancels and purges the timer and sets it to null; later calls do nothing while it is null.
	 */
	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Stopping first means repeated resumes never leave two timers running.
	 */
	public void resumeTimer() {
		stopTimer();

		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new WSTimerTask(), 0, DELAY_TIME);

		}
	}

	/**
	 * Contiene la tarea que debe realizar el timer
	 * 
	 */
	public class WSTimerTask extends TimerTask {

		/**
		 * Runs on the Timer's own thread. If the fragment has no activity, this tick does nothing.
		 */
		public void run() {

			Log.i("TIMER WS", "EXECUTE");

			if (getFragmentActivity() != null) {
				// Las tareas se lanzan desde el hilo principal
				getFragmentActivity().runOnUiThread(new Runnable() {
					public void run() {
						// Compruebo si es un usuario registrado y está logado en la
						// aplicación
						Usuario usuario = UtilPreferencias
								.getUsuario(getFragmentActivity());
						// A stored user logs in with nick and password; otherwise a guest logs in
						// with the stored uuid.
						if (usuario != null) {
							Usuario registrado = new Usuario();
							registrado.setNick(usuario.getNick());
							registrado.setPassword(usuario.getPassword());
							new WSLogin(registrado).execute();
						} else {
							// Compruebo si es un usuario invitado
							Usuario invitado = new Usuario();
							String uuid = UtilPreferencias.getUuid(getFragmentActivity());
							invitado.setUuid(uuid);
							new WSLogin(invitado).execute();
						}

						// Obtener el número de usuarios conectados
						new WSGet("http://partidos.example/FutbolApp/servicios/chat/usuariosConectados?idEquipo=" + Stylo.ID_EQUIPO).execute();
					}
				});
			}
		}
	}

	/**
	 * Clase que contiene lo necesario para logear usuarios registrados o
	 * invitados
	 * 
	 */
	public class WSLogin extends AsyncTask<String, Integer, Void> {
		private String url;
		private WSController ws;
		private Usuario usuario;

		public WSLogin(Usuario usuario) {
			this.ws = new WSController();
			// A non-empty nick selects the registered-user endpoint; a null or empty nick selects
			// the guest endpoint.
			if (usuario.getNick() != null && !usuario.getNick().equals("")) {
				this.url = "http://partidos.example/FutbolApp/servicios/usuario/loginUsuario";
			} else {
				this.url = "http://partidos.example/FutbolApp/servicios/usuario/loginInvitado";
			}
			this.usuario = usuario;
			// The team id is added to the passed Usuario itself, which is then posted.
			this.usuario.setIdEquipo(Stylo.ID_EQUIPO);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			Log.i("WSLOGIN", "Login");
			// Stores the response in obj, the field WSGet also writes.
			obj = ws.postWS(getFragmentActivity(), url, usuario);

			return null;
		}

		protected void onPostExecute(Void result) {

		}

	}
}
