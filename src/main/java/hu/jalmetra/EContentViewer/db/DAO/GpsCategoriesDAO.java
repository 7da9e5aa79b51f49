/*
 * Reads the map-point categories in gps_categories, whose rows are keyed by category id and
 * language. Besides single-row lookups by id, it lists the categories of one language in two ways:
 * through the map points of given content pages, by joining gps_coordinates, or through the
 * content categories of a group, by joining the content category table. Every list is sorted by
 * name.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;

import java.util.ArrayList;

/**
 * Categories of the map points (table gps_categories, key gps_category_id + lang). category_id
 * ties a map category to a content category, whose category_group groups them.
 */
public class GpsCategoriesDAO extends DAOBase<GpsCategories> {

	public static final String TAG = "GpsCategoriesDAO";
	public static final String TABLE = "gps_categories";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
			"gps_category_id integer, " +
			"lang text, " +
			"project_id integer, " +
			"category_id integer, " +
			"name text, " +
			"PRIMARY KEY (gps_category_id, lang))";

	private static GpsCategoriesDAO instance;

	/**
	 * Creates the shared instance on first call and holds the application context rather than the
	 * caller's.
	 */
	public static GpsCategoriesDAO getInstance(Context context) {
		if (instance == null) {
			instance = new GpsCategoriesDAO(context.getApplicationContext());
		}
		return instance;
	}

	public GpsCategoriesDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(GpsCategories category) {
		ContentValues values = new ContentValues();
		values.put("gps_category_id", category.getGpsCategoryId());
		values.put("name", category.getName());
		return values;
	}

	@Override
	public GpsCategories initWithContentValues(ContentValues values) {
		GpsCategories category = new GpsCategories();
		category.setGpsCategoryId(ContentValuesHelper.getAsInteger(values, "gps_category_id", 0));
		category.setName(ContentValuesHelper.getAsString(values, "name", ""));
		return category;
	}

	@Override
	public GpsCategories selectById(int id) {
		// Matches on the id alone, so when the category exists in several languages the row
		// returned is whichever the query yields first.
		return queryFirst("SELECT * FROM " + TABLE + " WHERE gps_category_id=?", new String[] { String.valueOf(id) });
	}

	public GpsCategories selectByPriKey(int id, String lang) {
		return queryFirst("SELECT * FROM " + TABLE + " WHERE gps_category_id=? AND lang=?", new String[] { String.valueOf(id), lang });
	}

	/**
	 * The categories of the map points that belong to the given content pages.
	 */
	public ArrayList<GpsCategories> selectByContentIds(ArrayList<Integer> contentIds, String lang) {
		// lang goes into args before inClause adds the id arguments, because g.lang=? stands
		// before the IN list in the SQL and bind values follow the order of the ? marks.
		ArrayList<String> args = new ArrayList<String>();
		args.add(lang);
		// The join yields one row per matching map point, so DISTINCT is needed: a category with
		// three points on the given pages would otherwise be listed three times. Joining on lang
		// as well keeps points of other languages out.
		String sql = "SELECT DISTINCT g.* FROM " + TABLE + " g " +
				"INNER JOIN " + GpsCoordinatesDAO.TABLE + " c ON c.gps_category_id = g.gps_category_id AND c.lang = g.lang " +
				"WHERE g.lang=? AND c.content_id IN (" + inClause(contentIds, args) + ") ORDER BY g.name";
		return query(sql, args.toArray(new String[args.size()]));
	}

	/**
	 * The categories whose content category is in the given group.
	 */
	public ArrayList<GpsCategories> selectByCategoryGroup(int categoryGroup, String lang) {
		String sql = "SELECT g.* FROM " + TABLE + " g " +
				"INNER JOIN " + ContentCategoryDAO.TABLE + " cc ON cc.id = g.category_id AND cc.lang = g.lang " +
				"WHERE cc.category_group=? AND g.lang=? ORDER BY g.name";
		return query(sql, new String[] { String.valueOf(categoryGroup), lang });
	}

	public ArrayList<GpsCategories> selectByProjectId(int projectId, String lang) {
		String sql = "SELECT * FROM " + TABLE + " WHERE project_id=? AND lang=? ORDER BY name";
		return query(sql, new String[] { String.valueOf(projectId), lang });
	}
}
