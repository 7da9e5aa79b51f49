/*
 * Persists Rate records in the rate table, where each row is keyed by the pair of id and type and
 * stores its photo list as a JSON string. Rates go in and out through getContentValues and
 * initWithContentValues. The lookups open the shared DatabaseHandler, convert cursor rows through
 * Toolkit and close only the cursor. Deletion works on one id and type pair or on the whole table,
 * and all errors are printed and swallowed.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Rate;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class RateDAO extends DAOBase<Rate> {

    /**
     * The composite key lets the same id appear once for each type.
     */
    public static final String CREATE_RATE_TABLE        = "CREATE TABLE IF NOT EXISTS rate (" +
                                                            "id number, " +
                                                            "type text, " +
                                                            "files text, " +
                                                            "PRIMARY KEY (id, type))";

    public static final String DELETE_ALL               = "DELETE FROM rate";

    private static RateDAO instance;

    /**
     * Creates the shared instance on first use and keeps the context passed on that first call.
     */
    public static RateDAO getInstance(Context context) {
        if (instance == null) {
            instance = new RateDAO(context);
        }

        return instance;
    }

    public RateDAO(Context context) {
        super(context);

        mTableName = "rate";
    }

    @Override
    public ContentValues getContentValues(Rate rate) {
        ContentValues cv = new ContentValues();

        cv.put("id", rate.getId());
        cv.put("type", rate.getType());
        // Photos are stored as a JSON array of strings and read back with the same list type.
        String files = new Gson().toJson(rate.getPhotos(), new TypeToken<List<String>>(){}.getType());
        cv.put("files", files);

        return cv;
    }

    @Override
    public Rate initWithContentValues(ContentValues cv) {
        // Unboxing needs a non-null id column, so a missing id throws here instead of producing a
        // Rate.
        int id = cv.getAsInteger("id");
        String type = cv.getAsString("type");
        cv.getAsString("files");
        // A null files column gives a null photo list, because Gson returns null for null input.
        List<String> photos = new Gson().fromJson(cv.getAsString("files"), new TypeToken<List<String>>(){}.getType());

        return new Rate(id, type, photos);
    }

    public Rate selectByIdAndType(int id, String type) {

        // The id is joined into the SQL and the type is bound as a parameter. Because of the
        // composite key, at most one row matches, and null is returned when none does.
        String sql = "SELECT * FROM " + mTableName + " WHERE id = " + id + " AND type=?";
        Rate rate = null;

        DatabaseHandler db = null;
        Cursor cursor = null;

        try {
            db = DatabaseHandler.getInstance(getContext()).open();
            cursor = db.rawQuery(sql, new String[]{type});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ContentValues cv = Toolkit.convertToContentValues(cursor);
                rate = initWithContentValues(cv);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rate;
    }

    public List<Rate> selectAll() {
        String sql = "SELECT * FROM " + mTableName;
        List<Rate> rates = new ArrayList<>();

        DatabaseHandler db = null;
        Cursor cursor = null;

        try {
            db = DatabaseHandler.getInstance(getContext()).open();
            cursor = db.rawQuery(sql, null);
            // Returns an empty list, never null, when the table is empty or the query fails.
            if (cursor != null && cursor.getCount() > 0) {
                rates = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ContentValues cv = Toolkit.convertToContentValues(cursor);
                    Rate rate = initWithContentValues(cv);
                    rates.add(rate);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rates;
    }

    public void delete(int id, String type) {
        // Removes the single row for this id and type pair; failures are printed and ignored.
        String sql = "DELETE FROM " + mTableName + " WHERE id=" + id + " AND type='" + type + "'";
        try {
            DatabaseHandler.getInstance(getContext()).open().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        // Clears the whole table with the same statement as DELETE_ALL.
        String sql = "DELETE FROM " + mTableName;
        try {
            DatabaseHandler.getInstance(getContext()).open().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns null, because an id alone does not identify a row here; use
     * selectByIdAndType.
     */
    @Override
    public Rate selectById(int id) {
        return null;
    }
}
