/*
 * Starts the drawer activity under Robolectric and checks three things: every drawer entry has a
 * click listener, the news fragment fills the content frame first with the expected header title,
 * and clicking the standings entry replaces the content fragment.
 */
package futbol.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import futbol.app.fragment.FragmentClasificacion;
import futbol.app.fragment.FragmentNoticias;

public class MainDrawerTest extends PruebaBase {

	@Test
	public void arrancaConNoticiasYCambiaDeFragmentDesdeElDrawer() {
		MainDrawer actividad = Robolectric.buildActivity(MainDrawer.class).setup().get();
		int[] entradas = { R.id.ll_noticias, R.id.ll_radio, R.id.ll_clasificacion, R.id.ll_resultados, R.id.ll_calendario,
				R.id.ll_jornada, R.id.ll_directo, R.id.ll_tablon, R.id.ll_porra, R.id.ll_registro };
		for (int id : entradas) {
			assertTrue(actividad.findViewById(id).hasOnClickListeners());
		}
		assertTrue(contenido(actividad) instanceof FragmentNoticias);
		assertEquals("VillarrealApp", ((TextView) actividad.getActionBar().getCustomView().findViewById(R.id.tv_header_title)).getText().toString());

		actividad.findViewById(R.id.ll_clasificacion).performClick();
		// The fragment swap does not happen during performClick, so esperarHasta keeps idling the
		// main looper until the content frame holds the new fragment.
		esperarHasta(() -> contenido(actividad) instanceof FragmentClasificacion);
	}

	private Fragment contenido(MainDrawer actividad) {
		return actividad.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
