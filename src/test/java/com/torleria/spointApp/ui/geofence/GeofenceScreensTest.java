/*
 * Covers the alerts set on a friend's places. setUp stores the friend Kim Lee with a Home place
 * and a custom Cafe fence set by me, then signs in as me following Kim, with a fixed push token
 * and a local push server. Tests open the places screen from a profile or the alerts screen from
 * the members list, check the rows and switches shown, turn alerts on by touch or click, and read
 * the fences back from Firestore under the friend's id. The last test signs in as the friend and
 * feeds location fixes, so that leaving Home stores a notification for me and pushes to my token.
 */
package com.torleria.spointApp.ui.geofence;

import static com.torleria.spointApp.ui.Screens.click;
import static com.torleria.spointApp.ui.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.PushServer;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.geofence.customGeofence.CustomGeofenceActivity;
import com.torleria.spointApp.ui.geofence.geofenceMember.GeofenceMembersActivity;
import com.torleria.spointApp.ui.geofence.geofenceNotification.GeofenceNotificationActivity;
import com.torleria.spointApp.ui.userprofile.UserProfileActivity;
import com.torleria.spointApp.utils.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The alerts I set on a friend's places: the places listed with their alerts, an alert turned on
 * and stored, and the friend's fix that tells me.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceScreensTest {

    /**
     * Home sits at these coordinates; the Cafe is 0.01 degrees of latitude north, about 1.1 km
     * away.
     */
    private static final double HOME_LAT = 52.37;
    private static final double LNG = 4.89;
    private static final String FRIEND_PHONE = "+15550100071";
    /**
     * Shared by setUp and the tests: friend is reloaded once both users exist, and cafe is kept so
     * a test can change it and store it again.
     */
    private SpointApplication app;
    private PushServer pushServer;
    private String me;
    private String friendId;
    private User friend;
    private LocationData cafe;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.grantLocation();
        pushServer = new PushServer();
        app = SpointApplication.getInstance();
        friendId = TestSupport.signIn(FRIEND_PHONE);
        friend = new User();
        friend.setFullname("Kim Lee");
        friend.setLocationOn(true);
        TestSupport.storeUser(friendId, friend);
        LocationData home = new LocationData();
        home.setLocationName("Home");
        home.setLatitude(HOME_LAT);
        home.setLongitude(LNG);
        home.setRadius(100);
        app.databaseRepository.setLocation(friendId, home).subscribe();

        // the device's push token, which SplashActivity keeps at start and my saves write
        SpointApplication.mToken = "my-token";
        me = TestSupport.signIn("+15550100070");
        User user = new User();
        user.setFullname("Max Roe");
        user.setDeviceType(Constants.ANDROID);
        TestSupport.storeUser(me, user);
        app.mUser = TestSupport.loadUser(me);
        // Reloaded after storing, so the tests use the stored copy of the friend.
        friend = TestSupport.loadUser(friendId);
        ContactRequest following = new ContactRequest();
        following.setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
        app.databaseRepository.setFollowing(me, friendId, following).subscribe();
        cafe = new LocationData();
        cafe.setLocationName("Cafe");
        cafe.setLatitude(HOME_LAT + 0.01);
        cafe.setLongitude(LNG);
        cafe.setRadius(100);
        // Set by me and marked custom, so Cafe is listed under the places set for Kim rather than
        // her saved places.
        cafe.setSetBy(me);
        cafe.setIsCustomLocation(true);
        app.databaseRepository.setGeofenceLocation(friendId, cafe).subscribe();
        // Idles so all three writes finish before any test starts.
        TestSupport.idle();
    }

    @After
    public void tearDown() {
        // Runs after each test, even a failed one, so the push server is always closed.
        pushServer.close();
    }

    private QuerySnapshot fences() {
        // Reads all fence documents stored under the friend's id in the geofence collection,
        // waiting for the result.
        return TestSupport.result(FirebaseFirestore.getInstance().collection(Constants.FIRESTORE_DATA_BASE_COLLECTION)
                .document(Constants.FIREBASE_GEOFENCE_PATH).collection(friendId).get());
    }

    private LocationData fence(String name) {
        // Returns the first fence with that name; get() throws NoSuchElementException if there is
        // none.
        return fences().getDocuments().stream().map(d -> d.toObject(LocationData.class))
                .filter(p -> name.equals(p.getLocationName())).findFirst().get();
    }

    private static View row(View screen, int list, int position) {
        // Throws if the row at position has no bound view holder, for example when it has not been
        // laid out.
        return ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger on the switch, as the screens that only save touched switches want. */
    private static void touch(View view) {
        // A down and an up at the same instant and point (1,1) form a tap, so the switch receives
        // a real touch.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        TestSupport.idle();
    }

    /** From the people I follow, the alerts screen of my friend. */
    private GeofenceNotificationActivity openAlerts() {
        GeofenceMembersActivity members = Robolectric.buildActivity(GeofenceMembersActivity.class).setup().get();
        TestSupport.idle();
        ListView list = members.findViewById(R.id.geofence_members_list);
        assertEquals("Kim Lee", list.getAdapter().getItem(0));
        // performItemClick runs the list's item click listener for position 0.
        shadowOf(list).performItemClick(0);
        return next(members, GeofenceNotificationActivity.class);
    }

    @Test
    public void aFriendsPlacesAreListedAndAnArrivalAlertIsStoredOnceForAFreeUser() {
        SpointApplication.mSelectedUser = friend;
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        TestSupport.idle();
        click(profile, R.id.custom_notifications);
        CustomGeofenceActivity places = next(profile, CustomGeofenceActivity.class);
        View screen = places.getWindow().getDecorView();

        assertEquals("Kim Lee Places", text(screen.findViewById(R.id.toolbar), R.id.title));
        assertEquals("Home", text(row(screen, R.id.saved_location_list, 0), R.id.item_title));
        assertEquals("Cafe", text(row(screen, R.id.geofence_location_list, 0), R.id.item_title));
        assertEquals("No alerts", text(row(screen, R.id.geofence_location_list, 0), R.id.item_subtitle));
        // Opening the places screen stored Home as a fence set by me, not custom, and with no
        // arrival alert.
        LocationData home = fence("Home");
        assertEquals(me, home.getSetBy());
        assertFalse(home.getIsCustomLocation());
        assertFalse(home.getEnters());

        row(screen, R.id.saved_location_list, 0).findViewById(R.id.item_subtitle).performClick();
        TestSupport.idle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Home", text(sheet, R.id.location_name));
        // Touching the arrives switch turns on only the arrival alert, and leaves stays off.
        touch(sheet.findViewById(R.id.arrives_switch));
        assertTrue(fence("Home").getEnters());
        assertFalse(fence("Home").getLeaves());
        ShadowDialog.getLatestDialog().dismiss();
        TestSupport.idle();

        // A second alert attempt, this time on Cafe, shows the premium offer to this free user.
        row(screen, R.id.geofence_location_list, 0).findViewById(R.id.item_subtitle).performClick();
        TestSupport.idle();
        assertNotNull("the premium offer over the sheet",
                ShadowDialog.getLatestDialog().findViewById(R.id.subscription_btn));
    }

    @Test
    public void theAlertsScreenListsAFriendsPlacesWithTheAlertsISetOnThem() {
        // Cafe is rewritten with leaves on, so its row shows enters off and leaves on.
        cafe.setLeaves(true);
        app.databaseRepository.setGeofenceLocation(friendId, cafe).subscribe();

        View screen = openAlerts().getWindow().getDecorView();

        assertEquals("Kim Lee Places", text(screen.findViewById(R.id.toolbar), R.id.title));
        assertEquals("Kim Lee's Saved Places", text(screen, R.id.saved_locations_text));
        View home = row(screen, R.id.saved_location_list, 0);
        assertEquals("Home", text(home, R.id.item_title));
        assertFalse(((SwitchCompat) home.findViewById(R.id.item_enters)).isChecked());
        assertFalse(((SwitchCompat) home.findViewById(R.id.item_leaves)).isChecked());
        assertEquals("Places set for Kim Lee", text(screen, R.id.geofence_locations_text));
        View cafeRow = row(screen, R.id.geofence_location_list, 0);
        assertEquals("Cafe", text(cafeRow, R.id.item_title));
        assertFalse(((SwitchCompat) cafeRow.findViewById(R.id.item_enters)).isChecked());
        assertTrue(((SwitchCompat) cafeRow.findViewById(R.id.item_leaves)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.geofence_subscription_container).getVisibility());
        assertEquals("Done", text(screen, R.id.done_btn));
    }

    private QuerySnapshot myNotifications() {
        return TestSupport.result(FirebaseFirestore.getInstance().collection(Constants.FIRESTORE_DATA_BASE_COLLECTION)
                .document(Constants.FIREBASE_NOTIFICATION_PATH).collection(me).get());
    }

    @Test
    public void aLeavesAlertTurnedOnTellsMeWhenMyFriendLeaves() throws Exception {
        View screen = openAlerts().getWindow().getDecorView();
        // A plain click is enough to turn on this screen's leaves switch.
        row(screen, R.id.saved_location_list, 0).findViewById(R.id.item_leaves).performClick();
        TestSupport.idle();
        assertTrue(fence("Home").getLeaves());

        // Acting as the friend from here on: sign in and put Kim in mUser, so her fixes are
        // checked against her fences.
        TestSupport.signIn(FRIEND_PHONE);
        app.mUser = TestSupport.loadUser(friendId);
        // The first fix, followed by getGeofences, places her inside Home, so the next fix can
        // count as leaving.
        TestSupport.fix(HOME_LAT, LNG);
        app.getGeofences(app, new LatLng(HOME_LAT, LNG));
        TestSupport.idle();
        // 550 m from home, well outside its 100 m
        TestSupport.fix(HOME_LAT + 0.005, LNG);

        // The notification is written asynchronously, so the collection is polled for it.
        TestSupport.await(() -> myNotifications().size() >= 1);
        Notification notification = myNotifications().getDocuments().get(0).toObject(Notification.class);
        assertEquals(Constants.NOTIFICATION_GEOFENCE, notification.getNotificationType());
        assertEquals("Kim Lee has left Home", notification.getMessage());
        assertEquals(friendId, notification.getSenderId());
        // The push is addressed to the token set as mine in setUp.
        JSONObject push = pushServer.next();
        assertEquals("my-token", push.getString("token"));
        assertEquals("Kim Lee has left Home", push.getString("message"));
    }
}
