/*
 * Robolectric tests of the home fragment inside MainActivity, run against accounts rebuilt by
 * setUp before each test: the circle drop-down, the markers and member cards for the picked
 * circle, the buttons that start other screens, and the map-style sheet. Each test opens
 * MainActivity through Main.open, finds the fragment and its GoogleMap through the helpers below,
 * and drives the views with performClick. Every click is followed by TestSupport.idle, so posted
 * work has run before any assertion reads the views, the map or the stored user.
 */
package com.torleria.spointApp.ui.main.home;

import static com.torleria.spointApp.ui.Screens.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.main.Main;
import com.torleria.spointApp.ui.circle.ChooseCircleNameActivity;
import com.torleria.spointApp.ui.circle.joinCircle.JoinCircleActivity;
import com.torleria.spointApp.ui.faq.FaqActivity;
import com.torleria.spointApp.ui.main.MainActivity;
import com.torleria.spointApp.ui.notification.NotificationsActivity;
import com.torleria.spointApp.ui.sos.SOSActivity;
import com.torleria.spointApp.ui.userprofile.UserProfileActivity;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The Home tab: the circle drop-down, the members on the map and in the card strip, the buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private String me;
    private String bo;
    private String cy;

    @Before
    public void setUp() {
        // The store is wiped first, so the users, circles and counts below are the only data each
        // test sees.
        TestSupport.reset();
        Main.grantAllLocation();
        // bo and cy are created before me, and me is created last; the assertions treat me as the
        // viewer, whose own card reads "You".
        bo = TestSupport.signIn("+15550100511");
        Main.user(bo, "bo kim", 51.51, -0.1);
        cy = TestSupport.signIn("+15550100512");
        Main.user(cy, "cy park", 51.52, -0.1);
        me = Main.signedIn("+15550100510", "ann lee", 51.5, -0.1);
    }

    /**
     * Main.fragment looks the HomeFragment up inside the given activity; every test reads its
     * views through this.
     */
    private static HomeFragment home(MainActivity main) {
        return Main.fragment(main, HomeFragment.class);
    }

    /**
     * The map is a child fragment of the home fragment with the id R.id.map, so it is found
     * through the child fragment manager rather than the activity's manager.
     */
    private static GoogleMap map(HomeFragment home) {
        return Main.map(home.getChildFragmentManager().findFragmentById(R.id.map));
    }

    /**
     * Reads the TextView with the given id from every adapter position in order, so a list can be
     * compared with List.of as a whole, ordering included.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) Main.item(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * The titles come back in the map's marker order; the tests rely on that order, for example
     * when they compare the markers as ["Ann Lee", "Bo Kim"].
     */
    private static List<String> markers(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private static void click(HomeFragment home, int id) {
        // The idle after the click lets any work posted by the listener finish before the caller
        // asserts.
        home.getView().findViewById(id).performClick();
        TestSupport.idle();
    }

    /** Opens the drop-down and picks the circle titled title. */
    private static void pick(HomeFragment home, String title) {
        click(home, R.id.add_family_container);
        RecyclerView circles = home.getView().findViewById(R.id.group_rv);
        // The row index is found by its visible label; a title that is not in the list gives
        // indexOf -1.
        Main.item(circles, texts(circles, R.id.name).indexOf(title)).performClick();
        TestSupport.idle();
    }

    @Test
    public void theAcceptedCirclesFillTheDropDownAndThePickedOneFillsTheMapAndTheCards() {
        HomeFragment home = home(Main.open(new Intent()));
        // Before the user belongs to any circle, the drop-down label reads "Create Circle" and the
        // map shows only the user's own marker.
        assertEquals("Create Circle", ((TextView) home.getView().findViewById(R.id.search_text)).getText().toString());
        assertEquals(List.of("Ann Lee"), markers(map(home)));
        assertEquals(List.of("You"), texts(home.getView().findViewById(R.id.user_recycler_view), R.id.item_title));
        // The stored latitude must still be the 51.5 given to Main.signedIn after the map is
        // drawn.
        assertEquals("drawing the user leaves their stored position alone", 51.5, TestSupport.loadUser(me).getLatitude(), 0);

        // The first uid after the title is the circle's creator and each later uid is followed by
        // a 1 or a 0; "Work" gives me a 0.
        Main.circle("Family", me, me, 1, bo, 1, cy, 0);
        Main.circle("Club", cy, cy, 1, me, 1);
        Main.circle("Work", cy, cy, 1, me, 0);
        // The circles are written after the first screen was built, so a fresh MainActivity is
        // opened to read them.
        home = home(Main.open(new Intent()));
        click(home, R.id.add_family_container);
        List<String> circles = texts(home.getView().findViewById(R.id.group_rv), R.id.name);
        assertEquals(2, circles.size());
        // Family is labelled Admin because me created it, and it counts 3 members including cy's 0
        // entry; Club, created by cy, has no Admin label; Work is left out entirely.
        assertTrue(circles.toString(), circles.containsAll(List.of("Family (Admin - 3 members)", "Club (2 members)")));

        pick(home, "Family (Admin - 3 members)");
        assertEquals("Family", ((TextView) home.getView().findViewById(R.id.search_text)).getText().toString());
        assertEquals(View.GONE, home.getView().findViewById(R.id.circle_container).getVisibility());
        // Picking Family gives markers only for me and bo, the members carrying a 1; cy's 0 entry
        // is not drawn. The second marker sits at bo's latitude of 51.51.
        assertEquals(List.of("Ann Lee", "Bo Kim"), markers(map(home)));
        assertEquals(51.51, map(home).getMarkers().get(1).getPosition().latitude, 0.0001);
        assertEquals(List.of("You", "Bo Kim", "Add friends"), texts(home.getView().findViewById(R.id.user_recycler_view), R.id.item_title));

        pick(home, "Club (2 members)");
        // In Club the creator cy comes first, on the map and in the cards, and no "Add friends"
        // card follows.
        assertEquals(List.of("Cy Park", "Ann Lee"), markers(map(home)));
        assertEquals(List.of("Cy Park", "You"), texts(home.getView().findViewById(R.id.user_recycler_view), R.id.item_title));
    }

    @Test
    public void theHomeButtonsOpenTheirScreensAndTheMapStyleIsKept() {
        User stored = TestSupport.loadUser(me);
        stored.setUnreadNotification(2);
        TestSupport.storeUser(me, stored);
        // The count is written to the store and mUser is reloaded before the screen opens, so the
        // badge reads "2".
        SpointApplication.getInstance().mUser = TestSupport.loadUser(me);
        MainActivity main = Main.open(new Intent());
        HomeFragment home = home(main);
        assertEquals("2", ((TextView) home.getView().findViewById(R.id.notification_badge)).getText().toString());

        click(home, R.id.create_circle_container);
        // With no circle yet, Create Circle starts ChooseCircleNameActivity and passes a preset
        // name list.
        assertNotNull(nextIntent(main, ChooseCircleNameActivity.class.getName()).getStringArrayListExtra(Constants.PRESET_LIST));
        click(home, R.id.join_circle_container);
        nextIntent(main, JoinCircleActivity.class.getName());
        click(home, R.id.fab_notification);
        nextIntent(main, NotificationsActivity.class.getName());
        // Opening the notifications also resets the stored unread count from 2 to 0.
        assertEquals(0, TestSupport.loadUser(me).getUnreadNotification());
        click(home, R.id.fab_search);
        // The -1 default makes a missing REDIRECT_FOR_FAQ extra fail the check instead of reading
        // as 0.
        assertEquals(0, nextIntent(main, FaqActivity.class.getName()).getIntExtra(Constants.REDIRECT_FOR_FAQ, -1));
        click(home, R.id.fab_sos);
        nextIntent(main, SOSActivity.class.getName());

        click(home, R.id.fab_map);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.retro_mode).performClick();
        TestSupport.idle();
        // Picking the retro row in the map sheet saves display_setting 1, applies the retrostyle
        // JSON to the map and closes the sheet.
        assertEquals(1, SharedPrefs.loadPref(main, "display_setting", 0));
        assertEquals(MapStyleOptions.loadRawResourceStyle(main, R.raw.retrostyle).getJson(), map(home).getMapStyle().getJson());
        assertTrue(!sheet.isShowing());

        Main.circle("Family", me, me, 1);
        // A new MainActivity must read the saved preference and apply the same style again.
        main = Main.open(new Intent());
        assertEquals("a new screen keeps the style", MapStyleOptions.loadRawResourceStyle(main, R.raw.retrostyle).getJson(),
                map(home(main)).getMapStyle().getJson());
        click(home(main), R.id.create_circle_container);
        // Once the user has one circle, Create Circle shows a dialog with a subscription button
        // and starts no activity.
        assertNotNull("a free user with a circle is offered premium", ShadowDialog.getLatestDialog().findViewById(R.id.subscription_btn));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tappingAMembersMarkerOrCardOpensTheirProfile() {
        Main.circle("Family", me, me, 1, bo, 1);
        MainActivity main = Main.open(new Intent());
        HomeFragment home = home(main);

        GoogleMap map = map(home);
        // The marker is found by its title, because its index depends on the marker order.
        map.clickMarker(map.getMarkers().get(markers(map).indexOf("Bo Kim")));
        nextIntent(main, UserProfileActivity.class.getName());
        assertEquals(bo, SpointApplication.mSelectedUser.getId());

        // Clearing the selection proves that the card click sets it again and does not just keep
        // the value left by the marker click.
        SpointApplication.mSelectedUser = null;
        // Card 1 is bo, because card 0 is the viewer's own "You" card.
        Main.item(home.getView().findViewById(R.id.user_recycler_view), 1).performClick();
        nextIntent(main, UserProfileActivity.class.getName());
        assertEquals(bo, SpointApplication.mSelectedUser.getId());
    }
}
