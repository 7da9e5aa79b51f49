/*
 * STAND-IN for the Android host: starts the stand-in server (stubs/server) on 127.0.0.1, launches
 * the app's launcher activity MySplashActivity under Robolectric on a Wi-Fi connection, runs the
 * main looper until the splash hands over to the content viewer, starts the viewer with that intent
 * and prints what the home page shows: the header's title, the menu's entries and the page's text.
 *
 * Run (from the project root):  mvn -q test-compile exec:exec@start
 */
package launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import hu.jalmetra.bajasomborgreenways.Activity.MySplashActivity;
import hu.jalmetra.bajasomborgreenways.R;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        PrintStream err = System.err;
        System.setErr(new PrintStream(new ByteArrayOutputStream())); // Robolectric's broadcast trace
        Result result = JUnitCore.runClasses(AppLauncher.class);
        System.setErr(err);
        StubServer.stop();
        if (!result.wasSuccessful()) {
            System.err.println(result.getFailures().get(0).getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every run sees a connected Wi-Fi network, whereas on a device the service reports the
        // real connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        Activity splash = Robolectric.buildActivity(MySplashActivity.class).setup().get();
        // A splash still running after two minutes fails the run; Android sets no such limit.
        long end = System.currentTimeMillis() + 120000;
        while (!splash.isFinishing()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the splash did not finish: "
                        + ((TextView) splash.findViewById(R.id.tv_progress)).getText());
            }
            // Queued main-thread work runs only when it is idled here; on a device the main looper
            // runs by itself.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric only records the intent the splash started; Android would launch that
        // activity itself, so it is built here.
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(getMainLooper()).idle();

        System.out.println("Title: " + ((TextView) home.findViewById(R.id.tvTitle)).getText());
        home.findViewById(R.id.btnMenu).performClick();
        System.out.println("Menu:");
        ViewGroup menu = (ViewGroup) home.findViewById(R.id.menuLayout);
        for (int i = 0; menu != null && i < menu.getChildCount(); i++) {
            TextView title = (TextView) menu.getChildAt(i).findViewById(R.id.tv_title);
            System.out.println("  - " + title.getText());
        }
        String html = shadowOf(findWebView(home.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data;
        html = html.replaceAll("(?is)<(script|style|head)[^>]*>.*?</\\1>", "");
        System.out.println("Page:");
        for (String line : Html.fromHtml(html).toString().split("\n")) {
            if (!line.trim().isEmpty()) {
                System.out.println("  " + line.trim());
            }
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
