/*
 * Runs the app's server-backed jobs end to end under Robolectric: real activities and dialogs talk
 * to the local StubServer, and the tests check the requests, registrations and subscriptions it
 * records alongside the database and preferences. setUp binds the server port with a two-minute
 * retry, fakes a Wi-Fi connection and empties every content, event, sight and tour table, so each
 * test starts from empty tables unless it calls firstRun itself; tearDown stops the server. Tests
 * advance by clicking views and then polling with waitFor. That helper idles the main looper until
 * a dialog, a preference or a finishing splash shows the awaited state, or fails after 30 seconds.
 */
package hu.jalmetra.bajasomborgreenways;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.PackOffer;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.PackOfferDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.ContentUpdateDialog;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog1;
import hu.jalmetra.bajasomborgreenways.Activity.ActivityRegistrationForNews;
import hu.jalmetra.bajasomborgreenways.Activity.ActivitySettings;
import hu.jalmetra.bajasomborgreenways.Activity.MyContentViewActivity;
import hu.jalmetra.bajasomborgreenways.Activity.MySplashActivity;
import hu.jalmetra.bajasomborgreenways.Activity.SightSearchPage;
import hu.jalmetra.bajasomborgreenways.dialog.ML_BaseDialog;
import hu.jalmetra.bajasomborgreenways.dialog.NetCheckDialog3;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that run against the app's servers, through the real activities, with the stub
 * server (stubs/server) on 127.0.0.1:8642 as the servers.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // the port may be held for a while by another test run on this machine
        for (long end = System.currentTimeMillis() + 120000; ; Thread.sleep(500)) {
            // StubServer.start throws BindException while 8642 is taken; the loop retries every
            // 500 ms and the assertion fails setUp after 120000 ms.
            try {
                StubServer.start(8642);
                break;
            } catch (BindException e) {
                assertTrue("port 8642 stays in use", System.currentTimeMillis() < end);
            }
        }
        // Each test starts connected over Wi-Fi; tests that go offline call setNetwork(null)
        // themselves.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        DatabaseHandler db = DatabaseHandler.getInstance(ctx).open();
        // The tables are created before the DELETE loop so every listed table exists even in a
        // fresh database.
        db.createEventsTablesIfNeeded();
        db.createSightsTablesIfNeeded();
        db.createTourTablesIfNeeded();
        // Rows are deleted while the schema is kept, so data left by an earlier test cannot
        // satisfy a later check.
        for (String table : new String[]{"project", "content", "project_param", "gps_categories", "gps_coordinates",
                "content_category", "schematic_map_links", "content_to_content", "rss_feeds", "rss_feed_items",
                "downloaded_file", "event", "event_instance", "event_params", "event_category", "event_to_category",
                "event_image", "sights", "sightToCategory", "sight_category", "sight_city", "sight_image", "regions",
                "tours", "tour_item", "tour_category", "tour_city"}) {
            db.execSQL("DELETE FROM " + table);
        }
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private void setNetwork(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null clears the active network, which the splash treats as offline, as the offline test
        // shows; any other type becomes a connected NetworkInfo, e.g.
        // ConnectivityManager.TYPE_WIFI.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the condition holds (background work goes on meanwhile). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // Unlike the helper in ViewerTestSupport, this one idles before its first check and calls
        // fail after 30000 ms instead of asserting on each round.
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static MySplashActivity startSplash() {
        // setup takes the splash through create, start and resume; its network and download work
        // then goes on while callers poll.
        return Robolectric.buildActivity(MySplashActivity.class).setup().get();
    }

    /** Waits until the splash hands over to the content viewer and returns the viewer's intent. */
    private static Intent viewerStartedBy(final Activity splash) throws Exception {
        // The hand-over is taken as the moment the splash is finishing; the started intent must
        // then target MyContentViewActivity.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        // getNextStartedActivity removes the intent it returns, so viewerStartedBy can read it
        // only once per splash.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MyContentViewActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Intent firstRun() throws Exception {
        return viewerStartedBy(startSplash());
    }

    private static WebView webView(View view) {
        // Depth-first search that returns the first WebView found under the view, or null when
        // there is none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) view).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    private static int count(List<String> requests, String prefix) {
        // Counts by prefix, so request lines with longer paths or queries match too, e.g. "GET
        // /tdb/7/" counts any request under that path.
        int n = 0;
        for (String r : requests) {
            n += r.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void firstRunDownloadsContentEventsSightsAndToursThenShowsTheHomePage() throws Exception {
        // Offer 609 is stored before the first run; afterwards only 601 remains, showing that the
        // download replaces the stored offers.
        PackOffer old = new PackOffer();
        old.setId(609);
        old.setLanguage("hu");
        PackOfferDAO.getInstance(ctx).insertOrUpdateAll(Arrays.asList(old));
        ActivityController<MySplashActivity> splash = Robolectric.buildActivity(MySplashActivity.class).setup();
        // The latest wake lock right after setup is taken as the splash's; the asserts below show
        // it stays held while the splash is finishing and is released only by destroy.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        Intent viewer = viewerStartedBy(splash.get());
        // the splash keeps the CPU awake until it is gone
        assertTrue(wakeLock.isHeld());
        splash.pause().stop().destroy();
        assertFalse(wakeLock.isHeld());

        assertFalse(ApplicationContext.isFirstRun());
        assertEquals(3, ProjectDAO.getInstance(ctx).selectByPriKey(44, "hu").getVersion());
        // File 7.png of the package is stored under the app path in project 44's files folder;
        // File.length gives its size in bytes, 90.
        assertEquals(90, new File(ApplicationContext.getAppPath(), "44/files/7.png").length());
        assertEquals("Bajai halfőző fesztivál", EventDAO.getInstance(ctx).selectByPriKey(501, "hu").getTitle());
        assertEquals("502", EventInstanceDAO.getInstance(ctx).getEventInstanceById(9003).getEventId());
        assertEquals(2, EventCategoryDAO.getInstance(ctx).selectAll("hu").size());
        assertEquals("Türr István Múzeum", SightDAO.getInstance(ctx).selectByIdAndLang(2002, "hu").getName());
        // the project's category_file_pairs reached the sight categories
        assertEquals("7", SightCategoryDAO.getInstance(ctx).selectById(101).getFileId());
        assertEquals(2, TourDAO.getInstance(ctx).selectByIdAndLang(301, "hu").getItems().size());
        // the new package offer is stored, the deleted one is gone
        assertEquals(Arrays.asList(601), PackOfferDAO.getInstance(ctx).selectAllIds("hu"));
        assertTrue(Prefs.getLastEventUpdate(ctx) > 0 && Prefs.getLastSightUpdate(ctx) > 0);

        // The viewer is built from the intent the splash produced, so the page checked is the one
        // the splash chose.
        MyContentViewActivity home = Robolectric.buildActivity(MyContentViewActivity.class, viewer).setup().get();
        String html = shadowOf(webView(home.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1>Baja–Zombor zöldutak</h1>"));
    }

    @Test
    public void firstRunWithoutNetworkOrServerDoesNotGetPastTheSplash() throws Exception {
        // With no active network the splash shows NetCheckDialog1 and no request reaches the
        // server.
        setNetwork(null);
        MySplashActivity offline = startSplash();
        shadowOf(getMainLooper()).idle();
        assertTrue(latestDialog() instanceof NetCheckDialog1);
        assertTrue(StubServer.requests().isEmpty());
        offline.finish();

        setNetwork(ConnectivityManager.TYPE_WIFI);
        // The network is back but the server is stopped, so the splash has to show d_err_server at
        // the start of its progress text, stay open and keep the first-run flag.
        StubServer.stop();
        final MySplashActivity splash = startSplash();
        final TextView progress = (TextView) splash.findViewById(R.id.tv_progress);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return progress.getText().toString().startsWith(splash.getString(R.string.d_err_server));
            }
        });
        assertFalse(splash.isFinishing());
        assertTrue(ApplicationContext.isFirstRun());
    }

    @Test
    public void laterStartRefreshesOnlyWhatChangedAndGoesStraightInOffline() throws Exception {
        firstRun();
        // Requests are counted from here, so only the second start's traffic is checked.
        int before = StubServer.requests().size();

        viewerStartedBy(startSplash());
        List<String> later = StubServer.requests().subList(before, StubServer.requests().size());
        // The second start sends exactly one check, with the stored version 3 of project 44.
        assertEquals(1, count(later, "GET /content/projects/check?ids=44&versions=3"));
        assertTrue(count(later, "GET /tdb/changes") > 0);
        // nothing new on the servers: no package, no events, no sights downloaded again
        assertEquals(0, count(later, "GET /content/projects/44/package"));
        assertEquals(0, count(later, "GET /tdb/7/"));
        assertEquals(0, count(later, "GET /tdb/3/"));

        // Offline, the splash still hands over to the viewer and the request count stays the same,
        // so nothing was sent.
        setNetwork(null);
        int online = StubServer.requests().size();
        viewerStartedBy(startSplash());
        assertEquals(online, StubServer.requests().size());
    }

    @Test
    public void laterStartOffersANewContentVersionAndDownloadsIt() throws Exception {
        firstRun();
        // The server now reports version 4 of project 44, so the check finds a newer version and
        // the splash offers it in ContentUpdateDialog.
        StubServer.setProjectVersion(44, 4);

        MySplashActivity splash = startSplash();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return latestDialog() instanceof ContentUpdateDialog && latestDialog().isShowing();
            }
        });
        Dialog offer = latestDialog();
        assertEquals("Új túra és frissített látnivalók.", ((TextView) offer.findViewById(R.id.tv_message)).getText().toString());
        // Accepting downloads the package again: two package requests in all, one from the first
        // run and one from here.
        offer.findViewById(R.id.bt_update).performClick();

        viewerStartedBy(splash);
        assertEquals(4, ProjectDAO.getInstance(ctx).selectByPriKey(44, "hu").getVersion());
        assertEquals(2, count(StubServer.requests(), "GET /content/projects/44/package"));
    }

    @Test
    public void settingsCheckForUpdatesSaysCurrentVersionOrUpdatesContentAndEvents() throws Exception {
        firstRun();
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class,
                new Intent(ctx, ActivitySettings.class).putExtra("lang", "hu")).setup().get();

        // With the server still at version 3 the check finds nothing and shows
        // msg_content_update_not_found formatted with "3"; btnSend answers that dialog before the
        // next check.
        settings.findViewById(R.id.btnCheckUpdates).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return latestDialog() instanceof ML_BaseDialog && latestDialog().isShowing();
            }
        });
        assertEquals(settings.getString(R.string.msg_content_update_not_found, "3"),
                ((TextView) latestDialog().findViewById(R.id.textView)).getText().toString());
        latestDialog().findViewById(R.id.btnSend).performClick();

        StubServer.setProjectVersion(44, 5);
        // The last event update time is read first so that the wait below can tell the content
        // update also refreshed events: the time must grow and the EventsDownloadDialog must have
        // closed.
        final long eventsBefore = Prefs.getLastEventUpdate(ctx);
        settings.findViewById(R.id.btnCheckUpdates).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return latestDialog() instanceof ContentUpdateDialog && latestDialog().isShowing();
            }
        });
        latestDialog().findViewById(R.id.bt_update).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Prefs.getLastEventUpdate(ctx) > eventsBefore && latestDialog() instanceof EventsDownloadDialog
                        && !latestDialog().isShowing();
            }
        });
        assertEquals(5, ProjectDAO.getInstance(ctx).selectByPriKey(44, "hu").getVersion());
        // the download's wake lock ends with it
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void pushChannelsAreRegisteredFromSettingsAndAgainForANewToken() throws Exception {
        firstRun();
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class,
                new Intent(ctx, ActivitySettings.class).putExtra("lang", "hu")).setup().get();
        MyCheckBox notifications = (MyCheckBox) settings.findViewById(R.id.cbNotifications);

        notifications.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MyPreferences.isPushSubscribed(ctx);
            }
        });
        // After subscribing, the saved token is not empty and the server holds exactly one
        // registration, the token followed by |1|hu.
        String token = MyPreferences.getGCMToken(ctx);
        assertFalse(token.isEmpty());
        assertEquals(Arrays.asList(token + "|1|hu"), StubServer.registrations());

        // the push service hands out another token than the saved one: the splash registers it
        MyPreferences.saveGCMToken(ctx, "regi-token");
        viewerStartedBy(startSplash());
        assertEquals(token, MyPreferences.getGCMToken(ctx));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // After the start that replaced the altered token, the server has seen a second
                // POST /push/register.
                return count(StubServer.requests(), "POST /push/register") == 2;
            }
        });

        // A second click unsubscribes, and the server's registration list ends up empty.
        notifications.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !MyPreferences.isPushSubscribed(ctx);
            }
        });
        assertTrue(StubServer.registrations().isEmpty());
    }

    @Test
    public void refreshFromTheSightSearchOfflineThenAgainShowsProgressAndStoresTheData() throws Exception {
        ApplicationContext.initialize(); // as the splash does on every start
        Intent intent = new Intent(ctx, SightSearchPage.class).putExtra("lang", "hu")
                .putIntegerArrayListExtra("categories", new ArrayList<Integer>(Arrays.asList(100, 200, 300, 400)));
        SightSearchPage page = Robolectric.buildActivity(SightSearchPage.class, intent).setup().get();

        // An offline refresh shows NetCheckDialog3 instead of downloading.
        setNetwork(null);
        page.findViewById(R.id.bt_refresh).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog offline = latestDialog();
        assertTrue(offline instanceof NetCheckDialog3);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // bt_again retries once the network is back; the next dialog is the EventsDownloadDialog,
        // which shows until the download ends.
        offline.findViewById(R.id.bt_again).performClick();
        shadowOf(getMainLooper()).idle();
        final Dialog progress = latestDialog();
        assertTrue(progress instanceof EventsDownloadDialog);
        assertTrue(progress.isShowing());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        // The single refresh stored both sights and events: three sights in "hu" and event 502.
        assertEquals(3, SightDAO.getInstance(ctx).selectAll("hu").size());
        assertEquals("Zöldutak fotókiállítás", EventDAO.getInstance(ctx).selectByPriKey(502, "hu").getTitle());
    }

    @Test
    public void newsSubscriptionReachesTheServer() throws Exception {
        ActivityRegistrationForNews news = Robolectric.buildActivity(ActivityRegistrationForNews.class,
                new Intent(ctx, ActivityRegistrationForNews.class).putExtra("lang", "hu")).setup().get();
        ((EditText) news.findViewById(R.id.et_email)).setText("turista@example.com");
        ((MyCheckBox) news.findViewById(R.id.cb_accept)).setChecked(true);
        // The email is entered and cb_accept is checked before bt_register is clicked.
        news.findViewById(R.id.bt_register).performClick();

        // The wait needs both a subscription stored on the server and an ML_BaseDialog as the
        // latest dialog.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !StubServer.subscriptions().isEmpty() && latestDialog() instanceof ML_BaseDialog;
            }
        });
        // The server keeps each subscription as a JSON object; the email comes from the form and
        // lang from the activity's lang extra.
        assertEquals("turista@example.com", StubServer.subscriptions().get(0).get("email").getAsString());
        assertEquals("hu", StubServer.subscriptions().get(0).get("lang").getAsString());
    }
}
