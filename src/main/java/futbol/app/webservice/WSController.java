/*
 * HTTP helper for the JSON services. getWS and postWS open an HttpURLConnection with 15-second
 * connect and read timeouts, read the whole body through leerRespuesta and parse it into a
 * JSONObject. On any exception they log it and return null. postWS first turns its argument into a
 * UTF-8 JSON body with Gson. leerRespuesta is package-visible so TwitterController reuses it for
 * raw strings.
 */
package futbol.app.webservice;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WSController {

	private static final int TIMEOUT = 15000;

	// LLAMADA GET: DEVUELVE EL JSON DE RESPUESTA O NULL SI FALLA
	public JSONObject getWS(Context context, String url) {
		HttpURLConnection conexion = null;
		try {
			conexion = (HttpURLConnection) new URL(url).openConnection();
			conexion.setConnectTimeout(TIMEOUT);
			conexion.setReadTimeout(TIMEOUT);
			conexion.setRequestMethod("GET");
			// A status of 400 or more makes getInputStream throw, so server errors end in null
			// just like an unparsable body.
			return new JSONObject(leerRespuesta(conexion));
		} catch (Exception e) {
			Log.e("WSController", "Error en GET " + url, e);
			return null;
		} finally {
			if (conexion != null) {
				conexion.disconnect();
			}
		}
	}

	// LLAMADA POST CON EL OBJETO EN JSON: DEVUELVE EL JSON DE RESPUESTA O NULL SI FALLA
	public JSONObject postWS(Context context, String url, Object objeto) {
		HttpURLConnection conexion = null;
		try {
			byte[] cuerpo = new Gson().toJson(objeto).getBytes("UTF-8");
			conexion = (HttpURLConnection) new URL(url).openConnection();
			conexion.setConnectTimeout(TIMEOUT);
			conexion.setReadTimeout(TIMEOUT);
			conexion.setRequestMethod("POST");
			conexion.setDoOutput(true);
			conexion.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream os = conexion.getOutputStream();
			os.write(cuerpo);
			// The body must be fully written and the stream closed before the response is read.
			os.close();
			return new JSONObject(leerRespuesta(conexion));
		} catch (Exception e) {
			Log.e("WSController", "Error en POST " + url, e);
			return null;
		} finally {
			if (conexion != null) {
				conexion.disconnect();
			}
		}
	}

	static String leerRespuesta(HttpURLConnection conexion) throws Exception {
		InputStream is = conexion.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int leidos;
		while ((leidos = is.read(buffer)) != -1) {
			bos.write(buffer, 0, leidos);
		}
		is.close();
		// Decodes only after all bytes are collected, so a multi-byte UTF-8 character split across
		// two 4096-byte reads stays intact.
		return bos.toString("UTF-8");
	}

}
