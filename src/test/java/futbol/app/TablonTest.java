/*
 * Robolectric tests of the chat board in MainDrawer, run against a ServidorBackend whose JSON data
 * the tests edit to stage messages, users and reports. Most tests open the board through
 * abrirTablon, which builds the activity, logs in if given a nick, clicks the board entry and
 * waits for chat rows. Rows are then found by their visible text through fila and mensaje. The
 * fields controlador, actividad and lista belong to the current test, and the After method stops
 * the activity's timer so it does not keep running past the test.
 */
package futbol.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import futbol.app.bo.Usuario;
import futbol.app.fragment.FragmentAficion;
import futbol.app.fragment.FragmentChat;
import futbol.app.fragment.FragmentUsuariosConectados;
import futbol.app.util.UtilPreferencias;
import futbol.app.widget.ReportarDialog;
import futbol.backend.ServidorBackend;

public class TablonTest extends PruebaBase {

	private ActivityController<MainDrawer> controlador;
	private MainDrawer actividad;
	private ListView lista;

	@After
	public void pararTemporizadores() {
		// actividad is still null here only when a test failed before building the activity.
		if (actividad != null) {
			actividad.stopTimer();
		}
	}

	@Test
	public void enviaUnMensajeQueSeVeEnSuLadoYSeQueda() {
		// Logged in as submarino, so rows from other users show their author in tv_usuario, and
		// the user's own rows use the owner container with an opaque yellow name colour.
		abrirTablon("submarino", "amarillo");
		assertEquals("amarillo_vila", texto(fila("Nos vemos en la Cerámica"), R.id.tv_usuario));
		View propia = fila("Gran gol de Moreno");
		assertEquals(View.VISIBLE, propia.findViewById(R.id.ll_owner_container).getVisibility());
		assertEquals(0xFFFFE667, ((TextView) propia.findViewById(R.id.tv_usuario_owner)).getCurrentTextColor());

		escribir("Hola desde la grada");
		// 33 is the 32 rows seen on opening plus the sent message. Those 32 rows are 30 messages
		// plus header and footer; unChatCortoMuestraSusMensajes shows the same pair when 2
		// messages give 4 rows.
		esperarHasta(() -> lista.getCount() == 33);
		// Position 0 is the header, so position 1 is the newest message and new messages enter at
		// the top.
		assertEquals("Hola desde la grada", mensaje(lista.getChildAt(1)));
		assertEquals("", texto(actividad, R.id.et_mensaje));

		// The message is added straight into the server data, so the app only sees it after the
		// pause and resume below. The test relies on that resume querying the chat again.
		servidor.getDatos().getAsJsonArray("chat").add(JsonParser.parseString(
				"{idMensaje: 100, idUsuario: 3, mensaje: 'Llega madrigal', fecha: '2024-05-01 18:00:00'}"));
		controlador.pause().resume();
		esperarHasta(() -> lista.getCount() == 34);
		assertEquals("Llega madrigal", mensaje(lista.getChildAt(1)));
		assertEquals("Hola desde la grada", mensaje(lista.getChildAt(2)));
	}

	@Test
	public void sinLaPrimeraCargaElMensajeEnviadoMuestraElChat() {
		controlador = Robolectric.buildActivity(MainDrawer.class).setup();
		actividad = controlador.get();
		iniciarSesion(actividad, "submarino", "amarillo");
		// With the server stopped, the first chat load fails, which gives the noticia_error toast.
		servidor.parar();
		actividad.findViewById(R.id.ll_tablon).performClick();
		esperarHasta(() -> actividad.getString(R.string.noticia_error).equals(ShadowToast.getTextOfLatestToast()));
		// A fresh server is started and its port set as http.proxyPort, so the app's following
		// requests reach it.
		servidor = ServidorBackend.arrancar(0);
		System.setProperty("http.proxyPort", String.valueOf(servidor.getPuerto()));
		lista = (ListView) actividad.findViewById(R.id.lv_chat);
		escribir("Hola desde la grada");
		// Lo muestra la respuesta del envío, sin esperar a la siguiente consulta del chat
		esperarSegundoPlano();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("Hola desde la grada", mensaje(lista.getChildAt(1)));
	}

	@Test
	public void unChatCortoMuestraSusMensajes() {
		JsonArray chat = servidor.getDatos().getAsJsonArray("chat");
		// Removing from index 0 keeps only the last two entries of the chat array.
		while (chat.size() > 2) {
			chat.remove(0);
		}
		abrirTablon(null, null);
		// 2 messages plus header and footer give 4, and with 4 children every row is laid out at
		// once.
		assertEquals(4, lista.getCount());
		assertEquals(4, lista.getChildCount());
		// Se ven la cabecera y el pie a la vez: son dos vistas, no la misma dos veces
		assertNotSame(lista.getChildAt(0), lista.getChildAt(3));
	}

	@Test
	public void alLlegarAlFinalCargaLosMensajesAntiguos() {
		abrirTablon(null, null);
		assertEquals(32, lista.getCount());
		// Scrolling to the last row asks for the older page: 32 rows become 42, which is all 40
		// messages of the data plus header and footer.
		lista.smoothScrollToPosition(lista.getCount() - 1);
		esperarHasta(() -> lista.getCount() == 42);
		lista.setSelection(41);
		esperarHasta(() -> lista.getLastVisiblePosition() == 41);
		// Row 41 is the footer, so the child before the last one holds the oldest message.
		assertEquals("Buen fichaje este verano", mensaje(lista.getChildAt(lista.getChildCount() - 2)));
	}

	@Test
	public void unaPaginaPedidaDosVecesSeAnadeUnaVez() {
		// While the server object's lock is held, the page request for row 21 stays pending as the
		// list goes to 21, back to 0 and to 21 again. After release the count must be 42; adding
		// the 10-message page twice would give 52.
		abrirTablon(null, null);
		// El servidor tarda: se vuelve a la fila que pide la página antes de que responda
		synchronized (servidor) {
			for (int fila : new int[] { 21, 0, 21 }) {
				lista.setSelection(fila);
				esperarHasta(() -> lista.getFirstVisiblePosition() == fila);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			}
		}
		esperarSegundoPlano();
		esperarHasta(() -> true);
		assertEquals(42, lista.getCount());
	}

	@Test
	public void reportaElMensajeDeOtroUsuario() {
		abrirTablon("submarino", "amarillo");
		// The user's own message has no click on its author field, so only other users' messages
		// can be reported.
		assertFalse(fila("Gran gol de Moreno").findViewById(R.id.tv_usuario).hasOnClickListeners());
		fila("Nos vemos en la Cerámica").findViewById(R.id.tv_usuario).performClick();
		// The dialog is picked by type from all shown dialogs rather than taken as the latest one.
		Dialog dialogo = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ReportarDialog).findFirst().get();
		Spinner motivo = (Spinner) dialogo.findViewById(R.id.sp_motivo);
		// The reasons spinner has no adapter until the categories arrive, so the test waits before
		// reading it.
		esperarHasta(() -> motivo.getAdapter() != null);
		assertEquals("Reportar a amarillo_vila", ((TextView) dialogo.findViewById(R.id.tv_titulo)).getText().toString());
		assertEquals(4, motivo.getAdapter().getCount());

		// Sending with an empty description is refused with a toast, and the dialog stays open for
		// the second try.
		dialogo.findViewById(R.id.tv_enviar).performClick();
		assertEquals(actividad.getString(R.string.chat_reporte_no_descripcion), ShadowToast.getTextOfLatestToast());

		motivo.setSelection(1);
		((EditText) dialogo.findViewById(R.id.et_descripcion)).setText("Publicidad");
		dialogo.findViewById(R.id.tv_enviar).performClick();
		esperarHasta(() -> !dialogo.isShowing());
		assertEquals(actividad.getString(R.string.chat_reporte_correcto), ShadowToast.getTextOfLatestToast());
		JsonObject reporte = servidor.getDatos().getAsJsonArray("reportes").get(0).getAsJsonObject();
		// The stored report ties spinner position 1 to category id 2 and the reported row to
		// message id 40.
		assertEquals("2 1 40", reporte.get("idCategoriaReporte") + " " + reporte.get("idUsuario") + " " + reporte.get("idMensaje"));
	}

	@Test
	public void cuentaLosConectadosInvitaYParaAlSalir() {
		// cazorla8 no ha entrado ahora: solo le cuenta el aviso de conexión de la pantalla
		Usuario cazorla = new Gson().fromJson(servidor.getDatos().getAsJsonArray("usuarios").get(3), Usuario.class);
		// The user is written straight into the preferences, without iniciarSesion, so the app
		// treats cazorla8 as logged in without a fresh login.
		UtilPreferencias.setUsuario(RuntimeEnvironment.getApplication(), cazorla);
		abrirTablon(null, null);
		FragmentAficion aficion = (FragmentAficion) actividad.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The noticias menu item moves the board's pager to page 1, the connected-users page that
		// holds the counters checked below.
		actividad.onOptionsItemSelected(actividad.getActionBarMenu().findItem(R.id.action_noticias));
		assertEquals(1, aficion.getVp().getCurrentItem());
		TextView registrados = (TextView) actividad.findViewById(R.id.usuarios_registrados);
		// registrados turns into a Spanned only once the connected users have been drawn with
		// images, so this wait marks the end of that load.
		esperarHasta(() -> registrados.getText() instanceof Spanned);
		assertEquals("5", texto(actividad, R.id.tv_num_conectados));
		assertEquals("3", texto(actividad, R.id.tv_usuarios_invitados));
		assertEquals(5, ((Spanned) registrados.getText()).getSpans(0, registrados.length(), ImageSpan.class).length);

		// The Twitter choice shares the invitation text, which starts with compartir_invitacion,
		// while Facebook gets only the app URL.
		assertTrue(invitar(R.id.bt_dialog_compartir_twitter).startsWith(actividad.getString(R.string.compartir_invitacion)));
		assertEquals(actividad.getString(R.string.compartir_url_app), invitar(R.id.bt_dialog_compartir_facebook));

		// Leaving the board for the news screen must leave both the static chat timer and the
		// connected-users page timer null.
		actividad.findViewById(R.id.ll_noticias).performClick();
		assertNull(FragmentChat.getTimer());
		assertNull(((FragmentUsuariosConectados) aficion.getAdapter().getItem(1)).getTimer());
		// Las páginas del tablón se van con él: al volver a la app no siguen preguntando
		controlador.pause().resume();
		assertNull(FragmentChat.getTimer());
		assertNull(((FragmentUsuariosConectados) aficion.getAdapter().getItem(1)).getTimer());
	}

	@Test
	public void unInvitadoNoEscribePeroCuentaComoConectado() {
		abrirTablon(null, null);
		// As a guest, sending is refused with a toast, the typed text stays in the box, and the
		// server chat keeps its 40 messages.
		escribir("Soy invitado");
		assertEquals(actividad.getString(R.string.chat_mensaje_usuario_no_logado), ShadowToast.getTextOfLatestToast());
		assertEquals("Soy invitado", texto(actividad, R.id.et_mensaje));
		assertEquals(40, servidor.getDatos().getAsJsonArray("chat").size());
		esperarHasta(() -> texto(actividad, R.id.tv_usuarios_invitados).length() > 0);
		assertEquals("4", texto(actividad, R.id.tv_usuarios_invitados));
		assertEquals("4", texto(actividad, R.id.tv_num_conectados));

		// Otro móvil, sin preferencias guardadas, es otro invitado
		RuntimeEnvironment.getApplication().getSharedPreferences("key_settings", Context.MODE_PRIVATE).edit().clear().commit();
		// The first activity's timer is stopped before the second activity is built, so the two do
		// not both keep polling.
		actividad.stopTimer();
		abrirTablon(null, null);
		esperarHasta(() -> "5".equals(texto(actividad, R.id.tv_usuarios_invitados)));
	}

	/**
	 * A null nick opens the board as a guest. The wait needs more than one child, meaning at least
	 * one row besides the header.
	 */
	private void abrirTablon(String nick, String clave) {
		controlador = Robolectric.buildActivity(MainDrawer.class).setup();
		actividad = controlador.get();
		if (nick != null) {
			iniciarSesion(actividad, nick, clave);
		}
		actividad.findViewById(R.id.ll_tablon).performClick();
		esperarHasta(() -> actividad.findViewById(R.id.lv_chat) != null && ((ListView) actividad.findViewById(R.id.lv_chat)).getChildCount() > 1);
		lista = (ListView) actividad.findViewById(R.id.lv_chat);
	}

	// TEXTO QUE LLEVA LA INTENCION DE COMPARTIR QUE LANZA EL BOTON DEL DIALOGO "INVITAR"
	private String invitar(int boton) {
		actividad.findViewById(R.id.tv_invitar).performClick();
		ShadowDialog.getLatestDialog().findViewById(boton).performClick();
		Intent selector = shadowOf(actividad).getNextStartedActivity();
		return ((Intent) selector.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	private void escribir(String mensaje) {
		((EditText) actividad.findViewById(R.id.et_mensaje)).setText(mensaje);
		actividad.findViewById(R.id.tv_enviar).performClick();
	}

	private View fila(String mensaje) {
		// Looks only at laid-out children, so the message must be on screen; otherwise the method
		// throws AssertionError.
		for (int i = 0; i < lista.getChildCount(); i++) {
			View fila = lista.getChildAt(i);
			if (mensaje.equals(mensaje(fila))) {
				return fila;
			}
		}
		throw new AssertionError("No se ve el mensaje " + mensaje);
	}

	// EL TEXTO DEL LADO QUE SE VE DE LA FILA (LA CABECERA VACIA NO TIENE)
	private static String mensaje(View fila) {
		View propio = fila.findViewById(R.id.ll_owner_container);
		if (propio == null) {
			return null;
		}
		// A visible owner container marks the user's own message, whose text is in
		// tv_mensaje_owner; other messages use tv_mensaje.
		return texto(fila, propio.getVisibility() == View.VISIBLE ? R.id.tv_mensaje_owner : R.id.tv_mensaje);
	}

	private static String texto(View padre, int id) {
		return ((TextView) padre.findViewById(id)).getText().toString();
	}

	/**
	 * This overload exists because an activity is not a View; it is used for fields outside the
	 * list, such as the message box and the counters.
	 */
	private static String texto(MainDrawer actividad, int id) {
		return ((TextView) actividad.findViewById(id)).getText().toString();
	}
}
