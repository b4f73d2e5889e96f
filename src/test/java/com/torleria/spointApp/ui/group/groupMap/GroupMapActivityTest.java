/*
 * Robolectric tests of a circle's map screen. They cover markers and slider cards for accepted
 * members only; marker and card taps that open a profile or a chat; location sharing switched off
 * in one circle; sharing kept after accepting an invite; a pending member sent back; the map
 * button toggling the bars; and the slider panning the camera. Some tests open the map by tapping
 * a row in the circles list. Others set SpointApplication.mSelectedGroupData and build
 * GroupMapActivity directly. mapOf reads the GoogleMap back through getMapAsync, and changing
 * viewer takes both TestSupport.signIn and a new mUser.
 */
package com.torleria.spointApp.ui.group.groupMap;

import static com.torleria.spointApp.ui.Screens.next;
import static com.torleria.spointApp.ui.Screens.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.circle.Circles;
import com.torleria.spointApp.ui.group.groupDetail.GroupDetailActivity;
import com.torleria.spointApp.ui.group.groupLocationSharing.GroupLocationSharingActivity;
import com.torleria.spointApp.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A circle's map, opened by tapping the circle in my list of circles. */
@RunWith(RobolectricTestRunner.class)
public class GroupMapActivityTest {

    /**
     * Set by each test that creates the signed-in user with Circles.me and read back in that same
     * test. JUnit makes a fresh instance per test, so it never carries over.
     */
    private User me;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Opens the map of my only circle from my list of circles. */
    private static GroupMapActivity openMap() {
        GroupLocationSharingActivity circles = Robolectric.buildActivity(GroupLocationSharingActivity.class).setup().get();
        TestSupport.idle();
        RecyclerView rows = circles.findViewById(R.id.messagesList);
        // A tap on the row itself, unlike a tap on its location switch, opens the map. This needs
        // at least one seeded circle.
        rows.getChildAt(0).performClick();
        return next(circles, GroupMapActivity.class);
    }

    private static GoogleMap mapOf(GroupMapActivity screen) {
        // A one-element array lets the callback lambda store the map. The idle makes the callback
        // run before returning; if it never fires, the result is null.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        TestSupport.idle();
        return map[0];
    }

    @Test
    public void acceptedMembersAreMarkersAndCardsAndTapsOpenTheProfileOrAChat() {
        User pia = Circles.person("+15550106031", "Pia Open", false);
        // Quin is only at CONTACT_REQUEST_SEND, so no marker or card is expected for Quin.
        User quin = Circles.person("+15550106032", "Quin Shut", true);
        me = Circles.me("+15550106030", "Bo Kim");
        Circles.circle("Family", "FAM123", Circles.member(me, Constants.CONTACT_REQUEST_ACCEPT),
                Circles.member(pia, Constants.CONTACT_REQUEST_ACCEPT), Circles.member(quin, Constants.CONTACT_REQUEST_SEND));

        GroupMapActivity screen = openMap();
        GoogleMap map = mapOf(screen);
        List<String> titles = new ArrayList<>();
        Marker piaMarker = null;
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
            // Keeps the marker titled "Pia Open"; the ternary keeps the earlier value for every
            // other marker.
            piaMarker = "Pia Open".equals(marker.getTitle()) ? marker : piaMarker;
        }
        // Sorted because the map's marker order is not part of what is checked.
        Collections.sort(titles);
        assertEquals("the pending member is left out", List.of("Bo Kim", "Pia Open"), titles);
        RecyclerView slider = screen.findViewById(R.id.group_user_slider);
        // Two cards, one for each accepted member: me and Pia.
        assertEquals(2, slider.getChildCount());

        // A marker tap starts the profile screen and leaves the tapped member in the static
        // SpointApplication.mSelectedUser, which is what the profile is checked by.
        map.clickMarker(piaMarker);
        nextIntent(screen, "com.torleria.spointApp.ui.userprofile.UserProfileActivity");
        assertEquals(pia.getId(), SpointApplication.mSelectedUser.getId());
        // My own card is titled with the item_you string and opens my profile. The other card
        // opens ChatActivity with the member's id and name as extras.
        for (int i = 0; i < slider.getChildCount(); i++) {
            TextView title = slider.getChildAt(i).findViewById(R.id.item_title);
            slider.getChildAt(i).performClick();
            if (title.getText().toString().equals(screen.getString(R.string.item_you))) {
                nextIntent(screen, "com.torleria.spointApp.ui.userprofile.UserProfileActivity");
                assertEquals(me.getId(), SpointApplication.mSelectedUser.getId());
            } else {
                Intent chat = nextIntent(screen, "com.torleria.spointApp.ui.chat.ChatActivity");
                assertEquals(pia.getId(), chat.getStringExtra("id"));
                assertEquals("Pia Open", chat.getStringExtra("name"));
            }
        }
    }

    /** The names on the map of the circle, opened as a tap on it in the list does. */
    private static List<String> markers(NewGroup circle) {
        // Sets the group a list tap would otherwise select. The markers are seen from whoever
        // SpointApplication's mUser is at that moment.
        SpointApplication.mSelectedGroupData = circle;
        GroupMapActivity screen = Robolectric.buildActivity(GroupMapActivity.class).setup().get();
        TestSupport.idle();
        List<String> titles = new ArrayList<>();
        for (Marker marker : mapOf(screen).getMarkers()) {
            titles.add(marker.getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void aMemberWhosePhotoDoesNotLoadStillHasAMarker() {
        User pia = Circles.person("+15550106037", "Pia Open", false);
        // The photo URL points at a file that cannot load. The user is stored again so the stored
        // copy carries it.
        pia.setImageUrl("file:///nowhere/pia.png");
        TestSupport.storeUser(pia.getId(), pia);
        me = Circles.me("+15550106038", "Bo Kim");
        Circles.circle("Family", "FAM123", Circles.member(me, Constants.CONTACT_REQUEST_ACCEPT),
                Circles.member(pia, Constants.CONTACT_REQUEST_ACCEPT));

        GroupMapActivity screen = openMap();
        // Lets the failed photo load finish, so the check covers the marker after the failure
        // rather than before it.
        TestSupport.settle();

        assertTrue(mapOf(screen).getMarkers().stream().anyMatch(marker -> "Pia Open".equals(marker.getTitle())));
    }

    @Test
    public void aMemberWhoStopsSharingInOneCircleLeavesOnlyThatCirclesMap() {
        User ann = Circles.person("+15550106035", "Ann Lee", false);
        me = Circles.me("+15550106036", "Bo Kim");
        NewGroup family = Circles.circle("Family", "FAM123", Circles.member(ann, Constants.CONTACT_REQUEST_ACCEPT),
                Circles.member(me, Constants.CONTACT_REQUEST_ACCEPT));
        NewGroup work = Circles.circle("Work", "WRK123", Circles.member(ann, Constants.CONTACT_REQUEST_ACCEPT),
                Circles.member(me, Constants.CONTACT_REQUEST_ACCEPT));
        GroupLocationSharingActivity circles = Robolectric.buildActivity(GroupLocationSharingActivity.class).setup().get();
        TestSupport.idle();
        RecyclerView rows = circles.findViewById(R.id.messagesList);
        // Rows are not assumed to be in any order: row 0 is only the fallback, and the row whose
        // title starts with "Family" replaces it.
        View familyRow = rows.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.name);
            familyRow = title.getText().toString().startsWith("Family") ? rows.getChildAt(i) : familyRow;
        }
        SwitchCompat mine = familyRow.findViewById(R.id.location_switch);
        assertTrue("a new member shares", mine.isShown() && mine.isChecked());

        // Tapping the switch opens the details screen, and the sharing toggle there is what turns
        // sharing off.
        mine.performClick();
        next(circles, GroupDetailActivity.class).findViewById(R.id.group_detail_location_sharing).performClick();
        // The stored flag changes asynchronously, so the test waits until my Family membership no
        // longer shares.
        TestSupport.await(() -> !Circles.membership(me.getId(), family.getKey()).getIsLocationSharing());

        // Both the auth user and mUser switch to Ann, so the two maps below are seen from her
        // side.
        TestSupport.signIn("+15550106035");
        SpointApplication.getInstance().mUser = ann;
        assertEquals(List.of("Ann Lee"), markers(family));
        assertEquals(List.of("Ann Lee", "Bo Kim"), markers(work));
    }

    @Test
    public void anInviteAcceptedOnTheDetailsKeepsSharingOnThatCirclesMap() {
        User ann = Circles.person("+15550106039", "Ann Lee", false);
        me = Circles.me("+15550106029", "Bo Kim");
        NewGroup family = Circles.circle("Family", "FAM123", Circles.member(ann, Constants.CONTACT_REQUEST_ACCEPT),
                Circles.member(me, Constants.CONTACT_REQUEST_SEND));
        GroupLocationSharingActivity circles = Robolectric.buildActivity(GroupLocationSharingActivity.class).setup().get();
        TestSupport.idle();
        ((RecyclerView) circles.findViewById(R.id.messagesList)).getChildAt(0).findViewById(R.id.location_switch).performClick();

        next(circles, GroupDetailActivity.class).findViewById(R.id.group_detail_accept).performClick();
        TestSupport.await(() -> Circles.membership(me.getId(), family.getKey()).getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT);
        // Lets any follow-up writes after acceptance finish before the sharing flag is read.
        TestSupport.settle();

        assertTrue(Circles.membership(me.getId(), family.getKey()).getIsLocationSharing());
        TestSupport.signIn("+15550106039");
        SpointApplication.getInstance().mUser = ann;
        assertEquals(List.of("Ann Lee", "Bo Kim"), markers(family));
    }

    @Test
    public void aCircleIAmNotAcceptedInSendsMeBack() {
        User ann = Circles.person("+15550106033", "Ann Lee", false);
        me = Circles.me("+15550106034", "Bo Kim");
        Circles.circle("Family", "FAM123", Circles.member(ann, Constants.CONTACT_REQUEST_ACCEPT),
                Circles.member(me, Constants.CONTACT_REQUEST_SEND));

        GroupMapActivity screen = openMap();

        assertTrue(screen.isFinishing());
    }

    @Test
    public void theMapButtonHidesAndShowsTheBarsBeforeAnyMembersLoad() {
        me = Circles.me("+15550106041", "Bo Kim");
        // With no selected group, no members load. The button is exercised on an empty map.
        SpointApplication.mSelectedGroupData = null;
        GroupMapActivity screen = Robolectric.buildActivity(GroupMapActivity.class).setup().get();
        View slider = screen.findViewById(R.id.group_user_slider);

        // The first tap hides the slider and the toolbar; the second shows the slider again.
        screen.findViewById(R.id.location_image_view).performClick();
        assertEquals(View.GONE, slider.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.toolbar).getVisibility());
        screen.findViewById(R.id.location_image_view).performClick();
        assertEquals(View.VISIBLE, slider.getVisibility());
    }

    /** A circle of me and five others, each at its own latitude, keyed by the name its card shows. */
    private static Map<String, Double> circleOfSix() {
        Map<String, Double> latitudes = new HashMap<>();
        List<User> people = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            User person = i < 6 ? Circles.person("+1555010605" + i, "Member " + i, false) : Circles.me("+15550106056", "Bo Kim");
            person.setLatitude(10 + i);
            person.setLongitude(20);
            TestSupport.storeUser(person.getId(), person);
            latitudes.put(i < 6 ? "Member " + i : SpointApplication.getInstance().getString(R.string.item_you), 10.0 + i);
            people.add(person);
        }
        SpointApplication.getInstance().mUser = TestSupport.loadUser(people.get(5).getId());
        SpointApplication.mSelectedGroupData = Circles.circle("Family", "FAM123", people.stream()
                .map(person -> Circles.member(person, Constants.CONTACT_REQUEST_ACCEPT)).toArray(GroupMember[]::new));
        return latitudes;
    }

    /** A finger drawn across the slider from fromX to toX and held still before it lifts, so it does not fling. */
    private static void drag(RecyclerView slider, float fromX, float toX) {
        // Down at fromX, move to toX at +100 ms, then up at toX at +1000 ms, all on the slider's
        // vertical middle. The 900 ms of holding still before the lift keeps the release speed
        // near zero. For example, drag(slider, 300, 150) moves the cards 150 px left without a
        // fling.
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, toX, y, 0));
        TestSupport.idle();
    }

    /** The latitude of the member whose card the slider shows first (or last) in full. */
    private static double wholeCard(RecyclerView slider, Map<String, Double> latitudes, boolean first) {
        // Assumes a LinearLayoutManager and at least one fully visible card. A title missing from
        // the map gives null, which fails when it is unboxed to double.
        LinearLayoutManager cards = (LinearLayoutManager) slider.getLayoutManager();
        View card = cards.findViewByPosition(first ? cards.findFirstCompletelyVisibleItemPosition()
                : cards.findLastCompletelyVisibleItemPosition());
        return latitudes.get(((TextView) card.findViewById(R.id.item_title)).getText().toString());
    }

    @Test
    public void theSliderPansToTheWholeCardOnTheSideItCameFromAlsoAfterComingBack() {
        Map<String, Double> latitudes = circleOfSix();
        ActivityController<GroupMapActivity> controller = Robolectric.buildActivity(GroupMapActivity.class).setup();
        TestSupport.idle();
        GroupMapActivity screen = controller.get();
        GoogleMap map = mapOf(screen);
        RecyclerView slider = screen.findViewById(R.id.group_user_slider);

        drag(slider, 300, 150);
        // After a leftward drag, the camera targets the latitude of the first fully visible card,
        // to within 1e-9.
        assertEquals(wholeCard(slider, latitudes, true), map.getCameraPosition().target.latitude, 1e-9);

        // a profile opened from the map, then closed
        controller.pause().stop().restart().start().resume();
        // Lets the screen finish its restart work before the slider is dragged again.
        TestSupport.idle();
        drag(slider, 150, 300);
        // After a rightward drag, the camera targets the last fully visible card, which shows the
        // panning still works after the lifecycle round trip.
        assertEquals(wholeCard(slider, latitudes, false), map.getCameraPosition().target.latitude, 1e-9);
    }
}
