/*
 * Ties one image url to an event through the event's numeric id, with no logic of its own.
 */
package hu.jalmetra.EContentViewer.Bean;

/**
 * Image of an event (table event_image).
 */
public class EventImage {

	/**
	 * The id is a primitive int, so it reads as 0 until it is set.
	 */
	private int eventId;

	private String url;

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
