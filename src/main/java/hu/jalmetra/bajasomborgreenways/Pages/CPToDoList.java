/*
 * Renders the user's favourites as one mixed HTML list of sights, tours and event instances. The
 * constructor swaps the page content for the to-do list page and loads one item template per kind.
 * It then resolves each stored favourite pair (type, id) into an object from the matching DAO.
 * renderBody dispatches each object by its runtime type to a builder that fills that kind's
 * template placeholders. Unlike the sight list, every item carries its own onClick attribute, so
 * the device-ready script only wires the on/off toggles.
 */
package hu.jalmetra.bajasomborgreenways.Pages;

import android.util.Pair;

import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourCategory;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.CPListItem;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.MyPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class CPToDoList extends CPList {

	private List<Object> items;
	
	protected ContentPage sightListItem = null;
	protected ContentPage tourListItem = null;
	protected ContentPage eventListItem = null;
	
	private int listPageId;
	private int maxNum = 14;
	private int ordering;
	private SimpleDateFormat sdf;
	private SimpleDateFormat sdfWithHour;
	
	public CPToDoList(int pageId, String lang) {
		super(pageId, lang);
	}

	public CPToDoList(int pageId, String lang, int ordering_) {
		super(pageId, lang);
		this.lang = lang;
		ordering = ordering_;
		ProjectDAO pd = ProjectDAO.getInstance(getContext());
		pd.selectByPriKey(getContent().getProjectId(), lang);
		sightListItem = new CPListItem(MyApplicationContext.getToDoListSightItem(lang), lang);
		tourListItem = new CPListItem(MyApplicationContext.getToDoListTourItem(lang), lang);
		eventListItem = new CPListItem(MyApplicationContext.getToDoListEventItem(lang), lang);
		listPageId = MyApplicationContext.getToDoListPage(lang);
		// This replaces the content loaded by the superclass, so renderBody uses the to-do list
		// page's start and end markup.
		setContent(ContentDAO.getInstance(context).selectByPriKey(listPageId, lang));
		items = new ArrayList<Object>();
		// favourite types: 0 = sight, 1 = tour, 2 = event instance
		for (Pair<Integer,Integer> pair : MyPreferences.getFavourites(getContext())) {
			// Pairs with any other type value are skipped. A lookup that returns null is still
			// added, but null fails every instanceof test in renderBody and renders nothing.
			if (pair.first==0)
				items.add(SightDAO.getInstance(getContext()).selectByIdAndLang(pair.second, lang));
			else if (pair.first==1)
				items.add(TourDAO.getInstance(getContext()).selectByIdAndLang(pair.second, lang));
			else if (pair.first==2)
				items.add(EventInstanceDAO.getInstance(getContext()).selectById(pair.second));
		}
		
		// sdf is used for multi-day date ranges, and sdfWithHour for same-day dates with a time.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdfWithHour = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}
	
	public final static String KEDVENC_OFF = "kedvencek-gomb";
	public final static String KEDVENC_ON = "kedvencek-gomb_aktiv";
	public final static String ERTEKELES_OFF = "ertekeles-gomb";
	public final static String ERTEKELES_ON = "ertekeles-gomb_aktiv";
	
	protected String buildSightListItem(Sight o) {
		String html = "";
		
		if (o==null)
			return html;
		
		if (sightListItem!=null && sightListItem.getId()!=0) {
			html = sightListItem.getContent().getContent_start();
		}
		// This attribute rewrite must run before the onClick insertion at the end. That later
		// replace matches "<li", which is still present after this step.
		html = html.replace("<li>", String.format("<li sight_id='%d' content_id='%d'>", o.getId(), super.id));
		html = html.replace("<!-- PH_SIGHT_TITLE_PH -->", o.getName());
		html = html.replace("<!-- PH_SIGHT_LOCATION_PH -->", o.getCity());
		html = html.replace("<!-- PH_SIGHT_STREET_ADDRESS_PH -->", o.getAddress());

        // Tours are checked under type 1 and sights under type 0, matching the constructor's
        // favourite types.
        if (MyPreferences.containsFavourite(context, 0, o.getId()))
			html = html.replace(KEDVENC_OFF, KEDVENC_ON);
		
        // KEDVENC_ON starts with KEDVENC_OFF, so the id is added whether or not the button was
        // activated above.
        html = html.replace("class=\""+KEDVENC_OFF, "id=\""+o.getId()+"fav\" class=\""+KEDVENC_OFF);
        html = html.replace("class=\""+ERTEKELES_OFF, "id=\""+o.getId()+"rate\" class=\""+ERTEKELES_OFF);
        // For sight 7 this yields <li onClick="navigateSightContent(7)" sight_id='7' ...>.
        html = html.replace("<li", "<li onClick=\"navigateSightContent("+o.getId()+")\"");
        
		return html;
	}
	
	protected String buildTourListItem(Tour o) {
		String html = "";
		
		if (o==null)
			return html;
		
		if (tourListItem!=null && tourListItem.getId()!=0) {
			html = tourListItem.getContent().getContent_start();
		}
		html = html.replace("<li>", String.format("<li tour_id='%d' content_id='%d'>", o.getId(), super.id));
		
		TourCategory tc = null;
		try {
			// The category is stored as a string. A value that does not parse is logged, and the
			// category placeholder is then left in the markup.
			tc = TourCategoryDAO.getInstance(getContext()).selectByIdAndLang(Integer.parseInt(o.getCategory()), lang);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
		if (tc!=null)
			html = html.replace("<!-- PH_TOUR_CATEGORY_PH -->", tc.getName());

		html = html.replace("<!-- PH_TOUR_TITLE_PH -->", o.getName());
		html = html.replace("<!-- PH_TOUR_TOWN_PH -->", o.getCity());
		// Length, period and elevation are inserted as they stand, each wrapped in a pill div
		// whose class selects the styling.
		html = html.replace("<!-- PH_TOUR_DISTANCE_PH -->", "<div class=\"pill distance\">" + o.getLength() + "</div>");
		html = html.replace("<!-- PH_TOUR_DURATION_PH -->", "<div class=\"pill duration\">" + o.getPeriod() + "</div>");
		html = html.replace("<!-- PH_TOUR_ELEVATION_PH -->", "<div class=\"pill ele\">" + o.getElevation() + "</div>");

        if (MyPreferences.containsFavourite(context, 1, o.getId()))
			html = html.replace(KEDVENC_OFF, KEDVENC_ON);
		
        html = html.replace("class=\""+KEDVENC_OFF, "id=\""+o.getId()+"fav\" class=\""+KEDVENC_OFF);
        html = html.replace("class=\""+ERTEKELES_OFF, "id=\""+o.getId()+"rate\" class=\""+ERTEKELES_OFF);
        html = html.replace("<li", "<li onClick=\"navigateTourContent("+o.getId()+")\"");
        
		return html;
	}
	
	protected String buildEventListItem(EventInstance o) {
		String html = "";
		
		if (o==null)
			return html;
		
		if (eventListItem!=null && eventListItem.getId()!=0) {
			html = eventListItem.getContent().getContent_start();
		}
		
		// The event id string must parse as an integer; both the event and its parameters are
		// looked up with it.
		Event event = EventDAO.getInstance(context).selectByPriKey(Integer.parseInt(o.getEventId()), lang);
		EventParams eventParams = EventParamsDAO.getInstance(context).selectByEventId(Integer.parseInt(o.getEventId()));
		Date start = new Date(o.getStart());
		Date end = new Date(o.getEnd());
		
		Calendar cal1 = Calendar.getInstance();
	    Calendar cal2 = Calendar.getInstance();
	    cal1.setTime(start);
	    cal2.setTime(end);
	    // Day equality is judged in the default time zone by comparing year, month and day of
	    // month.
	    boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
	                      cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
	                      cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
	    String time;
	    if (sameDay) {
	    	// same day: start date with time, followed by the end time if it differs
	    	StringTokenizer endTokens = new StringTokenizer(sdfWithHour.format(end), " ");
	    	endTokens.nextToken();
	    	String endTime = endTokens.nextToken().replace("00:00", "");
	    	StringTokenizer startTokens = new StringTokenizer(sdfWithHour.format(start), " ");
	    	startTokens.nextToken();
	    	String startTime = startTokens.nextToken().replace("00:00", "");
	    	time = sdfWithHour.format(start).replace(" 00:00", "");
	    	if (endTime.length()>0 && !endTime.equals(startTime))
	    		time = time + " - " + endTime;
	    } else {
	    	// Multi-day events show only dates, as "start - end", without times.
	    	time = sdf.format(start)+" - "+sdf.format(end);
	    }
		// An event id of "0" leaves the date placeholder in the markup.
		if (!o.getEventId().equals("0")) {
			html = html.replace("<!-- PH_EVENT_DATE_PH -->", time);
		}
		
		html = html.replace("<!-- PH_EVENT_LOCATION_PH -->", event.getLocation());
		html = html.replace("<!-- PH_ADDRESS_PH -->", eventParams.getCity()+", "+eventParams.getAddress());
        // Navigation uses the event instance id, not the event id used for the lookups above.
        html = html.replace("<li", "<li onClick=\"navigateEventContent("+o.getEventInstanceId()+")\"");
		return html;
	}

    protected void renderBody() {
    	String html = "";
	    if (getContent().getContent_start()!=null) {
	    	html = getContent().getContent_start();
	    	switch (ordering) {
	    	// ordered by distance
	    	case 9999:
	    	case 91011121:
	    	case 12345678:
	    		html = html.replace("legkozelebb-gomb", "legkozelebb-gomb_aktiv");
	    		break;
	    	// alphabetical order
	    	case -3:
	    	case 0:
	    		html = html.replace("abc-sorrend-gomb", "abc-sorrend-gomb_aktiv");
	    		break;
	    	}
	    	// The PDF print button is inserted only when the page has start content, alongside the
	    	// ordering buttons.
	    	html = html.replace("<!-- PH_BUTTONS_PRINT_PDF_PH -->", "<a onClick=\"linkNative('printList')\"><div class=\"plain button pdf-nyomtatas-gomb\"><div class=\"label\"></div></div></a>");
	    }
	    
	    for (Object o : items) {
	    	if (o instanceof Sight)
	    		html = html.concat(buildSightListItem((Sight)o));
	    	else if (o instanceof Tour)
	    		html = html.concat(buildTourListItem((Tour)o));
	    	else if (o instanceof EventInstance)
	    		html = html.concat(buildEventListItem((EventInstance)o));
	    }
	    // This appends an empty string, since buildSightListItem returns "" for null.
	    if (items.size()==0) {
	    	html = html.concat(buildSightListItem(null));
	    }
	    
	    html = html.concat(getContent().getContent_end());
	    
	    setContentPart(Enums.PagePartName.ptnBody, html);
    }
    
    /**
     * No row click handler is added here because each item already has an onClick written by its
     * builder.
     */
    protected void renderDeviceReadyScript() {
    	super.renderDeviceReadyScript();
    	StringBuilder sb = new StringBuilder();
        sb.append("$('.off,.on').click(function() {");
        sb.append("   if ($(this).hasClass('off')) {");
        sb.append("     $(this).removeClass('off').addClass('on');");
        sb.append("   }");
        sb.append("   else if ($(this).hasClass('on')) {");
        sb.append("     $(this).removeClass('on').addClass('off');");
        sb.append("   }");
        sb.append("   return false;");
        sb.append("});");
        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, sb.toString());
    }
}
