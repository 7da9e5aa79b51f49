/*
 * Holds one feed item row, filled either field by field through the no-argument constructor and
 * the setters, or mostly at once through the five-argument constructor.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * News item of an RSS feed (table rss_feed_items, see RssFeedItemsDAO). pubDate in epoch ms,
 * imgPath a local file.
 */
public class RssFeedItems extends BeanBase {

	private String title;

	private String link;

	private String description;

	/**
	 * Held as a long because epoch milliseconds exceed the int range.
	 */
	private long pubDate;

	private int rssFeedId;

	private String imgPath;

	/**
	 * Leaves every field at its default: null strings and 0 for pubDate and rssFeedId.
	 */
	public RssFeedItems() {
		super();
	}

	/**
	 * Sets every field except imgPath, which stays null until setImgPath is called.
	 */
	public RssFeedItems(String title, String link, String description, long pubDate, int rssFeedId) {
		super();
		this.title = title;
		this.link = link;
		this.description = description;
		this.pubDate = pubDate;
		this.rssFeedId = rssFeedId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getPubDate() {
		return pubDate;
	}

	public void setPubDate(long pubDate) {
		this.pubDate = pubDate;
	}

	public int getRssFeedId() {
		return rssFeedId;
	}

	public void setRssFeedId(int rssFeedId) {
		this.rssFeedId = rssFeedId;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
