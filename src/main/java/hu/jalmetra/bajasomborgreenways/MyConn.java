package hu.jalmetra.bajasomborgreenways;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;

import java.util.List;

/**
 * The app's link to its push-channel server (at server_url, like Conn): the channels, and this
 * installation's push token registered to them per language.
 */
public class MyConn {

    private static final String TAG = "MyConn";

    /**
     * null when the server cannot be asked.
     */
    public static List<PushChannel> getAllPushChannels() {
        try {
            return new Gson().fromJson(Conn.get("push/channels"), new TypeToken<List<PushChannel>>() {}.getType());
        } catch (Exception e) {
            Log.e(TAG, "channels: " + e);
            return null;
        }
    }

    /**
     * Registers the push token to the channel; a success is remembered as subscribed.
     */
    public static boolean registerToChannel(PushChannel channel, String lang) {
        boolean success = Conn.postForSuccess("push/register", "token", MyPreferences.getGCMToken(ApplicationContext.getAppContext()),
                "channel", String.valueOf(channel.getId()), "lang", lang);
        if (success) {
            MyPreferences.savePushSubscribed(ApplicationContext.getAppContext(), true);
        }
        return success;
    }

    /**
     * Takes the push token off the channel; a success is remembered as not subscribed.
     */
    public static boolean unRegisterToChannel(PushChannel channel, String lang) {
        boolean success = Conn.postForSuccess("push/unregister", "token", MyPreferences.getGCMToken(ApplicationContext.getAppContext()),
                "channel", String.valueOf(channel.getId()), "lang", lang);
        if (success) {
            MyPreferences.savePushSubscribed(ApplicationContext.getAppContext(), false);
        }
        return success;
    }
}
