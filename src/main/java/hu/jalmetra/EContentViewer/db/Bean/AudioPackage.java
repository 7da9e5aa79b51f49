package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Downloadable audio package of a project (size in bytes).
 */
public class AudioPackage extends BeanBase {

	private int id;

	private String name;

	private long size;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}
}
