package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the DAOs: one table (mTableName), the context the DatabaseHandler is reached with, the
 * conversion between a bean and its row, and the plain reads and writes every table shares.
 */
public abstract class DAOBase<T> {

	private static final String TAG = "DAOBase";

	protected String mTableName;

	private Context mContext;

	public DAOBase(Context context) {
		mContext = context;
	}

	protected Context getContext() {
		return mContext;
	}

	public abstract ContentValues getContentValues(T object);

	public abstract T initWithContentValues(ContentValues values);

	public abstract T selectById(int id);

	/**
	 * Returns the row id, or -1 when the row was not inserted (e.g. its key already exists).
	 */
	public long insert(T object) {
		try {
			return DatabaseHandler.getInstance(mContext).open().getDb().insert(mTableName, null, getContentValues(object));
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Inserts the rows in one transaction; rows whose key already exists are skipped. A null list
	 * inserts nothing.
	 */
	public void insertAll(List<T> objects) {
		if (objects == null) {
			return;
		}
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(mContext).open();
			db.beginTransaction();
			try {
				for (T object : objects) {
					db.getDb().insert(mTableName, null, getContentValues(object));
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the rows whose id column equals id. false when the statement fails.
	 */
	public Boolean delete(int id) {
		try {
			DatabaseHandler.getInstance(mContext).open().getDb().delete(mTableName, "id=?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Empties the table.
	 */
	public void clear() {
		try {
			DatabaseHandler.getInstance(mContext).open().execSQL("DELETE FROM " + mTableName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The rows of the query as beans, in cursor order. Empty (never null) when nothing matches or
	 * the query fails.
	 */
	protected ArrayList<T> query(String sql, String[] args) {
		ArrayList<T> result = new ArrayList<T>();
		Cursor cursor = null;
		log(sql, args);
		try {
			cursor = DatabaseHandler.getInstance(mContext).open().rawQuery(sql, args);
			while (cursor.moveToNext()) {
				result.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * The first row of the query, or null.
	 */
	protected T queryFirst(String sql, String[] args) {
		ArrayList<T> result = query(sql, args);
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * The first column of every row as an int (ids), in cursor order; empty when nothing matches or
	 * the query fails.
	 */
	protected ArrayList<Integer> queryIds(String sql, String[] args) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		Cursor cursor = null;
		log(sql, args);
		try {
			cursor = DatabaseHandler.getInstance(mContext).open().rawQuery(sql, args);
			while (cursor.moveToNext()) {
				result.add(cursor.getInt(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * "?,?,?" for three ids, and the ids appended to args, for an IN (...) clause.
	 */
	protected static String inClause(List<Integer> ids, List<String> args) {
		StringBuilder sb = new StringBuilder();
		for (Integer id : ids) {
			sb.append(sb.length() == 0 ? "?" : ",?");
			args.add(String.valueOf(id));
		}
		return sb.toString();
	}

	/**
	 * REAL columns read back from a row; a NULL column gives 0.
	 */
	protected static double getAsDouble(ContentValues values, String key) {
		Double value = values.getAsDouble(key);
		return value == null ? 0 : value;
	}

	private void log(String sql, String[] args) {
		ArrayList<String> params = args == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(args));
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
	}
}
