package hu.jalmetra.EContentViewer.Pages;

/**
 * Detail page of one event: a subclass fills the event's placeholders in the template.
 */
public abstract class CPEvent extends CPContent {

	public CPEvent(int contentId, String lang) {
		super(contentId, lang);
	}

	protected abstract String buildEventHtml(String content);
}
