/*
 * Shows a team's prediction game screen: a paged ranking whose list header holds the top three
 * players, the current match with crests, the stored user's score prediction with plus and minus
 * buttons, and a send button. onCreateView starts background tasks that fetch the ranking page,
 * the user's rank and saved prediction, and the match. Each task parses JSON with Gson into a
 * field of the fragment, then updates views in onPostExecute on the UI thread. Every task inflates
 * the one shared header if it does not exist yet, so the tasks may finish in any order. The
 * ranking is drawn only once both a fixed delay and its request have finished.
 */
package futbol.app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nineoldandroids.animation.ObjectAnimator;

import futbol.app.R;
import futbol.app.adapter.PorraClasifAdapter;
import futbol.app.bo.PartidoPorra;
import futbol.app.bo.PartidoPorraList;
import futbol.app.bo.Posicion;
import futbol.app.bo.PosicionList;
import futbol.app.bo.ResultadoPorra;
import futbol.app.bo.ResultadoPorraList;
import futbol.app.bo.Usuario;
import futbol.app.constante.Constantes;
import futbol.app.constante.Stylo;
import futbol.app.controller.EscudosController;
import futbol.app.util.UtilPreferencias;
import futbol.app.webservice.WSController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class FragmentPorra extends Fragment {

	
	/** CONSTANTES **/
	private static final Integer 		ALPHA_TIME = 400;
	/**
	 * Page size, sent as numElem with each ranking request.
	 */
	public static final   Integer 		NUM_ELEM   = 20;
	
	
	/** VARIABLES **/		
	private View 						view = null;
	private View 						header;
	
	/**
	 * Raw JSON of whichever request last wrote it; every task stores its response here before
	 * parsing it into its own list field.
	 */
	private JSONObject 					obj;
	private PartidoPorraList            partidoList;
	/**
	 * First entry of the match response. It must be set before a prediction can be sent, because
	 * WSPostEnviar copies its date.
	 */
	private PartidoPorra 				partido;
	private ResultadoPorraList 			resultadoPorraList;
	private ResultadoPorra 				resultadoPorra;
	/**
	 * Cleared by each new WSPostEnviar, so the toast shown after a send reflects only that send's
	 * response.
	 */
	private ResultadoPorraList 			resultadoEnviadoPorraList;
	private PosicionList 				posicionList;
	private PosicionList 				posicionUsuarioList;
	
	private ListView 					lvPorra;
	private ImageView  					ivEscudoLocal;
	private ImageView  					ivEscudoVisit;
	private ProgressBar 				pb;
	private PorraClasifAdapter 			porraClasifAdapter;
	/**
	 * The text of these views is the prediction itself: the plus and minus buttons edit it, and
	 * WSPostEnviar parses it into the payload.
	 */
	private TextView 					tvLocalRes, tvVisitRes;
	
	/**
	 * isTimeToPrint turns true when the delay ends, and isWsFinished when the ranking request
	 * returns; onDrawScreen needs both.
	 */
	private Boolean 					isTimeToPrint, isWsFinished;
	private Boolean                     isfirstLoad;
	/**
	 * Count of ranking tasks created; each WSGetClasif constructor increments it, so it is 1 while
	 * the first page is drawn.
	 */
	private Integer						numPag;
	

	
	// Instancia de Objeto Fragment
	public FragmentPorra newInstance() {
		FragmentPorra f = new FragmentPorra();
		return f;
	}
	
	
	// Crea el fragment y obtiene el objeto FragmentActivity
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Both gates start closed, so the ranking is never drawn before the delay and the first
	    // response have both happened.
	    isTimeToPrint = false;
	    isWsFinished = false;
	    isfirstLoad = true;
	    numPag = 0;
	}
	
	
	// Asigna el objeto View correspondiente al fragment y hacemos una comprobación de delay
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		view = inflater.inflate(R.layout.fragment_porra, container, false);		
		// Whichever of the delay and the ranking response ends last triggers the draw: if the
		// response is already in, this runnable draws, otherwise WSGetClasif.onPostExecute does.
		Handler handler = new Handler();
	    handler.postDelayed(new Runnable() {
	        public void run() {
	        	isTimeToPrint = true;
	    	    if(isWsFinished && isTimeToPrint){
	    	    	onDrawScreen();
	    	    	Log.e("DELAY", "ENTRA");
	    	    }
	        }
	    }, Constantes.TIME_DELAY);		
		callWSClasif(numPag);	
		// Rank and saved prediction need a stored user; without one the user strip is hidden and
		// only the ranking and the match are loaded.
		Usuario usuario = UtilPreferencias.getUsuario(getFragmentActivity());
		
		if(usuario != null){
			new WSGetClasifUsuario(usuario).execute();
			new WSGetResultado(usuario.getId()).execute();
		}else{
			view.findViewById(R.id.ll_usuario_container).setVisibility(View.GONE);
		}	
		new WSGetJornada().execute();
	    return view;
	}

	
	// Obtiene el objeto FragmentActivity
	public FragmentActivity getFragmentActivity(){
		return getActivity();
	}
	
	
	public void callWSClasif(Integer numPage){
		new WSGetClasif().execute();
	}
	
	// Dibuja el contenido de la UI
	@SuppressLint("InflateParams")
	private void onDrawScreen(){		
		// Tasks can finish after the fragment lost its activity or view, so nothing is drawn then;
		// setContainerVisible still runs below.
		if(getFragmentActivity() != null && view != null){	
			// A null posicionList (failed request) or a nonzero error code takes the error toast
			// branch.
			if(posicionList != null && posicionList.getError() != null
				&& posicionList.getError().getCodError().equals(0)){
				
				List<Posicion> listPosicion = posicionList.getRespuesta();
				if(listPosicion != null && !listPosicion.isEmpty()){				
					// Page 1 builds the header and adapter; later pages append to the adapter's
					// existing data.
					if(numPag.equals(1)){
						//Cogeremos el numero 1, 2 y 3 para el header						
						clasifPorraHeader(listPosicion);
						
						// clasifPorraHeader has just removed up to three leaders from
						// listPosicion, so the adapter starts at fourth place; a full page of 20
						// gives 3 header entries and 17 rows. The header is added before
						// setAdapter, which older ListView versions require.
						lvPorra = (ListView) view.findViewById(R.id.lv_porra);
						lvPorra.addHeaderView(header);
						porraClasifAdapter = new PorraClasifAdapter(getFragmentActivity(), R.layout.row_clasificacion_porra, listPosicion, this);			
						lvPorra.setAdapter(porraClasifAdapter);
					}else if(porraClasifAdapter != null){
						// Appends the new page in place and refreshes; if no adapter exists yet,
						// the page is dropped.
						List<Posicion> posicionesList = porraClasifAdapter.getData();
						posicionesList.addAll(listPosicion);
						porraClasifAdapter.setData(posicionesList);
						porraClasifAdapter.notifyDataSetChanged();
					}
				}								
			}else{//Errorrrr
				Toast.makeText(getFragmentActivity(), R.string.noticia_error, Toast.LENGTH_SHORT).show();
			}			
		}
		// Runs on the error path too, so the progress bar is always replaced by the list.
		setContainerVisible();	
	}
	
	
	// Establece la visibilidad del container
	private void setContainerVisible(){
		// Only the first call fades the list in and the progress bar out; later pages just keep
		// the list visible.
		if(isfirstLoad){	       
		    pb = (ProgressBar) view.findViewById(R.id.progressBar);
		    if(lvPorra == null)lvPorra = (ListView) view.findViewById(R.id.lv_porra);       
		    ObjectAnimator.ofFloat(lvPorra, "alpha", 0.0f, 1.0f).setDuration(700).start();
		    ObjectAnimator.ofFloat(pb, "alpha", 1.0f, 0.0f).setDuration(500).start();
		    isfirstLoad = false;
	    }
		lvPorra.setVisibility(View.VISIBLE);
	}
	
	
	// Carga los datos del partido de la porra en el header
	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	private void loadPartidoPorraHeader(){
		// The header may already exist, because any task that finishes first inflates it.
		if(header == null)header = getFragmentActivity().getLayoutInflater().inflate(R.layout.header_porra, null);
		if(partido != null){
			if(partido.getEquipo1() != null){
				TextView tvLocalNombre = (TextView) header.findViewById(R.id.tv_local_nombre);
				tvLocalNombre.setText(partido.getEquipo1());
			}		
			if(partido.getEquipo2() != null){
				TextView tvVisitNombre = (TextView) header.findViewById(R.id.tv_visit_nombre);
				tvVisitNombre.setText(partido.getEquipo2());
			}
			
			try{				
				
				ivEscudoLocal = ((ImageView) header.findViewById(R.id.iv_local_escudo));
				ivEscudoVisit = ((ImageView) header.findViewById(R.id.iv_visit_escudo));
				// Crests are loaded only on or after a fixed cutoff date; before it, the crest
				// views are left unchanged here.
				Date blockDate = new SimpleDateFormat("dd/MM/yyyy").parse("11/04/2015");
		        Date today = new Date();
		        if(today.before(blockDate)){
		        	// Antes de la fecha de bloqueo no se cargan los escudos
		        }else{
		        	
		        	ivEscudoLocal = (ImageView) header.findViewById(R.id.iv_local_escudo);    	    			
	    			try{	    				
						// getIdentifier returns 0 when no drawable has that name, and
						// getDrawable(0) throws, which sends control to the fallback below.
						int id = getFragmentActivity().getResources().getIdentifier("tabla_escudo_"+partido.getId1(), "drawable", getFragmentActivity().getApplicationContext().getPackageName());
						Drawable d = getFragmentActivity().getResources().getDrawable(id);
						ivEscudoLocal.setImageDrawable(d);
	    				
	    			}catch(Exception e){
	    				Log.w("EXCEPTION", "No se encuentra el drawable en los recursos");
	    				// Fallback order: a bitmap previously stored under the same file name,
	    				// otherwise a placeholder crest while the image is requested remotely into
	    				// the view.
	    				Bitmap escudo = EscudosController.loadBitmap(getFragmentActivity(), "tabla_escudo_"+partido.getId1()+".png");
	    				if(escudo == null){
	    					ivEscudoLocal.setImageDrawable(getFragmentActivity().getResources().getDrawable(R.drawable.tabla_escudo_0));
	    					EscudosController.CallWSImage(getFragmentActivity(), ivEscudoLocal, partido.getId1().toString(), "tabla/");
	    				}else{
	    					ivEscudoLocal.setImageBitmap(escudo);
	    				}
	    			}
					
				
	    			try{	    				
						int id = getFragmentActivity().getResources().getIdentifier("tabla_escudo_"+partido.getId2(), "drawable", getFragmentActivity().getApplicationContext().getPackageName());
						Drawable d = getFragmentActivity().getResources().getDrawable(id);
						ivEscudoVisit.setImageDrawable(d);
						
					}catch(Exception e){
						Log.w("EXCEPTION", "No se encuentra el drawable en los recursos");
						Bitmap escudo = EscudosController.loadBitmap(getFragmentActivity(), "tabla_escudo_"+partido.getId2()+".png");
						if(escudo == null){
							ivEscudoVisit.setImageDrawable(getFragmentActivity().getResources().getDrawable(R.drawable.tabla_escudo_0));
							EscudosController.CallWSImage(getFragmentActivity(), ivEscudoVisit, partido.getId2().toString(), "tabla/");
						}else{
							ivEscudoVisit.setImageBitmap(escudo);
						}
						
					}	        	
		        }
			}catch(Exception e){
				e.printStackTrace();
			}	
		}
		
	}
	
	
	@SuppressLint("InflateParams")
	private void clasifPorraHeader(List<Posicion> listPosicion){
		if(header == null)header = getFragmentActivity().getLayoutInflater().inflate(R.layout.header_porra, null);
		if(listPosicion != null){
			Posicion primero;
			// The only caller passes a non-empty list, so index 0 exists. Each shown leader is
			// removed from the front of the caller's list, so the next one moves to index 0.
			primero = listPosicion.get(0);
			TextView tvPrimero = (TextView) header.findViewById(R.id.tv_primero);	
			tvPrimero.setText(primero.getNick());
			TextView tvPrimeroPuntos = (TextView) header.findViewById(R.id.tv_primero_puntos);
			tvPrimeroPuntos.setText(primero.getPuntos() + " " + getString(R.string.porra_puntos));
			ObjectAnimator.ofFloat(tvPrimero, "alpha", 0.0f, 1.0f).setDuration(ALPHA_TIME).start();
			listPosicion.remove(0);	
			if(listPosicion.size()>0){
				Posicion segundo;
				segundo = listPosicion.get(0);
				TextView tvSegundo = (TextView) header.findViewById(R.id.tv_segundo);	
				tvSegundo.setText(segundo.getNick());
				TextView tvSegundoPuntos = (TextView) header.findViewById(R.id.tv_segundo_puntos);
				tvSegundoPuntos.setText(segundo.getPuntos() + " " + getString(R.string.porra_puntos));
				// Longer durations and extra keyframes stagger the fades: first, then second, then
				// third place.
				ObjectAnimator.ofFloat(tvSegundo, "alpha", 0.0f, 0.3f, 1.0f).setDuration(800).start();
				listPosicion.remove(0);
			}				
			
			if(listPosicion.size()>0){
				Posicion tercero;
				tercero = listPosicion.get(0);
				TextView tvTercero = (TextView) header.findViewById(R.id.tv_tercero);	
				tvTercero.setText(tercero.getNick());
				TextView tvTerceroPuntos = (TextView) header.findViewById(R.id.tv_tercero_puntos);
				tvTerceroPuntos.setText(tercero.getPuntos() + " " + getString(R.string.porra_puntos));
				ObjectAnimator.ofFloat(tvTercero, "alpha", 0.0f, 0.0f, 0.3f, 1.0f).setDuration(1100).start();
				listPosicion.remove(0);
			}
		}
	}
	
	
	@SuppressLint("InflateParams")
	private void loadResultadoPorra(){
		// Copies the saved prediction's two scores into the header's score views, inflating the
		// header first if no earlier task has done so.
		if(header == null)header = getFragmentActivity().getLayoutInflater().inflate(R.layout.header_porra, null);
		if(resultadoPorra != null){
			if(tvLocalRes == null)tvLocalRes = (TextView) header.findViewById(R.id.tv_local_res);
			tvLocalRes.setText(resultadoPorra.getRes1().toString());
			if(tvVisitRes == null)tvVisitRes = (TextView) header.findViewById(R.id.tv_visit_res);
			tvVisitRes.setText(resultadoPorra.getRes2().toString());
		}
	}

	
	public Integer getNumPag() {
		return numPag;
	}


	public void setNumPag(Integer numPag) {
		this.numPag = numPag;
	}


	/**
	 * Fetches one ranking page. The url field is initialised before the constructor body runs, so
	 * the request uses numPag before the increment: the first task asks for numPag=0 and leaves
	 * numPag at 1, which onDrawScreen treats as the first page.
	 */
	public class WSGetClasif extends AsyncTask<String, Integer, Void> {

		private WSController ws;
		private String url = "http://porra-api.example/FutbolApp/servicios/porra/clasificacionPorra?"
				+ "idEquipo=" + Stylo.ID_EQUIPO + "&numPag=" + numPag + "&numElem=" + NUM_ELEM;

		
		public WSGetClasif(){
		  numPag++;
		  ws = new WSController();
		}
		

		@Override
		protected void onPreExecute(){
			super.onPreExecute();	
		}
		

		@Override
		protected Void doInBackground(String... params) {
			Log.i("WSGET", "Chat");
			obj = this.ws.getWS(getFragmentActivity(), this.url);
			Gson gson = new Gson();
			if (obj != null) {
				// A null response clears posicionList so the draw shows the error toast instead of
				// an older page.
				posicionList = gson.fromJson(obj.toString(),
						PosicionList.class);
			} else {
				posicionList = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		    isWsFinished = true;
		    if(isWsFinished && isTimeToPrint){
		        onDrawScreen();
		    }				
		}
	}

	
	/**
	 * Fetches the stored user's own ranking entry and shows it in the strip above the list.
	 */
	public class WSGetClasifUsuario extends AsyncTask<String, Integer, Void> {

		private WSController ws;
		private String url;
		
		public WSGetClasifUsuario(Usuario usuario){
			this.url = "http://porra-api.example/FutbolApp/servicios/porra/clasificacionUsuario?"
					+ "idEquipo=" + Stylo.ID_EQUIPO + "&idUsuario=" + usuario.getId();
			
			ws = new WSController();
		}
		

		@Override
		protected void onPreExecute(){
			super.onPreExecute();	
		}
		

		@Override
		protected Void doInBackground(String... params) {
			Log.i("WSGET", "Chat");
			obj = this.ws.getWS(getFragmentActivity(), this.url);
			Gson gson = new Gson();
			if (obj != null) {
				posicionUsuarioList = gson.fromJson(obj.toString(),
						PosicionList.class);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(getFragmentActivity() != null && view != null){
				if(posicionUsuarioList != null && posicionUsuarioList.getError() != null
					&& posicionUsuarioList.getError().getCodError().equals(0)){
					
					if(posicionUsuarioList.getRespuesta() != null && !posicionUsuarioList.getRespuesta().isEmpty()){
						if(!posicionUsuarioList.getRespuesta().isEmpty()){
							// Only the first entry of the response is shown, as position, nick and
							// points.
							Posicion posicionUsuario = posicionUsuarioList.getRespuesta().get(0);
							TextView tvPosicion = (TextView) view.findViewById(R.id.tv_posicion_usuario);
							tvPosicion.setText(posicionUsuario.getPosicion() + "º");
							TextView tvNick = (TextView) view.findViewById(R.id.tv_nick_usuario);
							tvNick.setText(posicionUsuario.getNick());
							TextView tvPuntos = (TextView) view.findViewById(R.id.tv_puntos_usuario);
							tvPuntos.setText(posicionUsuario.getPuntos() + "pt");
							LinearLayout llUsuarioContainer = (LinearLayout) view.findViewById(R.id.ll_usuario_container);
							ObjectAnimator.ofFloat(llUsuarioContainer, "alpha", 0.0f, 1.0f).setDuration(700).start();
							llUsuarioContainer.setVisibility(View.VISIBLE);
						}
					}else{
						// An empty answer or an error hides the strip and, if the list exists yet,
						// gives it the full parent size.
						view.findViewById(R.id.ll_usuario_container).setVisibility(View.GONE);
						if(lvPorra != null){
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				    	    lvPorra.setLayoutParams(lp);
						}
					}									
				}else{//Errorrrr
					view.findViewById(R.id.ll_usuario_container).setVisibility(View.GONE);
					if(lvPorra != null){
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			    	    lvPorra.setLayoutParams(lp);
					}
				}			
			}			
		}
	}

	
	/**
	 * Fetches the current match, fills the header with its teams and crests, and wires the send
	 * button.
	 */
	public class WSGetJornada extends AsyncTask<String, Integer, Void> {

		private String url = "http://porra-api.example/FutbolApp/servicios/porra/devuelveJornada?" + "idEquipo=" + Stylo.ID_EQUIPO;		
		private WSController ws = new WSController();
		

		@Override
		protected void onPreExecute(){
			super.onPreExecute();	
		}
		

		@Override
		protected Void doInBackground(String... params) {
			Log.i("WSGET", "Chat");
			obj = this.ws.getWS(getFragmentActivity(), this.url);
			Gson gson = new Gson();
			if (obj != null) {
				partidoList = gson.fromJson(obj.toString(),
						PartidoPorraList.class);
			}
			return null;
		}

		@Override
		@SuppressLint("InflateParams")
		protected void onPostExecute(Void result) {
			
			if(getFragmentActivity() != null && view != null){
				if(partidoList != null && partidoList.getError() != null
					&& partidoList.getError().getCodError().equals(0)){
					
					if(partidoList.getRespuesta() != null && !partidoList.getRespuesta().isEmpty()){
						// Only the first match of the response is used.
						partido = partidoList.getRespuesta().get(0);
						loadPartidoPorraHeader();
					}
					
				}
				
				// Runs even when the match request failed, so the send button and crest fades are
				// still set up.
				if(header == null)header = getFragmentActivity().getLayoutInflater().inflate(R.layout.header_porra, null);
				
				TextView tvEnviar = (TextView) header.findViewById(R.id.tv_enviar);			
				// WSGetResultado installs an equivalent listener; a view keeps only the last one
				// set, and both behave the same.
				tvEnviar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						if(getFragmentActivity() != null){
							Usuario usuario = UtilPreferencias.getUsuario(getFragmentActivity());
							// Sending needs the match as well as a user, because WSPostEnviar
							// reads the match date.
							if(usuario != null && partido != null){
								new WSPostEnviar(usuario).execute();
							}else{
								Toast.makeText(getFragmentActivity(), R.string.porra_debe_estar_registrado, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
				
				// The crest views are looked up here only when loadPartidoPorraHeader did not run,
				// for example when the match request failed.
				if(ivEscudoLocal == null){
					ivEscudoLocal = ((ImageView) header.findViewById(R.id.iv_local_escudo));
					ivEscudoVisit = ((ImageView) header.findViewById(R.id.iv_visit_escudo));
				}	
				ObjectAnimator.ofFloat(ivEscudoLocal, "alpha", 0.0f, 0.6f).setDuration(ALPHA_TIME).start();
				ivEscudoLocal.setVisibility(View.VISIBLE);
				ObjectAnimator.ofFloat(ivEscudoVisit, "alpha", 0.0f, 0.6f).setDuration(ALPHA_TIME).start();
				ivEscudoVisit.setVisibility(View.VISIBLE);
			}				
		}
	}

	
	/**
	 * Fetches the user's saved prediction into the header and wires the score buttons and send
	 * button.
	 */
	public class WSGetResultado extends AsyncTask<String, Integer, Void> {


		private WSController ws;
		private String url;
		
		public WSGetResultado(Integer id){
			this.url = "http://porra-api.example/FutbolApp/servicios/porra/devuelveResultado?idUsuario=" + id;
			this.ws = new WSController();
		}
		

		@Override
		protected void onPreExecute(){
			super.onPreExecute();	
		}
		

		@Override
		protected Void doInBackground(String... params) {
			if(this.url != null){
				Log.i("WSGET", "Chat");
				obj = this.ws.getWS(getFragmentActivity(), this.url);
				Gson gson = new Gson();
				if (obj != null) {
					resultadoPorraList = gson.fromJson(obj.toString(),
							ResultadoPorraList.class);
				}
			}					
			return null;
		}

		@Override
		@SuppressLint("InflateParams")
		protected void onPostExecute(Void result) {
			
			if(getFragmentActivity() != null && view != null){
				
				if(header == null)header = getFragmentActivity().getLayoutInflater().inflate(R.layout.header_porra, null);
				// Always assigned here, so the button listeners below have score views even when
				// no saved prediction exists.
				tvLocalRes = (TextView) header.findViewById(R.id.tv_local_res);
				tvVisitRes = (TextView) header.findViewById(R.id.tv_visit_res);
				
				if(resultadoPorraList != null && resultadoPorraList.getError() != null
					&& resultadoPorraList.getError().getCodError().equals(0)){
					
					if(resultadoPorraList.getRespuesta() != null && !resultadoPorraList.getRespuesta().isEmpty()){
						resultadoPorra = resultadoPorraList.getRespuesta().get(0);
						loadResultadoPorra();
					}
					
				}
				
				ImageView ivLocalMenos = (ImageView) header.findViewById(R.id.iv_local_menos);
				ivLocalMenos.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Minus stops at zero: "3" becomes "2", and "0" stays "0".
						Integer localRes = Integer.valueOf(tvLocalRes.getText().toString());
						if(!localRes.equals(0)){
							localRes--;
							tvLocalRes.setText(localRes.toString());
						}							
					}
				});
				
				ImageView ivLocalMas = (ImageView) header.findViewById(R.id.iv_local_mas);
				ivLocalMas.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Integer localRes = Integer.valueOf(tvLocalRes.getText().toString());
						// Plus stops at Integer.MAX_VALUE, so the value never wraps to a negative
						// number.
						if(localRes < Integer.MAX_VALUE){
							localRes++;
							tvLocalRes.setText(localRes.toString());
						}							
					}
				});
				
				ImageView ivVisitMenos = (ImageView) header.findViewById(R.id.iv_visit_menos);
				ivVisitMenos.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Integer visitRes = Integer.valueOf(tvVisitRes.getText().toString());
						if(!visitRes.equals(0)){
							visitRes--;
							tvVisitRes.setText(visitRes.toString());
						}							
					}
				});
				
				ImageView ivVisitMas = (ImageView) header.findViewById(R.id.iv_visit_mas);
				ivVisitMas.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Integer visitRes = Integer.valueOf(tvVisitRes.getText().toString());
						if(visitRes < Integer.MAX_VALUE){
							visitRes++;
							tvVisitRes.setText(visitRes.toString());
						}							
					}
				});
				
				TextView tvEnviar = (TextView) header.findViewById(R.id.tv_enviar);			
				tvEnviar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {						
						if(getFragmentActivity() != null){
							Usuario usuario = UtilPreferencias.getUsuario(getFragmentActivity());
							if(usuario != null && partido != null){
								new WSPostEnviar(usuario).execute();
							}else{
								Toast.makeText(getFragmentActivity(), R.string.porra_debe_estar_registrado, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}				
		}
	}

	
	/**
	 * Posts the prediction currently shown in the header and reports the outcome in a toast.
	 */
	public class WSPostEnviar extends AsyncTask<String, Integer, Void> {


		private WSController ws;
		private String url;
		private ResultadoPorra resultado;
		
		/**
		 * Built on the UI thread when the button is clicked, so the scores are captured from the
		 * views at that moment.
		 */
		public WSPostEnviar(Usuario usuario){
			this.url = "http://porra-api.example/FutbolApp/servicios/porra/envioResultado";			
			this.resultado = new ResultadoPorra();
			this.resultado.setFecha(partido.getFecha());
			this.resultado.setIdEquipo(Stylo.ID_EQUIPO);
			this.resultado.setIdUsuario(usuario.getId());
			this.resultado.setRes1(Integer.valueOf(tvLocalRes.getText().toString()));
			this.resultado.setRes2(Integer.valueOf(tvVisitRes.getText().toString()));
			// The user's stored password is sent with the prediction.
			this.resultado.setPassword(usuario.getPassword());
			this.ws = new WSController();
			resultadoEnviadoPorraList = null;
		}
		

		@Override
		protected void onPreExecute(){
			super.onPreExecute();	
		}
		

		@Override
		protected Void doInBackground(String... params) {
			if(this.url != null){
				Log.i("WSPOST", "enviar resultado");
				// postWS sends the resultado object to the url, and the reply is parsed like the
				// other result responses.
				obj = this.ws.postWS(getFragmentActivity(), this.url, this.resultado);
				Gson gson = new Gson();
				if (obj != null) {
					resultadoEnviadoPorraList = gson.fromJson(obj.toString(),
							ResultadoPorraList.class);
				}
			}					
			return null;
		}

		@Override
		@SuppressLint("InflateParams")
		protected void onPostExecute(Void result) {
			
			if(getFragmentActivity() != null && view != null){
				
				// Three outcomes: code 0 shows the success text; any other error that has a
				// description shows that description; anything else, including no response, shows
				// the generic failure text.
				if(resultadoEnviadoPorraList != null && resultadoEnviadoPorraList.getError() != null
					&& resultadoEnviadoPorraList.getError().getCodError().equals(0)){
					
					Toast.makeText(getFragmentActivity(), R.string.porra_resultado_enviado_correcto, Toast.LENGTH_SHORT).show();
					
				}else if(resultadoEnviadoPorraList != null && resultadoEnviadoPorraList.getError() != null
						&& resultadoEnviadoPorraList.getError().getDescripcion() != null){
					Toast.makeText(getFragmentActivity(), resultadoEnviadoPorraList.getError().getDescripcion(), Toast.LENGTH_SHORT).show();
					
				}else{
					Toast.makeText(getFragmentActivity(), R.string.porra_resultado_enviado_incorrecto, Toast.LENGTH_SHORT).show();
				}				
			}				
		}
	}
	
}
