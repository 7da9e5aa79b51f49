/*
 * Robolectric tests of ApplicationContext covering first-run detection from the stored default
 * project, language switching, and running work only when a network is up or mobile data is
 * allowed. The tests share ProjectDAO and connectivity state through the Robolectric application.
 * setNetwork fakes the active connection. FlagTask records the parameter an AsyncTask received, so
 * a test can see whether it ran and with what.
 */
package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;
import hu.jalmetra.bajasomborgreenways.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationContextTest {

    /**
     * Builds a row for the default project in which only the language, framework version and start
     * page vary; every other argument is fixed.
     */
    private static Project project(String lang, int framework, int startPage) {
        return new Project(ApplicationContext.getDefaultProject(), lang, "test", framework, startPage, 0, 0,
                0, 0, 0, 0, 0, 0, "hu", 1, 0, 0, "Europe/Budapest", 0, 0, 0, 0, 0, 0);
    }

    @Test
    public void firstRunUntilTheDefaultProjectHasThisFramework() {
        Context ctx = RuntimeEnvironment.getApplication();
        ProjectDAO dao = ProjectDAO.getInstance(ctx);
        // Starts with no default project row, which counts as a first run.
        dao.delete(ApplicationContext.getDefaultProject());
        assertTrue(ApplicationContext.isFirstRun());

        int fw = Integer.parseInt(ApplicationContext.getFWVersion());
        // A row one framework version behind the current one still counts as a first run.
        dao.insert(project("hu", fw - 1, 1000));
        assertTrue(ApplicationContext.isFirstRun());

        ApplicationContext.setContentLang("en");
        // With "en" as the content language and an "en" row at the current framework version,
        // isFirstRun turns false.
        dao.insert(project("en", fw, 2000));
        assertFalse(ApplicationContext.isFirstRun());
        // home page of the project in the language; a language without a project uses "hu"'s
        assertEquals(2000, ApplicationContext.getFirstPageId("en"));
        assertEquals(1000, ApplicationContext.getFirstPageId("de"));
    }

    @Test
    public void languageSwitchAppliesTheLocale() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh test starts with "hu" as the content language.
        assertEquals("hu", ApplicationContext.getContentLang());

        ApplicationContext.setContentLang("de");
        ApplicationContext.setAppLang("de");
        ApplicationContext.updateLanguage(activity);

        assertEquals("de", ApplicationContext.getContentLang());
        // updateLanguage must change the activity's resource configuration locale to "de", not
        // just the stored setting.
        assertEquals("de", activity.getResources().getConfiguration().locale.getLanguage());
    }

    private static void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Disconnected is modelled as no active network at all (null), whatever the type.
        NetworkInfo info = connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void doWithNetOnlyRunsOnlyOnline() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicBoolean ran = new AtomicBoolean();
        Runnable job = new Runnable() {
            @Override
            public void run() {
                ran.set(true);
            }
        };

        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        ApplicationContext.doWithNetOnly(activity, job);
        // Runs the pending main-thread work so that any dialog is shown before it is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(ran.get());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Offline, the job is not run, and an alert with the internet-needed message is shown
        // instead.
        assertEquals(activity.getString(R.string.msg_internet_need), shadowOf(dialog).getMessage().toString());

        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        ApplicationContext.doWithNetOnly(activity, job);
        // Online, the job has run by the time doWithNetOnly returns, with no looper idling.
        assertTrue(ran.get());
    }

    /**
     * Stores the first parameter in a volatile field, which the test thread reads after get() has
     * waited for the background run.
     */
    private static class FlagTask extends AsyncTask<Integer, Void, Void> {
        volatile Integer got;

        @Override
        protected Void doInBackground(Integer... params) {
            got = params[0];
            return null;
        }
    }

    @Test
    public void doWithCheckNetDialogAsksBeforeUsingMobileData() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        setNetwork(ConnectivityManager.TYPE_MOBILE, true);

        // On a mobile connection with mobile data not allowed, the task must stay PENDING until
        // the user answers the NetCheckDialog2.
        ApplicationContext.setUseMobileData(false);
        FlagTask asked = new FlagTask();
        ApplicationContext.doWithCheckNetDialog(activity, asked, new Integer[]{7});
        shadowOf(getMainLooper()).idle();
        assertEquals(AsyncTask.Status.PENDING, asked.getStatus());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NetCheckDialog2);
        // "download anyway"
        dialog.findViewById(R.id.bt_download).performClick();
        // The click starts the task. get waits up to 5 seconds and fails the test with a
        // TimeoutException if the task never finishes.
        asked.get(5, TimeUnit.SECONDS);
        assertEquals(Integer.valueOf(7), asked.got);

        // Once mobile data is allowed, the task starts at once with its parameters and no dialog
        // appears.
        ApplicationContext.setUseMobileData(true);
        FlagTask allowed = new FlagTask();
        ApplicationContext.doWithCheckNetDialog(activity, allowed, new Integer[]{8});
        allowed.get(5, TimeUnit.SECONDS);
        assertEquals(Integer.valueOf(8), allowed.got);

        // Offline, the task is neither started nor given its parameter.
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        FlagTask offline = new FlagTask();
        ApplicationContext.doWithCheckNetDialog(activity, offline, new Integer[]{9});
        shadowOf(getMainLooper()).idle();
        assertEquals(AsyncTask.Status.PENDING, offline.getStatus());
        assertNull(offline.got);
    }
}
