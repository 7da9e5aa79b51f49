/*
 * Builds the HTML body and startup script of an event list page. The second constructor loads the
 * listed event instances, the item template page, the list content id and the date formats.
 * `renderBody` marks the active ordering button in the list header and appends one item per event
 * built by `buildListItem`, which fills the template placeholders. `renderDeviceReadyScript` then
 * wires click handlers that read the `event_id` and `content_id` attributes written into each
 * `<li>`. `buildListItem` uses the formats set only by the second constructor, and the distance
 * appears only if `setLocation` was called before rendering.
 */
package hu.jalmetra.bajasomborgreenways.Pages;

import android.location.Location;
import android.text.TextUtils;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPEventListItem;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.db.DAO.MyContentToContentDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class CPNativeEventList extends CPList {

	/**
	 * Az események dinamikus listalapjának azonosítója
	 */
	protected int mContentId=0;

	/**
	 * A listaelemek sablonját adó lap (ha a projektben meg van adva)
	 */
	protected ContentPage mEventListItemPage=null;

	/**
	 * Holds the events in the order of the given ids; a null entry renders as an empty string in
	 * `buildListItem`.
	 */
	private ArrayList<EventInstance> events;

    /**
     * Az aktuális aktív napot tartalmazó változó
     */
    protected long mActiveDay=0;
    
	/**
	 * A szűrt események lista típusának azonosítója
	 */
    private static final int FILTERED_EVENTS=123;
    
    /**
     * Az aktuális lista típus azonosítója
	 */
	protected int mListType=-1;

    /**
     * `sdf` gives the date only and `sdfWithHour` adds hours and minutes.
     */
    private SimpleDateFormat sdf, sdfWithHour;

	private String lang;
	/**
	 * Compared in `renderBody` with the ordering ids to choose which header button gets the
	 * `_aktiv` suffix; it stays 0 with the first constructor.
	 */
	private int ordering;
	private Location location;

	/**
	 * Stores only the language and starts an empty event list. The date formats and item template
	 * are set only by the other constructor.
	 */
	public CPNativeEventList(int contentId, String lang)
	{
		super(contentId, lang);
		this.lang = lang;
		events = new ArrayList<EventInstance>();
	}
	
	public CPNativeEventList(int contentId, String lang, ArrayList<Integer> ids, int ordering)
	{
		super(contentId, lang);
		this.lang = lang;
		this.ordering = ordering;

		Project project = ProjectDAO.getInstance(getContext()).selectByPriKey(getContent().getProjectId(), lang);

		events = new ArrayList<EventInstance>();
		for (Integer id : ids) {
			events.add(EventInstanceDAO.getInstance(context).getEventInstanceById(id));
		}

		mListType=FILTERED_EVENTS;

		// A template page id of 0 means none, and `buildListItem` then falls back to content
		// looked up through `mContentId`.
		if (project.getEvent_list_item_page()!=0)
		{
			mEventListItemPage = new CPEventListItem(project.getEvent_list_item_page(), lang);
		}
		// Serves three roles: it is the fallback template lookup key, the `content_id` attribute
		// of each item and the first argument of `addremoveMyEvent` in the script.
		mContentId = MyApplicationContext.getEsemenyekDinamikusListalap(lang);
		
		sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdfWithHour = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * A null input stays null instead of becoming encoded text.
	 */
	private static String htmlText(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	/**
	 * Copies a template item, fills its title, location, address, date and distance placeholders
	 * for one event instance, and returns the result. A null instance gives "".
	 */
	protected String buildListItem(EventInstance eventInstance)
	{
		if (eventInstance == null)
			return "";

		String itemHtml = "";

		// The event id is stored as a string and parsed here, so a non-numeric id throws
		// `NumberFormatException`.
		Event event = EventDAO.getInstance(context).selectByPriKey(
				Integer.parseInt(eventInstance.getEventId()), lang);

		EventParams eventParams = EventParamsDAO.getInstance(context)
				.selectByEventId(Integer.parseInt(eventInstance.getEventId()));

		if (mEventListItemPage==null || mEventListItemPage.getId()==0)
		{
			Content c = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectContentByNextPageId(mContentId, lang);

			if (c != null)
				itemHtml = c.getContent_start();
		}
		else
		{
			itemHtml = mEventListItemPage.getContent().getContent_start();
		}

		// Tags every `<li>` with the ids that the click handlers read. For example, instance 42
		// with content 7 gives `<li event_id='42' content_id='7'>`.
		itemHtml = itemHtml.replace("<li>", String.format("<li event_id='%d' content_id='%d'>", eventInstance.getEventInstanceId(), mContentId));
		itemHtml = itemHtml.replace("<!-- PH_TITLE_PH -->", htmlText(event.getTitle()));
		itemHtml = itemHtml.replace("<!-- PH_LOCATION_PH -->", htmlText(event.getLocation()));
		// The city and address are joined as "city, address" before encoding.
		itemHtml = itemHtml.replace("<!-- PH_ADDRESS_PH -->", htmlText(eventParams.getCity() + ", " + eventParams.getAddress()));

        Date sd = new Date(eventInstance.getStart());
        Date ed = new Date(eventInstance.getEnd());

        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(sd);
        cal2.setTime(ed);

        // The two instants fall on the same day when year, month and day match in the default time
        // zone.
        boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);

        String data;
        if (sameDay) {

            // The token after the space is `HH:mm`. Replacing "00:00" empties only an exact
            // midnight, so a midnight end counts as having no end time.
            StringTokenizer token = new StringTokenizer(sdfWithHour.format(ed), " ");
            token.nextToken();
            String endHour = token.nextToken().replace("00:00", "");

            token = new StringTokenizer(sdfWithHour.format(sd), " ");
            token.nextToken();
            String startHour = token.nextToken().replace("00:00", "");

            // Same-day examples: 10:00 to 12:00 gives "<day> 10:00 - 12:00". An end equal to the
            // start or at midnight gives "<day> 10:00".
            data = sdfWithHour.format(sd).replace(" 00:00", "") +
                    (endHour.length() > 0 && !endHour.equals(startHour) ? " - " + endHour : "");

        } else {
            // For a span of several days, only the days are shown, as "<start day> - <end day>".
            data = sdf.format(sd) + " - " + sdf.format(ed);
        }

        // An instance whose event id is "0" keeps the date placeholder unfilled.
        if (!eventInstance.getEventId().equals("0")) {
            itemHtml = itemHtml.replace("<!-- PH_DATE_PH -->", data);
        }
        
        // Shown only once a location is set, and measured from it.
        if (location!=null)
        {
            // A `Location` is built from the event's coordinates so that `distanceTo` can give the
            // distance in metres.
            Location loc = new Location("");
            loc.setLatitude(event.getLatitude());
            loc.setLongitude(event.getLongitude());
            float distanceToPosition = location.distanceTo(loc);
            float distanceToPosition_km = distanceToPosition / 1000;
            String unit_of_length_pre;

            // For example, 1234 m is 1.234 km and is shown as "1.2 km", while 850 m is 0.85 km and
            // is shown as "850 m". The decimal separator follows the default locale.
            if (distanceToPosition_km >= 1) {
                unit_of_length_pre = " km";
            } else {
                unit_of_length_pre = " m";
            }

            // Besides inserting the distance text, this renames the class `distance_hide` to
            // `distance` everywhere in the item.
            itemHtml = itemHtml.replace("@DISTANCE@",
            		distanceToPosition_km >= 1 ? String.format("%.1f", distanceToPosition_km) + unit_of_length_pre : (int)distanceToPosition + unit_of_length_pre
            		).replace("distance_hide", "distance");
        }

        return itemHtml;
	}
	
	/**
	 * Emits the list header with the active ordering marked, then every event item, then the
	 * content end.
	 */
	@Override
	protected void renderBody()
	{
		String listStart=getContent().getContent_start();
        String result = "";

		if (listStart != null) {

            //ORDERING

            int alapOrdering = MyApplicationContext.getEsemenyekAlapRendezes(lang);
            // -3 remains when no ordering id differs from the default. In that case the first
            // branch below matches only if `ordering` is also -3.
            int nextOrdering = -3;

            // `nextOrdering` becomes the first ordering id that differs from the default. For
            // example, with ids [5, 8] and default 5 it is 8, and an `ordering` of 8 marks
            // `abc-sorrend-gomb`.
            ArrayList<Integer> orderings = MyContentToContentDAO.getInstance(ApplicationContext.getAppContext()).selectOrderingIds(MyApplicationContext.getEsemenyekDinamikusListalap(lang), lang);

            for (int i=0; i<orderings.size(); i++) {

                int ord = orderings.get(i);

                if (ord != alapOrdering) {
                    nextOrdering = ord;
                    break;
                }
            }

            // The checks run in order, so at most one button gets the `_aktiv` suffix.
            if (ordering == nextOrdering)
                listStart = listStart.replace("abc-sorrend-gomb", "abc-sorrend-gomb_aktiv");
            else if (ordering == alapOrdering)
                listStart = listStart.replace("varosok-gomb", "varosok-gomb_aktiv");
            else if (ordering == 9999
                    || ordering == 91011121
                    || ordering == 12345678) {
                listStart = listStart.replace("legkozelebb-gomb", "legkozelebb-gomb_aktiv");
            }

            result += listStart;
        }

        for (EventInstance event: events) {
            result += buildListItem(event);
        }

        // An empty list adds `buildListItem(null)`, which is "".
        if (events.size() == 0) {
            result += buildListItem(null);
        }
		
		// The content end is appended even when the header was null.
		result+=getContent().getContent_end();
		setContentPart(Enums.PagePartName.ptnBody, result);
	}

	/**
	 * Appends jQuery handlers to the inherited startup script.
	 */
	@Override
	protected void renderDeviceReadyScript()
	{
		super.renderDeviceReadyScript();
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("$('.off,.on').click(function() {");
		// `mContentId` and `mListType` are written into the script: `mListType` is -1 after the
		// first constructor and `FILTERED_EVENTS` after the second.
		sb.append(String.format("   MyPlugin.addremoveMyEvent(%d, $(this).closest('li').attr('event_id'), %d);", mContentId, mListType));
		sb.append("   if ($(this).hasClass('off')) {");
		sb.append("     $(this).removeClass('off').addClass('on');");
		sb.append("   }");
		sb.append("   else if ($(this).hasClass('on')) {");
		sb.append("     $(this).removeClass('on').addClass('off');");
		sb.append("   }");
		// Returning false from a jQuery handler stops propagation, so toggling does not also fire
		// the `li` click handler.
		sb.append("   return false;");
		sb.append("});");
		
		// This uses the same test as the template choice in `buildListItem`, so the navigation
		// matches the template that was used.
		if (mEventListItemPage==null || mEventListItemPage.getId()==0)
		{
			sb.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
		} else
		{
			sb.append("$('li').click(function(){MyPlugin.navigateEventContent($(this).closest('li').attr('event_id'));});");
		}
		
		setContentPart(Enums.PagePartName.ptnDeviceReadyScript, sb.toString());
	}
}
