/*
 * Process-wide application object with three jobs. onCreate sets up the Parse client with the app
 * id, client key and server URL before any activity runs. getTracker builds one Google Analytics
 * tracker per TrackerName on first request and caches it. A pending push Notificacion can also be
 * parked here for a later screen to read.
 */
package futbol.app.application;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;

import futbol.app.bo.Notificacion;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsApp extends Application {

	// DATOS DE PARSE Y ANALYTICS
	private static final String APPLICATION_ID = "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX";
	private static final String CLIENT_KEY = "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX";
	private static final String SERVER_URL = "http://parse.example/parse/";
	private static final String TRACKING_ID = "UA-XXXXXXXX-X";

	public enum TrackerName {
		APP_TRACKER
	}

	private Map<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	// NOTIFICACION PUSH PENDIENTE DE MOSTRAR
	private Notificacion notificacion;

	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(APPLICATION_ID)
				.clientKey(CLIENT_KEY)
				.server(SERVER_URL)
				.build());
	}

	/**
	 * Synchronized so two threads asking for the same name at once cannot each create and store a
	 * tracker; after the first call the cached one is returned.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!trackers.containsKey(trackerId)) {
			Tracker t = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
			trackers.put(trackerId, t);
		}
		return trackers.get(trackerId);
	}

	public Notificacion getNotificacion() {
		return notificacion;
	}

	public void setNotificacion(Notificacion notificacion) {
		this.notificacion = notificacion;
	}

}
