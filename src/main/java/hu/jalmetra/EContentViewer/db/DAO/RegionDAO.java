/*
 * Stores Region beans in the regions table and reads them back, with one row per region id and
 * language pair. getInstance keeps one shared DAO built on the application context. Every query
 * opens the shared DatabaseHandler, turns the current cursor row into ContentValues through
 * Toolkit, and rebuilds a Region with initWithContentValues; getContentValues does the reverse for
 * inserts. Failures are caught and printed, so callers get null or an empty or partly filled list
 * instead of an exception.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import hu.jalmetra.EContentViewer.Bean.Region;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class RegionDAO extends DAOBase<Region> {

    public final static String TAG = "RegionDAO";
    public final static String TABLE = "regions";

    /**
     * The key is the pair (id, lang), so one region id can have a row per language, for example id
     * 4 with "en" and again with "hu"; a second row with the same pair is rejected.
     */
    public static final String CREATE_REGION_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(\r\n" +
            "id integer,\r\n" +
            "name text,\r\n" +
            "lang text,\r\n" +
            "PRIMARY KEY (id, lang))";

    public static final String DELETE_ALL = "DELETE from " + TABLE;

    private static RegionDAO instance;

    /**
     * Holding the application context rather than the caller's context keeps the shared instance
     * from pinning a short-lived component such as an Activity.
     */
    public static RegionDAO getInstance(Context context) {
        if (instance == null) {
            instance = new RegionDAO(context.getApplicationContext());
        }
        return instance;
    }

    public RegionDAO(Context context) {
        super(context);
        mTableName = TABLE;
    }

    @Override
    public ContentValues getContentValues(Region object) {
        ContentValues values = new ContentValues();

        // The keys must match the column names in CREATE_REGION_TABLE, because insertAll passes
        // this map straight to SQLiteDatabase.insert.
        values.put("id", object.getId());
        values.put("name", object.getName());
        values.put("lang", object.getLang());

        return values;
    }

    @Override
    public Region initWithContentValues(ContentValues values) {
        Region region = new Region();
        region.setId(values.getAsInteger("id"));
        region.setName(values.getAsString("name"));
        region.setLang(values.getAsString("lang"));
        return region;
    }

    @Override
    public Region selectById(int modelId) {

        String query;
        Cursor cursor = null;
        Region region = null;

        query = "SELECT * FROM " + TABLE + " WHERE id" + "=" + modelId;

        try {

            cursor = DatabaseHandler.getInstance(getContext()).open()
                    .rawQuery(query, null);

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                region = initWithContentValues(Toolkit.convertToContentValues(cursor));
            }

        } catch (Exception e) {
            Log.e(TAG, String.format("id=%d, SQL:%s\nError:%s", modelId, query, e.getMessage()));
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return region;
    }

    /**
     * The name is bound as a query argument, and only the first matching row is used, whatever its
     * language.
     */
    public Region selectByName(String name) {

        String query;
        Cursor cursor = null;
        Region region = null;

        query = "SELECT * FROM " + TABLE + " WHERE name"
                + "=?";

        try {

            cursor = DatabaseHandler.getInstance(getContext()).open()
                    .rawQuery(query, new String[]{name});

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                region = initWithContentValues(Toolkit.convertToContentValues(cursor));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return region;
    }

    public List<Region> selectAll(String language) {

        String query;
        Cursor cursor = null;
        List<Region> regionList = new ArrayList<Region>();

        query = "SELECT * FROM " + TABLE + " WHERE " + "lang=?";

        try {
            cursor = DatabaseHandler.getInstance(getContext()).open()
                    .rawQuery(query, new String[]{language});

            // A new cursor starts before the first row, so the first moveToNext lands on row one
            // and the loop ends after the last row.
            while (cursor.moveToNext()) {
                regionList.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return regionList;

    }

    public void insertAll(List<Region> regionList) {
        try {

            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(getContext()).open();

            for (Region region : regionList) {
                // SQLiteDatabase.insert reports a conflict, such as a repeated (id, lang) pair, by
                // returning -1 rather than throwing, so that region is skipped and the loop goes
                // on.
                databaseHandler.getDb().insert(mTableName, null, getContentValues(region));
            }
            // The database is closed once after the whole batch, not after each row.
            databaseHandler.getDb().close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
