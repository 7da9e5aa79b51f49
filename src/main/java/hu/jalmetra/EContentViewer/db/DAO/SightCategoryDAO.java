package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;

import java.util.List;

/**
 * Sight categories (table sight_category, key id + lang) and the categories of each sight (table
 * sightToCategory, written by SightDAO in the order the sight lists them).
 */
public class SightCategoryDAO extends DAOBase<SightCategory> {

	public static final String TAG = "SightCategoryDAO";
	public static final String TABLE = "sight_category";
	public static final String SIGHT_TO_CATEGORY = "sightToCategory";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
			"id integer, " +
			"lang text, " +
			"name text, " +
			"file_id text, " +
			"gps_id text, " +
			"PRIMARY KEY (id, lang))";

	/**
	 * A link that is already there is not inserted again.
	 */
	public static final String CREATE_SIGHT_TO_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS " + SIGHT_TO_CATEGORY + "(" +
			"sightId integer, " +
			"categoryId integer, " +
			"PRIMARY KEY (sightId, categoryId))";

	private static SightCategoryDAO instance;

	public static SightCategoryDAO getInstance(Context context) {
		if (instance == null) {
			instance = new SightCategoryDAO(context.getApplicationContext());
		}
		return instance;
	}

	public SightCategoryDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(SightCategory category) {
		ContentValues values = new ContentValues();
		values.put("id", category.getId());
		values.put("lang", category.getLang());
		values.put("name", category.getName());
		values.put("file_id", category.getFileId());
		values.put("gps_id", category.getGpsId());
		return values;
	}

	@Override
	public SightCategory initWithContentValues(ContentValues values) {
		SightCategory category = new SightCategory();
		category.setId(ContentValuesHelper.getAsInteger(values, "id", 0));
		category.setLang(ContentValuesHelper.getAsString(values, "lang", ""));
		category.setName(ContentValuesHelper.getAsString(values, "name", ""));
		category.setFileId(values.getAsString("file_id"));
		category.setGpsId(values.getAsString("gps_id"));
		return category;
	}

	/**
	 * The category in whichever language was stored first; null when there is none.
	 */
	@Override
	public SightCategory selectById(int id) {
		return queryFirst("SELECT * FROM " + TABLE + " WHERE id=? ORDER BY rowid", new String[] { String.valueOf(id) });
	}

	/**
	 * The category ids of the sight, group first, in the order they were stored.
	 */
	public List<Integer> selectBySight(int sightId) {
		return queryIds("SELECT categoryId FROM " + SIGHT_TO_CATEGORY + " WHERE sightId=? ORDER BY rowid", new String[] { String.valueOf(sightId) });
	}

	/**
	 * The categories in the language by id; empty when there is none.
	 */
	public List<SightCategory> selectAll(String lang) {
		return query("SELECT * FROM " + TABLE + " WHERE lang=? ORDER BY id", new String[] { lang });
	}
}
