/*
 * Builds the body HTML of a list page of tours. The constructor looks up each given id in TourDAO
 * for the language. renderBody joins buildListItem's rows between the page content's start and end
 * markup, or sets an empty body when there is no content.
 */
package hu.jalmetra.bajasomborgreenways.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;

import java.util.ArrayList;

/**
 * List page of tours, one row per id in the order given; a row opens the tour's page.
 */
public class CPTourList extends CPList {

	private ArrayList<Tour> tours = new ArrayList<Tour>();

	public CPTourList(int pageId, String lang, ArrayList<Integer> tourIds) {
		super(pageId, lang);
		for (Integer tourId : tourIds) {
			// An id with no tour in this language is skipped, so the list can be shorter than
			// tourIds while keeping its order.
			Tour tour = TourDAO.getInstance(context).selectByIdAndLang(tourId, lang);
			if (tour != null)
				tours.add(tour);
		}
	}

	/**
	 * The name is HTML-escaped, and a null city or period leaves its div empty. A tap on the row
	 * calls navigateTourContent with the tour id.
	 */
	protected String buildListItem(Tour o) {
		return "<li onClick=\"navigateTourContent(" + o.getId() + ")\">"
				+ "<div class=\"title\">" + TextUtils.htmlEncode(o.getName()) + "</div>"
				+ "<div class=\"town\">" + (o.getCity() == null ? "" : TextUtils.htmlEncode(o.getCity())) + "</div>"
				+ "<div class=\"pills\"><div class=\"pill distance\">" + o.getLength() + "</div>"
				+ "<div class=\"pill duration\">" + (o.getPeriod() == null ? "" : TextUtils.htmlEncode(o.getPeriod())) + "</div></div>"
				+ "</li>";
	}

	@Override
	protected void renderBody() {
		String html = "";
		if (getContent() != null) {
			html = getContent().getContent_start();
			for (Tour o : tours) {
				html = html.concat(buildListItem(o));
			}
			html = html.concat(getContent().getContent_end());
		}
		setContentPart(Enums.PagePartName.ptnBody, html);
	}
}
