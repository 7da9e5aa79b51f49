/*
 * Carries the detail fields of one event as a plain bean, filled through setters and read through
 * getters, with no checks or conversion. Strings and lists are kept as the very objects passed in,
 * so a list changed through its getter changes the bean as well.
 */
package hu.jalmetra.EContentViewer.Bean;

import java.util.List;

/**
 * Details of an event (table event_params, one row per event id). parentId 0 means the event has
 * no parent event.
 */
public class EventParams {

	/**
	 * The id is a primitive int, so an unset id reads as 0 and cannot be told apart from a stored
	 * 0.
	 */
	private int eventId;
	private String city;
	private String address;
	private String locationName;
	private String longDescription;
	/**
	 * Phones, emails and video links are lists, so one event can hold several of each; each list
	 * stays null until its setter is called.
	 */
	private List<String> phones;
	private List<String> emails;
	private String homepageUrl;
	/**
	 * The parent id is a primitive int, so an event whose parent was never set also reads as 0,
	 * which is the no-parent value.
	 */
	private int parentId;
	private String facebookUrl;
	private String facebookEventUrl;
	private String instagramUrl;
	private List<String> youtubeUrls;
	private String ticketUrl;

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public List<String> getPhones() {
		return phones;
	}

	/**
	 * The caller's list itself is stored, not a copy, so later changes the caller makes to it show
	 * in the bean.
	 */
	public void setPhones(List<String> phones) {
		this.phones = phones;
	}

	public List<String> getEmails() {
		return emails;
	}

	public void setEmails(List<String> emails) {
		this.emails = emails;
	}

	public String getHomepageUrl() {
		return homepageUrl;
	}

	public void setHomepageUrl(String homepageUrl) {
		this.homepageUrl = homepageUrl;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getFacebookUrl() {
		return facebookUrl;
	}

	public void setFacebookUrl(String facebookUrl) {
		this.facebookUrl = facebookUrl;
	}

	public String getFacebookEventUrl() {
		return facebookEventUrl;
	}

	public void setFacebookEventUrl(String facebookEventUrl) {
		this.facebookEventUrl = facebookEventUrl;
	}

	public String getInstagramUrl() {
		return instagramUrl;
	}

	public void setInstagramUrl(String instagramUrl) {
		this.instagramUrl = instagramUrl;
	}

	public List<String> getYoutubeUrls() {
		return youtubeUrls;
	}

	public void setYoutubeUrls(List<String> youtubeUrls) {
		this.youtubeUrls = youtubeUrls;
	}

	public String getTicketUrl() {
		return ticketUrl;
	}

	public void setTicketUrl(String ticketUrl) {
		this.ticketUrl = ticketUrl;
	}
}
