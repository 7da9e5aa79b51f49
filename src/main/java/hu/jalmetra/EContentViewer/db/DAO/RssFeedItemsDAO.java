/*
 * Persists feed items in rss_feed_items, keyed by title plus publication date, with each row
 * pointing to its feed through rss_feed_id. Language is not stored on the item; the lang queries
 * join to the rss_feeds table through a subquery. The three list queries share one pattern:
 * placeholders in the SQL, a debug log of the bound statement, a walk over the cursor, and rows
 * rebuilt through initWithContentValues. The class also creates, drops, empties and checks for the
 * table, and collects stored image paths. Errors are caught and logged, so callers see an empty
 * list, false, or no effect.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class RssFeedItemsDAO extends DAOBase<RssFeedItems> {

    private final static String TAG = "RssFeedItemsDAO";
    public final static String TABLE_NAME = "rss_feed_items";

    /**
     * These column names are shared by CREATE_TABLE, getContentValues and initWithContentValues,
     * so a rename here keeps all three in step.
     */
    public static final String TITLE = "title";
    public static final String LINK = "link";
    public static final String DESC = "description";
    public static final String PUBDATE = "pub_date";
    public static final String RSSFEEDID = "rss_feed_id";
    public static final String IMGPATH = "img_path";

    /**
     * Two items count as the same only when both title and pub_date match. pub_date is declared
     * DATETIME, but initWithContentValues reads it back as a long.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + "(" + TITLE + " TEXT, "
            + LINK + " TEXT, "
            + DESC + " TEXT, "
            + PUBDATE + " DATETIME, "
            + IMGPATH + " TEXT, "
            + RSSFEEDID + " INTEGER,"
            + "PRIMARY KEY(" + TITLE + ", " + PUBDATE + ")" + ");";

    public static final String DROP_TABLE = "drop table if exists " + TABLE_NAME + ";";


    private static RssFeedItemsDAO instance;

    public static RssFeedItemsDAO getInstance(Context context) {
        if (instance == null) {
            instance = new RssFeedItemsDAO(context.getApplicationContext());
        }
        return instance;
    }

    public RssFeedItemsDAO(Context context) {
        super(context);
        mTableName = TABLE_NAME;
    }

    @Override
    public RssFeedItems initWithContentValues(ContentValues values) {
        RssFeedItems rssFeedItems = new RssFeedItems();

        // Each read passes a fallback: "" for text columns and 0 for pub_date and rss_feed_id.
        rssFeedItems.setTitle(ContentValuesHelper.getAsString(values, TITLE, ""));
        rssFeedItems.setLink(ContentValuesHelper.getAsString(values, LINK, ""));
        rssFeedItems.setDescription(ContentValuesHelper.getAsString(values, DESC, ""));
        rssFeedItems.setPubDate(ContentValuesHelper.getAsLong(values, PUBDATE ,0L));
        rssFeedItems.setRssFeedId(ContentValuesHelper.getAsInteger(values, RSSFEEDID ,0));
        rssFeedItems.setImgPath(ContentValuesHelper.getAsString(values, IMGPATH, ""));
        return rssFeedItems;
    }

    @Override
    public ContentValues getContentValues(RssFeedItems object) {
        ContentValues values = new ContentValues();
        values.put(TITLE, object.getTitle());
        values.put(LINK, object.getLink());
        values.put(DESC, object.getDescription());
        values.put(PUBDATE, object.getPubDate());
        values.put(RSSFEEDID, object.getRssFeedId());
        values.put(IMGPATH, object.getImgPath());
        return values;
    }

    @Override
    public RssFeedItems selectById(int id) {
        return null;
    }

    public ArrayList<RssFeedItems> selectRssFeedItemsByRssFeedId(int idOfRssFeed) {
        String query;
        Cursor cursor = null;
        ArrayList<RssFeedItems> rssFeedItemsList = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();

        query = "SELECT * FROM " + TABLE_NAME + " WHERE " + RSSFEEDID
                + "=?";

        // rawQuery binds only strings, so the feed id is sent as text; SQLite applies the INTEGER
        // column's numeric affinity when comparing, so "5" matches 5.
        args.add(Integer.toString(idOfRssFeed));

        // Logs the statement with its arguments before it runs, so the SQL shows up even when the
        // query then fails.
        Log.d(TAG, Toolkit.getSqlForLogging(query, args));

        try {

            cursor = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open()
                    .rawQuery(query, args.toArray(new String[args.size()]));

            // The rows are walked from the first to the last one; with no rows the list stays
            // empty.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    rssFeedItemsList.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rssFeedItemsList;
    }

    public ArrayList<RssFeedItems> selectRssFeedItemsByRssFeedIdAndLang(int idOfRssFeed, String language) {
        String query;
        Cursor cursor = null;
        ArrayList<RssFeedItems> rssFeedItemsList = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();

        // The subquery keeps the items only if the feed's rss_feeds row has the requested
        // language: feed 5 marked "hu", queried with "en", gives an empty list.
        query = "SELECT * FROM " + TABLE_NAME + " WHERE " + RSSFEEDID
                + "=? AND " + RSSFEEDID + " IN (SELECT rss_feed_id FROM rss_feeds WHERE lang=?)";

        args.add(Integer.toString(idOfRssFeed));
        args.add(language);

        Log.d(TAG, Toolkit.getSqlForLogging(query, args));

        try {

            cursor = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open()
                    .rawQuery(query, args.toArray(new String[args.size()]));

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    rssFeedItemsList.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rssFeedItemsList;
    }

    /**
     * Returns items from every feed whose rss_feeds row has the given language, in whatever order
     * SQLite returns them.
     */
    public ArrayList<RssFeedItems> selectRssFeedItemsByLang(String language) {
        String query;
        Cursor cursor = null;
        ArrayList<RssFeedItems> rssFeedItemsList = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();

        query = "SELECT * FROM " + TABLE_NAME + " WHERE " + RSSFEEDID
                + " IN (SELECT rss_feed_id FROM rss_feeds WHERE lang=?)";

        args.add(language);

        Log.d(TAG, Toolkit.getSqlForLogging(query, args));

        try {

            cursor = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open()
                    .rawQuery(query, args.toArray(new String[args.size()]));

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    rssFeedItemsList.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rssFeedItemsList;
    }

    public void createRssFeedItemsTable() {
        try {
            // IF NOT EXISTS makes repeated calls harmless once the table is there.
            DatabaseHandler.getInstance(getContext()).open().getDb().execSQL(CREATE_TABLE);
            Log.d(TAG, "sql: " + CREATE_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }

    }

    public void dropRssFeedItemsTable() {
        try {
            // Removes the table and its schema; createRssFeedItemsTable must run again before any
            // insert or query can succeed.
            DatabaseHandler.getInstance(getContext()).open().getDb().execSQL(DROP_TABLE);
            Log.d(TAG, "sql: " + DROP_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * Deletes every row but keeps the table, unlike dropRssFeedItemsTable.
     */
    public void emptyRssFeedItemsTable() {
        final String query = "delete from " + TABLE_NAME;

        Log.d(TAG, query);
        try {
            DatabaseHandler.getInstance(getContext()).open().getDb().execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * Reads only the img_path column of every stored item and returns the paths in cursor order.
     */
    public ArrayList<String> collectImgPaths() {
        ArrayList<String> returnValue = new ArrayList<>();
        Cursor cursor = null;
        String query = "SELECT " + IMGPATH + " FROM " + TABLE_NAME;
        Log.d(TAG, query);

        DatabaseHandler databaseHandler = null;

        try {
            databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            cursor = databaseHandler.rawQuery(query, null);

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String value = cursor.getString(cursor.getColumnIndex(IMGPATH));
                    // Null and empty paths are skipped; repeated paths are not merged, so one
                    // image shared by two items appears twice.
                    if (!Toolkit.isNullOrEmpty(value)) {
                        returnValue.add(value);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The handler is closed in finally, so it is closed whether the read succeeded or
            // threw.
            if (databaseHandler != null) {
                databaseHandler.close();
            }
            if (cursor != null) {
                cursor.close();
            }

        }


        return returnValue;
    }

    public Boolean checkIfTableExist() {
        // The table name is fixed by this class, so it is written into the SQL directly rather
        // than bound.
        String query = "SELECT * FROM sqlite_master WHERE name = '" + TABLE_NAME + "' and type='table'";
        Log.d(TAG, query);
        Cursor cursorTableExist = null;
        DatabaseHandler databaseHandler = null;

        try {
            databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            cursorTableExist = databaseHandler.rawQuery(query, null);

            if (cursorTableExist != null && cursorTableExist.getCount() != 0) {
                cursorTableExist.close();
                return true;
            }
            cursorTableExist.close();
            return false;

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
            // An error also yields false, so callers cannot tell a failed check from a table that
            // does not exist.
            return false;
        } finally {
            if (cursorTableExist != null) {
                cursorTableExist.close();
            }
            if(databaseHandler != null){
                databaseHandler.close();
            }
        }

    }

    public void insertItem(RssFeedItems rssFeedItem) {
        try {
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(getContext()).open();

            // A repeated (title, pub_date) pair makes insert return -1 without throwing, so the
            // item is silently not stored; the database is closed right after this single insert.
            databaseHandler.getDb().insert(mTableName, null, getContentValues(rssFeedItem));
            databaseHandler.getDb().close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
