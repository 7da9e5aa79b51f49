package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.db.Bean.DownloadedFile;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Files downloaded from content pages (table downloaded_file): the page and the local path.
 */
public class DownloadedFileDAO extends DAOBase<DownloadedFile> {

	public static final String TAG = "DownloadedFileDAO";
	public static final String TABLE = "downloaded_file";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
			"content_id integer, " +
			"img_path text)";

	private static DownloadedFileDAO instance;

	public static DownloadedFileDAO getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadedFileDAO(context.getApplicationContext());
		}
		return instance;
	}

	public DownloadedFileDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(DownloadedFile file) {
		ContentValues values = new ContentValues();
		values.put("content_id", file.getContentId());
		values.put("img_path", file.getImgPath());
		return values;
	}

	@Override
	public DownloadedFile initWithContentValues(ContentValues values) {
		DownloadedFile file = new DownloadedFile();
		file.setContentId(ContentValuesHelper.getAsInteger(values, "content_id", 0));
		file.setImgPath(ContentValuesHelper.getAsString(values, "img_path", ""));
		return file;
	}

	/**
	 * Rows have no id of their own, so this always returns null.
	 */
	@Override
	public DownloadedFile selectById(int id) {
		return null;
	}

	/**
	 * The paths of every downloaded file; empty (never null) when there is none.
	 */
	public List<String> collectImgPaths() {
		List<String> paths = new ArrayList<String>();
		for (DownloadedFile file : query("SELECT * FROM " + TABLE, null)) {
			paths.add(file.getImgPath());
		}
		return paths;
	}

	/**
	 * The path of the file downloaded last from the page, or null.
	 */
	public String selectImgPathByContentId(int contentId) {
		DownloadedFile file = queryFirst("SELECT * FROM " + TABLE + " WHERE content_id=? ORDER BY rowid DESC",
				new String[] { String.valueOf(contentId) });
		return file == null ? null : file.getImgPath();
	}

	/**
	 * Forgets the file at this path.
	 */
	public void delete(String path) {
		try {
			DatabaseHandler.getInstance(getContext()).open().getDb().delete(TABLE, "img_path=?", new String[] { path });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
