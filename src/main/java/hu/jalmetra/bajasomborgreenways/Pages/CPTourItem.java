/*
 * Builds the HTML body of a tour stop page. The constructor maps the stop id to its tour, loads
 * that tour, stores the selected stop in MyApplicationContext, sorts the tour's stops by their
 * order value and loads the stop page template. renderBody gives the favourite and rating buttons
 * ids and passes the template's start fragment to buildTourItemHtml. That method fills the stop's
 * images, description, number, name and action buttons, plus previous and next links taken from
 * the sorted list. The end fragment is appended afterwards.
 */
package hu.jalmetra.bajasomborgreenways.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourItemDAO;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CPTourItem extends CPContent {
	/**
	 * Class names matched in the template start fragment to attach the rate and fav ids.
	 */
	public static final String ERTEKELES_OFF = "ertekeles-gomb";
	public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";
	public static final String KEDVENC_OFF = "kedvencek-gomb";
	public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";

	/**
	 * The tour's own items list, sorted in place by the constructor; previous and next lookups
	 * rely on that order.
	 */
	private List<TourItem> tourItems;
	private Tour tour;
	/**
	 * Id of the stop this page shows.
	 */
	private int tourItemId;

	public CPTourItem(int contentId, String lang,int itemId) {
		super(contentId, lang);
		this.tourItemId = itemId;
		// The stop id is first resolved to its tour id, and the whole tour is then loaded in the
		// page language; the tour must exist, since its item list is read next.
		tour = TourDAO.getInstance(getContext()).selectByIdAndLang(TourItemDAO.getInstance(getContext()).selectTourIdByItem(tourItemId), lang);
		tourItems = tour.getItems();
		// The stop is found by id, so running this before the sort gives the same result; null is
		// stored when no item has that id.
		MyApplicationContext.setSelectedTourItem(getTourItem(itemId));
		// The sort is stable, so stops with equal order values keep their loaded order.
		Collections.sort(tourItems,
                new Comparator<TourItem>() {
                    @Override
                    public int compare(TourItem itemA, TourItem itemB) {
                        return Integer.compare(itemA.getOrder(), itemB.getOrder());
                    }
                }
        );
		setContent(ContentDAO.getInstance(context).selectByPriKey(MyApplicationContext.getTourItemPage(lang), lang));
	}
	/**
	 * Linear search returning the first item with the given id, or null.
	 */
	private TourItem getTourItem(int _id){
        for(TourItem item : tourItems){
            if(item.getId() == _id)
                return item;
        }
        return null;
    }
	 /**
	  * Returns the stop before the current one in sorted order, or null when the current stop is
	  * first. For sorted ids 7, 3, 9 and current stop 3, the match is at index 1 and the result is
	  * index 0, id 7. The current stop must be in the list, since equals is called on it.
	  */
	 private TourItem getPrevTourItem(){
	        TourItem item = getTourItem(tourItemId);
	        if(!item.equals(tourItems.get(0))){
	            for(int i = 0; i < tourItems.size(); i++){
	                if(item.equals(tourItems.get(i))){
	                    item = tourItems.get(i-1);
	                    break;
	                }
	            }
            
	            return item;
	        }
	        return null;
	    }

	    /**
	     * Mirror of getPrevTourItem: for sorted ids 7, 3, 9, current stop 3 yields 9 and current
	     * stop 9 yields null.
	     */
	    private TourItem getNextTourItem(){
	        TourItem item = getTourItem(tourItemId);
	        if(!item.equals(tourItems.get(tourItems.size() -1 ))){
	            for(int i = 0; i < tourItems.size(); i++){
	                if(item.equals(tourItems.get(i))){
	                    item = tourItems.get(i+1);
	                    break;
	                }
	            }
            
	            return item;
	        }
	        return null;
	    }
	    /**
	     * Returns an empty string when the stop id is not in the tour's items, and otherwise the
	     * filled template.
	     */
	    protected String buildTourItemHtml(String contentPart){
		       String _body = "";
		        String imagesHtmlPart;
		        TourItem item =  getTourItem(tourItemId);
		        if(item != null){
		            imagesHtmlPart = "<div class=\"white marginless image gallery block\">"+
		                        "<div class=\"images\">";
		            if(item.getGalleries() != null && !item.getGalleries().isEmpty()){
    		            for(ImageGallery ig : item.getGalleries()){

		                    imagesHtmlPart += "<img src=\""+ ig.getPath() +"\" />";
		                }

		            }
		            imagesHtmlPart += "</div>"+
		                        "<div class=\"pills group\">"+
		                        "<div class=\"pill progress\"></div>"+
		                        "</div>"+
		                    "</div>";
		            // The round gallery button appears only when the stop has two or more images.
		            if( (item.getGalleries() != null) && (item.getGalleries().size() > 1) ){
		                contentPart = contentPart.replace("<!-- PH_BUTTONS_GALLERY_PH -->",
		                    "<div class=\"round images small button\">"+
		                        "<a onClick=\"linkNative('show_gallery')\">"+
		                            "<div class=\"icon\"></div>"+
		                        "</a>"+
		                    "</div>");
		            }

		            if(item.getGalleries() != null && !item.getGalleries().isEmpty()){

		                // Only the first gallery image's path fills the stop image placeholder.
		                contentPart = contentPart.replace("<!-- PH_TOUR_STOP_GALLERY_PH -->", "<img src=\""+item.getGalleries().get(0).getPath()+"\" alt=\"\" />");
		            }

		            // The audio button appears only when an audio file name is set, and passes the
		            // stop id to audioHandler.
		            if(!TextUtils.isEmpty(item.getAudioFile())){
		                contentPart = contentPart.replace("<!-- PH_BUTTONS_AUDIOGUIDE_PH -->",
		                "<div class=\"round guide small button\">"+
		                    "<a onClick=\"audioHandler("+item.getId()+")\">"+
		                        "<div class=\"icon\"></div>"+
		                    "</a>"+
		                "</div>"
		                );
		            }


		            // A null description becomes an empty string, and the stop number placeholder
		            // gets the order value, not the list position.
		            contentPart = contentPart.replace("<!-- PH_TOUR_STOP_DESC_PH -->", item.getLongDescriptionHTML() == null ? "" : item.getLongDescriptionHTML());
		            contentPart = contentPart.replace("<!-- PH_TOUR_STOP_NUMBER_PH -->", ""+item.getOrder());
		            contentPart = contentPart.replace("<!-- PH_TOUR_STOP_NAME_PH -->", item.getName());


		            // The directions and map buttons appear only for stops with a position; the
		            // map button launches the whole tour by its id.
		            if(item.hasPosition()){
		                contentPart = contentPart.replace("<!-- PH_BUTTONS_DIRECTIONS_PH -->",
		                "<div class=\"round directions small button\">"+
		                    "<a onClick=\"linkNavigation('')\">"+
		                        "<div class=\"icon\"></div>"+
		                    "</a>"+
		                "</div>");

		                contentPart = contentPart.replace("<!-- PH_BUTTONS_MAPVIEW_PH -->",
		                "<div class=\"round map alt small button\">"+
		                    "<a onClick=\"launchTour('"+tour.getId()+"')\">"+
		                        "<div class=\"icon\"></div>"+
		                    "</a>"+
		                "</div>");
		            }

		            TourItem prevTourItem = getPrevTourItem();
		            TourItem nextTourItem = getNextTourItem();

		            // The first stop in sorted order has no previous stop and the last no next,
		            // whatever their order values. With five stops numbered 1 to 5, stop 5 gets a
		            // disabled next button.
		            if(prevTourItem == null){
		                contentPart = contentPart.replace("<!-- PH_BUTTONS_PREV_PH -->",
		                "<div class=\"square prev button disabled\">"+
		                    "<a >"+
		                        "<div class=\"icon\"></div>"+
		                    "</a>"+
		                "</div>");
		                // a single-stop tour has no next stop
		                if(nextTourItem != null){
		                    contentPart = contentPart.replace("<!-- PH_BUTTONS_NEXT_PH -->",
		                    "<div class=\"square next button\">"+
		                        "<a onClick=\"navigateTourItemContent("+nextTourItem.getId()+")\">"+
		                            "<div class=\"icon\"></div>"+
		                        "</a>"+
		                    "</div>"
		                    );
		                } else {
		                    contentPart = contentPart.replace("<!-- PH_BUTTONS_NEXT_PH -->",
		                    "<div class=\"square next button disabled\">"+
		                        "<a >"+
		                            "<div class=\"icon\"></div>"+
		                        "</a>"+
		                    "</div>"
		                    );
		                }

		            }
		            else if(nextTourItem == null){

		                contentPart = contentPart.replace("<!-- PH_BUTTONS_PREV_PH -->",
		                "<div class=\"square prev button\">"+
		                    "<a onClick=\"navigateTourItemContent("+prevTourItem.getId()+")\">"+
		                        "<div class=\"icon\"></div>"+
		                    "</a>"+
		                "</div>"
		                );

		                contentPart = contentPart.replace("<!-- PH_BUTTONS_NEXT_PH -->",
		                "<div class=\"square next button disabled\">"+
		                    "<a >"+
		                        "<div class=\"icon\"></div>"+
		                    "</a>"+
		                "</div>"
		                );

		            }
		            else{
		                contentPart = contentPart.replace("<!-- PH_BUTTONS_PREV_PH -->",
		                "<div class=\"square prev button\">"+
		                    "<a onClick=\"navigateTourItemContent("+prevTourItem.getId()+")\">"+
		                        "<div class=\"icon\"></div>"+
		                    "</a>"+
		                "</div>"
		                );

		                contentPart = contentPart.replace("<!-- PH_BUTTONS_NEXT_PH -->",
		                "<div class=\"square next button\">"+
		                    "<a onClick=\"navigateTourItemContent("+nextTourItem.getId()+")\">"+
		                        "<div class=\"icon\"></div>"+
		                    "</a>"+
		                "</div>"
		                );
		            }
		            // The list button is always added and passes back# followed by the tour id.
		            contentPart = contentPart.replace("<!-- PH_BUTTONS_LIST_PH -->",
		            "<div class=\"square list button\">"+
		                "<a onClick=\"linkNative('back#"+tour.getId()+"')\">"+
		                    "<div class=\"icon\"></div>"+
		                "</a>"+
		            "</div>"
		            );

		            _body = contentPart;
		        }
		        return _body;
		    }

	@Override
	protected void renderBody() {
		String _body = "";
        if (getContent() != null && !Toolkit.isNullOrEmpty(getContent().getContent_start())) {
            String start = getContent().getContent_start();
            start = start.replace("class=\"" + KEDVENC_OFF, "id=\"fav\" class=\"" + KEDVENC_OFF);
            start = start.replace("class=\"" + ERTEKELES_OFF, "id=\"rate\" class=\"" + ERTEKELES_OFF);
            _body = buildTourItemHtml(start);
            _body = _body.concat(getContent().getContent_end());
        }
        // Without content or with an empty start fragment, the body part is an empty string.
        setContentPart(Enums.PagePartName.ptnBody, _body);
	}
	

}
