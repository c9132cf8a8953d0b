/*
 * Adds a match to the device calendar as an event through the calendar content provider. It uses
 * CalendarContract columns on API 14 and later, and raw column names and URIs on older versions.
 * Each path first looks up a calendar id and returns false when none is found. Otherwise it
 * inserts a two-hour event starting at the match date and, if alarma is set, adds a reminder row
 * for the new event id before returning true.
 */
package futbol.app.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.format.Time;

import futbol.app.R;
import futbol.app.bo.Evento;

import java.util.Date;

public class UtilAgenda {

	/**
	 * Metodo para añadir a la agenda un evento.
	 * 
	 * @param evento
	 * @param ctx
	 * @param alarma
	 */
	public static boolean addEvento(Evento evento, Context ctx, boolean alarma) {

		// This initial value is always overwritten by one of the two branches.
		boolean salida = true;

		//SDK actual 
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;

		Date fecha = evento.getFecha();

		// ICE_CREAM_SANDWICH (API 14) is the level at which CalendarContract becomes available.
		if (currentapiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			salida = addEventoApi14(evento, fecha, ctx, currentapiVersion, alarma);
		} else {
			salida = addEventoApi4(evento, fecha, ctx, currentapiVersion, alarma);
		}
		return salida;
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	private static boolean addEventoApi14(Evento evento, Date fecha, Context ctx, int currentapiVersion,
			boolean alarma) {

		// Takes the first visible calendar with the lowest _ID; -1 means no calendar qualified.
		long idCalendario = getCalendarIdApi14(ctx);
		// Sin calendario visible no se puede añadir el evento
		if (idCalendario == -1) {
			return false;
		}

		ContentResolver cr = ctx.getContentResolver();
		ContentValues event = new ContentValues();
		event.put(CalendarContract.Events.CALENDAR_ID, idCalendario);
		if (alarma) {
			event.put(CalendarContract.Events.HAS_ALARM, 1);
		} else {
			event.put(CalendarContract.Events.HAS_ALARM, 0);
		}
		// The title is formatted with the local and visiting team names, while the description is
		// a fixed string.
		event.put(CalendarContract.Events.TITLE, ctx.getString(R.string.directo_agenda_descr,
				evento.getEquipoLocal(), evento.getEquipoVisitante()));
		event.put(CalendarContract.Events.DESCRIPTION, ctx.getString(R.string.directo_agenda_titulo));
		event.put(CalendarContract.Events.DTSTART, fecha.getTime());
		// 2 horas
		event.put(CalendarContract.Events.DTEND, fecha.getTime() + 2 * 60 * 60 * 1000);
		// The provider requires a time zone when an event is inserted on this API.
		event.put(CalendarContract.Events.EVENT_TIMEZONE, Time.getCurrentTimezone());

		Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, event);
		// The new event's id is the last path segment of the returned row URI, and the reminder
		// row needs it.
		long eventID = Long.parseLong(uri.getLastPathSegment());

		if (alarma) {
			ContentValues reminders = new ContentValues();
			reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
			reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
			// The alert fires 1 minute before the start time.
			reminders.put(CalendarContract.Reminders.MINUTES, 1);
			cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);
		}

		return true;

	}

	private static boolean addEventoApi4(Evento evento, Date fecha, Context ctx, int currentapiVersion,
			boolean alarma) {
		Uri uri;

		// get the calendarID is important
		long idCalendario = getCalendarIdApi4(ctx);
		if (idCalendario == -1) {
			return false;
		}

		ContentResolver cr = ctx.getContentResolver();
		ContentValues event = new ContentValues();
		// Older providers use these literal column names in place of CalendarContract constants.
		event.put("calendar_id", idCalendario);
		if (alarma) {
			event.put("hasAlarm", 1);
		} else {
			event.put("hasAlarm", 0);
		}
		// Here the title uses the same fixed string as the description, unlike the API 14 path,
		// which puts the team names in the title.
		event.put("title", ctx.getString(R.string.directo_agenda_titulo));
		event.put("description", ctx.getString(R.string.directo_agenda_titulo));
		event.put("dtstart", fecha.getTime());
		// 2 horas
		event.put("dtend", fecha.getTime() + 2 * 60 * 60 * 1000);

		// From FROYO (API 8) on, the provider authority is com.android.calendar; before that it is
		// "calendar".
		if (currentapiVersion >= android.os.Build.VERSION_CODES.FROYO) {
			uri = cr.insert(Uri.parse("content://com.android.calendar/events"), event);
		} else {
			uri = cr.insert(Uri.parse("content://calendar/events"), event);
		}

		long eventID = Long.parseLong(uri.getLastPathSegment());

		if (alarma) {
			String reminderUriString = null;
			if (currentapiVersion >= android.os.Build.VERSION_CODES.FROYO) {
				reminderUriString = "content://com.android.calendar/reminders";
			} else {
				reminderUriString = "content://calendar/reminders";
			}
			ContentValues reminderValues = new ContentValues();

			reminderValues.put("event_id", eventID);
			// 0 minutes puts the reminder at the event start.
			reminderValues.put("minutes", 0);
			reminderValues.put("method", 1);

			ctx.getApplicationContext().getContentResolver().insert(Uri.parse(reminderUriString), reminderValues);
		}
		return true;
	}

	@SuppressLint("NewApi")
	private static long getCalendarIdApi14(Context ctx) {
		String projection[] = { CalendarContract.Calendars._ID, CalendarContract.Calendars.NAME,
				CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.ACCOUNT_TYPE };
		// Only calendars marked visible are considered, sorted by ascending id; only column 0 (the
		// id) is read.
		Cursor calCursor = ctx.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, projection,
				CalendarContract.Calendars.VISIBLE + " = 1", null, CalendarContract.Calendars._ID + " ASC");
		// An empty result gives -1, and the cursor is closed on both paths.
		if (calCursor.moveToFirst()) {
			Long result = calCursor.getLong(0);
			calCursor.close();
			return result;
		}
		calCursor.close();
		return -1;
	}

	private static long getCalendarIdApi4(Context ctx) {
		String CALENDER_URL = "content://com.android.calendar/calendars";
		// Antes de FROYO el proveedor del calendario es "calendar", como en addEventoApi4
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			CALENDER_URL = "content://calendar/calendars";
		}
		String[] COLUMNS = new String[] { "_id", "name" };

		// There is no filter or sort order here, so this takes the provider's first row even if
		// that calendar is hidden.
		Cursor cursor = ctx.getContentResolver().query(Uri.parse(CALENDER_URL), COLUMNS, null, null, null);
		if (cursor.moveToFirst()) {
			Long result = cursor.getLong(0);
			cursor.close();
			return result;
		}
		cursor.close();
		return -1;
	}

}
