/*
 * Checks that registering fences around the signed-in user and then feeding GPS fixes makes the
 * app react to place and tracking-fence transitions. setUp stores a watcher with a push token,
 * then the tracked user with a position, and a place stored under the tracked user's id that the
 * watcher set with only its enter flag. Each test registers the fences with getGeofences, moves
 * the device with TestSupport.fix, and then reads what lands in the watcher's notification store
 * and in the local PushServer queue. Setup order matters: reset first, then the push server, then
 * sign-ins.
 */
package com.torleria.spointApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.utils.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SpointApplication.getGeofences registers the tracking fence and the fences set on the user's
 * places; the transitions reach GeofenceBroadcastReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    private static final double LAT = 51.5;
    private static final double LNG = -0.1;
    // about 550 m north of the user
    private static final double GYM_LAT = 51.505;
    private SpointApplication app;
    private PushServer pushServer;
    private String uid;
    private String watcherId;

    @Before
    public void setUp() throws Exception {
        // Clears auth, Firestore and the app's statics so that a fence or counter left by an
        // earlier test cannot fire here.
        TestSupport.reset();
        TestSupport.grantLocation();
        // Created after reset; it points the app's push setting at its own port, so every push
        // sent during the test lands in its queue.
        pushServer = new PushServer();
        app = SpointApplication.getInstance();
        watcherId = TestSupport.signIn("+15550100031");
        User watcher = new User();
        watcher.setFullname("Ed Watcher");
        // The first test checks that the push is addressed to this token, which shows the push
        // goes to the person who set the place.
        watcher.setToken("watcher-token");
        watcher.setDeviceType(Constants.ANDROID);
        TestSupport.storeUser(watcherId, watcher);

        // Signed in second, so the current auth session is the tracked user's and not the
        // watcher's.
        uid = TestSupport.signIn("+15550100030");
        User user = new User();
        user.setFullname("Fay Lane");
        user.setLocationOn(true);
        user.setLatitude(LAT);
        user.setLongitude(LNG);
        user.setLocationTimeStamp(System.currentTimeMillis());
        TestSupport.storeUser(uid, user);
        // Read back from the store rather than using the local object, so mUser carries the id
        // that storeUser set.
        app.mUser = TestSupport.loadUser(uid);

        LocationData gym = new LocationData();
        gym.setKey("gymKey");
        gym.setLocationName("Gym");
        gym.setLatitude(GYM_LAT);
        gym.setLongitude(LNG);
        gym.setRadius(20);
        // Marks the watcher as the one to be told about the place, so notifications are read under
        // watcherId rather than uid.
        gym.setSetBy(watcherId);
        gym.setEnters(true);
        // The place is kept under the tracked user's id, which is where getGeofences is expected
        // to find the user's places.
        FirebaseFirestore.getInstance().collection(Constants.FIRESTORE_DATA_BASE_COLLECTION)
                .document(Constants.FIREBASE_GEOFENCE_PATH).collection(uid).document("gymKey").set(gym);
        // Runs the main looper so the place write is complete before any test registers fences.
        TestSupport.idle();
    }

    @After
    public void tearDown() {
        // Stops the server so the next test's server and push setting start with an empty queue.
        pushServer.close();
    }

    /**
     * Reads every notification stored under key; result idles the looper before taking the task's
     * value.
     */
    private QuerySnapshot notificationsOf(String key) {
        return TestSupport.result(FirebaseFirestore.getInstance().collection(Constants.FIRESTORE_DATA_BASE_COLLECTION)
                .document(Constants.FIREBASE_NOTIFICATION_PATH).collection(key).get());
    }

    @Test
    public void enteringAPlaceTellsTheWatcherAndLeavingTheTrackingFenceMovesTheUser() throws Exception {
        // Registers the tracking fence around the stored position together with the place's fence.
        app.getGeofences(app, new LatLng(LAT, LNG));
        TestSupport.idle();

        // The first fix is at the stored position, inside the tracking fence, before the move
        // toward the place.
        TestSupport.fix(LAT, LNG);
        // 40 m from the gym: outside its saved 20 m, inside the 50 m it is raised to
        TestSupport.fix(GYM_LAT - 0.00036, LNG);

        // moving on re-registers the fences, so the gym may be entered once more
        TestSupport.await(() -> notificationsOf(watcherId).size() >= 1);
        Notification notification = notificationsOf(watcherId).getDocuments().get(0).toObject(Notification.class);
        assertEquals(Constants.NOTIFICATION_GEOFENCE, notification.getNotificationType());
        assertEquals("Fay Lane has arrived at Gym", notification.getMessage());
        assertEquals(uid, notification.getSenderId());
        // Waits up to 5 s for the push; a null here would make getString throw instead of failing
        // an assert.
        JSONObject push = pushServer.next();
        assertEquals("watcher-token", push.getString("token"));
        assertEquals("Fay Lane has arrived at Gym", push.getString("message"));

        // Exact double equality is safe because both sides compute the same expression, GYM_LAT -
        // 0.00036. The test expects leaving the tracking fence to write this fix as the stored
        // position.
        TestSupport.await(() -> TestSupport.loadUser(uid).getLatitude() == GYM_LAT - 0.00036);
    }

    @Test
    public void leavingAPlaceNobodyAskedAboutTellsNoOne() throws Exception {
        // The device is already at the place when the fences are added, and the test expects
        // exactly one notification from that.
        TestSupport.fix(GYM_LAT, LNG);
        app.getGeofences(app, new LatLng(LAT, LNG));
        TestSupport.idle();
        TestSupport.await(() -> notificationsOf(watcherId).size() == 1);
        // Takes that first push off the queue, so the later more() sees only pushes sent after the
        // move.
        pushServer.next();

        TestSupport.fix(LAT, LNG);
        // settle is used rather than await because the check is that nothing arrives: it runs the
        // looper for 500 ms.
        TestSupport.settle();

        assertEquals(1, notificationsOf(watcherId).size());
        // more() waits 300 ms; leaving a place whose enter flag alone was set must add neither a
        // stored notification nor a push.
        assertNull(pushServer.more());
    }
}
