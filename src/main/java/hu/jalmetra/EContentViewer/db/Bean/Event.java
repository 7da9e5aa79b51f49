/*
 * Holds one event row; every field is filled and read only through the getters and setters, and
 * none of them validates its input.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * An event in one language (table event, key eventId + lang). Its dates are in EventInstance.
 */
public class Event extends BeanBase {

	private int eventId;

	/**
	 * Language code of this row; the same eventId recurs with a different lang for each
	 * translation.
	 */
	private String lang;

	private String title;

	private String location;

	/**
	 * Both coordinates stay 0.0 until set.
	 */
	private double latitude;

	private double longitude;

	public Event() {
		super();
	}

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
