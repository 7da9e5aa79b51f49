package hu.jalmetra.EContentViewer.Pages;

/**
 * A list page: subclasses append one row per item to the template.
 */
public class CPList extends ContentPage {

	public CPList(int contentId, String lang) {
		super(contentId, lang);
	}
}
