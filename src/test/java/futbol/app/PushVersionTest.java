/*
 * Checks what a Parse push open and the version check do to MainDrawer. abrirPush sends the open
 * broadcast, takes the activity it starts and builds it, and dialogo finds dialogs through
 * ShadowDialog. The version tests set fields of the "version" object served by the test backend
 * before the activity asks for it. Each test expects a given dialog, or none, and checks its
 * title, buttons and whether it can be cancelled.
 */
package futbol.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import futbol.app.widget.DirectoDialog;
import futbol.app.widget.NotificacionDialog;

public class PushVersionTest extends PruebaBase {

	/**
	 * A payload with only "alert" is treated as a general notice. Adding "directo" turns it into a
	 * live-score notice.
	 */
	private static final String GENERAL = "{\"alert\":\"Convocatoria para el domingo\"}";

	@Test
	public void pushGeneralAbreMainDrawerConSuAvisoUnaVezYLaVersionNuevaOfreceActualizar() {
		// Setting ultima to 2 is what makes this test expect the update offer.
		version("ultima", 2);
		ActivityController<MainDrawer> controlador = abrirPush(GENERAL);
		NotificacionDialog aviso = dialogo(NotificacionDialog.class);
		assertEquals("Convocatoria para el domingo", texto(aviso, R.id.tv_mensaje));
		aviso.findViewById(R.id.ll_cerrar).performClick();
		assertFalse(aviso.isShowing());

		// After the notice is closed the update dialog follows, and its visible negative button
		// means it can be declined.
		AlertDialog actualizar = esperarVersion();
		assertEquals("Nueva versión disponible", shadowOf(actualizar).getTitle().toString());
		assertEquals(View.VISIBLE, actualizar.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		actualizar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive click starts its activity through the main looper, so the looper is drained
		// before reading the started intent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=futbol.es.apps.villarreal",
				shadowOf(controlador.get()).getNextStartedActivity().getDataString());

		// Pausing and resuming runs the resume path again, yet exactly one NotificacionDialog has
		// been shown, so the push notice appears once.
		controlador.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		long avisos = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NotificacionDialog).count();
		assertEquals(1, avisos);
	}

	@Test
	public void pushDeDirectoMuestraElPartidoYSeCierra() {
		abrirPush("{\"alert\":\"¡Gol del Villarreal!\",\"directo\":{\"equipo1\":\"Villarreal\",\"equipo2\":\"Valencia\","
				+ "\"resultado1\":\"2\",\"resultado2\":\"1\"}}");
		DirectoDialog directo = dialogo(DirectoDialog.class);
		assertEquals("¡Gol del Villarreal!", texto(directo, R.id.tv_dialog_directo_mensaje));
		assertEquals("Villarreal", texto(directo, R.id.tv_dialog_directo_equipo1));
		// The two scores are joined as "2 - 1" in a single field.
		assertEquals("2 - 1", texto(directo, R.id.tv_dialog_directo_resultado));
		assertEquals("Valencia", texto(directo, R.id.tv_dialog_directo_equipo2));
		directo.findViewById(R.id.bt_dialog_directo_cerrar).performClick();
		assertFalse(directo.isShowing());
	}

	@Test
	public void notificactionActMuestraElMensajeYSeCierra() {
		// NotificactionAct reads the same com.parse.Data extra as the push receiver.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificactionAct.class).putExtra("com.parse.Data", GENERAL);
		NotificactionAct actividad = Robolectric.buildActivity(NotificactionAct.class, intent).setup().get();
		assertEquals("Convocatoria para el domingo", ((TextView) actividad.findViewById(R.id.tv_mensaje)).getText().toString());
		actividad.findViewById(R.id.ll_cerrar).performClick();
		assertTrue(actividad.isFinishing());
	}

	@Test
	public void laVersionActualNoMuestraNadaYBajoLaMinimaNoDejaCerrar() {
		ActivityController<MainDrawer> controlador = Robolectric.buildActivity(MainDrawer.class).setup();
		// Draining background tasks and then the main looper lets the version answer arrive, so
		// the empty dialog list is checked after the answer.
		esperarSegundoPlano();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		version("ultima", 2);
		version("minima", 2);
		// A resume checks the version again with the raised minima. The forced dialog cannot be
		// cancelled and hides its negative button.
		controlador.pause().resume();
		AlertDialog forzada = esperarVersion();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertFalse(shadowOf(forzada).isCancelable());
		assertEquals(View.GONE, forzada.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertEquals(View.VISIBLE, forzada.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
	}

	@Test
	public void siSeCierraAntesDeLaRespuestaNoOfreceActualizar() {
		version("ultima", 2);
		// The activity is built and finished while this thread holds the lock on servidor, and no
		// update dialog may appear afterwards.
		synchronized (servidor) {
			Robolectric.buildActivity(MainDrawer.class).setup().get().finish();
		}
		esperarSegundoPlano();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void enMantenimientoMuestraSuTituloSinAceptar() {
		// With mantenimiento set, the dialog has its own title and hides the positive button.
		version("mantenimiento", 1);
		Robolectric.buildActivity(MainDrawer.class).setup();
		AlertDialog mantenimiento = esperarVersion();
		assertEquals("Aplicación en mantenimiento", shadowOf(mantenimiento).getTitle().toString());
		assertEquals(View.GONE, mantenimiento.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
	}

	private void version(String campo, int valor) {
		servidor.getDatos().getAsJsonObject("version").addProperty(campo, valor);
	}

	private ActivityController<MainDrawer> abrirPush(String datos) {
		Application app = RuntimeEnvironment.getApplication();
		// The broadcast is limited to the app's package with setPackage. The activity the app's
		// receiver starts is taken from the shadow application and used to build MainDrawer.
		app.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName()).putExtra("com.parse.Data", datos));
		shadowOf(Looper.getMainLooper()).idle();
		return Robolectric.buildActivity(MainDrawer.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	private AlertDialog esperarVersion() {
		esperarHasta(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private <T extends Dialog> T dialogo(Class<T> clase) {
		// The first shown dialog of the class is used, and get() throws if none was shown.
		Dialog d = ShadowDialog.getShownDialogs().stream().filter(clase::isInstance).findFirst().get();
		assertTrue(d.isShowing());
		return clase.cast(d);
	}

	private String texto(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
