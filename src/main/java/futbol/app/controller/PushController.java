/*
 * Handles a tapped Parse push notification. It reads the JSON payload from the intent, parses it
 * with Gson into either a live-match notification or a general one, and stores it on the
 * application object. It then brings MainDrawer to the front. The two static helpers show the
 * matching dialog for a notification, each only when its key field is present.
 */
package futbol.app.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.parse.ParsePushBroadcastReceiver;

import futbol.app.MainDrawer;
import futbol.app.application.AnalyticsApp;
import futbol.app.bo.Notificacion;
import futbol.app.bo.NotificacionDirecto;
import futbol.app.widget.DirectoDialog;
import futbol.app.widget.NotificacionDialog;

public class PushController extends ParsePushBroadcastReceiver{

	@Override
	public void onPushOpen(Context context, Intent intent) {
		
		// Returns without opening anything unless the application is an AnalyticsApp, since the
		// parsed payload is stored there.
		if (context == null || !(context.getApplicationContext() instanceof AnalyticsApp)) {
	        return;
	    }
		
	    Bundle mBundle = intent.getExtras();
	    
	    Log.i("Notificacion", "Notificacion");
	    
	    if (mBundle != null ){
	    	String mData = mBundle.getString("com.parse.Data");
			
			System.out.println("DATA : xxxxx : " + mData);
			if (mData != null && !mData.equals("")){
				Gson gson = new Gson();

				//Directo
				if (mData.contains("\"directo\"")) {
					// Reached whenever the raw payload text contains the quoted key directo
					// anywhere, even nested, and parsed as NotificacionDirecto; every other
					// non-empty payload becomes a Notificacion.
					NotificacionDirecto notificacionDirecto = gson.fromJson(mData, NotificacionDirecto.class);
					((AnalyticsApp)context.getApplicationContext()).setNotificacion(notificacionDirecto);
				}
				else{
					Notificacion notificacion = gson.fromJson(mData, Notificacion.class);
					((AnalyticsApp)context.getApplicationContext()).setNotificacion(notificacion);
				}
			}
	    }
	    
	    Intent mainIntent = new Intent(context, MainDrawer.class);
	    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(mainIntent);
	}	
	
	public static void loadNotificacion(Context context, Notificacion notificacion) {
		if (notificacion != null && notificacion.getAlert() != null){
			 new NotificacionDialog(context, notificacion).show();
		}
    }
	
	public static void loadDirectoNotifiacion(Context context, NotificacionDirecto notificacionDirecto) {
			if (notificacionDirecto != null && notificacionDirecto.getDirecto() != null){
				 new DirectoDialog(context, notificacionDirecto).show();
			}
		
    }

}
