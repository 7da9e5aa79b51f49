package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Push notification channel of the push server.
 */
public class PushChannel extends BeanBase {

	private int id;

	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
