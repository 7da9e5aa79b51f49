package hu.jalmetra.EContentViewer.db.Bean;

import java.util.Map;

/**
 * The content server's answer for one project to the update check: its version, whether it can be
 * updated, the package size in KB, the update message per language and the newest framework
 * version on the market.
 */
public class ProjectUpdateData extends BeanBase {

	private int id;

	private String name;

	private int version;

	private boolean updateable;

	private long size;

	private Map<String, String> updateMessages;

	private int maxFrameworkOnMarket;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getVersion() {
		return version;
	}

	public boolean isUpdateable() {
		return updateable;
	}

	public long getSize() {
		return size;
	}

	public Map<String, String> getUpdateMessages() {
		return updateMessages;
	}

	public int getMaxFrameworkOnMarket() {
		return maxFrameworkOnMarket;
	}
}
