/*
 * Robolectric tests of FragmentTwitter inside MainDrawer, fed from the ClubNoticiasDemo account in
 * the twitter section of the backend data. ponerTwitter waits for the screen opened by setup, then
 * swaps in a new FragmentTwitter. The expected content comes from idsConNot: the ids of the #Not
 * tweets among the account's first n entries. That list is compared with the Tweet items after the
 * list's header, read by ids. Tests edit tweets through tweet() before opening the screen, or
 * before a refresh.
 */
package futbol.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import futbol.app.bo.Tweet;
import futbol.app.constante.Constantes;
import futbol.app.fragment.FragmentTwitter;
import futbol.app.widget.NoticiaDialog;

public class TwitterTest extends PruebaBase {

	@Test
	public void muestraLosTuitsDelClubYComparteUno() {
		// The row title drops the trailing URL, while the dialog and the share use the full text.
		String texto = "Crónica del partido en nuestra web #Not https://villarreal.example/cronica";
		tweet(0).addProperty("texto", texto);
		MainDrawer actividad = Robolectric.buildActivity(MainDrawer.class).setup().get();
		ListView lista = abrirTwitter(actividad);
		// On opening, the list holds exactly the #Not tweets among the first 20 of the account, in
		// the same order.
		assertEquals(idsConNot(20), ids(lista));
		View fila = lista.getChildAt(1);
		// created_at is parsed in the English Twitter date pattern, moved to the device zone and
		// shown as day.month.year.
		String fecha = ZonedDateTime.parse(tweet(0).get("created_at").getAsString(), DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH))
				.withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
		assertEquals("@Club Noticias | " + fecha, texto(fila, R.id.tv_cabecera));
		assertEquals("Crónica del partido en nuestra web #Not", texto(fila, R.id.tv_titulo));

		fila.findViewById(R.id.ib_options).performClick();
		NoticiaDialog dialogo = (NoticiaDialog) ShadowDialog.getLatestDialog();
		assertEquals(texto, texto(dialogo.getWindow().getDecorView(), R.id.tv_dialog_noticia_texto));
		// Sharing closes the dialog and starts a chooser that wraps the share intent.
		dialogo.findViewById(R.id.bt_dialog_noticia_compartir).performClick();
		assertFalse(dialogo.isShowing());
		Intent selector = shadowOf(actividad).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		assertEquals(texto, ((Intent) selector.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void paginaPorMaxIdHastaElFinalYRecargaAlTirarHaciaAbajo() {
		// Tweet 19 is the last of the first 20, and it is made a #Not tweet so it is shown.
		// Matching idsConNot(25) later also checks that it does not appear twice once the next
		// page arrives.
		tweet(19).addProperty("texto", "Hoy entrenamiento a puerta abierta #Not");
		MainDrawer actividad = Robolectric.buildActivity(MainDrawer.class).setup().get();
		ListView lista = abrirTwitter(actividad);
		// La página nueva entra en la lista en el hilo principal, no mientras se descarga
		int filas = lista.getAdapter().getCount();
		synchronized (servidor) {
			lista.setSelection(11);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		esperarSegundoPlano();
		// The page was downloaded while the lock was held, but the count has not changed yet.
		assertEquals(filas, lista.getAdapter().getCount());
		irA(lista, 11);
		assertEquals(idsConNot(25), ids(lista));
		irA(lista, 13);
		// Going on to row 13 still gives the same 25, so no further tweets are added at the end.
		assertEquals(idsConNot(25), ids(lista));

		irA(lista, 0);
		tweet(0).addProperty("texto", "Última hora en el Villarreal #Not");
		// Pulling down replaces the loaded pages with the first page again, so the list goes back
		// to idsConNot(20), and row 1 shows the edited tweet 0.
		tirarHaciaAbajo(actividad.findViewById(R.id.ptr_layout));
		esperarHasta(() -> lista.getCount() == 12 && lista.getChildCount() > 1);
		assertEquals(idsConNot(20), ids(lista));
		assertEquals("Última hora en el Villarreal #Not", ((Tweet) lista.getItemAtPosition(1)).getText());
	}

	@Test
	public void alRehacerSuVistaNoMuestraElVacioMientrasCarga() {
		MainDrawer actividad = Robolectric.buildActivity(MainDrawer.class).setup().get();
		FragmentTwitter fragment = ponerTwitter(actividad);
		esperarHasta(() -> ((ListView) fragment.getView().findViewById(R.id.lv_noticias)).getChildCount() > 1);
		// While the lock is held, the reattached fragment's request cannot be answered, so this
		// checks the state during loading.
		synchronized (servidor) {
			actividad.getSupportFragmentManager().beginTransaction().detach(fragment).commit();
			shadowOf(Looper.getMainLooper()).idle();
			actividad.getSupportFragmentManager().beginTransaction().attach(fragment).commit();
			// The check comes 100 ms after Constantes.TIME_DELAY has passed, and the request is
			// still unanswered.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constantes.TIME_DELAY + 100));
			assertEquals(View.GONE, fragment.getView().findViewById(R.id.tv_empty).getVisibility());
		}
		ListView lista = (ListView) fragment.getView().findViewById(R.id.lv_noticias);
		esperarHasta(() -> lista.getAdapter() != null && lista.getChildCount() > 1);
		assertEquals(idsConNot(20), ids(lista));
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.tv_empty).getVisibility());
	}

	@Test
	public void unaCuentaSinTuitsMuestraElAvisoDeVacio() {
		JsonObject cuentas = servidor.getDatos().getAsJsonObject("twitter");
		// Gson's JsonObject.add replaces the existing member, so the account now serves the
		// CuentaVacia data.
		cuentas.add("ClubNoticiasDemo", cuentas.get("CuentaVacia"));
		MainDrawer actividad = Robolectric.buildActivity(MainDrawer.class).setup().get();
		FragmentTwitter fragment = ponerTwitter(actividad);
		View vista = fragment.getView();
		esperarHasta(() -> vista.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, vista.findViewById(R.id.ptr_layout).getVisibility());
		assertNull(((ListView) vista.findViewById(R.id.lv_noticias)).getAdapter());
		// An empty account is not an error: it shows the empty notice with no list adapter and no
		// toast.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	private FragmentTwitter ponerTwitter(MainDrawer actividad) {
		// lv_noticias here belongs to the screen opened by setup; the fragment is swapped in only
		// after that list has an adapter.
		esperarHasta(() -> ((ListView) actividad.findViewById(R.id.lv_noticias)).getAdapter() != null);
		FragmentTwitter fragment = new FragmentTwitter();
		actividad.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		esperarHasta(() -> fragment.getView() != null);
		return fragment;
	}

	private ListView abrirTwitter(MainDrawer actividad) {
		ListView lista = (ListView) ponerTwitter(actividad).getView().findViewById(R.id.lv_noticias);
		esperarHasta(() -> lista.getAdapter() != null && lista.getChildCount() > 1);
		return lista;
	}

	// IDS DE LOS TUITS #Not ENTRE LOS n MAS RECIENTES DE LA CUENTA
	private List<Long> idsConNot(int n) {
		List<Long> ids = new ArrayList<Long>();
		JsonArray tweets = servidor.getDatos().getAsJsonObject("twitter").getAsJsonObject("ClubNoticiasDemo").getAsJsonArray("tweets");
		for (int i = 0; i < n; i++) {
			if (tweets.get(i).getAsJsonObject().get("texto").getAsString().contains("#Not")) {
				ids.add(tweets.get(i).getAsJsonObject().get("id").getAsLong());
			}
		}
		return ids;
	}

	private List<Long> ids(ListView lista) {
		List<Long> ids = new ArrayList<Long>();
		// Starts after the header views, so the result can be compared directly with idsConNot.
		for (int i = lista.getHeaderViewsCount(); i < lista.getCount(); i++) {
			ids.add(((Tweet) lista.getItemAtPosition(i)).getId());
		}
		return ids;
	}

	private JsonObject tweet(int i) {
		// Returns the object inside the data tree, not a copy, so addProperty on it changes what
		// the server data holds.
		return servidor.getDatos().getAsJsonObject("twitter").getAsJsonObject("ClubNoticiasDemo").getAsJsonArray("tweets").get(i).getAsJsonObject();
	}

	private String texto(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}
}
