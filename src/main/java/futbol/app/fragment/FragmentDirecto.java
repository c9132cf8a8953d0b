/*
 * Shows a live football match screen by fetching a JSON feed in a background AsyncTask, storing it
 * in the shared field obj and drawing scores, team names, crests, a sliding info ticker and a list
 * of minute-by-minute comments from it. The first draw waits for two flags: isWsFinished, set when
 * WSGet finishes, and isTimeToPrint, set by a delayed Handler post in onCreateView, and whichever
 * comes second calls onDrawScreen. After a draw with a parsable match date, loadDirecto schedules
 * a repeating Timer that fetches the feed again every minute, and onPause, onDestroyView and
 * onDestroy cancel it. Scrolling the list moves the header up and slides the team labels and score
 * boxes toward compact positions while fading in a title span.
 */
package futbol.app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import futbol.app.R;
import futbol.app.adapter.DirectoAdapter;
import futbol.app.application.AnalyticsApp;
import futbol.app.base.FragmentBase;
import futbol.app.bo.Minuto;
import futbol.app.constante.Constantes;
import futbol.app.controller.EscudosController;
import futbol.app.util.AlphaForegroundColorSpan;
import futbol.app.webservice.WSController;
import futbol.app.webservice.Webservices;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Fragment that owns every view reference, the parsed feed and the refresh timer for the live
 * match screen.
 */
public class FragmentDirecto extends FragmentBase {

    /**
     * Returns a new fragment with no arguments set, and nothing is read from the receiver.
     */
    public FragmentDirecto newInstance(){
        FragmentDirecto f = new FragmentDirecto();
        return f;
    }

    private PullToRefreshLayout mPullToRefreshLayout;
    private int mActionBarTitleColor;
    private SpannableString mSpannableString;
    private AlphaForegroundColorSpan mAlphaForegroundColorSpan;
    /**
     * Used once in onCreateView to post the delayed runnable that allows the first draw.
     */
    private Handler handler;
    private TextView tvRes1;
    private TextView tvResL;
    private TextView tvLocDos;
    /**
     * Reused on every scroll event to hold the layout bounds of rlLoc, tvResL, tvLocal and
     * tvLocDos, in that order.
     */
    private RectF mRect1 = new RectF();
    private RectF mRect2 = new RectF();
    private RectF mRect3 = new RectF();
    private RectF mRect4 = new RectF();
    private AccelerateDecelerateInterpolator mSmoothInterpolator;
    /**
     * Negative limit for the header's translationY, so at most headerHeight minus header_small
     * pixels scroll out of view. For example, 200 and 60 give -140, leaving a 60 pixel strip
     * visible.
     */
    private int mMinHeaderTranslation;
    private ListView lv;
    private View mHeader;
    private View mFakeHeader;
    private int mHeaderHeight;
    private TextView tvRes2;
    private TextView tvLocal;
    private TextView tvVisit;
    /**
     * Latest feed response, written on the background thread in WSGet.doInBackground and read on
     * the UI thread by onDrawScreen and loadDirecto. It is null when the request returned nothing.
     */
    private JSONObject obj;
    private View view = null;
    private ImageView ivLocal;
    private ImageView ivVisit;
    private RelativeLayout rlLoc;
    private RelativeLayout rlVis;
    private ProgressBar pb;
    /**
     * Together with isWsFinished this gates the first draw, and once set true it stays true, so
     * later responses draw as soon as they arrive.
     */
    private Boolean isTimeToPrint;
    private Boolean isWsFinished;
    /**
     * One minute in milliseconds, used both as the first delay and as the period of the refresh
     * timer.
     */
    private static final Integer TIME_TO_REFRESH = 60000;
    /**
     * Static, so one timer is shared by every instance of this fragment and stopTimer cancels
     * whichever one is current.
     */
    private static Timer timer;
    private DirectoAdapter mAdapter;
    /**
     * Cached by getFragmentActivity so the timer tasks can still reach the activity from their own
     * threads.
     */
    private FragmentActivity activity;
    private TextView tvAux;


    @Override
    public void onResume() {
        // Each resume starts a fetch, and because onPause cancelled the timer, the draw that
        // follows this fetch is what schedules polling again.
        new WSGet("http://servicios-directo.example/ServiciosApp/servicios/" + Webservices.DIRECTO, null).execute();
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags start false so the first draw needs both the delay and the first response.
        isTimeToPrint = false;
        isWsFinished = false;
        // Obtain the shared Tracker instance.
        AnalyticsApp application = (AnalyticsApp) getFragmentActivity().getApplication();
        Tracker mTracker = application.getTracker(AnalyticsApp.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Directo");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_directo, container, false);
        pb = (ProgressBar) view.findViewById(R.id.progressBar);
        tvRes2 = (TextView) view.findViewById(R.id.tv_res_visitante);
        tvLocal = (TextView) view.findViewById(R.id.tv_equipo_local);
        tvVisit = (TextView) view.findViewById(R.id.tv_equipo_visitante);
        ivVisit = (ImageView) view.findViewById(R.id.iv_equipo_visitante);
        ivLocal = (ImageView) view.findViewById(R.id.iv_equipo_local);
        tvRes1 = (TextView) view.findViewById(R.id.tv_res_local);
        tvResL = (TextView) view.findViewById(R.id.tv_res_l);
        tvLocDos = (TextView) view.findViewById(R.id.tv_loc);
        rlLoc = (RelativeLayout) view.findViewById(R.id.rl_res_local);
        rlVis = (RelativeLayout) view.findViewById(R.id.rl_res_visit);
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
        tvAux = (TextView) view.findViewById(R.id.tv_aux);

        // The span starts white and its alpha is changed on each scroll by setTitleAlpha.
        mActionBarTitleColor = getResources().getColor(android.R.color.white);
        mSpannableString = new SpannableString(getString(R.string.dos_puntos));
        mAlphaForegroundColorSpan = new AlphaForegroundColorSpan(mActionBarTitleColor);

        // Every child can start a pull, and each pull runs a new WSGet. The refresh indicator is
        // only cleared in onDrawScreen or in the cached-response branch below.
        ActionBarPullToRefresh.from(getFragmentActivity())
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {

                    @Override
                    public void onRefreshStarted(View view) {
                        new WSGet("http://servicios-directo.example/ServiciosApp/servicios/" + Webservices.DIRECTO,null).execute("");
                    }
                })
                .setup(mPullToRefreshLayout);

        mSmoothInterpolator = new AccelerateDecelerateInterpolator();
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        // Negative value. For example, a 200 pixel header with a 60 pixel small header gives -140.
        mMinHeaderTranslation = -mHeaderHeight + getResources().getDimensionPixelSize(R.dimen.header_small);
        lv = (ListView) view.findViewById(R.id.lv_directo);
        mHeader = view.findViewById(R.id.ll_header);
        // The fake header is added as the list's first row so that the list content starts below
        // the real header, which is moved separately on scroll.
        mFakeHeader = getFragmentActivity().getLayoutInflater().inflate(R.layout.fake_header, lv, false);
        lv.addHeaderView(mFakeHeader);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: scrollY 70 with a limit of -140 gives a translation of -70 and a ratio
                // of 0.5. The title alpha stays 0 until the ratio reaches 0.8 and then rises to 1,
                // so a ratio of 0.9 gives 0.5.
                int scrollY = getScrollY();
                int headerTranslationY = Math.max(-scrollY, mMinHeaderTranslation);
                ValueAnimator anim = ObjectAnimator.ofFloat(mHeader, "translationY", headerTranslationY);
                // A zero-duration animator applies the translation at once through the
                // nineoldandroids property animation.
                anim.setDuration(0);
                anim.start();
                float ratio = clamp((float) headerTranslationY / mMinHeaderTranslation, 0.0f, 1.0f);
                interpolate(mSmoothInterpolator.getInterpolation(ratio), headerTranslationY);
                setTitleAlpha(clamp(5.0F * ratio - 4.0F, 0.0F, 1.0F));
            }
        });

        // When a response is already held from an earlier fetch, the screen is filled right away
        // instead of waiting for the delay and a new request.
        if(obj != null)
        {
            loadDirecto("http://servicios-directo.example/ServiciosApp/servicios/" + Webservices.DIRECTO,lv);
            mPullToRefreshLayout.setRefreshComplete();
        }


        handler = new Handler();
        // If the response has already arrived when the delay ends, this runnable draws. Otherwise
        // WSGet.onPostExecute draws when the response arrives, because by then isTimeToPrint is
        // true.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isTimeToPrint = true;
                if(isWsFinished && isTimeToPrint)
                {
                    onDrawScreen("http://servicios-directo.example/ServiciosApp/servicios/" + Webservices.DIRECTO);
                    Log.e("DELAY","ENTRA");
                }
            }
        }, Constantes.TIME_DELAY);

        return view;
    }

    /**
     * Acts only while the root view exists and is visible, so responses that arrive for a hidden
     * screen are not drawn. Any exception is printed and swallowed.
     */
    private void onDrawScreen(String url) {
        try{
            if(view != null && view.getVisibility() == View.VISIBLE){
                if(obj != null) {
                    loadDirecto(url, lv);
                }else{
                    Toast.makeText(getFragmentActivity(),R.string.noticia_error, Toast.LENGTH_SHORT).show();
                }
                // La recarga termina tambien cuando el servicio falla
                mPullToRefreshLayout.setRefreshComplete();
                // Both fades restart from their start values on every call, so the content goes
                // from transparent to opaque over 700 ms on each refresh while the progress bar
                // fades out over 500 ms.
                ObjectAnimator.ofFloat(mPullToRefreshLayout, "alpha", 0, 1).setDuration(700).start();
                ObjectAnimator.ofFloat(pb, "alpha", 1, 0).setDuration(500).start();
                mPullToRefreshLayout.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void loadDirecto(String urlAux, ListView lvDirecto) {
        try
        {
            // The response must contain a respuesta array and an error object with a codError
            // string. A missing key throws JSONException, which is caught at the end and shown as
            // a toast.
            JSONArray jsonArray = obj.getJSONArray("respuesta");
            JSONObject jsonError = obj.getJSONObject("error");
            String codError     = jsonError.getString("codError");

            if (jsonArray != null)
            {
                int numOfCells = jsonArray.length();
                // Every row writes into the same header views and replaces the list adapter, so
                // what stays on screen comes from the last row.
                for (int i = 0; i < numOfCells; i++)
                {
                    JSONObject jsonRow = jsonArray.getJSONObject(i);
                    // The code 0 selects the normal drawing path. Any other code instead installs
                    // an empty comment list for each row.
                    if(codError.equals("0"))
                    {
                        Integer idLocal = jsonRow.getInt("id1");
                        Integer idVisitante = jsonRow.getInt("id2");
                        // Empty strings fall back to a score of 0 and a team name of Sin definir.
                        String resLocal     = "0";
                        if(!jsonRow.getString("resultado1").equals("")){
                            resLocal     = jsonRow.getString("resultado1");
                        }

                        tvRes1.setText(resLocal);
                        String resVisitante     = "0";
                        if(!jsonRow.getString("resultado2").equals("")){
                            resVisitante     = jsonRow.getString("resultado2");
                        }
                        tvRes2.setText(resVisitante);
                        String nomLocal     = "Sin definir";
                        if(!jsonRow.getString("equipo1").equals("")){
                            nomLocal     = jsonRow.getString("equipo1");
                        }
                        tvLocal.setText(nomLocal);
                        String nomVisitante     = "Sin definir";
                        if(!jsonRow.getString("equipo2").equals("")){
                            nomVisitante     = jsonRow.getString("equipo2");
                        }
                        tvVisit.setText(nomVisitante);

                        int img;
                        try{
                            // getIdentifier returns 0 when no bundled drawable has this name, and
                            // getDrawable(0) then throws. The catch falls back to a crest file
                            // saved by EscudosController, and if there is none it shows the
                            // placeholder crest and asks CallWSImage to fetch the image.
                            img = getFragmentActivity().getResources().getIdentifier("directo_escudo_" + idLocal, "drawable",
                                    getFragmentActivity().getApplicationContext().getPackageName());
                            Drawable d = getActivity().getResources().getDrawable(img);
                            ivLocal.setImageDrawable(d);
                        }catch (Exception e){
                            Log.w("EXCEPTION","No se encuentra el drawable en los recursos");
                            Bitmap escudo = EscudosController.loadBitmap(getFragmentActivity(),"directo_escudo_" + idLocal + ".png");
                            if(escudo == null){
                                ivLocal.setImageDrawable(getFragmentActivity().getResources().getDrawable(R.drawable.directo_escudo_0));
                                EscudosController.CallWSImage(getFragmentActivity(), ivLocal, idLocal.toString(),"directo_android/");
                            }else{
                                ivLocal.setImageBitmap(escudo);
                            }
                        }

                        try{
                            img = getFragmentActivity().getResources().getIdentifier("directo_escudo_" + idVisitante, "drawable",
                                    getFragmentActivity().getApplicationContext().getPackageName());
                            Drawable d = getFragmentActivity().getResources().getDrawable(img);
                            ivVisit.setImageDrawable(d);
                        }catch (Exception e){
                            Bitmap escudo = EscudosController.loadBitmap(getFragmentActivity(),"directo_escudo_" + idVisitante + ".png");
                            if(escudo == null){
                                ivVisit.setImageDrawable(getFragmentActivity().getResources().getDrawable(R.drawable.directo_escudo_0));
                                EscudosController.CallWSImage(getFragmentActivity(), ivVisit, idVisitante.toString(), "directo_android/");
                            }else{
                                ivVisit.setImageBitmap(escudo);
                            }
                        }

                        // If the date fails to parse, fechaInicio stays null and no refresh timer
                        // is scheduled below.
                        String date = jsonRow.getString("fecha");
                        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date fechaInicio = null;
                        try {
                            fechaInicio = sf.parse(date);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        JSONArray minutosJS = jsonRow.getJSONArray("comentarios");
                        List<Minuto> minutosWS = new ArrayList<>();
                        // A comment is kept only when minuto, comentario and tipo_comentario are
                        // all non-empty. A non-numeric tipo_comentario makes getInt throw, which
                        // ends the whole load.
                        for (int j = 0; j < minutosJS.length(); j++) {
                            JSONObject jsonRow2 = minutosJS.getJSONObject(j);
                            if(!jsonRow2.getString("minuto").equals("") && !jsonRow2.getString("comentario").equals("") && !jsonRow2.getString("tipo_comentario").equals("") ){
                                Minuto min = new Minuto(jsonRow2.getString("minuto"),jsonRow2.getString("comentario"),jsonRow2.getInt("tipo_comentario"));
                                minutosWS.add(min);
                            }
                        }

                        this.mAdapter = new DirectoAdapter(getFragmentActivity(),
                                R.layout.row_minuto, minutosWS,this);

                        // The old timer is stopped first so only one repeating timer runs. With no
                        // comments yet, WSTimerTask keeps fetching and also refreshes the adapter.
                        // With comments, DirectoTimerTask only fetches. Either way the first run
                        // comes one minute later.
                        if(fechaInicio != null){
                            this.mAdapter.setFechaPartido(fechaInicio);
                            stopTimer();
                            if(minutosWS.isEmpty()){
                                timer= new Timer();
                                timer.scheduleAtFixedRate(new WSTimerTask(), TIME_TO_REFRESH, TIME_TO_REFRESH);
                            }else{
                                timer= new Timer();
                                timer.scheduleAtFixedRate(new DirectoTimerTask(), TIME_TO_REFRESH, TIME_TO_REFRESH);
                            }
                        }

                        lv.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        TextView tvCarrusel = (TextView) view.findViewById(R.id.tv_carrusel);

                        String estado;
                        // States 0 to 3 map to the four in-play labels, and any other value,
                        // negative ones included, shows Finalizado.
                        if(jsonRow.getInt("estado") == 0){
                            estado = "Aun no ha comenzado";
                        }else if(jsonRow.getInt("estado") == 1) {
                            estado = "Primera parte";
                        }else if(jsonRow.getInt("estado") == 2) {
                            estado = "Descanso";
                        }else if(jsonRow.getInt("estado") == 3) {
                            estado = "Segunda parte";
                        }else{
                            estado = "Finalizado";
                        }

                        // The carousel is not scrollable by touch
                        HorizontalScrollView sh = (HorizontalScrollView)view.findViewById(R.id.sh);

                        // Returning true consumes every touch event, so only the animation below
                        // moves the ticker.
                        sh.setOnTouchListener(new View.OnTouchListener() {
                            @SuppressLint("ClickableViewAccessibility")
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;

                            }
                        });


                        // Empty card counts become 0 and an empty date becomes a dash.
                        String tarA = jsonRow.getString("tarjetas_amarillas");
                        if(tarA.equals("")){
                            tarA = "0";
                        }
                        String tarR = jsonRow.getString("tarjetas_rojas");
                        if(tarR.equals("")){
                            tarR = "0";
                        }
                        String fecha = jsonRow.getString("fecha");
                        if(fecha.equals("")){
                            fecha = "-";
                        }



                        // Rewrites the date from year-first to day-first order. When parsing
                        // fails, for example on the dash fallback, fecha keeps its raw text.
                        SimpleDateFormat sfFechaPartido = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date datePartido = null;
                        try {
                            datePartido = sfFechaPartido.parse(fecha);
                            SimpleDateFormat sfParsed = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                            fecha = sfParsed.format(datePartido);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Html.fromHtml turns any markup or entities in the date into plain text
                        // before it is joined into the ticker line.
                        tvCarrusel.setText("Fecha: " + Html.fromHtml(fecha) + " | Árbitro: " + jsonRow.getString("arbitro")
                                + " | Tarjetas amarillas: " + tarA + " | Tarjetas rojas: " + tarR + " | " +"Estado: "
                                + estado);
                        // Posted so it runs after layout, when both widths are known. The slide
                        // distance is the text width minus the container width, so 900 and 600
                        // move the text 300 pixels left over 5.5 seconds and back, repeating
                        // without end.
                        tvCarrusel.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                LinearLayout ll = (LinearLayout)view.findViewById(R.id.tv_carrusel_container);
                                TranslateAnimation trans = new TranslateAnimation(0, -(tvCarrusel.getWidth() - ll.getWidth()), 0, 0);
                                trans.setDuration(5500);
                                trans.reset();
                                trans.setRepeatMode(Animation.REVERSE);
                                trans.setRepeatCount(Animation.INFINITE);
                                tvCarrusel.startAnimation(trans);

                            }
                        });

                    }else if(!codError.equals("0")){
                        // On an error code the list is cleared but the header views keep their
                        // last values.
                        DirectoAdapter mAdapter = new DirectoAdapter(getFragmentActivity(),
                                R.layout.row_minuto, new ArrayList<Minuto>(), this);
                        lv.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }catch (JSONException e){
            // Any JSON problem in the response stops the rest of the rows and shows the same error
            // toast used for a missing response.
            e.printStackTrace();
            Toast.makeText(getFragmentActivity(),R.string.noticia_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Estimates how far the list has scrolled from the first visible child, assuming every row has
     * that child's height. Example: position 2, top -30, row height 100 and fake header 200 give
     * 30 + 200 + 200 = 430. At position 0 the child is the fake header itself, so only -top
     * counts.
     */
    public int getScrollY() {
        View c = lv.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = lv.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mFakeHeader.getHeight();
        }

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    /**
     * Limits value to the range [min, max]. For example, clamp(1.3, 0, 1) gives 1 and clamp(-0.2,
     * 0, 1) gives 0.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(Math.min(value, max), min);
    }

    /**
     * Each translation is the interpolated distance between two view centres. For example, left
     * plus right sums of 200 and 600 with an interpolation of 0.5 give 0.5 × 0.5 × 400 = 100.
     * rlLoc moves toward tvResL and tvLocal toward tvLocDos, while rlVis and tvVisit take the
     * mirrored horizontal offset.
     */
    private void interpolate(float interpolation, int headerTranslationY) {
        getOnScreenRect(mRect1, rlLoc);
        getOnScreenRect(mRect2, tvResL);
        getOnScreenRect(mRect3, tvLocal);
        getOnScreenRect(mRect4, tvLocDos);

        float translationX = 0.5F * (interpolation * ((mRect2.left + mRect2.right - mRect1.left - mRect1.right)));
        float translationY = 0.5F * (interpolation * ((mRect2.top + mRect2.bottom - mRect1.top - mRect1.bottom)));
        float translationX2 = 0.5F * (interpolation *((-mRect4.left-mRect4.right+mRect3.left+mRect3.right)));
        float translationY2 = 0.5F * (interpolation *((mRect4.top+mRect4.bottom - mRect3.top-mRect3.bottom)));

        AnimatorSet set = new AnimatorSet();

        // Subtracting headerTranslationY moves these views down by as much as the header moved up,
        // on top of the interpolated offset.
        set.playTogether(
                ObjectAnimator.ofFloat(rlLoc, "translationX", translationX),
                ObjectAnimator.ofFloat(rlLoc, "translationY", translationY- headerTranslationY),
                ObjectAnimator.ofFloat(rlVis, "translationX", -translationX),
                ObjectAnimator.ofFloat(rlVis, "translationY", translationY- headerTranslationY),
                ObjectAnimator.ofFloat(tvLocal, "translationX", -translationX2),
                ObjectAnimator.ofFloat(tvLocal, "translationY", translationY2-headerTranslationY),
                ObjectAnimator.ofFloat(tvVisit, "translationX", translationX2),
                ObjectAnimator.ofFloat(tvVisit, "translationY", translationY2-headerTranslationY)
        );
        set.setDuration(0).start();
    }

    /**
     * Fills the rectangle with the view's bounds relative to its parent, not with screen
     * coordinates.
     */
    private RectF getOnScreenRect(RectF rect, View view) {
        rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return rect;
    }

    private void setTitleAlpha(float alpha) {
        mAlphaForegroundColorSpan.setAlpha(alpha);
        // The span must be set again after each alpha change, and the text reassigned, so the
        // TextView draws with the new alpha.
        mSpannableString.setSpan(mAlphaForegroundColorSpan, 0, mSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAux.setText(mSpannableString);
    }

    /**
     * Keeps the first non-null activity it sees. Before the fragment is attached getActivity
     * returns null, and that is tried again on the next call.
     */
    public FragmentActivity getFragmentActivity() {
        if(activity == null){
            activity = getActivity();
        }
        return activity;
    }

    public TextView getTvLocal() { return tvLocal; }

    public TextView getTvVisit() { return tvVisit; }

    /**
     * Runs on the Timer's own thread and moves to the UI thread to start the fetch. It does
     * nothing once no activity can be found.
     */
    public class DirectoTimerTask extends TimerTask {
        @Override
        public void run() {
            Log.i("TIMER WS", "EXECUTE");
            if(getFragmentActivity() != null){
                getFragmentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new WSGet("http://servicios-directo.example/ServiciosApp/servicios/" + Webservices.DIRECTO,null).execute("");
                    }
                });
            }
        }
    }

    /**
     * Same as DirectoTimerTask, except that it also redraws the current list before each fetch.
     */
    public class WSTimerTask extends TimerTask {
        @Override
        public void run() {
            Log.i("TIMER WS", "EXECUTE");
            if(getFragmentActivity() != null){
                getFragmentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mAdapter != null){
                            mAdapter.notifyDataSetChanged();
                        }
                        // Se sigue preguntando por el directo hasta que lleguen comentarios
                        new WSGet("http://servicios-directo.example/ServiciosApp/servicios/" + Webservices.DIRECTO,null).execute("");
                    }
                });
            }
        }
    }

    /**
     * All three lifecycle exits cancel the timer, and stopTimer tolerates being called again after
     * it has already stopped.
     */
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

    @Override
    public void onPause() {
        stopTimer();
        super.onPause();
    }

    /**
     * Cancels pending runs, drops cancelled tasks from the queue and clears the shared reference
     * so the next schedule creates a fresh Timer.
     */
    public void stopTimer() {
        if(timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Fetches the feed in the background, stores it in obj and draws once the delay gate is open.
     * Arguments passed to execute are not read.
     */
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
            Log.i("WSGET", "Noticias");
            // Leemos el WS y cargamos el JSON
            obj = this.ws.getWS(getFragmentActivity(), url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so the flag check and the draw happen in the same order as
            // the Handler runnable.
            isWsFinished = true;
            if(isWsFinished && isTimeToPrint){
                onDrawScreen(url);
            }
        }
    }

    /**
     * Downloads one image from a URL in the background and puts it into the given ImageView.
     */
    public class WSImage extends AsyncTask<String, Integer, Void> {
        private Bitmap bitmap;
        private String urlImagen;

        private ImageView iv;

        public WSImage(ImageView iv,String url,Integer position) {
            this.urlImagen = url;
            this.iv = iv;
        }

        protected Void doInBackground(String... params) {
            Log.i("WSGET", "Imagen");

            // Descargamos la imagen
            URL url= null;
            // A malformed URL leaves url null, so the next block throws. The generic catch prints
            // the error, bitmap stays null and onPostExecute clears the image.
            try {
                url = new URL(urlImagen);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            try {
                InputStream is = url.openConnection().getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    // The stream is closed even when decoding throws.
                    is.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }


        protected void onPostExecute(Void result) {
            // Sets whatever bitmap the download produced, including null after a failure.
            this.iv.setImageBitmap(bitmap);
        }
    }
}
