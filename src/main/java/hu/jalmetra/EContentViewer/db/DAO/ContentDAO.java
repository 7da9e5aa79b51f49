package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.db.Bean.Content;

import java.util.ArrayList;

/**
 * Content pages (table content, key id + lang). next_page_id links a page to the page shown in its
 * place (e.g. a map point's page to the real page, a list page's item template to the list).
 */
public class ContentDAO extends DAOBase<Content> {

	public static final String TAG = "ContentDAO";
	public static final String TABLE = "content";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
			"id integer, " +
			"lang text, " +
			"project_id integer, " +
			"type integer, " +
			"next_page_id integer, " +
			"orientation integer, " +
			"content_start text, " +
			"content_end text, " +
			"PRIMARY KEY (id, lang))";

	private static ContentDAO instance;

	public static ContentDAO getInstance(Context context) {
		if (instance == null) {
			instance = new ContentDAO(context.getApplicationContext());
		}
		return instance;
	}

	public ContentDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(Content content) {
		ContentValues values = new ContentValues();
		values.put("id", content.getId());
		values.put("lang", content.getLang());
		values.put("project_id", content.getProjectId());
		values.put("type", content.getType());
		values.put("orientation", content.getOrientation());
		values.put("content_start", content.getContent_start());
		values.put("content_end", content.getContent_end());
		return values;
	}

	@Override
	public Content initWithContentValues(ContentValues values) {
		Content content = new Content();
		content.setId(ContentValuesHelper.getAsInteger(values, "id", 0));
		content.setLang(ContentValuesHelper.getAsString(values, "lang", ""));
		content.setProjectId(ContentValuesHelper.getAsInteger(values, "project_id", 0));
		content.setType(ContentValuesHelper.getAsInteger(values, "type", 0));
		content.setOrientation(ContentValuesHelper.getAsInteger(values, "orientation", 0));
		content.setContent_start(ContentValuesHelper.getAsString(values, "content_start", ""));
		content.setContent_end(ContentValuesHelper.getAsString(values, "content_end", ""));
		return content;
	}

	/**
	 * The page in whichever language comes first; null when there is none.
	 */
	@Override
	public Content selectById(int id) {
		return queryFirst("SELECT * FROM " + TABLE + " WHERE id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * The page in the given language, or null.
	 */
	public Content selectByPriKey(int id, String lang) {
		return queryFirst("SELECT * FROM " + TABLE + " WHERE id=? AND lang=?", new String[] { String.valueOf(id), lang });
	}

	/**
	 * The id of the page linked as next to this one; 0 when there is none.
	 */
	public int selectNextPageIdByContentId(int contentId, String lang) {
		String sql = "SELECT next_page_id FROM " + TABLE + " WHERE id=? AND lang=? AND next_page_id IS NOT NULL";
		ArrayList<Integer> ids = queryIds(sql, new String[] { String.valueOf(contentId), lang });
		return ids.isEmpty() ? 0 : ids.get(0);
	}

	/**
	 * The page whose next page is the given one (e.g. the item template of a list page), or null.
	 */
	public Content selectContentByNextPageId(int nextPageId, String lang) {
		return queryFirst("SELECT * FROM " + TABLE + " WHERE next_page_id=? AND lang=?", new String[] { String.valueOf(nextPageId), lang });
	}
}
