/*
 * Shows the team's radio stations, fetched as JSON from a web service, and controls playback by
 * sending start intents with a key_action extra to RadioService. Drawing the list waits on two
 * flags: WSGet sets isWsFinished when the download ends, and a delayed handler sets isTimeToPrint.
 * Whichever of the two happens second calls loadRadio. radioState mirrors the player state and can
 * be replaced from outside through setRadioState; play, pause and stop pick their intent from it
 * and do nothing while it is RADIO_PREPARING. The selected station is held in radioSeleccionada
 * and falls back to the one saved in preferences.
 */
package futbol.app.fragment;

import android.content.Intent;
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
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ObjectAnimator;

import futbol.app.MainDrawer;
import futbol.app.R;
import futbol.app.adapter.RadioAdapter;
import futbol.app.application.AnalyticsApp;
import futbol.app.base.FragmentBase;
import futbol.app.bo.Radio;
import futbol.app.bo.RadioList;
import futbol.app.constante.Constantes;
import futbol.app.constante.Stylo;
import futbol.app.controller.RadioController;
import futbol.app.service.RadioService;
import futbol.app.util.UtilPreferencias;
import futbol.app.util.Utils;
import futbol.app.webservice.WSController;

import java.util.List;

import org.json.JSONObject;

public class FragmentRadio extends FragmentBase {

	private FragmentActivity activity;
    private View view = null;
    private ProgressBar pb;
    /**
     * Holds the raw web service response, written by WSGet on its background thread. It lives on
     * the fragment, so a later onCreateView that finds it non-null skips the download.
     */
    private JSONObject obj;
    private Boolean isTimeToPrint;
    private Boolean isWsFinished;
    private Handler handler;
    private Radio radioSeleccionada;
    private Integer radioState;
    private ImageView ivPlay;
    private RadioAdapter radioAdapter;
    private ImageView ivLoading;

    public FragmentRadio() {
    }
	
	public FragmentRadio newInstance() {
        FragmentRadio f = new FragmentRadio();
        return f;
    }

    @Override
    public void onResume() {
        Intent myIntent = new Intent(getFragmentActivity().getBaseContext(),
                RadioService.class);
        // Each resume asks RadioService for its current state through an ACTION_STATE_REQUEST
        // intent.
        myIntent.putExtra("key_action", RadioService.ACTION_STATE_REQUEST);
        getFragmentActivity().startService(myIntent);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both gate flags start false, so neither the download nor the delay alone can fill the
        // list.
        isTimeToPrint = false;
        isWsFinished = false;
        getFragmentActivity();
        // Holds the default state until setRadioState replaces it.
        radioState = Constantes.RADIO_DEFAULT;
        Tracker t = ((AnalyticsApp) getFragmentActivity()
                .getApplication()).getTracker(AnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Radio");
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    public FragmentActivity getFragmentActivity() {
        if (activity == null) {
            activity = getActivity();
        }
        return activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_radio,
                container, false);
        pb = (ProgressBar) view.findViewById(R.id.progressBar1);
        if(obj == null) {
            // The station endpoint is the base URL followed by the ws_radio string resource,
            // formatted with the team id.
            new WSGet("http://api.example/app/servicios/radios.php" + getFragmentActivity().getString(R.string.ws_radio, Stylo.ID_EQUIPO), null).execute();
        } else {
            loadRadio();
        }

        ivLoading = (ImageView)view.findViewById(R.id.iv_loading);
        ivPlay = (ImageView) view.findViewById(R.id.iv_start);
        // This one button toggles between play and pause; see playRadio.
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playRadio();
            }
        });
        ImageView ivStop = (ImageView) view.findViewById(R.id.iv_stop);
        ivStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRadio();
            }
        });

        // The list is shown once both the web service has answered and the delay has passed
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isTimeToPrint = true;
                if (isWsFinished && isTimeToPrint) {
                    loadRadio();
                }
            }
        }, Constantes.TIME_DELAY);
        return view;
    }

    public void playRadio() {

        if(radioSeleccionada == null){
            radioSeleccionada = UtilPreferencias.getRadioActualInPref(getFragmentActivity());
        }

        // When a station is known, the default or paused state starts playback and the playing
        // state sends a pause. A known station in RADIO_PREPARING matches no branch, so the tap is
        // ignored.
        if (radioSeleccionada != null && (radioState.equals(Constantes.RADIO_DEFAULT) || radioState.equals(Constantes.RADIO_PAUSE))) {
            forcePlay();
        } else if (radioSeleccionada != null && radioState.equals(Constantes.RADIO_ISPLAYING)) {
            Intent myIntent = new Intent(getFragmentActivity().getBaseContext(), RadioService.class);
            myIntent.putExtra("key_action", RadioService.ACTION_PAUSE);
            getFragmentActivity().startService(myIntent);
            // Updates the pause indicator with the MainDrawer activity's own radioState and
            // ivPlay, not with this fragment's fields.
            RadioController.setRadioPause(getFragmentActivity(), ((MainDrawer) getFragmentActivity()).radioState, ((MainDrawer) getFragmentActivity()).ivPlay);
        } else if (radioSeleccionada == null) {
            Toast toast = Toast.makeText(getFragmentActivity(), R.string.radio_seleccione_primero, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public Boolean disableOnItemClick(){
        Boolean res = false;
        // Row taps are blocked only while a stream is preparing; a null state counts as not
        // preparing.
        if(radioState != null && radioState.equals(Constantes.RADIO_PREPARING)){
            res = true;
        }
        return  res;
    }

    public void forcePlay() {
        // The station is saved in preferences after ACTION_PLAY is sent, so playRadio can fall
        // back to it when radioSeleccionada is null, for example in a new instance.
        if(radioSeleccionada != null && !radioState.equals(Constantes.RADIO_PREPARING)) {
            Intent myIntent = new Intent(getFragmentActivity().getBaseContext(), RadioService.class);
            myIntent.putExtra("key_url_radio", radioSeleccionada.getUrl());
            myIntent.putExtra("key_action", RadioService.ACTION_PLAY);
            getFragmentActivity().startService(myIntent);
            RadioController.setRadioLoading(getFragmentActivity(), radioState, ivLoading);
            UtilPreferencias.setRadioActualInPref(getFragmentActivity(), radioSeleccionada);
        }
    }

    public void stopRadio() {
        if(!radioState.equals(Constantes.RADIO_PREPARING)) {
            Intent myIntent = new Intent(getFragmentActivity().getBaseContext(), RadioService.class);
            // The stop action is delivered as an intent before the service itself is stopped.
            myIntent.putExtra("key_action", RadioService.ACTION_STOP);
            getFragmentActivity().startService(myIntent);
            getFragmentActivity().stopService(new Intent(getFragmentActivity().getBaseContext(), RadioService.class));
            if(radioSeleccionada != null) {
                RadioController.setRadioDefault(getFragmentActivity(), radioSeleccionada, radioState, ivPlay, null);
            }

            // Clearing both the preference and the field means the next play tap shows the
            // select-first toast until a station is chosen again.
            UtilPreferencias.setRadioActualInPref(getFragmentActivity(), null);
            radioSeleccionada = null;

        }
    }

	private void loadRadio(){
        // Skips all work when the fragment is detached or has no visible view, since the delayed
        // handler or the task can fire after that.
        if(getFragmentActivity() != null && view != null && view.getVisibility() == View.VISIBLE) {
            ListView lvRadio = (ListView) view.findViewById(R.id.lv_radios);
            final int heigh = Utils.dpInPixel(55, getFragmentActivity());
            if(obj != null) {
                Gson gson = new Gson();
                RadioList radioList = gson.fromJson(obj.toString(), RadioList.class);
                // Only a parsed response whose error block carries code 0 is accepted; a missing
                // error block counts as a failure.
                if(radioList != null && radioList.getError() != null && radioList.getError().getCodError().equals(0)) {
                    List<Radio> listRadios = radioList.getRespuesta();
                    if (!listRadios.isEmpty()) {
                        // The height fits every row plus one extra 55 dp row. For example, 3
                        // stations give 4 × 55 = 220 dp, aligned to the bottom with 10 dp side
                        // margins and a 2 dp top margin. An empty list keeps the current layout.
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, heigh * (listRadios.size() + 1));
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        int marginLeft = Utils.dpInPixel(10, getFragmentActivity());
                        int marginTop = Utils.dpInPixel(2, getFragmentActivity());
                        lp.setMargins(marginLeft, marginTop, marginLeft, 0);
                        lvRadio.setLayoutParams(lp);
                    }
                    // The list is saved to preferences and given to the adapter even when it is
                    // empty.
                    UtilPreferencias.setRadiosInPref(getFragmentActivity(), listRadios);
                    radioAdapter = new RadioAdapter(
                            getFragmentActivity(),
                            R.layout.row_radio,
                            listRadios,
                            FragmentRadio.this
                    );
                    lvRadio.setAdapter(radioAdapter);
                } else {
                    Toast.makeText(getFragmentActivity(), R.string.radio_cargando__error, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getFragmentActivity(), R.string.radio_cargando__error, Toast.LENGTH_SHORT).show();
            }
            // The fades run on success and on error alike, so the progress bar always gives way to
            // the list.
            ObjectAnimator.ofFloat(lvRadio, "alpha", 0f, 1f).setDuration(700).start();
            ObjectAnimator.ofFloat(pb, "alpha", 1f, 0f).setDuration(500).start();
        }
    }

    public void setUrl(String url) {
        if(url != null) {
            // Maps a stream URL back to a station; a null or unknown URL leaves the current
            // selection unchanged.
            Radio radioByUrl = Utils.findRadioByUrl(url, getFragmentActivity());
            if (radioByUrl != null) {
                  radioSeleccionada = radioByUrl;
            }
        }
    }

    public String getUrl() {
        String url = null;
        if(radioSeleccionada != null) {
            url = radioSeleccionada.getUrl();
        }
        return url;
    }

    public void desmarcarRow(){
        if(radioAdapter != null) {
            Integer posSeleccionada = radioAdapter.getPosSeleccionada();
            View rowSeleccionada = radioAdapter.getRowSeleccionada();
            if (posSeleccionada != null && rowSeleccionada != null) {
                rowSeleccionada.findViewById(R.id.iv_sonando).setVisibility(View.INVISIBLE);
                // Si la row (par o impar) tenemos una forma de pintar el bg.
                if (posSeleccionada % 2 == 0) {
                    rowSeleccionada.setBackgroundDrawable(getFragmentActivity().getResources().getDrawable(R.drawable.selector_grey_radio));
                } else {
                    rowSeleccionada.setBackgroundDrawable(getFragmentActivity().getResources().getDrawable(R.drawable.selector_grey_gradient_radio));
                }
            }
            // The adapter's selection is cleared even when no row view was kept.
            radioAdapter.setPosSeleccionada(null);
            radioAdapter.setRowSeleccionada(null);
        }
    }

    public class WSGet extends AsyncTask<String, Integer, Void> {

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
            Log.i("WSGET", "Radio");
            // Runs off the UI thread. loadRadio reads the result once isWsFinished is set, or when
            // a later view finds it already non-null.
            obj = ws.getWS(getFragmentActivity(), url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread. If the delay has already passed, the list is drawn now;
            // otherwise the handler draws it when the delay ends.
            isWsFinished = true;
            if (isWsFinished && isTimeToPrint) {
                loadRadio();
            }
        }

    }

    public ImageView getIvLoading() {
        return ivLoading;
    }

    public Radio getRadioSeleccionada() {
        return radioSeleccionada;
    }

    public void setRadioSeleccionada(Radio radioSeleccionada) {
        this.radioSeleccionada = radioSeleccionada;
    }

    public Integer getRadioState() {
        return radioState;
    }

    /**
     * Replaces the playback state that playRadio, forcePlay, stopRadio and disableOnItemClick all
     * read.
     */
    public void setRadioState(Integer radioState) {
        this.radioState = radioState;
    }

    public ImageView getIvPlay() {
        return ivPlay;
    }

    public RadioAdapter getRadioAdapter() {
        return radioAdapter;
    }

}
