/*
 * Static helpers: a presence test that treats blank strings and empty collections or JSON objects
 * as absent, a check for an active connected network, and the wall-clock time in milliseconds.
 */
package com.torleria.spointApp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

import java.util.Collection;

public class Utilities {

    /** True for a value that holds something: a non-blank string, a non-empty collection or JSON object. */
    public static boolean has(Object value) {
        // Strings are trimmed first, so "   " counts as absent. Any other type, such as an Integer
        // 0, counts as present whenever it is not null.
        if (value instanceof String) {
            return !((String) value).trim().isEmpty();
        }
        if (value instanceof Collection) {
            return !((Collection<?>) value).isEmpty();
        }
        if (value instanceof JSONObject) {
            return ((JSONObject) value).length() > 0;
        }
        return value != null;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both give false instead of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
