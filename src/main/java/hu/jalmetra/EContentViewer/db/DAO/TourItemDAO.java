/*
 * Maps TourItem beans to rows of tour_item and back, and looks stops up by stop id, by tour and
 * language, and from stop to tour. The galleries list is stored as JSON text with Gson and is read
 * back as an empty list when the column holds null. TourDAO.insertOrUpdateAll writes the rows and
 * adds the tour_id and lang that getContentValues leaves out; MyContentViewActivity also rewrites
 * audio_file directly.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stops of the tours (table tour_item, key id + lang). tour_id and lang are the tour's, written by
 * TourDAO; galleries is a JSON list of ImageGallery.
 */
public class TourItemDAO extends DAOBase<TourItem> {

	public static final String TAG = "TourItemDAO";
	public static final String TABLE = "tour_item";
	public static final String DELETE_ALL = "DELETE FROM " + TABLE;

	/**
	 * Created with the other tour tables by createTourTablesIfNeeded. tour_id is not part of the
	 * key, so a stop id has one row per language, each tied to a single tour.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
			"id integer, " +
			"lang text, " +
			"tour_id integer, " +
			"sight_id integer, " +
			"item_order integer, " +
			"name text, " +
			"short_description text, " +
			"long_description_html text, " +
			"latitude real, " +
			"longitude real, " +
			"audio_file text, " +
			"galleries text, " +
			"shape_type integer, " +
			"radius real, " +
			"center_x real, " +
			"center_y real, " +
			"PRIMARY KEY (id, lang))";

	private static TourItemDAO instance;

	public static TourItemDAO getInstance(Context context) {
		if (instance == null) {
			instance = new TourItemDAO(context.getApplicationContext());
		}
		return instance;
	}

	public TourItemDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(TourItem item) {
		ContentValues values = new ContentValues();
		// Neither lang nor tour_id is set here; TourDAO adds both before writing the row.
		values.put("id", item.getId());
		values.put("sight_id", item.getSightId());
		values.put("item_order", item.getOrder());
		values.put("name", item.getName());
		values.put("short_description", item.getShortDescription());
		values.put("long_description_html", item.getLongDescriptionHTML());
		values.put("latitude", item.getLatitude());
		values.put("longitude", item.getLongitude());
		values.put("audio_file", item.getAudioFile());
		// A null galleries list is written as the JSON text null, which initWithContentValues
		// turns back into an empty list.
		values.put("galleries", new Gson().toJson(item.getGalleries()));
		values.put("shape_type", item.getShapeType());
		values.put("radius", item.getRadius());
		values.put("center_x", item.getCenterX());
		values.put("center_y", item.getCenterY());
		return values;
	}

	@Override
	public TourItem initWithContentValues(ContentValues values) {
		// tour_id and lang are not copied into the bean; selectTourIdByItem reads tour_id
		// separately.
		TourItem item = new TourItem();
		item.setId(ContentValuesHelper.getAsInteger(values, "id", 0));
		item.setSightId(ContentValuesHelper.getAsInteger(values, "sight_id", 0));
		item.setOrder(ContentValuesHelper.getAsInteger(values, "item_order", 0));
		item.setName(ContentValuesHelper.getAsString(values, "name", ""));
		item.setShortDescription(ContentValuesHelper.getAsString(values, "short_description", ""));
		item.setLongDescriptionHTML(ContentValuesHelper.getAsString(values, "long_description_html", ""));
		item.setLatitude(getAsDouble(values, "latitude"));
		item.setLongitude(getAsDouble(values, "longitude"));
		// audio_file may hold a server URL or, after MyContentViewActivity.launchTour, a local
		// file path; it stays null when the column is null.
		item.setAudioFile(values.getAsString("audio_file"));
		List<ImageGallery> galleries = new Gson().fromJson(values.getAsString("galleries"), new TypeToken<List<ImageGallery>>(){}.getType());
		item.setGalleries(galleries == null ? new ArrayList<ImageGallery>() : galleries);
		item.setShapeType(ContentValuesHelper.getAsInteger(values, "shape_type", 0));
		item.setRadius(getAsDouble(values, "radius"));
		item.setCenterX(getAsDouble(values, "center_x"));
		item.setCenterY(getAsDouble(values, "center_y"));
		return item;
	}

	@Override
	public TourItem selectById(int id) {
		// Matches the id in any language; selectByIdAndLang picks a single language.
		return queryFirst("SELECT * FROM " + TABLE + " WHERE id=?", new String[] { String.valueOf(id) });
	}

	public TourItem selectByIdAndLang(int id, String lang) {
		return queryFirst("SELECT * FROM " + TABLE + " WHERE id=? AND lang=?", new String[] { String.valueOf(id), lang });
	}

	/**
	 * The id of the tour the stop belongs to; 0 when the stop is unknown.
	 */
	public int selectTourIdByItem(int itemId) {
		List<Integer> ids = queryIds("SELECT tour_id FROM " + TABLE + " WHERE id=?", new String[] { String.valueOf(itemId) });
		// When the stop is stored in several languages, the first row returned decides which
		// tour_id is used.
		return ids.isEmpty() ? 0 : ids.get(0);
	}

	/**
	 * The stops of the tour in the language, by order.
	 */
	public List<TourItem> selectByTour(int tourId, String lang) {
		// Sorted by ascending item_order; stops with equal orders come back in no set order.
		return query("SELECT * FROM " + TABLE + " WHERE tour_id=? AND lang=? ORDER BY item_order", new String[] { String.valueOf(tourId), lang });
	}
}
