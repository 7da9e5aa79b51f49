package hu.jalmetra.EContentViewer.Bean;

/**
 * Region of the tourism database (table regions, see RegionDAO). Two regions are equal when their
 * ids are, so a reloaded list still matches the selected ones.
 */
public class Region {

	private Integer id;

	private String name;

	private String lang;

	public Region() {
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

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Region)) {
			return false;
		}
		Integer otherId = ((Region) o).id;
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id;
	}
}
