package com.zenvolix.financing.client.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's "config" preferences.
 */
public class SharedPreferencesUtils {
    private static final String NAME = "config";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the "config" file readable by this app alone.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background. A getString in the same process right after it
        // already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    /** The stored text, or null when none is stored. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply stores the value in the background, as in putString.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }
}
