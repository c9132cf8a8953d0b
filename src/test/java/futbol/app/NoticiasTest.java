/*
 * Drives the news screen against the test backend. Expected titles, dates and URLs are read from
 * the same JSON the server serves, not written as literals. Between reloads the tests edit that
 * JSON and then expect the list to show the edit. Small helpers open the list once it has rows,
 * compare list titles with the served order, read the text handed to the share chooser, and find
 * the fragment shown in the content frame.
 */
package futbol.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import futbol.app.bo.Noticia;
import futbol.app.fragment.FragmentNoticiaComp;
import futbol.app.fragment.FragmentNoticias;

public class NoticiasTest extends PruebaBase {

	@Test
	public void muestraLasNoticiasYAbreUnaCompleta() {
		MainDrawer actividad = Robolectric.buildActivity(MainDrawer.class).setup().get();
		ListView lista = abrirNoticias(actividad);
		JsonObject segunda = noticia(1);
		// The stored "yyyy-MM-dd HH:mm:ss" date is reformatted as Spanish "dd MMM", upper-cased
		// and split on the space. So fecha[0] is the day and fecha[1] the month abbreviation,
		// which the row shows in two separate TextViews.
		String[] fecha = LocalDateTime.parse(segunda.get("fecha").getAsString(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
				.format(DateTimeFormatter.ofPattern("dd MMM", new Locale("es", "ES"))).toUpperCase().split(" ");
		// Child index 1 is taken as adapter position 1 because nothing has scrolled the list yet.
		View fila = lista.getChildAt(1);
		assertEquals(segunda.get("titulo").getAsString(), texto(fila, R.id.tv_titulo));
		assertEquals(fecha[0], texto(fila, R.id.tv_fecha));
		assertEquals(fecha[1], texto(fila, R.id.tv_fecha2));
		assertTrue(texto(fila, R.id.tv_desc).startsWith("Victoria trabajada en la Cerámica. Toda la información"));

		fila.findViewById(R.id.item).performClick();
		esperarHasta(() -> contenido(actividad) instanceof FragmentNoticiaComp);
		View completa = contenido(actividad).getView();
		assertEquals(segunda.get("titulo").getAsString(), texto(completa, R.id.tv_titulo));
		// Only the joined day-and-month text is compared, so the detail view may split it between
		// its two fields differently from the row.
		assertEquals(fecha[0] + fecha[1], texto(completa, R.id.tv_fecha) + texto(completa, R.id.tv_fecha2));
		assertTrue(texto(completa, R.id.tv_desc).contains("El club informa de todos los detalles en su web oficial."));

		actividad.onBackPressed();
		esperarHasta(() -> contenido(actividad) instanceof FragmentNoticias);
		// Back leaves the detail and the back stack ends empty, so the detail was not left stacked
		// above the list.
		assertEquals(0, actividad.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void paginaAlLlegarAlFinalYRecargaAlTirarHaciaAbajo() {
		MainDrawer actividad = Robolectric.buildActivity(MainDrawer.class).setup().get();
		ListView lista = abrirNoticias(actividad);
		// Row 4 lies inside what is already loaded, so the count stays at 10. Reaching row 9 loads
		// more and brings it to 12. Going back to the top and then to row 11 adds nothing, so 12
		// is the end of the served data.
		irA(lista, 4);
		assertTitulos(lista, 10);
		irA(lista, 9);
		assertTitulos(lista, 12);
		irA(lista, 0);
		irA(lista, 11);
		assertTitulos(lista, 12);

		irA(lista, 0);
		// The first title is changed on the server before the pull, so the title check afterwards
		// proves the pull fetched again. The refreshed list holds 5 items in served order.
		noticia(0).addProperty("titulo", "Última hora en el Villarreal");
		tirarHaciaAbajo(actividad.findViewById(R.id.ptr_layout));
		esperarHasta(() -> lista.getCount() == 5);
		assertTitulos(lista, 5);

		// Una recarga con error avisa y se puede volver a tirar
		JsonArray noticias = servidor.getDatos().remove("noticias").getAsJsonArray();
		servidor.getDatos().add("noticias", new JsonArray());
		tirarHaciaAbajo(actividad.findViewById(R.id.ptr_layout));
		esperarHasta(() -> ShadowToast.showedToast("No hay noticias del equipo"));
		servidor.getDatos().add("noticias", noticias);
		// A new title on item 1 shows that a pull made after the failed one still reloads the
		// list.
		noticia(1).addProperty("titulo", "Otra noticia");
		tirarHaciaAbajo(actividad.findViewById(R.id.ptr_layout));
		esperarHasta(() -> "Otra noticia".equals(((Noticia) lista.getItemAtPosition(1)).getTitulo()));
	}

	@Test
	public void laFilaSeDespliegaYComparteOAbreLaNoticia() {
		// Removing "url" before the activity starts makes row 1 hide its web icon, and the detail
		// view of that news item hide its web button.
		noticia(1).remove("url");
		MainDrawer actividad = Robolectric.buildActivity(MainDrawer.class).setup().get();
		ListView lista = abrirNoticias(actividad);
		View fila = lista.getChildAt(0);
		View desplegable = fila.findViewById(R.id.expandable);
		assertEquals(View.GONE, desplegable.getVisibility());
		fila.findViewById(R.id.expandable_toggle_button).performClick();
		assertEquals(View.VISIBLE, desplegable.getVisibility());
		// Expanding one row leaves the other rows collapsed.
		assertEquals(View.GONE, lista.getChildAt(1).findViewById(R.id.expandable).getVisibility());

		fila.findViewById(R.id.iv_twitter).performClick();
		// The Twitter icon shares the title and the Facebook icon shares the url. Each click
		// starts a chooser whose wrapped intent carries the text.
		assertEquals(noticia(0).get("titulo").getAsString(), compartido(actividad));
		fila.findViewById(R.id.iv_fb).performClick();
		assertEquals(noticia(0).get("url").getAsString(), compartido(actividad));
		fila.findViewById(R.id.iv_web).performClick();
		Intent web = shadowOf(actividad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(noticia(0).get("url").getAsString(), web.getDataString());
		assertEquals(View.GONE, lista.getChildAt(1).findViewById(R.id.iv_web).getVisibility());

		fila.findViewById(R.id.expandable_toggle_button).performClick();
		assertEquals(View.GONE, desplegable.getVisibility());

		// The arrow on a row opens that row's detail directly, here item 1, the one without a url.
		lista.getChildAt(1).findViewById(R.id.iv_next).performClick();
		esperarHasta(() -> contenido(actividad) instanceof FragmentNoticiaComp);
		View completa = contenido(actividad).getView();
		assertEquals(noticia(1).get("titulo").getAsString(), texto(completa, R.id.tv_titulo));
		assertEquals(View.GONE, completa.findViewById(R.id.iv_web).getVisibility());
	}

	@Test
	public void avisaDelErrorDelServidorYDeLaFaltaDeRespuesta() {
		// The first case is an empty array, which gives a toast and leaves the pull-to-refresh
		// layout hidden. The second case restores the data and stops the server; the failed
		// request shows the noticia_error string and the layout stays hidden.
		JsonArray noticias = servidor.getDatos().remove("noticias").getAsJsonArray();
		servidor.getDatos().add("noticias", new JsonArray());
		MainDrawer actividad = Robolectric.buildActivity(MainDrawer.class).setup().get();
		esperarHasta(() -> ShadowToast.showedToast("No hay noticias del equipo"));
		assertEquals(View.GONE, actividad.findViewById(R.id.ptr_layout).getVisibility());

		servidor.getDatos().add("noticias", noticias);
		servidor.parar();
		actividad.findViewById(R.id.ll_noticias).performClick();
		esperarHasta(() -> ShadowToast.showedToast(actividad.getString(R.string.noticia_error)));
		assertEquals(View.GONE, actividad.findViewById(R.id.ptr_layout).getVisibility());
	}

	private ListView abrirNoticias(MainDrawer actividad) {
		ListView lista = (ListView) actividad.findViewById(R.id.lv_noticias);
		// The wait needs more than one child so that callers can index rows 0 and 1.
		esperarHasta(() -> lista.getAdapter() != null && lista.getChildCount() > 1);
		return lista;
	}

	private void assertTitulos(ListView lista, int cuantas) {
		assertEquals(cuantas, lista.getCount());
		for (int i = 0; i < cuantas; i++) {
			assertEquals(noticia(i).get("titulo").getAsString(), ((Noticia) lista.getItemAtPosition(i)).getTitulo());
		}
	}

	private String compartido(MainDrawer actividad) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each share click
		// needs exactly one call here, made in click order.
		Intent selector = shadowOf(actividad).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		return ((Intent) selector.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	private JsonObject noticia(int i) {
		// The tests edit the returned object with addProperty or remove, and then expect later
		// loads to show the change.
		return servidor.getDatos().getAsJsonArray("noticias").get(i).getAsJsonObject();
	}

	private String texto(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}

	private android.support.v4.app.Fragment contenido(MainDrawer actividad) {
		return actividad.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
