package hu.jalmetra.EContentViewer.db.Bean;

import java.util.List;

/**
 * Photo files attached to the rating of a sight or tour (table rate, see RateDAO).
 */
public class Rate extends BeanBase {

	private int id;

	private String type;

	private List<String> photos;

	public Rate(int id, String type, List<String> photos) {
		super();
		this.id = id;
		this.type = type;
		this.photos = photos;
	}

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public List<String> getPhotos() {
		return photos;
	}
}
