/*
 * Synchronises the local database with remote sight, tour, package-offer, category, city and
 * region data when the remote side reports changes since the last recorded sync. doInBackground
 * first makes sure the image and tour directories and the sight and tour tables exist. It then
 * asks Conn whether any of the three main datasets changed since the since value. Only then does
 * it fetch every dataset once per available app language, apply deletions, rebuild the tours and
 * write the fresh data through the DAOs. The sync time in Prefs moves forward only when both city
 * lists arrived, and subclasses supply onFinish, which runs on the UI thread after every run.
 */
package hu.jalmetra.bajasomborgreenways.AsyncTasks;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Bean.PackOffer;
import hu.jalmetra.EContentViewer.Bean.Region;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourCategory;
import hu.jalmetra.EContentViewer.Bean.TourCity;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.PackOfferDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.EContentViewer.db.DAO.RegionDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public abstract class SightsDownload extends AsyncTask<Void, Void, Void> {

	private Context context;
	private String since;
	private boolean hasUpdate;
	private String groupId;
	private String apiKey;
	private String lang;

	private String version;
	private String url;

	public abstract void onFinish();

	public SightsDownload(Context context) {
		this.context = context;

		this.url = "http://api.turisztikaiadatbazis.hu/";

		this.groupId = "7";
		this.apiKey = "YOUR_API_KEY";

		this.lang = "hu";

		// The last sync time from Prefs is formatted to minute precision, and its space becomes
		// %20 so the value can go straight into a request URL; a time part of 14:05 therefore ends
		// the string as "%2014:05".
		this.since = new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.format(new Date(Prefs.getLastSightUpdate(context)))
				.replace(" ", "%20");
	}

	/**
	 * The given since is used as is, with no formatting or %20 escaping applied.
	 */
	public SightsDownload(Context context, String since) {
		this.context = context;

		this.url = "http://api.turisztikaiadatbazis.hu/";

		this.groupId = "7";
		this.apiKey = "YOUR_API_KEY";

		this.lang = "hu";

		this.since = since;
	}

	/**
	 * Starts from the Prefs-based since of the first constructor, then overrides endpoint, group,
	 * key and language; the tour calls below use their own fixed group and key and ignore these
	 * overrides.
	 */
	public SightsDownload(Context context, String url, String groupId,
						  String apiKey, String lang) {
		this(context);
		this.url = url;
		this.groupId = groupId;
		this.apiKey = apiKey;
		this.lang = lang;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... voids) {


		// make sure the image and tour directories exist
		ApplicationContext.createTourImagesDir();
		ApplicationContext.createOfferImagesDir();

		ApplicationContext.createToursDir();

		try {

			// Table-creation failures are only logged, so the update check and the fetches below
			// still run even when the tables could not be prepared.
			DatabaseHandler.getInstance(context).open()
					.createSightsTablesIfNeeded();

			DatabaseHandler.getInstance(context).open()
					.createTourTablesIfNeeded();

		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Short-circuit or: later checks are skipped once one reports an update, and when none
		// does, hasUpdate stays false and no data is fetched or written.
		hasUpdate = Conn.checkSightsUpdate(since, apiKey, groupId)
				|| Conn.checkToursUpdate(since, apiKey, groupId)
				|| Conn.checkPackOffersUpdate(since, apiKey, groupId);

		// check if there is new update after the latest update
		if (hasUpdate) {

			Conn.sendShow();

			// empty the tour images directory
			ApplicationContext.emptyTourImagesDir();

			Map mapLang = MyApplicationContext.getAvailableAppLang();

			List<Sight> sights = new ArrayList<Sight>();
			List<Integer> sightIds = new ArrayList<Integer>();

			List<SightCategory> sightCategories = new ArrayList<SightCategory>();
			List<SightCategory> sightSubCategories = new ArrayList<SightCategory>();

			List<Tour> tours = new ArrayList<Tour>();
			List<Integer> tourIds = new ArrayList<Integer>();

			List<TourCategory> tourCategories = new ArrayList<>();
			List<TourCategory> tourSubCategories = new ArrayList<>();

			List<Region> regions = new ArrayList<>();

			ArrayList<PackOffer> packOffers = new ArrayList<>();
			ArrayList<Integer> packOfferIds = new ArrayList<>();

			// Each key of the available-language map is used as a language code, and the results
			// for all languages are concatenated into single lists.
			Iterator iterator = mapLang.keySet().iterator();
			while (iterator.hasNext()) {
				// Tours and tour categories use group "3" and a separate key, and getTours takes
				// no since value, so tours arrive in full each time, which is why the tour tables
				// are wiped rather than deleted by id.
				String key = (String) iterator.next();
				// Sights
				sights.addAll(Conn.getAllSights(apiKey, groupId, key, since,
						false));
				// Deleted sights
				sightIds.addAll(Conn.getDeletedSights(apiKey, groupId, key,
						since));
				// Sight categories
				sightCategories.addAll(Conn.getSightCategories(apiKey, groupId,
						key));

				// Tours
				tours.addAll(Conn.getTours("3", "YOUR_TOUR_API_KEY", key));
				// Deleted tours
				tourIds.addAll(Conn.getDeletedTours("3", "YOUR_TOUR_API_KEY", key,
						since));
				// Tour categories
				tourCategories.addAll(Conn.getTourCategories("3", "YOUR_TOUR_API_KEY",
						key));

				// Package offers
				packOffers.addAll(Conn.getPackOffers(apiKey, groupId, key, since));
				// Deleted package offers
				packOfferIds.addAll(Conn.getDeletedPackOffers(apiKey, groupId, key,
						since));

				// Regions
				ArrayList<Region> iRegions = Conn.getRegions(groupId, apiKey,
						key);
				// Regions may come back null for a language and are then skipped; the other Conn
				// results are added directly.
				if (iRegions != null) {
					regions.addAll(iRegions);
				}

			}
			// Sight cities
			List<EventCity> sightCities = Conn.getSightCities(apiKey, groupId,
					lang);
			// Tour cities
			List<TourCity> tourCities = Conn.getTourCities("3", "YOUR_TOUR_API_KEY",
					lang);

			// check if all the necessary data is ready to be saved
			if (sightCities != null && tourCities != null) {

				// remove deleted sights and package offers, clear tours
				removeDeletedSights(sightIds);
				// Deletions run before the inserts and only when both city lists arrived; if
				// either is null nothing is written and Prefs keeps the old time, so the next run
				// asks again from the same since.
				removeDeletedPackOffers(packOfferIds);
				// Failures inside clearTours are logged and swallowed, so the inserts below still
				// run.
				clearTours();

				// save latest data to db
				insertOrUpdateSights(sights, sightCategories, sightCities,
						tours, tourCategories, tourCities,regions,packOffers);

				// Stamped only after the writes; the next run's default since is built from this
				// value.
				Prefs.saveLastSightUpdate(context, System.currentTimeMillis());
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);

		// onFinish is called whether or not an update was found.
		if (hasUpdate) {
			onFinish();
		} else {
			onFinish();
		}
	}

	/**
	 * Categories, sight cities, tour categories and tour cities are cleared and reinserted
	 * wholesale. Sights, tours and package offers go through insertOrUpdateAll, and regions
	 * through insertAll, without a prior clear.
	 */
	private void insertOrUpdateSights(List<Sight> sights,
									  List<SightCategory> sightCategories, List<EventCity> sightCities,
									  List<Tour> tours, List<TourCategory> tourCategories,
									  List<TourCity> tourCities,List<Region> regions,List<PackOffer> packOffers) {

		// add file and gps id to imported sight categories
		ProjectParam projectParam = ProjectParamDAO.getInstance(context)
				.selectByKey("category_file_pairs");

		// The category_file_pairs value is a "#"-separated list of catId:fileId,gpsId entries,
		// each of which needs both a ":" and a ","; for example "5:12,34" sets fileId "12" and
		// gpsId "34" on category 5 if the downloaded list holds it.
		if (projectParam != null) {
			// parse category file id pairs
			String fileIds = projectParam.getValue();
			StringTokenizer tokenizer = new StringTokenizer(fileIds, "#");
			while (tokenizer.hasMoreTokens()) {
				String fileIdPair = tokenizer.nextToken();

				String catId = fileIdPair.substring(0,
						fileIdPair.indexOf(":"));
				fileIdPair = fileIdPair.substring(fileIdPair.indexOf(":") + 1);

				String fileId = fileIdPair.substring(0,
						fileIdPair.indexOf(","));
				String gpsId = fileIdPair
						.substring(fileIdPair.indexOf(",") + 1);

				// check if iterated category exists
				SightCategory cat = new SightCategory();
				cat.setId(Integer.parseInt(catId));
				// A probe holding only the id is matched with indexOf, which relies on
				// SightCategory.equals; ids missing from the downloaded list are skipped.
				int index = sightCategories.indexOf(cat);

				if (index > -1) {
					cat = sightCategories.get(index);
					cat.setFileId(fileId);
					cat.setGpsId(gpsId);

					sightCategories.set(index, cat);
				}
			}
		}

		// delete old categories
		SightCategoryDAO.getInstance(context).clear();
		// The file and gps ids are filled in above before this clear-and-insert, so the stored
		// rows carry them.
		SightCategoryDAO.getInstance(context).insertAll(sightCategories);

		// insert new or update poi
		SightDAO.getInstance(context).insertOrUpdateAll(sights);

		SightCityDAO.getInstance(context).clear();
		SightCityDAO.getInstance(context).insertAll(sightCities);

		TourCategoryDAO.getInstance(context).clear();
		TourCategoryDAO.getInstance(context).insertAll(tourCategories);

		TourDAO.getInstance(context).insertOrUpdateAll(tours);

		TourCityDAO.getInstance(context).clear();
		TourCityDAO.getInstance(context).insertAll(tourCities);

		RegionDAO.getInstance(context).insertAll(regions);

		PackOfferDAO.getInstance(context).insertOrUpdateAll(packOffers);
	}

	private void removeDeletedSights(List<Integer> ids) {
		SightDAO.getInstance(context).deleteAll(ids);
	}

	private void removeDeletedTours(List<Integer> ids) {
		TourDAO.getInstance(context).deleteAll(ids);
	}

	private void removeDeletedPackOffers(List<Integer> ids) {
		PackOfferDAO.getInstance(context).deleteAll(ids);
	}

	private void clearTours() {
		try {
			DatabaseHandler.getInstance(context).open().clearTourTables();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
