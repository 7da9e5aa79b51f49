/*
 * Gives the viewer tests a shared setup and a few probes into the running viewer. prepareData
 * binds the StubServer port, retrying for up to two minutes. It then runs the app's own download
 * tasks, but only for data the database still lacks, each time pumping the main looper through
 * waitFor until the task's finish callback sets a one-element flag array that flag wraps. start,
 * viewer and next drive activities under Robolectric and idle the main looper so posted work has
 * run before the caller looks, while webView, html and plugin reach into the viewer's first layout
 * child. tapInContentJs runs content.js in Rhino against a minimal fake page and bridge, and
 * setLocation feeds a GPS fix through Robolectric shadows.
 */
package hu.jalmetra.bajasomborgreenways.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.bajasomborgreenways.AsyncTasks.SightsDownload;
import hu.jalmetra.bajasomborgreenways.MLFirstRunDownload;
import hu.jalmetra.bajasomborgreenways.R;
import stubserver.StubServer;

import java.io.InputStream;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the viewer tests share: the stand-in server with its data set loaded into the app's
 * database by the app's own download tasks, and access to the viewer's WebView and bridge.
 */
final class ViewerTestSupport {

    private ViewerTestSupport() {
    }

    /**
     * Starts the stand-in server and fills what is missing from the database (content package,
     * events, sights and tours) through the real download tasks.
     */
    static void prepareData() throws Exception {
        // the port may be held for a while by another test run on this machine
        for (long end = System.currentTimeMillis() + 120000; ; Thread.sleep(500)) {
            // StubServer.start throws BindException while the port is taken; the loop sleeps 500
            // ms between tries and the assertion fails the setup once 120000 ms have passed, so a
            // port that stays held ends in a test failure rather than a hang.
            try {
                StubServer.start(StubServer.DEFAULT_PORT);
                break;
            } catch (BindException e) {
                assertTrue("port " + StubServer.DEFAULT_PORT + " stays in use", System.currentTimeMillis() < end);
            }
        }
        final Context app = RuntimeEnvironment.getApplication();
        ApplicationContext.initialize();
        // If content 1000 in "hu" is already stored, MLFirstRunDownload is skipped, so a second
        // call against the same database does not download the package again.
        if (ContentDAO.getInstance(app).selectByPriKey(1000, "hu") == null) {
            // A one-element array because the anonymous listener may only capture effectively
            // final locals but still has to change the flag.
            final boolean[] done = {false};
            MLFirstRunDownload download = new MLFirstRunDownload(app);
            download.setDownloadFinishedListener(new MLFirstRunDownload.DownloadFinishedListener() {
                @Override
                public void onDownloadFinished() {
                    done[0] = true;
                }
            });
            download.execute();
            // execute works in the background; waitFor keeps idling the main looper so a finish
            // callback delivered there can run and set the flag.
            waitFor(flag(done));
        }
        // The events tables are created before the lookup of instance 9001 so that the lookup has
        // tables to query.
        DatabaseHandler.getInstance(app).open().createEventsTablesIfNeeded();
        // When event instance 9001 is missing, NativeEventsDownload runs and its overridden
        // onFinish sets the flag.
        if (EventInstanceDAO.getInstance(app).getEventInstanceById(9001) == null) {
            final boolean[] done = {false};
            new NativeEventsDownload(app) {
                @Override
                public void onFinish() {
                    done[0] = true;
                }
            }.execute();
            waitFor(flag(done));
        }
        // The same SightsDownload task is run when either sight 2001 or tour 301 is missing.
        if (SightDAO.getInstance(app).selectByIdAndLang(2001, "hu") == null || TourDAO.getInstance(app).selectByIdAndLang(301, "hu") == null) {
            final boolean[] done = {false};
            new SightsDownload(app) {
                @Override
                public void onFinish() {
                    done[0] = true;
                }
            }.execute();
            waitFor(flag(done));
        }
    }

    /**
     * The Callable reads done[0] on every call, so it sees the change the finish callback makes
     * later.
     */
    static Callable<Boolean> flag(final boolean[] done) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        };
    }

    /**
     * Runs the main looper until the condition holds (background work finishes on other threads).
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before each idle, so one that already holds returns without
        // touching the looper; otherwise each round asserts the 20000 ms deadline, runs what is
        // queued on the main looper, then sleeps 10 ms so background threads can progress.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start, resume and visible; the extra idle runs
        // what those callbacks posted, so the returned activity has done its start-up work.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The viewer on the page the intent asks for.
     */
    static MyContentViewActivity viewer(Intent intent) {
        // The intent is copied before setClass, so the caller's intent keeps its own component
        // while its extras carry over.
        return start(MyContentViewActivity.class, new Intent(intent).setClass(RuntimeEnvironment.getApplication(), MyContentViewActivity.class));
    }

    /**
     * extra names the key for the item id; null gives an intent with only ContentID, e.g.
     * viewer(1000, null, 0) opens content 1000 and ignores id.
     */
    static MyContentViewActivity viewer(int contentId, String extra, int id) {
        Intent intent = new Intent().putExtra("ContentID", contentId);
        if (extra != null) {
            intent.putExtra(extra, id);
        }
        return viewer(intent);
    }

    static WebView webView(Activity viewer) {
        // Relies on the viewer placing its WebView as child 0 of R.id.layout; anything else there
        // fails the cast.
        return (WebView) ((ViewGroup) viewer.findViewById(R.id.layout)).getChildAt(0);
    }

    /**
     * The html document the viewer loaded last.
     */
    static String html(Activity viewer) {
        // Returns the data string of the last loadDataWithBaseURL call recorded by Robolectric's
        // WebView shadow.
        return shadowOf(webView(viewer)).getLastLoadDataWithBaseURL().data;
    }

    static MyContentViewActivity.MyAppPlugin plugin(Activity viewer) {
        // The shadow records objects passed to addJavascriptInterface by name; the one under
        // MyPlugin is cast to MyAppPlugin.
        return (MyContentViewActivity.MyAppPlugin) shadowOf(webView(viewer)).getJavascriptInterface("MyPlugin");
    }

    /**
     * Runs the app's content.js on a page that has an element of the given id, taps that element
     * and returns what reached the MyPlugin bridge, e.g. "linkNative(rate)".
     */
    static List<String> tapInContentJs(String id) throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("content.js");
        String js = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        // The script appends to this Java list directly, since javaToJS exposes it to JavaScript
        // with its add method.
        List<String> calls = new ArrayList<String>();
        // Rhino binds a Context to the current thread; the finally exits it even when a script
        // throws, so a failed run does not leave the thread entered.
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, "calls", org.mozilla.javascript.Context.javaToJS(calls, scope));
            ScriptableObject.putProperty(scope, "id", id);
            // Defines the fake page before content.js runs: document.addEventListener keeps
            // whatever handler it gets as ready, getElementById returns an element only for the
            // requested id and that element keeps its handler as tap, and MyPlugin records
            // linkNative with its argument, or addremoveMyEvent, in calls.
            cx.evaluateString(scope, "var ready, tap;"
                    + "var document = { addEventListener: function(e, f) { ready = f; }, getElementById: function(i) {"
                    + " return i == id ? { className: '', addEventListener: function(e, f) { tap = f; } } : null; } };"
                    + "var MyPlugin = { linkNative: function(a) { calls.add('linkNative(' + a + ')'); },"
                    + " addremoveMyEvent: function() { calls.add('addremoveMyEvent'); } };", "page", 1, null);
            // Evaluated after the fakes so content.js finds document and MyPlugin already defined
            // when it registers its handlers.
            cx.evaluateString(scope, js, "content.js", 1, null);
            // Fires the saved ready handler, then the element's handler only if content.js
            // attached one; if it never did, calls stays empty.
            cx.evaluateString(scope, "ready(); if (tap) tap();", "tap", 1, null);
        } finally {
            org.mozilla.javascript.Context.exit();
        }
        return calls;
    }

    /**
     * Grants the location permission and gives GPS a last known position.
     */
    static void setLocation(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted first so code that checks ACCESS_FINE_LOCATION goes on to read
        // the fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is set as GPS's last known location on the shadow, with GPS marked enabled just
        // before.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * The next activity the given one started.
     */
    static Intent next(Activity activity) {
        // Idles first so that a startActivity posted to the main looper gets recorded;
        // getNextStartedActivity removes the intent it returns, so a second call yields the next
        // one or null.
        shadowOf(getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
