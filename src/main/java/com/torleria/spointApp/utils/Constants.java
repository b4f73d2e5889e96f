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
    public static final String FIREBASE_FOLLOWERS_PATH = "followers";
    /** Also the title of the circle of the people a user follows. */
    public static final String FIREBASE_FOLLOWING_PATH = "following";
    public static final String FIREBASE_CHATS = "chats";
    public static final String FIREBASE_RECENT_CHATS_PATH = "recent_chats";
    public static final String FIREBASE_SET_LOCATION_PATH = "set_locations";
    public static final String FIREBASE_BLOCK_PATH = "blocks";
    public static final String FIREBASE_GROUP_PATH = "groups";
    public static final String FIREBASE_GROUP_MEMBER_PATH = "group_members";

    /** Storage folder of profile images; the file name is appended. */
    public static final String FIREBASE_PROFILE_IMAGE_PATH = "profile_images/";

    /** SharedPrefs key that points pushes at another push server than the push_server_url setting. */
    public static final String PUSH_SERVER_URL = "push_server_url";

    public static final String PHONE_NUMBER = "phone_number";
    /** Extra of the tour: the digits of the pages to show, "1" to "4". */
    public static final String TOUR_SCREENS = "tour_screens";
    /** Extra: the title a list screen shows, FIREBASE_FOLLOWERS_PATH or FIREBASE_FOLLOWING_PATH. */
    public static final String SCREEN_TITLE = "screen_title";
    /** Extra: a LocationData (Serializable) to edit. */
    public static final String LOCATION_DATA = "location_data";
    /** Extras: the preset place names, and the names of places already set. */
    public static final String PRESET_LIST = "preset_list";
    public static final String SET_LOCATION_NAME_LIST = "set_location_name_list";
    /** Int extras of the FAQ screen: the section and the question inside it to open. */
    public static final String REDIRECT_FOR_FAQ = "redirect_for_faq";
    public static final String REDIRECT_FOR_FAQ_SECTION = "redirect_for_faq_section";
    /** Extra (with itself as value) asking the profile editor to open the birth date. */
    public static final String REDIRECT_FOR_DOB = "redirect_for_dob";
    /** Extras (with themselves as values) naming the plan the subscription screen preselects. */
    public static final String REDIRECT_FOR_GEOFENCE_NOTIFICATION_SUBSCRIPTION = "redirect_for_geofence_notification_subscription";
    public static final String REDIRECT_FOR_NEAR_ME_SUBSCRIPTION = "redirect_for_near_me_subscription";
    public static final String REDIRECT_FOR_LOCATION_HISTORY_SUBSCRIPTION = "redirect_for_location_history_subscription";
    /** Extras of the join-circle screen, taken from the invite link's query parameters of the same names. */
    public static final String CIRCLE_ID = "circle_id";
    public static final String INVITE_CODE = "invite_code";

    /** Gender of a user who has not given one. */
    public static final String NONE = "none";
    /** Type of a text chat message. */
    public static final String MESSAGE_TEXT = "text";

    /** Status of a follow or circle request. */
    public static final int CONTACT_REQUEST_SEND = 0;
    public static final int CONTACT_REQUEST_ACCEPT = 1;
    public static final int CONTACT_REQUEST_REJECT = 2;
    public static final int CONTACT_REQUEST_CANCEL = 3;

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

    public static final String NOTIFICATION_FOLLOWER_REQUEST = "follower_request";
    public static final String NOTIFICATION_FOLLOWER_REQUEST_ACCEPT = "follower_request_accept";
    public static final String NOTIFICATION_FOLLOWER_REQUEST_ACCEPTED_DIRECTLY = "follower_request_accepted_directly";
    public static final String NOTIFICATION_FOLLOWER_REQUEST_REJECT = "follower_request_reject";
    public static final String NOTIFICATION_GROUP_REQUEST = "group_request";
    public static final String NOTIFICATION_GROUP_REQUEST_ACCEPTED_DIRECTLY = "group_request_accepted_directly";
    public static final String NOTIFICATION_GEOFENCE = "geofence";
    public static final String NOTIFICATION_CHAT = "chat";
    /** Also the id of the add card among a circle's members. */
    public static final String NOTIFICATION_ADD_FRIENDS_REQUEST = "add_friends_request";
    /** Also an extra (with itself as value) telling the profile screen it was opened from a push. */
    public static final String NOTIFICATION_REDIRECT_TO_USER_REQUEST = "redirect_to_user_request";
    public static final String NOTIFICATION_REDIRECT_TO_DASHBOARD_REQUEST = "redirect_to_dashboard_request";
    public static final String NOTIFICATION_NEAR_ME_REQUEST = "near_me_request";
    public static final String NOTIFICATION_REDIRECT_TO_FAVORITE_REQUEST = "redirect_to_favorite_request";
    public static final String NOTIFICATION_REDIRECT_TO_SET_GEOFENCE_REQUEST = "redirect_to_set_geofence_request";
    public static final String NOTIFICATION_REDIRECT_TO_FOLLOWING_REQUEST = "redirect_to_following_request";

    public static void setupDB() {
        FIRESTORE_DATA_BASE_COLLECTION = SpointApplication.getInstance().getBasePath();
    }
}
