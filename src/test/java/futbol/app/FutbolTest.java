/*
 * Robolectric tests of the league screens reached from the drawer: standings, results, fixtures
 * and the current round, all shown in main_list_view. @Before builds a fresh MainDrawer for each
 * test, and the data come from the test server. abrir clicks a drawer entry and waits until rows
 * are laid out. fila builds a row straight from the adapter, and texto joins several TextViews
 * with "|" so one assertion can check a whole row.
 */
package futbol.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.time.temporal.ChronoField;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


public class FutbolTest extends PruebaBase {

	private MainDrawer actividad;

	@Before
	public void abrirApp() {
		actividad = Robolectric.buildActivity(MainDrawer.class).setup().get();
	}

	@Test
	public void clasificacionConSuFilaYLaAyudaSoloLaPrimeraVez() {
		// The help overlay is the last child of fragment_parent and is visible on the first visit.
		// Tapping it hides it, and when the screen is opened again no ImageView is at the end of
		// the layout, so the seen state outlasts the fragment.
		assertEquals("Villarreal", texto(fila(abrir(R.id.ll_clasificacion), 0), R.id.tv_equipo));
		ViewGroup padre = (ViewGroup) actividad.findViewById(R.id.fragment_parent);
		View ayuda = padre.getChildAt(padre.getChildCount() - 1);
		assertTrue(ayuda instanceof ImageView && ayuda.getVisibility() == View.VISIBLE);
		ayuda.performClick();
		esperarHasta(() -> ayuda.getVisibility() == View.GONE);

		abrir(R.id.ll_clasificacion);
		padre = (ViewGroup) actividad.findViewById(R.id.fragment_parent);
		assertFalse(padre.getChildAt(padre.getChildCount() - 1) instanceof ImageView);
	}

	@Test
	public void clasificacionEnOrdenConPlazasColoreadasYElEquipoMarcado() {
		ListView lista = abrir(R.id.ll_clasificacion);
		String[] filas = { "1|Villarreal|15", "2|Celta de Vigo|14", "3|Getafe|11", "4|Real Sociedad|10", "5|Athletic Club|8",
				"6|Valencia|6", "7|Sevilla|5", "8|Real Betis|3" };
		// Places per row: the first two in green, the third in blue, the fourth to sixth with
		// none, and the last two in red. A 0 means the position number stays dark_grey and the
		// colour strip is transparent.
		int[] plazas = { R.color.verde_posicion, R.color.verde_posicion, R.color.azul_posicion, 0, 0, 0, R.color.rojo_posicion, R.color.rojo_posicion };
		assertEquals(filas.length, lista.getAdapter().getCount());
		for (int i = 0; i < filas.length; i++) {
			View fila = fila(lista, i);
			assertEquals(filas[i], texto(fila, R.id.tv_pos, R.id.tv_equipo, R.id.tv_ptos));
			assertEquals(color(plazas[i] == 0 ? R.color.dark_grey : plazas[i]), ((TextView) fila.findViewById(R.id.tv_pos)).getCurrentTextColor());
			assertEquals(color(plazas[i] == 0 ? R.color.transparent : plazas[i]), ((ColorDrawable) fila.findViewById(R.id.tv_pos_color).getBackground()).getColor());
			// Only the first row, the app's own team, gets the selector_my_team_bg background.
			assertEquals(i == 0, shadowOf(fila.findViewById(R.id.item_linear_layout).getBackground()).getCreatedFromResId() == R.drawable.selector_my_team_bg);
		}
	}

	@Test
	public void tocarUnaFilaDespliegaCasaYFueraConSusBarras() {
		// Uses the on-screen child rather than fila, because the click must toggle a row that the
		// list actually shows.
		View fila = abrir(R.id.ll_clasificacion).getChildAt(0);
		View desplegable = fila.findViewById(R.id.rl_expand);
		assertEquals(View.GONE, desplegable.getVisibility());
		fila.findViewById(R.id.item_linear_layout).performClick();
		assertEquals(View.VISIBLE, desplegable.getVisibility());
		// CASA / FUERA: GANADOS, EMPATADOS, PERDIDOS, GOLES A FAVOR Y EN CONTRA
		int[] textos = { R.id.tv_cpg, R.id.tv_fpg, R.id.tv_cpe, R.id.tv_fpe, R.id.tv_cpp, R.id.tv_fpp, R.id.tv_gfc, R.id.tv_gff, R.id.tv_gcc, R.id.tv_gcf };
		int[] barras = { R.id.iv_pg_loc, R.id.iv_pg_vis, R.id.iv_pe_loc, R.id.iv_pe_vis, R.id.iv_pp_loc, R.id.iv_pp_vis, R.id.iv_gf_loc, R.id.iv_gf_vis, R.id.iv_gc_loc, R.id.iv_gc_vis };
		int[] valores = { 4, 0, 0, 3, 0, 0, 15, 5, 3, 5 };
		for (int i = 0; i < valores.length; i++) {
			assertEquals(String.valueOf(valores[i]), texto(fila, textos[i]));
			ProgressBar barra = (ProgressBar) fila.findViewById(barras[i]);
			// Entries come in home/away pairs, and each bar's maximum is the sum of its pair. For
			// example, i = 6 gives home goals 15 and away goals 5, so i − i%2 = 6 and the bar
			// reads 15/20. At i = 3 the away draws read 3/3.
			assertEquals(valores[i] + "/" + (valores[i - i % 2] + valores[i - i % 2 + 1]), barra.getProgress() + "/" + barra.getMax());
		}
		fila.findViewById(R.id.item_linear_layout).performClick();
		assertEquals(View.GONE, desplegable.getVisibility());
	}

	@Test
	public void resultadosConElEquipoEnNegrita() {
		ListView lista = abrir(R.id.ll_resultados);
		assertEquals(7, lista.getAdapter().getCount());
		View local = fila(lista, 0);
		assertEquals("Villarreal|3 - 0|Valencia", texto(local, R.id.tv_equipo1, R.id.tv_resultado, R.id.tv_equipo2));
		// The team is bold whether it plays at home or away. negrita checks for any StyleSpan in
		// the text.
		assertTrue(negrita(local, R.id.tv_equipo1) && !negrita(local, R.id.tv_equipo2));
		View fuera = fila(lista, 1);
		assertEquals("Sevilla|2 - 2|Villarreal", texto(fuera, R.id.tv_equipo1, R.id.tv_resultado, R.id.tv_equipo2));
		assertTrue(negrita(fuera, R.id.tv_equipo2) && !negrita(fuera, R.id.tv_equipo1));
	}

	@Test
	public void calendarioConResultadosYFechasDeLosPartidosQueVienen() {
		ListView lista = abrir(R.id.ll_calendario);
		assertEquals(14, lista.getAdapter().getCount());
		View jugado = fila(lista, 0);
		assertEquals("JORNADA 1|5 - 0", texto(jugado, R.id.tv_jornada, R.id.tv_resultado_dos));
		assertEquals(View.VISIBLE, jugado.findViewById(R.id.ll_res_container).getVisibility());
		// LA JORNADA 8 ES LA DE ESTA SEMANA: LA 9, EL DOMINGO QUE VIENE A LAS 21:00; LA 10, EL LUNES SIGUIENTE; LA 11, SIN CONFIRMAR
		LocalDate domingo9 = LocalDate.now().with(ChronoField.DAY_OF_WEEK, 7).plusWeeks(1);
		assertEquals("Dom 21:00|" + domingo9.getDayOfMonth() + " " + mes(domingo9), texto(fila(lista, 8), R.id.tv_resultado, R.id.tv_estado));
		// EL MES DEL LUNES ES EL DEL DOMINGO DE SU JORNADA
		LocalDate domingo10 = domingo9.plusWeeks(1);
		// Only the Monday line pads the day to two digits, while rows 8 and 10 print it unpadded.
		// mes gives the full Spanish month in capitals.
		assertEquals("Lun 21:00|" + String.format("%02d ", domingo10.plusDays(1).getDayOfMonth()) + mes(domingo10),
				texto(fila(lista, 9), R.id.tv_resultado, R.id.tv_estado));
		LocalDate domingo11 = domingo9.plusWeeks(2);
		assertEquals("Sab " + domingo11.minusDays(1).getDayOfMonth() + " y Dom " + domingo11.getDayOfMonth() + "|" + mes(domingo11),
				texto(fila(lista, 10), R.id.tv_resultado, R.id.tv_estado));
	}

	@Test
	public void jornadaConSusEstadosYEscudosDelServidor() {
		ListView lista = abrir(R.id.ll_jornada);
		String[] partidos = { "Getafe|0 - 1|SEGUNDA PARTE|Villarreal", "Valencia|2 - 2|FINALIZADO|Celta de Vigo",
				"Athletic Club|0 - 1|DESCANSO|Sevilla", "Real Betis| - |NO COMENZADO|Real Sociedad" };
		for (int i = 0; i < partidos.length; i++) {
			assertEquals(partidos[i], texto(fila(lista, i), R.id.tv_equipo1, R.id.tv_resultado, R.id.tv_estado, R.id.tv_equipo2));
		}
		// The crest file is awaited and then deleted. A new row must first show the tabla_escudo_0
		// placeholder, then switch to a 32-pixel-wide bitmap once the file is written again.
		File escudo = new File(actividad.getFilesDir(), "tabla_escudo_12.png");
		esperarHasta(escudo::exists);
		assertTrue(escudo.delete());
		ImageView iv = (ImageView) fila(lista, 0).findViewById(R.id.iv_equipo1);
		assertEquals(R.drawable.tabla_escudo_0, shadowOf(iv.getDrawable()).getCreatedFromResId());
		esperarHasta(() -> escudo.exists() && iv.getDrawable() instanceof BitmapDrawable);
		assertEquals(32, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void tocarUnPartidoConTelevisionMuestraYQuitaElCanal() {
		ListView lista = abrir(R.id.ll_jornada);
		ViewGroup capa = (ViewGroup) actividad.findViewById(R.id.activity_main_tooltipRelativeLayout);
		// Row 1 has no channel, so no tooltip is added. Tapping row 0 adds one tooltip with its
		// channel, and tapping it again removes it.
		lista.performItemClick(lista.getChildAt(1), 1, 1);
		assertEquals(0, capa.getChildCount());
		lista.performItemClick(lista.getChildAt(0), 0, 0);
		assertEquals(1, capa.getChildCount());
		assertEquals("Movistar LaLiga", texto(capa, R.id.tooltip_contenttv));
		lista.performItemClick(lista.getChildAt(0), 0, 0);
		assertEquals(0, capa.getChildCount());
	}

	@Test
	public void unServicioQueFallaMuestraElErrorEnCadaPantalla() {
		servidor.getDatos().remove("liga");
		String error = actividad.getString(R.string.noticia_error);
		// The toast count is taken before each click, because every screen shows the same text and
		// only a new toast proves that this screen failed. The adapter must stay null.
		for (int entrada : new int[] { R.id.ll_clasificacion, R.id.ll_resultados, R.id.ll_calendario, R.id.ll_jornada }) {
			int avisos = ShadowToast.shownToastCount();
			actividad.findViewById(entrada).performClick();
			esperarHasta(() -> ShadowToast.shownToastCount() > avisos);
			assertEquals(error, ShadowToast.getTextOfLatestToast());
			assertEquals(null, ((ListView) actividad.findViewById(R.id.main_list_view)).getAdapter());
		}
	}

	private ListView abrir(int entrada) {
		actividad.findViewById(entrada).performClick();
		esperarHasta(() -> {
			ListView lista = (ListView) actividad.findViewById(R.id.main_list_view);
			// The wait needs more than one child, not just an adapter, so rows are laid out before
			// tests use getChildAt or performItemClick.
			return lista != null && lista.getAdapter() != null && lista.getChildCount() > 1;
		});
		return (ListView) actividad.findViewById(R.id.main_list_view);
	}

	private View fila(ListView lista, int posicion) {
		return lista.getAdapter().getView(posicion, null, lista);
	}

	private String texto(View vista, int... ids) {
		String[] textos = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			textos[i] = ((TextView) vista.findViewById(ids[i])).getText().toString();
		}
		return String.join("|", textos);
	}

	private boolean negrita(View vista, int id) {
		CharSequence texto = ((TextView) vista.findViewById(id)).getText();
		return texto instanceof Spanned && ((Spanned) texto).getSpans(0, texto.length(), StyleSpan.class).length > 0;
	}

	private int color(int id) {
		// Resolves the colour resource to the ARGB int that getCurrentTextColor and ColorDrawable
		// return.
		return actividad.getResources().getColor(id);
	}

	private String mes(LocalDate dia) {
		return dia.getMonth().getDisplayName(TextStyle.FULL, new Locale("es")).toUpperCase();
	}
}
