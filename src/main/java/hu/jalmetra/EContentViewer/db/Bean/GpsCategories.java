/*
 * Holds one category row: the id, stored as gps_category_id and exposed as GpsCategoryId, plus its
 * name, with no checks on either.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Category of the map points (table gps_categories).
 */
public class GpsCategories extends BeanBase {

	private int gps_category_id;

	private String name;

	public GpsCategories() {
		super();
	}

	public int getGpsCategoryId() {
		return gps_category_id;
	}

	public void setGpsCategoryId(int gps_category_id) {
		this.gps_category_id = gps_category_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
