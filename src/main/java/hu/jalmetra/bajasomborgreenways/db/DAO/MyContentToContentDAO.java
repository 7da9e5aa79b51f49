/*
 * Reads the content_to_content table through a singleton. getInstance builds the one instance on
 * the application context. selectOrderingIds asks the shared DatabaseHandler for a page's linked
 * ids in one language, sorted by sort_order.
 */
package hu.jalmetra.bajasomborgreenways.db.DAO;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * Reads the content_to_content links of the app's pages.
 */
public class MyContentToContentDAO {

	public static final String TAG = "MyContentToContentDAO";
	public static final String TABLE = "content_to_content";

	private static MyContentToContentDAO instance;

	private Context context;

	public static MyContentToContentDAO getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, not the caller's, and the first caller creates the
			// one instance used afterwards.
			instance = new MyContentToContentDAO(context.getApplicationContext());
		}
		return instance;
	}

	public MyContentToContentDAO(Context context) {
		this.context = context;
	}

	/**
	 * The ordering page ids linked to the dynamic list page, in their sort order; empty when there
	 * is none.
	 */
	public ArrayList<Integer> selectOrderingIds(int listPageId, String lang) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		String sql = "SELECT linked_content_id FROM " + TABLE + " WHERE content_id=? AND lang=? ORDER BY sort_order";
		Cursor cursor = null;
		try {
			// Query errors are printed and swallowed, so the caller gets whatever ids were read
			// before the failure, possibly none. The cursor is still closed in finally.
			cursor = DatabaseHandler.getInstance(context).open().rawQuery(sql, new String[] { String.valueOf(listPageId), lang });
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
		Log.d(TAG, "result size: " + result.size());
		return result;
	}
}
