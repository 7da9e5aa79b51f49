/*
 * Maps map points between GpsCoordinates objects and gps_coordinates rows, one row per point and
 * language. Writing puts every column. Reading passes most columns to the GpsCoordinates
 * constructor, with 0 or empty-string defaults, and sets the note afterwards. The list queries
 * take a set of category ids or content ids plus a language and return the matching points in no
 * stated order.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;

import java.util.ArrayList;

/**
 * Map points (table gps_coordinates, key gps_coordinate_id + lang), each in a map category and
 * usually tied to a content page.
 */
public class GpsCoordinatesDAO extends DAOBase<GpsCoordinates> {

	public static final String TAG = "GpsCoordinatesDAO";
	public static final String TABLE = "gps_coordinates";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
			"gps_coordinate_id integer, " +
			"lang text, " +
			"project_id integer, " +
			"gps_category_id integer, " +
			"content_id integer, " +
			"gps_lat real, " +
			"gps_lng real, " +
			"title text, " +
			"description text, " +
			"note text, " +
			"type integer, " +
			"info_bubble integer, " +
			"PRIMARY KEY (gps_coordinate_id, lang))";

	private static GpsCoordinatesDAO instance;

	/**
	 * Created once on first call, with the application context, so the static instance keeps no
	 * shorter-lived context.
	 */
	public static GpsCoordinatesDAO getInstance(Context context) {
		if (instance == null) {
			instance = new GpsCoordinatesDAO(context.getApplicationContext());
		}
		return instance;
	}

	public GpsCoordinatesDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(GpsCoordinates coord) {
		ContentValues values = new ContentValues();
		values.put("gps_coordinate_id", coord.getGpsCoordinateId());
		values.put("lang", coord.getLang());
		values.put("project_id", coord.getProjectId());
		values.put("gps_category_id", coord.getGpsCategoryId());
		values.put("content_id", coord.getContentId());
		values.put("gps_lat", coord.getGpsLat());
		values.put("gps_lng", coord.getGpsLng());
		values.put("title", coord.getTitle());
		values.put("description", coord.getDescription());
		values.put("note", coord.getNote());
		values.put("type", coord.getType());
		values.put("info_bubble", coord.getInfoBubble());
		return values;
	}

	@Override
	public GpsCoordinates initWithContentValues(ContentValues values) {
		// The constructor's argument order differs from the column order: the coordinates come
		// right after the id, and lang comes after the description. A new field must therefore be
		// placed by the constructor's signature, not by the table's.
		GpsCoordinates coord = new GpsCoordinates(
				ContentValuesHelper.getAsInteger(values, "gps_coordinate_id", 0),
				getAsDouble(values, "gps_lat"),
				getAsDouble(values, "gps_lng"),
				ContentValuesHelper.getAsInteger(values, "gps_category_id", 0),
				ContentValuesHelper.getAsString(values, "title", ""),
				ContentValuesHelper.getAsString(values, "description", ""),
				ContentValuesHelper.getAsString(values, "lang", ""),
				ContentValuesHelper.getAsInteger(values, "content_id", 0),
				ContentValuesHelper.getAsInteger(values, "project_id", 0),
				ContentValuesHelper.getAsInteger(values, "type", 0),
				ContentValuesHelper.getAsInteger(values, "info_bubble", 0));
		// note is not a constructor argument, so it is set here; a NULL note becomes an empty
		// string.
		coord.setNote(ContentValuesHelper.getAsString(values, "note", ""));
		return coord;
	}

	@Override
	public GpsCoordinates selectById(int id) {
		// There is no language filter, so for a point stored in several languages this returns
		// whichever row comes first.
		return queryFirst("SELECT * FROM " + TABLE + " WHERE gps_coordinate_id=?", new String[] { String.valueOf(id) });
	}

	public ArrayList<GpsCoordinates> selectByCategoryIds(ArrayList<Integer> categoryIds, String lang) {
		ArrayList<String> args = new ArrayList<String>();
		// inClause adds the id arguments to args while the SQL is built, and lang is appended only
		// afterwards because lang=? follows the IN list. Swapping these two steps would bind lang
		// to the first id mark.
		String sql = "SELECT * FROM " + TABLE + " WHERE gps_category_id IN (" + inClause(categoryIds, args) + ") AND lang=?";
		args.add(lang);
		return query(sql, args.toArray(new String[args.size()]));
	}

	public ArrayList<GpsCoordinates> selectByContentIds(ArrayList<Integer> contentIds, String lang) {
		ArrayList<String> args = new ArrayList<String>();
		String sql = "SELECT * FROM " + TABLE + " WHERE content_id IN (" + inClause(contentIds, args) + ") AND lang=?";
		args.add(lang);
		return query(sql, args.toArray(new String[args.size()]));
	}
}
