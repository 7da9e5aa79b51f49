/*
 * Maps Tour beans to rows of the tours table and back, and stores or removes whole tours together
 * with their stops through TourItemDAO. Writes turn the URL and gallery lists into JSON text with
 * Gson, and reads parse them back, putting an empty list in place of a missing one. Reads that
 * need the stops (selectByIdAndLang) make a second query through TourItemDAO, while the list
 * queries return bare tours or ids. insertOrUpdateAll writes tours and stops on the shared
 * DatabaseHandler connection inside one transaction, and delete removes a tour id from both
 * tables.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Tours (table tours, key id + lang) with their stops in tour_item. additional_urls and
 * image_galleries are JSON lists of Url and ImageGallery.
 */
public class TourDAO extends DAOBase<Tour> {

	public static final String TAG = "TourDAO";
	public static final String TABLE = "tours";
	/**
	 * clearTourTables in DatabaseHandler runs this, together with the stops' DELETE_ALL, to empty
	 * the table in every language.
	 */
	public static final String DELETE_ALL = "DELETE FROM " + TABLE;

	/**
	 * Not among the tables the database's onCreate builds;
	 * DatabaseHandler.createTourTablesIfNeeded creates it. The key (id, lang) gives one tour id a
	 * row per language.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
			"id integer, " +
			"lang text, " +
			"name text, " +
			"city text, " +
			"category text, " +
			"thumbnail text, " +
			"length real, " +
			"period text, " +
			"elevation text, " +
			"short_description text, " +
			"long_description_html text, " +
			"has_audio_guide integer, " +
			"free integer, " +
			"latitude real, " +
			"longitude real, " +
			"additional_urls text, " +
			"image_galleries text, " +
			"PRIMARY KEY (id, lang))";

	private static TourDAO instance;

	public static TourDAO getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the shared instance does not hold on to the
			// calling activity.
			instance = new TourDAO(context.getApplicationContext());
		}
		return instance;
	}

	public TourDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(Tour tour) {
		ContentValues values = new ContentValues();
		Gson gson = new Gson();
		values.put("id", tour.getId());
		values.put("lang", tour.getLang());
		values.put("name", tour.getName());
		values.put("city", tour.getCity());
		values.put("category", tour.getCategory());
		values.put("thumbnail", tour.getThumbnail());
		values.put("length", tour.getLength());
		values.put("period", tour.getPeriod());
		values.put("elevation", tour.getElevation());
		values.put("short_description", tour.getShortDescription());
		values.put("long_description_html", tour.getLongDescriptionHTML());
		values.put("has_audio_guide", tour.getHasAudioGuide());
		values.put("free", tour.getFree());
		values.put("latitude", tour.getLatitude());
		values.put("longitude", tour.getLongitude());
		// Gson writes a null list as the text null, which initWithContentValues reads back as null
		// and then turns into an empty list; an empty list is stored as [].
		values.put("additional_urls", gson.toJson(tour.getAdditionalUrls()));
		values.put("image_galleries", gson.toJson(tour.getImageGalleries()));
		return values;
	}

	/**
	 * The stops are not read here (see selectByIdAndLang).
	 */
	@Override
	public Tour initWithContentValues(ContentValues values) {
		Tour tour = new Tour();
		Gson gson = new Gson();
		tour.setId(ContentValuesHelper.getAsInteger(values, "id", 0));
		tour.setLang(ContentValuesHelper.getAsString(values, "lang", ""));
		tour.setName(ContentValuesHelper.getAsString(values, "name", ""));
		tour.setCity(ContentValuesHelper.getAsString(values, "city", ""));
		// The category is kept as text, and a missing one becomes "0"; selectToursBySearchWord
		// compares this column with the ids of an IN list.
		tour.setCategory(ContentValuesHelper.getAsString(values, "category", "0"));
		// Thumbnail, period and elevation have no default, so they stay null when the column is
		// null.
		tour.setThumbnail(values.getAsString("thumbnail"));
		tour.setLength(getAsDouble(values, "length"));
		tour.setPeriod(values.getAsString("period"));
		tour.setElevation(values.getAsString("elevation"));
		tour.setShortDescription(ContentValuesHelper.getAsString(values, "short_description", ""));
		tour.setLongDescriptionHTML(ContentValuesHelper.getAsString(values, "long_description_html", ""));
		tour.setHasAudioGuide(ContentValuesHelper.getAsInteger(values, "has_audio_guide", 0));
		tour.setFree(ContentValuesHelper.getAsInteger(values, "free", 0));
		tour.setLatitude(getAsDouble(values, "latitude"));
		tour.setLongitude(getAsDouble(values, "longitude"));
		// A null column gives Gson null input, and the stored text null also parses to null; in
		// both cases the next line puts an empty list in its place.
		List<Url> urls = gson.fromJson(values.getAsString("additional_urls"), new TypeToken<List<Url>>(){}.getType());
		tour.setAdditionalUrls(urls == null ? new ArrayList<Url>() : urls);
		List<ImageGallery> galleries = gson.fromJson(values.getAsString("image_galleries"), new TypeToken<List<ImageGallery>>(){}.getType());
		tour.setImageGalleries(galleries == null ? new ArrayList<ImageGallery>() : galleries);
		return tour;
	}

	@Override
	public Tour selectById(int id) {
		// Filters on id only, so a tour stored in several languages has several matching rows;
		// queryFirst returns one of them, without its stops.
		return queryFirst("SELECT * FROM " + TABLE + " WHERE id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * The tour in the language with its stops (by order), or null.
	 */
	public Tour selectByIdAndLang(int id, String lang) {
		Tour tour = queryFirst("SELECT * FROM " + TABLE + " WHERE id=? AND lang=?", new String[] { String.valueOf(id), lang });
		if (tour != null) {
			// Stops are fetched only when the tour row exists, by the same id and language.
			tour.setItems(TourItemDAO.getInstance(getContext()).selectByTour(id, lang));
		}
		return tour;
	}

	/**
	 * The tours in the language that have a stop at the sight (without their stops).
	 */
	public List<Tour> selectAllBySight(int sightId, String lang) {
		// EXISTS lists each tour once even when several of its stops point at the sight, where a
		// plain join would repeat it; matching i.lang to t.lang keeps a stop in another language
		// from selecting the tour.
		String sql = "SELECT t.* FROM " + TABLE + " t WHERE t.lang=? AND EXISTS (SELECT 1 FROM " + TourItemDAO.TABLE + " i " +
				"WHERE i.tour_id = t.id AND i.lang = t.lang AND i.sight_id=?) ORDER BY t.name";
		return query(sql, new String[] { lang, String.valueOf(sightId) });
	}

	/**
	 * Ids of the tours in the language whose name contains searchWord (null matches all) and whose
	 * category is one of categoryIds (null or empty: any category), by name.
	 */
	public ArrayList<Integer> selectToursBySearchWord(ArrayList<Integer> categoryIds, String lang, String searchWord) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(lang);
		// A null searchWord gives the pattern %%, which matches every non-null name; a word such
		// as lake becomes %lake%, a match anywhere in the name.
		args.add("%" + (searchWord == null ? "" : searchWord) + "%");
		String sql = "SELECT id FROM " + TABLE + " WHERE lang=? AND name LIKE ? ";
		if (categoryIds != null && !categoryIds.isEmpty()) {
			// inClause gets args after lang and the pattern were added, so any category values it
			// appends follow the first two placeholders in order; an empty list skips the filter
			// entirely.
			sql += "AND category IN (" + inClause(categoryIds, args) + ") ";
		}
		sql += "ORDER BY name";
		return queryIds(sql, args.toArray(new String[args.size()]));
	}

	/**
	 * Updates each tour by id and language, inserting it when it is new, and stores its stops the
	 * same way, all in one transaction.
	 */
	public void insertOrUpdateAll(List<Tour> tours) {
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
			TourItemDAO itemDAO = TourItemDAO.getInstance(getContext());
			// Every tour and stop written below commits together, or none of them does when a
			// statement throws.
			db.beginTransaction();
			try {
				for (Tour tour : tours) {
					String[] key = new String[] { String.valueOf(tour.getId()), tour.getLang() };
					ContentValues values = getContentValues(tour);
					// update returns the number of changed rows; 0 means no row has this id and
					// language yet, so the same values are inserted instead.
					if (db.getDb().update(TABLE, values, "id=? AND lang=?", key) == 0) {
						db.getDb().insert(TABLE, null, values);
					}
					// A null item list leaves the tour's stored stops as they are; stops missing
					// from a non-null list are not deleted either.
					if (tour.getItems() != null) {
						for (TourItem item : tour.getItems()) {
							ContentValues itemValues = itemDAO.getContentValues(item);
							// TourItemDAO.getContentValues writes neither tour_id nor lang, so
							// both are taken from the owning tour here, completing the stop's (id,
							// lang) key.
							itemValues.put("tour_id", tour.getId());
							itemValues.put("lang", tour.getLang());
							// CONFLICT_REPLACE overwrites an existing stop with the same id and
							// language, including its tour_id.
							db.getDb().insertWithOnConflict(TourItemDAO.TABLE, null, itemValues, SQLiteDatabase.CONFLICT_REPLACE);
						}
					}
				}
				// Skipped when a statement throws, so the endTransaction in finally rolls
				// everything back; the outer catch only prints the error and the caller gets no
				// signal.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the tour in every language, with its stops.
	 */
	@Override
	public Boolean delete(int id) {
		try {
			SQLiteDatabase db = DatabaseHandler.getInstance(getContext()).open().getDb();
			String[] args = new String[] { String.valueOf(id) };
			// Both deletes match the id alone, so the tour rows and the stops of every language
			// go, in two separate statements without a transaction.
			db.delete(TABLE, "id=?", args);
			db.delete(TourItemDAO.TABLE, "tour_id=?", args);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * A null list deletes nothing.
	 */
	public void deleteAll(List<Integer> ids) {
		if (ids != null) {
			for (int id : ids) {
				// The result of delete is not checked, so a failing id does not stop the rest.
				delete(id);
			}
		}
	}
}
