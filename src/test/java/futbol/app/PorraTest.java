/*
 * Exercises the porra screens against the test backend. It covers logging in from the drawer,
 * sending a score and seeing it again, a send with no reply, leaving before the server answers,
 * the podium and paged ranking, guest limits, and scores that stop at zero. entrar builds the
 * activity and logs in, abrirPorra opens the pager and waits for the podium, and the other helpers
 * read TextViews, join the two score fields as "local-visitor", and collect all nested text of a
 * view.
 */
package futbol.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import futbol.app.bo.Posicion;
import futbol.app.constante.Constantes;
import futbol.app.fragment.FragmentInstruccionesPorra;
import futbol.app.fragment.FragmentNoticias;
import futbol.app.fragment.FragmentPorra;
import futbol.app.fragment.FragmentPorraVP;

public class PorraTest extends PruebaBase {

	@Test
	public void elPronosticoEnviadoSeConservaAlVolver() {
		MainDrawer actividad = entrar("groguet", "groguet123");
		abrirPorra(actividad);
		// For this user the screen starts at 1-1, and the user block shows the nick once the
		// server has answered.
		esperarHasta(() -> "1-1".equals(resultado(actividad)) && texto(actividad, R.id.tv_nick_usuario).equals("groguet"));
		assertEquals(View.VISIBLE, actividad.findViewById(R.id.ll_usuario_container).getVisibility());
		assertEquals("Villarreal", texto(actividad, R.id.tv_local_nombre));
		// The visitor crest loads asynchronously. PruebaBase disallows invalid image data, so a
		// BitmapDrawable here means real image bytes were decoded.
		esperarHasta(() -> ((ImageView) actividad.findViewById(R.id.iv_visit_escudo)).getDrawable() instanceof BitmapDrawable);

		// Two taps on the local plus button turn 1-1 into 3-1 before sending.
		actividad.findViewById(R.id.iv_local_mas).performClick();
		actividad.findViewById(R.id.iv_local_mas).performClick();
		actividad.findViewById(R.id.tv_enviar).performClick();
		esperarHasta(() -> actividad.getString(R.string.porra_resultado_enviado_correcto).equals(ShadowToast.getTextOfLatestToast()));

		// Leaving for the news and opening the porra again shows 3-1, the value just sent, instead
		// of the earlier 1-1.
		actividad.findViewById(R.id.ll_noticias).performClick();
		abrirPorra(actividad);
		esperarHasta(() -> "3-1".equals(resultado(actividad)));

		// The menu action with id action_noticias leaves the pager on page 1, where the
		// instructions are expected.
		shadowOf(actividad).clickMenuItem(R.id.action_noticias);
		FragmentPorraVP porra = (FragmentPorraVP) contenido(actividad);
		assertEquals(1, porra.getVp().getCurrentItem());
		View instrucciones = null;
		// Only an instructions fragment whose view is a direct child of this pager counts.
		// Instances with no view, or attached elsewhere, are skipped.
		for (Fragment f : porra.getChildFragmentManager().getFragments()) {
			if (f instanceof FragmentInstruccionesPorra && f.getView() != null && f.getView().getParent() == porra.getVp()) {
				instrucciones = f.getView();
			}
		}
		// Las páginas de la visita anterior no siguen en la actividad
		for (Fragment f : actividad.getSupportFragmentManager().getFragments()) {
			assertFalse(f instanceof FragmentPorra);
		}
		String reglas = textos(instrucciones);
		// The collected text is the failure message, so a failed check shows what the instructions
		// actually said.
		assertTrue(reglas, reglas.contains("exacto: 3 puntos") && reglas.contains("1 punto"));
	}

	@Test
	public void unEnvioSinRespuestaNoSeDaPorBueno() {
		MainDrawer actividad = entrar("groguet", "groguet123");
		abrirPorra(actividad);
		esperarHasta(() -> "1-1".equals(resultado(actividad)));
		actividad.findViewById(R.id.tv_enviar).performClick();
		esperarHasta(() -> actividad.getString(R.string.porra_resultado_enviado_correcto).equals(ShadowToast.getTextOfLatestToast()));
		// After one successful send, stopping the server must make the next send report the
		// failure string. The latest toast must change from success to failure.
		servidor.parar();
		actividad.findViewById(R.id.tv_enviar).performClick();
		esperarHasta(() -> actividad.getString(R.string.porra_resultado_enviado_incorrecto).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void salirAntesDeQueRespondaElServidorNoPintaLaPorra() {
		MainDrawer actividad = Robolectric.buildActivity(MainDrawer.class).setup().get();
		ListView noticias = (ListView) actividad.findViewById(R.id.lv_noticias);
		esperarHasta(() -> noticias.getAdapter() != null);
		// The porra is opened and left while this thread holds the lock on servidor. Any server
		// code that synchronizes on the same object cannot answer inside this block.
		synchronized (servidor) {
			actividad.findViewById(R.id.ll_porra).performClick();
			esperarHasta(() -> actividad.findViewById(R.id.lv_porra) != null);
			actividad.findViewById(R.id.ll_noticias).performClick();
			// Idling the main looper for Constantes.TIME_DELAY lets main-thread work posted with
			// that delay run before the lock is released.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constantes.TIME_DELAY));
		}
		esperarHasta(() -> ((ListView) actividad.findViewById(R.id.lv_noticias)).getAdapter() != null);
		// Once answers arrive after the user left, the news fragment must still be the one shown.
		assertTrue(contenido(actividad) instanceof FragmentNoticias);
	}

	@Test
	public void podioYListaSiguenElRankingYCarganLaSiguientePagina() throws Exception {
		// The full ranking is fetched directly through the proxy set in PruebaBase, asking page 0
		// with 100 elements, which returns all 25 entries.
		JsonArray ranking = JsonParser.parseReader(new InputStreamReader(new URL("http://porra-api.example/FutbolApp/servicios/"
				+ "porra/clasificacionPorra?idEquipo=19&numPag=0&numElem=100").openStream(), "UTF-8"))
				.getAsJsonObject().getAsJsonArray("respuesta");
		assertEquals(25, ranking.size());
		MainDrawer actividad = Robolectric.buildActivity(MainDrawer.class).setup().get();
		abrirPorra(actividad);
		int[][] podio = { { R.id.tv_primero, R.id.tv_primero_puntos }, { R.id.tv_segundo, R.id.tv_segundo_puntos },
				{ R.id.tv_tercero, R.id.tv_tercero_puntos } };
		// Ranking entries 0 to 2 fill the podium, with points shown as "N puntos".
		for (int i = 0; i < 3; i++) {
			JsonObject fila = ranking.get(i).getAsJsonObject();
			assertEquals(fila.get("nick").getAsString(), texto(actividad, podio[i][0]));
			assertEquals(fila.get("puntos").getAsInt() + " puntos", texto(actividad, podio[i][1]));
		}
		ListView lista = (ListView) actividad.findViewById(R.id.lv_porra);
		// The list has header views, so rows are counted on the wrapped adapter. After the first
		// load it holds 17 rows beyond the podium.
		ListAdapter filas = ((HeaderViewListAdapter) lista.getAdapter()).getWrappedAdapter();
		assertEquals(17, filas.getCount());

		// Selecting row 8 triggers the next page. The count reaches 22, which is 25 minus the 3 on
		// the podium, so list row i matches ranking entry i + 3.
		lista.setSelection(8);
		esperarHasta(() -> filas.getCount() == 22);
		for (int i = 0; i < 22; i++) {
			Posicion p = (Posicion) filas.getItem(i);
			JsonObject fila = ranking.get(i + 3).getAsJsonObject();
			assertEquals(fila.get("nick").getAsString(), p.getNick());
			assertEquals(fila.get("posicion").getAsInt(), p.getPosicion().intValue());
			assertEquals(fila.get("puntos").getAsInt(), p.getPuntos().intValue());
		}
	}

	@Test
	public void unInvitadoNoVePosicionNiPuedeEnviar() {
		MainDrawer actividad = Robolectric.buildActivity(MainDrawer.class).setup().get();
		abrirPorra(actividad);
		// Waiting for the local team name shows the match data arrived even without a session.
		esperarHasta(() -> texto(actividad, R.id.tv_local_nombre).equals("Villarreal"));
		assertEquals(View.GONE, actividad.findViewById(R.id.ll_usuario_container).getVisibility());
		actividad.findViewById(R.id.tv_enviar).performClick();
		// The toast is checked without waiting, so for a guest it is shown during the click
		// itself.
		assertEquals(actividad.getString(R.string.porra_debe_estar_registrado), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void losMarcadoresNoBajanDeCero() {
		// This user has no stored prediction, so the score starts at 0-0. A listener on the
		// visitor minus button marks the controls as ready.
		MainDrawer actividad = entrar("sinporra", "sinporra123");
		abrirPorra(actividad);
		esperarHasta(() -> actividad.findViewById(R.id.iv_visit_menos).hasOnClickListeners());
		assertEquals("0-0", resultado(actividad));
		// Worked through: local minus at 0 keeps 0-0, two visitor plus taps give 0-2, three
		// visitor minus taps give 0-0 with the third ignored, and local plus gives 1-0.
		actividad.findViewById(R.id.iv_local_menos).performClick();
		actividad.findViewById(R.id.iv_visit_mas).performClick();
		actividad.findViewById(R.id.iv_visit_mas).performClick();
		assertEquals("0-2", resultado(actividad));
		for (int i = 0; i < 3; i++) {
			actividad.findViewById(R.id.iv_visit_menos).performClick();
		}
		actividad.findViewById(R.id.iv_local_mas).performClick();
		assertEquals("1-0", resultado(actividad));
	}

	private MainDrawer entrar(String nick, String clave) {
		MainDrawer actividad = Robolectric.buildActivity(MainDrawer.class).setup().get();
		iniciarSesion(actividad, nick, clave);
		return actividad;
	}

	private void abrirPorra(MainDrawer actividad) {
		actividad.findViewById(R.id.ll_porra).performClick();
		// tv_primero exists only once the ranking page is inflated, so waiting for it as well as
		// for the pager fragment means the podium can be read.
		esperarHasta(() -> contenido(actividad) instanceof FragmentPorraVP && actividad.findViewById(R.id.tv_primero) != null);
	}

	private Fragment contenido(MainDrawer actividad) {
		return actividad.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private String texto(MainDrawer actividad, int id) {
		return ((TextView) actividad.findViewById(id)).getText().toString();
	}

	private String resultado(MainDrawer actividad) {
		return texto(actividad, R.id.tv_local_res) + "-" + texto(actividad, R.id.tv_visit_res);
	}

	/**
	 * A TextView gives its text and a ViewGroup joins its children's text depth-first in child
	 * order. Any other view, or null, gives "".
	 */
	private String textos(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		String res = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			res += textos(((ViewGroup) v).getChildAt(i));
		}
		return res;
	}
}
