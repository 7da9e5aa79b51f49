/*
 * Reads and writes event categories, stored with one row per language, and reads the links between
 * events and categories. getInstance shares one DAO on the application context. The base query
 * helpers turn each row into an EventCategory through initWithContentValues, which turns the
 * integer id into a String. selectAll returns null instead of an empty list, so callers must check
 * for null. The event_to_category table is only created and joined here, and the rows of this
 * class are written through the inherited insert methods.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Event categories (table event_category, key id + lang) and the categories of each event
 * (table event_to_category).
 */
public class EventCategoryDAO extends DAOBase<EventCategory> {

	public static final String TAG = "EventCategoryDAO";
	public static final String TABLE = "event_category";
	/**
	 * The link table is joined here, and EventInstanceDAO also uses it for its category filter.
	 */
	public static final String EVENT_TO_CATEGORY = "event_to_category";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
			"id integer, " +
			"lang text, " +
			"name text, " +
			"PRIMARY KEY (id, lang))";

	/**
	 * The key (event_id, category_id) stores each event–category pair only once.
	 */
	public static final String CREATE_EVENT_TO_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS " + EVENT_TO_CATEGORY + "(" +
			"event_id integer, " +
			"category_id integer, " +
			"PRIMARY KEY (event_id, category_id))";

	private static EventCategoryDAO instance;

	public static EventCategoryDAO getInstance(Context context) {
		if (instance == null) {
			instance = new EventCategoryDAO(context.getApplicationContext());
		}
		return instance;
	}

	public EventCategoryDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(EventCategory category) {
		ContentValues values = new ContentValues();
		values.put("id", category.getId());
		values.put("lang", category.getLang());
		values.put("name", category.getName());
		return values;
	}

	@Override
	public EventCategory initWithContentValues(ContentValues values) {
		EventCategory category = new EventCategory();
		// The column is read as an int and kept as text, so a missing id becomes "0".
		category.setId(String.valueOf(ContentValuesHelper.getAsInteger(values, "id", 0)));
		category.setLang(ContentValuesHelper.getAsString(values, "lang", ""));
		category.setName(ContentValuesHelper.getAsString(values, "name", ""));
		return category;
	}

	@Override
	public EventCategory selectById(int id) {
		return queryFirst("SELECT * FROM " + TABLE + " WHERE id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * The categories in the language by name, or null when there is none (the events are not
	 * downloaded yet).
	 */
	public List<EventCategory> selectAll(String lang) {
		List<EventCategory> categories = query("SELECT * FROM " + TABLE + " WHERE lang=? ORDER BY name", new String[] { lang });
		// An empty result is returned as null, so callers must check for null before they iterate.
		return categories.isEmpty() ? null : categories;
	}

	/**
	 * Every category id, each once.
	 */
	public ArrayList<Integer> selectAllIds() {
		// GROUP BY merges the language rows: id 3 stored in two languages comes back as a single
		// 3.
		return queryIds("SELECT id FROM " + TABLE + " GROUP BY id ORDER BY id", null);
	}

	/**
	 * The categories of the event.
	 */
	public List<EventCategory> selectCategoriesToEvent(int eventId) {
		// The join matches on id only, so a category stored in two languages comes back twice for
		// the event; ORDER BY c.id keeps those rows next to each other.
		String sql = "SELECT c.* FROM " + TABLE + " c " +
				"INNER JOIN " + EVENT_TO_CATEGORY + " ec ON ec.category_id = c.id " +
				"WHERE ec.event_id=? ORDER BY c.id";
		return query(sql, new String[] { String.valueOf(eventId) });
	}
}
