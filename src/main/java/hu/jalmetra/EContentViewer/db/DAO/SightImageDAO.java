package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.Bean.SightImage;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;

import java.util.ArrayList;

/**
 * Gallery images of the sights (table sight_image). An image already stored for the sight is not
 * inserted again.
 */
public class SightImageDAO extends DAOBase<SightImage> {

	public static final String TAG = "SightImageDAO";
	public static final String TABLE = "sight_image";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
			"sight_id integer, " +
			"url text, " +
			"PRIMARY KEY (sight_id, url))";

	private static SightImageDAO instance;

	public static SightImageDAO getInstance(Context context) {
		if (instance == null) {
			instance = new SightImageDAO(context.getApplicationContext());
		}
		return instance;
	}

	public SightImageDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(SightImage image) {
		ContentValues values = new ContentValues();
		values.put("sight_id", image.getSightId());
		values.put("url", image.getUrl());
		return values;
	}

	@Override
	public SightImage initWithContentValues(ContentValues values) {
		SightImage image = new SightImage();
		image.setSightId(ContentValuesHelper.getAsInteger(values, "sight_id", 0));
		image.setUrl(ContentValuesHelper.getAsString(values, "url", ""));
		return image;
	}

	/**
	 * Images have no id of their own, so this always returns null.
	 */
	@Override
	public SightImage selectById(int id) {
		return null;
	}

	/**
	 * The images of the sight in stored order; empty when there is none.
	 */
	public ArrayList<SightImage> selectImagesOfSight(int sightId) {
		return query("SELECT * FROM " + TABLE + " WHERE sight_id=? ORDER BY rowid", new String[] { String.valueOf(sightId) });
	}
}
