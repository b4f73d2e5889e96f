package com.torleria.spointApp.ui.circle.createCircle;

import static com.torleria.spointApp.ui.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.torleria.spointApp.PushServer;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.NewGroup;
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
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Adding members to a new circle, picked on SelectUserActivity among the people I follow. */
@RunWith(RobolectricTestRunner.class)
public class CreateCircleActivityTest {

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

    @Test
    public void aPublicPickJoinsAtOnceAPrivateOneIsAskedAndEachIsNotified() throws Exception {
        User pia = Circles.person("+15550106011", "Pia Open", false);
        User quin = Circles.person("+15550106012", "Quin Shut", true);
        User me = Circles.me("+15550106010", "Ann Lee");
        Circles.follows(me.getId(), pia, quin);
        NewGroup circle = Circles.circle("Family", "FAM123", Circles.member(me, Constants.CONTACT_REQUEST_ACCEPT));
        SpointApplication.mSelectedGroupData = circle;
        CreateCircleActivity create = Robolectric.buildActivity(CreateCircleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateCircleActivity.class)).setup().get();

        click(create, R.id.create_circle_add);
        // The Intent from the add button is replayed into a real SelectUserActivity so that its
        // list and result code can be checked.
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        SelectUserActivity select = Robolectric.buildActivity(SelectUserActivity.class, pick).setup().get();
        TestSupport.idle();
        ListView people = select.findViewById(R.id.select_user_list);
        assertEquals(2, people.getCount());
        people.performItemClick(null, 0, 0);
        people.performItemClick(null, 1, 0);
        click(select, R.id.select_user_done);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The OK result goes back to the create screen with no data Intent, and the test then
        // waits until each picked person has one notification.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, null);
        TestSupport.await(() -> Circles.notificationsOf(quin.getId()).size() == 1 && Circles.notificationsOf(pia.getId()).size() == 1);

        // The stored circle keeps the members in order, with status 1 for me and Pia and 0 for
        // Quin.
        assertEquals(Arrays.asList(me.getId() + ":1", pia.getId() + ":1", quin.getId() + ":0"),
                Circles.statuses(Circles.stored(circle.getKey())));
        // Each person's own membership record matches the public or private split: SEND for Quin
        // and ACCEPT for Pia.
        assertEquals(Constants.CONTACT_REQUEST_SEND, Circles.membership(quin.getId(), circle.getKey()).getRequestStatus());
        assertEquals(Constants.CONTACT_REQUEST_ACCEPT, Circles.membership(pia.getId(), circle.getKey()).getRequestStatus());
        // Quin gets a group-request notification. Pia gets a message naming the circle and me,
        // with the circle key as the sender id.
        assertEquals(Constants.NOTIFICATION_GROUP_REQUEST, Circles.notificationsOf(quin.getId()).get(0).getNotificationType());
        assertEquals("You have been added to Family group by Ann Lee.", Circles.notificationsOf(pia.getId()).get(0).getMessage());
        assertEquals(circle.getKey(), Circles.notificationsOf(pia.getId()).get(0).getSenderId());
        // Quin's unread notification count on his user record must reach one, and it is polled
        // with await.
        TestSupport.await(() -> TestSupport.loadUser(quin.getId()).getUnreadNotification() == 1);
        ListView members = create.findViewById(R.id.create_circle_members);
        // Row 2 of the members list shows Quin's name followed by the pending label.
        assertEquals("Quin Shut " + create.getString(R.string.group_detail_pending), members.getItemAtPosition(2));
    }
}
