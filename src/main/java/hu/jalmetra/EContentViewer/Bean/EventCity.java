/*
 * Holds one city row as a plain bean: its id, name and lang are stored by the setters and returned
 * unchanged by the getters, with no checks.
 */
package hu.jalmetra.EContentViewer.Bean;

/**
 * City of the sights (table sight_city, see SightCityDAO).
 */
public class EventCity {

	/**
	 * The id is a primitive int, so a city whose id was never set reads as 0.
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
