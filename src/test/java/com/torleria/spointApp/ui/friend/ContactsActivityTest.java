/*
 * Exercises the contacts screen, whose pager holds suggestions at index 0, followers at 1 and
 * following at 2, opened from a user's profile or directly by intent. Each test uses the People
 * helpers to lay out a small follow graph, sign in as MY_PHONE and open the screen, then checks
 * rows by display name. The tests cover which page opens, search filtering, suggestions drawn from
 * friends' follows, pages that survive recreation, a row shown again after layout passes, and the
 * accept, remove, unfollow and cancel actions with their confirm dialogs, stored records and
 * notifications.
 */
package com.torleria.spointApp.ui.friend;

import static com.torleria.spointApp.ui.People.assertShows;
import static com.torleria.spointApp.ui.People.followerOf;
import static com.torleria.spointApp.ui.People.followingOf;
import static com.torleria.spointApp.ui.People.notificationsOf;
import static com.torleria.spointApp.ui.People.page;
import static com.torleria.spointApp.ui.People.profile;
import static com.torleria.spointApp.ui.People.tap;
import static com.torleria.spointApp.ui.People.yes;
import static com.torleria.spointApp.ui.Screens.click;
import static com.torleria.spointApp.ui.Screens.next;
import static com.torleria.spointApp.ui.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torleria.spointApp.PushServer;
import com.torleria.spointApp.R;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.ui.People;
import com.torleria.spointApp.ui.userprofile.UserProfileActivity;
import com.torleria.spointApp.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** The Suggestions / Followers / Following pages, opened from a profile. */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    private static final String MY_PHONE = "+15550109000";
    /**
     * Shorthands for the accepted and sent request states passed to People.follow.
     */
    private static final int ACCEPT = Constants.CONTACT_REQUEST_ACCEPT;
    private static final int SEND = Constants.CONTACT_REQUEST_SEND;

    @Before
    public void setUp() {
        // Runs before each test so every test builds its graph from People's reset state.
        People.reset();
    }

    /** Types into the search field of the page at index. */
    private static void filter(ContactsActivity screen, int index, String text) {
        // index is the pager page: 0 suggestions, 1 followers, 2 following.
        type(People.pageView(screen, index), R.id.search_edit, text);
    }

    @Test
    public void eachPageOpensAsAskedFiltersAsTypedAndSuggestsWhomFourFriendsFollow() {
        // Names are added in lower case, and the pages show them title-cased, as the assertions
        // below expect.
        String bob = People.add("+15550109001", "bob ray", false);
        String cy = People.add("+15550109002", "cy moss", false);
        String dan = People.add("+15550109003", "dan ott", false);
        String eli = People.add("+15550109004", "eli park", false);
        String fox = People.add("+15550109005", "fox hill", false);
        String zed = People.add("+15550109006", "zed cole", false);
        String kim = People.add("+15550109007", "kim lowe", false);
        // Cy and Dan follow Bob, and Bob follows Eli and Fox, so Bob's followers page shows Cy and
        // Dan and his following page shows Eli and Fox.
        People.follow(cy, bob, ACCEPT);
        People.follow(dan, bob, ACCEPT);
        People.follow(bob, eli, ACCEPT);
        People.follow(bob, fox, ACCEPT);
        // All four friends follow Zed but only the first follows Kim, so after befriending them
        // Zed is suggested and Kim is not.
        String[] friends = new String[4];
        for (int i = 0; i < 4; i++) {
            // Phones +15550109020 to +15550109023, named friend a to friend d.
            friends[i] = People.add("+1555010902" + i, "friend " + (char) ('a' + i), false);
            People.follow(friends[i], zed, ACCEPT);
        }
        People.follow(friends[0], kim, ACCEPT);
        People.add(MY_PHONE, "me tester", false);
        People.signInAs(MY_PHONE);
        for (String friend : friends) {
            People.befriend(friend);
        }
        UserProfileActivity profile = profile(bob);

        click(profile, R.id.followers_container);
        ContactsActivity followers = next(profile, ContactsActivity.class);
        // Tapping followers opens the pager at index 1, and tapping following below opens it at 2.
        assertEquals(1, ((ViewPager) followers.findViewById(R.id.contactsPager)).getCurrentItem());
        assertShows(page(followers, 1), "Cy Moss", "Dan Ott");
        // Typing cy leaves only Cy Moss, since Dan Ott no longer matches.
        filter(followers, 1, "cy");
        assertShows(page(followers, 1), "Cy Moss");

        // The profile activity is still usable, so its following link is clicked without going
        // back.
        click(profile, R.id.following_container);
        ContactsActivity following = next(profile, ContactsActivity.class);
        assertEquals(2, ((ViewPager) following.findViewById(R.id.contactsPager)).getCurrentItem());
        assertShows(page(following, 2), "Eli Park", "Fox Hill");
        filter(following, 2, "fo");
        assertShows(page(following, 2), "Fox Hill");

        ((TabLayout) following.findViewById(R.id.contactsTabs)).getTabAt(0).select();
        // Selecting tab 0 shows the suggestions page.
        assertShows(page(following, 0), "Zed Cole");
        filter(following, 0, "kim");
        // No names given, so the list must be empty, because Kim is followed by only one of the
        // four friends.
        assertShows(page(following, 0));
    }

    @Test
    public void theFollowerAndFollowingPagesKeepTheirUserWhenTheScreenIsRecreated() {
        String bob = People.add("+15550109001", "bob ray", false);
        String cy = People.add("+15550109002", "cy moss", false);
        String eli = People.add("+15550109004", "eli park", false);
        People.follow(cy, bob, ACCEPT);
        People.follow(bob, eli, ACCEPT);
        People.add(MY_PHONE, "me tester", false);
        People.signInAs(MY_PHONE);
        // Opened directly by intent with Bob's id and the followers path as title, which shows the
        // followers page at index 1.
        Intent bobsFollowers = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class)
                .putExtra("userid", bob).putExtra(Constants.SCREEN_TITLE, Constants.FIREBASE_FOLLOWERS_PATH);
        ActivityController<ContactsActivity> screen = Robolectric.buildActivity(ContactsActivity.class, bobsFollowers).setup();
        assertShows(page(screen.get(), 1), "Cy Moss");

        // recreate destroys and rebuilds the activity; both pages must still list Bob's people
        // afterwards.
        screen.recreate();
        assertShows(page(screen.get(), 1), "Cy Moss");
        assertShows(page(screen.get(), 2), "Eli Park");
    }

    @Test
    public void aRowShownAgainWhileAnotherUsersBlockIsCheckedStaysShown() {
        // With the block between Fox and me, Bob's following list hides Fox and shows only Eli.
        String bob = People.add("+15550109041", "bob ray", false);
        String fox = People.add("+15550109043", "fox hill", false);
        People.follow(bob, fox, ACCEPT);
        People.follow(bob, People.add("+15550109042", "eli park", false), ACCEPT);
        String me = People.add(MY_PHONE, "me tester", false);
        People.block(fox, me);
        People.signInAs(MY_PHONE);
        UserProfileActivity profile = profile(bob);
        click(profile, R.id.following_container);
        View page = People.pageView(next(profile, ContactsActivity.class), 2);
        RecyclerView following = page.findViewById(R.id.followers_recycler_view);
        assertShows(following, "Eli Park");

        // Clearing the search and then typing el, with a layout pass after each, rebinds Eli's row
        // while Fox's block is being checked; Eli's row must still be shown.
        type(page, R.id.search_edit, "");
        layOut(following);
        type(page, R.id.search_edit, "el");
        layOut(following);
        assertShows(following, "Eli Park");
    }

    /** Lays the list out as a frame does, without running what it started. */
    private static void layOut(RecyclerView list) {
        // Exact 480 by 2000 specs give the list a nonzero frame, so measure and layout bind its
        // visible rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    @Test
    public void onMyListsAcceptingNotifiesAndRemovingUnfollowingAndCancellingEndTheFollow() throws Exception {
        String fay = People.add("+15550109011", "fay wu", false);
        String hal = People.add("+15550109012", "hal ito", false);
        String ivy = People.add("+15550109013", "ivy ng", false);
        String jon = People.add("+15550109014", "jon roe", true);
        String me = People.add(MY_PHONE, "me tester", true);
        People.follow(fay, me, SEND);
        People.follow(hal, me, ACCEPT);
        People.follow(me, ivy, ACCEPT);
        People.follow(me, jon, SEND);
        People.signInAs(MY_PHONE);
        UserProfileActivity profile = profile(me);
        click(profile, R.id.followers_container);
        ContactsActivity contacts = next(profile, ContactsActivity.class);
        RecyclerView followers = page(contacts, 1);
        RecyclerView following = page(contacts, 2);
        assertShows(followers, "Fay Wu", "Hal Ito");
        assertShows(following, "Ivy Ng", "Jon Roe");

        // try-with-resources closes the push server once the accept checks are done, before the
        // other actions run.
        try (PushServer pushes = new PushServer()) {
            tap(followers, "Fay Wu", R.id.accept);
            // The confirm dialog's text is checked, and the records read after it show the accept
            // applied on both sides.
            assertEquals("Do you want to accept Fay Wu request?", yes());
            assertEquals(ACCEPT, followerOf(me, fay).getRequestStatus());
            assertEquals(ACCEPT, followingOf(fay, me).getRequestStatus());
            // Accepting sends a push addressed to Fay's token, which is token- followed by her id.
            assertEquals("token-" + fay, pushes.next().getString("token"));
            TestSupport.await(() -> notificationsOf(fay).size() == 1);
            assertEquals(Collections.singletonList(Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPT), notificationsOf(fay));
            // A follow-back question is shown after the accept.
            assertEquals("Do you want to follow back?", People.question());
        }

        tap(followers, "Hal Ito", R.id.remove);
        assertEquals("Do you want to remove Hal Ito?", yes());
        // Removing a follower deletes the record and drops the row.
        assertNull(followerOf(me, hal));
        assertShows(followers, "Fay Wu");

        tap(following, "Ivy Ng", R.id.follow);
        assertEquals("Do you want to unfollow Ivy Ng?", yes());
        // Unfollowing deletes my following record.
        assertNull(followingOf(me, ivy));
        tap(following, "Jon Roe", R.id.cancel);
        assertEquals("Do you want to cancel request?", yes());
        // Cancelling a pending request deletes it from Jon's followers and leaves Jon one reject
        // notification.
        assertNull(followerOf(jon, me));
        TestSupport.await(() -> notificationsOf(jon).size() == 1);
        assertEquals(Collections.singletonList(Constants.NOTIFICATION_FOLLOWER_REQUEST_REJECT), notificationsOf(jon));
        // Both following rows are gone, so the page is empty.
        assertShows(following);
    }
}
