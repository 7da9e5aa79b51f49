package hu.jalmetra.EContentViewer.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.DownloadedFileDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCategoriesDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.PackOfferDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.RSSFeedDAO;
import hu.jalmetra.EContentViewer.db.DAO.RateDAO;
import hu.jalmetra.EContentViewer.db.DAO.RegionDAO;
import hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO;
import hu.jalmetra.EContentViewer.db.DAO.SchematicMapLinksDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourItemDAO;

/**
 * The one database of the application. Every DAO, AsyncTask and activity shares the same
 * SQLiteDatabase at the same time, so neither close() nor getDb().close() closes it under another
 * user.
 */
public class DatabaseHandler {

	public static final String TAG = "DatabaseHandler";

	public static final String DATABASE_NAME = "econtent.db";
	public static final int DATABASE_VERSION = 1;

	public static final String CREATE_PROJECT_PARAM_TABLE = "CREATE TABLE IF NOT EXISTS project_param(" +
			"project_id integer, " +
			"key text, " +
			"value text, " +
			"PRIMARY KEY (project_id, key))";

	/**
	 * Links a content page to other pages, e.g. a dynamic list page to its ordering pages.
	 */
	public static final String CREATE_CONTENT_TO_CONTENT_TABLE = "CREATE TABLE IF NOT EXISTS content_to_content(" +
			"content_id integer, " +
			"linked_content_id integer, " +
			"lang text, " +
			"project_id integer, " +
			"sort_order integer, " +
			"PRIMARY KEY (content_id, linked_content_id, lang))";

	/** Tables of the downloaded content packages, created with the database. */
	private static final String[] CONTENT_TABLES = {
			ProjectDAO.CREATE_TABLE,
			ContentDAO.CREATE_TABLE,
			CREATE_PROJECT_PARAM_TABLE,
			GpsCategoriesDAO.CREATE_TABLE,
			GpsCoordinatesDAO.CREATE_TABLE,
			ContentCategoryDAO.CREATE_TABLE,
			SchematicMapLinksDAO.CREATE_TABLE,
			CREATE_CONTENT_TO_CONTENT_TABLE,
			RSSFeedDAO.CREATE_TABLE,
			RssFeedItemsDAO.CREATE_TABLE,
			DownloadedFileDAO.CREATE_TABLE };

	private static final String[] EVENTS_TABLES = {
			EventDAO.CREATE_TABLE,
			EventInstanceDAO.CREATE_TABLE,
			EventParamsDAO.CREATE_TABLE,
			EventCategoryDAO.CREATE_TABLE,
			EventCategoryDAO.CREATE_EVENT_TO_CATEGORY_TABLE,
			EventImageDAO.CREATE_TABLE };

	private static final String[] SIGHTS_TABLES = {
			SightDAO.CREATE_SIGHT_TABLE,
			SightCategoryDAO.CREATE_SIGHT_TO_CATEGORY_TABLE,
			SightCategoryDAO.CREATE_TABLE,
			SightCityDAO.CREATE_TABLE,
			SightImageDAO.CREATE_TABLE,
			RegionDAO.CREATE_REGION_TABLE,
			PackOfferDAO.CREATE_PACK_OFFER_TABLE };

	private static final String[] TOUR_TABLES = {
			TourDAO.CREATE_TABLE,
			TourItemDAO.CREATE_TABLE,
			TourCategoryDAO.CREATE_TABLE,
			TourCityDAO.CREATE_TABLE };

	private static DatabaseHandler instance;

	private final OpenHelper mHelper;

	private SQLiteDatabase mDb;

	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String sql : CONTENT_TABLES) {
				db.execSQL(sql);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// version 1 is the only one so far
		}
	}

	/**
	 * Keeps the application context, whatever context the first caller passes.
	 */
	public static synchronized DatabaseHandler getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHandler(context.getApplicationContext());
		}
		return instance;
	}

	private DatabaseHandler(Context context) {
		mHelper = new OpenHelper(context);
	}

	public synchronized DatabaseHandler open() throws SQLException {
		if (mDb == null || !mDb.isOpen()) {
			mDb = mHelper.getWritableDatabase();
		}
		return this;
	}

	/**
	 * The connection is shared by the UI thread and the AsyncTasks, so it stays open here; a
	 * caller's close must not end another caller's query or transaction.
	 */
	public void close() {
	}

	/**
	 * Each caller gets its own reference to the shared SQLiteDatabase, so a caller closing it
	 * (getDb().close()) only gives back that reference; the database stays open for the others.
	 */
	public synchronized SQLiteDatabase getDb() {
		SQLiteDatabase db = db();
		db.acquireReference();
		return db;
	}

	private synchronized SQLiteDatabase db() {
		open();
		return mDb;
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return db().rawQuery(sql, selectionArgs);
	}

	/**
	 * Runs every statement of the script, in order (SQLiteDatabase.execSQL alone would run only
	 * the first one). Statements are separated by ';' outside quotes.
	 */
	public void execSQL(String sql) {
		SQLiteDatabase db = db();
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i <= sql.length(); i++) {
			if (i == sql.length() || (sql.charAt(i) == ';' && !quoted)) {
				String statement = sql.substring(start, i).trim();
				if (statement.length() > 0) {
					db.execSQL(statement);
				}
				start = i + 1;
			} else if (sql.charAt(i) == '\'') {
				quoted = !quoted;
			}
		}
	}

	public void beginTransaction() {
		db().beginTransaction();
	}

	public void setTransactionSuccessful() {
		db().setTransactionSuccessful();
	}

	public void endTransaction() {
		db().endTransaction();
	}

	public void createEventsTablesIfNeeded() {
		createTables(EVENTS_TABLES);
	}

	/**
	 * Sights, their categories, cities and images, regions and package offers.
	 */
	public void createSightsTablesIfNeeded() {
		createTables(SIGHTS_TABLES);
	}

	public void createTourTablesIfNeeded() {
		createTables(TOUR_TABLES);
	}

	public void createRateTableIfNeeded() {
		execSQL(RateDAO.CREATE_RATE_TABLE);
	}

	/**
	 * Empties the tours and their items before a new download is stored.
	 */
	public void clearTourTables() {
		execSQL(TourDAO.DELETE_ALL);
		execSQL(TourItemDAO.DELETE_ALL);
	}

	public boolean columnExists(String table, String column) {
		Cursor cursor = null;
		try {
			cursor = rawQuery("PRAGMA table_info(" + table + ")", null);
			while (cursor.moveToNext()) {
				if (column.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("name")))) {
					return true;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	private void createTables(String[] statements) {
		SQLiteDatabase db = db();
		for (String sql : statements) {
			Log.d(TAG, sql);
			db.execSQL(sql);
		}
	}
}
