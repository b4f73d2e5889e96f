package com.torleria.spointApp.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether the app is asking for location updates, kept in the default preferences.
 */
public class LocationUtil {

    /** Preference key (spelling as the main screen watches it). */
    public static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_locaction_updates";

    public static boolean requestingLocationUpdates(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false);
    }

    /** Called when location updates are started (true) or stopped (false). */
    public static void setRequestingLocationUpdates(Context context, boolean requesting) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requesting).apply();
    }
}
