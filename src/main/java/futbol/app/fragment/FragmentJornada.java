/*
 * Shows the round's match results fetched from the backend and fades the list in once the data is
 * ready. onCreateView inflates the layout and either renders the JSON already held in obj or
 * starts WSGet, then posts a delayed runnable. When WSGet runs, the runnable and
 * WSGet.onPostExecute each set one of two flags on the main thread, and whichever runs second
 * calls onDrawScreen. onDrawScreen passes obj to loadResultados, which turns each entry of the
 * "respuesta" array into a Resultado with Gson and binds a JornadaAdapter. Item clicks toggle a
 * tooltip with the row's TV text, and a touch scroll dismisses it.
 */
package futbol.app.fragment;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.haarman.supertooltips.ToolTip;
import com.haarman.supertooltips.ToolTipRelativeLayout;
import com.haarman.supertooltips.ToolTipView;
import com.nineoldandroids.animation.ObjectAnimator;

import futbol.app.MainDrawer;
import futbol.app.R;
import futbol.app.adapter.JornadaAdapter;
import futbol.app.application.AnalyticsApp;
import futbol.app.base.FragmentBase;
import futbol.app.bo.Resultado;
import futbol.app.constante.Constantes;
import futbol.app.webservice.WSController;
import futbol.app.webservice.Webservices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentJornada extends FragmentBase {

	private Typeface tfAldrichRegular;
	private FragmentActivity activity;
	private View view = null;
	private ListView mListView;
	private Handler handler;
	private ProgressBar pb;
	/**
	 * Raw backend response, written by WSGet on its background thread and read on the main thread.
	 * It is null until WSGet stores a result, and stays null if getWS returns null, which
	 * onDrawScreen reports with a toast.
	 */
	private JSONObject obj;
	/**
	 * Both flags are set to false in onCreate and are not reset in onCreateView. Because each
	 * trigger sets its own flag before testing both, only the second of the two triggers passes
	 * the test and draws.
	 */
	private Boolean isTimeToPrint, isWsFinished;
	/**
	 * The tooltip currently shown, or null. While it is null a click opens a tooltip; while it is
	 * non-null a click or a touch scroll removes it.
	 */
	private ToolTipView mToolTipView;
	
	/**
	 * Instance method that returns a new fragment with no arguments, so callers need an existing
	 * instance to use it.
	 */
	public FragmentJornada newInstance() {
		FragmentJornada f = new FragmentJornada();
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The font is fetched here because onCreateView applies it to the two header labels. The
		// cast fails with ClassCastException if the host activity is not a MainDrawer.
		tfAldrichRegular = ((MainDrawer)getFragmentActivity()).getTfAldrichReguar();
		isTimeToPrint = false;
		isWsFinished = false;
		getFragmentActivity();

        // Reports one "Directo" screen view to the analytics tracker each time the fragment is
        // created.
        Tracker t = ((AnalyticsApp)getFragmentActivity().getApplication()).getTracker(AnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Directo");
        t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.resultados, container, false);
		mListView = (ListView) view.findViewById(R.id.main_list_view);
		pb = (ProgressBar) view.findViewById(R.id.progressBar);
        TextView tvLocal = (TextView) view.findViewById(R.id.tv_equipo);
        tvLocal.setTypeface(tfAldrichRegular);
        TextView tvVisit = (TextView) view.findViewById(R.id.tv_pj);
        tvVisit.setTypeface(tfAldrichRegular);
		if (obj != null) {
			loadResultados();
		} else {
			// The request only runs when no response is held yet, for example on first creation.
			// If the view is recreated while the instance survives, the cached obj is rendered
			// directly instead.
			new WSGet("http://app-backend.example/api/servicios/" + Webservices.JORNADA,null).execute();
		}

		// The screen is drawn only once both the delay has elapsed and the web service has answered
		handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The flag is set before the test, so if the web service has already answered,
				// this run draws; otherwise onPostExecute will.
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
			// Drawing is skipped when the root view is not visible. Any exception is printed and
			// swallowed, so a failure here leaves the progress bar showing rather than crashing.
			if ((view != null) && (view.getVisibility() == View.VISIBLE)) {
				if (obj != null) {
					loadResultados();
				} else {
					Toast.makeText(getFragmentActivity(), R.string.noticia_error, Toast.LENGTH_SHORT).show();;
				}
				
				// Cross-fade: the list fades in over 700 ms while the progress bar fades out over
				// 500 ms.
				ObjectAnimator.ofFloat(mListView, "alpha", 0, 1).setDuration(700).start();
				ObjectAnimator.ofFloat(pb, "alpha", 1, 0).setDuration(500).start();
				mListView.setVisibility(View.VISIBLE);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadResultados() {
		try {
			// org.json throws JSONException when "respuesta" is missing or is not an array. The
			// catch below absorbs it, leaving the list with no adapter.
			JSONArray jsonArray = obj.getJSONArray("respuesta");
			
			if (jsonArray != null) {
				int numOfCells = jsonArray.length();
				JSONObject jsonRow;
				Resultado res;
				Gson gson = new Gson();
			
				// Declared final so the click listener can index it; list positions match the
				// order of the JSON array one-to-one.
				final List<Resultado> data = new ArrayList<Resultado>();
				for (int i = 0; i < numOfCells; i++) {
					jsonRow = jsonArray.getJSONObject(i);
					res = gson.fromJson(jsonRow.toString(), Resultado.class);
					data.add(res);
				}
				ListView lvJornada = (ListView) view.findViewById(R.id.main_list_view);
	            lvJornada.setOnScrollListener(new AbsListView.OnScrollListener() {
	                public void onScrollStateChanged(AbsListView view, int scrollState) {
	                    // Only a finger-driven scroll closes the tooltip; fling and idle states
	                    // leave it open.
	                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && mToolTipView != null) {
	                    	mToolTipView.remove();
	                        mToolTipView = null;
	                    }
	                }
	                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	    			}
	            });  
	            TextView emptyText = (TextView)view.findViewById(android.R.id.empty);
	            // The empty view appears when the adapter has zero rows, for example when
	            // "respuesta" is [].
	            lvJornada.setEmptyView(emptyText);
	            final JornadaAdapter mAdapter = new JornadaAdapter(getFragmentActivity(), R.layout.row_jornada, data);
	            lvJornada.setAdapter(mAdapter);
	            
	            final ToolTipRelativeLayout toolTipRelativeLayout = (ToolTipRelativeLayout) view.findViewById(R.id.activity_main_tooltipRelativeLayout);
	            lvJornada.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Rows whose TV text is null or empty ignore the click entirely. Otherwise
						// the first click opens a tooltip anchored to that row, and the next
						// qualifying click on any row closes it rather than moving it.
						if ((data.get(position)).getTv() != null && !(data.get(position)).getTv().equals("")) {
							if (mToolTipView == null) {
								// Wraps the text in a white font tag so it reads against the
								// principal_default tooltip color.
								mToolTipView = toolTipRelativeLayout.showToolTipForView(new ToolTip().withText(Html.fromHtml("<font color=\"#ffffff\">" + (data.get(position)).getTv() + "</font>" )).withColor(getResources().getColor(R.color.principal_default)).withShadow(false).withAnimationType(101), view);
								mToolTipView.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
			
			                        @Override
			                        public void onToolTipViewClicked(ToolTipView toolTipView) {
			                        }
			                    });
							} else {
								mToolTipView.remove();
								mToolTipView = null;
							}
						}
					}
	            	
	            });
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
	}

	/**
	 * Caches the first non-null activity. If getActivity returns null, nothing is cached and the
	 * next call retries. Once cached, the activity is still returned after the fragment detaches.
	 */
	public FragmentActivity getFragmentActivity() {
		if (activity == null) {
			activity = getActivity();
		}
		return activity;
	}
	
	/**
	 * GET task whose doInBackground writes straight into the outer obj; onPostExecute, on the main
	 * thread, completes the draw handshake.
	 */
	public class WSGet extends AsyncTask<String, Integer, Void> {

		private WSController ws;
		private String url;
		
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
			Log.i("WSGET", "Jornada");
			obj = ws.getWS(getFragmentActivity(), url);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isWsFinished = true;
			if (isWsFinished && isTimeToPrint) {
				onDrawScreen();
			}
		}
	}
	
}
