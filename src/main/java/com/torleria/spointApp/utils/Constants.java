package com.torleria.spointApp.utils;

import android.content.ComponentName;
import android.content.Intent;

import com.torleria.spointApp.SpointApplication;

import java.util.Arrays;
import java.util.List;

/**
 * Keys, codes and database paths shared by the app.
 */
public class Constants {

    /** SharedPrefs key of the database mode: 1 selects the dev root, anything else production. */
    public static final String MODE_DB = "mode_db";

    public static final String FIREBASE_DATA_BASE_PATH = "prod";
    public static final String FIREBASE_DATA_BASE_PATH_DEV = "dev";
    /** Root collection of every document; set by setupDB from the chosen mode. */
    public static String FIRESTORE_DATA_BASE_COLLECTION = FIREBASE_DATA_BASE_PATH;

    public static final String FIREBASE_USER_DATA_PATH = "users";
    public static final String FIREBASE_TRACK_USER_PATH = "trackUsers";
    public static final String FIREBASE_TIMELINE_PATH = "timeline";
    public static final String FIREBASE_GEOFENCE_PATH = "geofences";
    public static final String FIREBASE_NOTIFICATION_PATH = "notifications";

    /** Storage folder of profile images; the file name is appended. */
    public static final String FIREBASE_PROFILE_IMAGE_PATH = "profile_images/";

    /** SharedPrefs key that points pushes at another push server than the push_server_url setting. */
    public static final String PUSH_SERVER_URL = "push_server_url";

    public static final String PHONE_NUMBER = "phone_number";
    /** Extra of the tour: the digits of the pages to show, "1" to "4". */
    public static final String TOUR_SCREENS = "tour_screens";

    /** Vendor screens where the user lets the app start on its own. */
    public static final List<Intent> POWERMANAGER_INTENTS = Arrays.asList(
            new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
            new Intent().setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")),
            new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")),
            new Intent().setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity")),
            new Intent().setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity")));

    public static final int ANDROID = 1;
    public static final int IOS = 2;
    public static final String ANDROID_TEXT = "android";
    public static final String IOS_TEXT = "ios";

    public static final String NOTIFICATION_FOLLLOWER_REQUEST = "follower_request";
    public static final String NOTIFICATION_FOLLLOWER_REQUEST_ACCEPT = "follower_request_accept";
    public static final String NOTIFICATION_FOLLLOWER_REQUEST_ACCEPTED_DIRECTLY = "follower_request_accepted_directly";
    public static final String NOTIFICATION_FOLLLOWER_REQUEST_REJECT = "follower_request_reject";
    public static final String NOTIFICATION_GROUP_REQUEST = "group_request";
    public static final String NOTIFICATION_GROUP_REQUEST_ACCEPTED_DIRECTLY = "group_request_accepted_directly";
    public static final String NOTIFICATION_GEOFENCE = "geofence";

    public static void setupDB() {
        FIRESTORE_DATA_BASE_COLLECTION = SpointApplication.getInstance().getBasePath();
    }
}
