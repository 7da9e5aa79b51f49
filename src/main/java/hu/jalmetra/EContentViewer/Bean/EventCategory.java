package hu.jalmetra.EContentViewer.Bean;

/**
 * Event category (table event_category). The id is kept as a String holding a number.
 */
public class EventCategory {

	private String id;

	private String name;

	private String lang;

	public String getId() {
		return id;
	}

	public void setId(String id) {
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
