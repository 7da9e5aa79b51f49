/*
 * Renders an event detail page as HTML by filling comment placeholders in the stored page template
 * with one event instance's data. The constructor loads the instance by id, then its event by the
 * instance's event id and the language, and publishes that event through
 * MyApplicationContext.setSelectedEvent. renderBody takes the template's start part and tags the
 * favourite and rating buttons with ids. It switches the favourite button to its active class when
 * the instance is a stored favourite, runs the result through buildEventHtml and appends the end
 * part. Text from the event data is HTML-encoded before insertion, except the long description.
 */
package hu.jalmetra.bajasomborgreenways.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPEvent;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.MyPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class CPNativeEvent extends CPEvent {

    /**
     * KEDVENC_ON is KEDVENC_OFF plus a suffix, so swapping one for the other in renderBody changes
     * only that class name.
     */
    public static final String KEDVENC_OFF = "kedvencek-gomb";
    public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";

    private EventInstance eventInstance;
    private Event event;

    /**
     * All three formats use the device's default time zone and locale: sdf gives the date,
     * sdfWithHour the date plus HH:mm, and sdfTime the time alone.
     */
    private SimpleDateFormat sdf, sdfWithHour, sdfTime;

    public CPNativeEvent(int eventInstanceId, int contentId, String lang) {
        super(contentId, lang);

        eventInstance = EventInstanceDAO.getInstance(context).getEventInstanceById(eventInstanceId);
        // event is null when the instance is not found; the event id is stored as a string and
        // parsed, and buildEventHtml checks only eventInstance, so it needs event to be set
        // whenever the instance is.
        event = eventInstance == null ? null : EventDAO.getInstance(context).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), lang);

        MyApplicationContext.setSelectedEvent(event);

        // create SimpleDateFormat
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdfWithHour = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdfTime = new SimpleDateFormat("HH:mm");
    }

    @Override
    protected String buildEventHtml(String content) {
        String result = "";

        if (eventInstance != null) {

            // The getters of eventParams are used below without a null check, so the event needs a
            // params row.
            EventParams eventParams = EventParamsDAO.getInstance(context).selectByEventId(event.getEventId());

            Date dateStart = new Date(eventInstance.getStart());
            Date dateEnd = new Date(eventInstance.getEnd());

            String timeEnd, timeBegin;

            Calendar calBegin = Calendar.getInstance(), calEnd = Calendar.getInstance();

            calBegin.setTime(dateStart);
            calEnd.setTime(dateEnd);

            // start and end fall on the same day
            boolean isSameDay = calBegin.get(Calendar.YEAR) == calEnd.get(Calendar.YEAR)
                    && calBegin.get(Calendar.MONTH) == calEnd.get(Calendar.MONTH)
                    && calBegin.get(Calendar.DAY_OF_MONTH) == calEnd.get(Calendar.DAY_OF_MONTH);

            // The day comparison above uses the default time zone; isSameDay also decides below
            // whether the start and end blocks show a time.
            if (isSameDay) {
                String dateString = "";

                // Keeps only the second token, the HH:mm part; a midnight time becomes an empty
                // string.
                StringTokenizer tokenizer = new StringTokenizer(sdfWithHour.format(dateEnd), " ");
                tokenizer.nextToken();
                timeEnd = tokenizer.nextToken().replace("00:00", "");

                tokenizer = new StringTokenizer(sdfWithHour.format(dateStart), " ");
                tokenizer.nextToken();
                timeBegin = tokenizer.nextToken().replace("00:00", "");

                // For 10:00 to 12:00 on one day, timeBegin is "10:00", timeEnd "12:00" and
                // dateString becomes the date, " 10:00 - 12:00"; an end at 00:00 leaves timeEnd
                // empty so nothing is appended, and an end equal to the start appends a bare " -
                // ".
                dateString = sdfWithHour.format(dateStart).replace(" 00:00", "");
                dateString += timeEnd.length() > 0 ?
                        " - " + (timeEnd.equals(timeBegin) ? "" : timeEnd) : "";
            } else {
                String dateStartString = sdf.format(dateStart);
                String dateEndString = sdf.format(dateEnd);

                String dateString = dateStartString + " - " + dateEndString;
            }

            // Each replace swaps every occurrence of its placeholder; placeholders that are only
            // replaced conditionally below stay in the output as HTML comments when their data is
            // absent.
            content = content.replace("<!-- PH_TITLE_PH -->", escapeHtml(event.getTitle()));
            // The location reads " city, location name", with a leading space.
            content = content.replace("<!-- PH_LOCATION_PH -->",
                    String.format(" %s", escapeHtml(eventParams.getCity() + ", " + eventParams.getLocationName())));

            List<EventCategory> categories = EventCategoryDAO.getInstance(getContext()).selectCategoriesToEvent(event.getEventId());

            if (categories != null && !categories.isEmpty()) {

                // Only the first category returned is shown.
                content = content.replace("<!-- PH_CATEGORY_PH -->",
                        escapeHtml(categories.get(0).getName()));

            }

            // render start date;
            String eventStartHtml = "<div class=\"time\">" + sdfTime.format(new Date(eventInstance.getStart())) + "</div>";
            // The time div built just above is nested in the begin block only for multi-day
            // events, so a same-day event shows just the date here.
            eventStartHtml = "<div class=\"begin\">" +
                    "<div>" +
                    sdf.format(new Date(eventInstance.getStart())) +
                    "</div>" +
                    (isSameDay ? "" : eventStartHtml) +
                    "</div>";

            content = content.replace("<!-- PH_EVENT_START_PH -->", eventStartHtml);

            // render end date
            String eventEndHtml = "<div class=\"end\">" +
                    "<div>" +
                    sdf.format(new Date(eventInstance.getEnd())) +
                    "</div>";
            // Mirrors the start block: the end time appears only when the event spans more than
            // one day.
            eventEndHtml += isSameDay ? "" : "<div class=\"time\">" + sdfTime.format(new Date(eventInstance.getEnd())) + "</div>";
            eventEndHtml += "</div>";

            content = content.replace("<!-- PH_EVENT_END_PH -->", eventEndHtml);

            // The long description is inserted without escapeHtml, so markup it contains is
            // rendered.
            content = content.replace("<!-- PH_DESCRIPTION_PH -->", eventParams.getLongDescription());

            List images = EventImageDAO.getInstance(getContext()).selectImagesOfEvent(event.getEventId());

            // With at least one image, the button calls the page's linkNative("show_gallery");
            // otherwise a link with the disabled class and an empty href is written.
            content = content.replace("<!-- PH_BUTTONS_IMAGES_PH -->", images != null && !images.isEmpty() ?
                    "<a onClick=\"linkNative('" + "show_gallery" + "')\">" +
                            "<div class=\"icon\"></div><div class=\"label\"></div>" +
                            "</a>" :
                    "<a  class=\"disabled \"" + "href=\"\">" +
                            "<div class=\"icon\"></div><div class=\"label\"></div>" +
                            "</a>");


            // The directions button is always written and calls linkNavigation with an empty
            // string.
            content = content.replace("<!-- PH_BUTTONS_DIRECTIONS_PH -->",
                    "<div class=\"round directions button\">" +
                            "<a onClick=\"linkNavigation('')\">" +
                            "<div class=\"icon\"></div><div class=\"label\"></div>" +
                            "</a>" +
                            "</div>");


            content = content.replace("<!-- PH_CONTACT_ADDRESS_PH -->", escapeHtml(eventParams.getCity() + " " + eventParams.getAddress()));

            // getPhones and getEmails are used directly, so both need to return non-null lists;
            // each entry becomes an item with a tel: or mailto: link, and an empty list clears the
            // placeholder.
            List<String> list = eventParams.getPhones();

            String phoneList = "";
            if (!list.isEmpty()) {
                for (String phone : list) {
                    phoneList += "<li class=\"item phonenumber\">" +
                            "<div class=\"icon\"></div><div class=\"content\">" +
                            "<a href=\"tel:" + escapeHtml(phone) + "\">" +
                            escapeHtml(phone) +
                            "</a>" +
                            "</div></li>";
                }
            }

            content = content.replace("<!-- PH_CONTACT_PHONE_PH -->", phoneList);

            list = eventParams.getEmails();

            String emailList = "";
            if (!list.isEmpty()) {
                for (String mail : list) {
                    emailList += "<li class=\"item email\">" +
                            "<div class=\"icon\"></div><div class=\"content\">" +
                            "<a href=\"mailto:" + escapeHtml(mail) + "\">" +
                            escapeHtml(mail) +
                            "</a>" +
                            "</div></li>";
                }
            }
            content = content.replace("<!-- PH_CONTACT_EMAIL_PH -->", emailList);

            // The web item is written only for a non-null homepage URL; otherwise its placeholder
            // remains.
            if (eventParams.getHomepageUrl() != null) {

                String homePageUrl = "<li class=\"item web\">" +
                        "<div class=\"icon\"></div><div class=\"content\">" +
                        "<a href=\"" + escapeHtml(eventParams.getHomepageUrl()) + "\">" +
                        escapeHtml(eventParams.getHomepageUrl()) +
                        "</a>" +
                        "</div></li>";

                content = content.replace("<!-- PH_CONTACT_WEB_PH -->", homePageUrl);
            }

            // sub event
            if (eventParams.getParentId() == 0) {
                // A parentId of 0 clears the parent placeholder; otherwise the parent is looked up
                // in the same language, and the placeholder remains when that lookup returns null.
                content = content.replace("<!-- PH_PARENT_PH -->", "");
            } else {
                Event parentEvent = EventDAO.getInstance(context).selectByPriKey(eventParams.getParentId(), lang);

                if (parentEvent != null) {
                    content = content.replace("<!-- PH_PARENT_PH -->", escapeHtml(parentEvent.getTitle()));
                }
            }

            // Children are the instances whose parent is this event; when any exist, the
            // placeholder receives this event's own title, not theirs.
            List<EventInstance> instances = EventInstanceDAO.getInstance(getContext()).selectEventInstancesByParentId(event.getEventId());

            if (instances.isEmpty()) {
                content = content.replace("<!-- PH_CHILDREN_PH -->", "");
            } else {
                content = content.replace("<!-- PH_CHILDREN_PH -->", escapeHtml(event.getTitle()));
            }

            // event socials
            if (!TextUtils.isEmpty(eventParams.getFacebookUrl())) {

                // Social and ticket blocks are written only for URLs that TextUtils.isEmpty
                // rejects neither as null nor as ""; otherwise their placeholders remain.
                String facebookBlock = "<div class=\"facebook simple white text block\">" +
                        "<a href=\"" +
                        escapeHtml(eventParams.getFacebookUrl()) +
                        "\">" +
                        "<div class=\"icon\"></div>" +
                        "<div class=\"content\"><div class=\"plain text action button\"></div></div>" +
                        "</a>" +
                        "</div>";

                content = content.replace("<!-- PH_BLOCK_FACEBOOK_PH -->", facebookBlock);
            }

            if (!TextUtils.isEmpty(eventParams.getFacebookEventUrl())) {

                String facebookEventBlock = "<div class=\"facebook-event simple white text block\">" +
                        "<a href=\"" +
                        escapeHtml(eventParams.getFacebookEventUrl()) +
                        "\">" +
                        "<div class=\"icon\"></div>" +
                        "<div class=\"content\"><div class=\"plain text action button\"></div></div>" +
                        "</a>" +
                        "</div>";

                content = content.replace("<!-- PH_BLOCK_FACEBOOK-EVENT_PH -->", facebookEventBlock);
            }

            if (!TextUtils.isEmpty(eventParams.getInstagramUrl())) {

                String instagramBlock = "<div class=\"instagram simple white text block\">" +
                        "<a href=\"" +
                        escapeHtml(eventParams.getInstagramUrl()) +
                        "\">" +
                        "<div class=\"icon\"></div>" +
                        "<div class=\"content\"><div class=\"plain text action button\"></div></div>" +
                        "</a>" +
                        "</div>";

                content = content.replace("<!-- PH_BLOCK_INSTAGRAM_PH -->", instagramBlock);
            }

            String youtubeBlock = "";

            // Only the first YouTube URL is linked, and unlike the other blocks this placeholder
            // is always replaced, with an empty string when there is none.
            if (eventParams.getYoutubeUrls() != null && !eventParams.getYoutubeUrls().isEmpty()) {

                youtubeBlock = "<div class=\"youtube simple white text block\">" +
                        "<a href=\"" +
                        escapeHtml(eventParams.getYoutubeUrls().get(0)) +
                        "\">" +
                        "<div class=\"icon\"></div>" +
                        "<div class=\"content\"><div class=\"plain text action button\"></div></div>" +
                        "</a>" +
                        "</div>";

            }

            content = content.replace("<!-- PH_BLOCK_YOUTUBE_PH -->", youtubeBlock);

            if (!TextUtils.isEmpty(eventParams.getTicketUrl())) {

                String ticketBlock = "<div class=\"ticket simple white text block\">" +
                        "<a href=\"" +
                        escapeHtml(eventParams.getTicketUrl()) +
                        "\">" +
                        "<div class=\"icon\"></div>" +
                        "<div class=\"content\"><div class=\"plain text action button\"></div></div>" +
                        "</a>" +
                        "</div>";

                content = content.replace("<!-- PH_BLOCK_TICKET_PH -->", ticketBlock);
            }

            result = content;

        }

        // When no instance was found the filled template is discarded and "" is returned, so
        // renderBody's body becomes just the end part.
        return result;
    }

    @Override
    protected void renderBody() {
        String body = "";

        if (getContent() != null && !Toolkit.isNullOrEmpty(getContent().getContent_start())) {

            body = getContent().getContent_start();
            // The ids are added by matching the literal text class="<prefix>, so the template must
            // spell each class attribute starting with that exact prefix.
            body = body.replace("class=\"" + KEDVENC_OFF, "id=\"fav\" class=\"" + KEDVENC_OFF);
            body = body.replace("class=\"" + "ertekeles-gomb", "id=\"rate\" class=\"" + "ertekeles-gomb");

            // Checked with the fixed value 2 and the instance id, not the event id; a missing
            // instance counts as not a favourite.
            boolean isFavourite = eventInstance != null && MyPreferences.containsFavourite(getContext(), 2, eventInstance.getEventInstanceId());

            // check if item  is one of favourites
            if (isFavourite) {
                // Every occurrence of KEDVENC_OFF is switched, including the one tagged with id
                // fav just above.
                body = body.replace(KEDVENC_OFF, KEDVENC_ON);
            }

            body = buildEventHtml(body);

            body = body.concat(getContent().getContent_end());
        }

        setContentPart(Enums.PagePartName.ptnBody, body);
    }

    /**
     * Null in gives null out; String.replace rejects a null replacement, so values passed through
     * here into replace need to be non-null.
     */
    private static String escapeHtml(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

}
