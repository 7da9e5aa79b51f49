/*
 * Stores and reads the extra details of one event as a single row of event_params keyed by
 * event_id. getContentValues flattens an EventParams into column values and writes the phone,
 * email and YouTube lists as JSON text with Gson. initWithContentValues rebuilds the object and
 * parses those three columns back through toList. Lookups go through selectByEventId, which the
 * generic selectById also calls, and return at most one row because event_id is the primary key.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of the events (table event_params, one row per event id). phones, emails and
 * youtube_urls are JSON lists of strings.
 */
public class EventParamsDAO extends DAOBase<EventParams> {

	public static final String TAG = "EventParamsDAO";
	public static final String TABLE = "event_params";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
			"event_id integer primary key not null, " +
			"city text, " +
			"address text, " +
			"location_name text, " +
			"long_description text, " +
			"phones text, " +
			"emails text, " +
			"homepage_url text, " +
			"parent_id integer, " +
			"facebook_url text, " +
			"facebook_event_url text, " +
			"instagram_url text, " +
			"youtube_urls text, " +
			"ticket_url text)";

	private static EventParamsDAO instance;

	/**
	 * Lazily creates one shared instance on first call. The application context is passed down
	 * instead of the caller's, so the static field does not keep a shorter-lived Activity or
	 * Service alive.
	 */
	public static EventParamsDAO getInstance(Context context) {
		if (instance == null) {
			instance = new EventParamsDAO(context.getApplicationContext());
		}
		return instance;
	}

	public EventParamsDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(EventParams params) {
		ContentValues values = new ContentValues();
		Gson gson = new Gson();
		values.put("event_id", params.getEventId());
		values.put("city", params.getCity());
		values.put("address", params.getAddress());
		values.put("location_name", params.getLocationName());
		values.put("long_description", params.getLongDescription());
		// Gson writes a null list as the text null, which toList later reads back as an empty
		// list. A list such as ["a", "b"] is stored as that JSON array.
		values.put("phones", gson.toJson(params.getPhones()));
		values.put("emails", gson.toJson(params.getEmails()));
		values.put("homepage_url", params.getHomepageUrl());
		values.put("parent_id", params.getParentId());
		values.put("facebook_url", params.getFacebookUrl());
		values.put("facebook_event_url", params.getFacebookEventUrl());
		values.put("instagram_url", params.getInstagramUrl());
		values.put("youtube_urls", gson.toJson(params.getYoutubeUrls()));
		values.put("ticket_url", params.getTicketUrl());
		return values;
	}

	/**
	 * The lists are never null: a NULL column gives an empty list.
	 */
	@Override
	public EventParams initWithContentValues(ContentValues values) {
		EventParams params = new EventParams();
		// The third argument is the fallback for a missing or NULL integer column, so an
		// EventParams read from a partial row gets event_id 0 and parent_id 0.
		params.setEventId(ContentValuesHelper.getAsInteger(values, "event_id", 0));
		params.setCity(values.getAsString("city"));
		params.setAddress(values.getAsString("address"));
		params.setLocationName(values.getAsString("location_name"));
		params.setLongDescription(values.getAsString("long_description"));
		params.setPhones(toList(values.getAsString("phones")));
		params.setEmails(toList(values.getAsString("emails")));
		params.setHomepageUrl(values.getAsString("homepage_url"));
		params.setParentId(ContentValuesHelper.getAsInteger(values, "parent_id", 0));
		params.setFacebookUrl(values.getAsString("facebook_url"));
		params.setFacebookEventUrl(values.getAsString("facebook_event_url"));
		params.setInstagramUrl(values.getAsString("instagram_url"));
		params.setYoutubeUrls(toList(values.getAsString("youtube_urls")));
		params.setTicketUrl(values.getAsString("ticket_url"));
		return params;
	}

	@Override
	public EventParams selectById(int id) {
		return selectByEventId(id);
	}

	/**
	 * The details of the event, or null.
	 */
	public EventParams selectByEventId(int eventId) {
		return queryFirst("SELECT * FROM " + TABLE + " WHERE event_id=?", new String[] { String.valueOf(eventId) });
	}

	/**
	 * Parses a JSON array of strings. The anonymous TypeToken subclass keeps the List<String>
	 * element type, which erasure would otherwise drop. Gson returns null for null input and for
	 * the JSON null, and that case becomes a new empty ArrayList.
	 */
	private static List<String> toList(String json) {
		List<String> list = new Gson().fromJson(json, new TypeToken<List<String>>(){}.getType());
		return list == null ? new ArrayList<String>() : list;
	}
}
