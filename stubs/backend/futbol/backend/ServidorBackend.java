// Stand-in del backend JSON de VillarrealApp: un servidor HTTP pequeño (com.sun.net.httpserver + Gson) que
// sustituye a los servicios de la app (versión, usuarios, chat, liga, porra, noticias, twitter, radios y
// escudos). La app llega a él como proxy HTTP (http.proxyHost/http.proxyPort): se enruta por la parte de la
// ruta que sigue a "servicios/". Los datos salen de stubs/backend/datos.json y viven en memoria.
package futbol.backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ServidorBackend {

	static final DateTimeFormatter FORMATO_FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter FORMATO_TWEET = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
	private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

	private final HttpServer servidor;
	private final ExecutorService hilos;
	private final JsonObject datos;
	private final Liga liga;
	// ULTIMO AVISO DE CONEXION (ms) DE CADA USUARIO REGISTRADO Y DE CADA INVITADO (uuid)
	private final Map<Integer, Long> pingUsuarios = new HashMap<>();
	private final Map<String, Long> pingInvitados = new HashMap<>();
	private final Map<String, byte[]> imagenes = new HashMap<>();

	/** Error de un servicio: se contesta con codError y su descripción. */
	static class FalloServicio extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int codigo;

		FalloServicio(int codigo, String descripcion) {
			super(descripcion);
			this.codigo = codigo;
		}
	}

	public static ServidorBackend arrancar(int puerto) {
		return arrancar(puerto, System.getProperty("datos", "stubs/backend/datos.json"));
	}

	public static ServidorBackend arrancar(int puerto, String rutaDatos) {
		try (Reader lector = new InputStreamReader(new FileInputStream(rutaDatos), "UTF-8")) {
			return new ServidorBackend(puerto, JsonParser.parseReader(lector).getAsJsonObject());
		} catch (Exception e) {
			throw new IllegalStateException("No se puede arrancar el backend con " + rutaDatos, e);
		}
	}

	private ServidorBackend(int puerto, JsonObject datos) throws Exception {
		this.datos = datos;
		LocalDateTime inicio = LocalDateTime.now().withNano(0);
		this.liga = new Liga(datos, inicio);
		prepararFechas(inicio);
		long ahora = System.currentTimeMillis();
		JsonObject conectados = datos.getAsJsonObject("conectados");
		for (JsonElement id : conectados.getAsJsonArray("usuarios")) {
			pingUsuarios.put(id.getAsInt(), ahora);
		}
		for (JsonElement uuid : conectados.getAsJsonArray("invitados")) {
			pingInvitados.put(uuid.getAsString(), ahora);
		}
		hilos = Executors.newCachedThreadPool(r -> {
			Thread hilo = new Thread(r, "ServidorBackend");
			hilo.setDaemon(true);
			return hilo;
		});
		// SIN ESTO CADA RESPUESTA ESPERA ~40 ms (NAGLE + ACK RETARDADO)
		System.setProperty("sun.net.httpserver.nodelay", "true");
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext("/", this::atender);
		servidor.setExecutor(hilos);
		servidor.start();
	}

	public static void main(String[] args) {
		ServidorBackend backend = arrancar(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend de VillarrealApp escuchando en el puerto " + backend.getPuerto());
	}

	public int getPuerto() {
		return servidor.getAddress().getPort();
	}

	public void parar() {
		servidor.stop(0);
		hilos.shutdownNow();
	}

	/** Los datos vivos del servidor: una prueba puede cambiarlos (versión, directo, usuarios...) antes de que la app pregunte. */
	public JsonObject getDatos() {
		return datos;
	}

	// LOS DATOS GUARDAN TIEMPOS RELATIVOS AL ARRANQUE; AQUI SE CONVIERTEN EN FECHAS
	private void prepararFechas(LocalDateTime inicio) {
		for (JsonElement e : datos.getAsJsonArray("chat")) {
			JsonObject mensaje = e.getAsJsonObject();
			mensaje.addProperty("fecha", inicio.minusMinutes(mensaje.remove("minutosAtras").getAsLong()).format(FORMATO_FECHA));
		}
		for (JsonElement e : datos.getAsJsonArray("noticias")) {
			JsonObject noticia = e.getAsJsonObject();
			noticia.addProperty("fecha", inicio.minusHours(noticia.remove("horasAtras").getAsLong()).format(FORMATO_FECHA));
		}
		for (Map.Entry<String, JsonElement> cuenta : datos.getAsJsonObject("twitter").entrySet()) {
			for (JsonElement e : cuenta.getValue().getAsJsonObject().getAsJsonArray("tweets")) {
				JsonObject tweet = e.getAsJsonObject();
				LocalDateTime fecha = inicio.minusMinutes(tweet.remove("minutosAtras").getAsLong());
				tweet.addProperty("created_at", fecha.atZone(ZoneId.systemDefault()).format(FORMATO_TWEET));
			}
		}
	}

	/* ---------------------------------------------------------------- HTTP */

	private void atender(HttpExchange peticion) {
		String json = "application/json; charset=UTF-8";
		try {
			URI uri = peticion.getRequestURI();
			String ruta = uri.getPath() == null ? "" : uri.getPath();
			Map<String, String> query = leerQuery(uri.getRawQuery());
			JsonObject cuerpo = leerCuerpo(peticion);
			int i = ruta.indexOf("servicios/");
			String servicio = i < 0 ? ruta.replaceFirst("^/+", "") : ruta.substring(i + "servicios/".length());
			synchronized (this) {
				if (ruta.contains("/imagenes/") && ruta.endsWith(".png")) {
					enviar(peticion, 200, "image/png", imagen(ruta));
				} else if (servicio.equals("twitter.php")) {
					// TWITTER CONTESTA CON EL ARRAY DE TWEETS, SIN SOBRE
					enviar(peticion, 200, json, twitter(query).toString().getBytes("UTF-8"));
				} else {
					try {
						enviar(peticion, 200, json, sobre(0, "", servicio(servicio, query, cuerpo)).toString().getBytes("UTF-8"));
					} catch (FalloServicio f) {
						// EL DIRECTO MIRA EL codError FILA A FILA: SU ERROR LLEVA UNA FILA VACIA
						JsonElement vacio = servicio.equals("chat/usuariosConectados") ? new JsonObject()
								: servicio.equals("directo.php") ? lista(new JsonObject()) : new JsonArray();
						byte[] error = sobre(f.codigo, f.getMessage(), vacio).toString().getBytes("UTF-8");
						enviar(peticion, f.codigo == 404 ? 404 : 200, json, error);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				enviar(peticion, 500, json, sobre(500, "Error interno del servidor", new JsonArray()).toString().getBytes("UTF-8"));
			} catch (Exception ignorada) {
			}
		} finally {
			peticion.close();
		}
	}

	private JsonElement servicio(String servicio, Map<String, String> q, JsonObject cuerpo) {
		switch (servicio) {
		case "version.php": return version(q);
		case "noticias.php":
			exigir(datos.getAsJsonArray("noticias").size() > 0, 1, "No hay noticias del equipo");
			return pagina(datos.getAsJsonArray("noticias"), entero(q, "numPag", 0), entero(q, "numElem", 5));
		case "radios.php": return datos.getAsJsonArray("radios");
		case "jornada.php": return liga.jornada();
		case "resultados.php": return liga.resultados();
		case "calendario.php": return liga.calendario();
		case "clasificacion.php": return liga.clasificacion();
		case "directo.php": return liga.directo();
		case "usuario/loginUsuario": return login(cuerpo);
		case "usuario/loginInvitado": return loginInvitado(cuerpo);
		case "usuario/registraUsuarioAndroid": return registroPorImei(cuerpo);
		case "usuario/registraUsuario": return registrar(cuerpo);
		case "usuario/olvidoPassword": return olvidoPassword(cuerpo);
		case "usuario/cambiaDatos": return cambiarDatos(cuerpo);
		case "usuario/cambiaPassword": return cambiarPassword(cuerpo);
		case "usuario/seleccionaColor": return seleccionarColor(cuerpo);
		case "usuario/devuelveColor": return datos.getAsJsonArray("colores");
		case "chat/mensajesChatDesdeMensaje": return mensajes(q);
		case "chat/insertaMensaje": return insertarMensaje(q, cuerpo);
		case "chat/usuariosConectados": return usuariosConectados();
		case "chat/devuelveCategoriaReporte": return datos.getAsJsonArray("categoriasReporte");
		case "chat/enviaReporte": return enviarReporte(cuerpo);
		case "porra/devuelveJornada": return liga.proximoPartidoPorra();
		case "porra/envioResultado":
			JsonObject u = autenticar(entero(cuerpo, "idUsuario"), texto(cuerpo, "password"));
			return liga.guardarPronostico(u, texto(cuerpo, "fecha"), entero(cuerpo, "res1"), entero(cuerpo, "res2"));
		case "porra/devuelveResultado": return liga.pronostico(buscarUsuario(entero(q, "idUsuario", -1)));
		case "porra/clasificacionPorra": return pagina(liga.clasificacionPorra(), entero(q, "numPag", 0), entero(q, "numElem", 20));
		case "porra/clasificacionUsuario": return liga.posicionUsuario(entero(q, "idUsuario", -1));
		default:
			throw new FalloServicio(404, "Servicio desconocido: " + servicio);
		}
	}

	/* ---------------------------------------------------------------- VERSION, NOTICIAS, TWITTER */

	private JsonArray version(Map<String, String> q) {
		int codigo = entero(q, "versionCode", -1);
		exigir(codigo >= 0, 1, "Versión de la aplicación no válida");
		JsonObject v = datos.getAsJsonObject("version");
		int mantenimiento = v.get("mantenimiento").getAsInt();
		JsonObject fila = new JsonObject();
		fila.addProperty("actualiza", codigo < v.get("ultima").getAsInt() ? 1 : 0);
		fila.addProperty("forzar", codigo < v.get("minima").getAsInt() ? 1 : 0);
		fila.addProperty("mantenimiento", mantenimiento);
		fila.addProperty("informacion", v.get(mantenimiento > 0 ? "informacionMantenimiento" : "informacion").getAsString());
		fila.addProperty("paquete", v.get("paquete").getAsString());
		return lista(fila);
	}

	// TWEETS DE UNA CUENTA, DEL MAS NUEVO AL MAS VIEJO, DESDE max_id INCLUSIVE (ARRAY SIN SOBRE, COMO TWITTER)
	private JsonArray twitter(Map<String, String> q) {
		JsonArray salida = new JsonArray();
		JsonObject cuenta = null;
		String nombre = q.get("screen_name");
		for (Map.Entry<String, JsonElement> c : datos.getAsJsonObject("twitter").entrySet()) {
			if (c.getKey().equalsIgnoreCase(nombre)) {
				cuenta = c.getValue().getAsJsonObject();
			}
		}
		// An unknown screen_name gives an empty array in this stub, while the Twitter API answers
		// such a request with an error object and no tweets.
		if (cuenta == null) {
			return salida;
		}
		long maxId = q.containsKey("max_id") ? Long.parseLong(q.get("max_id")) : Long.MAX_VALUE;
		int cuantos = entero(q, "count", 20);
		for (JsonElement e : cuenta.getAsJsonArray("tweets")) {
			JsonObject t = e.getAsJsonObject();
			if (t.get("id").getAsLong() > maxId || salida.size() >= cuantos) {
				continue;
			}
			JsonObject tweet = new JsonObject();
			tweet.addProperty("id", t.get("id").getAsLong());
			tweet.addProperty("text", t.get("texto").getAsString());
			tweet.addProperty("created_at", t.get("created_at").getAsString());
			// The user object here holds only name and screen_name, whereas Twitter's user object
			// also carries the account id and many other fields.
			JsonObject usuario = new JsonObject();
			usuario.addProperty("name", cuenta.get("nombre").getAsString());
			// The screen_name is echoed with the casing of the request, while Twitter returns the
			// account's own stored casing even when the query matched it case-insensitively.
			usuario.addProperty("screen_name", nombre);
			tweet.add("user", usuario);
			// Each hashtag entity here carries only its text, whereas Twitter also gives an
			// indices pair with the start and end positions of the hashtag in the tweet text.
			JsonArray hashtags = new JsonArray();
			Matcher m = HASHTAG.matcher(t.get("texto").getAsString());
			while (m.find()) {
				JsonObject h = new JsonObject();
				h.addProperty("text", m.group(1));
				hashtags.add(h);
			}
			JsonObject entidades = new JsonObject();
			entidades.add("hashtags", hashtags);
			tweet.add("entities", entidades);
			salida.add(tweet);
		}
		return salida;
	}

	/* ---------------------------------------------------------------- USUARIOS */

	private JsonArray login(JsonObject cuerpo) {
		JsonObject u = usuarioPorCampo("nick", texto(cuerpo, "nick"));
		String password = texto(cuerpo, "password");
		exigir(claveCorrecta(u, password), 2, "Usuario o contraseña incorrectos");
		pingUsuarios.put(u.get("id").getAsInt(), System.currentTimeMillis());
		return lista(usuarioApp(u));
	}

	private JsonArray loginInvitado(JsonObject cuerpo) {
		String uuid = texto(cuerpo, "uuid");
		exigir(!vacio(uuid), 1, "Falta el identificador del invitado");
		pingInvitados.put(uuid, System.currentTimeMillis());
		return new JsonArray();
	}

	// REGISTRO ANTERIOR HECHO DESDE EL MISMO DISPOSITIVO (EL MAS RECIENTE)
	private JsonArray registroPorImei(JsonObject cuerpo) {
		String imei = texto(cuerpo, "imei");
		JsonObject encontrado = null;
		for (JsonElement e : datos.getAsJsonArray("usuarios")) {
			if (imei != null && !imei.isEmpty() && imei.equals(texto(e.getAsJsonObject(), "imei"))) {
				encontrado = e.getAsJsonObject();
			}
		}
		return encontrado == null ? new JsonArray() : lista(usuarioApp(encontrado));
	}

	private JsonArray registrar(JsonObject cuerpo) {
		String nick = texto(cuerpo, "nick");
		String email = texto(cuerpo, "email");
		String password = texto(cuerpo, "password");
		exigir(!vacio(nick) && !vacio(email) && !vacio(password), 1, "Faltan datos obligatorios para el registro");
		comprobarLibres(nick, email, null);
		int id = 0;
		for (JsonElement e : datos.getAsJsonArray("usuarios")) {
			id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
		}
		JsonObject u = new JsonObject();
		u.addProperty("id", id + 1);
		u.addProperty("nick", nick);
		u.addProperty("email", email);
		u.addProperty("password", password);
		u.addProperty("imei", texto(cuerpo, "imei"));
		u.addProperty("uuid", texto(cuerpo, "uuid"));
		u.add("porra", new JsonObject());
		datos.getAsJsonArray("usuarios").add(u);
		return lista(usuarioApp(u));
	}

	private JsonArray olvidoPassword(JsonObject cuerpo) {
		exigir(usuarioPorCampo("email", texto(cuerpo, "cadena")) != null, 1, "No hay ningún usuario registrado con ese e-mail");
		return new JsonArray();
	}

	// "" EN NICK O EMAIL SIGNIFICA QUE NO CAMBIA
	private JsonArray cambiarDatos(JsonObject cuerpo) {
		JsonObject u = autenticar(entero(cuerpo, "id"), texto(cuerpo, "password"));
		String nick = texto(cuerpo, "nick");
		String email = texto(cuerpo, "email");
		exigir(!vacio(nick) || !vacio(email), 1, "No hay datos que cambiar");
		comprobarLibres(nick, email, u);
		if (!vacio(nick)) {
			u.addProperty("nick", nick);
		}
		if (!vacio(email)) {
			u.addProperty("email", email);
		}
		return lista(usuarioApp(u));
	}

	private JsonArray cambiarPassword(JsonObject cuerpo) {
		JsonObject u = buscarUsuario(entero(cuerpo, "id"));
		String antigua = texto(cuerpo, "password_antiguo");
		String nueva = texto(cuerpo, "password");
		exigir(claveCorrecta(u, antigua), 2, "La contraseña actual no es correcta");
		exigir(!vacio(nueva), 1, "La nueva contraseña está vacía");
		u.addProperty("password", nueva);
		return lista(usuarioApp(u));
	}

	private JsonArray seleccionarColor(JsonObject cuerpo) {
		JsonObject u = buscarUsuario(entero(cuerpo, "idUsuario"));
		Integer idColor = entero(cuerpo, "idColor");
		exigir(u != null, 1, "Usuario desconocido");
		exigir(idColor != null && color(idColor) != null, 1, "Color no válido");
		u.addProperty("idColor", idColor);
		return lista(usuarioApp(u));
	}

	private void comprobarLibres(String nick, String email, JsonObject propio) {
		JsonObject otro = vacio(nick) ? null : usuarioPorCampo("nick", nick);
		exigir(otro == null || otro == propio, 3, "El nick " + nick + " ya está en uso");
		otro = vacio(email) ? null : usuarioPorCampo("email", email);
		exigir(otro == null || otro == propio, 4, "El e-mail " + email + " ya está registrado");
	}

	JsonObject autenticar(Integer id, String password) {
		JsonObject u = buscarUsuario(id);
		exigir(claveCorrecta(u, password), 2, "Usuario o contraseña incorrectos");
		return u;
	}

	// LAS CONTRASEÑAS SE GUARDAN Y SE RECIBEN COMO md5 EN HEXADECIMAL
	private static boolean claveCorrecta(JsonObject u, String md5) {
		return u != null && md5 != null && md5.equalsIgnoreCase(u.get("password").getAsString());
	}

	JsonObject buscarUsuario(Integer id) {
		for (JsonElement e : datos.getAsJsonArray("usuarios")) {
			if (id != null && e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject usuarioPorCampo(String campo, String valor) {
		for (JsonElement e : datos.getAsJsonArray("usuarios")) {
			if (valor != null && valor.trim().equalsIgnoreCase(texto(e.getAsJsonObject(), campo))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject color(int id) {
		for (JsonElement e : datos.getAsJsonArray("colores")) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	// EL USUARIO TAL Y COMO LO LEE LA APP (SIN CONTRASEÑA, CON EL COLOR COMO OBJETO)
	private JsonObject usuarioApp(JsonObject u) {
		JsonObject salida = new JsonObject();
		salida.addProperty("id", u.get("id").getAsInt());
		salida.addProperty("nick", texto(u, "nick"));
		salida.addProperty("email", texto(u, "email"));
		salida.addProperty("imei", texto(u, "imei"));
		salida.addProperty("idEquipo", Liga.ID_EQUIPO);
		Integer idColor = entero(u, "idColor");
		if (idColor != null && color(idColor) != null) {
			salida.add("color", color(idColor).deepCopy());
		}
		return salida;
	}

	/* ---------------------------------------------------------------- CHAT */

	// LO QUE SE ENSEÑA DE OTRO USUARIO: id, nick Y color
	private JsonObject autor(JsonObject u) {
		JsonObject autor = usuarioApp(u);
		autor.remove("email");
		autor.remove("imei");
		autor.remove("idEquipo");
		return autor;
	}

	// firstId>0: MAS NUEVOS QUE firstId; lastId>0: MAS VIEJOS QUE lastId; SI NO, LOS ULTIMOS. SIEMPRE DEL MAS NUEVO AL MAS VIEJO
	private JsonArray mensajes(Map<String, String> q) {
		long firstId = entero(q, "firstId", -1);
		long lastId = entero(q, "lastId", -1);
		int numElem = entero(q, "numElem", 30);
		int desde = entero(q, "numPag", 0) * numElem;
		List<JsonObject> elegidos = new ArrayList<>();
		for (JsonElement e : datos.getAsJsonArray("chat")) {
			long id = e.getAsJsonObject().get("idMensaje").getAsLong();
			if ((firstId <= 0 || id > firstId) && (lastId <= 0 || id < lastId)) {
				elegidos.add(e.getAsJsonObject());
			}
		}
		if (firstId <= 0) {
			Collections.reverse(elegidos);
		}
		elegidos = elegidos.subList(Math.min(desde, elegidos.size()), Math.min(desde + numElem, elegidos.size()));
		if (firstId > 0) {
			elegidos = new ArrayList<>(elegidos);
			Collections.reverse(elegidos);
		}
		JsonArray salida = new JsonArray();
		for (JsonObject m : elegidos) {
			JsonObject chat = new JsonObject();
			chat.addProperty("idMensaje", m.get("idMensaje").getAsLong());
			chat.addProperty("mensaje", m.get("mensaje").getAsString());
			chat.addProperty("fecha", m.get("fecha").getAsString());
			chat.add("usuario", autor(buscarUsuario(m.get("idUsuario").getAsInt())));
			salida.add(chat);
		}
		return salida;
	}

	private JsonArray insertarMensaje(Map<String, String> q, JsonObject cuerpo) {
		JsonObject autor = cuerpo.has("usuario") && cuerpo.get("usuario").isJsonObject() ? cuerpo.getAsJsonObject("usuario") : new JsonObject();
		JsonObject u = buscarUsuario(entero(autor, "id"));
		String texto = texto(cuerpo, "mensaje");
		exigir(u != null, 2, "Debes estar registrado para escribir en el chat");
		exigir(!vacio(texto), 1, "El mensaje está vacío");
		JsonArray chat = datos.getAsJsonArray("chat");
		long id = 0;
		for (JsonElement e : chat) {
			id = Math.max(id, e.getAsJsonObject().get("idMensaje").getAsLong());
		}
		JsonObject mensaje = new JsonObject();
		mensaje.addProperty("idMensaje", id + 1);
		mensaje.addProperty("idUsuario", u.get("id").getAsInt());
		mensaje.addProperty("mensaje", texto);
		mensaje.addProperty("fecha", LocalDateTime.now().format(FORMATO_FECHA));
		chat.add(mensaje);
		return mensajes(q);
	}

	private JsonObject usuariosConectados() {
		long limite = System.currentTimeMillis() - datos.getAsJsonObject("conectados").get("minutos").getAsLong() * 60000L;
		List<JsonObject> usuarios = new ArrayList<>();
		for (Map.Entry<Integer, Long> ping : pingUsuarios.entrySet()) {
			JsonObject u = buscarUsuario(ping.getKey());
			if (ping.getValue() >= limite && u != null) {
				usuarios.add(autor(u));
			}
		}
		usuarios.sort((a, b) -> a.get("nick").getAsString().compareToIgnoreCase(b.get("nick").getAsString()));
		int invitados = 0;
		for (Long ping : pingInvitados.values()) {
			invitados += ping >= limite ? 1 : 0;
		}
		JsonArray lista = new JsonArray();
		usuarios.forEach(lista::add);
		JsonObject salida = new JsonObject();
		salida.add("usuarios", lista);
		salida.addProperty("numInvitados", invitados);
		return salida;
	}

	private JsonArray enviarReporte(JsonObject cuerpo) {
		exigir(!vacio(texto(cuerpo, "motivo_reporte")), 1, "Indica el motivo del reporte");
		boolean existe = false;
		for (JsonElement e : datos.getAsJsonArray("chat")) {
			existe |= cuerpo.has("idMensaje") && e.getAsJsonObject().get("idMensaje").getAsLong() == cuerpo.get("idMensaje").getAsLong();
		}
		exigir(existe, 1, "El mensaje reportado no existe");
		JsonObject reporte = cuerpo.deepCopy();
		reporte.addProperty("fecha", LocalDateTime.now().format(FORMATO_FECHA));
		datos.getAsJsonArray("reportes").add(reporte);
		return new JsonArray();
	}

	/* ---------------------------------------------------------------- ESCUDOS E IMAGENES */

	// PNG PEQUEÑO DE UN COLOR SACADO DEL ID (O DEL NOMBRE): ESCUDO CON FRANJA BLANCA; LAS DE NOTICIAS, RECTANGULARES
	private byte[] imagen(String ruta) throws Exception {
		byte[] png = imagenes.get(ruta);
		if (png != null) {
			return png;
		}
		String nombre = ruta.substring(ruta.lastIndexOf('/') + 1).replace(".png", "");
		Matcher numero = Pattern.compile("(\\d+)$").matcher(nombre);
		int semilla = numero.find() ? Integer.parseInt(numero.group(1)) : Math.abs(nombre.hashCode() % 1000);
		boolean noticia = ruta.contains("/noticias/");
		int ancho = noticia ? 320 : ruta.contains("/directo_android/") ? 64 : 32;
		int alto = noticia ? 180 : ancho;
		int color = java.awt.Color.HSBtoRGB((semilla * 0.618034f) % 1f, 0.7f, 0.85f);
		BufferedImage img = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < alto; y++) {
			// EL ESCUDO SE ESTRECHA EN PUNTA EN EL ULTIMO TERCIO
			int margen = noticia || y < alto * 2 / 3 ? 0 : (y - alto * 2 / 3) * ancho / 2 / (alto - alto * 2 / 3);
			for (int x = margen; x < ancho - margen; x++) {
				boolean franja = y > alto * 2 / 5 && y < alto * 3 / 5;
				img.setRGB(x, y, franja ? 0xFFFFFFFF : color);
			}
		}
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		ImageIO.write(img, "png", salida);
		png = salida.toByteArray();
		imagenes.put(ruta, png);
		return png;
	}

	/* ---------------------------------------------------------------- UTILIDADES */

	static JsonObject sobre(int codigo, String descripcion, JsonElement respuesta) {
		JsonObject error = new JsonObject();
		error.addProperty("codError", codigo);
		error.addProperty("descripcion", descripcion);
		JsonObject salida = new JsonObject();
		salida.add("error", error);
		salida.add("respuesta", respuesta);
		return salida;
	}

	static void exigir(boolean condicion, int codigo, String descripcion) {
		if (!condicion) {
			throw new FalloServicio(codigo, descripcion);
		}
	}

	static JsonArray lista(JsonElement elemento) {
		JsonArray lista = new JsonArray();
		lista.add(elemento);
		return lista;
	}

	// PAGINA numPag (DESDE 0) DE numElem ELEMENTOS; [] PASADO EL FINAL
	static JsonArray pagina(JsonArray todos, int numPag, int numElem) {
		JsonArray salida = new JsonArray();
		for (int i = Math.max(0, numPag * numElem); i < todos.size() && salida.size() < numElem; i++) {
			salida.add(todos.get(i));
		}
		return salida;
	}

	static String texto(JsonObject o, String campo) {
		return o.has(campo) && !o.get(campo).isJsonNull() ? o.get(campo).getAsString().trim() : null;
	}

	static Integer entero(JsonObject o, String campo) {
		try {
			return o.has(campo) && !o.get(campo).isJsonNull() ? o.get(campo).getAsInt() : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static int entero(Map<String, String> q, String campo, int porDefecto) {
		try {
			return Integer.parseInt(q.get(campo).trim());
		} catch (Exception e) {
			return porDefecto;
		}
	}

	private static boolean vacio(String texto) {
		return texto == null || texto.isEmpty();
	}

	private static Map<String, String> leerQuery(String query) throws Exception {
		Map<String, String> salida = new HashMap<>();
		if (query != null) {
			for (String par : query.split("&")) {
				int igual = par.indexOf('=');
				if (igual > 0) {
					salida.put(URLDecoder.decode(par.substring(0, igual), "UTF-8"), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
				}
			}
		}
		return salida;
	}

	// CUERPO JSON (LO QUE ENVIA LA APP) O, SI NO LO ES, FORMULARIO a=b&c=d
	private static JsonObject leerCuerpo(HttpExchange peticion) throws Exception {
		InputStream entrada = peticion.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int leidos;
		while ((leidos = entrada.read(buffer)) != -1) {
			bytes.write(buffer, 0, leidos);
		}
		String texto = bytes.toString("UTF-8").trim();
		try {
			JsonElement json = JsonParser.parseString(texto);
			if (json.isJsonObject()) {
				return json.getAsJsonObject();
			}
		} catch (Exception e) {
			// NO ES JSON: SE PRUEBA COMO FORMULARIO
		}
		JsonObject formulario = new JsonObject();
		for (Map.Entry<String, String> campo : leerQuery(texto).entrySet()) {
			formulario.addProperty(campo.getKey(), campo.getValue());
		}
		return formulario;
	}

	private static void enviar(HttpExchange peticion, int estado, String tipo, byte[] cuerpo) throws Exception {
		peticion.getResponseHeaders().set("Content-Type", tipo);
		peticion.sendResponseHeaders(estado, cuerpo.length);
		try (OutputStream salida = peticion.getResponseBody()) {
			salida.write(cuerpo);
		}
	}

}
