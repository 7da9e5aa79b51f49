/*
 * Ties one gallery image url to a sight through the sight's id; a bean whose fields are set and
 * read back unchanged.
 */
package hu.jalmetra.EContentViewer.Bean;

/**
 * Image of a sight's gallery (table sight_image).
 */
public class SightImage {

	/**
	 * The id is a primitive int, so it reads as 0 until it is set.
	 */
	private int sightId;

	private String url;

	public int getSightId() {
		return sightId;
	}

	public void setSightId(int sightId) {
		this.sightId = sightId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
