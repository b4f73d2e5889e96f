/*
 * Exercises another user's profile screen as seen by a signed-in viewer. Each test first seeds
 * users and follow edges through People, then signs in as the viewer, opens screens and reads
 * their views. The tests cover what a follower's profile shows, including today's route on the map
 * and how a private account that is not followed back hides it. They also cover follow counts, bio
 * and links, following a public user against requesting a private one (with pushes captured by
 * PushServer), sharing a profile as a link that routes through MainActivity, and blocking.
 */
package com.torleria.spointApp.ui.userprofile;

import static com.torleria.spointApp.ui.People.assertShows;
import static com.torleria.spointApp.ui.People.followerOf;
import static com.torleria.spointApp.ui.People.followingOf;
import static com.torleria.spointApp.ui.People.notificationsOf;
import static com.torleria.spointApp.ui.People.profile;
import static com.torleria.spointApp.ui.People.yes;
import static com.torleria.spointApp.ui.Screens.click;
import static com.torleria.spointApp.ui.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.torleria.spointApp.PushServer;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.People;
import com.torleria.spointApp.ui.block.BlockUserActivity;
import com.torleria.spointApp.ui.friend.ContactsActivity;
import com.torleria.spointApp.ui.main.Main;
import com.torleria.spointApp.ui.main.MainActivity;
import com.torleria.spointApp.ui.request.RequestsActivity;
import com.torleria.spointApp.ui.setting.SettingsActivity;
import com.torleria.spointApp.ui.tour.TourActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Another user's profile: what it shows, following from it, and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    /**
     * The viewer's phone; each test adds a user with it and then signs in with it.
     */
    private static final String MY_PHONE = "+15550108000";

    @Before
    public void setUp() {
        // Runs before every test so seeded users, follows and sign-in from one test do not reach
        // the next.
        People.reset();
    }

    /**
     * getMapAsync hands the map to a callback, so a one-slot array holds it, since a lambda can
     * only assign into captured objects. idle is relied on to run that callback before the return;
     * if it has not run, null is returned.
     */
    private static GoogleMap map(UserProfileActivity profile) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) profile.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        TestSupport.idle();
        return map[0];
    }

    private static String text(UserProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** A user whose location is on, live at the last of three fixes of today. */
    private static String onTheMove(String phone, String name, boolean privateAccount) {
        // Writes three fixes for today's date at rising latitudes, 3, 2 and 1 minutes ago (i=0
        // gives now-180000 ms, i=2 gives now-60000 ms). The user's own position and time are then
        // set to match the last fix.
        String uid = People.add(phone, name, privateAccount);
        User user = TestSupport.loadUser(uid);
        long now = System.currentTimeMillis();
        double[] latitudes = {48.85, 48.86, 48.87};
        for (int i = 0; i < 3; i++) {
            LocationData fix = new LocationData();
            fix.setLatitude(latitudes[i]);
            fix.setLongitude(2.35);
            fix.setTimestamp(now - (3 - i) * 60000);
            // Each write is subscribed to without waiting on its result.
            SpointApplication.getInstance().databaseRepository.updateLocationData(uid, Common.getCurrentDate(), fix).subscribe();
        }
        user.setLocationOn(true);
        user.setMoving(true);
        user.setLatitude(48.87);
        user.setLongitude(2.35);
        user.setLocationTimeStamp(now - 60000);
        TestSupport.storeUser(uid, user);
        return uid;
    }

    @Test
    public void aFollowersProfileShowsItsStatusAndTodaysRouteUnlessItIsPrivateAndNotAFriend() {
        // Both users follow the viewer with accepted requests. The viewer follows neither, which
        // is what makes the private one a non-friend below.
        String bob = onTheMove("+15550108001", "bob ray", false);
        String cy = onTheMove("+15550108002", "cy moss", true);
        String me = People.add(MY_PHONE, "me tester", false);
        People.follow(bob, me, Constants.CONTACT_REQUEST_ACCEPT);
        People.follow(cy, me, Constants.CONTACT_REQUEST_ACCEPT);
        People.signInAs(MY_PHONE);
        // Opens the viewer's followers list the way the viewer's own profile would, passing the
        // user id and the followers path as the title.
        Intent fromMyProfile = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class)
                .putExtra("userid", me).putExtra(Constants.SCREEN_TITLE, Constants.FIREBASE_FOLLOWERS_PATH);
        ContactsActivity followers = Robolectric.buildActivity(ContactsActivity.class, fromMyProfile).setup().get();
        RecyclerView list = People.page(followers, 1);
        assertShows(list, "Bob Ray", "Cy Moss");

        People.row(list, "Bob Ray").performClick();
        UserProfileActivity profile = next(followers, UserProfileActivity.class);
        assertEquals("Bob Ray", text(profile, R.id.profile_name));
        assertEquals("bob_ray", text(profile, R.id.user_name));
        // The status line reflects the moving flag set by onTheMove.
        assertTrue(text(profile, R.id.locality_time).startsWith("Moving from"));
        GoogleMap map = map(profile);
        // One polyline with one point per stored fix (three), and the marker sits on the user's
        // current position, which equals the last fix.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        assertEquals(new LatLng(48.87, 2.35), map.getMarkers().get(0).getPosition());

        // The same list is reused, and clicking Cy's row starts a fresh profile screen.
        People.row(list, "Cy Moss").performClick();
        profile = next(followers, UserProfileActivity.class);
        assertEquals("Cy Moss", text(profile, R.id.profile_name));
        // Cy's account is private and the viewer does not follow Cy, so neither the route nor the
        // marker is drawn and the history view is gone.
        assertEquals(Collections.emptyList(), map(profile).getPolylines());
        assertEquals(Collections.emptyList(), map(profile).getMarkers());
        assertEquals(View.GONE, profile.findViewById(R.id.view_history).getVisibility());
    }

    @Test
    public void anotherUsersProfileShowsTheirFollowCountsBioAndLinks() {
        String bob = People.add("+15550108001", "bob ray", false);
        String cy = People.add("+15550108002", "cy moss", false);
        String dee = People.add("+15550108003", "dee lin", false);
        People.add(MY_PHONE, "me tester", false);
        // Cy and Dee follow Bob and Bob follows Cy, so Bob has 2 followers and follows 1. The
        // counts are shown zero-padded to two digits, as "02" and "01".
        People.follow(cy, bob, Constants.CONTACT_REQUEST_ACCEPT);
        People.follow(dee, bob, Constants.CONTACT_REQUEST_ACCEPT);
        People.follow(bob, cy, Constants.CONTACT_REQUEST_ACCEPT);
        User user = TestSupport.loadUser(bob);
        user.setBio("maps and trails");
        user.setFacebookPublicProfile("https://facebook.example/bob");
        TestSupport.storeUser(bob, user);
        People.signInAs(MY_PHONE);
        UserProfileActivity profile = profile(bob);

        assertEquals("02", text(profile, R.id.followers_count));
        assertEquals("01", text(profile, R.id.following_count));
        assertEquals("maps and trails", text(profile, R.id.bio_name));
        // isShown also requires every ancestor to be visible, not just the container itself.
        assertTrue(profile.findViewById(R.id.facebookContainer).isShown());
    }

    @Test
    public void followingAPublicUserIsAtOnceAndAPrivateOneIsAskedOnTheirRequestsScreen() throws Exception {
        String dee = People.add("+15550108003", "dee lin", false);
        String eve = People.add("+15550108004", "eve moor", true);
        String me = People.add(MY_PHONE, "me tester", false);
        People.signInAs(MY_PHONE);
        // The push server lives only for the follow steps and is closed before the test signs in
        // as Eve.
        try (PushServer pushes = new PushServer()) {
            UserProfileActivity profile = profile(dee);
            assertEquals(View.VISIBLE, profile.findViewById(R.id.unfollow).getVisibility());
            assertEquals("Follow", text(profile, R.id.unfollow));
            click(profile, R.id.unfollow);
            // yes() confirms the dialog and returns its message, which names the user to follow.
            assertEquals("Do you want to follow Dee Lin ?", yes());
            assertEquals("Unfollow", text(profile, R.id.unfollow));
            assertEquals("You started following", ShadowToast.getTextOfLatestToast());
            // A direct follow is recorded on both sides: as Dee's follower and in the viewer's
            // following list, both accepted.
            assertEquals(Constants.CONTACT_REQUEST_ACCEPT, followerOf(dee, me).getRequestStatus());
            assertEquals(Constants.CONTACT_REQUEST_ACCEPT, followingOf(me, dee).getRequestStatus());
            JSONObject push = pushes.next();
            // The push goes to Dee's device token, which the seeded data forms as "token-" plus
            // the uid.
            assertEquals("token-" + dee, push.getString("token"));
            assertEquals(Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPTED_DIRECTLY, push.getString("type"));
            // The stored notification appears later than the push, so the test waits for exactly
            // one.
            TestSupport.await(() -> notificationsOf(dee).size() == 1);
            assertEquals(Arrays.asList(Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPTED_DIRECTLY), notificationsOf(dee));

            profile = profile(eve);
            click(profile, R.id.unfollow);
            yes();
            // Eve's account is private, so the same tap only sends a request. The button reads
            // "Requested" and the follower edge stays at the sent status.
            assertEquals("Requested", text(profile, R.id.unfollow));
            assertEquals("Follow request sent", ShadowToast.getTextOfLatestToast());
            assertEquals(Constants.CONTACT_REQUEST_SEND, followerOf(eve, me).getRequestStatus());
        }
        // Signed in as Eve, the pending request from the viewer shows on the requests screen.
        People.signInAs("+15550108004");
        RequestsActivity requests = Robolectric.buildActivity(RequestsActivity.class).setup().get();
        assertShows(requests.findViewById(R.id.followers_recycler_view), "Me Tester");
    }

    @Test
    public void theProfileIsSharedAsALinkThatOpensIt() {
        String bob = People.add("+15550108001", "bob ray", false);
        People.add(MY_PHONE, "me tester", false);
        People.signInAs(MY_PHONE);
        UserProfileActivity profile = profile(bob);

        assertTrue(profile.findViewById(R.id.more).isShown());
        click(profile, R.id.more);
        click(profile, R.id.share);

        // The share is wrapped in a chooser, and the actual share intent is its EXTRA_INTENT.
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Me Tester is sharing Bob Ray's profile with you.", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share text is a sentence, then " : ", then the link; the part after the separator is
        // the link. Its "link" query parameter carries the profile URL with the user id.
        String link = share.getStringExtra(Intent.EXTRA_TEXT).split(" : ")[1];
        assertEquals("https://app.example?user_profile=" + bob, Uri.parse(link).getQueryParameter("link"));

        // Location permissions are granted before the main screen is opened through the link.
        Main.grantAllLocation();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The browsable view intent must resolve to MainActivity. It is then made explicit so
        // openedBy starts exactly that activity.
        ActivityInfo app = profile.getPackageManager().resolveActivity(view, 0).activityInfo;
        assertEquals(MainActivity.class.getName(), app.name);
        view.setClassName(app.packageName, app.name);
        // Signed in, the link opens Bob's profile and sets him as the selected user.
        assertEquals(UserProfileActivity.class.getName(), openedBy(view).getComponent().getClassName());
        assertEquals(bob, SpointApplication.mSelectedUser.getId());
        // Both the auth session and the application's user are cleared before the same link is
        // opened again.
        FirebaseAuth.getInstance().signOut();
        SpointApplication.getInstance().mUser = null;
        assertEquals("signed out, the link starts the tour", TourActivity.class.getName(), openedBy(view).getComponent().getClassName());
    }

    @Test
    public void blockingAUserListsThemAsBlockedAndHidesMeFromTheirFollowers() {
        String bob = People.add("+15550108001", "bob ray", false);
        String cy = People.add("+15550108002", "cy moss", false);
        String me = People.add(MY_PHONE, "me tester", false);
        People.follow(me, bob, Constants.CONTACT_REQUEST_ACCEPT);
        People.follow(cy, bob, Constants.CONTACT_REQUEST_ACCEPT);
        People.signInAs(MY_PHONE);
        UserProfileActivity profile = profile(bob);

        click(profile, R.id.more);
        click(profile, R.id.block);
        // Blocking finishes later, so the test waits until Bob is in the blocker ids. Only then is
        // the hidden options menu checked.
        TestSupport.await(() -> MainActivity.mBlockerIds.contains(bob));
        assertEquals(View.GONE, profile.findViewById(R.id.more_options).getVisibility());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.block_users_container);
        ListView blocked = next(settings, BlockUserActivity.class).findViewById(R.id.block_user_list);
        assertEquals("Bob Ray", blocked.getAdapter().getItem(0));

        // The viewer followed Bob before blocking, yet Bob's followers list now shows only Cy.
        People.signInAs("+15550108001");
        Intent bobsFollowers = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class)
                .putExtra("userid", bob).putExtra(Constants.SCREEN_TITLE, Constants.FIREBASE_FOLLOWERS_PATH);
        assertShows(People.page(Robolectric.buildActivity(ContactsActivity.class, bobsFollowers).setup().get(), 1), "Cy Moss");
    }

    /** The screen the main screen opened by this intent starts. */
    private static Intent openedBy(Intent intent) {
        // peek is used while waiting so the started intent is left in place; getNext then takes it
        // and returns it.
        MainActivity main = Main.open(intent);
        TestSupport.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }
}
