package hu.jalmetra.EContentViewer.Pages;

/**
 * A plain content page: its template is shown as it is, or filled by a subclass.
 */
public class CPContent extends ContentPage {

	public CPContent(int contentId, String lang) {
		super(contentId, lang);
	}
}
