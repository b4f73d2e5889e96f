package com.torleria.spointApp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, in one shared file.
 */
public class SharedPrefs {

    private static final String PREFS_NAME = "spoint_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void savePref(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int loadPref(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void savePref(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long loadPref(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void savePref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String loadPref(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void clearAllSharedPrefs(Context context) {
        prefs(context).edit().clear().apply();
    }
}
