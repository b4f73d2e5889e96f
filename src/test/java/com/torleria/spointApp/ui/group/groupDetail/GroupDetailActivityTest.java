/*
 * Robolectric tests that reach a circle's details screen the way a user does. Each test seeds
 * circles through the Circles helpers, then openDetail builds the circles list, taps the first
 * row's location switch, and starts GroupDetailActivity from the intent that tap queued. The tests
 * check the member rows and button visibility, then drive accept, leave or delete, confirming
 * through the latest AlertDialog. They then wait on the stored circle and memberships.
 */
package com.torleria.spointApp.ui.group.groupDetail;

import static com.torleria.spointApp.ui.Screens.click;
import static com.torleria.spointApp.ui.Screens.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.circle.Circles;
import com.torleria.spointApp.ui.group.groupLocationSharing.GroupLocationSharingActivity;
import com.torleria.spointApp.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** A circle's details, opened from the "more" icon of the circle in my list of circles. */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Circles must be seeded before this is called: the list is built from stored circles, and
     * getChildAt(0) returns null on an empty list, so the tap below would throw.
     */
    private static ActivityController<GroupDetailActivity> openDetail() {
        GroupLocationSharingActivity circles = Robolectric.buildActivity(GroupLocationSharingActivity.class).setup().get();
        // Lets the list load its rows before row 0 is read.
        TestSupport.idle();
        RecyclerView rows = circles.findViewById(R.id.messagesList);
        rows.getChildAt(0).findViewById(R.id.location_switch).performClick();
        // The details screen is built from the intent the switch tap started, so whatever the list
        // put into it reaches the screen unchanged.
        ActivityController<GroupDetailActivity> detail = Robolectric.buildActivity(GroupDetailActivity.class,
                nextIntent(circles, GroupDetailActivity.class.getName())).setup();
        TestSupport.idle();
        return detail;
    }

    /**
     * Assumes the newest dialog is an androidx AlertDialog, since any other dialog fails the cast.
     * The idle afterwards lets the confirmed action run before the caller waits on its result.
     */
    private static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /**
     * Reads only positions 0 and 1, which fits the two-member circles these tests seed. The items
     * are compared against plain strings that carry the status suffix.
     */
    private static List<Object> rows(GroupDetailActivity screen) {
        ListView members = screen.findViewById(R.id.group_detail_members);
        return Arrays.asList(members.getItemAtPosition(0), members.getItemAtPosition(1));
    }

    @Test
    public void aPendingInviteIsAcceptedAndTheCircleLeft() {
        User ann = Circles.person("+15550106041", "Ann Lee", false);
        User me = Circles.me("+15550106040", "Bo Kim");
        // Ann is accepted and listed first, so her row reads "(Admin)". My CONTACT_REQUEST_SEND
        // entry reads "(Pending)", and while it is pending the leave button stays hidden.
        NewGroup circle = Circles.circle("Family", "FAM123", Circles.member(ann, Constants.CONTACT_REQUEST_ACCEPT),
                Circles.member(me, Constants.CONTACT_REQUEST_SEND));
        ActivityController<GroupDetailActivity> detail = openDetail();
        assertEquals(Arrays.asList("Ann Lee (Admin)", "Bo Kim (Pending)"), rows(detail.get()));
        assertEquals(View.GONE, detail.get().findViewById(R.id.group_detail_leave).getVisibility());

        click(detail.get(), R.id.group_detail_accept);
        // Acceptance is written asynchronously, so the test polls the stored membership rather
        // than asserting at once.
        TestSupport.await(() -> Circles.membership(me.getId(), circle.getKey()).getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT);
        // Circles.statuses gives "id:status" strings in stored order. After accepting, both
        // entries carry status 1.
        assertEquals(Arrays.asList(ann.getId() + ":1", me.getId() + ":1"), Circles.statuses(Circles.stored(circle.getKey())));
        GroupDetailActivity accepted = detail.get();
        // My row loses its "(Pending)" suffix, and the accept button is hidden from then on.
        assertEquals(Arrays.asList("Ann Lee (Admin)", "Bo Kim"), rows(accepted));
        assertEquals(View.GONE, accepted.findViewById(R.id.group_detail_accept).getVisibility());

        // Leaving asks for confirmation first. After the yes, the screen finishes, my membership
        // is removed, and the circle keeps only Ann.
        click(accepted, R.id.group_detail_leave);
        answerYes();
        TestSupport.await(accepted::isFinishing);
        assertNull(Circles.membership(me.getId(), circle.getKey()));
        assertEquals(Arrays.asList(ann.getId() + ":1"), Circles.statuses(Circles.stored(circle.getKey())));
    }

    @Test
    public void theAdminDeletesTheCircle() {
        User pia = Circles.person("+15550106042", "Pia Open", false);
        User me = Circles.me("+15550106043", "Bo Kim");
        NewGroup circle = Circles.circle("Family", "FAM123", Circles.member(me, Constants.CONTACT_REQUEST_ACCEPT),
                Circles.member(pia, Constants.CONTACT_REQUEST_ACCEPT));
        GroupDetailActivity detail = openDetail().get();
        assertEquals(View.GONE, detail.findViewById(R.id.group_detail_leave).getVisibility());

        click(detail, R.id.group_detail_delete);
        answerYes();
        TestSupport.await(detail::isFinishing);

        // Deleting removes the circle itself, each member's membership, and the last stored
        // circle, so the store ends empty.
        assertNull(Circles.stored(circle.getKey()));
        assertNull(Circles.membership(me.getId(), circle.getKey()));
        assertNull(Circles.membership(pia.getId(), circle.getKey()));
        assertTrue(Circles.storedCircles().isEmpty());
    }
}
