/*
 * Drives the radio screen and RadioService without a system to deliver service intents. The
 * esperar helper plays that part: it hands each started-service intent to a ServiceController and
 * destroys the service when a stop is queued. Before each test ShadowMediaPlayer gets two stream
 * sources, one that prepares normally and one that fails shortly after. The actividad and servicio
 * fields are shared by the tests and helpers, and servicio is null while no service runs.
 * Notifications are looked up by id 1337, and icons are compared by the drawable resource they
 * were created from.
 */
package futbol.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import futbol.app.fragment.FragmentRadio;
import futbol.app.service.RadioService;
import futbol.app.util.UtilPreferencias;

public class RadioTest extends PruebaBase {

	/**
	 * dibujo returns the resource id an ImageView's drawable was created from, and it is compared
	 * with these two ids.
	 */
	private static final int PLAY = R.drawable.selector_play_btn, PAUSA = R.drawable.selector_pause_btn;
	private Application app;
	private MainDrawer actividad;
	private ServiceController<RadioService> servicio;

	@Before
	public void registrarEmisoras() {
		app = RuntimeEnvironment.getApplication();
		// Los fotogramas siguen al reloj del hilo principal: la imagen de carga gira sin fin
		ShadowChoreographer.setPaused(true);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://radio.example/stream/radio_submarino.mp3"),
				new ShadowMediaPlayer.MediaInfo(3600000, 500));
		ShadowMediaPlayer.MediaInfo caida = new ShadowMediaPlayer.MediaInfo(3600000, 100);
		// The failing stream prepares in 100 ms, then raises MEDIA_ERROR_UNKNOWN 100 ms into
		// playback.
		caida.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://radio.example/stream/la_grada.mp3"), caida);
	}

	@Test
	public void eligeEmisoraSuenaYSePara() {
		ListView lista = abrirRadio();
		assertEquals(3, UtilPreferencias.getRadiosInPref(app).size());
		assertEquals("Radio Submarino", ((TextView) lista.getChildAt(0).findViewById(R.id.tv_nombre)).getText().toString());

		FragmentRadio radio = tocarEmisora(lista, 0);
		// A rotation above 0 shows the loading image is animating while the player prepares.
		esperar(() -> radio.getIvLoading().getRotation() > 0);
		assertEquals(View.VISIBLE, radio.getIvLoading().getVisibility());
		assertNotNull(notificacion());
		esperar(() -> radio.getIvLoading().getVisibility() == View.GONE);
		assertTrue(reproductor().isPlaying());
		assertEquals(PAUSA, dibujo(radio.getIvPlay()));
		assertEquals(View.VISIBLE, lista.getChildAt(0).findViewById(R.id.iv_sonando).getVisibility());

		// Volver a ponerla prepara otro reproductor con el mismo bloqueo del wifi, que se suelta al parar
		WifiManager wifi = (WifiManager) servicio.get().getSystemService(Context.WIFI_SERVICE);
		MediaPlayer primero = reproductor();
		lista.getChildAt(0).performClick();
		// Tapping the same station again must create a different MediaPlayer, seen as a new
		// reference in the service field.
		esperar(() -> reproductor() != primero && radio.getIvLoading().getVisibility() == View.GONE);
		assertTrue(reproductor().isPlaying());
		assertEquals(1, shadowOf(wifi).getActiveLockCount());

		radio.getView().findViewById(R.id.iv_stop).performClick();
		// Stop queues a stop of the service, and esperar destroys the controller and sets servicio
		// to null.
		esperar(() -> servicio == null);
		assertEquals(0, shadowOf(wifi).getActiveLockCount());
		assertNull(notificacion());
		assertNull(UtilPreferencias.getRadioActualInPref(app));
		assertEquals(PLAY, dibujo(radio.getIvPlay()));
	}

	@Test
	public void pausaYVuelveASonarSinPrepararOtraVez() {
		FragmentRadio radio = tocarEmisora(abrirRadio(), 0);
		esperar(() -> radio.getIvLoading().getVisibility() == View.GONE);
		MediaPlayer reproductor = reproductor();

		radio.getIvPlay().performClick();
		esperar(() -> !reproductor.isPlaying());
		assertEquals(PLAY, dibujo(radio.getIvPlay()));

		radio.getIvPlay().performClick();
		esperar(() -> reproductor.isPlaying() && radio.getIvLoading().getVisibility() == View.GONE);
		assertSame(reproductor, reproductor());
		assertEquals(PAUSA, dibujo(radio.getIvPlay()));
	}

	@Test
	public void laBarraSigueEnOtrasPantallasYAlVolverLaEmisoraSigueMarcada() {
		FragmentRadio radio = tocarEmisora(abrirRadio(), 0);
		esperar(() -> radio.getIvLoading().getVisibility() == View.GONE);
		MediaPlayer reproductor = reproductor();
		// The intent saved in the notification's content PendingIntent is kept so the activity can
		// later be opened as if from the notification.
		Intent desdeNotificacion = shadowOf(notificacion().contentIntent).getSavedIntent();

		actividad.findViewById(R.id.ll_clasificacion).performClick();
		// Switching to the standings removes the radio fragment, but the bottom bar keeps control
		// of the same player.
		esperar(() -> radio() == null);
		View barra = actividad.findViewById(R.id.ll_radio_container);
		assertEquals(View.VISIBLE, barra.getVisibility());
		assertEquals("Radio Submarino", ((TextView) barra.findViewById(R.id.tv_nombre_radio)).getText().toString());
		ImageView play = (ImageView) barra.findViewById(R.id.iv_start);
		play.performClick();
		esperar(() -> !reproductor.isPlaying());
		assertEquals(PLAY, dibujo(play));
		play.performClick();
		esperar(() -> reproductor.isPlaying());
		assertEquals(PAUSA, dibujo(play));

		actividad.findViewById(R.id.ll_radio).performClick();
		View sonando = esperarLista().getChildAt(0).findViewById(R.id.iv_sonando);
		assertEquals(View.VISIBLE, sonando.getVisibility());
		assertEquals(PAUSA, dibujo(radio().getIvPlay()));
		barra.findViewById(R.id.iv_stop).performClick();
		esperar(() -> servicio == null && barra.getVisibility() == View.GONE);
		assertNull(UtilPreferencias.getRadioActualInPref(app));
		assertEquals(View.INVISIBLE, sonando.getVisibility());
		assertEquals(PLAY, dibujo(radio().getIvPlay()));

		// actividad is replaced so radio() and the helpers look at the activity opened from the
		// notification.
		ActivityController<MainDrawer> desdeAviso = Robolectric.buildActivity(MainDrawer.class, desdeNotificacion).setup();
		actividad = desdeAviso.get();
		esperar(() -> radio() != null);
		// El aviso abre la radio una vez: al volver a la app sigue en la pantalla elegida
		actividad.findViewById(R.id.ll_clasificacion).performClick();
		esperar(() -> radio() == null);
		desdeAviso.pause().resume();
		esperar(() -> true);
		// After switching away and a pause and resume, the radio is not shown again.
		assertNull(radio());
	}

	@Test
	public void erroresSinEmisoraConEmisionCaidaYSinLista() {
		ListView lista = abrirRadio();
		FragmentRadio radio = radio();
		radio.getIvPlay().performClick();
		// Play with no station chosen shows its toast during the click, so no wait is needed.
		assertEquals(app.getString(R.string.radio_seleccione_primero), ShadowToast.getTextOfLatestToast());

		tocarEmisora(lista, 2);
		// Row 2 is expected to end with the connection-error toast and the play icon back. The bar
		// stays hidden and the row is not marked as playing.
		esperar(() -> "(2) ¡No es posible conectar con la radio!".equals(ShadowToast.getTextOfLatestToast())
				&& dibujo(radio.getIvPlay()) == PLAY);
		assertEquals(View.GONE, radio.getIvLoading().getVisibility());
		assertEquals(View.INVISIBLE, lista.getChildAt(2).findViewById(R.id.iv_sonando).getVisibility());
		assertEquals(View.GONE, actividad.findViewById(R.id.ll_radio_container).getVisibility());

		// With the server stopped, opening the radio cannot load the station list and shows the
		// loading-error string.
		servidor.parar();
		actividad.findViewById(R.id.ll_radio).performClick();
		esperar(() -> app.getString(R.string.radio_cargando__error).equals(ShadowToast.getTextOfLatestToast()));
	}

	private ListView abrirRadio() {
		actividad = Robolectric.buildActivity(MainDrawer.class).setup().get();
		actividad.findViewById(R.id.ll_radio).performClick();
		return esperarLista();
	}

	// La lista ha terminado de aparecer, con los logos de las emisoras
	private ListView esperarLista() {
		esperar(() -> radio() != null && radio().getRadioAdapter() != null);
		ListView lista = (ListView) radio().getView().findViewById(R.id.lv_radios);
		// Alpha 1 means the fade-in finished. Four children and logos in the first three rows mean
		// the list has settled.
		esperar(() -> lista.getAlpha() == 1f && lista.getChildCount() == 4 && logo(lista, 0) && logo(lista, 1) && logo(lista, 2));
		return lista;
	}

	private boolean logo(ListView lista, int fila) {
		return ((ImageView) lista.getChildAt(fila).findViewById(R.id.iv_imagen)).getDrawable() != null;
	}

	private FragmentRadio tocarEmisora(ListView lista, int posicion) {
		lista.getChildAt(posicion).performClick();
		// A non-null servicio means esperar has delivered the first intent the tap produced.
		esperar(() -> servicio != null);
		return radio();
	}

	private FragmentRadio radio() {
		Object f = actividad.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		return f instanceof FragmentRadio ? (FragmentRadio) f : null;
	}

	private Notification notificacion() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1337);
	}

	private MediaPlayer reproductor() {
		// The current player is read from RadioService's private mediaPlayer field by reflection.
		return ReflectionHelpers.getField(servicio.get(), "mediaPlayer");
	}

	private int dibujo(ImageView imagen) {
		return shadowOf(imagen.getDrawable()).getCreatedFromResId();
	}

	// Como el sistema: cada intent llega al servicio, uno por paso para que su aviso se entregue antes del siguiente
	private void esperar(BooleanSupplier condicion) {
		esperarHasta(() -> {
			Intent intent = shadowOf(app).getNextStartedService();
			// A stop is looked at only when no start is pending in this step, so starts queued
			// before a stop are delivered first.
			Intent parada = intent == null ? shadowOf(app).getNextStoppedService() : null;
			if (intent != null) {
				if (servicio == null) {
					// create() runs once per service lifetime. Later intents only go through
					// startCommand on the same controller.
					servicio = Robolectric.buildService(RadioService.class, intent).create();
				}
				servicio.withIntent(intent).startCommand(0, 1);
			} else if (parada != null && servicio != null) {
				servicio.destroy();
				servicio = null;
			}
			// The condition counts only on a step that had no pending start or stop, so waiting
			// continues until the queue has been drained.
			return intent == null && parada == null && condicion.getAsBoolean();
		});
	}
}
