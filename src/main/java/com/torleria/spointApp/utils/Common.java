package com.torleria.spointApp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.maps.model.LatLng;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.ui.firstLastName.FirstLastNameActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: dates and times as shown and as keys, the keyboard, the status
 * bar, the best known location and map zoom.
 */
public class Common {

    /** The pattern the screens format a full date and time with before calling formatToYesterdayOrToday. */
    private static final String FULL_DATE = "EEE hh:mm a MMM d, yyyy";
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** Today's date, the key of a day's location history: ddMMyyyy, as the history screen asks for other days. */
    public static String getCurrentDate() {
        return getDate(System.currentTimeMillis(), "ddMMyyyy");
    }

    /** The time in milliseconds written with the pattern. */
    public static String getDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /** A time in milliseconds given as text. */
    public static long getMillis(String millis) {
        return Long.parseLong(millis);
    }

    /** This time of day dayOffset days from today (negative: in the past). */
    public static long getDateUsingCounter(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
        return calendar.getTimeInMillis();
    }

    /**
     * A date written as "EEE hh:mm a MMM d, yyyy": "Today hh:mm a" or "Yesterday hh:mm a" for those
     * days, the date unchanged otherwise.
     */
    public static String formatToYesterdayOrToday(String date) throws ParseException {
        Date parsed = new SimpleDateFormat(FULL_DATE, Locale.US).parse(date);
        String time = new SimpleDateFormat("hh:mm a", Locale.US).format(parsed);
        switch (daysAgo(parsed)) {
            case 0:
                return "Today " + time;
            case 1:
                return "Yesterday " + time;
            default:
                return date;
        }
    }

    /** The day of a date written as "EEE hh:mm a MMM d, yyyy": "Today", "Yesterday" or "EEE, MMM d". */
    public static String showTimeOnlyformatToYesterdayOrToday(String date) throws ParseException {
        Date parsed = new SimpleDateFormat(FULL_DATE, Locale.US).parse(date);
        switch (daysAgo(parsed)) {
            case 0:
                return "Today";
            case 1:
                return "Yesterday";
            default:
                return new SimpleDateFormat("EEE, MMM d", Locale.US).format(parsed);
        }
    }

    /** Calendar days from the date to today. */
    private static int daysAgo(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        for (Calendar c : new Calendar[]{day, today}) {
            c.set(Calendar.HOUR_OF_DAY, 12);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / (double) DAY);
    }

    /** How long before now the time was: "just now", "5 mins ago", "2 hours ago", "3 days ago". */
    public static String getDateStrAgo(long time, long now) {
        long diff = Math.max(0, now - time);
        if (diff < MINUTE) {
            return "just now";
        }
        if (diff < HOUR) {
            return plural(diff / MINUTE, "min") + " ago";
        }
        if (diff < DAY) {
            return plural(diff / HOUR, "hour") + " ago";
        }
        return plural(diff / DAY, "day") + " ago";
    }

    /** When the time was: as getDateStrAgo within a day, else its date and time ("5 Jan, 10:30 AM"). */
    public static String getDateStr(long time, long now) {
        if (now - time < DAY) {
            return getDateStrAgo(time, now);
        }
        return getDate(time, "d MMM, hh:mm a");
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s");
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Lets the screen's content (the map) run under the status bar; screens may call it before they are attached. */
    public static void setStatusBarTranslucent(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** Gives the status bar back its own background; screens may call it before they are attached. */
    public static void setStatusBarOpaque(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** Sends a user who has no name yet to give it, as after registration. */
    public static void addMoreInfos(Context context) {
        context.startActivity(new Intent(context, FirstLastNameActivity.class));
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
        }
    }

    /** The most accurate last known location of the enabled providers, or null. */
    @SuppressLint("MissingPermission")
    public static Location getBestLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getAccuracy() < best.getAccuracy())) {
                best = location;
            }
        }
        return best;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * The highest zoom at which the box from southwest to northeast fits a view of width pixels
     * and the height of the dimension resource; 0 when northeast is not north of southwest.
     */
    public static int getBoundsZoomLevel(LatLng northeast, LatLng southwest, int width, int heightDimenId) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int height = SpointApplication.getInstance().getResources().getDimensionPixelSize(heightDimenId);
        double latFraction = (latRad(northeast.latitude) - latRad(southwest.latitude)) / Math.PI;
        double lngDiff = northeast.longitude - southwest.longitude;
        double lngFraction = (lngDiff < 0 ? lngDiff + 360 : lngDiff) / 360;
        double latZoom = zoom(height / metrics.density, latFraction);
        double lngZoom = zoom(width / metrics.density, lngFraction);
        double zoom = Math.min(Math.min(latZoom, lngZoom), 21);
        return Double.isNaN(zoom) ? 0 : (int) zoom;
    }

    private static double latRad(double latitude) {
        double sin = Math.sin(latitude * Math.PI / 180);
        double radX2 = Math.log((1 + sin) / (1 - sin)) / 2;
        return Math.max(Math.min(radX2, Math.PI), -Math.PI) / 2;
    }

    /** Zoom at which fraction of the world (256 dp wide at zoom 0) spans size dp. */
    private static double zoom(double size, double fraction) {
        return Math.floor(Math.log(size / 256 / fraction) / Math.log(2));
    }
}
