/*
 * Shows a list of tweets from one stream in a pull-to-refresh list, keeping only those tagged with
 * the hashtag "Not". onCreateView builds or reuses the view and starts a WSGet fetch, which fills
 * noticiaList on a background thread. It also posts a delayed Runnable. The screen is drawn only
 * once both isWsFinished and isTimeToPrint are true, by whichever of the two finishes last.
 * onDrawScreen then fades the list in and chooses between the list, an empty-state text and an
 * error toast.
 */
package futbol.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ObjectAnimator;

import futbol.app.R;
import futbol.app.adapter.TwitterAdapter;
import futbol.app.application.AnalyticsApp;
import futbol.app.base.FragmentBase;
import futbol.app.bo.Tweet;
import futbol.app.bo.TweetHashtag;
import futbol.app.bo.Twitter;
import futbol.app.constante.Constantes;
import futbol.app.service.RadioService;
import futbol.app.webservice.TwitterController;

import java.util.List;

import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Fragment que muestra la pantalla del listado de noticias
 * 
 * 
 */
public class FragmentTwitter extends FragmentBase {

	// Objetos
	private JSONObject obj;
	/**
	 * Holds the tweets to show. Null means the response could not be parsed; an empty list means
	 * nothing matched the hashtag filter.
	 */
	private Twitter noticiaList;
	private ViewHolder holder;
	private Handler handler;
	/**
	 * These two flags gate drawing: one is set by the delay Runnable, the other by
	 * WSGet.onPostExecute. Both sides check both flags, so the screen is drawn by whichever one
	 * completes second.
	 */
	private Boolean isTimeToPrint;
	private Boolean isWsFinished;

	/**
	 * Activity cached by getFragmentActivity, so it is still reachable after getActivity() would
	 * return null.
	 */
	private FragmentActivity activity;

	// Vista
	private View view = null;

	/**
	 * Returns a new fragment with no arguments; it is an instance method, so the caller needs an
	 * existing instance to call it.
	 */
	public FragmentTwitter newInstance() {
		FragmentTwitter f = new FragmentTwitter();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isTimeToPrint = false;
		isWsFinished = false;
		noticiaList = new Twitter();
		// Fills the activity cache early, while the fragment is attached.
		getFragmentActivity();

		// [Google Analytics] Obtain the Tracker for this app
		Tracker t = ((AnalyticsApp) getFragmentActivity().getApplication())
				.getTracker(AnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("Noticias");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {

		// Starts RadioService with the state-request action each time the fragment resumes.
		Intent myIntent = new Intent(getFragmentActivity().getBaseContext(),
				RadioService.class);
		myIntent.putExtra("key_action", RadioService.ACTION_STATE_REQUEST);
		getFragmentActivity().startService(myIntent);

		super.onResume();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		holder = null;
		// If the container already carries a ViewHolder tag, it is reused as this fragment's view
		// instead of inflating the layout again.
		view = container;

		if (view != null && (view.getTag() instanceof ViewHolder)) {
			holder = (ViewHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.fragment_noticias, container,
					false);

			holder = new ViewHolder();

			holder.mPullToRefreshLayout = (PullToRefreshLayout) view
					.findViewById(R.id.ptr_layout);

			holder.tvEmpty = (TextView) view.findViewById(R.id.tv_empty);

			holder.pb = (ProgressBar) view.findViewById(R.id.progressBar1);

			holder.pbGeneral = (ProgressBar) view
					.findViewById(R.id.progressBar);

			holder.lvNoticias = (ListView) view
					.findViewById(R.id.lv_noticias);
			// The header is added only on the inflating branch, so a reused view does not get a
			// second header.
			View v = getLayoutInflater(savedInstanceState).inflate(
					R.layout.header_twitter, null);
			holder.lvNoticias.addHeaderView(v);

			view.setTag(holder);
		}

		// A fetch is started from here only when obj is null; otherwise the current noticiaList is
		// bound directly.
		if (obj != null) {
			loadNoticias();
		} else {
			// Llama al WS
			new WSGet().execute();
		}

		// The Runnable runs on the main thread after Constantes.TIME_DELAY and only sets its flag
		// and checks the gate.
		handler = new Handler();

		handler.postDelayed(new Runnable() {
			public void run() {
				isTimeToPrint = true;
				if (isWsFinished && isTimeToPrint) {
					onDrawScreen();
				}
			}
		}, Constantes.TIME_DELAY);

		return view;
	}

	/**
	 * Skips all work if the activity is gone, the view is null or the view is not visible. Any
	 * exception is printed and not rethrown.
	 */
	private void onDrawScreen() {
		try {
			if (getFragmentActivity() != null && view != null
					&& view.getVisibility() == View.VISIBLE) {

				// LA LISTA APARECERÁ DESPUÉS QUE LA VISTA ESTÉ COMPLETAMENTE
				// CARGADA
				ObjectAnimator.ofFloat(holder.mPullToRefreshLayout, "alpha", 0f,
						1f).setDuration(700).start();

				ObjectAnimator
						.ofFloat(holder.pbGeneral, "alpha", 1f, 0f)
						.setDuration(500).start();

				// La recarga termina tambien cuando el servicio falla
				if (holder.mPullToRefreshLayout != null) {
					holder.mPullToRefreshLayout.setRefreshComplete();
				}

				// There are three outcomes: null shows an error toast, empty hides the list and
				// shows tvEmpty, and any tweets are bound and the list shown.
				if (noticiaList == null || noticiaList.isEmpty()) {

					if (noticiaList != null) {

						holder.mPullToRefreshLayout.setVisibility(View.GONE);

						holder.tvEmpty.setVisibility(View.VISIBLE);

					} else {
						Toast.makeText(getFragmentActivity(),
								R.string.noticia_error, Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					loadNoticias();

					holder.mPullToRefreshLayout.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing for a null or empty list. Otherwise it wires pull-to-refresh and sets a new
	 * TwitterAdapter, with this fragment passed in, on every call.
	 */
	private void loadNoticias() {
		if (noticiaList != null && !noticiaList.isEmpty()) {

			if (holder.mPullToRefreshLayout != null) {
				ActionBarPullToRefresh
						.from(getFragmentActivity())
						.allChildrenArePullable()
						.listener(new OnRefreshListener() {
							public void onRefreshStarted(View view) {
								// Each pull starts a new WSGet, which clears the list and the
								// finished flag, and redraws through onPostExecute.
								new WSGet().execute();
							}
						}).setup(holder.mPullToRefreshLayout);
			}

			// The list view is looked up again from the current view before the adapter is
			// attached.
			holder.lvNoticias = (ListView) view
					.findViewById(R.id.lv_noticias);

			ListAdapter mAdapter = new TwitterAdapter(getFragmentActivity(),
					R.layout.row_twitter, noticiaList, this);

			holder.lvNoticias.setAdapter(mAdapter);

		}
	}

	/**
	 * Needs holder, which is set in onCreateView; calling this earlier throws a
	 * NullPointerException.
	 */
	public ProgressBar getPb() {
		return holder.pb;
	}

	public void setPb(ProgressBar pb) {
		holder.pb = pb;
	}

	/**
	 * Returns the cached activity and calls getActivity() only while the cache is null.
	 */
	public FragmentActivity getFragmentActivity() {
		if (activity == null) {
			activity = getActivity();
		}
		return activity;
	}

	// clase que contiene lo necesario para efectuar el WS
	public class WSGet extends AsyncTask<String, Integer, Void> {

		/**
		 * Runs on the creating thread, which is the main thread for every call shown. It resets
		 * the list and the flag before any background work starts.
		 */
		public WSGet() {
			noticiaList = new Twitter();
			// La lista se pinta cuando termine esta carga
			isWsFinished = false;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			Log.i("WSGET", "Noticias");
			Gson gson = new Gson();
			// Clears the paging id before fetching, then sets it to the id of the last tweet
			// returned.
			TwitterController.setIdMax(null);
			String res = TwitterController.getTwitterStream("ClubNoticiasDemo");
			Twitter twitterList = gson.fromJson(res, Twitter.class);
			// A null parse result sets the list to null, so the error toast is shown; an empty
			// result leaves the new empty list in place.
			if (twitterList == null) {
				// Sin respuesta: se avisa del error, no de la lista vacia
				noticiaList = null;
			} else if (!twitterList.isEmpty()) {
				
				TwitterController.setIdMax(twitterList.get(twitterList.size()-1).getId());
				
				for (Tweet tweet : twitterList) {
					if (tweet != null
							&& tweet.getEntities() != null
							&& tweet.getEntities().getHashtags() != null) {
						List<TweetHashtag> hashtagList = tweet.getEntities()
								.getHashtags();
						for (TweetHashtag hashtag : hashtagList) {
							// The hashtag text must match "Not" exactly, case included. The break
							// adds a tweet at most once even if it has the tag twice.
							if ("Not".equals(hashtag.getText())) {
								noticiaList.add(tweet);
								break;
							}
						}
					}
				}
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			// Set on the main thread, so it pairs with the delay Runnable without extra locking.
			isWsFinished = true;

			if (isWsFinished && isTimeToPrint) {
				onDrawScreen();
			}
		}
	}

	/**
	 * Caches the views found in the inflated layout; it is stored as the view's tag so a reused
	 * container can give it back.
	 */
	class ViewHolder {
		private PullToRefreshLayout mPullToRefreshLayout;
		private TextView tvEmpty;
		private ProgressBar pb;
		private ProgressBar pbGeneral;
		private ListView lvNoticias;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
