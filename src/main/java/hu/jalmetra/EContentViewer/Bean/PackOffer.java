/*
 * Holds one package offer as a plain bean, set through setters and read through getters, with no
 * checks. Its lists are stored as the objects the caller passes in.
 */
package hu.jalmetra.EContentViewer.Bean;

import android.util.Pair;

import java.util.List;

/**
 * Package offer (table pack_offer, see PackOfferDAO).
 */
public class PackOffer {

	/**
	 * The id is a boxed Integer, so null can mark an offer that has no id yet.
	 */
	private Integer id;
	private String name;
	private String language;
	private String longDescription;
	private String thumbnail;
	private String imagePath;
	/**
	 * The update time is kept as the raw string; no date parsing happens here.
	 */
	private String updatedAt;
	private List<String> images;
	/**
	 * Each entry is an android.util.Pair of a String and an Integer, read through the pair's first
	 * and second fields.
	 */
	private List<Pair<String, Integer>> items;

	public PackOffer() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public List<Pair<String, Integer>> getItems() {
		return items;
	}

	/**
	 * The caller's list itself is stored, so the offer and the caller share it.
	 */
	public void setItems(List<Pair<String, Integer>> items) {
		this.items = items;
	}
}
