/*
 * Shows a list of news items fetched from a web service, with pull-to-refresh and a fade-in once
 * data is ready. onCreateView either reuses the response kept from an earlier download or starts a
 * WSGet task. Drawing waits for two events, the end of the download and a fixed delay, and
 * whichever comes second calls onDrawScreen. The task's results are written into the fragment's
 * fields on the main thread, and the drawing code reads them from there.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import futbol.app.R;
import futbol.app.adapter.NoticiasAdapter;
import futbol.app.application.AnalyticsApp;
import futbol.app.base.FragmentBase;
import futbol.app.bo.Noticia;
import futbol.app.bo.NoticiaList;
import futbol.app.constante.Constantes;
import futbol.app.service.RadioService;
import futbol.app.webservice.TwitterController;
import futbol.app.webservice.WSController;
import futbol.app.webservice.Webservices;

import java.util.List;

import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Keeps the last response in obj and noticiaList, so a recreated view can show the list again
 * without a new request.
 */
public class FragmentNoticias extends FragmentBase {
   private View view = null;
   private ViewHolder holder;
   private JSONObject obj;
   private NoticiaList noticiaList;
   private Handler handler;
   /**
    * Set once Constantes.TIME_DELAY has elapsed after onCreateView; half of the condition for
    * drawing.
    */
   private Boolean isTimeToPrint;
   /**
    * Set when a WSGet task delivers its result; the other half of the drawing condition.
    */
   private Boolean isWsFinished;

   /**
    * Returns a new fragment with no arguments and copies nothing from the instance it is called
    * on.
    */
   public FragmentNoticias newInstance() {
      FragmentNoticias f = new FragmentNoticias();
      return f;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Both flags start false, so nothing is drawn until the download and the delay have both
      // completed.
      this.isTimeToPrint=false;
      this.isWsFinished=false;
      // Sends a screen-view hit for "Noticias" once each time the fragment is created.
      Tracker t = ((AnalyticsApp) this.getFragmentActivity().getApplication()).getTracker(AnalyticsApp.TrackerName.APP_TRACKER);
      t.setScreenName("Noticias");
      t.send(new HitBuilders.AppViewBuilder().build());
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
   }

   /**
    * Al realizar el resume arrancamos el servicio de radio con la accion de noticias
    **/
   @Override
   public void onResume() {
      // Sends ACTION_STATE_REQUEST to RadioService on every resume, before the superclass call.
      Intent myIntent = new Intent(getFragmentActivity().getBaseContext(), RadioService.class);
      myIntent.putExtra("key_action", RadioService.ACTION_STATE_REQUEST);
      getFragmentActivity().startService(myIntent);
      super.onResume();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      holder=null;
      view=container;

      // If the container already carries a ViewHolder tag, that holder is reused; otherwise the
      // layout is inflated and its views are cached in a new holder.
      if (view!=null && view.getTag() instanceof ViewHolder) {
         holder = (ViewHolder) view.getTag();
      }else{
         view=inflater.inflate(R.layout.fragment_noticias, container,false);
         holder = new ViewHolder();
         holder.mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
         holder.pb = (ProgressBar) view.findViewById(R.id.progressBar1);
         holder.pbGeneral= (ProgressBar) view.findViewById(R.id.progressBar);
         holder.lvNoticias = (ListView) view.findViewById(R.id.lv_noticias);
         view.setTag(holder);
      }

      // A kept response builds the list at once; otherwise a request starts, and its onPostExecute
      // may draw.
      if(obj!=null){
         loadNoticias();
      }else {
         new WSGet("http://service.example/app/servicios/"+ Webservices.NOTICIAS,null).execute();
      }

      handler = new Handler();
      // If the download ends at 300 ms and the delay is longer, this runnable draws; if the
      // download ends after the delay, onPostExecute draws instead.
      handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            isTimeToPrint=true;
            if(isWsFinished && isTimeToPrint){
               onDrawScreen();
            }
         }
      }, Constantes.TIME_DELAY);

      return view;
   }

   /**
    * Nos encargamos de mostrar la info cuando ya se han realizado las operaciones
    * en segundo plano
    * */
   private void onDrawScreen(){
      try {
         // Nothing is drawn when the fragment is detached or the view is not visible, and any
         // exception here is only printed.
         if (getFragmentActivity() != null && view!=null && view.getVisibility()== View.VISIBLE) {
            ObjectAnimator.ofFloat(holder.mPullToRefreshLayout,"alpha",0F,1F).setDuration(700).start();
            ObjectAnimator.ofFloat(holder.pbGeneral, "alpha", 1F, 0F).setDuration(500).start();
            // La recarga termina tambien cuando el servicio falla
            if (holder.mPullToRefreshLayout != null) {
               holder.mPullToRefreshLayout.setRefreshComplete();
            }

            // Success needs an error object with code 0 and a non-null list. Otherwise the
            // service's own description is shown if there is one, and the generic noticia_error
            // text if not.
            if (noticiaList != null && noticiaList.getError() != null && noticiaList.getError().getCodError().equals(0) && noticiaList.getRespuesta() != null) {
               loadNoticias();
               holder.mPullToRefreshLayout.setVisibility(View.VISIBLE);
            }else if(noticiaList!=null && noticiaList.getError()!=null && noticiaList.getError().getDescripcion()!=null){
               Toast.makeText(getFragmentActivity(), noticiaList.getError().getDescripcion(), Toast.LENGTH_SHORT).show();
            }else{
               Toast.makeText(getFragmentActivity(), R.string.noticia_error, Toast.LENGTH_SHORT).show();
            }
         }
      }catch (Exception e){
         e.printStackTrace();
      }
   }

   private void loadNoticias(){
      // Reads noticiaList, which onPostExecute assigns together with obj.
      final List<Noticia> noticiaWSList = noticiaList.getRespuesta();
      if (noticiaWSList != null) {
         if (holder.mPullToRefreshLayout != null) {
            // Every refresh gesture starts a new WSGet. Because isTimeToPrint is already true by
            // then, its onPostExecute redraws straight away and ends the refresh.
            ActionBarPullToRefresh.from(getFragmentActivity()).allChildrenArePullable()
                  .listener(new OnRefreshListener() {
                     @Override
                     public void onRefreshStarted(View view) {
                        new WSGet("http://service.example/app/servicios/" + Webservices.NOTICIAS, null).execute();
                     }
                  })
                  .setup(holder.mPullToRefreshLayout);

         }
         holder.lvNoticias = (ListView) view.findViewById(R.id.lv_noticias);
         ListAdapter mAdapter = new NoticiasAdapter(getFragmentActivity(),R.layout.row_noticia,noticiaWSList,this);
         // Wraps the news adapter so each row expands and collapses through the toggle button and
         // expandable view ids.
         holder.lvNoticias.setAdapter(new SlideExpandableListAdapter(mAdapter, R.id.expandable_toggle_button, R.id.expandable));

      }
   }


   /**
    * Descargamos la informacion del servicio WS
    * **/
   public class WSGet extends AsyncTask<String, Integer, Void> {
      private String url;
      private WSController ws;
      private JSONObject respuesta;
      private NoticiaList lista;
      public WSGet(String urlWS,ProgressBar progressBar){
         url=urlWS;
         ws=new WSController();
      }

      @Override
      protected void onPreExecute(){
         super.onPreExecute();
      }

      @Override
      protected Void doInBackground(String... params) {
         Log.i("WSGET","Noticias");
         // Runs off the main thread. A null response leaves lista null, which later shows the
         // generic error toast.
         respuesta = ws.getWS(getFragmentActivity(),url);
         Gson gson = new Gson();
         if(respuesta!=null){
            lista = gson.fromJson(respuesta.toString(), NoticiaList.class);
         }
         // The stream request is made after every download, whether or not it succeeded, and its
         // result is not used here.
         TwitterController.getTwitterStream("BetisApp");
         return null;
      }

      @Override
      protected void onPostExecute(Void result) {
         // La respuesta (o su falta) se publica en el hilo principal, que es el que la lee
         obj=respuesta;
         noticiaList=lista;
         isWsFinished=true;
         if(isWsFinished && isTimeToPrint){
            onDrawScreen();
         }
      }
   }

   /**
    * Requires onCreateView to have run first, since holder is only assigned there.
    */
   public ProgressBar getPb() {
      return holder.pb;
   }

   public void setPb(ProgressBar pb) {
      holder.pb=pb;
   }

   class ViewHolder{
      private ProgressBar pb;
      private ProgressBar pbGeneral;
      private PullToRefreshLayout mPullToRefreshLayout;
      private ListView lvNoticias;
   }

   /**
    * Returns the result of getActivity, which is null while the fragment is detached; onDrawScreen
    * checks for that case.
    */
   public FragmentActivity getFragmentActivity() {
      return getActivity();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

}
