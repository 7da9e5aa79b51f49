/*
 * Renders a page listing sights as HTML, for display in a web view. The constructor loads each
 * requested sight in the page language and, depending on a project setting, an item template page.
 * renderBody marks the active ordering button in the page's start content, appends one filled-in
 * template per sight, and closes with the page's end content. Call setLocation before rendering if
 * distances should appear. listItem drives both the item markup and which click handler
 * renderDeviceReadyScript attaches to the list rows.
 */
package hu.jalmetra.bajasomborgreenways.Pages;

import android.location.Location;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.CPListItem;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.MyPreferences;

import java.util.ArrayList;
import java.util.List;

public class CPSightList extends CPList {
	
	private List<Sight> sights;
	protected ContentPage listItem = null;
	private int listPageId;
	private List<Integer> sightIds;
	private int maxNum = 14;
	private int ordering;
	private Location mLocation;
	
	public CPSightList(int pageId, String lang) {
		super(pageId, lang);
	}
	
	public CPSightList(int pageId, String lang, ArrayList<Integer> sightIds_, int ordering_) {
		super(pageId, lang);
		this.lang = lang;
		ordering = ordering_;
		sightIds = sightIds_;
		ProjectDAO pd = ProjectDAO.getInstance(getContext());
		// The item template is created only when the project's getEvent_list_item_page value is
		// nonzero; otherwise listItem stays null and every item renders as an empty string.
		if (pd.selectByPriKey(getContent().getProjectId(), lang).getEvent_list_item_page()!=0) {
			listItem = new CPListItem(MyApplicationContext.getSightListItem(lang), lang);
		}		
        listPageId = MyApplicationContext.getSightListPage(lang);
        sights = new ArrayList<Sight>();
        // Each id is looked up separately and kept in the given order; a lookup that returns null
        // is still added, and buildListItem turns it into an empty string.
        for (Integer sightId : sightIds)
        	sights.add(SightDAO.getInstance(context).selectByIdAndLang(sightId, lang));
	}
	
	public void setLocation(Location location) {
		this.mLocation = location;
	}

	public final static String KEDVENC_OFF = "kedvencek-gomb";
	public final static String KEDVENC_ON = "kedvencek-gomb_aktiv";
	public final static String ERTEKELES_OFF = "ertekeles-gomb";
	public final static String ERTEKELES_ON = "ertekeles-gomb_aktiv";
	
	/**
	 * Without a template, html stays empty, so every replace below is a no-op and the result is an
	 * empty string.
	 */
	protected String buildListItem(Sight o) {
		String html = "";
		
		if (o==null)
			return html;
		
		if (listItem!=null && listItem.getId()!=0) {
			html = listItem.getContent().getContent_start();
		}
		// Only the literal "<li>" tag matches. For example, sight 5 on page 12 becomes <li
		// sight_id='5' content_id='12'>, which the click handlers read back.
		html = html.replace("<li>", String.format("<li sight_id='%d' content_id='%d'>", o.getId(), super.id));
		SightCategory sc = o.getCategories().size() > 1 ? SightCategoryDAO.getInstance(context).selectById(o.getCategories().get(1)) : null;
        String sightCategoryImagePath = sc == null ? "" : ApplicationContext.getAppPath() + "/44/files/" + sc.getFileId() + ".png";
		html = html.replace("<!-- PH_TITLE_PH -->", o.getName());
		html = html.replace("<!-- PH_LOCATION_PH -->", o.getCity());
		html = html.replace("<!-- PH_STREET_ADDRESS_PH -->", o.getAddress());
	
		// Tavolsag
		
		if(mLocation!=null)
		{
			Location targetLocation = new Location(""); //provider name is unecessary
			targetLocation.setLatitude(o.getLatitude());
			targetLocation.setLongitude(o.getLongitude());
			
			float distanceInMeters = mLocation.distanceTo(targetLocation);
			float distanceInKm = distanceInMeters/1000;
			String dist = null;
			// For example, 1500 m gives "1.5 km", while 850.7 m is truncated to "850 m".
			// String.format uses the default locale, so the decimal separator can be a comma.
			if(distanceInKm>=1.0)
				dist = String.format("%.1f", distanceInKm)+ " km";
			else
				dist = (int)distanceInMeters+" m";
			html = html.replace("@DISTANCE@", dist);
			// Renaming the class lets the template keep the distance element hidden until a
			// location is known.
			html = html.replace("distance_hide", "distance");
		}
		
		// Sight favourites are stored under type 0.
		if (MyPreferences.containsFavourite(context, 0, o.getId()))
			html = html.replace(KEDVENC_OFF, KEDVENC_ON);
		
		if (MyPreferences.isRatedPage(context, o.getId()))
			html = html.replace(ERTEKELES_OFF, "");
		else
			html = html.replace(ERTEKELES_OFF, "");
		
        // KEDVENC_ON begins with KEDVENC_OFF, so this match also hits an already activated button.
        // The id, for example "5fav", is therefore added in both states.
        html = html.replace("class=\""+KEDVENC_OFF, "id=\""+o.getId()+"fav\" class=\""+KEDVENC_OFF);
        html = html.replace("class=\""+ERTEKELES_OFF, "id=\""+o.getId()+"rate\" class=\""+ERTEKELES_OFF);
		
		return html;
	}
	
    protected void renderBody() {
    	String html = "";
	    if (getContent().getContent_start()!=null) {
	    	html = getContent().getContent_start();
	    	// Only the listed ordering codes mark a button as active; any other value leaves both
	    	// buttons unchanged.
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
	    }
	    
	    for (Sight o : sights) {
	    	html = html.concat(buildListItem(o));
	    }
	    // An empty list appends the result of buildListItem(null), which is an empty string.
	    if (sights.size()==0) {
	    	html = html.concat(buildListItem(null));
	    }
	    
	    html = html.concat(getContent().getContent_end());
	    
	    setContentPart(Enums.PagePartName.ptnBody, html);
    }
    
    protected void renderDeviceReadyScript() {
    	super.renderDeviceReadyScript();
    	StringBuilder sb = new StringBuilder();
        // Toggles a control between the off and on classes. Returning false from a jQuery handler
        // prevents the default action and stops propagation, so a toggle click does not also
        // trigger the row click.
        sb.append("$('.off,.on').click(function() {");
        sb.append("   if ($(this).hasClass('off')) {");
        sb.append("     $(this).removeClass('off').addClass('on');");
        sb.append("   }");
        sb.append("   else if ($(this).hasClass('on')) {");
        sb.append("     $(this).removeClass('on').addClass('off');");
        sb.append("   }");
        sb.append("   return false;");
        sb.append("});");
        
		// With a template, rows navigate by their sight_id; without one, they link by content_id.
		// This matches the attributes written in buildListItem.
		if (listItem!=null && listItem.getId()!=0)
		    sb.append("$('li').click(function(){MyPlugin.navigateSightContent($(this).closest('li').attr('sight_id'));});");
		else
			sb.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
	    
	    setContentPart(Enums.PagePartName.ptnDeviceReadyScript, sb.toString());
    }
}
