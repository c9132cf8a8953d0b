/*
 * Fetches the team's fixture list from a web service and shows it in a list, revealing it only
 * once both the request has finished and a fixed delay has passed. Two flags act as a gate between
 * a delayed Runnable and the AsyncTask's onPostExecute, and whichever completes second calls
 * onDrawScreen. Both callbacks run on the main thread, so the flags are not read and written
 * concurrently. The parsed response is kept in obj, so a recreated view fills the list straight
 * from it instead of starting a new request. loadCalendario turns each element of the "respuesta"
 * array into a Resultado with Gson and binds the resulting list through CalendarioAdapter.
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
import futbol.app.adapter.CalendarioAdapter;
import futbol.app.application.AnalyticsApp;
import futbol.app.base.FragmentBase;
import futbol.app.bo.Resultado;
import futbol.app.constante.Constantes;
import futbol.app.constante.Stylo;
import futbol.app.webservice.WSController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCalendario extends FragmentBase {

	
	private FragmentActivity activity;
	private View view = null;
	private Typeface tfAldrichRegular;
	
	// Handler
	private Handler handler;
	/**
	 * Gate flags: isTimeToPrint turns true when the delay ends and isWsFinished turns true when
	 * the request returns; the screen is drawn only once both are true.
	 */
	private Boolean isTimeToPrint;
	private Boolean isWsFinished;
	/**
	 * Response from the web service; it stays null until a request completes, and it is also null
	 * when getWS returns nothing.
	 */
	private JSONObject obj;
	private ListView mListView;
	private ProgressBar pb;
	
    public FragmentCalendario newInstance() {
		FragmentCalendario f = new FragmentCalendario();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Casts the host to MainDrawer with no guard, so this fragment must be hosted by that
		// activity.
		tfAldrichRegular = ((MainDrawer)getFragmentActivity()).getTfAldrichReguar();
		isTimeToPrint = false;
		isWsFinished = false;
		
		getFragmentActivity();
		
		// Get tracker.
		Tracker t = ((AnalyticsApp) getFragmentActivity().getApplication())
				.getTracker(AnalyticsApp.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("Calendario");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.resultados, container, false);
		mListView = (ListView) view.findViewById(R.id.main_list_view);
		pb = (ProgressBar) view.findViewById(R.id.progressBar);
		TextView tvLocal = (TextView) view.findViewById(R.id.tv_equipo);
		tvLocal.setTypeface(tfAldrichRegular);
		TextView tvVisit = (TextView) view.findViewById(R.id.tv_pj);
		tvVisit.setTypeface(tfAldrichRegular);
		
		if(obj != null){
			loadCalendario();
		}else{
			// The request URL is a fixed base followed by the calendar string resource formatted
			// with the team id.
			new WSGet("http://server.example/FutbolApp/servicios/calendario.php"
					+ getFragmentActivity().getString(R.string.ws_calendario, Stylo.ID_EQUIPO), null).execute();
		}
		
		// The Handler is created on the main thread, so the delayed Runnable runs there and can
		// touch views and the shared flags.
		this.handler = new Handler();
		this.handler.postDelayed(new Runnable() {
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
	
	public class WSGet extends AsyncTask<String, Integer, Void>{
		private String url;
		private WSController ws;
		
		
		public WSGet(String url, ProgressBar pB) {
			this.url = url;
			this.ws = new WSController();
		};

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		@Override
		protected Void doInBackground(String... params) {
			Log.i("WSGET", "Calendario");
			// Runs off the main thread; obj is assigned here and is read only after onPostExecute
			// or the delayed Runnable has fired.
			obj = this.ws.getWS(getFragmentActivity(), url);
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			isWsFinished = true;
			if(isWsFinished && isTimeToPrint)
				onDrawScreen();
		}
	}
	
	private void onDrawScreen(){
		try {
			// Drawing is skipped when the view is gone or hidden, so a late callback after the
			// screen has been left changes nothing.
			if(view != null && view.getVisibility() == View.VISIBLE){
				if(obj != null){
					loadCalendario();
				}else{
					// A null response shows an error toast, but the fade below still runs so the
					// progress bar disappears.
					Toast.makeText(getFragmentActivity(), R.string.noticia_error, Toast.LENGTH_SHORT).show();
				}
				
				// The list fades in over 700 ms while the progress bar fades out over 500 ms;
				// making the list visible afterwards ensures it is shown even if it started
				// hidden.
				ObjectAnimator.ofFloat(mListView, "alpha", 0.0f, 1.0f).setDuration(700).start();
				ObjectAnimator.ofFloat(pb, "alpha", 1.0f, 0.0f).setDuration(500).start();
				
				mListView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadCalendario() {
    	try {
    		// getJSONArray throws a JSONException when "respuesta" is missing or is not an array;
    		// the catch below prints it and shows the error toast.
    		JSONArray jsonArray = obj.getJSONArray("respuesta");
    		
    		if(jsonArray != null){
        		// the number of cells == the number rows
        		int numOfCells = jsonArray.length();

        		JSONObject jsonRow = null;
        		Gson gson = new Gson();
        		Resultado res = null;
        		List<Resultado> data = new ArrayList<Resultado>();
        		// Rows keep the response order; for example, an array of three objects yields
        		// three Resultado entries in the same sequence.
        		for(int i = 0 ; i < numOfCells ; i++){
        			jsonRow = jsonArray.getJSONObject(i);
        			
        			res = gson.fromJson(jsonRow.toString(), Resultado.class);

        			// add the row to the rows list
        			data.add(res);
        		}        		        		

        		ListView lvCalendario = (ListView) view.findViewById(R.id.main_list_view);
        		TextView emptyText = (TextView) view.findViewById(android.R.id.empty);
        		// An empty array still binds an empty adapter, so the ListView shows the
        		// android.R.id.empty text instead of rows.
        		lvCalendario.setEmptyView(emptyText);
        		
        		CalendarioAdapter mAdapter = new CalendarioAdapter(getFragmentActivity(), R.layout.row_calendario, data);

        		lvCalendario.setAdapter(mAdapter);
    		}
    		
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getFragmentActivity(), R.string.noticia_error, Toast.LENGTH_SHORT).show();
		}
    	
    } 
	
	/**
	 * Caches getActivity lazily; a call made while detached returns null and caches nothing.
	 */
	public FragmentActivity getFragmentActivity() {
		if (activity == null) {
			activity = getActivity();
		}
		return activity;
	}
}
