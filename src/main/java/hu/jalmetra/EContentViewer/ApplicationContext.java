package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;
import hu.jalmetra.bajasomborgreenways.Activity.MyContentViewActivity;
import hu.jalmetra.bajasomborgreenways.R;

import java.io.File;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The framework's application object and global state: the application context, the content and
 * app language, the network settings, the storage paths, the default project and the helpers
 * that run a task only with a usable connection.
 */
public class ApplicationContext extends Application {

    private static final String TAG = "ApplicationContext";

    /** Id of the project the app shows. */
    private static final int DEFAULT_PROJECT = 44;
    /** Framework version of this build, compared with the project's framework. */
    private static final String FW_VERSION = "30";
    /** Language used until the user picks another one. */
    protected static final String DEFAULT_LANG = "hu";

    private static final String CONTENT_LANG = "content_lang";
    private static final String APP_LANG = "app_lang";
    private static final String USE_MOBILE_DATA = "use_mobile_data";

    /** Languages of the app: language code -> display name. */
    protected static final Map<String, String> LANGUAGES = new LinkedHashMap<String, String>();

    static {
        LANGUAGES.put("hu", "Magyar");
    }

    /** Folder of the downloaded tours (TOURS_DIR/&lt;tourId&gt;.jpg). */
    public static String TOURS_DIR;

    public static Activity splashActivity;

    private static ApplicationContext instance;
    private static Context context;

    private static boolean databaseUpToDate = true;
    private static boolean ready;

    private Activity activeActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        // Set here, not in initialize(): a process restarted on another screen skips the splash.
        TOURS_DIR = getAppPath() + File.separator + "tours";
    }

    public static ApplicationContext getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return context;
    }

    public void setActiveActivity(Activity activity) {
        activeActivity = activity;
    }

    /**
     * Creates the app folder.
     */
    public static void initialize() throws Exception {
        File appDir = new File(getAppPath());
        if (!appDir.isDirectory() && !appDir.mkdirs()) {
            throw new Exception("Cannot create " + appDir.getAbsolutePath());
        }
        Log.d(TAG, "initialized, app path: " + appDir.getAbsolutePath());
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Storage ==================================================================================

    /**
     * The app's files folder: the external files dir, or the internal one when there is no
     * external storage. Assets are copied here and project files go under &lt;id&gt;/files.
     */
    public static String getAppPath() {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    private static File getTourImagesDir() {
        return new File(getAppPath(), "tour_images");
    }

    public static void createTourImagesDir() {
        getTourImagesDir().mkdirs();
    }

    public static void emptyTourImagesDir() {
        File[] files = getTourImagesDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static void createOfferImagesDir() {
        new File(getAppPath(), "offer_images").mkdirs();
    }

    public static void createToursDir() {
        new File(TOURS_DIR).mkdirs();
    }

    /**
     * A tour is downloaded when its schematic image TOURS_DIR/&lt;id&gt;.jpg is there.
     */
    public static boolean isTourExists(int tourId) {
        return new File(TOURS_DIR, tourId + ".jpg").exists();
    }

    // Project ==================================================================================

    public static int getDefaultProject() {
        return DEFAULT_PROJECT;
    }

    public static String getFWVersion() {
        return FW_VERSION;
    }

    /**
     * First run until the default project is stored with at least this build's framework.
     */
    public static boolean isFirstRun() {
        Project project = ProjectDAO.getInstance(context).selectByPriKey(DEFAULT_PROJECT, getContentLang());
        return project == null || project.getFramework() < Integer.parseInt(FW_VERSION);
    }

    /**
     * The default project in the language, or in the default language when it has none in it.
     */
    private static Project getDefaultProject(String lang) {
        Project project = ProjectDAO.getInstance(context).selectByPriKey(DEFAULT_PROJECT, lang);
        if (project == null && !DEFAULT_LANG.equals(lang)) {
            project = ProjectDAO.getInstance(context).selectByPriKey(DEFAULT_PROJECT, DEFAULT_LANG);
        }
        return project;
    }

    /**
     * The home page of the default project, 0 when the project is not stored.
     */
    public static int getFirstPageId(String lang) {
        Project project = getDefaultProject(lang);
        return project == null ? 0 : project.getStart_page();
    }

    /**
     * The favourites (last seen) page of the default project, 0 when the project is not stored.
     */
    public static int getFavouritePageId(String lang) {
        Project project = getDefaultProject(lang);
        return project == null ? 0 : project.getFavorite_page();
    }

    public static Class<?> getContentViewActivityClass() {
        return MyContentViewActivity.class;
    }

    public static void setDatabaseUpToDate(boolean upToDate) {
        databaseUpToDate = upToDate;
    }

    public static void setReady(boolean isReady) {
        ready = isReady;
    }

    // Languages ================================================================================

    public static String getContentLang() {
        return prefs().getString(CONTENT_LANG, DEFAULT_LANG);
    }

    public static void setContentLang(String lang) {
        prefs().edit().putString(CONTENT_LANG, lang).apply();
    }

    public static String getAppLang() {
        return prefs().getString(APP_LANG, DEFAULT_LANG);
    }

    public static void setAppLang(String lang) {
        prefs().edit().putString(APP_LANG, lang).apply();
    }

    /**
     * Content languages: display name -> language code.
     */
    public static Hashtable<String, String> getAvailableContentLang() {
        Hashtable<String, String> result = new Hashtable<String, String>();
        for (Map.Entry<String, String> entry : LANGUAGES.entrySet()) {
            result.put(entry.getValue(), entry.getKey());
        }
        return result;
    }

    public static Locale getCurrentLocale() {
        return new Locale(getAppLang());
    }

    /**
     * Applies the app language to the activity's resources.
     */
    public static void updateLanguage(Activity activity) {
        Locale locale = getCurrentLocale();
        Locale.setDefault(locale);
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.locale = locale;
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    // Settings =================================================================================

    public static boolean isUseMobileData() {
        return prefs().getBoolean(USE_MOBILE_DATA, false);
    }

    public static void setUseMobileData(boolean use) {
        prefs().edit().putBoolean(USE_MOBILE_DATA, use).apply();
    }

    /** Same setting as Prefs.isAutoUpdate. */
    public static boolean getAutoUpdateCheck() {
        return Prefs.isAutoUpdate(context);
    }

    public static void setAutoUpdateCheck(boolean check) {
        Prefs.saveAutoUpdate(context, check);
    }

    public static int getDeviceHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // Network ==================================================================================

    private static void showInternetNeeded(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.msg_internet_need)
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }

    /**
     * Runs the runnable on this thread when there is a connection, else tells that internet is
     * needed.
     */
    public static void doWithNetOnly(Activity activity, Runnable runnable) {
        if (Conn.isOnline() != 0) {
            runnable.run();
        } else {
            showInternetNeeded(activity);
        }
    }

    /**
     * Executes the task when there is a connection, else tells that internet is needed.
     */
    public static <P> void doWithNetOnly(Activity activity, AsyncTask<P, ?, ?> task, P[] params) {
        if (Conn.isOnline() != 0) {
            task.execute(params);
        } else {
            showInternetNeeded(activity);
        }
    }

    /**
     * Executes the task on Wi-Fi, or on mobile data when it is allowed; otherwise on mobile data
     * asks first (Wi-Fi settings / cancel / download anyway). Offline tells that internet is
     * needed.
     */
    public static <P> void doWithCheckNetDialog(final Activity activity, final AsyncTask<P, ?, ?> task, final P[] params) {
        int state = Conn.isOnline();
        if (state == 1 || (state == 2 && isUseMobileData())) {
            task.execute(params);
        } else if (state == 2) {
            NetCheckDialog2 dialog = new NetCheckDialog2(activity) {
                @Override
                public void onSettings() {
                    activity.startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                }

                @Override
                public void onExit() {
                    dismiss();
                }

                @Override
                public void onDownload() {
                    task.execute(params);
                }
            };
            dialog.setDialogMessage(R.string.msg_mobile_data);
            dialog.show();
        } else {
            showInternetNeeded(activity);
        }
    }
}
