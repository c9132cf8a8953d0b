/*
 * Runs a chat screen that polls a backend for messages every 30 seconds while the fragment is
 * resumed, merges each page into one shared list shown in a ListView, and lets a logged-in user
 * post a message. A repeating timer task builds the query URL on the UI thread and starts a
 * background GET task. That task parses the JSON with Gson into chatList. The screen is first
 * drawn only once both that GET and a delay posted in onCreateView have finished. Posting runs a
 * second background task whose returned items are prepended to the same chatList before a redraw.
 * The timer is static, so all instances share it, and it is cancelled on pause, view destruction
 * and destroy.
 */
package futbol.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ObjectAnimator;

import futbol.app.R;
import futbol.app.adapter.ChatAdapter;
import futbol.app.bo.Chat;
import futbol.app.bo.ChatList;
import futbol.app.bo.Usuario;
import futbol.app.constante.Constantes;
import futbol.app.constante.Stylo;
import futbol.app.util.UtilPreferencias;
import futbol.app.webservice.WSController;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FragmentChat extends Fragment {

	/**
	 * Fixed-rate period for the polling timer: 30 * 1000 = 30000 ms.
	 */
	private static final int DELAY_TIME = 30 * 1000; // millisecs 30 seg
	/**
	 * Page size asked for only while the first load has produced no messages yet.
	 */
	private static final int NUM_ELEM_30 = 30;
	/**
	 * Page size for every later poll and for the post URL.
	 */
	private static final int NUM_ELEM_100 = 100;

	private View view = null;
	private Handler handler;
	/**
	 * Shared message list, written in doInBackground of both tasks and read on the UI thread when
	 * drawing.
	 */
	private ChatList chatList;
	/**
	 * Response of the latest post; nulled in the post task's constructor so a failed request leads
	 * to the error toast.
	 */
	private ChatList insertaList;
	private ChatAdapter chatAdapter;
	// Variables Web Services
	private WSGet wsGet;
	private WSPostMensaje wsPostMensaje;
	private JSONObject obj;
	// Views
	private ProgressBar pb;
	private ListView mListView;
	private FragmentActivity activity;
	private EditText etMensaje;
	/**
	 * Starts at -1 and is set to the id of the head item before later requests. It is formatted
	 * into the ws_chat query string together with lastId and pageNumber, which this class never
	 * changes.
	 */
	private Long firstId;
	private Long lastId;
	private Long pageNumber;
	/**
	 * Set when the delay from onCreateView ends; the first draw needs this and isWsFinished, so
	 * whichever event comes second triggers it.
	 */
	private Boolean isTimeToPrint;
	private Boolean isWsFinished;
	/**
	 * Number of items prepended by the last GET merge, used to shift the scroll position; reset to
	 * 0 after a GET-triggered draw.
	 */
	private Integer newsMessagesToAdd;
	/**
	 * Selects the 30-item query and the one-time fade-in of the list.
	 */
	private Boolean isfirstLoad;
	private static Timer timer;

	public FragmentChat newInstance() {
		FragmentChat f = new FragmentChat();
		return f;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isTimeToPrint = false;
		isWsFinished = false;
		newsMessagesToAdd = 0;
		firstId = (long) -1;
		lastId = (long) -1;
		pageNumber = (long) 0;
		isfirstLoad = true;
		// se guarda la actividad para usarla despues
		getFragmentActivity();
	}
	
	@Override
	public void onResume() {
		getFragmentActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		// resumeTimer replaces any running timer and schedules with zero initial delay, so a GET
		// starts right away on each resume.
		resumeTimer();
		super.onResume();
	}

	@Override
	public void onPause() {
		stopTimer();
		super.onPause();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_chat, container, false);
		mListView = (ListView) view.findViewById(R.id.lv_chat);
		pb = (ProgressBar) view.findViewById(R.id.progressBar);

		handler = new Handler();
		// After Constantes.TIME_DELAY, draws only if the first GET already finished; otherwise
		// that GET's onPostExecute draws.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isTimeToPrint = true;
				if (isWsFinished && isTimeToPrint) {
					// PintarPantalla
					onDrawScreen();
					Log.e("DELAY", "ENTRA");
				}

			}
		}, Constantes.TIME_DELAY);

		return view;
	}

	private void onDrawScreen() {
		try {
			// Background tasks can finish after the fragment is detached or its view is gone;
			// drawing is skipped then.
			if (getFragmentActivity() == null || view == null) {
				return;
			}
			
			// codError 0 marks a successful response; any other code, or no response yet, only
			// shows a toast.
			if (chatList != null && chatList.getError() != null
					&& chatList.getError().getCodError().equals(0)) {
				loadChatResult();
			} else {
				Toast toast = Toast.makeText(getFragmentActivity(),
						R.string.noticia_error, Toast.LENGTH_SHORT);
				toast.show();
			}

			// The send controls are wired once, on the first draw, so posting is impossible before
			// a first GET has completed.
			if (etMensaje == null) {
				loadEnviarMensaje();
			}

			// Solo en el inicio aparecera unicamente el listview
			if (isfirstLoad) {
				ObjectAnimator.ofFloat(mListView, "alpha", 0f, 1f)
						.setDuration(700).start();
				ObjectAnimator.ofFloat(pb, "alpha", 1f, 0f).setDuration(500)
						.start();
				isfirstLoad = false;
			}
			mListView.setVisibility(View.VISIBLE);

			// A null preference means the guide overlay has never been shown; storing false
			// afterwards makes it appear only once.
			Boolean help = UtilPreferencias
					.getHelpChat(getFragmentActivity());

			if (help == null) {
				final ImageView ivHelp = new ImageView(getFragmentActivity());
				ivHelp.setImageDrawable(getFragmentActivity().getResources()
						.getDrawable(R.drawable.chat_guia));
				// INICIO View para pintar guia de usuario
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				ivHelp.setLayoutParams(lp);
				ivHelp.setScaleType(ScaleType.FIT_XY);
				ivHelp.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {
						ObjectAnimator anim = ObjectAnimator.ofFloat(v,
								"alpha", 1f, 0f);
						anim.setDuration(Constantes.TIME_ANIM).start();
						anim.addListener(new AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {

							}

							@Override
							public void onAnimationRepeat(Animator animation) {

							}

							@Override
							public void onAnimationEnd(Animator animation) {
								// Hiding after the fade means the transparent overlay no longer
								// takes taps meant for the chat beneath it.
								v.setVisibility(View.GONE);

							}

							@Override
							public void onAnimationCancel(Animator animation) {

							}
						});
					}
				});
				// FIN View para pintar guia de usuario
				RelativeLayout rlContainer = (RelativeLayout) view
						.findViewById(R.id.fragment_parent);
				rlContainer.addView(ivHelp);
				UtilPreferencias.setHelpChat(getFragmentActivity(),
						false);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadEnviarMensaje() {
		final TextView tvEnviar = (TextView) view.findViewById(R.id.tv_enviar);
		etMensaje = (EditText) view.findViewById(R.id.et_mensaje);
		tvEnviar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Blank text, or a first GET that has not finished, makes the tap do nothing. Once
				// isWsFinished is true, wsGet has been assigned.
				if (etMensaje.getText().toString() != null
						&& !((etMensaje.getText().toString().equals("")))
						&& isWsFinished) {

					// Sending waits until no GET or post is running, so only one task at a time
					// writes chatList; otherwise a "espera" toast shows.
					if (!wsGet.getStatus().equals(AsyncTask.Status.FINISHED)
							|| (wsPostMensaje != null
							&& !wsPostMensaje.getStatus().equals(
									AsyncTask.Status.FINISHED))) {
						Toast toast = Toast.makeText(getFragmentActivity(),
								"espera", Toast.LENGTH_SHORT);
						toast.show();
					} else {
						Usuario usuario = UtilPreferencias
								.getUsuario(getFragmentActivity());
						if (usuario != null) {
							wsPostMensaje = new WSPostMensaje(etMensaje
									.getText().toString());
							wsPostMensaje.execute();
							// The field is cleared as soon as the post starts, before the server
							// answers.
							etMensaje.setText("");
							InputMethodManager imm = (InputMethodManager) getFragmentActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(etMensaje.getWindowToken(), 0);
						} else {
							Toast toast = Toast.makeText(getFragmentActivity(),
									R.string.chat_mensaje_usuario_no_logado,
									Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				}
			}
		});

	}

	@SuppressLint("InflateParams")
	private void loadChatResult() {
		// Load Adapter
		if (chatList != null && chatList.getRespuesta() != null) {
			// The first time, header, footer and adapter are set up; headers are added before
			// setAdapter, as older ListView versions require.
			if (chatAdapter == null) {
				View header = getFragmentActivity().getLayoutInflater()
						.inflate(R.layout.header_empty, null);

				mListView.addHeaderView(header);
				// el pie es otra vista: una vista no puede estar dos veces en la lista
				mListView.addFooterView(getFragmentActivity().getLayoutInflater()
						.inflate(R.layout.header_empty, null));
				chatAdapter = new ChatAdapter(getFragmentActivity(),
						R.layout.row_chat, chatList.getRespuesta());
				mListView.setAdapter(chatAdapter);

			} else {
				chatAdapter.setData(chatList.getRespuesta());
				if (mListView != null) {
					// Position and pixel offset of the first visible row are captured before the
					// refresh so they can be restored afterwards.
					int index = mListView.getFirstVisiblePosition();
					View v = mListView.getChildAt(0);
					int top = (v == null) ? 0 : v.getTop();
					chatAdapter.notifyDataSetChanged();

					// Prepended rows push the visible rows down, so the index is shifted to keep
					// them in view. Example: index 10, 3 new messages → setSelectionFromTop(13,
					// top). At index 5 or less no shift is applied, so the new messages near the
					// top come into view.
					if (index > 5) {
						mListView.setSelectionFromTop(index
								+ newsMessagesToAdd, top);
					} else {
						mListView.setSelectionFromTop(index, top);
					}

				} else {
					chatAdapter.notifyDataSetChanged();
				}

			}
		}

	}

	public FragmentActivity getFragmentActivity() {
		if (activity == null) {
			activity = getActivity();
		}
		return activity;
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

	/**
	 * WS GET chat
	 * 
	 */
	public class WSGet extends AsyncTask<String, Integer, Void> {

		private String url;
		private WSController ws;

		/**
		 * The ProgressBar argument is not stored or used.
		 */
		public WSGet(String url, ProgressBar pB) {
			this.url = url;
			ws = new WSController();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			Log.i("WSGET", "Chat");
			// Network call on the background thread; the result goes into the fragment's shared
			// obj field.
			obj = ws.getWS(getFragmentActivity(), url);

			Gson gson = new Gson();
			if (obj != null) {
				// With nothing loaded yet, the parsed response replaces chatList outright, even
				// when it carries an error code.
				if (chatList == null || chatList.getRespuesta() == null
						|| chatList.getRespuesta().isEmpty()) {
					chatList = gson.fromJson(obj.toString(), ChatList.class);
				} else {
					ChatList chatListAux = gson.fromJson(obj.toString(),
							ChatList.class);
					// Only a successful, non-empty response is merged into existing messages.
					if (chatListAux != null
							&& chatListAux.getError() != null
							&& chatListAux.getError().getCodError().equals(0)
							&& chatListAux.getRespuesta() != null
							&& !chatListAux.getRespuesta().isEmpty()) {

						Boolean add = true;
						// Equal head ids are taken to mean nothing new, and the whole batch is
						// dropped. There is no per-item check: on any other head id, every
						// returned item is prepended.
						if (!chatList.getRespuesta().isEmpty()
								&& chatList
										.getRespuesta()
										.get(0)
										.getIdMensaje()
										.equals(chatListAux.getRespuesta()
												.get(0).getIdMensaje())) {
							// mismo primer mensaje, no se añade
							add = false;
						}

						if (add) {
							// Example: existing ids [50, 49] and returned [52, 51] give [52, 51,
							// 50, 49] and newsMessagesToAdd = 2.
							newsMessagesToAdd = chatListAux.getRespuesta()
									.size();

							List<Chat> chatIems = new ArrayList<Chat>();
							chatIems.addAll(chatListAux.getRespuesta());
							chatIems.addAll(chatList.getRespuesta());

							chatList.setRespuesta(chatIems);
						}

					}
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread; marks that a GET has completed, which also enables sending.
			isWsFinished = true;
			if (isWsFinished && isTimeToPrint) {
				// PintarPantalla
				onDrawScreen();
				// Reset only after a draw, so an undrawn merge's count still applies to the next
				// redraw.
				newsMessagesToAdd = 0;
			}

		}

	}

	/**
	 * WS POST mensaje
	 * 
	 */
	public class WSPostMensaje extends AsyncTask<String, Integer, Void> {

		private String url;
		private String mensaje;
		private WSController ws;

		public WSPostMensaje(final String mensaje) {
			if (chatList != null && chatList.getRespuesta() != null
					&& !chatList.getRespuesta().isEmpty()) {
				// The head id is refreshed so the post URL asks from the newest known message.
				firstId = chatList.getRespuesta().get(0).getIdMensaje();
			}

			String wsInsertar = getFragmentActivity().getString(
					R.string.ws_chat, Stylo.ID_EQUIPO, firstId, lastId,
					pageNumber, NUM_ELEM_100);
			this.url = "http://app-backend.example/App/servicios/chat/insertaMensaje"
					+ wsInsertar;
			this.ws = new WSController();
			this.mensaje = mensaje;
			insertaList = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			Log.i("WSPOST", "Enviar mensaje");
			// Generamos objeto chat a partir del mensaje recibido
			Chat chatMensaje = new Chat();
			chatMensaje.setMensaje(mensaje);
			// Generanos usuario a traves del valor almacenado en las
			// SharePreferences
			Usuario usuario = UtilPreferencias
					.getUsuario(getFragmentActivity());
			Usuario usuarioMensaje = new Usuario();
			usuarioMensaje.setId(usuario.getId());

			// Asignamos a Chat el usuario obtenido anteriormente.
			chatMensaje.setUsuario(usuarioMensaje);

			// Hacemos la llamada al webservice con el post enviando el jsonObj
			obj = ws.postWS(getFragmentActivity(), url, chatMensaje);
			Gson gson = new Gson();
			if (obj != null) {
				insertaList = gson.fromJson(obj.toString(), ChatList.class);
			}

			// A successful post's returned items go in front of the current messages. Without a
			// loaded list, the post response becomes the chat.
			if (insertaList != null && insertaList.getError() != null
					&& insertaList.getError().getCodError().equals(0)&& insertaList.getRespuesta() != null
							&& !insertaList.getRespuesta().isEmpty()) {

				List<Chat> chatIems = new ArrayList<Chat>();
				chatIems.addAll(insertaList.getRespuesta());
				if (chatList == null || chatList.getRespuesta() == null) {
					// Sin una primera carga valida el chat es lo que devuelve el envio
					chatList = insertaList;
				} else {
					chatIems.addAll(chatList.getRespuesta());

					chatList.setRespuesta(chatIems);
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (getFragmentActivity() == null || view == null) {
				return;
			}
			// Si se han insertado correctamente hacemos un refresh del adapter
			if (insertaList != null && insertaList.getError() != null
					&& insertaList.getError().getCodError().equals(0)) {
				onDrawScreen();
			} else {
				Toast toast = Toast.makeText(getFragmentActivity(),
						R.string.chat_insertar_error, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	/**
	 * Runs on the Timer's own thread and hands the work to the UI thread, because an AsyncTask has
	 * to be started from there.
	 */
	public class WSTimerTask extends TimerTask {

		@Override
		public void run() {
			Log.i("TIMER WS", "EXECUTE");

			if (getFragmentActivity() != null) {
				// La tarea se lanza desde el hilo principal
				getFragmentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String wsChat;
						// While nothing has loaded, the smaller first page of 30 is requested.
						if (isfirstLoad
								&& (chatList == null || chatList.getRespuesta() == null
										|| chatList.getRespuesta().isEmpty())) {
							wsChat = getFragmentActivity().getString(
									R.string.ws_chat, Stylo.ID_EQUIPO, firstId,
									lastId, pageNumber, NUM_ELEM_30);
						} else {
							if (chatList != null && chatList.getRespuesta() != null
									&& !chatList.getRespuesta().isEmpty()) {
								firstId = chatList.getRespuesta().get(0)
										.getIdMensaje();
							}
							wsChat = getFragmentActivity().getString(
									R.string.ws_chat, Stylo.ID_EQUIPO, firstId,
									lastId, pageNumber, NUM_ELEM_100);
						}

						// Each tick starts a new GET task and replaces the reference; a previous
						// task still running is not cancelled.
						wsGet = new WSGet("http://app-backend.example/App/servicios/chat/mensajesChatDesdeMensaje"
								+ wsChat, null);
						wsGet.execute();
					}
				});
			}
		}

	}

	/**
	 * A cancelled Timer cannot schedule again, so the field is nulled and resumeTimer builds a new
	 * one.
	 */
	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	public void resumeTimer() {
		stopTimer();
		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new WSTimerTask(), 0, DELAY_TIME);
		}
	}

	/**
	 * Exposes the static timer shared by all instances; it is null while stopped.
	 */
	public static Timer getTimer() {
		return timer;
	}

}
