/*
 * Holds one tour city as a plain bean; its id, name and lang are stored and returned unchanged by
 * the setters and getters.
 */
package hu.jalmetra.EContentViewer.Bean;

/**
 * City of the tours (table tour_city, see TourCityDAO).
 */
public class TourCity {

	/**
	 * The id is a primitive int, so it reads as 0 until it is set.
	 */
	private int id;

	private String name;

	private String lang;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}
