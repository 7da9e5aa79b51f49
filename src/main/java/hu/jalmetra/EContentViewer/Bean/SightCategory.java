package hu.jalmetra.EContentViewer.Bean;

/**
 * Sight category (table sight_category). Groups have the ids 100, 200, ..., their sub-categories
 * the ids between group and group + 100. fileId (icon file) and gpsId come from the project
 * parameter category_file_pairs. Two categories are equal when their ids are.
 */
public class SightCategory {

	private int id;

	private String name;

	private String lang;

	private String fileId;

	private String gpsId;

	public SightCategory() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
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

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getGpsId() {
		return gpsId;
	}

	public void setGpsId(String gpsId) {
		this.gpsId = gpsId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SightCategory && ((SightCategory) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
