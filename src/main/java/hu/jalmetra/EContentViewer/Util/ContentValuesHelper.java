/*
 * Each getter reads through the matching ContentValues getter and swaps a null result for the
 * caller's default, so a row without that column still yields a usable primitive.
 */
package hu.jalmetra.EContentViewer.Util;

import android.content.ContentValues;

/**
 * ContentValues getters that give a default value for a missing or null column.
 */
public class ContentValuesHelper {

    public static String getAsString(ContentValues values, String key, String defaultValue) {
        String value = values.getAsString(key);
        return value == null ? defaultValue : value;
    }

    public static long getAsLong(ContentValues values, String key, long defaultValue) {
        Long value = values.getAsLong(key);
        // Unboxing happens only after the null check; returning value directly for a missing key
        // would throw NullPointerException.
        return value == null ? defaultValue : value;
    }

    public static int getAsInteger(ContentValues values, String key, int defaultValue) {
        Integer value = values.getAsInteger(key);
        return value == null ? defaultValue : value;
    }
}
