package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Framework preferences: time of the last sight and event download (epoch ms, 0 = download
 * everything) and the automatic update flags. Stored in the default shared preferences, so
 * MyPreferences.clear wipes them too.
 */
public class Prefs {

    private static final String LAST_SIGHT_UPDATE = "last_sight_update";
    private static final String LAST_EVENT_UPDATE = "last_event_update";
    private static final String AUTO_UPDATE = "auto_update";
    private static final String SIGHTS_AUTO_UPDATE = "sights_auto_update";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static long getLastSightUpdate(Context context) {
        return prefs(context).getLong(LAST_SIGHT_UPDATE, 0);
    }

    public static void saveLastSightUpdate(Context context, long time) {
        prefs(context).edit().putLong(LAST_SIGHT_UPDATE, time).apply();
    }

    public static long getLastEventUpdate(Context context) {
        return prefs(context).getLong(LAST_EVENT_UPDATE, 0);
    }

    public static void saveLastEventUpdate(Context context, long time) {
        prefs(context).edit().putLong(LAST_EVENT_UPDATE, time).apply();
    }

    /**
     * Whether events and sights are refreshed automatically on start. On by default.
     */
    public static boolean isAutoUpdate(Context context) {
        return prefs(context).getBoolean(AUTO_UPDATE, true);
    }

    public static void saveAutoUpdate(Context context, boolean autoUpdate) {
        prefs(context).edit().putBoolean(AUTO_UPDATE, autoUpdate).apply();
    }

    public static boolean isSightsAutoUpdate(Context context) {
        return prefs(context).getBoolean(SIGHTS_AUTO_UPDATE, true);
    }

    public static void saveSightsAutoUpdate(Context context, boolean autoUpdate) {
        prefs(context).edit().putBoolean(SIGHTS_AUTO_UPDATE, autoUpdate).apply();
    }
}
