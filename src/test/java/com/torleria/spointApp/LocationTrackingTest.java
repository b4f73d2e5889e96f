/*
 * Drives SpointApplication.writeLocation and updateUserLocation, either through fixes from the
 * bound location service or by direct calls, and checks what is stored. The checks cover the
 * user's position, moving flag, battery level, timestamp, today's timeline entry and the
 * tracked-user record. Each test stores a profile whose sharing flag, last-position age and moving
 * state select the branch under test, then loads it into app.mUser. Several tests reset the
 * lastUpdateTime pref to 0 between writes, because a write within 5 s of the last one is dropped.
 */
package com.torleria.spointApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torleria.spointApp.data.model.ID;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Fixes from the location service reach SpointApplication.writeLocation, which keeps the user's
 * position and history.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {

    private static final double LAT = 51.5;
    private static final double LNG = -0.1;
    private SpointApplication app;
    private String uid;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.grantLocation();
        app = SpointApplication.getInstance();
        uid = TestSupport.signIn("+15550100020");
    }

    /**
     * The arguments set the gates the tests exercise: sharing on or off, the age of the last
     * position, and the moving flags. Reloading into app.mUser gives it the stored id.
     */
    private void storeUser(boolean locationOn, long locationTimeStamp, int movedAfter8hr, boolean moving) {
        User user = new User();
        user.setFullname("Di Ross");
        user.setLocationOn(locationOn);
        user.setLatitude(LAT);
        user.setLongitude(LNG);
        user.setLocationTimeStamp(locationTimeStamp);
        user.setMovedAfter8hr(movedAfter8hr);
        user.setMoving(moving);
        TestSupport.storeUser(uid, user);
        app.mUser = TestSupport.loadUser(uid);
    }

    /**
     * Counts today's entries under the user's timeline; the day comes from Common.getCurrentDate,
     * so it must match what the app writes.
     */
    private int historyOfToday() {
        return TestSupport.result(FirebaseFirestore.getInstance().collection(Constants.FIRESTORE_DATA_BASE_COLLECTION)
                .document(Constants.FIREBASE_TIMELINE_PATH).collection(uid).document(Common.getCurrentDate())
                .collection(Constants.FIREBASE_TIMELINE_PATH).get()).size();
    }

    @Test
    public void aFixFarEnoughAwayUpdatesTheUserAndTheDaysHistory() {
        // The last position is one minute old, well under 8 h, and the user starts out not moving.
        storeUser(true, System.currentTimeMillis() - 60000, 0, false);
        // Starts updates on the bound service, so that the simulated fix below reaches
        // writeLocation.
        SpointApplication.mService.requestLocationUpdates();

        // 0.001 degrees of latitude is about 111 m from the stored position.
        TestSupport.fix(LAT + 0.001, LNG);
        TestSupport.await(() -> TestSupport.loadUser(uid).getLatitude() == LAT + 0.001);

        User stored = TestSupport.loadUser(uid);
        assertEquals(LAT + 0.001, stored.getLocation().getLatitude(), 0);
        assertTrue(stored.isMoving());
        // "80%" comes from the sticky battery broadcast in TestSupport.reset: level 80 out of
        // scale 100.
        assertEquals("80%", stored.getBatteryLevel());
        // The stored timestamp must have been refreshed within the last 10 s.
        assertTrue(stored.getLocationTimeStamp() > System.currentTimeMillis() - 10000);
        TestSupport.await(() -> historyOfToday() == 1);

        // 0.01 degrees is about 1.1 km, so distance cannot be the reason this fix is dropped; only
        // its timing is.
        TestSupport.fix(LAT + 0.01, LNG);
        // Settle rather than await, because the stored position is expected to stay unchanged.
        TestSupport.settle();
        assertEquals("a fix within 5 s of the last is dropped", LAT + 0.001, TestSupport.loadUser(uid).getLatitude(), 0);
    }

    @Test
    public void withLocationSharingOffNothingIsWritten() {
        storeUser(false, System.currentTimeMillis() - 60000, 0, false);

        // Called directly with no service running, so the sharing flag alone decides whether
        // anything is written.
        SpointApplication.writeLocation(app, location(LAT + 0.001));
        TestSupport.settle();

        assertEquals(LAT, TestSupport.loadUser(uid).getLatitude(), 0);
        assertEquals(0, historyOfToday());
    }

    /**
     * Unlike TestSupport.fix, this helper sets no time; the accuracy is fixed at 10 m.
     */
    private static Location location(double lat) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(LNG);
        location.setAccuracy(10);
        return location;
    }

    @Test
    public void fiveStationaryFixesStopTheUpdatesAndTheUserIsNoLongerMoving() {
        storeUser(true, System.currentTimeMillis() - 60000, 0, true);
        // The foreground service is started so the test can check below that the stationary fixes
        // stop it.
        SpointApplication.mService.startForegroundService();

        for (int i = 0; i < 5; i++) {
            // Zeroing lastUpdateTime before each call keeps the 5 s drop from swallowing the next
            // of these back-to-back writes.
            SharedPrefs.savePref(app, app.getString(R.string.lastUpdateTime), 0L);
            // 0.0001 degrees is about 11 m from the stored position, which the test treats as
            // standing still.
            SpointApplication.writeLocation(app, location(LAT + 0.0001));
        }
        TestSupport.idle();

        // reset zeroed this counter, so five stationary writes are expected to leave it at exactly
        // 5.
        assertEquals(5, SpointApplication.mCreateGeofenceCounter);
        assertTrue(shadowOf(SpointApplication.mService).isForegroundStopped());
        assertFalse(TestSupport.loadUser(uid).isMoving());
    }

    @Test
    public void theMovedAfter8hrFlagFlipsWithTheAgeOfTheLastPosition() {
        // The last position is 9 h old, past the 8 h mark, so the first write is expected to set
        // the flag to 1.
        storeUser(true, System.currentTimeMillis() - 9 * 60 * 60 * 1000L, 0, false);

        SpointApplication.writeLocation(app, location(LAT + 0.001));
        // Waits for both the profile and the tracked-user record, since they may be written at
        // different times.
        TestSupport.await(() -> TestSupport.loadUser(uid).getMovedAfter8hr() == 1 && tracked() != null);
        ID tracked = tracked();
        assertEquals(1, tracked.getMovedAfter8hr());

        // The second write follows the first at once, so the last position is fresh and the flag
        // is expected to drop back to 0.
        SharedPrefs.savePref(app, app.getString(R.string.lastUpdateTime), 0L);
        SpointApplication.writeLocation(app, location(LAT + 0.002));
        TestSupport.await(() -> TestSupport.loadUser(uid).getMovedAfter8hr() == 0);
    }

    @Test
    public void movingFixesLeaveOneMovingTimerThreadRunning() {
        storeUser(true, System.currentTimeMillis() - 60000, 0, false);
        // Threads already named "HandlerThread" are counted first, so only threads added by these
        // calls are measured.
        long before = movingTimerThreads();
        for (int i = 1; i <= 3; i++) {
            double lat = LAT + 0.001 * i;
            // Three moves, each 0.001 degrees further; each waits until it is stored before the
            // next begins.
            app.updateUserLocation(app, new LatLng(lat, LNG));
            TestSupport.await(() -> TestSupport.loadUser(uid).getLatitude() == lat);
        }
        // At most one extra thread may remain, whatever the number of moving fixes.
        TestSupport.await(() -> movingTimerThreads() <= before + 1);
    }

    private static long movingTimerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("HandlerThread")).count();
    }

    /**
     * Returns null while the track-user document for uid does not exist yet, which is why the wait
     * above checks it.
     */
    private ID tracked() {
        return TestSupport.result(FirebaseFirestore.getInstance().collection(Constants.FIRESTORE_DATA_BASE_COLLECTION)
                .document(Constants.FIREBASE_TRACK_USER_PATH).collection(Constants.FIREBASE_TRACK_USER_PATH)
                .document(uid).get()).toObject(ID.class);
    }

    @Test
    public void theUnreadNotificationCounterNeverGoesBelowZero() {
        storeUser(true, System.currentTimeMillis(), 0, false);
        // Set only in memory; unreadNotificationCount is expected to write 2 - 1 = 1 to the store.
        app.mUser.setUnreadNotification(2);

        app.unreadNotificationCount();
        TestSupport.idle();
        assertEquals(1, TestSupport.loadUser(uid).getUnreadNotification());

        app.mUser.setUnreadNotification(0);
        // Starting from 0, the stored count must stay at 0 rather than fall to -1.
        app.unreadNotificationCount();
        TestSupport.idle();
        assertEquals(0, TestSupport.loadUser(uid).getUnreadNotification());
    }
}
