/*
 * Holds one tour and its stops as a plain bean, with no logic. Every number is a primitive, so
 * unset values read as 0 rather than null, and hasAudioGuide and free are ints used as flags. The
 * stop list and the link and gallery lists are stored and returned as the same objects the caller
 * passes in.
 */
package hu.jalmetra.EContentViewer.Bean;

import java.util.List;

/**
 * Tour (route) with its stops (table tours, stops in tour_item). category is a number kept as a
 * String.
 */
public class Tour {

	private int id;
	private String lang;
	private String name;
	private String city;
	/**
	 * The category is a number held as text, so comparing it with an int id needs
	 * Integer.parseInt, which throws NumberFormatException on null or non-numeric text.
	 */
	private String category;
	private String thumbnail;
	private double length;
	/**
	 * period and elevation are kept as Strings, so no numeric check or unit conversion happens
	 * here.
	 */
	private String period;
	private String elevation;
	private String shortDescription;
	private String longDescriptionHTML;
	/**
	 * hasAudioGuide and free are int flags, so both read as 0 when unset.
	 */
	private int hasAudioGuide;
	private int free;
	/**
	 * The coordinates are primitive doubles, so a tour whose position was never set reads as (0,
	 * 0), the same as a stored point at 0, 0.
	 */
	private double latitude;
	private double longitude;
	private List<Url> additionalUrls;
	/**
	 * Gallery entries are ImageGallery objects, whose getUrl and getPath return the same value.
	 */
	private List<ImageGallery> imageGalleries;
	/**
	 * Each stop carries its own order value; this class neither sorts the list nor checks it
	 * against those values.
	 */
	private List<TourItem> items;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getElevation() {
		return elevation;
	}

	public void setElevation(String elevation) {
		this.elevation = elevation;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getLongDescriptionHTML() {
		return longDescriptionHTML;
	}

	public void setLongDescriptionHTML(String longDescriptionHTML) {
		this.longDescriptionHTML = longDescriptionHTML;
	}

	public int getHasAudioGuide() {
		return hasAudioGuide;
	}

	public void setHasAudioGuide(int hasAudioGuide) {
		this.hasAudioGuide = hasAudioGuide;
	}

	public int getFree() {
		return free;
	}

	public void setFree(int free) {
		this.free = free;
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

	public List<Url> getAdditionalUrls() {
		return additionalUrls;
	}

	public void setAdditionalUrls(List<Url> additionalUrls) {
		this.additionalUrls = additionalUrls;
	}

	public List<ImageGallery> getImageGalleries() {
		return imageGalleries;
	}

	public void setImageGalleries(List<ImageGallery> imageGalleries) {
		this.imageGalleries = imageGalleries;
	}

	public List<TourItem> getItems() {
		return items;
	}

	public void setItems(List<TourItem> items) {
		this.items = items;
	}
}
