/*
 * Loads a results list from the server and shows it in a ListView once both the request has
 * returned and a splash delay has passed. onCreateView either builds the list at once from a
 * response already held in obj or starts WSGet; the delayed runnable and WSGet.onPostExecute each
 * set their flag, and the one that runs second calls onDrawScreen. onDrawScreen parses the
 * "respuesta" array into Resultado objects through loadResultados and fades the list in and the
 * progress bar out, or shows an error toast when nothing was received.
 */
package futbol.app.fragment;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ObjectAnimator;

import futbol.app.MainDrawer;
import futbol.app.R;
import futbol.app.adapter.ResultadosAdapter;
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

public class FragmentResultados extends FragmentBase {

	public FragmentResultados newInstance() {
		FragmentResultados f = new FragmentResultados();
		return f;
	}

	private ListView mListView;
	private View view = null;
	private FragmentActivity activity;
	/**
	 * Raw server response; null until WSGet returns, and still null when the request gives
	 * nothing.
	 */
	private JSONObject obj;
	private Handler handler;
	/**
	 * Set by the delayed runnable; drawing waits for both this and isWsFinished.
	 */
	private Boolean isTimeToPrint;
	private Boolean isWsFinished;
	private ProgressBar pb;
	private Typeface tf;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the host activity to be a MainDrawer; the typeface is applied to the two header
		// labels.
		tf = ((MainDrawer) getFragmentActivity()).getTfAldrichReguar();
		isTimeToPrint = false;
		isWsFinished = false;
		getFragmentActivity();
		//GOOGLE ANALITYCS
		Tracker t = ((AnalyticsApp) getFragmentActivity().getApplication()).getTracker(
				AnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("Resultados");
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.resultados, container, false);
		pb = (ProgressBar) view.findViewById(R.id.progressBar);
		mListView = (ListView) view.findViewById(R.id.main_list_view);
		TextView tvLocal = (TextView) view.findViewById(R.id.tv_equipo);
		tvLocal.setTypeface(tf);
		TextView tvVisit = (TextView) view.findViewById(R.id.tv_pj);
		tvVisit.setTypeface(tf);
		// A response kept from an earlier fetch is shown at once without a new request.
		if (obj != null) {
			loadResultados();
		} else {
			new WSGet("http://api.example/FutbolApp/servicios/" + Webservices.RESULTADOS, null).execute();
		}
		//SPLASH DELAY
		handler = new Handler();
		// Draws only if WSGet has already returned; otherwise WSGet.onPostExecute draws.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isTimeToPrint = true;
				if(isWsFinished && isTimeToPrint){
					onDrawScreen();
					Log.e("DELAY", "ENTRA");
				}
			}
		}, Constantes.TIME_DELAY);
		return view;
	}
	
	/**CONTROL TIEMPO DE ESPERA*/
	private void onDrawScreen(){
	    try {
	        // Skips drawing when the fragment is detached or its view is hidden; exceptions are
	        // printed and swallowed.
	        if(getFragmentActivity() != null && this.view != null && this.view.getVisibility() == View.VISIBLE){
				if (obj != null) {
					loadResultados();
				} else {
					Toast.makeText(getFragmentActivity(), R.string.noticia_error, Toast.LENGTH_SHORT).show();
				}
				// The list fades in over 700 ms while the progress bar fades out over 500 ms.
				ObjectAnimator.ofFloat(mListView, "alpha", 0, 1).setDuration(700)
						.start();
				ObjectAnimator.ofFloat(pb, "alpha", 1, 0).setDuration(500)
						.start();
				this.mListView.setVisibility(View.VISIBLE);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	
	/**LLENA LA ESTRUCTURA DESDE UN JSON*/
	private void loadResultados(){
		try {
			// Throws JSONException when "respuesta" is missing or not an array, which is caught
			// below and shown as a toast.
			JSONArray jsonArray = obj.getJSONArray("respuesta");
			if(jsonArray != null){
				int numOfCells = jsonArray.length();
				Gson gson = new Gson();
				List<Resultado> data = new ArrayList<Resultado>();
				// Each element becomes one Resultado in the same order, so an array of 3 rows
				// gives a list of 3 entries.
				for(int i = 0; i < numOfCells; i++){
					JSONObject jsonRow = jsonArray.getJSONObject(i);
					Resultado res = gson.fromJson(jsonRow.toString(), Resultado.class);
					data.add(res);
				}
				ListView lvResultados = (ListView) view.findViewById(R.id.main_list_view);
				// An empty array shows the android.R.id.empty text instead of a blank list.
				TextView emptyText = (TextView)view.findViewById(android.R.id.empty);
				lvResultados.setEmptyView(emptyText);
				ResultadosAdapter mAdapter = new ResultadosAdapter(getFragmentActivity(), R.layout.row_resultado, data);
				lvResultados.setAdapter(mAdapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getFragmentActivity(), R.string.noticia_error, Toast.LENGTH_SHORT).show();
		}
	}

	public FragmentActivity getFragmentActivity() {
		if (activity == null) {
			activity = getActivity();
		}
		return activity;
	}

	public class WSGet extends AsyncTask<String, Integer, Void>{
		
	private String url;
	private WSController ws;
		
		public WSGet(String url, ProgressBar pB) {
			this.url = url;
			this.ws = new WSController();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			Log.i("WSGET", "Noticias");
			// Whatever getWS returns, null included, goes into obj; onDrawScreen treats null as
			// failure.
			obj = ws.getWS(getFragmentActivity(), url);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread; draws only if the splash delay has already passed.
			isWsFinished = true;
			if(isWsFinished && isTimeToPrint){
				onDrawScreen();
			}
		}
	}
	
	
}
