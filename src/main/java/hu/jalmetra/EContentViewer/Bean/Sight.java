/*
 * Holds every field of one sight as a plain bean, set through setters and read through getters,
 * with no logic, checks or copying. Most numbers are boxed (Integer, Float), so null can stand for
 * a missing value instead of 0. The lists and the params map are stored as the objects given, so
 * each getter hands back the same object that was set.
 */
package hu.jalmetra.EContentViewer.Bean;

import java.util.List;
import java.util.Map;

/**
 * Point of interest of the tourism database (table sights, see SightDAO). categories holds the
 * group id first, then the sub-category ids.
 */
public class Sight {

	private Integer id;
	/**
	 * lid is a separate Integer from id and can be null on its own.
	 */
	private Integer lid;
	private String name;
	private String lang;
	/**
	 * locationId and regionId are boxed, so a sight with no location or region can hold null
	 * rather than 0.
	 */
	private Integer locationId;
	private Integer regionId;
	private String locationName;
	private String openingHours;
	private String prices;
	private String contact;
	private String shortDescription;
	private String longDescription;
	/**
	 * The postcode is kept as a String, so leading zeros and letters survive.
	 */
	private String postcode;
	private String city;
	private String address;
	private String locationDescription;
	/**
	 * The coordinates are Float, null when unset; a float keeps about seven significant digits, so
	 * 47.49801 fits but finer digits are rounded.
	 */
	private Float latitude;
	private Float longitude;
	private String thumbnail;
	/**
	 * This flag is kept as an Integer rather than a boolean, so it can also be null.
	 */
	private Integer hasQRCode;
	private List<String> emails;
	private List<String> phones;
	/**
	 * These are extra links as Url objects; Url.getUrlsByType picks out the ones of a single type
	 * and returns an empty list when there is none.
	 */
	private List<Url> additionalUrls;
	private String googleMapsPlaceId;
	private String googleMapsUrl;
	/**
	 * The free-form key/value parameters are stored as the given map, without a copy.
	 */
	private Map<String, String> params;
	private String group;
	private List<String> filesUrl;
	/**
	 * The update time is kept as the raw string, with no parsing here.
	 */
	private String updated;
	/**
	 * Index 0 holds the group id and the later entries hold the sub-categories: [300, 305, 312]
	 * gives group 300 with sub-categories 305 and 312. An empty or null list gives neither.
	 */
	private List<Integer> categories;
	/**
	 * The gallery holds SightImage beans, each carrying its own sightId.
	 */
	private List<SightImage> imageGallery;

	public Sight() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getLid() {
		return lid;
	}

	public void setLid(Integer lid) {
		this.lid = lid;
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

	public Integer getLocationId() {
		return locationId;
	}

	public void setLocationId(Integer locationId) {
		this.locationId = locationId;
	}

	public Integer getRegionId() {
		return regionId;
	}

	public void setRegionId(Integer regionId) {
		this.regionId = regionId;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	/**
	 * The field is openingHours, but its accessors are getOpeninHours and setOpeninHours, so
	 * bean-style property matching sees the name openinHours.
	 */
	public String getOpeninHours() {
		return openingHours;
	}

	public void setOpeninHours(String openingHours) {
		this.openingHours = openingHours;
	}

	public String getPrices() {
		return prices;
	}

	public void setPrices(String prices) {
		this.prices = prices;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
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

	public String getLocationDescription() {
		return locationDescription;
	}

	public void setLocationDescription(String locationDescription) {
		this.locationDescription = locationDescription;
	}

	public Float getLatitude() {
		return latitude;
	}

	public void setLatitude(Float latitude) {
		this.latitude = latitude;
	}

	public Float getLongitude() {
		return longitude;
	}

	public void setLongitude(Float longitude) {
		this.longitude = longitude;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public Integer getHasQRCode() {
		return hasQRCode;
	}

	public void setHasQRCode(Integer hasQRCode) {
		this.hasQRCode = hasQRCode;
	}

	public List<String> getEmails() {
		return emails;
	}

	public void setEmails(List<String> emails) {
		this.emails = emails;
	}

	public List<String> getPhones() {
		return phones;
	}

	public void setPhones(List<String> phones) {
		this.phones = phones;
	}

	public List<Url> getAdditionalUrls() {
		return additionalUrls;
	}

	public void setAdditionalUrls(List<Url> additionalUrls) {
		this.additionalUrls = additionalUrls;
	}

	public String getGoogleMapsPlaceId() {
		return googleMapsPlaceId;
	}

	public void setGoogleMapsPlaceId(String googleMapsPlaceId) {
		this.googleMapsPlaceId = googleMapsPlaceId;
	}

	public String getGoogleMapsUrl() {
		return googleMapsUrl;
	}

	public void setGoogleMapsUrl(String googleMapsUrl) {
		this.googleMapsUrl = googleMapsUrl;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public List<String> getFilesUrl() {
		return filesUrl;
	}

	public void setFilesUrl(List<String> filesUrl) {
		this.filesUrl = filesUrl;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public List<Integer> getCategories() {
		return categories;
	}

	public void setCategories(List<Integer> categories) {
		this.categories = categories;
	}

	public List<SightImage> getImageGallery() {
		return imageGallery;
	}

	public void setImageGallery(List<SightImage> imageGallery) {
		this.imageGallery = imageGallery;
	}
}
