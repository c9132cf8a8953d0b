/*
 * Saves and reads app values in the private "key_settings" SharedPreferences file, each value
 * stored as Gson JSON under its own key. A getter returns null when its key was never written,
 * because Gson parses a null string to null. Every setter commits synchronously. getUuid builds a
 * device id once, from the wifi MAC or a random UUID, and caches it under "key_uuid".
 */
package futbol.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import futbol.app.bo.Radio;
import futbol.app.bo.Usuario;

import java.lang.reflect.Type;
import java.util.List;
import java.util.UUID;

/** CLASE QUE AGRUPA LOS METODOS QUE PERMITEN GARDAR PREFERENCIAS.
* LAS PREFERENCIAS IRAN ASOCIADAS A LA VARIABLE SETTINGS QUE SIEMPRE SERA LA MISMA. */
public class UtilPreferencias {

	// LAST ID DE LOS MESAJES CONSULTADOS EN CHAT
	public static void setLastIdMessage(Context ctx, Long idmsg) {
        SharedPreferences settings = ctx.getSharedPreferences(
                "key_settings", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        // SE GUARDA COMO JSON PARA QUE getLastIdMessage PUEDA LEERLO
        Gson gson = new Gson();
        // A Long becomes a plain number, so 42 is stored as "42".
        editor.putString("KEY_LAST_ID_MESSAGE", gson.toJson(idmsg));
        // commit writes on the calling thread before it returns.
        editor.commit();
    }
    public static Long getLastIdMessage(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                "key_settings", Context.MODE_PRIVATE);
        Gson gson = new Gson();

        String json = settings.getString("KEY_LAST_ID_MESSAGE", null);
        // With nothing stored, this returns null, not 0.
        Long lastIdMessage = gson.fromJson(json, Long.class);

        return lastIdMessage;
    }


	// USUARIO PREFERENCIAS
	public static Usuario getUsuario(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(
				"key_settings", Context.MODE_PRIVATE);
		Gson gson = new Gson();

		String json = settings.getString("key_usuario", null);
		// Returns null if no user was ever saved.
		Usuario usuario = gson.fromJson(json, Usuario.class);

		return usuario;

	}

	public static void setUsuario(Context ctx, Usuario usuario) {
		SharedPreferences settings = ctx.getSharedPreferences(
				"key_settings", Context.MODE_PRIVATE);
		Editor editor = settings.edit();

		Gson gson = new Gson();
		// USUARIO
		String usuarioString = gson.toJson(usuario);
		editor.putString("key_usuario", usuarioString);

		editor.commit();

	}

	//RECUPERAR UUID DEL MOVIL
	public static String getUuid(Context ctx) {
		SharedPreferences sharedPrefs = ctx.getSharedPreferences("key_settings", Context.MODE_PRIVATE);
		String uniqueID = sharedPrefs.getString("key_uuid",  null);
		// The id is computed only on the first call; later calls return the stored value.
		if (uniqueID == null) {
			uniqueID = getMacAddress(ctx);
			// DESDE ANDROID 6 TODOS LOS MOVILES DAN LA MISMA MAC: NO IDENTIFICA AL MOVIL
			if(uniqueID == null || uniqueID.equals("") || uniqueID.equals("02:00:00:00:00:00")){
				// The random UUID stands in when no usable MAC is available.
				uniqueID = UUID.randomUUID().toString();
			}
			Editor editor = sharedPrefs.edit();
			editor.putString("key_uuid", uniqueID);
			editor.commit();
		}
		return uniqueID;

	}


	// METODO PARA RECUPERAR MAC WIFI
	private static String getMacAddress(Context ctx) {

		String res;
		// RECUPERAR LA MAC DEVICE
		WifiManager wifiManager = (WifiManager) ctx.getSystemService(
				Context.WIFI_SERVICE);

		// When wifi is off, it is switched on just long enough to read the MAC and then switched
		// off again, which needs the CHANGE_WIFI_STATE permission.
		if(wifiManager.isWifiEnabled()){
			WifiInfo info = wifiManager.getConnectionInfo();
			res = info.getMacAddress();
		}
		else{
			wifiManager.setWifiEnabled(true);
			WifiInfo info = wifiManager.getConnectionInfo();
			res = info.getMacAddress();
			wifiManager.setWifiEnabled(false);
		}

		return res;
	}



	    // RADIOS PREFERENCIAS
    public static List<Radio> getRadiosInPref(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                "key_settings", Context.MODE_PRIVATE);
        Gson gson = new Gson();

        String json = settings.getString("key_radios", null);
        // The anonymous TypeToken subclass keeps the generic List<Radio> type, which is otherwise
        // erased, so that Gson builds Radio elements rather than maps.
        Type type = new TypeToken<List<Radio>>() {
        }.getType();
        // Returns null if the list was never saved.
        List<Radio> radioList = gson.fromJson(json, type);

        return radioList;

    }

    public static void setRadiosInPref(Context ctx, List<Radio> radioList) {
        SharedPreferences settings = ctx.getSharedPreferences(
                "key_settings", Context.MODE_PRIVATE);
        Editor editor = settings.edit();

        Gson gson = new Gson();
        // RADIO
        String radioListString = gson.toJson(radioList);
        editor.putString("key_radios", radioListString);

        editor.commit();

    }


    // RADIO ACTUAL PREFERENCIAS
    public static Radio getRadioActualInPref(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(
                "key_settings", Context.MODE_PRIVATE);
        Gson gson = new Gson();

        String json = settings.getString("key_radios_actual", null);
        // After RadioService clears the value with null, this returns null again.
        Radio radio = gson.fromJson(json, Radio.class);

        return radio;

    }

    public static void setRadioActualInPref(Context ctx, Radio radioActual) {
        SharedPreferences settings = ctx.getSharedPreferences(
                "key_settings", Context.MODE_PRIVATE);
        Editor editor = settings.edit();

        Gson gson = new Gson();
        // RADIO
        String radioListString = gson.toJson(radioActual);
        editor.putString("key_radios_actual", radioListString);

        editor.commit();
    }

	// AYUDA LISTADO DE LIGAS
	public static Boolean getHelpClasif(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(
				"key_settings", Context.MODE_PRIVATE);
		Gson gson = new Gson();

		String json = settings.getString("KEY_HELP_CLASIF", null);
		// Null means the value was never stored, which is different from false.
		Boolean help = gson.fromJson(json, Boolean.class);

		return help;

	}

	public static void setHelpClasif(Context ctx, Boolean help) {
		SharedPreferences settings = ctx.getSharedPreferences(
				"key_settings", Context.MODE_PRIVATE);
		Editor editor = settings.edit();

		Gson gson = new Gson();
		// A Boolean is stored as "true" or "false", or as "null" when it is null.
		String radioListString = gson.toJson(help);
		editor.putString("KEY_HELP_CLASIF", radioListString);

		editor.commit();

	}



	// AYUDA CHAT
	public static Boolean getHelpChat(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(
				"key_settings", Context.MODE_PRIVATE);
		Gson gson = new Gson();

		String json = settings.getString("KEY_HELP_CHAT", null);
		// Null means the chat help flag was never stored.
		Boolean help = gson.fromJson(json, Boolean.class);

		return help;

	}

	public static void setHelpChat(Context ctx, Boolean help) {
		SharedPreferences settings = ctx.getSharedPreferences(
				"key_settings", Context.MODE_PRIVATE);
		Editor editor = settings.edit();

		Gson gson = new Gson();
		String radioListString = gson.toJson(help);
		editor.putString("KEY_HELP_CHAT", radioListString);

		editor.commit();

	}




}
