/*
 * Maps content categories between their bean and the content_category table, where each category
 * has one row per language. getInstance hands out one shared DAO on the application context. The
 * inherited insert and query helpers use getContentValues and initWithContentValues to convert
 * beans and rows, and these write and read only id and name. selectById returns a single row and
 * ignores language. checkIfColumnExists asks the shared DatabaseHandler directly about this
 * table's columns.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

/**
 * Categories of the content pages (table content_category, key id + lang). category_group groups
 * them for the map.
 */
public class ContentCategoryDAO extends DAOBase<ContentCategory> {

	public static final String TAG = "ContentCategoryDAO";
	public static final String TABLE = "content_category";

	/**
	 * The key (id, lang) allows the same category id once per language.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
			"id integer, " +
			"lang text, " +
			"project_id integer, " +
			"name text, " +
			"category_group integer, " +
			"PRIMARY KEY (id, lang))";

	private static ContentCategoryDAO instance;

	/**
	 * The DAO is created on the first call and reused on later calls; it keeps the application
	 * context, not the caller's.
	 */
	public static ContentCategoryDAO getInstance(Context context) {
		if (instance == null) {
			instance = new ContentCategoryDAO(context.getApplicationContext());
		}
		return instance;
	}

	public ContentCategoryDAO(Context context) {
		super(context);
		// The base insert, delete, clear and query helpers all use mTableName, so it must be set
		// here.
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(ContentCategory category) {
		ContentValues values = new ContentValues();
		values.put("id", category.getId());
		values.put("name", category.getName());
		return values;
	}

	@Override
	public ContentCategory initWithContentValues(ContentValues values) {
		ContentCategory category = new ContentCategory();
		// A row without id or name gives 0 and "", not null.
		category.setId(ContentValuesHelper.getAsInteger(values, "id", 0));
		category.setName(ContentValuesHelper.getAsString(values, "name", ""));
		return category;
	}

	@Override
	public ContentCategory selectById(int id) {
		// With one row per language, this returns whichever matching row the cursor gives first.
		return queryFirst("SELECT * FROM " + TABLE + " WHERE id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * false also when the lookup fails.
	 */
	public boolean checkIfColumnExists(String column) {
		try {
			return DatabaseHandler.getInstance(getContext()).open().columnExists(TABLE, column);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
