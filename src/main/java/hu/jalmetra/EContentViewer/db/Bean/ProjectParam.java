/*
 * Holds one parameter row as two strings; both start null and are set and read through the
 * accessors without validation or parsing.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Key/value parameter of a project (table project_param).
 */
public class ProjectParam extends BeanBase {

	private String key;

	private String value;

	public ProjectParam() {
		super();
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
