/*
 * Static helpers over one private SharedPreferences file: typed save and load for int, long and
 * String, a clear of everything, and JSON text for string lists and the NearMeFilter. Writes use
 * apply, so they return before the data reaches disk. Absent or unparsable list or filter text
 * reads back as null.
 */
package com.torleria.spointApp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torleria.spointApp.data.model.NearMeFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's preferences, in one shared file.
 */
public class SharedPrefs {

    private static final String PREFS_NAME = "spoint_prefs";

    /**
     * Every helper goes through here, so all keys share the spoint_prefs file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void savePref(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * The default is returned for an absent key. Reading a key stored with another type throws
     * ClassCastException.
     */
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
        // Removes every key in this file, including the first_time_user flag written by the tour.
        prefs(context).edit().clear().apply();
    }

    /** Saves the list as a JSON array. */
    public static void saveArrayList(Context context, ArrayList<String> list, String key) {
        // For example, the list a, b is stored as the text ["a","b"].
        prefs(context).edit().putString(key, new JSONArray(list).toString()).apply();
    }

    /** The list saved under the key, or null if none is. */
    public static ArrayList<String> getArrayList(Context context, String key) {
        String json = prefs(context).getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // Text that is not a JSON array yields null, the same as a missing key.
            return toList(new JSONArray(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Saves the near-me filter as a JSON object; null removes it. */
    public static void saveNearMeFilter(Context context, NearMeFilter filter, String key) {
        if (filter == null) {
            prefs(context).edit().remove(key).apply();
            return;
        }
        try {
            // Null lists are written as empty arrays by toJson, so they read back as empty lists,
            // not null.
            JSONObject json = new JSONObject()
                    .put("distanceRange", filter.getDistanceRange())
                    .put("ageMinLimit", filter.getAgeMinLimit())
                    .put("ageMaxLimit", filter.getAgeMaxLimit())
                    .put("genderList", toJson(filter.getGenderList()))
                    .put("professionList", toJson(filter.getProfessionList()))
                    .put("interests", toJson(filter.getInterests()));
            prefs(context).edit().putString(key, json.toString()).apply();
        } catch (JSONException e) {
            // Rethrown unchecked, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    /** The near-me filter saved under the key, or null if none is. */
    public static NearMeFilter getNearMeFilter(Context context, String key) {
        String text = prefs(context).getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            NearMeFilter filter = new NearMeFilter();
            // getInt and getJSONArray throw on a missing field, which the catch below turns into
            // null.
            filter.setDistanceRange(json.getInt("distanceRange"));
            filter.setAgeMinLimit(json.getInt("ageMinLimit"));
            filter.setAgeMaxLimit(json.getInt("ageMaxLimit"));
            filter.setGenderList(toList(json.getJSONArray("genderList")));
            filter.setProfessionList(toList(json.getJSONArray("professionList")));
            filter.setInterests(toList(json.getJSONArray("interests")));
            return filter;
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONArray toJson(List<String> list) {
        return list == null ? new JSONArray() : new JSONArray(list);
    }

    private static ArrayList<String> toList(JSONArray json) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            // Element order is kept, so a list round-trips in the order it was saved.
            list.add(json.getString(i));
        }
        return list;
    }
}
