package futbol.app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.Toast;

import futbol.app.R;
import futbol.app.bo.Radio;

import java.security.MessageDigest;
import java.util.List;

public class Utils {

	// CONVIERTE DP EN PIXELES
	public static int dpInPixel(int dp, Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	// BUSCA ENTRE LAS RADIOS GUARDADAS LA QUE TIENE ESA URL
	public static Radio findRadioByUrl(String url, Context context) {
		List<Radio> radios = UtilPreferencias.getRadiosInPref(context);
		if (radios != null && url != null) {
			for (Radio radio : radios) {
				if (url.equals(radio.getUrl())) {
					return radio;
				}
			}
		}
		return null;
	}

	// MUESTRA UN DIALOGO DE CARGA Y LO DEVUELVE
	public static ProgressDialog showProgressDialog(Context context, int titulo, int mensaje, boolean cancelable) {
		return ProgressDialog.show(context, context.getString(titulo), context.getString(mensaje), true, cancelable);
	}

	// COMPARTIR UNA URL EN FACEBOOK
	public static void shareWithFacebook(Context context, String url) {
		compartir(context, url, context.getString(R.string.compartir_con_facebook));
	}

	// COMPARTIR UN TEXTO EN TWITTER
	public static void shareWithTwitter(Context context, String texto) {
		compartir(context, texto, context.getString(R.string.compartir_con_twitter));
	}

	private static void compartir(Context context, String texto, String titulo) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, texto);
		context.startActivity(Intent.createChooser(intent, titulo));
	}

	// HASH MD5 EN HEXADECIMAL EN MINUSCULAS
	public static String md5(String texto) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] hash = md.digest(texto.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	// COMPRUEBA EL EMAIL Y AVISA AL USUARIO SI NO ES VALIDO
	public static boolean isValidEmail(Context context, String email) {
		if (email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			return true;
		}
		Toast.makeText(context, R.string.registro_email_error, Toast.LENGTH_SHORT).show();
		return false;
	}

}
