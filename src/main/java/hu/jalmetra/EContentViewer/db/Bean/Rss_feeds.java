package hu.jalmetra.EContentViewer.db.Bean;

/**
 * RSS feed of a project in one language (table rss_feeds).
 */
public class Rss_feeds extends BeanBase {

	private int rss_feed_id;

	private String lang;

	public Rss_feeds() {
		super();
	}

	public int getRss_feed_id() {
		return rss_feed_id;
	}

	public void setRss_feed_id(int rss_feed_id) {
		this.rss_feed_id = rss_feed_id;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}
