/*
 * Drives the app's screens under Robolectric by opening viewer pages, firing their native links
 * and starting whatever activity the resulting Intent names. Most tests chain the same steps:
 * viewer builds a content page, plugin(...).linkNative or a bridge call triggers navigation, next
 * returns the Intent that was sent, and start brings up the target activity from it. setUp
 * prepares the data before each test and tearDown stops the StubServer after it, so state changed
 * by one test, such as a favourite or a deleted audio file, is left to those two hooks. Map
 * screens are driven through the object their WebView registers under the name "Android", while
 * dialogs, toasts and the main looper are read through Robolectric shadows.
 */
package hu.jalmetra.bajasomborgreenways.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import hu.jalmetra.EContentViewer.Activity.SchematicMapActivity;
import hu.jalmetra.EContentViewer.Activity.SchematicMapViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.bajasomborgreenways.AsyncTasks.SightsDownload;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.MyPreferences;
import hu.jalmetra.bajasomborgreenways.R;
import hu.jalmetra.bajasomborgreenways.game.MemoryGameActivity;
import hu.jalmetra.bajasomborgreenways.game.SliderGameActivity;
import stubserver.StubServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static hu.jalmetra.bajasomborgreenways.Activity.ViewerTestSupport.html;
import static hu.jalmetra.bajasomborgreenways.Activity.ViewerTestSupport.next;
import static hu.jalmetra.bajasomborgreenways.Activity.ViewerTestSupport.plugin;
import static hu.jalmetra.bajasomborgreenways.Activity.ViewerTestSupport.setLocation;
import static hu.jalmetra.bajasomborgreenways.Activity.ViewerTestSupport.start;
import static hu.jalmetra.bajasomborgreenways.Activity.ViewerTestSupport.viewer;
import static hu.jalmetra.bajasomborgreenways.Activity.ViewerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens the viewer's pages lead to (maps, schematic map with audio, schematic-map link
 * page, games) and the screens no page leads to (about, project manager, web viewer).
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerScreensTest {

    /**
     * Language code passed to each MyApplicationContext page lookup and as the schematic map's
     * lang extra.
     */
    private static final String HU = "hu";

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test works on the data prepareData provides even though
        // some tests add favourites or delete tour files.
        ViewerTestSupport.prepareData();
    }

    @After
    public void tearDown() {
        // Shuts the StubServer down after each test, including tests that download tours or check
        // project content.
        StubServer.stop();
    }

    /**
     * Reaches the object the map page's script would call: the WebView's shadow returns the
     * interface registered as "Android", cast so tests can call getSize, getTitleAt, planRoute and
     * openPage directly instead of running JavaScript.
     */
    private static MyLeafletMapActivity.MyJavaScriptInterface mapBridge(MyLeafletMapActivity map) {
        WebView webView = (WebView) map.findViewById(R.id.leaflet_map_webview);
        return (MyLeafletMapActivity.MyJavaScriptInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    @Test
    public void pageMapsAndRoutePlanning() {
        // Fixes the device position, so the route URL checked below must start with
        // saddr=46.0,19.0.
        setLocation(46.0, 19.0);

        // a sight page's map, with the route to it
        MyContentViewActivity sight = viewer(MyApplicationContext.getSightPage(HU), "SightId", 2001);
        // Checks that the page really offers the link before firing it, so a missing link fails
        // here rather than as an odd navigation error later.
        assertTrue(html(sight).contains("linkNative('show_map')"));
        plugin(sight).linkNative("show_map");
        Intent intent = next(sight);
        // map_type selects what the map shows; a sight page asks for the SIGHT kind.
        assertEquals(MyLeafletMapActivity.MapType.SIGHT, intent.getIntExtra("map_type", 0));
        MyLeafletMapActivity map = start(MyLeafletMapActivity.class, intent);
        WebView mapView = (WebView) map.findViewById(R.id.leaflet_map_webview);
        assertEquals("file:///android_asset/leaflet_map.html", shadowOf(mapView).getLastLoadedUrl());
        // a link to a remote site goes to the system, the map stays
        shadowOf(mapView).getWebViewClient().shouldOverrideUrlLoading(mapView, "https://leafletjs.com/");
        // The overridden load is handed on as an outside Intent, which next returns, while the
        // WebView's last loaded URL stays on the asset page.
        assertEquals("https://leafletjs.com/", next(map).getDataString());
        assertEquals("file:///android_asset/leaflet_map.html", shadowOf(mapView).getLastLoadedUrl());
        // A sight page's map holds one marker, the sight whose page opened it.
        assertEquals(1, mapBridge(map).getSize());
        assertEquals("Belvárosi templom", mapBridge(map).getTitleAt(0));
        // planRoute(0) builds a maps URL with the fixed position as saddr and the first marker's
        // coordinates as daddr; only the start of daddr is compared.
        mapBridge(map).planRoute(0);
        assertTrue(next(map).getDataString().startsWith("http://maps.google.com/maps?saddr=46.0,19.0&daddr=46.18"));

        // the sight list's map
        MyContentViewActivity list = viewer(new Intent().putExtra("ContentID", MyApplicationContext.getSightListPage(HU))
                .putExtra("selected_category_ids", new ArrayList<>(Arrays.asList(101, 102, 201))));
        plugin(list).linkNative("show_map");
        // The selected category ids 101, 102 and 201 give three markers with the prepared data.
        assertEquals(3, mapBridge(start(MyLeafletMapActivity.class, next(list))).getSize());

        // an event page's map leads back to the event
        MyContentViewActivity event = viewer(MyApplicationContext.getEventPageId(HU), "EventInstanceId", 9003);
        plugin(event).linkNative("show_map");
        map = start(MyLeafletMapActivity.class, next(event));
        assertEquals("Zöldutak fotókiállítás", mapBridge(map).getTitleAt(0));
        // openPage on an event marker sends an Intent with the event under the "event" extra; a
        // viewer opened with that Intent must show the event's heading.
        mapBridge(map).openPage(0);
        Intent back = next(map);
        assertEquals(502, back.getIntExtra("event", 0));
        assertTrue(html(viewer(back)).contains("<h1>Zöldutak fotókiállítás</h1>"));

        // the favourites' map
        MyPreferences.addFavourite(RuntimeEnvironment.getApplication(), 0, 2003);
        MyContentViewActivity todo = viewer(MyApplicationContext.getToDoListPage(HU), null, 0);
        plugin(todo).linkNative("show_map");
        map = start(MyLeafletMapActivity.class, next(todo));
        assertEquals("Dunai halászcsárda", mapBridge(map).getTitleAt(0));

        // a category group's map
        MyContentViewActivity home = viewer(new Intent());
        // The number after # in map#100 reaches the map as the group extra, with the CATEGORIES
        // map type.
        assertTrue(html(home).contains("linkNative('map#100')"));
        plugin(home).linkNative("map#100");
        intent = next(home);
        assertEquals(MyLeafletMapActivity.MapType.CATEGORIES, intent.getIntExtra("map_type", 0));
        assertEquals(100, intent.getIntExtra("group", 0));
        map = start(MyLeafletMapActivity.class, intent);
        // A CATEGORIES map opens a category picker dialog as it starts; its first row is built
        // straight from the ListView adapter.
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView categories = (ListView) picker.findViewById(R.id.list_view);
        View museums = categories.getAdapter().getView(0, null, categories);
        // The icon path of category index 1 must end in /44/files/7.png.
        assertTrue(map.categoryIconPaths.get(1).endsWith("/44/files/7.png"));
        // the museums: "Megnézem" on the museum opens its page
        ((CheckBox) museums.findViewById(R.id.checkBox)).setChecked(true);
        // Confirming the picker with only the first row checked fills the map with that category's
        // points, so marker 0 is the museum.
        picker.findViewById(R.id.ok_btn).performClick();
        assertEquals("Türr István Múzeum", mapBridge(map).getTitleAt(0));
        mapBridge(map).openPage(0);
        assertTrue(html(viewer(next(map))).contains("<h1>Történet</h1>"));
    }

    @Test
    public void schematicMapWithAudio() throws Exception {
        // Declared final so the anonymous Callable below can read it.
        final MyContentViewActivity tour = viewer(MyApplicationContext.getTourPage(HU), "TourId", 301);
        // downloadTour runs in the background; waitFor polls until the page is rendered again with
        // a launchTour link for tour 301, which only appears once the download is done.
        plugin(tour).downloadTour("301");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return html(tour).contains("launchTour('301')");
            }
        });
        // a data refresh stores the tours again, with the server's audio addresses
        final boolean[] refreshed = {false};
        // The timestamp goes to SightsDownload; the one-element array lets the anonymous subclass
        // set the flag that ViewerTestSupport.flag waits on.
        new SightsDownload(RuntimeEnvironment.getApplication(), "2000-01-01 00:00") {
            @Override
            public void onFinish() {
                refreshed[0] = true;
            }
        }.execute();
        waitFor(ViewerTestSupport.flag(refreshed));
        plugin(tour).launchTour("301");
        Intent intent = next(tour);
        File audio = new File(ApplicationContext.TOURS_DIR, "301/3011.mp3");
        // Gives Robolectric's MediaPlayer a 1000 ms entry with no preparation delay for
        // 301/3011.mp3, so playing that file can succeed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        SchematicMapActivity map = start(SchematicMapActivity.class, intent);
        WebView webView = (WebView) map.findViewById(R.id.leaflet_map_webview);
        SchematicMapActivity.MyJavaScriptInterface bridge = (SchematicMapActivity.MyJavaScriptInterface) shadowOf(webView).getJavascriptInterface("Android");
        // Tour 301 has two stops, and its schematic image is read from TOURS_DIR/301.jpg.
        assertEquals(2, bridge.getSize());
        assertEquals(new File(ApplicationContext.TOURS_DIR, "301.jpg").getPath(), bridge.getImagePath());
        // a link to a web page opens in the browser, not in the map's WebView with its bridge
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/hirek/1");
        // The asset page is still the last URL loaded, so the link did not replace it.
        assertEquals("file:///android_asset/leaflet_schematic.html", shadowOf(webView).getLastLoadedUrl());
        Intent browser = next(map);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/hirek/1", browser.getDataString());

        // the page has loaded: the first stop is selected, its audio plays
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/leaflet_schematic.html");
        map.findViewById(R.id.iv_audio).performClick();
        // Idling the main looper lets the posted prepare and start callbacks run before isPlaying
        // is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(map.isPlaying());

        // the second stop's file is gone: its message shows and the map stays
        map.findViewById(R.id.iv_audio).performClick(); // stop
        // Deleting 3012.mp3, then moving to the next stop with iv_right and pressing play, makes
        // loading fail; the alert must carry msg_audio_load_failed and the activity must not
        // finish.
        assertTrue(new File(ApplicationContext.TOURS_DIR, "301/3012.mp3").delete());
        map.findViewById(R.id.iv_right).performClick();
        map.findViewById(R.id.iv_audio).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(map.getString(R.string.msg_audio_load_failed), shadowOf(dialog).getMessage().toString());
        assertFalse(map.isFinishing());
    }

    @Test
    public void schematicMapOfAnUnknownTour() {
        // no tour 999: the map tells there is no result instead of crashing
        SchematicMapActivity map = start(SchematicMapActivity.class, new Intent().putExtra("lang", HU).putExtra("tourId", 999));
        // The unknown id is reported with a toast of msg_no_result_found.
        assertEquals(map.getString(R.string.msg_no_result_found), ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
    }

    @Test
    public void schematicMapLinkPage() {
        // from the home page
        MyContentViewActivity home = viewer(new Intent());
        assertTrue(html(home).contains("linkNative('schematic_map#1')"));
        plugin(home).linkNative("schematic_map#1");
        SchematicMapViewActivity page = start(SchematicMapViewActivity.class, next(home));
        // schematic_map#1 opens SchematicMapViewActivity on content id 1050 with the prepared
        // data.
        assertEquals(1050, page.mContentId);
        // The page is written into the WebView that is the first child of R.id.layout through
        // loadDataWithBaseURL, so its HTML is read from the shadow's last loaded data rather than
        // a URL.
        String html = shadowOf((WebView) ((ViewGroup) page.findViewById(R.id.layout)).getChildAt(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Baja belváros"));
    }

    @Test
    public void aboutProjectAndWebScreens() throws Exception {
        // from the about page
        MyContentViewActivity aboutPage = viewer(MyApplicationContext.getAboutPage(HU), null, 0);
        plugin(aboutPage).linkNative("about");
        ActivityAbout about = start(ActivityAbout.class, next(aboutPage));
        // The label joins the version name and build number as "v: name (build n)".
        assertEquals("v: 1.0 (build 1)", ((TextView) about.findViewById(R.id.lblVersion)).getText().toString());

        plugin(aboutPage).linkNative("projects");
        final ActivityProject project = start(ActivityProject.class, next(aboutPage));
        // ll1 starts the audio check.
        project.findViewById(R.id.ll1).performClick();
        // the audio check starts while the content check's answer is on its way
        for (long end = System.currentTimeMillis() + 20000; shadowOf(getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        project.findViewById(R.id.button2).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) project.findViewById(R.id.contentList)).getAdapter() != null;
            }
        });
        ListView contents = (ListView) project.findViewById(R.id.contentList);
        // One content package is listed, its title starting with the project name and its version.
        assertEquals(1, contents.getAdapter().getCount());
        View row = contents.getAdapter().getView(0, null, contents);
        assertTrue(((TextView) row.findViewById(R.id.e_cb_content)).getText().toString().startsWith("Baja–Zombor zöldutak (v"));
        // the audio check started above fills the media list
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) project.findViewById(R.id.langList)).getAdapter() != null;
            }
        });
        // The media list must not be empty once the audio check's result arrives.
        assertTrue(((ListView) project.findViewById(R.id.langList)).getAdapter().getCount() > 0);

        // WebActivity loads the EXTRA_URL address into its wv WebView.
        WebActivity web = start(WebActivity.class, new Intent().putExtra(WebActivity.EXTRA_URL, "https://example.com/hirek/1"));
        assertEquals("https://example.com/hirek/1", shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
    }

    @Test
    public void memoryGameShare() {
        // from the game list page
        MyContentViewActivity games = viewer(MyApplicationContext.getGameListPage(HU), null, 0);
        assertTrue(html(games).contains("linkNative('memory_game')"));
        plugin(games).linkNative("memory_game");
        MemoryGameActivity game = start(MemoryGameActivity.class, next(games));
        // turn the cards pair by pair
        List<ImageView> cards = new ArrayList<>();
        for (int row : new int[]{R.id.ll1, R.id.ll2, R.id.ll3, R.id.ll4, R.id.ll5}) {
            ViewGroup g = (ViewGroup) game.findViewById(row);
            for (int i = 0; i < g.getChildCount(); i++) {
                cards.add((ImageView) g.getChildAt(i));
            }
        }
        // Groups cards by tag, so cards with equal tags fall into one list; the loop below clicks
        // the first two entries of each list.
        Map<Object, List<ImageView>> pairs = new HashMap<>();
        for (ImageView card : cards) {
            if (!pairs.containsKey(card.getTag())) {
                pairs.put(card.getTag(), new ArrayList<ImageView>());
            }
            pairs.get(card.getTag()).add(card);
        }
        for (List<ImageView> pair : pairs.values()) {
            pair.get(0).performClick();
            // Two seconds of looper time after each click lets any delayed flip-back or match
            // handling run before the next card is turned.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            pair.get(1).performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        // After the last pair the game shows a finish dialog; its btn2 starts sharing through a
        // chooser whose wrapped Intent's text must end with the url string.
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.btn2).performClick();
        Intent chooser = next(game);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(game.getString(R.string.url)));
    }

    @Test
    public void gamesLeftWithBackStopTheirClocks() throws Exception {
        // Runs the same clock check on both games.
        for (Class<? extends Activity> cls : Arrays.asList(MemoryGameActivity.class, SliderGameActivity.class)) {
            ActivityController<? extends Activity> game = Robolectric.buildActivity(cls).setup();
            TextView time = (TextView) game.get().findViewById(R.id.tv_time);
            // bt_back followed by pause, stop and destroy leaves the game; the clock text read
            // afterwards must stay the same across 1.5 s of real time and an idled looper, so no
            // timer keeps updating it.
            game.get().findViewById(R.id.bt_back).performClick();
            game.pause().stop().destroy();
            shadowOf(getMainLooper()).idle();
            String shown = time.getText().toString();
            Thread.sleep(1500);
            shadowOf(getMainLooper()).idle();
            assertEquals(shown, time.getText().toString());
        }
    }

    @Test
    public void sliderGameShare() {
        MyContentViewActivity games = viewer(MyApplicationContext.getGameListPage(HU), null, 0);
        assertTrue(html(games).contains("linkNative('slider_game')"));
        plugin(games).linkNative("slider_game");
        SliderGameActivity game = start(SliderGameActivity.class, next(games));
        // Sharing from the slider game sends a chooser wrapping a text/plain Intent and also
        // finishes the activity.
        game.findViewById(R.id.bt_share).performClick();
        Intent chooser = next(game);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(game.getString(R.string.url)));
        assertTrue(game.isFinishing());
    }
}
