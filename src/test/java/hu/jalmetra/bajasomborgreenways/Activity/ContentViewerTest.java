/*
 * Each test gets its data from ViewerTestSupport.prepareData and then starts activities with the
 * viewer() and start() helpers. A test drives the pages by clicks, and calls the JavaScript bridge
 * methods directly through plugin(). It checks the HTML a page rendered with html() and the intent
 * the page started next with next(), while waitFor polls for work that finishes in the background.
 * The private helpers operate the search pages: searchPage waits until a page is usable, tick and
 * searched toggle categories and read what a search sends on, refresh reloads over Wi-Fi, and
 * pickDate sets a date through the picker dialog. StubServer is stopped after every test.
 */
package hu.jalmetra.bajasomborgreenways.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.DAO.TourItemDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.MyPreferences;
import hu.jalmetra.bajasomborgreenways.R;
import stubserver.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static hu.jalmetra.bajasomborgreenways.Activity.ViewerTestSupport.html;
import static hu.jalmetra.bajasomborgreenways.Activity.ViewerTestSupport.next;
import static hu.jalmetra.bajasomborgreenways.Activity.ViewerTestSupport.plugin;
import static hu.jalmetra.bajasomborgreenways.Activity.ViewerTestSupport.start;
import static hu.jalmetra.bajasomborgreenways.Activity.ViewerTestSupport.viewer;
import static hu.jalmetra.bajasomborgreenways.Activity.ViewerTestSupport.waitFor;
import static hu.jalmetra.bajasomborgreenways.Activity.ViewerTestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The content viewer on the stand-in server's data set: the pages it renders and what their
 * scripts start through the MyPlugin bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentViewerTest {

    /**
     * The language passed to the MyApplicationContext page lookups and set as the "lang" extra of
     * the search pages.
     */
    private static final String HU = "hu";

    @Before
    public void setUp() throws Exception {
        ViewerTestSupport.prepareData();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Finds a menu row by comparing each row's title with the given string resource, and fails
     * with the missing title's text when none matches; the callers open the menu first.
     */
    private static View menuRow(Activity activity, int title) {
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.menuLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView tv = (TextView) rows.getChildAt(i).findViewById(R.id.tv_title);
            if (tv.getText().toString().equals(activity.getString(title))) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no menu row " + activity.getString(title));
    }

    @Test
    public void homePageWithMenu() {
        // the splash starts the viewer without extras
        MyContentViewActivity home = viewer(new Intent());
        // Without a ContentID extra the viewer shows page 1000.
        assertEquals(1000, home.mContentId);
        String html = html(home);
        assertTrue(html.contains("Fedezze fel kerékpáron"));
        assertTrue(html.contains("<script src=\"content.js\"></script>"));
        // The home page hides its back button.
        assertEquals(View.GONE, home.findViewById(R.id.btnBack).getVisibility());

        home.findViewById(R.id.btnMenu).performClick();
        assertEquals(6, ((ViewGroup) home.findViewById(R.id.menuLayout)).getChildCount());
        // a vertical drag scrolls the menu, it stays open
        View scroll = home.findViewById(R.id.menuScrollView);
        // Three events at x=120 with y 50, 150 and 250, all stamped with the same time t: a
        // 200-pixel vertical drag that has to scroll the menu rather than close it.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_UP, 250}}) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 120, e[1], 0));
        }
        assertTrue(scroll.isShown());
        menuRow(home, R.string.sights).performClick();
        Intent search = next(home);
        assertEquals(SightSearchPage.class.getName(), search.getComponent().getClassName());
        // The sights row passes on the four category group ids.
        assertEquals(Arrays.asList(100, 200, 300, 400), search.getIntegerArrayListExtra("categories"));

        // a page's own link
        plugin(home).linkMe("1003");
        // linkMe takes the page id as a string, and the viewer it starts gets it as an int
        // ContentID.
        assertEquals(1003, next(home).getIntExtra("ContentID", 0));

        // other pages: no menu rows, the back button closes the page
        MyContentViewActivity about = viewer(MyApplicationContext.getAboutPage(HU), null, 0);
        about.findViewById(R.id.btnMenu).performClick();
        assertEquals(0, ((ViewGroup) about.findViewById(R.id.menuLayout)).getChildCount());
        about.findViewById(R.id.btnBack).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void aboutPageShowsTheVersion() {
        MyContentViewActivity about = viewer(MyApplicationContext.getAboutPage(HU), null, 0);
        // The version placeholder has to be replaced in the page, not left in it.
        assertTrue(html(about).contains(about.getString(R.string.lbl_app_version) + ": 1.0.1"));
        assertFalse(html(about).contains("PH_VERSION_PH"));
    }

    @Test
    public void messagesFromTheMenu() {
        MyContentViewActivity home = viewer(new Intent());
        home.findViewById(R.id.btnMenu).performClick();
        menuRow(home, R.string.menu_messages).performClick();
        Intent intent = next(home);
        // The messages row opens feed 1.
        assertEquals(1, intent.getIntExtra("feedId", 0));

        MessagesActivity messages = start(MessagesActivity.class, intent);
        ListView list = (ListView) messages.findViewById(android.R.id.list);
        // Feed 1 lists two items, the first titled with the opening of the Baja–Zombor cycle path.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Megnyílt a Baja–Zombor kerékpárút", ((TextView) row.findViewById(R.id.e_tv_title)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent message = next(messages);
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals("https://example.com/hirek/1", message.getStringExtra(MessageActivity.KEY_RSS_LINK));
    }

    @Test
    public void changedSettingsRestartTheFirstPage() {
        MyContentViewActivity home = viewer(new Intent());
        home.findViewById(R.id.btnMenu).performClick();
        menuRow(home, R.string.menu_settings).performClick();
        // Settings are started for a result, so the intent is taken from the for-result queue
        // rather than from next().
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ActivitySettings.class.getName(), settings.getComponent().getClassName());

        // A cancelled result leaves the home page open.
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFalse(home.isFinishing());

        // auto update off, mobile data allowed, the biggest font: a change
        ActivitySettings screen = start(ActivitySettings.class, settings);
        screen.findViewById(R.id.cbAutomatedContentUpdate).performClick();
        screen.findViewById(R.id.cbYesForMobileData).performClick();
        screen.findViewById(R.id.tv120).performClick();
        // After the three changes, finishing the settings screen sets RESULT_OK.
        screen.finish();
        assertFalse(Prefs.isAutoUpdate(screen));
        assertTrue(ApplicationContext.isUseMobileData());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // RESULT_OK makes home restart page 1000 with FLAG_ACTIVITY_CLEAR_TASK and finish itself.
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        Intent restart = next(home);
        assertEquals(1000, restart.getIntExtra("ContentID", 0));
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
        // The restarted viewer's WebView takes the 120 text zoom picked with tv120.
        assertEquals(120, webView(viewer(restart)).getSettings().getTextZoom());
    }

    @Test
    public void sightSearchListPageAndFavourite() throws Exception {
        final SightSearchPage search = searchPage(SightSearchPage.class, new Intent()
                .putExtra("categories", new ArrayList<>(Arrays.asList(100, 200, 300, 400))).putExtra("lang", HU));
        // the sights group: its churches and museums, not the restaurants
        LinearLayout groups = (LinearLayout) search.findViewById(R.id.list);
        // Every group not titled with the sights label ends up here; with more than two groups the
        // last such group wins.
        View restaurants = null;
        for (int i = 0; i < groups.getChildCount(); i++) {
            View group = groups.getChildAt(i);
            if (((TextView) group.findViewById(R.id.textView)).getText().toString().equals(search.getString(R.string.category_group_latnivalok))) {
                group.findViewById(R.id.checkBox).performClick();
            } else {
                restaurants = group.findViewById(R.id.checkBox);
            }
        }
        // the restaurants too, every box ticked by hand, then unticked again
        restaurants.performClick();
        // Ticking both groups sends their child categories 101, 102 and 201.
        assertEquals(Arrays.asList(101, 102, 201), searched(search));
        restaurants.performClick();
        search.findViewById(R.id.btnSearch).performClick();
        Intent intent = next(search);
        // Unticking the restaurants leaves only the sights group's 101 and 102.
        assertEquals(Arrays.asList(101, 102), intent.getIntegerArrayListExtra("selected_category_ids"));
        MyContentViewActivity list = viewer(intent);

        // by name
        String html = html(list);
        int a = html.indexOf("Belvárosi templom"), b = html.indexOf("Türr István Múzeum");
        // indexOf gives -1 for missing text, so a > 0 and a < b also prove that the museum's name
        // is present.
        assertTrue(a > 0 && a < b);
        assertFalse(html.contains("Dunai halászcsárda"));
        assertTrue(html.contains("<li sight_id='2001'"));
        assertTrue(html.contains("MyPlugin.navigateSightContent($(this).closest('li').attr('sight_id'))"));

        // The bridge takes the sight id as a string, as the page's onclick script passes it.
        plugin(list).navigateSightContent("2001");
        Intent open = next(list);
        MyContentViewActivity page = viewer(open);
        assertTrue(html(page).contains("<h1>Belvárosi templom</h1>"));
        assertTrue(html(page).contains("id=\"fav\" class=\"kedvencek-gomb off\""));

        // the page's favourite button
        plugin(page).addremoveMyEvent(0, "", 0);
        assertTrue(MyPreferences.containsFavourite(page, 0, 2001));
        assertTrue(html(viewer(open)).contains("id=\"fav\" class=\"kedvencek-gomb_aktiv off\""));
        plugin(page).addremoveMyEvent(0, "", 0);
        assertFalse(MyPreferences.containsFavourite(page, 0, 2001));

        // no sight of this id: an empty page
        assertFalse(html(viewer(MyApplicationContext.getSightPage(HU), "SightId", 1000)).contains("<h1>"));
        // a sight in one category only is listed too
        DatabaseHandler db = DatabaseHandler.getInstance(page).open();
        // Leaves sight 2002 in category 102 only; the finally block writes both links (100 and
        // 102) back even if the assertion fails.
        db.execSQL("DELETE FROM sightToCategory WHERE sightId = 2002 AND categoryId = 100");
        try {
            assertTrue(html(viewer(intent)).contains("Türr István Múzeum"));
        } finally {
            db.execSQL("DELETE FROM sightToCategory WHERE sightId = 2002");
            db.execSQL("INSERT INTO sightToCategory (sightId, categoryId) VALUES (2002, 100), (2002, 102)");
        }
    }

    @Test
    public void sightsNearMyPosition() throws Exception {
        // Sets the device position to sight 2002's coordinates, the same ones its directions link
        // gives later; the finally block clears it.
        ViewerTestSupport.setLocation(46.1812, 18.953);
        try {
            final SightSearchPage search = searchPage(SightSearchPage.class, new Intent()
                    .putExtra("categories", new ArrayList<>(Arrays.asList(100, 200, 300, 400))).putExtra("lang", HU));
            // no category ticked (every one), near my position, the "30 km" label tapped
            search.findViewById(R.id.cbPoziciom).performClick();
            search.findViewById(R.id.tv30p).performClick();
            search.findViewById(R.id.btnSearch).performClick();
            Intent intent = next(search);
            // Tapping the "30 km" label sets the distance sent on to 30.
            assertEquals(30, intent.getIntExtra("selected_distance", 0));

            // within 30 km, nearest first: the museum here, the church nearby, not Zombor's restaurant
            MyContentViewActivity list = viewer(intent);
            String html = html(list);
            int museum = html.indexOf("Türr István Múzeum"), church = html.indexOf("Belvárosi templom");
            assertTrue(museum > 0 && museum < church);
            assertFalse(html.contains("Dunai halászcsárda"));
            // The museum stands exactly at the set position, so its distance shows as 0 m.
            assertTrue(html.contains("<div class=\"distance\">0 m</div>"));
            assertTrue(html.contains("legkozelebb-gomb_aktiv"));

            // a list with no result has no map
            list = viewer(new Intent(intent).putExtra("search_word", "kilátó"));
            plugin(list).linkNative("show_map");
            assertEquals(null, next(list));
            assertEquals(list.getString(R.string.msg_no_result_found), ShadowToast.getTextOfLatestToast());
        } finally {
            MyLocation.myLocation = null;
        }
    }

    @Test
    public void eventSearchByDatesAndCategoryToTheEventPage() throws Exception {
        final EventSearchPage search = searchPage(EventSearchPage.class, new Intent()
                .putExtra("categories", new ArrayList<>(Arrays.asList(12, 13))).putExtra("lang", HU));
        // a distance label tap sets that distance
        search.findViewById(R.id.tv30p).performClick();
        // The tap writes the distance straight into the page's tavolsag_poziciom field.
        assertEquals(30, search.tavolsag_poziciom);

        // tomorrow only, picked late in the day: the whole day, with its festival
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(search, R.id.ll_from, tomorrow);
        pickDate(search, R.id.ll_to, tomorrow);
        // Sets both picked calendars to 23:00, as if the dates were picked late in the day.
        search.calendarFrom.set(Calendar.HOUR_OF_DAY, 23);
        search.calendarTo.set(Calendar.HOUR_OF_DAY, 23);
        search.findViewById(R.id.btnSearch).performClick();
        String html = html(viewer(next(search)));
        assertTrue(html.contains("<li event_id='9001'"));
        // Event 9002 is not on tomorrow, so it isn't listed.
        assertFalse(html.contains("event_id='9002'"));

        // until 5 days from now, the exhibition only
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DAY_OF_MONTH, 5);
        // The from date stays tomorrow; only the end moves, to five days from now.
        pickDate(search, R.id.ll_to, to);
        LinearLayout categories = (LinearLayout) search.findViewById(R.id.list);
        for (int i = 0; i < categories.getChildCount(); i++) {
            View item = categories.getChildAt(i);
            if (((TextView) item.findViewById(R.id.textView)).getText().toString().equals("Kiállítás")) {
                item.findViewById(R.id.checkBox).performClick();
            }
        }
        search.findViewById(R.id.btnSearch).performClick();
        Intent intent = next(search);
        Calendar sent = Calendar.getInstance();
        sent.setTimeInMillis(intent.getLongExtra("eventTo", 0));
        // The eventTo extra falls on the picked day, compared by day of the year.
        assertEquals(to.get(Calendar.DAY_OF_YEAR), sent.get(Calendar.DAY_OF_YEAR));

        MyContentViewActivity list = viewer(intent);
        html = html(list);
        assertTrue(html.contains("<li event_id='9002'"));
        assertFalse(html.contains("event_id='9001'")); // a festival
        assertFalse(html.contains("event_id='9003'")); // later
        assertTrue(html.contains("Zöldutak fotókiállítás"));

        // the row's favourite button and the row
        plugin(list).addremoveMyEvent(1021, "9002", 123);
        assertTrue(MyPreferences.containsFavourite(list, 2, 9002));
        plugin(list).navigateEventContent("9002");
        MyContentViewActivity page = viewer(next(list));
        assertTrue(html(page).contains("<h1>Zöldutak fotókiállítás</h1>"));
        assertTrue(html(page).contains("Zombor, Városi galéria"));
        // The event page shows the favourite button as active because 9002 was just added.
        assertTrue(html(page).contains("kedvencek-gomb_aktiv"));

        // an event instance that is not stored: an empty page
        assertFalse(html(viewer(MyApplicationContext.getEventPageId(HU), "EventInstanceId", 9999)).contains("<h1>"));
    }

    @Test
    public void eventSearchCategoryTicks() throws Exception {
        final EventSearchPage search = searchPage(EventSearchPage.class, new Intent()
                .putExtra("categories", new ArrayList<>(Arrays.asList(12, 13))).putExtra("lang", HU));
        // both boxes ticked by hand, a search, then one unticked: the other one is searched
        tick(search, 0);
        // Both boxes are ticked, so both categories 12 and 13 are sent.
        tick(search, 1);
        assertEquals(Arrays.asList(12, 13), searched(search));
        tick(search, 0);
        assertEquals(Arrays.asList(13), searched(search));
        // Unticks 13 as well, so no category box is ticked.
        tick(search, 1);
        // near my position without the location permission: it is asked for, no list starts;
        // later one box ticked
        search.findViewById(R.id.cbPoziciom).performClick();
        search.findViewById(R.id.btnSearch).performClick();
        // Without the location permission, the next thing started is the permission request, not
        // the list page.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(search).getAction());
        // Unticks the position box again so the next searches send categories only.
        search.findViewById(R.id.cbPoziciom).performClick();
        tick(search, 1);
        assertEquals(Arrays.asList(13), searched(search));
        // Unticks 13 again, leaving every box unticked before the refresh.
        tick(search, 1);
        // after a refresh the new boxes start unticked and select-all ticks each once
        refresh(search);
        search.findViewById(R.id.cbSelectAll).performClick();
        assertEquals(Arrays.asList(12, 13), searched(search));
    }

    /** A search page, once its lists are loaded and its search button is enabled. */
    private static <T extends Activity> T searchPage(Class<T> cls, Intent intent) throws Exception {
        // Returns once waitFor sees the search button enabled, which is when the page has loaded
        // its lists.
        final T search = start(cls, intent);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.findViewById(R.id.btnSearch).isEnabled();
            }
        });
        return search;
    }

    private static void tick(Activity search, int row) {
        ((LinearLayout) search.findViewById(R.id.list)).getChildAt(row).findViewById(R.id.checkBox).performClick();
    }

    /** The category ids the search hands to the list page. */
    private static List<Integer> searched(Activity search) {
        // The click starts the list page, and next() returns that intent, so each call reads the
        // newest search; the ids are copied into a new list.
        search.findViewById(R.id.btnSearch).performClick();
        return new ArrayList<>(next(search).getIntegerArrayListExtra("selected_category_ids"));
    }

    /** On Wi-Fi, the refresh button, until its progress closes and the search is back. */
    private static void refresh(final Activity search) throws Exception {
        // Reports a connected Wi-Fi network, so the refresh button doesn't stop at the mobile data
        // check.
        ConnectivityManager cm = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        search.findViewById(R.id.bt_refresh).performClick();
        // Running the main looper lets the refresh show its progress dialog before it is captured
        // below.
        shadowOf(getMainLooper()).idle();
        // Captures this refresh's dialog, so the wait checks that the same dialog has closed and
        // the search button is enabled again.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing() && search.findViewById(R.id.btnSearch).isEnabled();
            }
        });
    }

    private static void pickDate(EventSearchPage search, int button, Calendar day) {
        search.findViewById(button).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.e_date_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // OK applies the date set on the picker and has to close the dialog.
        picker.findViewById(R.id.e_bt_ok).performClick();
        assertFalse(picker.isShowing());
    }

    @Test
    public void tourSearchPageDownloadStartDeleteAndStops() throws Exception {
        // The tour search page gets no categories extra.
        final TourSearchPage search = searchPage(TourSearchPage.class, new Intent().putExtra("lang", HU));
        // both boxes ticked by hand, a search, then one unticked: the other one is searched
        tick(search, 0);
        tick(search, 1);
        assertEquals(Arrays.asList(1, 2), searched(search));
        tick(search, 0);
        assertEquals(Arrays.asList(2), searched(search));
        // after a refresh the new boxes start unticked and select-all ticks each once
        refresh(search);
        search.findViewById(R.id.cbSelectAll).performClick();
        assertEquals(Arrays.asList(1, 2), searched(search));
        search.findViewById(R.id.cbSelectAll).performClick();
        // Select-all is tapped a second time to untick every box, and the search still lists tour
        // 301.
        search.findViewById(R.id.btnSearch).performClick();
        MyContentViewActivity list = viewer(next(search));
        assertTrue(html(list).contains("<li onClick=\"navigateTourContent(301)\"><div class=\"title\">Baja–Zombor kerékpártúra</div>"));

        plugin(list).navigateTourContent("301");
        final MyContentViewActivity tour = viewer(next(list));
        assertTrue(html(tour).contains("downloadTour('301')"));
        // A tour that isn't downloaded offers download and not launch.
        assertFalse(html(tour).contains("launchTour('301')"));

        // the rating button: content.js hands its tap on, the tour's rating opens
        assertTrue(html(tour).contains("<div id=\"rate\" class=\"ertekeles-gomb\">"));
        // Tapping #rate inside content.js makes exactly one bridge call, linkNative with "rate".
        assertEquals(Arrays.asList("linkNative(rate)"), ViewerTestSupport.tapInContentJs("rate"));
        plugin(tour).linkNative("rate");
        Intent rate = next(tour);
        assertEquals("tour", rate.getStringExtra("type"));
        assertEquals(301, rate.getIntExtra("id", 0));

        plugin(tour).downloadTour("301");
        // The download runs in the background, so the wait lasts until the page re-renders with
        // the launch button.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return html(tour).contains("launchTour('301')");
            }
        });
        assertTrue(ApplicationContext.isTourExists(301));
        assertTrue(new File(ApplicationContext.TOURS_DIR, "301.png").exists());
        // The download stores the tour image and each stop's mp3 under the tour's directory.
        assertTrue(new File(ApplicationContext.TOURS_DIR, "301/3012.mp3").exists());
        assertTrue(html(tour).contains("deleteTour('301')"));
        assertFalse(html(tour).contains("downloadTour('301')"));

        plugin(tour).launchTour("301");
        Intent map = next(tour);
        assertEquals("hu.jalmetra.EContentViewer.Activity.SchematicMapActivity", map.getComponent().getClassName());
        assertEquals(301, map.getIntExtra("tourId", 0));
        // The map gets the tour id and project 44.
        assertEquals(44, map.getIntExtra("proj", 0));

        // first stop: next leads on, the list button to the stop list
        plugin(tour).navigateTourItemContent("3011");
        MyContentViewActivity stop = viewer(next(tour));
        assertTrue(html(stop).contains("<h1>Belvárosi templom</h1>"));
        // Stop 3011 links to the next stop, 3012, and offers its own audio.
        assertTrue(html(stop).contains("navigateTourItemContent(3012)"));
        assertTrue(html(stop).contains("audioHandler(3011)"));
        // "back#301" opens the stop list of tour 301.
        plugin(stop).linkNative("back#301");
        MyContentViewActivity stops = viewer(next(stop));
        assertTrue(html(stops).contains("navigateTourItemContent(3011)"));
        assertTrue(html(stops).contains("navigateTourItemContent(3012)"));
        // stops numbered from 0: each stop still leads to the other
        DatabaseHandler db = DatabaseHandler.getInstance(tour).open();
        // Orders 1 and 2 become 0 and 1; the finally block restores them even if an assertion
        // fails.
        db.execSQL("UPDATE tour_item SET item_order = item_order - 1");
        try {
            assertTrue(html(viewer(MyApplicationContext.getTourItemPage(HU), "TourIteId", 3011)).contains("navigateTourItemContent(3012)"));
            assertTrue(html(viewer(MyApplicationContext.getTourItemPage(HU), "TourIteId", 3012)).contains("navigateTourItemContent(3011)"));
        } finally {
            db.execSQL("UPDATE tour_item SET item_order = item_order + 1");
        }
        // a tour that is not stored: an empty page
        assertFalse(html(viewer(MyApplicationContext.getTourPage(HU), "TourId", 999)).contains("<h1>"));

        plugin(tour).deleteTour("301");
        // Running the main looper lets the deletion finish and the page re-render before the
        // checks.
        shadowOf(getMainLooper()).idle();
        assertFalse(ApplicationContext.isTourExists(301));
        assertFalse(new File(ApplicationContext.TOURS_DIR, "301/3012.mp3").exists());
        // After the files are deleted, stop 3012's audio entry is the server's URL for its mp3.
        assertEquals("http://127.0.0.1:8642/files/tdb/tours/301/3012.mp3",
                TourItemDAO.getInstance(tour).selectByIdAndLang(3012, HU).getAudioFile());
        assertTrue(html(tour).contains("downloadTour('301')"));
    }

    @Test
    public void favouritesList() {
        // Favourite types: 0 for a sight, 1 for a tour, 2 for an event.
        MyPreferences.addFavourite(RuntimeEnvironment.getApplication(), 0, 2002);
        MyPreferences.addFavourite(RuntimeEnvironment.getApplication(), 1, 301);
        MyPreferences.addFavourite(RuntimeEnvironment.getApplication(), 2, 9001);
        MyContentViewActivity list = viewer(MyApplicationContext.getToDoListPage(HU), null, 0);
        String html = html(list);
        assertTrue(html.contains("onClick=\"navigateSightContent(2002)\""));
        assertTrue(html.contains("onClick=\"navigateTourContent(301)\""));
        assertTrue(html.contains("onClick=\"navigateEventContent(9001)\""));
        // the page script toggles the rows' favourite buttons
        assertTrue(html.contains("$('.off,.on').click("));

        plugin(list).navigateEventContent("9001");
        assertEquals(9001, next(list).getIntExtra("EventInstanceId", 0));

        // Nothing is asserted: the test only requires that printList runs without throwing.
        plugin(list).linkNative("printList");
    }

    @Test
    public void directionsQRCodeAndShareOnASightPage() {
        MyContentViewActivity page = viewer(MyApplicationContext.getSightPage(HU), "SightId", 2002);
        plugin(page).linkNavigation("");
        // The directions intent carries the target as "lat,lng" in its daddr parameter.
        String[] target = next(page).getData().getQueryParameter("daddr").split(",");
        assertEquals(46.1812, Double.parseDouble(target[0]), 1e-4);
        assertEquals(18.953, Double.parseDouble(target[1]), 1e-4);

        // a scanned code opens its page
        plugin(page).linkQRCode("");
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // A scan result of "1001" opens page 1001, marked as reached by QR code.
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1001"));
        Intent scanned = next(page);
        assertEquals(1001, scanned.getIntExtra("ContentID", 0));
        assertTrue(scanned.getBooleanExtra("qrcode_navigated", false));

        page.shareIt();
        // The started intent is a chooser; the share intent is inside it as EXTRA_INTENT, and its
        // text begins with the sight's name and a space.
        Intent share = next(page).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Türr István Múzeum "));
    }

    @Test
    public void galleryOfASight() throws Exception {
        MyContentViewActivity page = viewer(MyApplicationContext.getSightPage(HU), "SightId", 2001);
        assertTrue(html(page).contains("linkNative('show_gallery')"));
        plugin(page).linkNative("show_gallery");
        Intent intent = next(page);
        assertEquals(GalleryActivity.TYPE_SIGHT, intent.getIntExtra("type", 0));
        assertEquals(2001, intent.getIntExtra("id", 0));

        GalleryActivity gallery = start(GalleryActivity.class, intent);
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) gallery.findViewById(R.id.pager);
        // Sight 2001 has one gallery image, and it loads asynchronously, hence the wait for a
        // drawable.
        assertEquals(1, pager.getAdapter().getCount());
        // the image comes from the server
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) pager.getChildAt(0)).getDrawable() != null;
            }
        });
    }

    @Test
    public void rateASight() throws Exception {
        MyContentViewActivity page = viewer(MyApplicationContext.getSightPage(HU), "SightId", 2003);
        plugin(page).linkNative("rate");
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("sight", intent.getStringExtra("type"));
        assertEquals(2003, intent.getIntExtra("id", 0));

        RateActivity rate = start(RateActivity.class, intent);
        ((ViewGroup) rate.findViewById(R.id.ll_myratings)).getChildAt(3).performClick();
        ((TextView) rate.findViewById(R.id.et_rate)).setText("Finom halászlé");
        rate.findViewById(R.id.bt_save).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyPreferences.getRate(RuntimeEnvironment.getApplication(), "sight", 2003) != null;
            }
        });
        // The last rating StubServer received is the one just saved.
        JsonObject sent = StubServer.ratings().get(StubServer.ratings().size() - 1);
        assertEquals(4, sent.get("value").getAsInt());

        // back on the page the rating shows
        shadowOf(page).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertTrue(html(page).contains("<div class=\"review\">Finom halászlé</div>"));
    }

    @Test
    public void pageLinksAndDownloadedFiles() throws Exception {
        final MyContentViewActivity home = viewer(new Intent());
        // The viewer handles an https link itself (true) by opening WebActivity with the URL.
        assertTrue(shadowOf(webView(home)).getWebViewClient().shouldOverrideUrlLoading(webView(home), "https://example.com/hirek/1"));
        Intent web = next(home);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/hirek/1", web.getStringExtra(WebActivity.EXTRA_URL));

        shadowOf(webView(home)).getWebViewClient().shouldOverrideUrlLoading(webView(home), "tel:+3679100300");
        // A tel: link is passed on as an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, next(home).getAction());

        // a document link: downloaded, then shown in the viewer
        shadowOf(webView(home)).getWebViewClient().shouldOverrideUrlLoading(webView(home), "http://127.0.0.1:8642/files/tdb/events/501.jpg");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String url = shadowOf(webView(home)).getLastLoadedUrl();
                return url != null && url.endsWith("501.jpg");
            }
        });
        String path = shadowOf(webView(home)).getLastLoadedUrl().substring("file://".length());
        assertTrue(new File(path).exists());
    }
}
