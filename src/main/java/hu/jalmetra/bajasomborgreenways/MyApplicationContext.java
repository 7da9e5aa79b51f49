/*
 * Central static lookup for the app: each page key maps to a numeric content id in a per-language
 * table. Every page getter resolves its key through getPageId, which falls back to the
 * DEFAULT_LANG table when the language has none. Only a "hu" table is filled, in the static block.
 * The class also keeps the currently selected sight, event and tour item in static fields, exposes
 * the language map read-only, and offers screen-size and toast helpers.
 */
package hu.jalmetra.bajasomborgreenways;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.db.Bean.Event;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's application object: the content page ids of the app per language, the app
 * languages, the selected items and small UI helpers.
 */
public class MyApplicationContext extends ApplicationContext {

    /**
     * Keys of the per-language tables; callers never see them, only the ids the getters return.
     * Their values must stay distinct, since two keys with one value would share a map entry and
     * the later put would replace the earlier id.
     */
    private static final String ABOUT = "about";
    private static final String SIGHT_LIST = "sight_list";
    private static final String SIGHT_LIST_ITEM = "sight_list_item";
    private static final String SIGHT = "sight";
    private static final String EVENT_LIST = "event_list";
    private static final String EVENT_DYNAMIC_LIST = "event_dynamic_list";
    private static final String EVENT = "event";
    private static final String EVENT_ORDERING = "event_ordering";
    private static final String TOURS_LIST = "tours_list";
    private static final String TOUR = "tour";
    private static final String TOUR_ITEM = "tour_item";
    private static final String TOUR_ITEMS_LIST = "tour_items_list";
    private static final String TODO_LIST = "todo_list";
    private static final String TODO_SIGHT_ITEM = "todo_sight_item";
    private static final String TODO_TOUR_ITEM = "todo_tour_item";
    private static final String TODO_EVENT_ITEM = "todo_event_item";
    private static final String GAME_LIST = "game_list";
    private static final String HISTORY_LIST = "history_list";
    private static final String TOURIST_PROVIDERS_LIST = "tourist_providers_list";

    /** Page ids per language: lang -> (page -> content id). */
    private static final Map<String, Map<String, Integer>> PAGE_IDS = new HashMap<String, Map<String, Integer>>();

    static {
        // Each table must hold every key the getters ask for; for example SIGHT here makes
        // getSightPage("hu") return 1012. The ids go in tens by area: 1010s sights, 1020s events,
        // 1030s tours, 1040s the other lists.
        Map<String, Integer> hu = new HashMap<String, Integer>();
        hu.put(ABOUT, 1001);
        hu.put(TODO_LIST, 1003);
        hu.put(TODO_SIGHT_ITEM, 1004);
        hu.put(TODO_TOUR_ITEM, 1005);
        hu.put(TODO_EVENT_ITEM, 1006);
        hu.put(SIGHT_LIST, 1010);
        hu.put(SIGHT_LIST_ITEM, 1011);
        hu.put(SIGHT, 1012);
        hu.put(EVENT_LIST, 1020);
        hu.put(EVENT_DYNAMIC_LIST, 1021);
        hu.put(EVENT, 1022);
        hu.put(TOURS_LIST, 1030);
        hu.put(TOUR, 1031);
        hu.put(TOUR_ITEM, 1032);
        hu.put(TOUR_ITEMS_LIST, 1033);
        hu.put(GAME_LIST, 1040);
        hu.put(HISTORY_LIST, 1041);
        hu.put(TOURIST_PROVIDERS_LIST, 1042);
        // Not a page: the default ordering id of the result lists (0).
        hu.put(EVENT_ORDERING, 0);
        PAGE_IDS.put("hu", hu);
    }

    /**
     * One selection of each kind for the whole process: the fields are static, so every activity
     * sees the same value, and each setter call replaces it.
     */
    private static Sight selectedSight;
    private static Event selectedEvent;
    private static TourItem selectedTourItem;

    /**
     * The id for the language; a language without its own pages uses the default language's.
     */
    private static int getPageId(String page, String lang) {
        // A lang with no table, including null, falls back to the DEFAULT_LANG table. Example:
        // getPageId(TOUR, "hu") finds the hu table and returns 1031. The Integer is unboxed on
        // return, so a page key missing from the chosen table throws NullPointerException instead
        // of giving a default id.
        Map<String, Integer> pages = PAGE_IDS.get(lang);
        if (pages == null) {
            pages = PAGE_IDS.get(DEFAULT_LANG);
        }
        return pages.get(page);
    }

    /**
     * Each getter down to getEsemenyekDinamikusListalap only names its key; with lang "hu" this
     * one returns 1001.
     */
    public static int getAboutPage(String lang) {
        return getPageId(ABOUT, lang);
    }

    public static int getGameListPage(String lang) {
        return getPageId(GAME_LIST, lang);
    }

    public static int getHistoryListPage(String lang) {
        return getPageId(HISTORY_LIST, lang);
    }

    public static int getTouristProvidersListPage(String lang) {
        return getPageId(TOURIST_PROVIDERS_LIST, lang);
    }

    public static int getSightPage(String lang) {
        return getPageId(SIGHT, lang);
    }

    public static int getSightListPage(String lang) {
        return getPageId(SIGHT_LIST, lang);
    }

    public static int getSightListItem(String lang) {
        return getPageId(SIGHT_LIST_ITEM, lang);
    }

    public static int getToDoListPage(String lang) {
        return getPageId(TODO_LIST, lang);
    }

    public static int getToDoListSightItem(String lang) {
        return getPageId(TODO_SIGHT_ITEM, lang);
    }

    public static int getToDoListTourItem(String lang) {
        return getPageId(TODO_TOUR_ITEM, lang);
    }

    public static int getToDoListEventItem(String lang) {
        return getPageId(TODO_EVENT_ITEM, lang);
    }

    public static int getTourPage(String lang) {
        return getPageId(TOUR, lang);
    }

    public static int getTourItemPage(String lang) {
        return getPageId(TOUR_ITEM, lang);
    }

    public static int getTourItemsListPage(String lang) {
        return getPageId(TOUR_ITEMS_LIST, lang);
    }

    public static int getToursListPage(String lang) {
        return getPageId(TOURS_LIST, lang);
    }

    public static int getEventPageId(String lang) {
        return getPageId(EVENT, lang);
    }

    public static int getEventListPageId(String lang) {
        return getPageId(EVENT_LIST, lang);
    }

    /** The default ordering of the search result lists. */
    public static int getEsemenyekAlapRendezes(String lang) {
        // For "hu" this is 0, the value stored under EVENT_ORDERING, not a page id.
        return getPageId(EVENT_ORDERING, lang);
    }

    /** The dynamic event list page the event list items belong to. */
    public static int getEsemenyekDinamikusListalap(String lang) {
        // For "hu" this returns 1021.
        return getPageId(EVENT_DYNAMIC_LIST, lang);
    }

    /**
     * App languages: language code -> display name.
     */
    public static Map<String, String> getAvailableAppLang() {
        // A read-only view of the inherited LANGUAGES map: put on the result throws
        // UnsupportedOperationException, while changes made to LANGUAGES itself show through.
        return Collections.unmodifiableMap(LANGUAGES);
    }

    public static String getToursDir() {
        return TOURS_DIR;
    }

    /**
     * Screen size in pixels: {width, height}.
     */
    public static int[] getScreenDimension() {
        // Read from the application context's resources, so it works without an activity; index 0
        // is the width and index 1 the height, both in pixels.
        DisplayMetrics dm = getAppContext().getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static void showLittleMessage(Context context, String message) {
        // Shown at once, for the short toast duration.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void setSelectedSight(Sight sight) {
        selectedSight = sight;
    }

    public static void setSelectedEvent(Event event) {
        selectedEvent = event;
    }

    public static void setSelectedTourItem(TourItem tourItem) {
        selectedTourItem = tourItem;
    }
}
