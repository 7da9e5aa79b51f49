/*
 * Stores the sight cities in sight_city as EventCity objects, one row per city and language. It
 * maps id, language and name both ways and looks a city up by id.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;

/**
 * Cities of the sights (table sight_city, key id + lang).
 */
public class SightCityDAO extends DAOBase<EventCity> {

	public static final String TAG = "SightCityDAO";
	public static final String TABLE = "sight_city";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
			"id integer, " +
			"lang text, " +
			"name text, " +
			"PRIMARY KEY (id, lang))";

	private static SightCityDAO instance;

	/**
	 * Lazily created shared instance that gets the application context.
	 */
	public static SightCityDAO getInstance(Context context) {
		if (instance == null) {
			instance = new SightCityDAO(context.getApplicationContext());
		}
		return instance;
	}

	public SightCityDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(EventCity city) {
		ContentValues values = new ContentValues();
		values.put("id", city.getId());
		values.put("lang", city.getLang());
		values.put("name", city.getName());
		return values;
	}

	@Override
	public EventCity initWithContentValues(ContentValues values) {
		EventCity city = new EventCity();
		city.setId(ContentValuesHelper.getAsInteger(values, "id", 0));
		city.setLang(ContentValuesHelper.getAsString(values, "lang", ""));
		// NULL text columns come back as empty strings and a NULL id comes back as 0.
		city.setName(ContentValuesHelper.getAsString(values, "name", ""));
		return city;
	}

	@Override
	public EventCity selectById(int id) {
		// Only the id is matched, so for a city stored in several languages the first row the
		// query yields is returned.
		return queryFirst("SELECT * FROM " + TABLE + " WHERE id=?", new String[] { String.valueOf(id) });
	}
}
