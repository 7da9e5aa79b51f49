package hu.jalmetra.bajasomborgreenways;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.Bean.Rate;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * App preferences: favourites as (type, id) pairs (0 sight, 1 tour, 2 event instance), the
 * user's ratings, font size, push token, subscription flag and channels, saved pages, help flag
 * and last RSS check. Same default shared preferences as Prefs.
 */
public class MyPreferences {

    private static final String FAVOURITES = "favourites";
    private static final String RATES = "rates";
    private static final String FONT_SIZE = "font_size";
    private static final String GCM_TOKEN = "gcm_token";
    private static final String PUSH_SUBSCRIBED = "push_subscribed";
    private static final String PUSH_CHANNELS = "push_channels";
    private static final String SAVED_PAGES = "saved_pages";
    private static final String HELP_SHOWN = "help_shown";
    private static final String LAST_RSS_CHECK = "last_rss_check";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Wipes every stored preference, the framework's ones included.
     */
    public static void clear(Context context) {
        prefs(context).edit().clear().commit();
    }

    // Favourites: stored as "type:id" items separated by ';', in the order they were added.

    public static List<Pair<Integer, Integer>> getFavourites(Context context) {
        List<Pair<Integer, Integer>> result = new ArrayList<Pair<Integer, Integer>>();
        String stored = prefs(context).getString(FAVOURITES, "");
        for (String item : stored.split(";")) {
            if (item.isEmpty())
                continue;
            String[] parts = item.split(":");
            result.add(new Pair<Integer, Integer>(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])));
        }
        return result;
    }

    private static void saveFavourites(Context context, List<Pair<Integer, Integer>> favourites) {
        StringBuilder sb = new StringBuilder();
        for (Pair<Integer, Integer> pair : favourites) {
            if (sb.length() > 0)
                sb.append(';');
            sb.append(pair.first).append(':').append(pair.second);
        }
        prefs(context).edit().putString(FAVOURITES, sb.toString()).apply();
    }

    public static boolean containsFavourite(Context context, int type, int id) {
        return getFavourites(context).contains(new Pair<Integer, Integer>(type, id));
    }

    public static void addFavourite(Context context, int type, int id) {
        List<Pair<Integer, Integer>> favourites = getFavourites(context);
        Pair<Integer, Integer> pair = new Pair<Integer, Integer>(type, id);
        if (!favourites.contains(pair)) {
            favourites.add(pair);
            saveFavourites(context, favourites);
        }
    }

    public static void removeFavourite(Context context, int type, int id) {
        List<Pair<Integer, Integer>> favourites = getFavourites(context);
        if (favourites.remove(new Pair<Integer, Integer>(type, id))) {
            saveFavourites(context, favourites);
        }
    }

    // Ratings: a JSON list of Rate, one per (type, id).

    private static List<Rate> getRates(Context context) {
        String json = prefs(context).getString(RATES, null);
        if (json == null)
            return new ArrayList<Rate>();
        return new Gson().fromJson(json, new TypeToken<ArrayList<Rate>>() {}.getType());
    }

    /**
     * The user's rating of the item, or null when it was not rated.
     */
    public static Rate getRate(Context context, String type, int id) {
        for (Rate rate : getRates(context)) {
            if (rate.getId() == id && rate.getType() != null && rate.getType().equals(type))
                return rate;
        }
        return null;
    }

    /**
     * Stores the rating, replacing an earlier one of the same item.
     */
    public static void addRate(Context context, Rate rate) {
        List<Rate> rates = getRates(context);
        for (int i = 0; i < rates.size(); i++) {
            Rate r = rates.get(i);
            if (r.getId() == rate.getId() && r.getType() != null && r.getType().equals(rate.getType())) {
                rates.remove(i);
                break;
            }
        }
        rates.add(rate);
        prefs(context).edit().putString(RATES, new Gson().toJson(rates)).apply();
    }

    /**
     * Whether the user has rated the sight with this id.
     */
    public static boolean isRatedPage(Context context, int id) {
        return getRate(context, "sight", id) != null;
    }

    /**
     * Font size of the content pages in percent (90, 100, 110 or 120).
     */
    public static int getFontSize(Context context) {
        return prefs(context).getInt(FONT_SIZE, 100);
    }

    public static void saveFontSize(Context context, int size) {
        prefs(context).edit().putInt(FONT_SIZE, size).apply();
    }

    /**
     * The push token, "" when none is stored.
     */
    public static String getGCMToken(Context context) {
        return prefs(context).getString(GCM_TOKEN, "");
    }

    public static void saveGCMToken(Context context, String token) {
        prefs(context).edit().putString(GCM_TOKEN, token).apply();
    }

    public static boolean isPushSubscribed(Context context) {
        return prefs(context).getBoolean(PUSH_SUBSCRIBED, false);
    }

    public static void savePushSubscribed(Context context, boolean subscribed) {
        prefs(context).edit().putBoolean(PUSH_SUBSCRIBED, subscribed).apply();
    }

    /**
     * The stored push channels, or null when none were saved.
     */
    public static List<PushChannel> getPushChannels(Context context) {
        String json = prefs(context).getString(PUSH_CHANNELS, null);
        if (json == null)
            return null;
        return new Gson().fromJson(json, new TypeToken<ArrayList<PushChannel>>() {}.getType());
    }

    public static void savePushChannels(Context context, List<PushChannel> channels) {
        if (channels == null) {
            prefs(context).edit().remove(PUSH_CHANNELS).apply();
        } else {
            prefs(context).edit().putString(PUSH_CHANNELS, new Gson().toJson(channels)).apply();
        }
    }

    /**
     * Ids of the saved pages, never null.
     */
    public static ArrayList<Integer> getSavedPages(Context context) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (String id : prefs(context).getString(SAVED_PAGES, "").split(",")) {
            if (!id.isEmpty())
                result.add(Integer.parseInt(id));
        }
        return result;
    }

    public static boolean isHelpShown(Context context) {
        return prefs(context).getBoolean(HELP_SHOWN, false);
    }

    public static void saveHelpShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(HELP_SHOWN, shown).apply();
    }

    public static void saveLastRssCheck(Context context, long time) {
        prefs(context).edit().putLong(LAST_RSS_CHECK, time).apply();
    }
}
