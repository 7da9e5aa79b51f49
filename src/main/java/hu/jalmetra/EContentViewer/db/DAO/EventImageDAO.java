/*
 * Stores the image URLs of each event in the event_image table and lists them back in the order
 * they were inserted. getInstance shares one DAO on the application context. The inherited insert
 * methods write the rows through getContentValues. Rows have no id of their own, so images are
 * looked up only by event.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;

import java.util.ArrayList;

/**
 * Images of the events (table event_image).
 */
public class EventImageDAO extends DAOBase<EventImage> {

	public static final String TAG = "EventImageDAO";
	public static final String TABLE = "event_image";

	/**
	 * The key (event_id, url) keeps each URL once per event, and insertAll skips a repeated pair.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
			"event_id integer, " +
			"url text, " +
			"PRIMARY KEY (event_id, url))";

	private static EventImageDAO instance;

	public static EventImageDAO getInstance(Context context) {
		if (instance == null) {
			instance = new EventImageDAO(context.getApplicationContext());
		}
		return instance;
	}

	public EventImageDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(EventImage image) {
		ContentValues values = new ContentValues();
		values.put("event_id", image.getEventId());
		values.put("url", image.getUrl());
		return values;
	}

	@Override
	public EventImage initWithContentValues(ContentValues values) {
		EventImage image = new EventImage();
		image.setEventId(ContentValuesHelper.getAsInteger(values, "event_id", 0));
		// A NULL url becomes "", so callers get a string and not null.
		image.setUrl(ContentValuesHelper.getAsString(values, "url", ""));
		return image;
	}

	/**
	 * Images have no id of their own, so this always returns null.
	 */
	@Override
	public EventImage selectById(int id) {
		return null;
	}

	/**
	 * The images of the event in stored order; empty when there is none.
	 */
	public ArrayList<EventImage> selectImagesOfEvent(int eventId) {
		// ORDER BY rowid returns the images in the order they were inserted, so the order of a
		// bulk insert is kept.
		return query("SELECT * FROM " + TABLE + " WHERE event_id=? ORDER BY rowid", new String[] { String.valueOf(eventId) });
	}
}
