/*
 * Shows a league standings table in an expandable list. onCreateView either builds the list from a
 * response already stored in obj or starts WSGet to fetch one, and it also schedules a delayed
 * callback on the main thread. The delayed callback and WSGet.onPostExecute each set one of two
 * flags, isWsFinished and isTimeToPrint, and each calls onDrawScreen once both are true. When the
 * request ends before the delay, the callback draws; when the delay passes first, onPostExecute
 * draws. onDrawScreen fills the list through loadClasificacion, fades the list in and the progress
 * bar out, and the first time overlays a help image that is dismissed by tapping it.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import futbol.app.MainDrawer;
import futbol.app.R;
import futbol.app.adapter.ClasificacionAdapter;
import futbol.app.application.AnalyticsApp;
import futbol.app.base.FragmentBase;
import futbol.app.bo.Clasificacion;
import futbol.app.constante.Constantes;
import futbol.app.util.UtilPreferencias;
import futbol.app.webservice.WSController;
import futbol.app.webservice.Webservices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Fragmento encargado de cargar la clasificacion
 *
 *
 */
public class FragmentClasificacion extends FragmentBase {

    private View view = null;
    private ListView mListView;
    /**
     * Parsed response, written by WSGet on a background thread and read on the main thread; kept
     * across view recreations so a later onCreateView reuses it instead of fetching again.
     */
    private JSONObject obj;
    private Handler handler;
    /**
     * Set by onPostExecute; together with isTimeToPrint decides which of the two paths calls
     * onDrawScreen.
     */
    private Boolean isWsFinished;
    private Boolean isTimeToPrint;
    private ProgressBar pb;
    private Typeface tf;
    /**
     * Cache for getActivity(), filled lazily by getFragmentActivity.
     */
    private FragmentActivity activity;

    public FragmentClasificacion() {
    }

    /**
     * Instance method that returns a new fragment with no arguments.
     */
    public FragmentClasificacion newInstance() {
        FragmentClasificacion f = new FragmentClasificacion();

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a MainDrawer; the typeface is stored here
        // because onCreateView applies it to the header labels.
        tf = ((MainDrawer) getFragmentActivity()).getTfAldrichReguar();
        isTimeToPrint = false;
        isWsFinished = false;

        // One screen-view hit is sent each time the fragment is created, not each time its view is
        // rebuilt.
        Tracker t = ((AnalyticsApp) getFragmentActivity().getApplication()).getTracker(
                AnalyticsApp.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("Clasificación");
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

        view = inflater.inflate(R.layout.expand_list, container, false);

        mListView = (ListView) view.findViewById(R.id.main_list_view);
        pb = (ProgressBar) view.findViewById(R.id.progressBar);

        TextView tvEquipo = (TextView) view.findViewById(R.id.tv_equipo);
        tvEquipo.setTypeface(tf);
        TextView tvPto = (TextView) view.findViewById(R.id.tv_ptos);
        tvPto.setTypeface(tf);
        TextView tvPj = (TextView) view.findViewById(R.id.tv_pj);
        tvPj.setTypeface(tf);
        TextView tvPg = (TextView) view.findViewById(R.id.tv_pg);
        tvPg.setTypeface(tf);
        TextView tvPe = (TextView) view.findViewById(R.id.tv_pe);
        tvPe.setTypeface(tf);
        TextView tvPp = (TextView) view.findViewById(R.id.tv_pp);
        tvPp.setTypeface(tf);

        // A non-null obj means this fragment instance already fetched data, so the table is filled
        // at once and no new request is started.
        if (obj != null) {
            loadClasificacion();
        } else {
            // The progress-bar argument is ignored by WSGet's constructor.
            new WSGet("http://sports-data.example/app/servicios/" + Webservices.CLASI2, null).execute();
        }

        // The table is drawn only once both the delay has passed and the request has finished
        handler = new Handler();
        // Runs on the main thread after Constantes.TIME_DELAY; it draws only if the request has
        // already finished, otherwise onPostExecute draws later.
        handler.postDelayed(new Runnable() {
            @Override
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

    /**
     * Shows the loaded table and, the first time, the help overlay.
     */
    private void onDrawScreen() {
        try {

            // Nothing is drawn when the root view is not visible.
            if (view == null || view.getVisibility() != View.VISIBLE) {
                return;
            }
            // Reaching here with obj null means the request finished without storing a response,
            // so an error toast is shown, yet the list is still revealed, empty.
            if (obj != null) {
                loadClasificacion();
            } else {
                Toast.makeText(getFragmentActivity(), R.string.noticia_error, Toast.LENGTH_SHORT)
                        .show();
            }
            // The list fades in over 700 ms while the progress bar fades out over 500 ms.
            ObjectAnimator.ofFloat(mListView, "alpha", 0f, 1f).setDuration(700).start();
            ObjectAnimator.ofFloat(pb, "alpha", 1f, 0f).setDuration(500).start();
            mListView.setVisibility(View.VISIBLE);
            
            // A null preference means the help was never shown; after it is shown false is stored,
            // so on later visits help is non-null and the overlay is skipped.
            Boolean help = UtilPreferencias.getHelpClasif(getFragmentActivity());
            if (help == null) {
    			ImageView ivHelp = new ImageView(getFragmentActivity());
    			ivHelp.setImageDrawable(getFragmentActivity().getResources().getDrawable(R.drawable.clasificacion_guia));
    			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    			ivHelp.setLayoutParams(lp);
    			ivHelp.setScaleType(ImageView.ScaleType.FIT_XY);
    			ivHelp.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(final View v) {
    					// Fades the overlay out, then sets it GONE in onAnimationEnd so it stops
    					// covering the list and catching touches.
    					ObjectAnimator anim = ObjectAnimator.ofFloat(v, "alpha", 1, 0);
                        anim.setDuration(Constantes.TIME_ANIM).start();
                        anim.addListener(new Animator.AnimatorListener() {
    						
    						@Override
    						public void onAnimationStart(Animator animation) {
    						}
    						
    						@Override
    						public void onAnimationRepeat(Animator animation) {
    						}
    						
    						@Override
    						public void onAnimationEnd(Animator animation) {
    							v.setVisibility(View.GONE);
    							
    						}
    						
    						@Override
    						public void onAnimationCancel(Animator animation) {
    						}
    					});
    					
    				}
    			});
    			// Added last with MATCH_PARENT size, so it is drawn above the whole fragment
    			// layout.
    			RelativeLayout rlContainer = (RelativeLayout) view.findViewById(R.id.fragment_parent);

    			rlContainer.addView(ivHelp);
    			UtilPreferencias.setHelpClasif(getFragmentActivity(), false);
    		}

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the list adapter from the "respuesta" array of the response.
     */
    private void loadClasificacion() {
        try {
            JSONArray jsonArray;

            // A response without a "respuesta" array throws JSONException, which is caught below
            // and leaves the list without an adapter.
            jsonArray = obj.getJSONArray("respuesta");
            if (jsonArray != null) {
                int numOfCells = jsonArray.length();
                List<Clasificacion> mData = new ArrayList<Clasificacion>();
                // Inside this method obj names this local row object, not the response field.
                Clasificacion obj;
                for (int i = 0; i < numOfCells; i++) {
                    JSONObject jsonRow = jsonArray.getJSONObject(i);
                    // Every key is read with getString, so a single missing key in any row throws
                    // and discards the whole table, including rows already parsed.
                    String equipo = jsonRow.getString("equipo");
                    String posicion = jsonRow.getString("posicion");
                    String ptos = jsonRow.getString("pts");
                    String pj = jsonRow.getString("pj");
                    String pg = jsonRow.getString("pg");
                    String pe = jsonRow.getString("pe");
                    String pp = jsonRow.getString("pp");

                    String cpg = jsonRow.getString("cpg");
                    String cpe = jsonRow.getString("cpe");
                    String cpp = jsonRow.getString("cpp");

                    String fpg = jsonRow.getString("fpg");
                    String fpe = jsonRow.getString("fpe");
                    String fpp = jsonRow.getString("fpp");

                    obj = new Clasificacion(equipo, jsonRow.getString("id1"), posicion, ptos, pj, pg,
                            pe, pp, cpg, cpe, cpp, fpg, fpe, fpp);
                    obj.setmGcc(jsonRow.getString("cgc"));
                    obj.setmGff(jsonRow.getString("fgf"));
                    obj.setmGcf(jsonRow.getString("fgc"));
                    obj.setmGfc(jsonRow.getString("cgf"));
                    // "tipo" is optional: when it is absent or not an integer the exception is
                    // ignored and the row keeps the type set by its constructor.
                    try {
                        Integer tipo = jsonRow.getInt("tipo");
                        obj.setTipo(tipo);
                        
                    } catch (Exception e) {
                    }

                    if (mData != null) {
                        mData.add(obj);
                    }
                }
                if (mData != null) {
                    // The empty view is shown when the array has zero rows.
                    TextView emptyText = (TextView) view.findViewById(android.R.id.empty);
                    mListView.setEmptyView(emptyText);
                    ClasificacionAdapter adapter = new ClasificacionAdapter(getFragmentActivity(),
                            R.layout.list_view_item, mData);
                    // Wrapped so that tapping item_linear_layout in a row expands or collapses
                    // that row's rl_expand section.
                    mListView.setAdapter(new SlideExpandableListAdapter(adapter,
                            R.id.item_linear_layout, R.id.rl_expand));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the standings off the main thread and stores the result in the outer fragment's obj
     * field.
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
            Log.i("WSGET", "Clasificacion");
            // Runs on a worker thread and uses getActivity() directly rather than the cached
            // activity.
            obj = ws.getWS(getActivity(), url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread like the delayed callback, so the two flag checks never
            // interleave.
            isWsFinished = true;
            if (isWsFinished && isTimeToPrint) {
                onDrawScreen();
            }

        }
    }

    /**
     * Returns the cached activity, asking getActivity() again while the cache is still null.
     */
    public FragmentActivity getFragmentActivity() {
        if (activity == null) {
            activity = getActivity();
        }
        return activity;
    }

}
