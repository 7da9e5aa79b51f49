/*
 * Reads key/value rows from the project_param table as ProjectParam objects, by key, by value or
 * all at once. Each lookup opens the shared DatabaseHandler, turns cursor rows into ContentValues
 * through Toolkit and builds beans with initWithContentValues. Every query closes both the cursor
 * and the handler in its finally block. The single-row lookups retry with the current content
 * language as their argument when the given one matches nothing, and exceptions are printed and
 * turn into a null result.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class ProjectParamDAO extends DAOBase<ProjectParam> {

    public static final String TAG = "ProjectParamDAO";

    public static final String KEY_CATEGORY_FILE_PAIRS = "category_file_pairs";

    private static ProjectParamDAO instance;

    public static ProjectParamDAO getInstance(Context context) {
        if (instance == null) {
            // Stores the application context rather than the caller's, so the long-lived singleton
            // does not hold a shorter-lived context.
            instance = new ProjectParamDAO(context.getApplicationContext());
        }

        return instance;
    }

    public ProjectParamDAO(Context context) {
        super(context);

        mTableName = "project_param";
    }

    @Override
    public ContentValues getContentValues(ProjectParam projectParam) {
        ContentValues cv = new ContentValues();
        // Only key and value are written, and no id column is set.
        cv.put("key", projectParam.getKey());
        cv.put("value", projectParam.getValue());

        return cv;
    }

    @Override
    public ProjectParam initWithContentValues(ContentValues cv) {
        ProjectParam projectParam = new ProjectParam();
        projectParam.setKey(ContentValuesHelper.getAsString(cv, "key", ""));
        projectParam.setValue(ContentValuesHelper.getAsString(cv, "value", ""));

        return projectParam;
    }

    public ProjectParam selectByKey(String key) {
        ProjectParam projectParam = null;
        DatabaseHandler db = null;
        Cursor cursor = null;

        ArrayList<String> params = new ArrayList<>();
        params.add(key);

        String sql = "SELECT * FROM " + mTableName + " WHERE key=?";

        // Logs the statement with its argument filled in before running it.
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
        try {
            db = DatabaseHandler.getInstance(getContext()).open();
            cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));

            // Nothing found: retry with the content language as argument
            if (cursor == null || cursor.getCount() == 0) {
                // The same WHERE key=? query runs again with getContentLang() as the key. For
                // example, a missing key "title" with content language "en" returns the row keyed
                // "en", if there is one.
                params.set(0, ApplicationContext.getContentLang());
                if (cursor != null) {
                    // The first cursor is closed before the variable is reassigned, so it is not
                    // left open.
                    cursor.close();
                }
                cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
            }

            // This is checked again because the retry may also find nothing; when rows exist, only
            // the first is used.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                ContentValues cv = Toolkit.convertToContentValues(cursor);
                projectParam = initWithContentValues(cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                // The handler is closed after every lookup, so each method here opens it again at
                // its start.
                db.close();
            }
        }

        return projectParam;
    }

    public ProjectParam selectByValue(String value) {
        ProjectParam projectParam = null;
        DatabaseHandler db = null;
        Cursor cursor = null;

        ArrayList<String> params = new ArrayList<>();
        params.add(value);

        String sql = "SELECT * FROM " + mTableName + " WHERE value=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
        try {
            db = DatabaseHandler.getInstance(getContext()).open();
            cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));

            if (cursor == null || cursor.getCount() == 0) {
                // Same fallback as selectByKey, but on the value column: an unmatched value is
                // retried with the content language as the value.
                params.set(0, ApplicationContext.getContentLang());
                if (cursor != null) {
                    cursor.close();
                }
                cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
            }

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                ContentValues cv = Toolkit.convertToContentValues(cursor);
                projectParam = initWithContentValues(cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return projectParam;
    }

    public ArrayList<ProjectParam> selectAll() {
        ArrayList<ProjectParam> projectParams = null;
        DatabaseHandler db = null;
        Cursor cursor = null;

        String sql = "SELECT * FROM " + mTableName;

        try {
            db = DatabaseHandler.getInstance(getContext()).open();
            cursor = db.rawQuery(sql, null);

            if (cursor != null && cursor.getCount() != 0) {
                // The list is created only when rows exist, so an empty table or a failed query
                // returns null rather than an empty list.
                projectParams = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ContentValues cv = Toolkit.convertToContentValues(cursor);
                    ProjectParam projectParam = initWithContentValues(cv);
                    projectParams.add(projectParam);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return projectParams;
    }

    /**
     * Always returns null; rows in this table are found by key or value.
     */
    @Override
    public ProjectParam selectById(int id) {
        return null;
    }
}
