package com.torleria.spointApp.ui.block;

import static com.torleria.spointApp.ui.People.assertShows;
import static com.torleria.spointApp.ui.People.page;
import static com.torleria.spointApp.ui.People.yes;
import static com.torleria.spointApp.ui.Screens.next;
import static com.torleria.spointApp.ui.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.ui.People;
import com.torleria.spointApp.ui.friend.ContactsActivity;
import com.torleria.spointApp.ui.main.MainActivity;
import com.torleria.spointApp.ui.search.searchUser.SearchUserActivity;
import com.torleria.spointApp.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The users I blocked: hidden from my lists and searches until unblocked from Settings. */
@RunWith(RobolectricTestRunner.class)
public class BlockUserActivityTest {

    /**
     * The signed-in user's phone, passed to both People.add and People.signInAs so that both calls
     * refer to the same person.
     */
    private static final String MY_PHONE = "+15550111000";

    @Before
    public void setUp() {
        // Clears what People stored, so that users, follows and blocks from one test do not carry
        // into the next.
        People.reset();
    }

    /**
     * Opens ContactsActivity straight on my followers list, chosen by the "userid" extra and a
     * title extra set to the followers path constant.
     */
    private static ContactsActivity myFollowers(String me) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class)
                .putExtra("userid", me).putExtra(Constants.SCREEN_TITLE, Constants.FIREBASE_FOLLOWERS_PATH);
        return Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
    }

    @Test
    public void aBlockedUserIsHiddenFromFollowersAndSearchUntilUnblocked() {
        // Both names contain "kay", so a search for it would match both of them if neither were
        // hidden.
        String kay = People.add("+15550111001", "kay ames", false);
        String lee = People.add("+15550111002", "kay lee", false);
        String me = People.add(MY_PHONE, "me tester", false);
        People.follow(kay, me, Constants.CONTACT_REQUEST_ACCEPT);
        People.follow(lee, me, Constants.CONTACT_REQUEST_ACCEPT);
        // Both users follow me with accepted status, so the block is the only thing that sets kay
        // apart from lee.
        People.block(me, kay);
        People.signInAs(MY_PHONE);
        // The add_friends link is the Intent's data, and with it MainActivity starts
        // SearchUserActivity, which next() then checks against the manifest and builds.
        Intent addFriendsLink = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setData(Uri.parse("https://app.example/add_friends"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, addFriendsLink).setup().get();
        TestSupport.idle();

        SearchUserActivity search = next(main, SearchUserActivity.class);
        type(search.getWindow().getDecorView(), R.id.search_edit, "kay");
        // Kay Ames also matches "kay", but only Kay Lee is expected because the other is blocked.
        assertShows(search.findViewById(R.id.notification_recycler_view), "Kay Lee");
        assertShows(page(myFollowers(me), 1), "Kay Lee");

        // Built without extras; its list holds the users the signed-in user has blocked, shown by
        // display name.
        BlockUserActivity blocked = Robolectric.buildActivity(BlockUserActivity.class).setup().get();
        TestSupport.idle();
        ListView list = blocked.findViewById(R.id.block_user_list);
        assertEquals("Kay Ames", list.getAdapter().getItem(0));
        // Tapping row 0 raises a confirmation whose text must name the user; after yes() the list
        // must be empty.
        list.performItemClick(null, 0, 0);
        assertEquals("Do you want to unblock Kay Ames?", yes());
        assertEquals(0, list.getAdapter().getCount());
        // Kay must also be gone from the static MainActivity.mBlockerIds set, and the followers
        // screen, rebuilt afterwards, must list both people.
        assertFalse(MainActivity.mBlockerIds.contains(kay));
        assertShows(page(myFollowers(me), 1), "Kay Ames", "Kay Lee");
    }
}
