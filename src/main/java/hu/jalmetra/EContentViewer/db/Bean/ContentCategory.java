/*
 * Holds one category row with a numeric id and a name, both set and read through the accessors
 * without any checks.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Category of the content pages (table content_category).
 */
public class ContentCategory extends BeanBase {

	private int id;

	private String name;

	public ContentCategory() {
		super();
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
}
