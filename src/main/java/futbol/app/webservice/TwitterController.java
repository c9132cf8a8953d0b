package futbol.app.webservice;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class TwitterController {

	// ID DEL ULTIMO TWEET CARGADO (INCLUSIVE); NULL EMPIEZA POR EL MAS RECIENTE
	private static Long idMax;

	public static void setIdMax(Long idMax) {
		TwitterController.idMax = idMax;
	}

	// DEVUELVE EL JSON (ARRAY DE TWEETS) DE LA CUENTA O NULL SI FALLA
	public static String getTwitterStream(String screenName) {
		String url = "http://service.example/app/servicios/" + Webservices.TWITTER + screenName
				+ (idMax != null ? "&max_id=" + idMax : "");
		HttpURLConnection conexion = null;
		try {
			conexion = (HttpURLConnection) new URL(url).openConnection();
			conexion.setConnectTimeout(15000);
			conexion.setReadTimeout(15000);
			conexion.setRequestMethod("GET");
			return WSController.leerRespuesta(conexion);
		} catch (Exception e) {
			Log.e("TwitterController", "Error en GET " + url, e);
			return null;
		} finally {
			if (conexion != null) {
				conexion.disconnect();
			}
		}
	}

}
