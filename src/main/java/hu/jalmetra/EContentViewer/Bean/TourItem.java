/*
 * Holds one tour stop as a plain bean with getters and setters. hasPosition is the only method
 * with logic, and it reads the stop's coordinates. All numbers are primitives, so unset values
 * read as 0, never null. The galleries list is stored as the object the caller passes in.
 */
package hu.jalmetra.EContentViewer.Bean;

import java.util.List;

/**
 * Stop of a tour (table tour_item): its place in the tour (order), the sight it shows (sightId),
 * the audio guide file and the area on the schematic map (shapeType, radius, centerX, centerY).
 */
public class TourItem {

	private int id;
	/**
	 * sightId is a primitive int, so a stop with no sight set reads as 0.
	 */
	private int sightId;
	/**
	 * The stop's place in the tour; the bean does not check that it is unique or consecutive
	 * across stops.
	 */
	private int order;
	private String name;
	private String shortDescription;
	private String longDescriptionHTML;
	private double latitude;
	private double longitude;
	private String audioFile;
	private List<ImageGallery> galleries;
	/**
	 * shapeType is an int code for the area's shape; this class fixes neither which codes exist
	 * nor how radius and the centre coordinates apply to each.
	 */
	private int shapeType;
	private double radius;
	private double centerX;
	private double centerY;

	/**
	 * A stop without coordinates has both left at 0.
	 */
	public boolean hasPosition() {
		// This is true if either coordinate is non-zero: (0, 0) gives false and (47.5, 0) gives
		// true, so a stop stored exactly at 0, 0 counts as having no position. NaN is not equal to
		// 0, so a NaN coordinate counts as a position.
		return latitude != 0 || longitude != 0;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSightId() {
		return sightId;
	}

	public void setSightId(int sightId) {
		this.sightId = sightId;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getAudioFile() {
		return audioFile;
	}

	public void setAudioFile(String audioFile) {
		this.audioFile = audioFile;
	}

	public List<ImageGallery> getGalleries() {
		return galleries;
	}

	/**
	 * The caller's list itself is stored, not a copy.
	 */
	public void setGalleries(List<ImageGallery> galleries) {
		this.galleries = galleries;
	}

	public int getShapeType() {
		return shapeType;
	}

	public void setShapeType(int shapeType) {
		this.shapeType = shapeType;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public double getCenterX() {
		return centerX;
	}

	public void setCenterX(double centerX) {
		this.centerX = centerX;
	}

	public double getCenterY() {
		return centerY;
	}

	public void setCenterY(double centerY) {
		this.centerY = centerY;
	}
}
