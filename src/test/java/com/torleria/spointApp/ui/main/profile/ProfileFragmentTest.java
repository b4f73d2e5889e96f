/*
 * Robolectric tests of the profile tab (tab 2 of MainActivity): the name and status lines,
 * follower counts, today's route drawn as a polyline with a range bar that trims it, saved places
 * as markers and circles, and the links to other screens. setUp stores a local PNG as the user's
 * photo, four timed location fixes for today and one saved place. Each test then opens
 * MainActivity, selects the tab and reads the ProfileFragment's views and its child GoogleMap. NOW
 * is fixed once per class, so the fix timestamps and the expected time labels come from the same
 * clock reading.
 */
package com.torleria.spointApp.ui.main.profile;

import static com.torleria.spointApp.ui.Screens.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.friend.ContactsActivity;
import com.torleria.spointApp.ui.historyTimeline.TimelineHistoryActivity;
import com.torleria.spointApp.ui.main.Main;
import com.torleria.spointApp.ui.main.MainActivity;
import com.torleria.spointApp.ui.setting.SettingsActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The Profile tab: the signed-in user, today's route with its range bar, saved places, the links. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /**
     * All fix times and time labels are offsets from this single reading; 600000 ms is 10 minutes.
     */
    private static final long NOW = System.currentTimeMillis();
    private String me;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Main.grantAllLocation();
        me = Main.signedIn("+15550100700", "ann lee", 51.5, -0.1);
        // A real 8×8 PNG is written to the cache so the photo URL points to a file that can be
        // decoded.
        File photo = new File(SpointApplication.getInstance().getCacheDir(), "ann.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        User user = TestSupport.loadUser(me);
        user.setImageUrl(Uri.fromFile(photo).toString());
        TestSupport.storeUser(me, user);
        // mUser is reloaded after the store changes, so the screens read the user with the photo
        // URL set.
        SpointApplication.getInstance().mUser = TestSupport.loadUser(me);

        DatabaseRepository repository = SpointApplication.getInstance().databaseRepository;
        for (int i = 0; i < 4; i++) {
            LocationData fix = new LocationData();
            fix.setLatitude(51.40 + i * 0.01);
            fix.setLongitude(-0.1);
            // The four fixes run from 40 minutes before NOW (i = 0, latitude 51.40) to 10 minutes
            // before NOW (i = 3, latitude 51.43), 10 minutes and 0.01 degrees apart.
            fix.setTimestamp(NOW - (4 - i) * 600000L);
            repository.updateLocationData(me, Common.getCurrentDate(), fix).subscribe();
        }
        LocationData home = new LocationData();
        home.setLocationName("Home");
        home.setLatitude(51.45);
        home.setLongitude(-0.12);
        home.setRadius(150);
        // A saved place with a 150 m radius, expected later as a titled marker, a map circle and
        // the first row of location_rv.
        repository.setLocation(me, home).subscribe();
        // The repository writes are subscribed without waiting, so idling lets them complete
        // before any screen opens.
        TestSupport.idle();
    }

    private static List<LatLng> route(GoogleMap map) {
        // Fails unless exactly one polyline is drawn, so an old route left on the map would be
        // caught.
        assertEquals(1, map.getPolylines().size());
        return map.getPolylines().get(0).getPoints();
    }

    /**
     * The down, move and up events share one timestamp at y = 5; only x changes, moving a thumb
     * from fromX to toX.
     */
    private static void drag(View bar, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, toX, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, toX, 5, 0));
        TestSupport.idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theCountsShowAcceptedFollowersAndFollowing() {
        DatabaseRepository repository = SpointApplication.getInstance().databaseRepository;
        ContactRequest accepted = new ContactRequest();
        accepted.setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
        ContactRequest asked = new ContactRequest();
        asked.setRequestStatus(Constants.CONTACT_REQUEST_SEND);
        repository.setFollower(me, "followerOne", accepted).subscribe();
        repository.setFollower(me, "followerTwo", accepted).subscribe();
        // This request is only sent, not accepted, so it must not count.
        repository.setFollower(me, "askingOnly", asked).subscribe();
        repository.setFollowing(me, "followedOne", accepted).subscribe();
        MainActivity main = Main.open(new Intent());
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        TestSupport.idle();

        View view = Main.fragment(main, ProfileFragment.class).getView();
        // Two accepted followers show as "02", zero-padded, and the single accepted following
        // shows as "01".
        assertEquals("02", text(view, R.id.followers_count));
        assertEquals("01", text(view, R.id.following_count));
    }

    @Test
    public void theProfileTabShowsTheUserTheirRouteAndPlacesAndOpensTheirScreens() {
        MainActivity main = Main.open(new Intent());
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(2).select();
        TestSupport.idle();
        ProfileFragment profile = Main.fragment(main, ProfileFragment.class);
        View view = profile.getView();
        GoogleMap map = Main.map(profile.getChildFragmentManager().findFragmentById(R.id.mapContainer));

        assertEquals("Ann Lee", text(view, R.id.profile_name));
        assertEquals("Updated 1 min ago", text(view, R.id.address));
        // The test waits until the photo has been saved as a file named after the uid in the app's
        // files directory.
        TestSupport.await(() -> main.getFileStreamPath(me + ".png").exists());
        // Every fix is drawn in time order.
        assertEquals(List.of(new LatLng(51.40, -0.1), new LatLng(51.41, -0.1), new LatLng(51.42, -0.1), new LatLng(51.43, -0.1)), route(map));
        View bar = view.findViewById(R.id.range_seek_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(text(view, R.id.minValue1), text(view, R.id.minValue1).startsWith("Today "));
        // With the range bar untouched, the right label shows the last fix, 10 minutes before NOW.
        assertEquals(Common.getDate(NOW - 600000L, "hh:mm a"), text(view, R.id.maxValue1));
        Marker place = null;
        for (Marker marker : map.getMarkers()) {
            // The loop keeps the last marker titled "Home"; place stays null if there is none.
            place = "Home".equals(marker.getTitle()) ? marker : place;
        }
        assertEquals(new LatLng(51.45, -0.12), place.getPosition());
        assertEquals(150, map.getCircles().get(0).getRadius(), 0);
        assertEquals("Home", text(Main.item(view.findViewById(R.id.location_rv), 0), R.id.item_title));

        // The right thumb is dragged from the bar's right edge to its middle.
        drag(bar, bar.getWidth() - 1, bar.getWidth() / 2f);
        assertEquals("the route within the range", List.of(new LatLng(51.41, -0.1)), route(map));
        assertEquals("the user's photo pin marks its end", new LatLng(51.41, -0.1), map.getMarkers().get(0).getPosition());
        // 25 minutes before NOW is halfway between the first fix (40 minutes before) and the last
        // (10 minutes before), matching the drag to the middle.
        assertEquals(Common.getDate(NOW - 1500000L, "hh:mm a"), text(view, R.id.maxValue1));

        view.findViewById(R.id.view_history).performClick();
        nextIntent(main, TimelineHistoryActivity.class.getName());
        // View history passes the profile's user through the static mSelectedUser and not through
        // the intent.
        assertEquals(me, SpointApplication.mSelectedUser.getId());
        view.findViewById(R.id.followers_container).performClick();
        Intent followers = nextIntent(main, ContactsActivity.class.getName());
        assertEquals(me, followers.getStringExtra("userid"));
        // The followers screen gets the uid as "userid" and the followers path constant as its
        // screen title; the following screen gets the following path.
        assertEquals(Constants.FIREBASE_FOLLOWERS_PATH, followers.getStringExtra(Constants.SCREEN_TITLE));
        view.findViewById(R.id.following_container).performClick();
        assertEquals(Constants.FIREBASE_FOLLOWING_PATH, nextIntent(main, ContactsActivity.class.getName()).getStringExtra(Constants.SCREEN_TITLE));
        view.findViewById(R.id.settings).performClick();
        nextIntent(main, SettingsActivity.class.getName());

        tabs.getTabAt(1).select();
        TestSupport.idle();
        // After another tab is shown, the stored latitude is still 51.5 and not the trimmed
        // route's end at 51.41.
        assertEquals("the range bar leaves the live position alone", 51.5, TestSupport.loadUser(me).getLatitude(), 0);
    }

    /** A user without a photo still gets the profile's place and state lines. */
    @Test
    public void aUserWithoutAPhotoSeesTheirStateLine() {
        User user = TestSupport.loadUser(me);
        user.setImageUrl(null);
        TestSupport.storeUser(me, user);
        SpointApplication.getInstance().mUser = TestSupport.loadUser(me);
        MainActivity main = Main.open(new Intent());
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        TestSupport.idle();

        View view = Main.fragment(main, ProfileFragment.class).getView();
        assertTrue(text(view, R.id.locality_time), text(view, R.id.locality_time).startsWith("Stationary from"));
    }
}
