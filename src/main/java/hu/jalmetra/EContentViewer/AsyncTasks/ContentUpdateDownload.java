package hu.jalmetra.EContentViewer.AsyncTasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.bajasomborgreenways.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Downloads the content packages of the given projects: each content language's rows replace the
 * project's rows table by table, and the project's files go to &lt;app path&gt;/&lt;id&gt;/files.
 * Without force only the projects the server has a newer version of are taken. Progress goes out
 * through the Conn.send* broadcasts; at the end the dialog is closed and the Runnable runs (after
 * a failure too, which is shown as a toast, so the caller's flow goes on with the old content).
 */
public class ContentUpdateDownload extends AsyncTask<Integer, Void, Exceptions.ApplicationException> {

	private static final String TAG = "ContentUpdateDownload";

	protected Context mContext;
	private Runnable mOnFinish;
	private boolean mForce;

	private int mStep;

	public ContentUpdateDownload(Context context, Runnable onFinish) {
		this(context, onFinish, false);
	}

	public ContentUpdateDownload(Context context, Runnable onFinish, boolean force) {
		mContext = context;
		mOnFinish = onFinish;
		mForce = force;
	}

	@Override
	protected void onPreExecute() {
		Conn.sendTitle(mContext.getString(R.string.title_dialog_content_update));
		Conn.sendMessage(mContext.getString(R.string.d_msg_download_content));
		Conn.sendShow();
	}

	@Override
	protected Exceptions.ApplicationException doInBackground(Integer... projectIds) {
		try {
			ArrayList<Integer> ids = new ArrayList<Integer>(Arrays.asList(projectIds));
			if (!mForce) {
				ArrayList<Integer> updateable = new ArrayList<Integer>();
				for (ProjectUpdateData d : Conn.checkProjectsUpdate(ids)) {
					if (d.isUpdateable()) {
						updateable.add(d.getId());
					}
				}
				ids = updateable;
			}
			for (Integer id : ids) {
				downloadProject(id);
			}
			return null;
		} catch (Exceptions.ApplicationException e) {
			return e;
		}
	}

	@Override
	protected void onPostExecute(Exceptions.ApplicationException error) {
		Conn.sendClose();
		if (error != null) {
			Log.e(TAG, error.getError());
			Toast.makeText(mContext, error.getError(), Toast.LENGTH_LONG).show();
		}
		if (mOnFinish != null) {
			mOnFinish.run();
		}
	}

	/**
	 * For every content language the server has a package in: the project's files, then its rows
	 * (the project row with them, so a project is stored only once its files are there).
	 */
	protected void downloadProject(int projectId) throws Exceptions.ApplicationException {
		Set<String> done = new HashSet<String>();
		for (String lang : ApplicationContext.getAvailableContentLang().values()) {
			JsonObject pkg = Conn.getProjectPackage(projectId, lang);
			if (pkg == null) {
				continue;
			}
			JsonObject tables = pkg.getAsJsonObject("tables");
			JsonArray files = pkg.getAsJsonArray("files");
			mStep = 0;
			Conn.sendMax(tables.size() + files.size());
			Conn.sendMessage(mContext.getString(R.string.d_msg_download_files));
			for (JsonElement e : files) {
				JsonObject file = e.getAsJsonObject();
				String name = file.get("name").getAsString();
				if (done.add(name)) {
					File target = new File(ApplicationContext.getAppPath() + File.separator + projectId + File.separator + "files", name);
					try {
						Conn.download(file.get("url").getAsString(), target, null);
					} catch (IOException ex) {
						throw new Exceptions.ApplicationException(mContext.getString(R.string.msg_download_files_failed), ex);
					}
				}
				Conn.sendProgress(++mStep);
			}
			Conn.sendMessage(mContext.getString(R.string.d_msg_download_content));
			storeTables(projectId, tables);
		}
	}

	/**
	 * In one transaction: a table with a project_id column loses the project's rows (of the
	 * package's language, if it has a lang column), then every row is inserted, replacing a row
	 * with the same key.
	 */
	private void storeTables(int projectId, JsonObject tables) {
		DatabaseHandler handler = DatabaseHandler.getInstance(mContext).open();
		SQLiteDatabase db = handler.getDb();
		db.beginTransaction();
		try {
			for (Map.Entry<String, JsonElement> table : tables.entrySet()) {
				String name = table.getKey();
				JsonArray rows = table.getValue().getAsJsonArray();
				if (handler.columnExists(name, "project_id")) {
					if (rows.size() > 0 && rows.get(0).getAsJsonObject().has("lang") && handler.columnExists(name, "lang")) {
						db.delete(name, "project_id=? AND lang=?", new String[] { String.valueOf(projectId), rows.get(0).getAsJsonObject().get("lang").getAsString() });
					} else {
						db.delete(name, "project_id=?", new String[] { String.valueOf(projectId) });
					}
				}
				for (JsonElement row : rows) {
					db.insertWithOnConflict(name, null, toContentValues(row.getAsJsonObject()), SQLiteDatabase.CONFLICT_REPLACE);
				}
				Conn.sendProgress(++mStep);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Whole numbers as long, other numbers as double, booleans as 0/1, lists and objects as their
	 * JSON text.
	 */
	private static ContentValues toContentValues(JsonObject row) {
		ContentValues cv = new ContentValues();
		for (Map.Entry<String, JsonElement> e : row.entrySet()) {
			String key = e.getKey();
			JsonElement v = e.getValue();
			if (v.isJsonNull()) {
				cv.putNull(key);
			} else if (!v.isJsonPrimitive()) {
				cv.put(key, v.toString());
			} else if (v.getAsJsonPrimitive().isBoolean()) {
				cv.put(key, v.getAsBoolean() ? 1 : 0);
			} else if (v.getAsJsonPrimitive().isNumber()) {
				String s = v.getAsString();
				if (s.matches("-?\\d+")) {
					cv.put(key, Long.parseLong(s));
				} else {
					cv.put(key, v.getAsDouble());
				}
			} else {
				cv.put(key, v.getAsString());
			}
		}
		return cv;
	}
}
