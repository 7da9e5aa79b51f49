package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Common base of the beans stored in the content database.
 */
public abstract class BeanBase {

	public BeanBase() {
	}
}
