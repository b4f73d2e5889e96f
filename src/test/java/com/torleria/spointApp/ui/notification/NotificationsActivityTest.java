/*
 * Opens the notifications screen from Home and checks its three pages: which notification types
 * land on each page, newest-first order, paging in blocks of twenty, the unread count in each
 * header, what a tap writes back and which screen it opens. setUp stores two users and a group the
 * signed-in user belongs to, and notify writes notifications for that user. openFromHome opens the
 * screen, while page, list and text find a fragment's view, lay out its RecyclerView and read a
 * TextView. stored reads the notifications back from Firestore so a test can inspect their unread
 * field.
 */
package com.torleria.spointApp.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.Screens;
import com.torleria.spointApp.ui.group.groupDetail.GroupDetailActivity;
import com.torleria.spointApp.ui.main.MainActivity;
import com.torleria.spointApp.ui.notification.geofence.GeofenceNotificationsFragment;
import com.torleria.spointApp.ui.notification.group.GroupNotificationsFragment;
import com.torleria.spointApp.ui.notification.open.NotificationsFragment;
import com.torleria.spointApp.ui.request.RequestsActivity;
import com.torleria.spointApp.ui.userprofile.UserProfileActivity;
import com.torleria.spointApp.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The notifications screen opened from Home: its Geofence, Follow and Group pages. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    private DatabaseRepository repository;
    /**
     * Hold the uids returned by user(); every notification is stored under me and created by bob.
     */
    private String me, bob;
    /**
     * Its key is used as the sender id of group notifications, so a tap can be traced to the group
     * that GroupDetailActivity receives.
     */
    private NewGroup group;

    @Before
    public void setUp() {
        TestSupport.reset();
        repository = SpointApplication.getInstance().databaseRepository;
        bob = user("+15550104001", "Bob Ray", 0);
        // me starts with five unread notifications, which lets the main test see that opening the
        // screen sets the stored count to zero.
        me = user("+15550104000", "Ann Lee", 5);
        SpointApplication.getInstance().mUser = TestSupport.loadUser(me);
        group = new NewGroup();
        group.setKey(repository.newGroupKey());
        group.setTitle("Hikers");
        group.setCreatedBy(bob);
        // me is added as an accepted member, so this is a group the user belongs to. The group
        // made in aGroupIAmNoLongerInDoesNotStopAnotherGroupFromOpening gets no member and serves
        // as the contrast.
        GroupMember member = new GroupMember();
        member.setUserId(me);
        member.setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
        repository.setGroupMember(group.getKey(), member).subscribe();
        repository.setGroup(group).subscribe();
        TestSupport.idle();
    }

    private String user(String phone, String name, int unreadNotifications) {
        String uid = TestSupport.signIn(phone);
        User user = new User();
        user.setFullname(name);
        user.setImageUrl("file:///photos/" + uid + ".png");
        user.setUnreadNotification(unreadNotifications);
        TestSupport.storeUser(uid, user);
        return uid;
    }

    /**
     * The senderId varies so a test can choose what a tap opens: bob's uid leads to requests or a
     * profile, and a group key leads to that group.
     */
    private void notify(String type, String message, String senderId, long time) {
        Notification notification = new Notification();
        notification.setNotificationType(type);
        notification.setMessage(message);
        notification.setSenderId(senderId);
        notification.setCreatedBy(bob);
        notification.setTimestamp(time);
        repository.updateNotification(me, notification).subscribe();
    }

    /**
     * Queries the collection named after me under the notification document, filtered by one type,
     * so a test can read the unread field that a tap leaves.
     */
    private QuerySnapshot stored(String type) {
        return TestSupport.result(FirebaseFirestore.getInstance().collection(Constants.FIRESTORE_DATA_BASE_COLLECTION)
                .document(Constants.FIREBASE_NOTIFICATION_PATH).collection(me).whereEqualTo("notificationType", type).get());
    }

    /** Opens the notifications from the Home tab's notification button. */
    private NotificationsActivity openFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        Screens.click(main, R.id.fab_notification);
        return Screens.next(main, NotificationsActivity.class);
    }

    /**
     * Returns the view of the first attached fragment of the given class. A missing page fails
     * here with its class name rather than with a null pointer later.
     */
    private static <T extends Fragment> View page(NotificationsActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * A RecyclerView creates view holders only when laid out, so the list is measured and laid out
     * at 1000 by 1000 pixels. Calling this again after scrollToPosition binds the newly visible
     * rows, and the main test relies on that to reach the end and load the next page.
     */
    private static RecyclerView list(View page) {
        RecyclerView list = page.findViewById(R.id.notification_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesListNewestFirstByTwentyCountUnreadAndATapMarksReadAndRoutes() {
        // Twenty follow requests at times 1001 to 1020, plus an acceptance at 5000, all go to the
        // Follow page, which therefore holds 21 items, one more than a page.
        for (int i = 1; i <= 20; i++) {
            notify(Constants.NOTIFICATION_FOLLOWER_REQUEST, "Follow request " + i, bob, 1000 + i);
        }
        notify(Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPT, "Bob Ray accepted your request.", bob, 5000);
        notify(Constants.NOTIFICATION_GROUP_REQUEST_ACCEPTED_DIRECTLY, "You have been added to Hikers group by Bob Ray.",
                group.getKey(), 5000);
        notify(Constants.NOTIFICATION_GEOFENCE, "Bob Ray arrived at Home", bob, 4000);
        TestSupport.idle();

        NotificationsActivity screen = openFromHome();
        // Opening the screen changed me's stored unread count from 5 to 0.
        assertEquals(0, TestSupport.loadUser(me).getUnreadNotification());

        View follows = page(screen, NotificationsFragment.class);
        RecyclerView list = list(follows);
        // The first page holds 20 items: the acceptance at 5000, then requests 20 down to 2. That
        // leaves request 1, at time 1001, for the next page, and the header shows (20), matching
        // the rows loaded so far.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("Bob Ray accepted your request.", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.message));
        assertEquals("(20)", text(follows, R.id.unread_count));
        // Scrolling to the last loaded row and laying out again reaches the end of the list, and
        // idling lets the second page arrive.
        list.scrollToPosition(19);
        list(follows);
        TestSupport.idle();
        assertEquals(21, list.getAdapter().getItemCount());
        list.scrollToPosition(20);
        View oldest = list(follows).findViewHolderForAdapterPosition(20).itemView;
        assertEquals("Follow request 1", text(oldest, R.id.message));
        assertEquals("(21)", text(follows, R.id.unread_count));
        // Another layout at the end loads nothing more, because the second page brought one item,
        // fewer than twenty.
        list(follows);
        TestSupport.idle();
        assertEquals("a short page ends the paging", 21, list.getAdapter().getItemCount());

        // Tapping the oldest row drops the header from (21) to (20) and starts RequestsActivity.
        // Its stored document is found below by its message and unread field.
        oldest.findViewById(R.id.parent).performClick();
        TestSupport.idle();
        assertTrue(stored(Constants.NOTIFICATION_FOLLOWER_REQUEST).getDocuments().stream()
                .anyMatch(n -> n.getBoolean("unread") && "Follow request 1".equals(n.getString("message"))));
        assertEquals("(20)", text(follows, R.id.unread_count));
        Screens.nextIntent(screen, RequestsActivity.class.getName());

        View groups = page(screen, GroupNotificationsFragment.class);
        assertEquals("(1)", text(groups, R.id.unread_count));
        // The group row's sender id is the group key, so the tap must select that group before
        // GroupDetailActivity starts.
        list(groups).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.parent).performClick();
        TestSupport.idle();
        assertTrue(stored(Constants.NOTIFICATION_GROUP_REQUEST_ACCEPTED_DIRECTLY).getDocuments().get(0).getBoolean("unread"));
        Screens.nextIntent(screen, GroupDetailActivity.class.getName());
        assertEquals(group.getKey(), SpointApplication.mSelectedGroupData.getKey());

        View geofences = page(screen, GeofenceNotificationsFragment.class);
        assertEquals("(1)", text(geofences, R.id.unread_count));
        // The geofence row is clicked on its item view rather than on R.id.parent. It opens bob's
        // profile because bob is its sender.
        list(geofences).findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idle();
        assertEquals("(0)", text(geofences, R.id.unread_count));
        Screens.nextIntent(screen, UserProfileActivity.class.getName());
        assertEquals(bob, SpointApplication.mSelectedUser.getId());
    }

    @Test
    public void aRequestWithoutItsCreatorShowsItsTimeAndOpensTheRequests() {
        // This notification has neither a sender nor a creator, yet its row must still show a time
        // and a tap must still reach the requests screen.
        Notification request = new Notification();
        request.setNotificationType(Constants.NOTIFICATION_FOLLOWER_REQUEST);
        request.setMessage("You have a new follow request.");
        request.setTimestamp(1000);
        repository.updateNotification(me, request).subscribe();
        TestSupport.idle();
        NotificationsActivity screen = openFromHome();

        View row = list(page(screen, NotificationsFragment.class)).findViewHolderForAdapterPosition(0).itemView;
        assertFalse(text(row, R.id.txtTime).isEmpty());
        row.findViewById(R.id.parent).performClick();
        TestSupport.idle();
        Screens.nextIntent(screen, RequestsActivity.class.getName());
    }

    @Test
    public void aGroupIAmNoLongerInDoesNotStopAnotherGroupFromOpening() {
        // This group gets no member entry, so me is not in it. Its notification is newer, at 2000,
        // so it sits in row 0 above the one for the group from setUp.
        NewGroup left = new NewGroup();
        left.setKey(repository.newGroupKey());
        left.setTitle("Old crew");
        repository.setGroup(left).subscribe();
        notify(Constants.NOTIFICATION_GROUP_REQUEST_ACCEPTED_DIRECTLY, "You have been added to Old crew group by Bob Ray.",
                left.getKey(), 2000);
        notify(Constants.NOTIFICATION_GROUP_REQUEST_ACCEPTED_DIRECTLY, "You have been added to Hikers group by Bob Ray.",
                group.getKey(), 1000);
        TestSupport.idle();
        NotificationsActivity screen = openFromHome();
        RecyclerView list = list(page(screen, GroupNotificationsFragment.class));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.parent).performClick();
        TestSupport.idle();
        // A tap on the group without me starts no activity, and the later tap on row 1 must still
        // open the group from setUp.
        assertNull(shadowOf(screen).getNextStartedActivity());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.parent).performClick();
        TestSupport.idle();
        Screens.nextIntent(screen, GroupDetailActivity.class.getName());
        assertEquals(group.getKey(), SpointApplication.mSelectedGroupData.getKey());
    }

    @Test
    public void aCircleInvitationOpensThatCircle() {
        // A group invitation appears on the Follow page rather than the Group page, and its sender
        // id is the group key.
        notify(Constants.NOTIFICATION_GROUP_REQUEST, "Bob Ray has created Hikers group. Do you want to accept or reject?",
                group.getKey(), 1000);
        TestSupport.idle();
        NotificationsActivity screen = openFromHome();

        list(page(screen, NotificationsFragment.class)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.parent).performClick();
        TestSupport.idle();

        Screens.next(screen, GroupDetailActivity.class);
        assertEquals(group.getKey(), SpointApplication.mSelectedGroupData.getKey());
    }
}
