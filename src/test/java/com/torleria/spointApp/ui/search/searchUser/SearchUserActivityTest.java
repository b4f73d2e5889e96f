/*
 * Exercises Add Friends search: typed text filters users by name and by username, my own profile
 * is left out, and tapping a result's action either follows that user or opens a dialog about
 * their phone number. Each test opens the screen through search(), which starts it with a plain
 * intent, types the query and idles. Following notifies the target, and the kind of notification
 * depends on the flag that People.add received for that target.
 */
package com.torleria.spointApp.ui.search.searchUser;

import static com.torleria.spointApp.ui.People.assertShows;
import static com.torleria.spointApp.ui.People.followingOf;
import static com.torleria.spointApp.ui.People.notificationsOf;
import static com.torleria.spointApp.ui.People.question;
import static com.torleria.spointApp.ui.People.tap;
import static com.torleria.spointApp.ui.Screens.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.People;
import com.torleria.spointApp.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Add Friends: finding people by name or username and following them, as an add_friends link opens it. */
@RunWith(RobolectricTestRunner.class)
public class SearchUserActivityTest {

    private static final String MY_PHONE = "+15550107000";

    @Before
    public void setUp() {
        People.reset();
    }

    /**
     * Changes one field by loading the whole user, setting the phone and storing it back.
     */
    private static void setPhone(String uid, String phone) {
        User user = TestSupport.loadUser(uid);
        user.setPhoneNumber(phone);
        TestSupport.storeUser(uid, user);
    }

    /**
     * Idling after typing lets the query's results reach the list before the caller reads it.
     */
    private static SearchUserActivity search(String text) {
        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchUserActivity.class)).setup().get();
        type(search.getWindow().getDecorView(), R.id.search_edit, text);
        TestSupport.idle();
        return search;
    }

    @Test
    public void peopleAreFoundByNameThenUsernameWithoutMeAndABadNumberGetsTheDialog() {
        People.add("+15550107001", "ann lee", false);
        // anna noh is stored without a phone and ann twin with my own number; both still match
        // "Ann" and are listed.
        setPhone(People.add("+15550107002", "anna noh", false), null);
        setPhone(People.add("+15550107003", "ann twin", false), MY_PHONE);
        People.add("+15550107004", "lou park", false);
        // My own profile also matches "Ann" but must not appear.
        People.add(MY_PHONE, "anne may", false);
        People.signInAs(MY_PHONE);

        SearchUserActivity search = search("Ann");
        RecyclerView list = search.findViewById(R.id.notification_recycler_view);
        assertShows(list, "Ann Lee", "Ann Twin", "Anna Noh");
        tap(list, "Anna Noh", R.id.item_action);
        // A user with no phone number gets the enter-number dialog.
        assertEquals("Please enter your mobile number.", question());
        tap(list, "Ann Twin", R.id.item_action);
        // A user whose number equals mine gets the invalid-number dialog.
        assertEquals("Please enter a valid mobile number.", question());

        // Typed into the same screen; "lou_" finds Lou Park, whose name does not contain the
        // underscore, so the match comes from the username.
        type(search.getWindow().getDecorView(), R.id.search_edit, "lou_");
        assertShows(list, "Lou Park");
    }

    @Test
    public void followingTwoPeopleFromOneListNotifiesEachOnce() {
        String dee = People.add("+15550107005", "mo dee", false);
        // eve is added with true and dee with false; following dee is accepted directly, while eve
        // is left with a sent request.
        String eve = People.add("+15550107006", "mo eve", true);
        String me = People.add(MY_PHONE, "me tester", false);
        People.signInAs(MY_PHONE);
        RecyclerView list = search("mo").findViewById(R.id.notification_recycler_view);
        assertShows(list, "Mo Dee", "Mo Eve");

        tap(list, "Mo Dee", R.id.item_action);
        tap(list, "Mo Eve", R.id.item_action);

        // Only the follow of eve is pending.
        assertEquals(Constants.CONTACT_REQUEST_SEND, followingOf(me, eve).getRequestStatus());
        // Lets the follow writes and notifications finish before the stores are read.
        TestSupport.settle();
        assertEquals(Collections.singletonList(Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPTED_DIRECTLY), notificationsOf(dee));
        assertEquals(Collections.singletonList(Constants.NOTIFICATION_FOLLOWER_REQUEST), notificationsOf(eve));
        // dee's unread count is 1, matching the single notification.
        assertEquals(1, TestSupport.loadUser(dee).getUnreadNotification());
    }
}
