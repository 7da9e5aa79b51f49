/*
 * Builds the body HTML of a list page showing one tour's stops. The constructor loads the stops
 * for the tour and language through TourItemDAO. renderBody then puts one clickable li per stop
 * between the page content's start and end markup.
 */
package hu.jalmetra.bajasomborgreenways.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.db.DAO.TourItemDAO;

import java.util.List;

/**
 * List page of the stops of one tour, by their order; a row opens the stop's page.
 */
public class CPTourItemList extends CPList {

	private List<TourItem> tourItems;

	public CPTourItemList(int pageId, String lang, int tourId) {
		super(pageId, lang);
		// The stops are loaded once here, and every later renderBody call reuses this list.
		tourItems = TourItemDAO.getInstance(context).selectByTour(tourId, lang);
	}

	@Override
	protected void renderBody() {
		String html = "";
		// Without page content, the body is set to an empty string rather than to a bare list.
		if (getContent() != null) {
			html = getContent().getContent_start();
			for (TourItem item : tourItems) {
				// Only the name is HTML-escaped. The id goes into the navigateTourItemContent call
				// that the row runs on a tap.
				html = html.concat("<li onClick=\"navigateTourItemContent(" + item.getId() + ")\">"
						+ "<div class=\"number\">" + item.getOrder() + "</div>"
						+ "<div class=\"title\">" + TextUtils.htmlEncode(item.getName()) + "</div></li>");
			}
			html = html.concat(getContent().getContent_end());
		}
		setContentPart(Enums.PagePartName.ptnBody, html);
	}
}
