package hu.jalmetra.EContentViewer.Pages;

/**
 * The row template of a list page: its start part is copied once per row.
 */
public class CPListItem extends ContentPage {

	public CPListItem(int contentId, String lang) {
		super(contentId, lang);
	}
}
