package hu.jalmetra.EContentViewer.Bean;

/**
 * Tour category (table tour_category).
 */
public class TourCategory {

	/**
	 * The fields are public and only name has a getter, so id and lang are read directly.
	 */
	public int id;

	public String name;

	public String lang;

	public String getName() {
		return name;
	}
}
