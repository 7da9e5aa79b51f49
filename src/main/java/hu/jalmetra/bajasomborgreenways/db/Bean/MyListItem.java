package hu.jalmetra.bajasomborgreenways.db.Bean;

/**
 * Row of the side menu: title, icon drawable, what a tap runs, and the badge count.
 */
public class MyListItem {

	private String title;

	private int drawable;

	private Runnable runnable;

	private int count;

	public MyListItem() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public Runnable getRunnable() {
		return runnable;
	}

	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
