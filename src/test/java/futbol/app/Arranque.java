package futbol.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import futbol.app.bo.Noticia;

/**
 * Arranque de la app en esta máquina (no es una prueba): levanta el backend de pruebas,
 * abre MainDrawer en Robolectric, espera a la primera pantalla e imprime lo que muestra.
 * Se lanza con: mvn -q test -Dtest=Arranque
 */
public class Arranque extends PruebaBase {

	@Test
	public void arrancar() {
		MainDrawer actividad = Robolectric.buildActivity(MainDrawer.class).setup().get();
		// The drawer's first child holds the menu. Only clickable ViewGroup entries count as
		// items, and every TextView inside one is printed, so an entry with two labels prints two
		// lines.
		System.out.println("== Menú lateral ==");
		ViewGroup menu = (ViewGroup) ((ViewGroup) actividad.findViewById(R.id.left_drawer)).getChildAt(0);
		for (int i = 0; i < menu.getChildCount(); i++) {
			View entrada = menu.getChildAt(i);
			if (entrada instanceof ViewGroup && entrada.hasOnClickListeners()) {
				for (int j = 0; j < ((ViewGroup) entrada).getChildCount(); j++) {
					if (((ViewGroup) entrada).getChildAt(j) instanceof TextView) {
						System.out.println("  " + ((TextView) ((ViewGroup) entrada).getChildAt(j)).getText());
					}
				}
			}
		}
		ListView lista = (ListView) actividad.findViewById(R.id.lv_noticias);
		// The adapter may still be null right after setup(), and the loop below dereferences it,
		// so the adapter must be set before reading.
		esperarHasta(() -> lista.getAdapter() != null);
		System.out.println("== Noticias ==");
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			System.out.println("  " + ((Noticia) lista.getAdapter().getItem(i)).getTitulo());
		}
	}
}
