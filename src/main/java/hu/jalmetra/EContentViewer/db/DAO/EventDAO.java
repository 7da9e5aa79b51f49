/*
 * Converts events between their bean and the event table, which holds one row per event and
 * language with a title, a place and coordinates. getInstance shares one DAO on the application
 * context. The base query helpers call initWithContentValues for each row. selectByPriKey looks up
 * the exact event and language pair, and selectById takes the first row of any language.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.db.Bean.Event;

/**
 * Events (table event, key event_id + lang).
 */
public class EventDAO extends DAOBase<Event> {

	public static final String TAG = "EventDAO";
	public static final String TABLE = "event";

	/**
	 * latitude and longitude are REAL columns, and EventInstanceDAO joins this table on (event_id,
	 * lang) to search titles.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
			"event_id integer, " +
			"lang text, " +
			"title text, " +
			"location text, " +
			"latitude real, " +
			"longitude real, " +
			"PRIMARY KEY (event_id, lang))";

	private static EventDAO instance;

	public static EventDAO getInstance(Context context) {
		if (instance == null) {
			instance = new EventDAO(context.getApplicationContext());
		}
		return instance;
	}

	public EventDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(Event event) {
		ContentValues values = new ContentValues();
		values.put("event_id", event.getEventId());
		values.put("lang", event.getLang());
		values.put("title", event.getTitle());
		values.put("location", event.getLocation());
		// The coordinates are stored as doubles and read back with getAsDouble.
		values.put("latitude", event.getLatitude());
		values.put("longitude", event.getLongitude());
		return values;
	}

	@Override
	public Event initWithContentValues(ContentValues values) {
		Event event = new Event();
		event.setEventId(ContentValuesHelper.getAsInteger(values, "event_id", 0));
		event.setLang(ContentValuesHelper.getAsString(values, "lang", ""));
		event.setTitle(ContentValuesHelper.getAsString(values, "title", ""));
		event.setLocation(ContentValuesHelper.getAsString(values, "location", ""));
		// A NULL coordinate is read back as 0 rather than null, so a missing position looks like
		// 0,0.
		event.setLatitude(getAsDouble(values, "latitude"));
		event.setLongitude(getAsDouble(values, "longitude"));
		return event;
	}

	@Override
	public Event selectById(int id) {
		// With one row per language, this returns the row the cursor gives first.
		return queryFirst("SELECT * FROM " + TABLE + " WHERE event_id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * The event in the given language, or null.
	 */
	public Event selectByPriKey(int eventId, String lang) {
		return queryFirst("SELECT * FROM " + TABLE + " WHERE event_id=? AND lang=?", new String[] { String.valueOf(eventId), lang });
	}
}
