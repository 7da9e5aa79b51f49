package hu.jalmetra.EContentViewer.Pages;

/**
 * The row template of an event list page: its start part is copied once per event.
 */
public class CPEventListItem extends ContentPage {

	public CPEventListItem(int contentId, String lang) {
		super(contentId, lang);
	}
}
