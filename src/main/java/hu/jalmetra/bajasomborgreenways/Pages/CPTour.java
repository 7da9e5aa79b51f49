/*
 * Builds the HTML body of a tour detail page by taking a page template's start fragment and
 * replacing HTML-comment placeholders with data from one Tour loaded by id and language. The
 * constructor loads the tour, the template content and the stored rate. renderBody then gives the
 * favourite and rating buttons ids and switches the favourite class when the tour is a favourite.
 * It passes the fragment to buildTourHtml and appends the template's end fragment. buildTourHtml
 * picks one of two private fill methods depending on whether the tour has stops, and any
 * placeholder whose data is absent stays in the output as an HTML comment.
 */
package hu.jalmetra.bajasomborgreenways.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.Rate;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourCategory;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.MyPreferences;

import java.io.File;
import java.util.List;

public class CPTour extends CPContent {
	/**
	 * Tour whose id equals the page's content id, in the page language; it may be null, and
	 * buildTourHtml then returns an empty string.
	 */
	private Tour tour;
	/**
	 * Rating read from preferences under the "tour" key and this content id.
	 */
	private Rate myRate;

	public CPTour(int contentId, String lang) {
		super(contentId, lang);
		// The content id is used directly as the tour id.
		tour = TourDAO.getInstance(getContext()).selectByIdAndLang(contentId, lang);
		// The page template is a separate content row whose key MyApplicationContext.getTourPage
		// gives for the language, not the row named by contentId.
		setContent(ContentDAO.getInstance(context).selectByPriKey(MyApplicationContext.getTourPage(lang), lang));
		myRate = MyPreferences.getRate(context, "tour", contentId);
	}

	 /**
	  * Fills the template for a tour with at least one stop. String.replace substitutes every
	  * occurrence of a placeholder. Distance, duration, category, gallery button, audio guide,
	  * Android app block and price are filled only when their data is present. Whether the tour is
	  * stored locally decides between the download button and the start and delete buttons.
	  */
	 private String tourWithItemsNoMap(String contentPart) {
	        String imageHtml = "";
	        // fejlec kep injektalando tag-be
	        if(!TextUtils.isEmpty(tour.getThumbnail())){
	            // With a thumbnail set, the header image path is the tours directory, a separator,
	            // then the tour id plus .png; the thumbnail value itself is only tested for
	            // emptiness.
	            imageHtml = "<img src=\""+MyApplicationContext.getToursDir() + File.separator +tour.getId() + ".png"+"\" alt=\"\" />";
	        }
	        // Gallery images are appended after the header image, so a thumbnail plus two gallery
	        // entries puts three img tags into the image placeholder.
	        if(tour.getImageGalleries() != null && !tour.getImageGalleries().isEmpty()){
	            for(ImageGallery item : tour.getImageGalleries()){
	                imageHtml += "<img src=\""+item.getUrl()+"\" />";
	            }

	        }
	        // The category is stored as a string and parsed to an int, so a non-numeric value
	        // throws NumberFormatException; a null result leaves the category placeholder
	        // unchanged.
	        TourCategory category =  TourCategoryDAO.getInstance(getContext()).selectByIdAndLang(Integer.parseInt(tour.getCategory()), lang);
	        String html = contentPart.replace("<!-- PH_TOUR_IMAGE_PH -->", imageHtml);


	        // A length of zero or less leaves the distance placeholder in place.
	        if (tour.getLength() > 0) {
	            html = html.replace("<!-- PH_TOUR_DISTANCE_PH -->", "<div class=\"pill distance\">" + tour.getLength() + "</div>");
	        }
	        // The duration is skipped when empty or when it holds the literal text null in any
	        // letter case.
	        if (!TextUtils.isEmpty(tour.getPeriod()) && !tour.getPeriod().equalsIgnoreCase("null")) {
	            html = html.replace("<!-- PH_TOUR_DURATION_PH -->", "<div class=\"pill duration\">" + tour.getPeriod() + "</div>");
	        }
	        // The stop count is the items list size, so four stops produce a stops pill showing 4.
	        html = html.replace("<!-- PH_TOUR_STOPS_PH -->","<div class=\"pill stops\">" + tour.getItems().size() + "</div>");
	        html = html .replace("<!-- PH_TOUR_TITLE_PH -->", tour.getName());
	        if(category != null){
	            html = html.replace("<!-- PH_TOUR_CATEGORY_PH -->", category.getName());
	        }
	        html = html.replace("<!-- PH_TOUR_TOWN_PH -->", tour.getCity());
	        // The all-images button needs at least two gallery images; a single image appears only
	        // in the header.
	        if (tour.getImageGalleries() != null && tour.getImageGalleries().size() > 1) {
	            html = html.replace("<!-- PH_BUTTONS_GALLERY_PH -->","" +
	                "<a onClick=\"linkNative('show_gallery')\">" +
	                "<div class=\"icon\"></div>" +
	                "<div class=\"pill all-images\"></div>" +
	                "</a>"
	                );
	        }

	        html = html.replace("<!-- PH_TOUR_LONG_DESC_PH -->", tour.getLongDescriptionHTML());

	        if (tour.getHasAudioGuide()!=0) {
	            html = html.replace("<!-- PH_TOUR_AUDIOGUIDE_PH -->", "<div class=\"audioguide\"></div>");
	        }

	        // Only one of download and start is filled, by whether ApplicationContext reports the
	        // tour as present; the delete check below uses the same test, so a stored tour gets
	        // start and delete and a tour not yet stored gets only download.
	        if(!ApplicationContext.isTourExists(tour.getId())){
	            html = html
	                .replace("<!-- PH_BUTTONS_TOUR_DOWNLOAD_PH -->",""+
	                    "<a onClick=\"downloadTour('"+tour.getId()+"')\">"+
	                        "<div class=\"basic text download button\">"+
	                            "<div class=\"label\"></div>"+
	                        "</div>"+
	                    "</a>");
	        } else {
	            html = html
	                .replace("<!-- PH_BUTTONS_TOUR_START_PH -->",""+
	                    "<a onClick=\"launchTour('"+tour.getId()+"')\">"+
	                        "<div class=\"start basic text button\">"+
	                            "<div class=\"label\"></div>"+
	                        "</div>"+
	                    "</a>");
	        }

	        if(ApplicationContext.isTourExists(tour.getId())){
	            html = html
	            .replace("<!-- PH_BUTTONS_TOUR_DELETE_PH -->",""+
	                "<a onClick=\"deleteTour('"+tour.getId()+"')\">"+
	                    "<div class=\"basic text delete button\">"+
	                        "<div class=\"label\"></div>"+
	                    "</div>"+
	                "</a>");
	        }

	        // Each stop name becomes one li element, in the list's current order.
	        if(tour.getItems()!= null){
	            StringBuilder stopsHtml = new StringBuilder();
	            for(TourItem item : tour.getItems()){
	                stopsHtml.append("<li class=\"stop\">" + item.getName() + "</li>");
	            }
	            html = html.replace("<!-- PH_TOUR_STOP_NAME_PH -->", stopsHtml.toString());
	        }

	        // Of the additional URLs of type 91, only the first one is used, supplying both the
	        // link target and the label text.
	        List<Url> list = Url.getUrlsByType(tour.getAdditionalUrls(), 91);
	        if(!list.isEmpty()){
	            html = html.replace("<!-- PH_BLOCK_APP_ANDROID_PH -->",""+
	                "<div class=\"app android simple text block\">"+
	                    "<a href=\""+list.get(0).url+"\">"+
	                        "<div class=\"icon\"></div>"+
	                        "<div class=\"content\">"+
	                            "<div class=\"description\"><em>"+list.get(0).label+"</em></div>"+
	                            "<div class=\"plain text action button\"></div>"+
	                        "</div>"+
	                    "</a>"+
	                "</div>"
	                );
	        }

	        if (tour.getHasAudioGuide() != 0) {
	            html = html.replace("<!-- PH_TOUR_AUDIOGUIDE_PH -->", "<div class=\"audioguide\"></div>");
	        }
	        // The fixed price notice is inserted only when the free flag is nonzero.
	        if(tour.getFree()!=0)
	        {
	        	html = html.replace("<!-- PH_TOUR_PRICE_PH -->", "<div class=\"price\">"+"A t\u00fara ingyenesen let\u00f6lthet\u0151"+".</div>");
	        }
	        // The PDF download button is always inserted and has no click handler.
	        html = html.replace("<!-- PH_BUTTONS_PDF_DOWNLOAD_PH -->",""+
	            "<a>"+
	                "<div class=\"pdf-download basic text button\">"+
	                    "<div class=\"label\"></div>"+
	                "</div>"+
	            "</a>"
	            );
	        return html;
	    }

	 /**
	  * Fills the template for a tour with no stops. Unlike tourWithItemsNoMap, it inserts no stop
	  * count, gallery button or download, start or delete button. Instead it always inserts a
	  * start-map button that calls launchTour with the tour id.
	  */
	 private String tourWithoutItems(String contentPart) {
	        String imageHtml = "";
	        if(!TextUtils.isEmpty(tour.getThumbnail())){
	            imageHtml = "<img src=\""+MyApplicationContext.getToursDir() + File.separator +tour.getId() + ".png"+"\" alt=\"\" />";
	        }
	        if(tour.getImageGalleries() != null && !tour.getImageGalleries().isEmpty()){
	            for(ImageGallery item : tour.getImageGalleries()){
	                imageHtml += "<img src=\""+item.getUrl()+"\" />";
	            }

	        }
	        // Same category parse as for tours with stops: non-numeric text throws, and a missing
	        // category leaves the placeholder.
	        TourCategory category =  TourCategoryDAO.getInstance(getContext()).selectByIdAndLang(Integer.parseInt(tour.getCategory()), lang);
	        String html = contentPart.replace("<!-- PH_TOUR_IMAGE_PH -->", imageHtml);


	        if (tour.getLength() > 0) {
	            html = html.replace("<!-- PH_TOUR_DISTANCE_PH -->", "<div class=\"pill distance\">" + tour.getLength() + "</div>");
	        }
	        if (!TextUtils.isEmpty(tour.getPeriod()) && !tour.getPeriod().equalsIgnoreCase("null")) {
	            html = html.replace("<!-- PH_TOUR_DURATION_PH -->", "<div class=\"pill duration\">" + tour.getPeriod() + "</div>");
	        }

	        html = html .replace("<!-- PH_TOUR_TITLE_PH -->", tour.getName());
	        if(category != null){
	            html = html.replace("<!-- PH_TOUR_CATEGORY_PH -->", category.getName());
	        }
	        html = html.replace("<!-- PH_TOUR_TOWN_PH -->", tour.getCity());
	        // The start-map button is added whether or not the tour is stored locally.
	        html = html.replace("<!-- PH_BUTTONS_TOUR_START_MAP_PH -->",""+
	            "<a onClick=\"launchTour('"+tour.getId()+"')\">"+
	                "<div class=\"start-map basic text button\">"+
	                    "<div class=\"label\"></div>"+
	                "</div>"+
	            "</a>");

	        html = html.replace("<!-- PH_TOUR_LONG_DESC_PH -->", tour.getLongDescriptionHTML());

	        if (tour.getHasAudioGuide()!=0) {
	            html = html.replace("<!-- PH_TOUR_AUDIOGUIDE_PH -->", "<div class=\"audioguide\"></div>");
	        }

	        List<Url> list = Url.getUrlsByType(tour.getAdditionalUrls(), 91);
	        if(!list.isEmpty()){
	            html = html.replace("<!-- PH_BLOCK_APP_ANDROID_PH -->",""+
	                "<div class=\"app android simple text block\">"+
	                    "<a href=\""+list.get(0).url+"\">"+
	                        "<div class=\"icon\"></div>"+
	                        "<div class=\"content\">"+
	                            "<div class=\"description\"><em>"+list.get(0).label+"</em></div>"+
	                            "<div class=\"plain text action button\"></div>"+
	                        "</div>"+
	                    "</a>"+
	                "</div>"
	                );
	        }

	        // This method receives a null or empty list: an empty list replaces the stop
	        // placeholder with nothing, while null leaves it in place.
	        if(tour.getItems()!= null){
	            StringBuilder stopsHtml = new StringBuilder();
	            for(TourItem item : tour.getItems()){
	                stopsHtml.append("<li class=\"stop\">"+item.getName()+"</li>");
	            }
	            html = html.replace("<!-- PH_TOUR_STOP_NAME_PH -->", stopsHtml.toString());
	        }
	        if (tour.getHasAudioGuide()!=0) {
	            html = html.replace("<!-- PH_TOUR_AUDIOGUIDE_PH -->", "<div class=\"audioguide\"></div>");
	        }
	        // As with stops, the price text appears only when the free flag is nonzero.
	        if(tour.getFree()!=0)
	        {
	        	html = html.replace("<!-- PH_TOUR_PRICE_PH -->", "<div class=\"price\">"+"A t\u00fara ingyenesen let\u00f6lthet\u0151"+".</div>");
	        }
	        html = html.replace("<!-- PH_BUTTONS_PDF_DOWNLOAD_PH -->",""+
	            "<a>"+
	                "<div class=\"pdf-download basic text button\">"+
	                    "<div class=\"label\"></div>"+
	                "</div>"+
	            "</a>"
	            );
	        return html;
	    }
	 /**
	  * Returns an empty string when no tour was loaded. A null or empty items list goes to
	  * tourWithoutItems and any other list goes to tourWithItemsNoMap.
	  */
	 protected String buildTourHtml(String contentPart){
		if(tour != null){
            if(tour.getItems() == null || tour.getItems().isEmpty())
            {
                return tourWithoutItems(contentPart);
            } else if (!tour.getItems().isEmpty()) {
                return tourWithItemsNoMap(contentPart);
            }
        }else{
            return "";
        }

        return "";
	 }


	@Override
	protected void renderBody() {
		String _body = "";
        // Without content or with an empty start fragment, the body part is set to an empty
        // string.
        if (getContent() != null && !Toolkit.isNullOrEmpty(getContent().getContent_start())) {
            String start = getContent().getContent_start();
            // An id attribute is inserted before every class attribute beginning with KEDVENC_OFF
            // or ERTEKELES_OFF, giving the buttons the ids fav and rate.
            start = start.replace("class=\"" + KEDVENC_OFF, "id=\"fav\" class=\"" + KEDVENC_OFF);
            start = start.replace("class=\"" + ERTEKELES_OFF, "id=\"rate\" class=\"" + ERTEKELES_OFF);
            // Favourites are looked up with type 1 and the tour id. Because KEDVENC_ON is
            // KEDVENC_OFF plus a suffix, this replace turns each matching class into its active
            // form, including the one just given id fav.
            if(tour != null && MyPreferences.containsFavourite(getContext(), 1, tour.getId())){
            	start = start.replace(KEDVENC_OFF, KEDVENC_ON);
            }
            // The template's end fragment is appended unchanged after the filled start fragment.
            _body = buildTourHtml(start);
            _body = _body.concat(getContent().getContent_end());
        }
        setContentPart(Enums.PagePartName.ptnBody, _body);		
	}
	 /**
	  * Class names matched in the template; each _ON value is its _OFF value plus the _aktiv
	  * suffix.
	  */
	 public static final String KEDVENC_OFF = "kedvencek-gomb";
	 public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
	 public static final String ERTEKELES_OFF = "ertekeles-gomb";
	 public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";
}
