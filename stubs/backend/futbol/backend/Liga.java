// Parte del stand-in del backend de VillarrealApp: la liga del equipo (jornada, resultados, calendario,
// clasificación y directo) y la porra, calculadas a partir del calendario de datos.json. Las jornadas van
// de semana en semana alrededor del día de arranque: la "jornadaActual" es la de esta semana.
package futbol.backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static futbol.backend.ServidorBackend.FORMATO_FECHA;
import static futbol.backend.ServidorBackend.entero;
import static futbol.backend.ServidorBackend.exigir;
import static futbol.backend.ServidorBackend.lista;
import static futbol.backend.ServidorBackend.texto;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import futbol.backend.ServidorBackend.FalloServicio;

class Liga {

	static final int ID_EQUIPO = 19;
	private static final String[] MESES = { "enero", "febrero", "marzo", "abril", "mayo", "junio", "julio", "agosto",
			"septiembre", "octubre", "noviembre", "diciembre" };

	private final JsonObject datos;
	private final LocalDateTime inicio;

	/** Un partido del calendario con su estado (0 no comenzado .. 4 finalizado) y su fecha ya calculados. */
	private static class Partido {
		int jornada, id1, id2, estado;
		Integer goles1, goles2;
		String dia, hora, tv;
		LocalDate sabado;
		LocalDateTime fecha;

		boolean esNuestro() {
			return id1 == ID_EQUIPO || id2 == ID_EQUIPO;
		}
	}

	Liga(JsonObject datos, LocalDateTime inicio) {
		this.datos = datos;
		this.inicio = inicio;
	}

	// TODOS LOS PARTIDOS EN ORDEN DE JORNADA; EL NUESTRO DE LA JORNADA DEL DIRECTO TOMA ESTADO Y HORA DEL DIRECTO
	private List<Partido> partidos() {
		JsonObject liga = datos.getAsJsonObject("liga");
		JsonObject directo = datos.getAsJsonObject("directo");
		int actual = liga.get("jornadaActual").getAsInt();
		LocalDate sabadoActual = inicio.toLocalDate().with(ChronoField.DAY_OF_WEEK, 6);
		List<Partido> lista = new ArrayList<>();
		for (JsonElement j : liga.getAsJsonArray("jornadas")) {
			int numero = j.getAsJsonObject().get("numero").getAsInt();
			for (JsonElement e : j.getAsJsonObject().getAsJsonArray("partidos")) {
				JsonObject o = e.getAsJsonObject();
				Partido p = new Partido();
				p.jornada = numero;
				p.id1 = o.get("id1").getAsInt();
				p.id2 = o.get("id2").getAsInt();
				p.goles1 = entero(o, "goles1");
				p.goles2 = entero(o, "goles2");
				p.dia = o.has("dia") ? o.get("dia").getAsString() : "Sab";
				p.hora = texto(o, "hora");
				p.tv = o.has("tv") ? o.get("tv").getAsString() : "";
				p.sabado = sabadoActual.plusWeeks(numero - actual);
				int desplazamiento = p.dia.equals("Vie") ? -1 : p.dia.equals("Dom") ? 1 : p.dia.equals("Lun") ? 2 : 0;
				p.fecha = p.sabado.plusDays(desplazamiento).atTime(p.hora == null ? LocalTime.MIDNIGHT : LocalTime.parse(p.hora));
				p.estado = o.has("estado") ? o.get("estado").getAsInt() : p.goles1 != null ? 4 : 0;
				if (directo != null && p.esNuestro() && numero == directo.get("jornada").getAsInt()) {
					p.estado = Math.min(directo.get("estado").getAsInt(), 4);
					p.fecha = inicio.minusMinutes(directo.get("minutosDesdeInicio").getAsLong());
				}
				lista.add(p);
			}
		}
		return lista;
	}

	private String nombre(int id) {
		for (JsonElement e : datos.getAsJsonObject("liga").getAsJsonArray("equipos")) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject().get("nombre").getAsString();
			}
		}
		return "";
	}

	private static String goles(Partido p, Integer goles) {
		return p.estado == 0 ? "" : goles == null ? "0" : goles.toString();
	}

	// FILA "Resultado" QUE LEEN JORNADA, RESULTADOS Y CALENDARIO
	private JsonObject fila(Partido p, String fecha) {
		JsonObject f = new JsonObject();
		f.addProperty("id1", String.valueOf(p.id1));
		f.addProperty("id2", String.valueOf(p.id2));
		f.addProperty("equipo1", nombre(p.id1));
		f.addProperty("equipo2", nombre(p.id2));
		f.addProperty("resultado1", goles(p, p.goles1));
		f.addProperty("resultado2", goles(p, p.goles2));
		f.addProperty("estado", String.valueOf(p.estado));
		f.addProperty("tv", p.tv);
		f.addProperty("jornada", "Jornada " + p.jornada);
		f.addProperty("fecha", fecha);
		return f;
	}

	/* ---------------------------------------------------------------- LIGA */

	JsonArray jornada() {
		int actual = datos.getAsJsonObject("liga").get("jornadaActual").getAsInt();
		JsonArray salida = new JsonArray();
		for (Partido p : partidos()) {
			if (p.jornada == actual) {
				salida.add(fila(p, p.fecha.format(FORMATO_FECHA)));
			}
		}
		return salida;
	}

	// PARTIDOS TERMINADOS DEL EQUIPO, EL MAS RECIENTE PRIMERO
	JsonArray resultados() {
		JsonArray salida = new JsonArray();
		for (Partido p : partidos()) {
			if (p.esNuestro() && p.estado == 4) {
				JsonArray nueva = lista(fila(p, p.fecha.format(FORMATO_FECHA)));
				nueva.addAll(salida);
				salida = nueva;
			}
		}
		return salida;
	}

	// TODOS LOS PARTIDOS DEL EQUIPO: CON GOLES SI HAN EMPEZADO; SI NO, DIA Y HORA ("Dom", " 21:00") O "Sin confirmar";
	// fecha ES EL FIN DE SEMANA DE LA JORNADA ("Sab 12 y Dom 13 abril")
	JsonArray calendario() {
		JsonArray salida = new JsonArray();
		for (Partido p : partidos()) {
			if (!p.esNuestro()) {
				continue;
			}
			LocalDate domingo = p.sabado.plusDays(1);
			JsonObject f = fila(p, "Sab " + p.sabado.getDayOfMonth() + " y Dom " + domingo.getDayOfMonth() + " "
					+ MESES[domingo.getMonthValue() - 1]);
			if (p.estado == 0) {
				f.addProperty("resultado1", p.hora != null ? p.dia : "Sin confirmar");
				f.addProperty("resultado2", p.hora != null ? " " + p.hora : "");
			}
			salida.add(f);
		}
		return salida;
	}

	// CLASIFICACION CON LOS PARTIDOS TERMINADOS. POR EQUIPO: {cpg,cpe,cpp,cgf,cgc, fpg,fpe,fpp,fgf,fgc}
	JsonArray clasificacion() {
		JsonObject liga = datos.getAsJsonObject("liga");
		final Map<Integer, int[]> tabla = new LinkedHashMap<>();
		for (JsonElement e : liga.getAsJsonArray("equipos")) {
			tabla.put(e.getAsJsonObject().get("id").getAsInt(), new int[10]);
		}
		for (Partido p : partidos()) {
			if (p.estado != 4 || p.goles1 == null || p.goles2 == null) {
				continue;
			}
			int signo = Integer.compare(p.goles1, p.goles2);
			int[] local = tabla.get(p.id1);
			int[] visitante = tabla.get(p.id2);
			local[signo > 0 ? 0 : signo == 0 ? 1 : 2]++;
			local[3] += p.goles1;
			local[4] += p.goles2;
			visitante[signo < 0 ? 5 : signo == 0 ? 6 : 7]++;
			visitante[8] += p.goles2;
			visitante[9] += p.goles1;
		}
		List<Integer> orden = new ArrayList<>(tabla.keySet());
		// POR PUNTOS, LUEGO DIFERENCIA DE GOLES, GOLES A FAVOR Y NOMBRE
		orden.sort(Comparator.comparingInt((Integer id) -> -puntos(tabla.get(id)))
				.thenComparingInt(id -> tabla.get(id)[4] + tabla.get(id)[9] - tabla.get(id)[3] - tabla.get(id)[8])
				.thenComparingInt(id -> -tabla.get(id)[3] - tabla.get(id)[8]).thenComparing(this::nombre));
		int champions = liga.get("plazasChampions").getAsInt();
		int europa = liga.get("plazasEuropa").getAsInt();
		int descenso = liga.get("plazasDescenso").getAsInt();
		JsonArray salida = new JsonArray();
		for (int i = 0; i < orden.size(); i++) {
			int[] t = tabla.get(orden.get(i));
			int posicion = i + 1;
			JsonObject f = new JsonObject();
			f.addProperty("equipo", nombre(orden.get(i)));
			f.addProperty("id1", String.valueOf(orden.get(i)));
			f.addProperty("posicion", String.valueOf(posicion));
			f.addProperty("pts", String.valueOf(puntos(t)));
			f.addProperty("pj", String.valueOf(t[0] + t[1] + t[2] + t[5] + t[6] + t[7]));
			f.addProperty("pg", String.valueOf(t[0] + t[5]));
			f.addProperty("pe", String.valueOf(t[1] + t[6]));
			f.addProperty("pp", String.valueOf(t[2] + t[7]));
			String[] claves = { "cpg", "cpe", "cpp", "cgf", "cgc", "fpg", "fpe", "fpp", "fgf", "fgc" };
			for (int k = 0; k < claves.length; k++) {
				f.addProperty(claves[k], String.valueOf(t[k]));
			}
			f.addProperty("tipo", posicion <= champions ? 1 : posicion <= champions + europa ? 2
					: posicion > orden.size() - descenso ? 3 : 0);
			salida.add(f);
		}
		return salida;
	}

	private static int puntos(int[] t) {
		return 3 * (t[0] + t[5]) + t[1] + t[6];
	}

	// EL PARTIDO DEL EQUIPO EN LA JORNADA DEL DIRECTO, CON MARCADOR, TARJETAS, ARBITRO Y COMENTARIOS
	JsonArray directo() {
		JsonObject d = datos.getAsJsonObject("directo");
		for (Partido p : partidos()) {
			if (d != null && p.esNuestro() && p.jornada == d.get("jornada").getAsInt()) {
				JsonObject f = new JsonObject();
				f.addProperty("id1", p.id1);
				f.addProperty("id2", p.id2);
				f.addProperty("equipo1", nombre(p.id1));
				f.addProperty("equipo2", nombre(p.id2));
				f.addProperty("resultado1", goles(p, p.goles1));
				f.addProperty("resultado2", goles(p, p.goles2));
				f.addProperty("fecha", p.fecha.format(FORMATO_FECHA));
				f.addProperty("estado", d.get("estado").getAsInt());
				f.addProperty("arbitro", d.get("arbitro").getAsString());
				f.addProperty("tarjetas_amarillas", d.get("tarjetas_amarillas").getAsString());
				f.addProperty("tarjetas_rojas", d.get("tarjetas_rojas").getAsString());
				f.add("comentarios", d.getAsJsonArray("comentarios").deepCopy());
				return lista(f);
			}
		}
		throw new FalloServicio(1, "No hay ningún partido en directo");
	}

	/* ---------------------------------------------------------------- PORRA */

	// EL SIGUIENTE PARTIDO DEL EQUIPO QUE AUN NO HA EMPEZADO
	private Partido proximo() {
		for (Partido p : partidos()) {
			if (p.esNuestro() && p.estado == 0) {
				return p;
			}
		}
		return null;
	}

	JsonArray proximoPartidoPorra() {
		Partido p = proximo();
		exigir(p != null, 1, "No quedan partidos para la porra");
		JsonObject f = new JsonObject();
		f.addProperty("id1", p.id1);
		f.addProperty("id2", p.id2);
		f.addProperty("equipo1", nombre(p.id1));
		f.addProperty("equipo2", nombre(p.id2));
		f.addProperty("fecha", p.fecha.format(FORMATO_FECHA));
		return lista(f);
	}

	// LOS PRONOSTICOS SE GUARDAN EN usuario.porra POR NUMERO DE JORNADA ("9": "2-1")
	JsonArray guardarPronostico(JsonObject usuario, String fecha, Integer res1, Integer res2) {
		exigir(res1 != null && res2 != null && res1 >= 0 && res2 >= 0, 1, "El resultado no es válido");
		for (Partido p : partidos()) {
			if (p.esNuestro() && p.fecha.format(FORMATO_FECHA).equals(fecha)) {
				exigir(p.estado == 0, 1, "El partido ya ha comenzado, no se admiten más resultados");
				usuario.getAsJsonObject("porra").addProperty(String.valueOf(p.jornada), res1 + "-" + res2);
				return new JsonArray();
			}
		}
		throw new FalloServicio(1, "No existe ningún partido en esa fecha");
	}

	JsonArray pronostico(JsonObject usuario) {
		exigir(usuario != null, 1, "Usuario desconocido");
		Partido p = proximo();
		JsonObject porra = usuario.getAsJsonObject("porra");
		if (p == null || !porra.has(String.valueOf(p.jornada))) {
			return new JsonArray();
		}
		String[] res = porra.get(String.valueOf(p.jornada)).getAsString().split("-");
		JsonObject f = new JsonObject();
		f.addProperty("res1", Integer.parseInt(res[0]));
		f.addProperty("res2", Integer.parseInt(res[1]));
		return lista(f);
	}

	// RANKING DE LOS QUE HAN JUGADO: RESULTADO EXACTO 3 PUNTOS, GANADOR O EMPATE ACERTADO 1, SI NO 0
	JsonArray clasificacionPorra() {
		Map<String, Partido> jugados = new LinkedHashMap<>();
		for (Partido p : partidos()) {
			if (p.esNuestro() && p.estado == 4 && p.goles1 != null && p.goles2 != null) {
				jugados.put(String.valueOf(p.jornada), p);
			}
		}
		List<JsonObject> filas = new ArrayList<>();
		for (JsonElement e : datos.getAsJsonArray("usuarios")) {
			JsonObject u = e.getAsJsonObject();
			if (u.getAsJsonObject("porra").size() == 0) {
				continue;
			}
			int puntos = 0;
			for (Map.Entry<String, JsonElement> pronostico : u.getAsJsonObject("porra").entrySet()) {
				Partido p = jugados.get(pronostico.getKey());
				if (p != null) {
					String[] res = pronostico.getValue().getAsString().split("-");
					int r1 = Integer.parseInt(res[0]);
					int r2 = Integer.parseInt(res[1]);
					puntos += r1 == p.goles1 && r2 == p.goles2 ? 3 : Integer.compare(r1, r2) == Integer.compare(p.goles1, p.goles2) ? 1 : 0;
				}
			}
			JsonObject f = new JsonObject();
			f.addProperty("idUsuario", u.get("id").getAsInt());
			f.addProperty("nick", u.get("nick").getAsString());
			f.addProperty("puntos", puntos);
			filas.add(f);
		}
		filas.sort((a, b) -> a.get("puntos").getAsInt() != b.get("puntos").getAsInt()
				? b.get("puntos").getAsInt() - a.get("puntos").getAsInt()
				: a.get("nick").getAsString().compareToIgnoreCase(b.get("nick").getAsString()));
		JsonArray salida = new JsonArray();
		for (int i = 0; i < filas.size(); i++) {
			// EMPATADOS A PUNTOS COMPARTEN POSICION
			boolean empate = i > 0 && filas.get(i).get("puntos").getAsInt() == filas.get(i - 1).get("puntos").getAsInt();
			filas.get(i).addProperty("posicion", empate ? filas.get(i - 1).get("posicion").getAsInt() : i + 1);
			salida.add(filas.get(i));
		}
		return salida;
	}

	JsonArray posicionUsuario(int idUsuario) {
		for (JsonElement e : clasificacionPorra()) {
			if (e.getAsJsonObject().get("idUsuario").getAsInt() == idUsuario) {
				return lista(e);
			}
		}
		return new JsonArray();
	}

}
