/*
 * Converts between Project objects and project rows, one row per project and language. Each row
 * holds the project's page ids, publish dates, default language and timezone, and its collect
 * flags. initWithContentValues passes every column to the Project constructor in the table's
 * column order. It reads the three date columns as long and falls back to 0 or an empty string.
 * Lookups return one project by id, with or without a language, the distinct project ids, or
 * whether any project has audio collection turned on.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.db.Bean.Project;

import java.util.ArrayList;

/**
 * Projects (table project, key id + lang), one row per language of a project.
 */
public class ProjectDAO extends DAOBase<Project> {

	public static final String TAG = "ProjectDAO";
	public static final String TABLE = "project";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
			"id integer, " +
			"lang text, " +
			"name text, " +
			"framework integer, " +
			"start_page integer, " +
			"publish_date integer, " +
			"prev_publish_date integer, " +
			"favorite_page integer, " +
			"event_page integer, " +
			"event_list_page integer, " +
			"event_list_item_page integer, " +
			"search_page integer, " +
			"help_page integer, " +
			"default_lang text, " +
			"version integer, " +
			"collect_gps integer, " +
			"collect_audio integer, " +
			"default_timezone text, " +
			"calendar_page integer, " +
			"collect_events integer, " +
			"collect_rss integer, " +
			"weight integer, " +
			"media_publish_date integer, " +
			"can_share integer, " +
			"PRIMARY KEY (id, lang))";

	private static ProjectDAO instance;

	/**
	 * Lazily builds one shared instance and gives it the application context, so the static
	 * reference does not keep a caller's Activity alive.
	 */
	public static ProjectDAO getInstance(Context context) {
		if (instance == null) {
			instance = new ProjectDAO(context.getApplicationContext());
		}
		return instance;
	}

	public ProjectDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(Project project) {
		ContentValues values = new ContentValues();
		values.put("id", project.getId());
		values.put("lang", project.getLang());
		values.put("name", project.getName());
		values.put("framework", project.getFramework());
		values.put("start_page", project.getStart_page());
		// publish_date, prev_publish_date and media_publish_date are read back with getAsLong, so
		// they keep values beyond the int range.
		values.put("publish_date", project.getPublish_date());
		values.put("prev_publish_date", project.getPrev_Publish_date());
		values.put("favorite_page", project.getFavorite_page());
		values.put("event_page", project.getEvent_page());
		values.put("event_list_page", project.getEvent_list_page());
		values.put("event_list_item_page", project.getEvent_list_item_page());
		values.put("search_page", project.getSearch_page());
		values.put("help_page", project.getHelp_page());
		values.put("default_lang", project.getDefault_lang());
		values.put("version", project.getVersion());
		values.put("collect_gps", project.getCollect_gps());
		values.put("collect_audio", project.getCollect_audio());
		values.put("default_timezone", project.getDefault_timezone());
		values.put("calendar_page", project.getCalendar_page());
		values.put("collect_events", project.getCollect_events());
		values.put("collect_rss", project.getCollect_rss());
		values.put("weight", project.getWeight());
		values.put("media_publish_date", project.getMedia_publish_date());
		// The key is can_share while the getter is getCanShare. This put and the read in
		// initWithContentValues must use the same column name.
		values.put("can_share", project.getCanShare());
		return values;
	}

	@Override
	public Project initWithContentValues(ContentValues values) {
		// Arguments are positional and follow the CREATE_TABLE column order from id to can_share.
		// Adding a column means inserting its value at the position the Project constructor
		// expects.
		return new Project(
				ContentValuesHelper.getAsInteger(values, "id", 0),
				ContentValuesHelper.getAsString(values, "lang", ""),
				ContentValuesHelper.getAsString(values, "name", ""),
				ContentValuesHelper.getAsInteger(values, "framework", 0),
				ContentValuesHelper.getAsInteger(values, "start_page", 0),
				ContentValuesHelper.getAsLong(values, "publish_date", 0L),
				ContentValuesHelper.getAsLong(values, "prev_publish_date", 0L),
				ContentValuesHelper.getAsInteger(values, "favorite_page", 0),
				ContentValuesHelper.getAsInteger(values, "event_page", 0),
				ContentValuesHelper.getAsInteger(values, "event_list_page", 0),
				ContentValuesHelper.getAsInteger(values, "event_list_item_page", 0),
				ContentValuesHelper.getAsInteger(values, "search_page", 0),
				ContentValuesHelper.getAsInteger(values, "help_page", 0),
				ContentValuesHelper.getAsString(values, "default_lang", ""),
				ContentValuesHelper.getAsInteger(values, "version", 0),
				ContentValuesHelper.getAsInteger(values, "collect_gps", 0),
				ContentValuesHelper.getAsInteger(values, "collect_audio", 0),
				ContentValuesHelper.getAsString(values, "default_timezone", ""),
				ContentValuesHelper.getAsInteger(values, "calendar_page", 0),
				ContentValuesHelper.getAsInteger(values, "collect_events", 0),
				ContentValuesHelper.getAsInteger(values, "collect_rss", 0),
				ContentValuesHelper.getAsInteger(values, "weight", 0),
				ContentValuesHelper.getAsLong(values, "media_publish_date", 0L),
				ContentValuesHelper.getAsInteger(values, "can_share", 0));
	}

	/**
	 * The project in whichever language comes first; null when there is none.
	 */
	@Override
	public Project selectById(int id) {
		return queryFirst("SELECT * FROM " + TABLE + " WHERE id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * The project in the given language, or null.
	 */
	public Project selectByPriKey(int id, String lang) {
		return queryFirst("SELECT * FROM " + TABLE + " WHERE id=? AND lang=?", new String[] { String.valueOf(id), lang });
	}

	/**
	 * The ids of the stored projects, each once.
	 */
	public ArrayList<Integer> getProjectIdsGrouped() {
		// GROUP BY id folds the language rows together, so project 5 stored in two languages
		// yields 5 once. No bind arguments are needed, so null is passed.
		return queryIds("SELECT id FROM " + TABLE + " GROUP BY id ORDER BY id", null);
	}

	/**
	 * true when any stored project collects audio (media) files.
	 */
	public boolean isThereAnyCollectMedia() {
		// collect_audio<>0 skips both 0 and NULL, since a comparison with NULL is not true in SQL.
		// LIMIT 1 stops at the first hit, so the list is either empty or holds one id.
		return !queryIds("SELECT id FROM " + TABLE + " WHERE collect_audio<>0 LIMIT 1", null).isEmpty();
	}
}
