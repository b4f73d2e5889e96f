/*
 * Robolectric tests of MainActivity, reached through SplashActivity or built directly from an
 * Intent. They cover its three tabs and the Chats unread badge, where a push notification or a
 * link sends it, the subscription check on resume, and the notification a follow sends. The
 * helpers open the main screen through Main.open, then report either the screen it started, taken
 * from the shadow's queue, or the tab selected when it starts none. setUp grants every location
 * permission before any screen opens.
 */
package com.torleria.spointApp.ui.main;

import static com.torleria.spointApp.ui.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.PushNotification;
import com.torleria.spointApp.data.model.Subscription;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.chat.ChatActivity;
import com.torleria.spointApp.ui.circle.joinCircle.JoinCircleActivity;
import com.torleria.spointApp.ui.favorite.FavouriteActivity;
import com.torleria.spointApp.ui.friend.ContactsActivity;
import com.torleria.spointApp.ui.geofence.geofenceMember.GeofenceMembersActivity;
import com.torleria.spointApp.ui.invite.InviteUsersActivity;
import com.torleria.spointApp.ui.location.setLocation.SetLocationActivity;
import com.torleria.spointApp.ui.login.LoginActivity;
import com.torleria.spointApp.ui.main.home.HomeFragment;
import com.torleria.spointApp.ui.main.message.MessageFragment;
import com.torleria.spointApp.ui.main.profile.ProfileFragment;
import com.torleria.spointApp.ui.nearme.NearMeUserDetailsActivity;
import com.torleria.spointApp.ui.request.RequestsActivity;
import com.torleria.spointApp.ui.splash.SplashActivity;
import com.torleria.spointApp.ui.search.searchUser.SearchUserActivity;
import com.torleria.spointApp.ui.tour.TourActivity;
import com.torleria.spointApp.ui.userprofile.UserProfileActivity;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The signed-in home: its tabs, the screens pushes and links open, the subscription check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * me is the signed-in uid; main is the screen last opened by started or tab, which later
     * assertions and preference writes use.
     */
    private String me;
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.reset();
        Main.grantAllLocation();
    }

    private static TabLayout tabs(Activity main) {
        return main.findViewById(R.id.tabs);
    }

    /**
     * Visibility is read from isHidden, since the tab fragments stay in the fragment manager and
     * are shown or hidden; Main.fragment throws AssertionError if no fragment of that type is
     * present.
     */
    private static boolean shown(MainActivity main, Class<? extends androidx.fragment.app.Fragment> type) {
        return !Main.fragment(main, type).isHidden();
    }

    @Test
    public void aSignedInUserLandsOnHomeAndChatsClearsTheUnreadBadge() {
        me = TestSupport.signIn("+15550100600");
        User user = Main.user(me, "ann lee", 51.5, -0.1);
        // Three unread messages stored on the profile become the Chats badge's number.
        user.setUnreadMessages(3);
        TestSupport.storeUser(me, user);

        MainActivity main = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
        TabLayout tabs = tabs(main);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Chats", tabs.getTabAt(1).getText().toString());
        assertTrue(shown(main, HomeFragment.class) && !shown(main, MessageFragment.class) && !shown(main, ProfileFragment.class));
        assertEquals("the first-run tips show once", View.VISIBLE, main.findViewById(R.id.viewPager).getVisibility());
        // The tips screen shows on this first run, and toolTipSeen is saved as 1.
        assertEquals(1, SharedPrefs.loadPref(main, "toolTipSeen", 0));
        assertEquals(3, tabs.getTabAt(1).getBadge().getNumber());
        assertTrue(tabs.getTabAt(1).getBadge().isVisible());

        // Selecting Chats hides the badge and writes zero unread messages back to the stored user.
        tabs.getTabAt(1).select();
        TestSupport.idle();
        assertTrue(!shown(main, HomeFragment.class) && shown(main, MessageFragment.class));
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_empty).getVisibility());
        assertFalse(tabs.getTabAt(1).getBadge().isVisible());
        assertEquals(0, TestSupport.loadUser(me).getUnreadMessages());

        tabs.getTabAt(2).select();
        TestSupport.idle();
        assertTrue(!shown(main, MessageFragment.class) && shown(main, ProfileFragment.class));
    }

    /**
     * The PushNotification travels as the "notification" extra, with the given type and sender and
     * a fixed title.
     */
    private static Intent push(String type, String senderId) {
        PushNotification push = new PushNotification();
        push.type = type;
        push.sender_id = senderId;
        push.title = "Bo Kim";
        return new Intent().putExtra("notification", push);
    }

    private static Intent link(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    /** The screen the main screen opened with opening starts, once it has. */
    private Intent started(Intent opening) {
        // main is replaced on each call, so assertions after a call read the screen that call
        // opened.
        main = Main.open(opening);
        // The start can come after data loads, so the test waits until one is queued;
        // getNextStartedActivity then takes it off the queue.
        TestSupport.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private String screen(Intent opening) {
        return started(opening).getComponent().getClassName();
    }

    /** The tab shown after opening, which starts no screen. */
    private int tab(Intent opening) {
        main = Main.open(opening);
        // The opening must start no screen; the selected tab position is the result.
        assertNull(shadowOf(main).getNextStartedActivity());
        return tabs(main).getSelectedTabPosition();
    }

    private String profileOpened(Intent opening) {
        Intent intent = started(opening);
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
        // A profile opened from a push or a link carries the user-request constant as an extra
        // stored under its own name.
        assertEquals(Constants.NOTIFICATION_REDIRECT_TO_USER_REQUEST, intent.getStringExtra(Constants.NOTIFICATION_REDIRECT_TO_USER_REQUEST));
        assertFalse("the progress is hidden", progressShowing());
        // The user shown is read from the static mSelectedUser, which must point at the sender or
        // linked user.
        return SpointApplication.mSelectedUser.getId();
    }

    /**
     * True only while the latest dialog is a showing ProgressDialog; having no dialog counts as
     * hidden.
     */
    private static boolean progressShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    @Test
    public void pushesAndLinksOpenWhereTheyPoint() {
        String bo = TestSupport.signIn("+15550100611");
        Main.user(bo, "bo kim", 51.51, -0.1);
        me = Main.signedIn("+15550100610", "ann lee", 51.5, -0.1);

        // Dashboard, near-me, group and friend-request pushes, and an unknown type, all stay on
        // the home tab (position 0) without opening a screen.
        for (String type : List.of(Constants.NOTIFICATION_REDIRECT_TO_DASHBOARD_REQUEST, Constants.NOTIFICATION_NEAR_ME_REQUEST,
                Constants.NOTIFICATION_GROUP_REQUEST, Constants.NOTIFICATION_GROUP_REQUEST_ACCEPTED_DIRECTLY,
                Constants.NOTIFICATION_ADD_FRIENDS_REQUEST, "other")) {
            assertEquals(type, 0, tab(push(type, bo)));
        }
        assertEquals(FavouriteActivity.class.getName(), screen(push(Constants.NOTIFICATION_REDIRECT_TO_FAVORITE_REQUEST, bo)));
        assertEquals(GeofenceMembersActivity.class.getName(), screen(push(Constants.NOTIFICATION_REDIRECT_TO_SET_GEOFENCE_REQUEST, bo)));
        assertEquals(RequestsActivity.class.getName(), screen(push(Constants.NOTIFICATION_FOLLOWER_REQUEST, bo)));
        // A following push opens the signed-in user's contacts with the following path as the
        // screen title extra.
        Intent following = started(push(Constants.NOTIFICATION_REDIRECT_TO_FOLLOWING_REQUEST, bo));
        assertEquals(ContactsActivity.class.getName(), following.getComponent().getClassName());
        assertEquals(me, following.getStringExtra("userid"));
        assertEquals(Constants.FIREBASE_FOLLOWING_PATH, following.getStringExtra(Constants.SCREEN_TITLE));
        // Geofence, follower-accepted and user pushes all open the sender's profile.
        for (String type : List.of(Constants.NOTIFICATION_GEOFENCE, Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPT,
                Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPTED_DIRECTLY, Constants.NOTIFICATION_REDIRECT_TO_USER_REQUEST)) {
            assertEquals(type, bo, profileOpened(push(type, bo)));
        }
        // A chat push opens the chat with the sender's id and selects the Chats tab, position 1.
        Intent chat = started(push(Constants.NOTIFICATION_CHAT, bo));
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bo, chat.getStringExtra("id"));
        assertEquals(1, tabs(main).getSelectedTabPosition());
        // A 20-character sender goes in the "key" extra rather than "id", being read as a group.
        assertEquals("a 20-character sender is a group", "G2345678901234567890",
                started(push(Constants.NOTIFICATION_CHAT, "G2345678901234567890")).getStringExtra("key"));

        // Links are told apart by query parameter or path: a profile parameter opens that profile,
        // a near-me parameter the details screen for that user, and a circle with an invite code
        // the join screen carrying both values.
        assertEquals(bo, profileOpened(link("https://app.example/?user_profile=" + bo)));
        assertEquals(NearMeUserDetailsActivity.class.getName(), screen(link("https://app.example/?near_me_user=" + bo)));
        assertEquals(bo, SpointApplication.mSelectedUser.getId());
        assertFalse("the progress is hidden", progressShowing());
        Intent join = started(link("https://app.example/?circle_id=K1&invite_code=AB12"));
        assertEquals(JoinCircleActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("K1", join.getStringExtra(Constants.CIRCLE_ID));
        assertEquals("AB12", join.getStringExtra(Constants.INVITE_CODE));
        assertEquals(InviteUsersActivity.class.getName(), screen(link("https://app.example/invite_friends")));
        assertEquals(SetLocationActivity.class.getName(), screen(link("https://app.example/set_locations")));
        assertEquals(GeofenceMembersActivity.class.getName(), screen(link("https://app.example/set_geofence")));
        assertEquals(FavouriteActivity.class.getName(), screen(link("https://app.example/favourites")));
        // The near_me path selects the third tab; dashboard selects the first.
        assertEquals(2, tab(link("https://app.example/near_me")));
        assertEquals(0, tab(link("https://app.example/dashboard")));
        assertEquals(SearchUserActivity.class.getName(), screen(link("https://app.example/add_friends")));

        // Signed out with no loaded user, a link sends a device seen for the first time to the
        // tour.
        FirebaseAuth.getInstance().signOut();
        SpointApplication.getInstance().mUser = null;
        assertEquals(TourActivity.class.getName(), screen(link("https://app.example/dashboard")));
        // main is the screen opened by the previous call; once first_time_user is 1, the link
        // leads to login and the main screen finishes.
        SharedPrefs.savePref(main, "first_time_user", 1);
        assertEquals(LoginActivity.class.getName(), screen(link("https://app.example/dashboard")));
        assertTrue(main.isFinishing());
    }

    @Test
    public void anExpiredAndroidSubscriptionFailsTheGooglePlayCheckAndTheUserStaysUnsubscribed() {
        me = TestSupport.signIn("+15550100620");
        User user = Main.user(me, "ann lee", 51.5, -0.1);
        // The stored user is marked premium through an Android subscription whose expiry lies a
        // minute in the past.
        Subscription subscription = new Subscription();
        subscription.setDeviceType(Constants.ANDROID);
        subscription.setSKU("spoint_premium_subscription_monthly");
        subscription.setPackageName("com.torleria.spointApp");
        subscription.setPurchaseToken("token-1");
        subscription.setPurchaseExpireTime(System.currentTimeMillis() - 60000);
        user.setSubscriptionList(new java.util.ArrayList<>(List.of(subscription)));
        user.setSpointPremiumSubscribed(true);
        TestSupport.storeUser(me, user);
        SpointApplication.getInstance().mUser = TestSupport.loadUser(me);

        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        TestSupport.settle();

        // After the screen resumes again, the test waits until the stored user is no longer
        // premium.
        screen.pause().resume();
        TestSupport.await(() -> !TestSupport.loadUser(me).isSpointPremiumSubscribed());
        TestSupport.settle();
        User stored = TestSupport.loadUser(me);
        assertFalse(stored.isSpointPremiumSubscribed());
        // The failed check clears the premium flag but keeps the one subscription with its expiry
        // time unchanged.
        assertEquals("the failed check leaves the subscription as it was", 1, stored.getSubscriptionList().size());
        assertEquals(subscription.getPurchaseExpireTime(), stored.getSubscriptionList().get(0).getPurchaseExpireTime());
    }

    /** Following two people one after the other tells each of them once that they are followed. */
    @Test
    public void followingTwoPeopleInTurnTellsEachOnce() {
        String bo = TestSupport.signIn("+15550100631");
        Main.user(bo, "bo kim", 51.51, -0.1);
        String cy = TestSupport.signIn("+15550100632");
        Main.user(cy, "cy park", 51.52, -0.1);
        me = Main.signedIn("+15550100630", "ann lee", 51.5, -0.1);
        MainActivity main = Main.open(new Intent());
        for (String uid : List.of(bo, cy)) {
            // Each follow asks for confirmation; its positive button confirms, and settle lets the
            // writes finish before the next follow.
            main.follow(TestSupport.loadUser(uid));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.settle();
        }
        for (String uid : List.of(bo, cy)) {
            int[] told = new int[1];
            // Up to 10 directly-accepted follower notifications are asked for, so a second notice
            // to the same user would show as 2 rather than 1.
            SpointApplication.getInstance().databaseRepository.getNotifications(uid,
                    List.of(Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPTED_DIRECTLY), null, 10)
                    .subscribe(snapshot -> told[0] = snapshot.size());
            TestSupport.idle();
            assertEquals(uid, 1, told[0]);
        }
    }
}
