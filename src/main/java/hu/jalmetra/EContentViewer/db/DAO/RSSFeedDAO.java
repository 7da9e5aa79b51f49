/*
 * Stores the projects' RSS feed list in rss_feeds, one row per feed and language. Only the feed id
 * and language are written and read. The queries return one feed by id, or every row.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.db.Bean.Rss_feeds;

import java.util.ArrayList;

/**
 * RSS feeds of the projects (table rss_feeds, key rss_feed_id + lang); their items are in
 * rss_feed_items (RssFeedItemsDAO).
 */
public class RSSFeedDAO extends DAOBase<Rss_feeds> {

	public static final String TAG = "RSSFeedDAO";
	public static final String TABLE = "rss_feeds";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
			"rss_feed_id integer, " +
			"lang text, " +
			"project_id integer, " +
			"PRIMARY KEY (rss_feed_id, lang))";

	private static RSSFeedDAO instance;

	/**
	 * Single shared instance, created on first call with the application context.
	 */
	public static RSSFeedDAO getInstance(Context context) {
		if (instance == null) {
			instance = new RSSFeedDAO(context.getApplicationContext());
		}
		return instance;
	}

	public RSSFeedDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(Rss_feeds feed) {
		ContentValues values = new ContentValues();
		values.put("rss_feed_id", feed.getRss_feed_id());
		values.put("lang", feed.getLang());
		return values;
	}

	@Override
	public Rss_feeds initWithContentValues(ContentValues values) {
		Rss_feeds feed = new Rss_feeds();
		feed.setRss_feed_id(ContentValuesHelper.getAsInteger(values, "rss_feed_id", 0));
		feed.setLang(ContentValuesHelper.getAsString(values, "lang", ""));
		return feed;
	}

	@Override
	public Rss_feeds selectById(int id) {
		// Filters on rss_feed_id only, so for a feed in several languages the row returned is
		// whichever the query yields first.
		return queryFirst("SELECT * FROM " + TABLE + " WHERE rss_feed_id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * Every feed in every language; empty (never null) when there is none.
	 */
	public ArrayList<Rss_feeds> selectAllRssFeed() {
		// There is no WHERE clause and no bind arguments, so a feed stored in two languages gives
		// two entries.
		return query("SELECT * FROM " + TABLE, null);
	}
}
