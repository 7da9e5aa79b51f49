/*
 * Stores tour categories in tour_category, one row per category and language, and maps the bean's
 * public id, lang and name fields directly. Lookups take an id with or without a language, or list
 * every category of one language sorted by name.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.Bean.TourCategory;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;

import java.util.List;

/**
 * Tour categories (table tour_category, key id + lang).
 */
public class TourCategoryDAO extends DAOBase<TourCategory> {

	public static final String TAG = "TourCategoryDAO";
	public static final String TABLE = "tour_category";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
			"id integer, " +
			"lang text, " +
			"name text, " +
			"PRIMARY KEY (id, lang))";

	private static TourCategoryDAO instance;

	/**
	 * Created on first call as one shared instance holding the application context.
	 */
	public static TourCategoryDAO getInstance(Context context) {
		if (instance == null) {
			instance = new TourCategoryDAO(context.getApplicationContext());
		}
		return instance;
	}

	public TourCategoryDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(TourCategory category) {
		ContentValues values = new ContentValues();
		values.put("id", category.id);
		values.put("lang", category.lang);
		values.put("name", category.name);
		return values;
	}

	@Override
	public TourCategory initWithContentValues(ContentValues values) {
		TourCategory category = new TourCategory();
		category.id = ContentValuesHelper.getAsInteger(values, "id", 0);
		category.lang = ContentValuesHelper.getAsString(values, "lang", "");
		category.name = ContentValuesHelper.getAsString(values, "name", "");
		return category;
	}

	@Override
	public TourCategory selectById(int id) {
		// Without a language this can return the category in any stored language.
		// selectByIdAndLang pins the full key and so matches at most one row.
		return queryFirst("SELECT * FROM " + TABLE + " WHERE id=?", new String[] { String.valueOf(id) });
	}

	public TourCategory selectByIdAndLang(int id, String lang) {
		return queryFirst("SELECT * FROM " + TABLE + " WHERE id=? AND lang=?", new String[] { String.valueOf(id), lang });
	}

	/**
	 * The categories in the language by name, or null when there is none (the tours are not
	 * downloaded yet).
	 */
	public List<TourCategory> selectAllByLang(String lang) {
		// Callers must test for null rather than for an empty list, since an empty result is
		// turned into null here.
		List<TourCategory> categories = query("SELECT * FROM " + TABLE + " WHERE lang=? ORDER BY name", new String[] { lang });
		return categories.isEmpty() ? null : categories;
	}
}
