/*
 * Robolectric tests of the live-match screen opened from ll_directo: the comment list and
 * scoreboard, the countdown for a match not yet started and how it is added to the calendar,
 * refreshing by pull and by timer tasks, and what happens with missing data or no server. Tests
 * edit the servidor's JSON before opening the screen, or between refreshes, to change what the app
 * receives. A fake calendar provider records inserts in the static EVENTOS, and the sinCalendarios
 * flag decides whether it reports a calendar. After each test the static timer is stopped so it
 * cannot act on later tests.
 */
package futbol.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import futbol.app.adapter.DirectoAdapter;
import futbol.app.fragment.FragmentDirecto;

public class DirectoTest extends PruebaBase {

	/**
	 * Static because Robolectric creates the provider instance itself, so the test only reaches it
	 * through static state. It is cleared at the start of the test that uses it.
	 */
	private static final List<ContentValues> EVENTOS = new ArrayList<>();
	private static boolean sinCalendarios;

	// El calendario del dispositivo: un calendario (id 7) y los eventos insertados
	public static class CalendarioDispositivo extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * The cursor takes the caller's projection, but the row has four values, so the app's
		 * query must ask for four columns. The 7 is the calendar id that the insert assertion
		 * expects.
		 */
		@Override public Cursor query(Uri uri, String[] proyeccion, String seleccion, String[] args, String orden) {
			MatrixCursor cursor = new MatrixCursor(proyeccion);
			if (!sinCalendarios) {
				cursor.addRow(new Object[] { 7L, "Personal", "aficionado", "LOCAL" });
			}
			return cursor;
		}
		@Override public Uri insert(Uri uri, ContentValues valores) {
			EVENTOS.add(valores);
			// Returns the uri with the new count as its id, so the first insert gets id 1.
			return ContentUris.withAppendedId(uri, EVENTOS.size());
		}
		@Override public String getType(Uri u) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	// El temporizador del directo es estático: no debe seguir vivo en la prueba siguiente
	@After
	public void pararTemporizador() {
		new FragmentDirecto().stopTimer();
	}

	@Test
	public void unPartidoEnJuegoMuestraSusComentarios() {
		MainDrawer actividad = abrirDirecto();
		// The default data hold ten comments. Row 2 is the minute-52 goal with incidence icon 1,
		// and row 8 has no icon, so its image view is GONE.
		assertEquals(10, adapter(actividad).getCount());
		assertEquals("Getafe", texto(actividad, R.id.tv_equipo_local));
		assertEquals("Villarreal", texto(actividad, R.id.tv_equipo_visitante));
		assertEquals("0-1", texto(actividad, R.id.tv_res_local) + "-" + texto(actividad, R.id.tv_res_visitante));
		View fila = fila(actividad, 2);
		assertEquals("52", ((TextView) fila.findViewById(R.id.tv_min)).getText().toString());
		assertTrue(((TextView) fila.findViewById(R.id.tv_texto)).getText().toString().startsWith("¡GOL del Villarreal!"));
		ImageView icono = (ImageView) fila.findViewById(R.id.iv_ico);
		assertEquals(View.VISIBLE, icono.getVisibility());
		assertEquals(R.drawable.ico_incidencia_1, shadowOf(icono.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, fila(actividad, 8).findViewById(R.id.iv_ico).getVisibility());
		String carrusel = texto(actividad, R.id.tv_carrusel);
		// The regex accepts any dd-mm-20yy date with an eight-character time, so the test does not
		// depend on the clock. The fields are joined by " | ".
		assertTrue(carrusel, carrusel.matches("Fecha: \\d\\d-\\d\\d-20\\d\\d [\\d:]{8} \\| Árbitro: Ricardo Sanz Pérez"
				+ " \\| Tarjetas amarillas: 3 \\| Tarjetas rojas: 0 \\| Estado: Segunda parte"));
	}

	@Test
	public void unPartidoSinEmpezarCuentaAtrasYSeAnadeAlCalendario() {
		// Registering under CalendarContract.AUTHORITY sends the app's calendar queries and
		// inserts to the fake provider.
		Robolectric.setupContentProvider(CalendarioDispositivo.class, CalendarContract.AUTHORITY);
		EVENTOS.clear();
		JsonObject directo = servidor.getDatos().getAsJsonObject("directo");
		directo.addProperty("estado", 0);
		// 2 × 1440 + 3 × 60 + 5 = 3065 minutes ahead, with no comments, so the list shows a single
		// countdown row. The last field may read 00 to 04, but not 05.
		directo.addProperty("minutosDesdeInicio", -(2 * 24 * 60 + 3 * 60 + 5));
		directo.add("comentarios", new JsonArray());
		MainDrawer actividad = abrirDirecto();
		assertEquals(1, adapter(actividad).getCount());
		View fila = fila(actividad, 0);
		String tiempo = ((TextView) fila.findViewById(R.id.tv_tiempo)).getText().toString();
		assertTrue(tiempo, tiempo.matches("02 : 03 : 0[0-4]"));
		assertEquals(View.VISIBLE, fila.findViewById(R.id.ll_aniadir_container).getVisibility());

		// Sin ningún calendario visible avisa del error y no guarda nada
		sinCalendarios = true;
		fila.findViewById(R.id.tv_aniadir).performClick();
		assertEquals(actividad.getString(R.string.directo_agenda_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, EVENTOS.size());

		sinCalendarios = false;
		fila.findViewById(R.id.tv_aniadir).performClick();
		assertEquals(actividad.getString(R.string.directo_agenda_insertado), ShadowToast.getTextOfLatestToast());
		assertEquals(1, EVENTOS.size());
		ContentValues evento = EVENTOS.get(0);
		// The event takes calendar id 7 from the fake row, and its start equals the adapter's
		// match date in milliseconds.
		assertEquals(7L, (long) evento.getAsLong(CalendarContract.Events.CALENDAR_ID));
		assertEquals("Getafe - Villarreal", evento.getAsString(CalendarContract.Events.TITLE));
		assertEquals(adapter(actividad).getFechaPartido().getTime(), (long) evento.getAsLong(CalendarContract.Events.DTSTART));

		// El temporizador sigue preguntando por el partido: llegan sus primeros comentarios
		nuevoComentario("MIN 1");
		nuevoComentario("MIN 2");
		((FragmentDirecto) actividad.getSupportFragmentManager().findFragmentById(R.id.content_frame)).new WSTimerTask().run();
		esperarHasta(() -> adapter(actividad).getCount() == 2);
	}

	@Test
	public void recargaAlTirarYConElTemporizadorQueParaAlSalir() throws Exception {
		MainDrawer actividad = abrirDirecto();
		// The server text is MIN 70 but the row is expected to show 70, placed after the ten
		// existing comments at position 10.
		nuevoComentario("MIN 70");
		tirarHaciaAbajo(actividad.findViewById(R.id.ptr_layout));
		esperarHasta(() -> adapter(actividad).getCount() == 11);
		assertEquals("70", ((TextView) fila(actividad, 10).findViewById(R.id.tv_min)).getText().toString());

		assertNotNull(temporizador());
		nuevoComentario("MIN 75");
		((FragmentDirecto) actividad.getSupportFragmentManager().findFragmentById(R.id.content_frame)).new DirectoTimerTask().run();
		esperarHasta(() -> adapter(actividad).getCount() == 12);

		actividad.findViewById(R.id.ll_noticias).performClick();
		// Leaving the screen through the drawer must clear the static timer field.
		assertNull(temporizador());
	}

	@Test
	public void unErrorMuestraLaListaVaciaYSinRespuestaAvisa() {
		// Without the directo object the screen still builds one row, with no add button, an empty
		// ticker and no toast. Only once the server is stopped does a freshly built activity show
		// the noticia_error toast.
		servidor.getDatos().remove("directo");
		MainDrawer actividad = abrirDirecto();
		assertEquals(1, adapter(actividad).getCount());
		assertEquals(View.GONE, fila(actividad, 0).findViewById(R.id.ll_aniadir_container).getVisibility());
		assertEquals("", texto(actividad, R.id.tv_carrusel));
		assertNull(ShadowToast.getLatestToast());

		servidor.parar();
		MainDrawer otra = Robolectric.buildActivity(MainDrawer.class).setup().get();
		otra.findViewById(R.id.ll_directo).performClick();
		esperarHasta(() -> actividad.getString(R.string.noticia_error).equals(ShadowToast.getTextOfLatestToast()));
	}

	private void nuevoComentario(String minuto) {
		JsonObject comentario = new JsonObject();
		comentario.addProperty("minuto", minuto);
		comentario.addProperty("comentario", "Cambio en el Getafe.");
		comentario.addProperty("tipo_comentario", 6);
		servidor.getDatos().getAsJsonObject("directo").getAsJsonArray("comentarios").add(comentario);
	}

	private Object temporizador() throws Exception {
		// get(null) works only because timer is a static field.
		Field campo = FragmentDirecto.class.getDeclaredField("timer");
		campo.setAccessible(true);
		return campo.get(null);
	}

	private MainDrawer abrirDirecto() {
		MainDrawer actividad = Robolectric.buildActivity(MainDrawer.class).setup().get();
		actividad.findViewById(R.id.ll_directo).performClick();
		esperarHasta(() -> adapter(actividad) != null);
		return actividad;
	}

	private DirectoAdapter adapter(MainDrawer actividad) {
		ListView lista = (ListView) actividad.findViewById(R.id.lv_directo);
		// The list wraps the adapter with header support, so the DirectoAdapter is unwrapped. It
		// returns null until the list and its adapter exist, which lets it serve as a wait
		// condition.
		return lista == null || lista.getAdapter() == null ? null
				: (DirectoAdapter) ((HeaderViewListAdapter) lista.getAdapter()).getWrappedAdapter();
	}

	private View fila(MainDrawer actividad, int posicion) {
		// Builds a new row with no view to reuse, so it is bound from the adapter data whatever
		// the list currently shows.
		return adapter(actividad).getView(posicion, null, (ListView) actividad.findViewById(R.id.lv_directo));
	}

	private String texto(MainDrawer actividad, int id) {
		return ((TextView) actividad.findViewById(id)).getText().toString();
	}
}
