/*
 * Stores tour cities in tour_city, one row per city and language. It maps id, language and name
 * both ways and looks a city up by id.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.Bean.TourCity;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;

/**
 * Cities of the tours (table tour_city, key id + lang).
 */
public class TourCityDAO extends DAOBase<TourCity> {

	public static final String TAG = "TourCityDAO";
	public static final String TABLE = "tour_city";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
			"id integer, " +
			"lang text, " +
			"name text, " +
			"PRIMARY KEY (id, lang))";

	private static TourCityDAO instance;

	/**
	 * Lazily created shared instance; the application context is passed down instead of the
	 * caller's.
	 */
	public static TourCityDAO getInstance(Context context) {
		if (instance == null) {
			instance = new TourCityDAO(context.getApplicationContext());
		}
		return instance;
	}

	public TourCityDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(TourCity city) {
		ContentValues values = new ContentValues();
		values.put("id", city.getId());
		values.put("lang", city.getLang());
		values.put("name", city.getName());
		return values;
	}

	@Override
	public TourCity initWithContentValues(ContentValues values) {
		TourCity city = new TourCity();
		city.setId(ContentValuesHelper.getAsInteger(values, "id", 0));
		// A missing lang or name becomes an empty string and a missing id becomes 0, so the object
		// read here gets empty strings instead of null for these fields.
		city.setLang(ContentValuesHelper.getAsString(values, "lang", ""));
		city.setName(ContentValuesHelper.getAsString(values, "name", ""));
		return city;
	}

	@Override
	public TourCity selectById(int id) {
		// Matches on the id alone, so with several language rows the one returned is whichever the
		// query yields first.
		return queryFirst("SELECT * FROM " + TABLE + " WHERE id=?", new String[] { String.valueOf(id) });
	}
}
