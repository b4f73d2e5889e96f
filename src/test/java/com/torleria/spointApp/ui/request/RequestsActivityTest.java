/*
 * Checks the incoming-requests screen for the signed-in user. It lists only pending requests, and
 * accepting or rejecting one changes the stored follow records, sends a push and records
 * notifications. Three people follow me: two with a sent request and one already accepted, so only
 * two rows show. A PushServer stays open for the whole screen so that each outgoing push can be
 * read with next(); try-with-resources closes it at the end.
 */
package com.torleria.spointApp.ui.request;

import static com.torleria.spointApp.ui.People.assertShows;
import static com.torleria.spointApp.ui.People.followerOf;
import static com.torleria.spointApp.ui.People.followingOf;
import static com.torleria.spointApp.ui.People.notificationsOf;
import static com.torleria.spointApp.ui.People.tap;
import static com.torleria.spointApp.ui.People.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.PushServer;
import com.torleria.spointApp.R;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.ui.People;
import com.torleria.spointApp.utils.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The requests waiting for my answer, opened from my profile's request icon. */
@RunWith(RobolectricTestRunner.class)
public class RequestsActivityTest {

    /**
     * Used both to add my own profile and to sign in as it.
     */
    private static final String MY_PHONE = "+15550110000";

    @Before
    public void setUp() {
        People.reset();
    }

    @Test
    public void acceptingUpdatesBothSidesNotifiesAndOffersFollowBackAndRejectingDropsTheRequest() throws Exception {
        String fay = People.add("+15550110001", "fay wu", false);
        String gus = People.add("+15550110002", "gus orr", false);
        String hal = People.add("+15550110003", "hal ito", false);
        String me = People.add(MY_PHONE, "me tester", true);
        People.follow(fay, me, Constants.CONTACT_REQUEST_SEND);
        People.follow(gus, me, Constants.CONTACT_REQUEST_SEND);
        // hal is already accepted, so hal must not be listed.
        People.follow(hal, me, Constants.CONTACT_REQUEST_ACCEPT);
        People.signInAs(MY_PHONE);
        try (PushServer pushes = new PushServer()) {
            RequestsActivity requests = Robolectric.buildActivity(RequestsActivity.class).setup().get();
            RecyclerView list = requests.findViewById(R.id.followers_recycler_view);
            // Stored lower-case names are shown capitalised.
            assertShows(list, "Fay Wu", "Gus Orr");

            tap(list, "Fay Wu", R.id.accept);
            // yes() returns the dialog's message, which is compared here.
            assertEquals("Do you want to accept Fay Wu request?", yes());
            // Accepting marks both sides accepted: my follower record for fay and fay's following
            // record for me.
            assertEquals(Constants.CONTACT_REQUEST_ACCEPT, followerOf(me, fay).getRequestStatus());
            assertEquals(Constants.CONTACT_REQUEST_ACCEPT, followingOf(fay, me).getRequestStatus());
            JSONObject push = pushes.next();
            // The null guard turns a missing push into an assertion failure rather than a
            // NullPointerException; the expected token is "token-" followed by fay's uid.
            assertEquals("token-" + fay, push == null ? null : push.getString("token"));
            assertEquals(Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPT, push.getString("type"));
            // A second dialog offers to follow back; confirming it makes me an accepted follower
            // of fay.
            assertEquals("Do you want to follow back?", yes());
            assertEquals(Constants.CONTACT_REQUEST_ACCEPT, followerOf(fay, me).getRequestStatus());
            // Polls until fay has two notifications: the acceptance, then the direct acceptance
            // from the follow-back, in that order.
            TestSupport.await(() -> notificationsOf(fay).size() == 2);
            assertEquals(Arrays.asList(Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPT,
                    Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPTED_DIRECTLY), notificationsOf(fay));

            tap(list, "Gus Orr", R.id.reject);
            assertEquals("Do you want to reject Gus Orr request?", yes());
            // Rejecting removes my follower record for gus instead of marking it rejected.
            assertNull(followerOf(me, gus));
            TestSupport.await(() -> notificationsOf(gus).size() == 1);
            assertEquals(Arrays.asList(Constants.NOTIFICATION_FOLLOWER_REQUEST_REJECT), notificationsOf(gus));
            // With no names given, the list must now be empty.
            assertShows(list);
        }
    }
}
