package com.torleria.spointApp.ui.group.groupLocationSharing;

import static com.torleria.spointApp.ui.Screens.click;
import static com.torleria.spointApp.ui.Screens.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.PushServer;
import com.torleria.spointApp.R;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.circle.Circles;
import com.torleria.spointApp.ui.search.selectUser.SelectUserActivity;
import com.torleria.spointApp.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** My circles, each with my location sharing there, as the circles list (NewGroupFragment) shows them. */
@RunWith(RobolectricTestRunner.class)
public class GroupLocationSharingActivityTest {

    /**
     * Created in setUp after TestSupport.reset and closed in tearDown, so it lives for exactly one
     * test.
     */
    private PushServer pushServer;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        pushServer = new PushServer();
    }

    @After
    public void tearDown() {
        pushServer.close();
    }

    /**
     * Seed circles before calling this: the list reads stored data when it is set up. The idle
     * lets the rows load.
     */
    private static GroupLocationSharingActivity open() {
        GroupLocationSharingActivity circles = Robolectric.buildActivity(GroupLocationSharingActivity.class).setup().get();
        TestSupport.idle();
        return circles;
    }

    @Test
    public void theCountShowsTheInvitesIHaveNotAnswered() {
        User ann = Circles.person("+15550106052", "Ann Lee", false);
        User me = Circles.me("+15550106053", "Bo Kim");
        // Only Family holds me at CONTACT_REQUEST_SEND. Friends has me accepted, and Work has me
        // as its only member. So three rows are expected with a count of "1".
        Circles.circle("Family", "FAM123", Circles.member(ann, Constants.CONTACT_REQUEST_ACCEPT),
                Circles.member(me, Constants.CONTACT_REQUEST_SEND));
        Circles.circle("Friends", "FRI123", Circles.member(ann, Constants.CONTACT_REQUEST_ACCEPT),
                Circles.member(me, Constants.CONTACT_REQUEST_ACCEPT));
        Circles.circle("Work", "WRK123", Circles.member(me, Constants.CONTACT_REQUEST_ACCEPT));

        GroupLocationSharingActivity circles = open();

        // Every circle gets a row, including the one whose invite is still unanswered.
        assertEquals(3, ((RecyclerView) circles.findViewById(R.id.messagesList)).getAdapter().getItemCount());
        assertEquals("1", ((TextView) circles.findViewById(R.id.group_requests_count)).getText().toString());
    }

    @Test
    public void aCircleMadeFromTheListGetsAnInviteCodeAndTellsItsMember() {
        User pia = Circles.person("+15550106054", "Pia Open", false);
        User me = Circles.me("+15550106055", "Bo Kim");
        Circles.follows(me.getId(), pia);
        GroupLocationSharingActivity circles = open();

        click(circles, R.id.settings);
        // The settings button starts the picker for a result. The test builds the picker from that
        // intent and later hands back RESULT_OK with null data, so the list screen must learn the
        // chosen users some other way than the result intent.
        Intent pick = shadowOf(circles).getNextStartedActivityForResult().intent;
        SelectUserActivity select = Robolectric.buildActivity(SelectUserActivity.class, pick).setup().get();
        TestSupport.idle();
        ((ListView) select.findViewById(R.id.select_user_list)).performItemClick(null, 0, 0);
        click(select, R.id.select_user_done);
        // Delivering the result is what makes the list show the name dialog read next.
        shadowOf(circles).receiveResult(pick, Activity.RESULT_OK, null);
        TestSupport.idle();
        Dialog name = ShadowDialog.getLatestDialog();
        // typed with a doubled space
        ((EditText) name.findViewById(R.id.alert_edit_text)).setText("Book  Club");
        name.findViewById(R.id.positiveBtn).performClick();
        // Pia's notification is the last effect of creating the circle, so once it exists the
        // stored circle can be checked.
        TestSupport.await(() -> Circles.notificationsOf(pia.getId()).size() == 1);

        List<NewGroup> stored = Circles.storedCircles();
        assertEquals(1, stored.size());
        NewGroup circle = stored.get(0);
        // The title is stored exactly as typed: the inner double space is not collapsed.
        assertEquals("Book  Club", circle.getTitle());
        // The stored circle lists the picked member before me, and both have status 1.
        assertEquals(Arrays.asList(pia.getId() + ":1", me.getId() + ":1"), Circles.statuses(circle));
        assertEquals(Constants.CONTACT_REQUEST_ACCEPT, Circles.membership(pia.getId(), circle.getKey()).getRequestStatus());
        Notification told = Circles.notificationsOf(pia.getId()).get(0);
        assertEquals(Constants.NOTIFICATION_GROUP_REQUEST_ACCEPTED_DIRECTLY, told.getNotificationType());
        // The notification's sender id is the circle's key, not my user id.
        assertEquals(circle.getKey(), told.getSenderId());
        // The new row appears asynchronously, so the test waits for one child before reading its
        // text.
        TestSupport.await(() -> ((RecyclerView) circles.findViewById(R.id.messagesList)).getChildCount() == 1);
        TextView code = ((RecyclerView) circles.findViewById(R.id.messagesList)).getChildAt(0).findViewById(R.id.message);
        assertEquals("Invite Code: " + circle.getInviteCode(), code.getText().toString());
        // The row shows "Invite Code: " followed by the code, and the generated code is six
        // characters long.
        assertEquals(6, circle.getInviteCode().length());
    }
}
