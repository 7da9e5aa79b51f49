/*
 * Runs the event sync as a background task. doInBackground makes sure the event tables exist and
 * asks the server whether anything changed since the stored time. Only then does it show the
 * progress dialog and fetch every content language's events, deleted ids and categories into
 * memory. save writes them all in one transaction, after which the new time is stored, and
 * onPostExecute then hands control to the subclass through onFinish. The api key and group id go
 * with every request.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.bajasomborgreenways.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads the events changed since the last event download from the tourism database, in every
 * content language, with their instances, details, images and categories, and stores them: the
 * events deleted since then go, the changed ones are replaced. Only a complete download is stored
 * and moves the last event update time on. onFinish is called in any case.
 */
public abstract class NativeEventsDownload extends AsyncTask<Void, Void, Void> {

	private static final String TAG = "NativeEventsDownload";

	private Context context;
	private String groupId = "7";
	private String apiKey = "YOUR_API_KEY";

	/**
	 * The subclass supplies this, and it runs on the UI thread after every outcome, including the
	 * early returns.
	 */
	public abstract void onFinish();

	public NativeEventsDownload(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		try {
			DatabaseHandler.getInstance(context).open().createEventsTablesIfNeeded();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String since = String.valueOf(Prefs.getLastEventUpdate(context));
		if (!Conn.checkEventsUpdate(since, apiKey, groupId)) {
			// When nothing has changed, this returns before any progress broadcast is sent.
			return null;
		}
		Conn.sendShow();
		Conn.sendMessage(context.getString(R.string.msg_download_events));

		// Linked maps keep the languages in fetch order, so save handles them in that same order.
		Map<String, List<Conn.EventData>> events = new LinkedHashMap<String, List<Conn.EventData>>();
		Map<String, List<Integer>> deleted = new LinkedHashMap<String, List<Integer>>();
		List<EventCategory> categories = new ArrayList<EventCategory>();
		for (String lang : ApplicationContext.getAvailableContentLang().values()) {
			List<Conn.EventData> langEvents = Conn.getEvents(apiKey, groupId, lang, since);
			List<Integer> langDeleted = Conn.getDeletedEvents(apiKey, groupId, lang, since);
			List<EventCategory> langCategories = Conn.getEventCategories(apiKey, groupId, lang);
			// A missing part in any language drops everything fetched so far. Because the time
			// stays unchanged, the next run asks again from the same since value.
			if (langEvents == null || langDeleted == null || langCategories == null) {
				Log.e(TAG, "incomplete download, nothing stored");
				return null;
			}
			events.put(lang, langEvents);
			deleted.put(lang, langDeleted);
			// The categories of all languages share one list; save clears the table and refills it
			// from this list.
			categories.addAll(langCategories);
		}

		save(events, deleted, categories);
		Prefs.saveLastEventUpdate(context, System.currentTimeMillis());
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		onFinish();
	}

	private void save(Map<String, List<Conn.EventData>> events, Map<String, List<Integer>> deleted, List<EventCategory> categories) {
		SQLiteDatabase db = DatabaseHandler.getInstance(context).open().getDb();
		// The progress maximum counts changed events only, so 3 events in one language and 2 in
		// another give 5. Deletions and categories add no steps.
		int count = 0;
		for (List<Conn.EventData> list : events.values()) {
			count += list.size();
		}
		Conn.sendMax(count);
		int progress = 0;

		// Only a transaction marked successful is committed, so an exception anywhere in the loop
		// also rolls back the cleared category table.
		db.beginTransaction();
		try {
			db.delete(EventCategoryDAO.TABLE, null, null);
			for (EventCategory category : categories) {
				db.insertWithOnConflict(EventCategoryDAO.TABLE, null, EventCategoryDAO.getInstance(context).getContentValues(category), SQLiteDatabase.CONFLICT_REPLACE);
			}

			for (String lang : events.keySet()) {
				// A language's deleted ids are removed before its changed events are written.
				for (Integer id : deleted.get(lang)) {
					remove(db, id, lang);
				}
				for (Conn.EventData e : events.get(lang)) {
					int id = e.event.getEventId();
					// Removing first clears the instances, images and category links that the new
					// data no longer has, so they do not linger next to the fresh rows.
					remove(db, id, lang);
					db.insert(EventDAO.TABLE, null, EventDAO.getInstance(context).getContentValues(e.event));
					if (e.params != null) {
						db.insert(EventParamsDAO.TABLE, null, EventParamsDAO.getInstance(context).getContentValues(e.params));
					}
					if (e.instances != null) {
						for (EventInstance instance : e.instances) {
							db.insertWithOnConflict(EventInstanceDAO.TABLE, null, EventInstanceDAO.getInstance(context).getContentValues(instance), SQLiteDatabase.CONFLICT_REPLACE);
						}
					}
					if (e.images != null) {
						for (EventImage image : e.images) {
							db.insertWithOnConflict(EventImageDAO.TABLE, null, EventImageDAO.getInstance(context).getContentValues(image), SQLiteDatabase.CONFLICT_REPLACE);
						}
					}
					if (e.categories != null) {
						for (String categoryId : e.categories) {
							ContentValues link = new ContentValues();
							link.put("event_id", id);
							// Category ids arrive as strings. A non-numeric one throws here, and
							// the exception undoes the whole transaction.
							link.put("category_id", Integer.valueOf(categoryId));
							db.insertWithOnConflict(EventCategoryDAO.EVENT_TO_CATEGORY, null, link, SQLiteDatabase.CONFLICT_REPLACE);
						}
					}
					Conn.sendProgress(++progress);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * An event in a language: its row and instances in that language, and what it has in any
	 * language (details, images, category links).
	 */
	private void remove(SQLiteDatabase db, int eventId, String lang) {
		String[] idAndLang = new String[] { String.valueOf(eventId), lang };
		String[] id = new String[] { String.valueOf(eventId) };
		db.delete(EventDAO.TABLE, "event_id=? AND lang=?", idAndLang);
		db.delete(EventInstanceDAO.TABLE, "event_id=? AND lang=?", idAndLang);
		db.delete(EventParamsDAO.TABLE, "event_id=?", id);
		db.delete(EventImageDAO.TABLE, "event_id=?", id);
		db.delete(EventCategoryDAO.EVENT_TO_CATEGORY, "event_id=?", id);
	}
}
