/*
 * Runs the app's main screen: a side drawer of ten menu rows, each of which swaps a fragment into
 * content_frame, plus an action bar, an ad banner and a small radio player bar. Choosing a row
 * always goes cleanLeftMenu, then clearBackStack (which also stops fragment timers), then
 * highlighting the row, closing the drawer and replacing the fragment. Radio state arrives as
 * broadcasts that are received only between onResume and onPause. These broadcasts drive
 * loadRadioView and the public radio fields, which RadioController reads, while the play and stop
 * buttons send intents to RadioService. Each resume also starts WSGetVersion, which may show an
 * update or maintenance dialog, and delivers any pending notification held by the application
 * object.
 */
package futbol.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.parse.ParsePush;

import futbol.app.application.AnalyticsApp;
import futbol.app.bo.NotificacionDirecto;
import futbol.app.bo.Radio;
import futbol.app.bo.Version;
import futbol.app.bo.VersionList;
import futbol.app.constante.Constantes;
import futbol.app.controller.AdmobController;
import futbol.app.controller.PushController;
import futbol.app.controller.RadioController;
import futbol.app.fragment.FragmentAficion;
import futbol.app.fragment.FragmentCalendario;
import futbol.app.fragment.FragmentChat;
import futbol.app.fragment.FragmentClasificacion;
import futbol.app.fragment.FragmentDirecto;
import futbol.app.fragment.FragmentJornada;
import futbol.app.fragment.FragmentLogin;
import futbol.app.fragment.FragmentNoticias;
import futbol.app.fragment.FragmentPerfil;
import futbol.app.fragment.FragmentPorraVP;
import futbol.app.fragment.FragmentRadio;
import futbol.app.fragment.FragmentResultados;
import futbol.app.fragment.FragmentUsuariosConectados;
import futbol.app.service.RadioService;
import futbol.app.util.UtilPreferencias;
import futbol.app.util.Utils;
import futbol.app.webservice.WSController;
import futbol.app.webservice.Webservices;

import org.json.JSONObject;

/**
 * Built on the support ActionBarActivity, so every screen change goes through
 * getSupportFragmentManager and the single content_frame container, and the header is the support
 * action bar's custom view.
 */
public class MainDrawer extends ActionBarActivity {
	
	/**
	 * Ties the drawer to the action bar home icon. onPostCreate must sync it, and
	 * onOptionsItemSelected asks it first, so the home icon never reaches the fragment-specific
	 * actions.
	 */
	private ActionBarDrawerToggle drawerToggle;

	private DrawerLayout drawerLayout;
	/**
	 * The scrollable drawer panel that holds the menu rows; it is the view passed to closeDrawer
	 * after every selection.
	 */
	private ScrollView drawerList;
	
	/**
	 * Each menu entry has a clickable row (llX) and a narrow state strip (llXState). The selected
	 * entry's strip is painted principal_default, and cleanLeftMenu paints all strips gris_state.
	 */
	private LinearLayout llNoticias;
	private LinearLayout llNoticiasState;
	private LinearLayout llRadio;
	private LinearLayout llRadioState;	
	private LinearLayout llClasificacion;
	private LinearLayout llClasificacionState;
	private LinearLayout llResultado;
	private LinearLayout llResultadoState;
	private LinearLayout llCalendario;
	private LinearLayout llCalendarioState;
	private LinearLayout llTablon;
	private LinearLayout llTablonState;
	private LinearLayout llRegistro;
	private LinearLayout llRegistroState;
	private LinearLayout llPorra;
	private LinearLayout llPorraState;
	private LinearLayout llDirecto;
	private LinearLayout llDirectoState;
	private LinearLayout llJornada;
	private LinearLayout llJornadaState;
	private LinearLayout llRadioContainer;
	/**
	 * Public so RadioController can change their images. They are assigned only in loadRadioView,
	 * so they stay null until the first radio broadcast shows the player bar.
	 */
	public ImageView ivLoading;
	public ImageView ivPlay;
	public ImageView ivStop;
	/**
	 * Label of the login/profile row, switched by refreshMenuSesion according to whether a user is
	 * stored in preferences.
	 */
	private TextView tvRegistro;
	private TextView tvHeaderTitle;
	
	/**
	 * Filled lazily by the getTf* getters and cached, so each font file is read from assets at
	 * most once per activity instance.
	 */
	private Typeface tfAldrichReguar;
	private Typeface tfArial;
	private Typeface tfOswaldLight;
	private Typeface tfOswaldRegular;
	
	private FrameLayout frameContainer;
	/**
	 * Kept from onCreateOptionsMenu and onPrepareOptionsMenu so fragments can reach the action bar
	 * items through getActionBarMenu.
	 */
	private Menu actionBarMenu;
	
	/**
	 * Last radio state handed to loadRadioView. The play and stop listeners read this field when
	 * clicked, not when they were created, so each later broadcast changes what the next click
	 * does.
	 */
	public Integer radioState;
	/**
	 * Radio matched from the broadcast URL. It is cleared when the stop button is used and is
	 * passed to every RadioController call.
	 */
	public Radio radioSeleccionada;
	
	/**
	 * Banner returned by AdmobController; onPause, onResume and onDestroy pause, resume and
	 * destroy it so the ad follows the activity lifecycle.
	 */
	private AdView adView;
	/** RECEIVERS **/
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	Log.e("RECEIVE", "enviado");
	    	 if(intent.getExtras() != null) {
	    		 // getBoolean yields false when the extra is absent, and getInt falls back to
	    		 // RADIO_DEFAULT, so a broadcast without extras for the radio still counts as the
	    		 // default state.
	    		 Boolean showDialog = intent.getExtras().getBoolean("key_show_dialog");
	    		 Integer radioState = intent.getExtras().getInt("key_state_radio", Constantes.RADIO_DEFAULT);
	    		 String urlRadio = intent.getExtras().getString("key_url_radio");
	    		
	    		 //Mostramos u ocultamos barra lateral del reproductor
	    		 if(radioState.equals(Constantes.RADIO_ISPLAYING) || radioState.equals(Constantes.RADIO_PAUSE)
	    				 || radioState.equals(Constantes.RADIO_PREPARING)) {
		    		 // loadRadioView stores the state in the radioState field before the
		    		 // RadioController calls below read MainDrawer.this.radioState.
		    		 loadRadioView(urlRadio, radioState);
	    		 } else {
	    			 hiddeRadioContainer();
	    		 }
	    		 // Only three combinations change the icons: not showDialog with playing marks the
	    		 // radio ready, showDialog with preparing shows loading, and not showDialog with
	    		 // default resets it. Any other pair, such as paused, leaves the icons as they
	    		 // are.
	    		 if(showDialog != null) {
	    			 if(!showDialog && radioState.equals(Constantes.RADIO_ISPLAYING)) {
	    				 RadioController.setRadioReady(MainDrawer.this, radioSeleccionada, urlRadio, MainDrawer.this.radioState, ivLoading, ivPlay);
	    			 } else if(showDialog && radioState.equals(Constantes.RADIO_PREPARING)){
	    				 RadioController.setRadioLoadingNoAlpha(MainDrawer.this, radioSeleccionada, MainDrawer.this.radioState, ivLoading, urlRadio);
	    			 } else if(!showDialog && radioState.equals(Constantes.RADIO_DEFAULT)) {
	    				 RadioController.setRadioDefault(MainDrawer.this, radioSeleccionada, MainDrawer.this.radioState, ivPlay, null);
	    			 }
	    		 }
	    	 }
	    } 
	};
    
    
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
		    adView.destroy();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts a new version check on every resume, so returning to the app can show the update
		// or maintenance dialog again.
		new WSGetVersion().execute();
		//RECEIVERS
		if(myReceiver == null) {
			// Same handling as the field initialiser; this one is built only if the field is null
			// at resume time.
			myReceiver = new BroadcastReceiver() {
			    @Override
			    public void onReceive(Context context, Intent intent) {
			    	Log.e("RECEIVE", "enviado");
			    	 if(intent.getExtras() != null) {
			    		 Boolean showDialog = intent.getExtras().getBoolean("key_show_dialog");
			    		 Integer radioState = intent.getExtras().getInt("key_state_radio", Constantes.RADIO_DEFAULT);
			    		 String urlRadio = intent.getExtras().getString("key_url_radio");
			    		
			    		 //Mostramos u ocultamos barra lateral del reproductor
			    		 if(radioState.equals(Constantes.RADIO_ISPLAYING) || radioState.equals(Constantes.RADIO_PAUSE)
			    				 || radioState.equals(Constantes.RADIO_PREPARING)) {
				    		 loadRadioView(urlRadio, radioState);
			    		 } else {
			    			 hiddeRadioContainer();
			    		 }
			    		 if(showDialog != null) {
			    			 if(!showDialog && radioState.equals(Constantes.RADIO_ISPLAYING)) {
			    				 RadioController.setRadioReady(MainDrawer.this, radioSeleccionada, urlRadio, MainDrawer.this.radioState, ivLoading, ivPlay);
			    			 } else if(showDialog && radioState.equals(Constantes.RADIO_PREPARING)){
			    				 RadioController.setRadioLoadingNoAlpha(MainDrawer.this, radioSeleccionada, MainDrawer.this.radioState, ivLoading, urlRadio);
			    			 } else if(!showDialog && radioState.equals(Constantes.RADIO_DEFAULT)) {
			    				 RadioController.setRadioDefault(MainDrawer.this, radioSeleccionada, MainDrawer.this.radioState, ivPlay, null);
			    			 }
			    		 }
			    	 }
			    } 
			};
		}
		// Registered for the android.intent.action.VIEW action. Because onPause unregisters it,
		// broadcasts sent while the activity is paused are not seen, and the next broadcast sets
		// the player bar again.
		registerReceiver(myReceiver, new IntentFilter("android.intent.action.VIEW"));
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// Set when the activity is opened from the radio notification. The extra is removed at
			// once so a later resume with the same intent doesn't jump to the radio screen again.
			Boolean isRadioPlaying = bundle.getBoolean("key_radio_notification");
			if(isRadioPlaying) {
				getIntent().removeExtra("key_radio_notification");
				cleanLeftMenu();
				clearBackStack();
				// Opens the radio fragment in the same way as a click on the radio row, but
				// highlights only its state strip.
				llRadioState.setBackgroundColor(getResources().getColor(R.color.principal_default));
				drawerLayout.closeDrawer(drawerList);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentRadio fragment = new FragmentRadio().newInstance();
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
			} 
		}
		//ADMOB
		if (adView != null) {
		    adView.resume();
		}
		
		// A notification stored on the application object is shown here. Live-match notifications
		// use loadDirectoNotifiacion, other kinds use loadNotificacion, and the field is then set
		// to null so each notification is handled once.
		if(((AnalyticsApp)getApplicationContext()).getNotificacion() != null) {
			if(((AnalyticsApp)getApplicationContext()).getNotificacion() instanceof NotificacionDirecto) {
				PushController.loadDirectoNotifiacion(this, (NotificacionDirecto)((AnalyticsApp)getApplicationContext()).getNotificacion());
			} else {
				PushController.loadNotificacion(this, ((AnalyticsApp)getApplicationContext()).getNotificacion());
			}
			((AnalyticsApp)getApplicationContext()).setNotificacion(null);
		} 
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		if (adView != null) {
		    adView.pause();
		}
		// Fragment timers are stopped before leaving, so chat, connected users and live fragments
		// don't keep polling while paused.
		stopTimer();
		// unregisterReceiver throws if the receiver isn't registered, so the exception is only
		// printed and super.onPause still runs.
		try {
			if(myReceiver != null) {
				unregisterReceiver(myReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before any findViewById below, or every lookup would return
		// null.
		setContentView(R.layout.main_drawer);
		//Suscribirse al GeneralChannel para mensajes masivos(Todos los usuarios)
		ParsePush.subscribeInBackground("GeneralChannel");
		//Banner ADMOB
		adView = AdmobController.setAdmobBanner(this, findViewById(R.id.ll_admob_container), findViewById(R.id.iv_futbolapp));
		UtilPreferencias.getUuid(this);
		/** TYPEFACE **/
		tfAldrichReguar = getTfAldrichReguar();
		tfArial = getTfArial();
		tfOswaldLight = getTfOswaldLight();
		tfOswaldRegular = getTfOswaldRegular();
		/** FIN TYPEFACE **/
		llRadioContainer = (LinearLayout) findViewById(R.id.ll_radio_container);
		frameContainer = (FrameLayout) findViewById(R.id.content_frame);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ScrollView) findViewById(R.id.left_drawer);
		/** LINEARLAYOUT MENU LATERAL **/
		llNoticiasState = (LinearLayout) findViewById(R.id.ll_noticias_state);
		llNoticias = (LinearLayout) findViewById(R.id.ll_noticias);
		// Estado inicial de barra noticias
		llNoticiasState.setBackgroundColor(getResources().getColor(R.color.principal_default));
		// Same sequence as every other row: reset all highlights, empty the back stack, highlight
		// this row, close the drawer, then replace content_frame without adding to the back stack.
		llNoticias.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cerrar la barra que esté seleccionada
				cleanLeftMenu();
				// Eliminar la pila de fragments
				clearBackStack();
				// Establecer color de la barra seleccionada.
				llNoticiasState.setBackgroundColor(getResources().getColor(R.color.principal_default));
				llNoticias.setBackgroundResource(R.drawable.menu_bg_selected);
				// Cerrar el drawer
				drawerLayout.closeDrawer(drawerList);
				//Creación de fragment correspondiente a la barra elegida
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentNoticias fragment = new FragmentNoticias().newInstance();
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
			}
		});
		llRadioState = (LinearLayout) findViewById(R.id.ll_radio_state);
		llRadio = (LinearLayout) findViewById(R.id.ll_radio);
		llRadio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cerrar la barra que esté seleccionada
				cleanLeftMenu();
				// Eliminar la pila de fragments
				clearBackStack();
				// Establecer color de la barra seleccionada.
				llRadioState.setBackgroundColor(getResources().getColor(R.color.principal_default));
				llRadio.setBackgroundResource(R.drawable.menu_bg_selected);
				// Cerrar el drawer
				drawerLayout.closeDrawer(drawerList);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentRadio fragment = new FragmentRadio().newInstance();
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
				
				
			}
		});
		llClasificacionState = (LinearLayout) findViewById(R.id.ll_clasificacion_state);
		llClasificacion = (LinearLayout) findViewById(R.id.ll_clasificacion);
		llClasificacion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cerrar la barra que esté seleccionada
				cleanLeftMenu();
				// Eliminar la pila de fragments
				clearBackStack();
				// Establecer color de la barra seleccionada.
				llClasificacionState.setBackgroundColor(getResources().getColor(R.color.principal_default));
				llClasificacion.setBackgroundResource(R.drawable.menu_bg_selected);
				// Cerrar el drawer
				drawerLayout.closeDrawer(drawerList);
				//Creación de fragment correspondiente a la barra elegida
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentClasificacion fragment = new FragmentClasificacion().newInstance();
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
			}
		});
		llResultadoState = (LinearLayout) findViewById(R.id.ll_resultados_state);
		llResultado = (LinearLayout) findViewById(R.id.ll_resultados);
		llResultado.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cerrar la barra que esté seleccionada
				cleanLeftMenu();
				// Eliminar la pila de fragments
				clearBackStack();
				// Establecer color de la barra seleccionada.
				llResultadoState.setBackgroundColor(getResources().getColor(R.color.principal_default));
				llResultado.setBackgroundResource(R.drawable.menu_bg_selected);
				// Cerrar el drawer
				drawerLayout.closeDrawer(drawerList);
				//Creación de fragment correspondiente a la barra elegida
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentResultados fragment = new FragmentResultados().newInstance();
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
			}
		});
		llCalendarioState = (LinearLayout) findViewById(R.id.ll_calendario_state);
		llCalendario = (LinearLayout) findViewById(R.id.ll_calendario);
		llCalendario.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cerrar la barra que esté seleccionada
				cleanLeftMenu();
				// Eliminar la pila de fragments
				clearBackStack();
				// Establecer color de la barra seleccionada.
				llCalendarioState.setBackgroundColor(getResources().getColor(R.color.principal_default));
				llCalendario.setBackgroundResource(R.drawable.menu_bg_selected);
				// Cerrar el drawer
				drawerLayout.closeDrawer(drawerList);
				//Creación de fragment correspondiente a la barra elegida
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentCalendario fragment = new FragmentCalendario().newInstance();
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
			}
		});
		llTablonState = (LinearLayout) findViewById(R.id.ll_tablon_state);
		llTablon = (LinearLayout) findViewById(R.id.ll_tablon);
		llTablon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cerrar la barra que esté seleccionada
				cleanLeftMenu();
				// Eliminar la pila de fragments
				clearBackStack();
				// Establecer color de la barra seleccionada.
				llTablonState.setBackgroundColor(getResources().getColor(R.color.principal_default));
				llTablon.setBackgroundResource(R.drawable.menu_bg_selected);
				// Cerrar el drawer
				drawerLayout.closeDrawer(drawerList);
				//Creación de fragment correspondiente a la barra elegida
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentAficion fragment = new FragmentAficion().newInstance();
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
			}
		});
		llPorraState = (LinearLayout) findViewById(R.id.ll_porra_state);
		llPorra = (LinearLayout) findViewById(R.id.ll_porra);
		llPorra.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cerrar la barra que esté seleccionada
				cleanLeftMenu();
				// Eliminar la pila de fragments
				clearBackStack();
				// Establecer color de la barra seleccionada.
				llPorraState.setBackgroundColor(getResources().getColor(R.color.principal_default));
				llPorra.setBackgroundResource(R.drawable.menu_bg_selected);
				// Cerrar el drawer
				drawerLayout.closeDrawer(drawerList);
				//Creación de fragment correspondiente a la barra elegida
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentPorraVP fragment = new FragmentPorraVP().newInstance();
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
			}
		});
		llDirectoState = (LinearLayout) findViewById(R.id.ll_directo_state);
		llDirecto = (LinearLayout) findViewById(R.id.ll_directo);
		llDirecto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cerrar la barra que esté seleccionada
				cleanLeftMenu();
				// Eliminar la pila de fragments
				clearBackStack();
				// Establecer color de la barra seleccionada.
				llDirectoState.setBackgroundColor(getResources().getColor(R.color.principal_default));
				llDirecto.setBackgroundResource(R.drawable.menu_bg_selected);
				// Cerrar el drawer
				drawerLayout.closeDrawer(drawerList);
				//Creación de fragment correspondiente a la barra elegida
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentDirecto fragment = new FragmentDirecto().newInstance();
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
			}
		});
		llJornadaState = (LinearLayout) findViewById(R.id.ll_jornada_state);
		llJornada = (LinearLayout) findViewById(R.id.ll_jornada);
		llJornada.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cerrar la barra que esté seleccionada
				cleanLeftMenu();
				// Eliminar la pila de fragments
				clearBackStack();
				// Establecer color de la barra seleccionada.
				llJornadaState.setBackgroundColor(getResources().getColor(R.color.principal_default));
				llJornada.setBackgroundResource(R.drawable.menu_bg_selected);
				// Cerrar el drawer
				drawerLayout.closeDrawer(drawerList);
				//Creación de fragment correspondiente a la barra elegida
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentJornada fragment = new FragmentJornada().newInstance();
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
			}
		});
		tvRegistro = (TextView) findViewById(R.id.tv_registro);
		llRegistroState = (LinearLayout) findViewById(R.id.ll_registro_state);
		llRegistro = (LinearLayout) findViewById(R.id.ll_registro);
		// Must run after tvRegistro is looked up above, because it writes the login or profile
		// label into that view.
		refreshMenuSesion();
		llRegistro.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cerrar la barra que esté seleccionada
				cleanLeftMenu();
				// Eliminar la pila de fragments
				clearBackStack();
				// Establecer color de la barra seleccionada.
				llRegistroState.setBackgroundColor(getResources().getColor(R.color.principal_default));
				llRegistro.setBackgroundResource(R.drawable.menu_bg_selected);
				// Cerrar el drawer
				drawerLayout.closeDrawer(drawerList);
				//Creación de fragment correspondiente a la barra elegida
				FragmentManager fragmentManager = getSupportFragmentManager();
				// The stored user decides the screen. With no user the login fragment is shown,
				// tagged "Login"; otherwise the profile fragment is shown.
				Fragment fragment;
				// Si el usuario no está logueado se lanza fragment registro/login
				if(UtilPreferencias.getUsuario(MainDrawer.this) == null) {
					fragment = new FragmentLogin().newInstance();
					fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, "Login").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
				} else {
					fragment = new FragmentPerfil().newInstance();
					fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
				}
				
			}
		});
		/** FIN LINEARLAYOUT MENU LATERAL **/
		//Iniciar fragment principal
		FragmentManager fragmentManager = getSupportFragmentManager();
		// News is the start screen. It is loaded each time onCreate runs, so a recreated activity
		// opens on news again.
		FragmentNoticias fragment = new FragmentNoticias().newInstance();
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
		//Configurar drawer
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_navigation_drawer, R.string.abrir, R.string.cerrar) {

			@Override
			public void onDrawerClosed(View view) {
				getHeaderTitle().setText("VillarrealApp");
				// Función para reconstruir el menú
				ActivityCompat.invalidateOptionsMenu(MainDrawer.this);
			}

			public void onDrawerOpened(View drawerView) {
				getHeaderTitle().setText("VillarrealApp");
				ActivityCompat.invalidateOptionsMenu(MainDrawer.this);
			}

		};
		drawerLayout.setDrawerListener(drawerToggle);
		/************ CONFIGURAR TOOLBAR **************/
		//Configurar toolbar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.header_action_bar);
		getHeaderTitle().setText("VillarrealApp");
	}
	
	@Override
	public void onBackPressed() {
	   
	   // Going back always returns the screen to portrait, undoing any orientation a fragment may
	   // have set.
	   if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
		   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	   } 
	   // Fragment timers are stopped before super removes or closes the current screen.
	   stopTimer();
	   super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		// Only one action item, action_noticias, is used. Its icon and meaning change with the
		// visible fragment.
		actionBarMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		//Si el seleccionado es on el drawer
		if (drawerToggle.onOptionsItemSelected(item)) {
			res = true;
		} else {
			// Obtenemos el fragment visible
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment visibleFragment = fragmentManager.findFragmentById(R.id.content_frame);
			// Botón según el fragment cargado
			if (visibleFragment != null && visibleFragment instanceof FragmentPerfil) {
				UtilPreferencias.setUsuario(this, null);
				refreshMenuSesion();
				moveToNoticias();
			} else if (visibleFragment != null && visibleFragment instanceof FragmentAficion) {

				// On a two-page pager the action flips pages and points the arrow back the other
				// way. For example, on page 0 it moves to page 1 and shows the left arrow; from
				// any other page it returns to page 0 and shows the right arrow.
				if(((FragmentAficion)visibleFragment).getVp() != null) {
					Integer position = ((FragmentAficion)visibleFragment).getVp().getCurrentItem();
					if(position.equals(0)) {
						((FragmentAficion)visibleFragment).getVp().setCurrentItem(1,true);
						item.setIcon(R.drawable.ico_flecha_left);
					} else {
						((FragmentAficion)visibleFragment).getVp().setCurrentItem(0,true);
						item.setIcon(R.drawable.ico_flecha_right);
					}
				}
			} else if (visibleFragment != null && visibleFragment instanceof FragmentPorraVP) {
				if(((FragmentPorraVP)visibleFragment).getVp() != null) {
					Integer position = ((FragmentPorraVP)visibleFragment).getVp().getCurrentItem();
					if(position.equals(0)) {
						((FragmentPorraVP)visibleFragment).getVp().setCurrentItem(1,true);
						item.setIcon(R.drawable.ico_flecha_left);
					} else {
						((FragmentPorraVP)visibleFragment).getVp().setCurrentItem(0,true);
						item.setIcon(R.drawable.ico_flecha_right);
					}
				}
			} else if (visibleFragment != null && visibleFragment instanceof FragmentDirecto) {
				item.setIcon(R.drawable.icon_blank);
			} else {

				item.setIcon(R.drawable.icon_blank);
			}
			// The tap is still passed to super after the fragment-specific handling, and super's
			// result is what this method returns.
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		actionBarMenu = menu;
		// Obtenemos el fragment visible
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment visibleFragment = fragmentManager.findFragmentById(R.id.content_frame);
		// Sets the single action item's icon to match the fragment: exit for profile, a right
		// arrow for the two pager screens, and a blank icon for all others. The icon is set again
		// after each invalidateOptionsMenu.
		MenuItem actionNoticias = menu.findItem(R.id.action_noticias);
		if (visibleFragment != null && visibleFragment instanceof FragmentPerfil) {
			actionNoticias.setIcon(R.drawable.barratop_perfil_salir);
		} else if (visibleFragment != null && visibleFragment instanceof FragmentAficion) {
			actionNoticias.setIcon(R.drawable.ico_flecha_right);
		} else if (visibleFragment != null && visibleFragment instanceof FragmentPorraVP) {
			actionNoticias.setIcon(R.drawable.ico_flecha_right);
		} else if (visibleFragment != null && visibleFragment instanceof FragmentDirecto) {
			actionNoticias.setIcon(R.drawable.icon_blank);
		} else {
			actionNoticias.setIcon(R.drawable.icon_blank);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after the state is restored keeps the home indicator matching whether the drawer
		// is open.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the toggle adjust its indicator after a configuration change that doesn't recreate
		// the activity.
		drawerToggle.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Paints all ten state strips grey and returns each row to its normal selector. Callers then
	 * highlight the one chosen row.
	 */
	public void cleanLeftMenu() {
		llNoticiasState.setBackgroundColor(getResources().getColor(R.color.gris_state));
		llRadioState.setBackgroundColor(getResources().getColor(R.color.gris_state));
		llClasificacionState.setBackgroundColor(getResources().getColor(R.color.gris_state));
		llResultadoState.setBackgroundColor(getResources().getColor(R.color.gris_state));
		llCalendarioState.setBackgroundColor(getResources().getColor(R.color.gris_state));
		llTablonState.setBackgroundColor(getResources().getColor(R.color.gris_state));
		llPorraState.setBackgroundColor(getResources().getColor(R.color.gris_state));
		llDirectoState.setBackgroundColor(getResources().getColor(R.color.gris_state));
		llJornadaState.setBackgroundColor(getResources().getColor(R.color.gris_state));
		llRegistroState.setBackgroundColor(getResources().getColor(R.color.gris_state));
		llTablonState.setBackgroundColor(getResources().getColor(R.color.gris_state));
		
		llNoticias.setBackgroundResource(R.drawable.selector_bg_menu);
		llRadio.setBackgroundResource(R.drawable.selector_bg_menu);
		llClasificacion.setBackgroundResource(R.drawable.selector_bg_menu);
		llResultado.setBackgroundResource(R.drawable.selector_bg_menu);
		llCalendario.setBackgroundResource(R.drawable.selector_bg_menu);
		llTablon.setBackgroundResource(R.drawable.selector_bg_menu);
		llPorra.setBackgroundResource(R.drawable.selector_bg_menu);
		llDirecto.setBackgroundResource(R.drawable.selector_bg_menu);
		llJornada.setBackgroundResource(R.drawable.selector_bg_menu);
		llRegistro.setBackgroundResource(R.drawable.selector_bg_menu);
		llTablon.setBackgroundResource(R.drawable.selector_bg_menu);
	}
	
	/**
	 * Función para borrar los fragments en la pila del back stack.
	 */
	public void clearBackStack() {
		stopTimer();
		FragmentManager fm = getSupportFragmentManager();
		// The count is read once. Each entry id is popped inclusively, and FragmentManager runs
		// these pops asynchronously, so the entries can still be read while the loop runs.
		int backStackCount = MainDrawer.this.getSupportFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < backStackCount; i++) {
            // Get the back stack fragment id.
            int backStackId = MainDrawer.this.getSupportFragmentManager().getBackStackEntryAt(i).getId();
            fm.popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
	}

	public Typeface getTfOswaldLight() {
		// Lazy load: the asset is decoded on the first call and the cached Typeface is returned on
		// later calls.
		if(tfOswaldLight == null) {
			tfOswaldLight = Typeface.createFromAsset(getAssets(),  
		            "fonts/Oswald-Light.ttf");
		}
		return tfOswaldLight;
	}

	public Typeface getTfOswaldRegular() {
		if(tfOswaldRegular == null) {
			tfOswaldRegular = Typeface.createFromAsset(getAssets(),  
		            "fonts/Oswald-Regular.ttf");
		}
		return tfOswaldRegular;
	}

	public Typeface getTfAldrichReguar() {
		if(tfAldrichReguar == null) {
			tfAldrichReguar = Typeface.createFromAsset(getAssets(),  
		            "fonts/Aldrich-Regular.ttf");
		}
		return tfAldrichReguar;
	}

	public Typeface getTfArial() {
		if(tfArial == null) {
			tfArial = Typeface.createFromAsset(getAssets(),  
		            "fonts/arial.ttf");
		}
		return tfArial;
	}

	public FrameLayout getFrameContainer() {
		return frameContainer;
	}

	public void setFrameContainer(FrameLayout frameContainer) {
		this.frameContainer = frameContainer;
	}
	
	/**
	 * Pone el nombre de registro o perfil en el menú del drawer, en función
	 * de si el usuario está logueado o no.
	 */
	public void refreshMenuSesion() {
		// A stored user means logged in, so the row reads "perfil"; otherwise it reads "registro".
		if(UtilPreferencias.getUsuario(MainDrawer.this) != null) {
			tvRegistro.setText(getString(R.string.perfil_));
		} else {
			tvRegistro.setText(getString(R.string.registro_));
		}
	}

	public Menu getActionBarMenu() {
		return actionBarMenu;
	}

	/**
	 * Cambiar menú a Noticias
	 */
	public void moveToNoticias() {
		// Cerrar la barra que esté seleccionada
		cleanLeftMenu();
		// Unlike a row click, this doesn't clear the back stack or close the drawer; it only
		// resets the highlights and swaps in news.
		llNoticiasState.setBackgroundColor(getResources().getColor(R.color.principal_default));
		llNoticias.setBackgroundResource(R.drawable.menu_bg_selected);
		// Cargar fragment correspondiente
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentNoticias fragment = new FragmentNoticias().newInstance();
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
	}
	
	public TextView getHeaderTitle() {
		if(tvHeaderTitle == null) {
			// Looked up once and cached. It requires the action bar custom view to be set, which
			// onCreate does before its first call.
			tvHeaderTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_header_title);
		}
		return tvHeaderTitle;
	}
	
	/*************************** RADIO ****************************/
	
	/**
	 * Carga la vista para la radio que esté reproduciéndose.
	 */
	private void loadRadioView(final String url,Integer state) {
		// Saved to the field first, so the listeners below and the receiver's controller calls see
		// the newest state.
		radioState = state;
		TextView tvNombreRadio = (TextView) llRadioContainer.findViewById(R.id.tv_nombre_radio);
		ivPlay = (ImageView) llRadioContainer.findViewById(R.id.iv_start);
		ivLoading = (ImageView) llRadioContainer.findViewById(R.id.iv_loading);
		ivStop = (ImageView) llRadioContainer.findViewById(R.id.iv_stop);
		if(url != null) {
			// The bar is shown only when the URL matches a known radio. With a null or unknown URL
			// the views are still looked up, but the visibility and listeners are left unchanged.
			radioSeleccionada = Utils.findRadioByUrl(url, MainDrawer.this);
			if(radioSeleccionada != null) {
				tvNombreRadio.setText(radioSeleccionada.getNombre());
				if(llRadioContainer != null)
					llRadioContainer.setVisibility(View.VISIBLE);
				ivPlay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The play button toggles. From default or paused it sends ACTION_PLAY,
						// shows loading and saves the radio as current in preferences; while
						// playing it sends ACTION_PAUSE.
						if(url != null && (radioState.equals(Constantes.RADIO_DEFAULT) || radioState.equals(Constantes.RADIO_PAUSE))) {
							Intent myIntent = new Intent(MainDrawer.this.getBaseContext(), RadioService.class);
							myIntent.putExtra("key_action", RadioService.ACTION_PLAY);
							startService(myIntent);
							RadioController.setRadioLoading(MainDrawer.this, radioState, ivLoading);
							UtilPreferencias.setRadioActualInPref(MainDrawer.this,radioSeleccionada);
						} else if(url != null && radioState.equals(Constantes.RADIO_ISPLAYING)) {
							Intent myIntent = new Intent(MainDrawer.this.getBaseContext(), RadioService.class);
							myIntent.putExtra("key_action", RadioService.ACTION_PAUSE);
							startService(myIntent);
							RadioController.setRadioPause(MainDrawer.this, radioState, ivPlay);
						}
					}
				});
				ivStop.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Stop is ignored while the stream is preparing. Otherwise it sends
						// ACTION_STOP, clears the saved radio, stops the service, resets the play
						// icon and drops the selected radio.
						if(!radioState.equals(Constantes.RADIO_PREPARING)) {
							Intent myIntent = new Intent(MainDrawer.this.getBaseContext(), RadioService.class);
							myIntent.putExtra("key_action", RadioService.ACTION_STOP);
							startService(myIntent);
							UtilPreferencias.setRadioActualInPref(MainDrawer.this, null);
							stopService(new Intent(MainDrawer.this.getBaseContext(),RadioService.class));
							if(radioSeleccionada != null)
								RadioController.setRadioDefault(MainDrawer.this, radioSeleccionada, radioState, ivPlay, null);
							radioSeleccionada = null;
						}
					}
				});
			}
		}
	}
	
	public void hiddeRadioContainer() {
		// Null check guards calls made before onCreate has looked up the container.
		if(llRadioContainer != null)
			llRadioContainer.setVisibility(View.GONE);
	}
	
	/**************************************************************/

	/**
	 * Detiene los temporizadores del fragment visible.
	 */
	public void stopTimer() {
		// Only fragments with timers are handled: the fan section's chat and connected-users
		// pages, and the live-match fragment. Other fragments are left alone.
		Fragment visibleFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if(visibleFragment != null) {
			if(visibleFragment instanceof FragmentAficion) {
				// For the fan section, the screen is put back to portrait, then adapter item 0 is
				// stopped as the chat and item 1 as the connected-users list. The pager must keep
				// that page order for these casts to work.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				((FragmentChat)((FragmentAficion)visibleFragment).getAdapter().getItem(0)).stopTimer();
				((FragmentUsuariosConectados)((FragmentAficion)visibleFragment).getAdapter().getItem(1)).stopTimer();
			} else if(visibleFragment instanceof FragmentDirecto) {
				((FragmentDirecto)visibleFragment).stopTimer();
			}
		}
	}

	/**
	 * Asks the backend whether this app's version needs an update or is under maintenance. The
	 * request runs on a background thread, and the dialog is built on the UI thread in
	 * onPostExecute.
	 */
	public class WSGetVersion extends AsyncTask<String, Integer, Void> {
		
		private WSController ws;
		private String url;
		private JSONObject obj;
		
		public WSGetVersion(){
			// If the package info can't be read, the version stays 0 and that value is still sent
			// in the request.
			int version = 0;
			try {
			    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			    version = pInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			    e.printStackTrace();
			}
			// The installed versionCode is appended after Webservices.VERSION, so the backend
			// receives the current build number as part of the path.
			url = "http://backend.example/api/servicios/"+Webservices.VERSION+String.valueOf(version);
			ws = new WSController();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... arg0) {
			Log.i("WSGET", "Clasificacion");
            // The result is kept in a field for onPostExecute. A null result means nothing is
            // shown.
            obj = ws.getWS(MainDrawer.this, url);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Skips the dialog if the activity is finishing, since showing a dialog on a closing
			// window fails.
			if(!isFinishing()) {
				Gson gson = new Gson();
				if(obj != null) {
					final VersionList versionList = gson.fromJson(obj.toString(), VersionList.class);
					// A reply counts only when its error block exists and has code 0; only the
					// first entry of respuesta is used.
					if(versionList != null && versionList.getError() != null && versionList.getError().getCodError().equals(0)) {
						if(versionList.getRespuesta() != null && !versionList.getRespuesta().isEmpty()) {
							final Version version = versionList.getRespuesta().get(0);
							// A dialog appears when any of actualiza, forzar or mantenimiento is
							// above zero. For example, actualiza=1, forzar=0, mantenimiento=0
							// gives a cancelable "update" dialog with both a close button and an
							// accept button.
							if(version != null && (version.getActualiza()>0 || version.getForzar()>0 || version.getMantenimiento()>0)) {
								//Generar dialog de actualización
								AlertDialog.Builder builder = new AlertDialog.Builder(MainDrawer.this);
								// Maintenance takes priority for the title, whatever the other
								// flags are.
								if(version.getMantenimiento()>0) {
									builder.setTitle(R.string.mantenimiento_aplicacion);
								} else {
									builder.setTitle(R.string.actualizar_aplicacion);
								}
								builder.setMessage(version.getInformacion()); 
								
								// A forced update can't be dismissed: it is not cancelable and has
								// no close button. If maintenance is also set there is no accept
								// button either, so the dialog cannot be closed.
								if(version.getForzar()>0) {
									builder.setCancelable(false);
								} else {
									builder.setCancelable(true);
									builder.setNegativeButton(R.string.cerrar, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
								}
								// The accept button, which leads to the new package, is offered
								// only when no maintenance is flagged.
								if(version.getMantenimiento().equals(0)) {
									builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// paquete holds either a full URL, which is opened in
											// the browser, or a package id, which is opened as a
											// market details page.
											if(URLUtil.isValidUrl(version.getPaquete())) {
												Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(version.getPaquete()));
												startActivity(browserIntent);
											} else {
												String market = version.getPaquete();
							                	Intent intent = new Intent(Intent.ACTION_VIEW);
							                	intent.setData(Uri.parse("market://details?id=" + market));
												startActivity(intent);
											}
										}
									});
								}
								builder.show();
							}
						}
					}	
				}
			}
		}
	}
}
