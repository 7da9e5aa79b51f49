package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * Occurrences of the events (table event_instance): start_date and end_date in epoch ms. An event
 * is the child of another when its event_params.parent_id names that event.
 */
public class EventInstanceDAO extends DAOBase<EventInstance> {

	public static final String TAG = "EventInstanceDAO";
	public static final String TABLE = "event_instance";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
			"event_instance_id integer primary key not null, " +
			"event_id integer, " +
			"lang text, " +
			"start_date integer, " +
			"end_date integer)";

	private static EventInstanceDAO instance;

	public static EventInstanceDAO getInstance(Context context) {
		if (instance == null) {
			instance = new EventInstanceDAO(context.getApplicationContext());
		}
		return instance;
	}

	public EventInstanceDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(EventInstance eventInstance) {
		ContentValues values = new ContentValues();
		values.put("event_instance_id", eventInstance.getEventInstanceId());
		values.put("event_id", eventInstance.getEventId());
		values.put("lang", eventInstance.getLang());
		values.put("start_date", eventInstance.getStart());
		values.put("end_date", eventInstance.getEnd());
		return values;
	}

	@Override
	public EventInstance initWithContentValues(ContentValues values) {
		EventInstance eventInstance = new EventInstance();
		eventInstance.setEventInstanceId(ContentValuesHelper.getAsInteger(values, "event_instance_id", 0));
		eventInstance.setEventId(String.valueOf(ContentValuesHelper.getAsInteger(values, "event_id", 0)));
		eventInstance.setLang(ContentValuesHelper.getAsString(values, "lang", ""));
		eventInstance.setStart(ContentValuesHelper.getAsLong(values, "start_date", 0L));
		eventInstance.setEnd(ContentValuesHelper.getAsLong(values, "end_date", 0L));
		return eventInstance;
	}

	@Override
	public EventInstance selectById(int id) {
		return getEventInstanceById(id);
	}

	/**
	 * The instance with this id (ids are unique across languages), or null.
	 */
	public EventInstance getEventInstanceById(int id) {
		return queryFirst("SELECT * FROM " + TABLE + " WHERE event_instance_id=?", new String[] { String.valueOf(id) });
	}

	public EventInstance selectByIdAndLang(int id, String lang) {
		return queryFirst("SELECT * FROM " + TABLE + " WHERE event_instance_id=? AND lang=?", new String[] { String.valueOf(id), lang });
	}

	/**
	 * The instances of the events whose parent is the given event, by start; empty when there is
	 * none.
	 */
	public List<EventInstance> selectEventInstancesByParentId(int eventId) {
		String sql = "SELECT i.* FROM " + TABLE + " i " +
				"INNER JOIN " + EventParamsDAO.TABLE + " p ON p.event_id = i.event_id " +
				"WHERE p.parent_id=? ORDER BY i.start_date";
		return query(sql, new String[] { String.valueOf(eventId) });
	}

	/**
	 * Ids of the instances in the language that overlap the period from..to (epoch ms), whose event
	 * title contains searchWord (null matches all) and that belong to one of the categories (null
	 * or empty: any category), by start then title.
	 */
	public ArrayList<Integer> selectEventInstancesBySearchWord(ArrayList<Integer> categoryIds, String lang, String searchWord, long from, long to) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(lang);
		args.add("%" + (searchWord == null ? "" : searchWord) + "%");
		args.add(String.valueOf(to));
		args.add(String.valueOf(from));
		String sql = "SELECT i.event_instance_id FROM " + TABLE + " i " +
				"INNER JOIN " + EventDAO.TABLE + " e ON e.event_id = i.event_id AND e.lang = i.lang " +
				"WHERE i.lang=? AND e.title LIKE ? AND i.start_date<=? AND i.end_date>=? ";
		if (categoryIds != null && !categoryIds.isEmpty()) {
			sql += "AND EXISTS (SELECT 1 FROM " + EventCategoryDAO.EVENT_TO_CATEGORY + " c " +
					"WHERE c.event_id = i.event_id AND c.category_id IN (" + inClause(categoryIds, args) + ")) ";
		}
		sql += "ORDER BY i.start_date, e.title";
		return queryIds(sql, args.toArray(new String[args.size()]));
	}
}
