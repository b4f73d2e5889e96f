/*
 * Opens every non-abstract activity that the installed package declares, under Robolectric. setUp
 * signs a user in with a located profile, stores a nearby friend with one day of location history,
 * and builds a one-member group. intentFor sets the static selections that screens read from
 * SpointApplication and WebviewActivity, and adds per-screen extras keyed by simple class name.
 * Each screen is set up and idled. It fails if it throws, or if it shows no content and starts
 * nothing. tearDown clears the statics afterwards.
 */
package com.torleria.spointApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.TimelineHistory;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.webview.WebviewActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Every activity in the manifest opens, with the extras and selections its callers give. */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenOpensTest {

    /**
     * A fixed uid for the second user. It is the document id when the user is stored, and the
     * target or sender in extras and selections.
     */
    private static final String FRIEND = "openFriendUid000000000000000";
    private SpointApplication app;
    private User me;
    private User friend;
    private NewGroup group;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.grantLocation();
        app = SpointApplication.getInstance();
        String uid = TestSupport.signIn("+15550101401");
        User user = new User();
        user.setFullname("Kim Ross");
        user.setDob("12/5/1990");
        user.setGender("Female");
        user.setLatitude(51.5);
        user.setLongitude(-0.1);
        user.setLocationOn(true);
        TestSupport.storeUser(uid, user);
        // Reading the profile back gives the stored form, whose getId supplies the receiver of the
        // contact request built in intentFor.
        me = TestSupport.loadUser(uid);
        // Set directly on the application, so screens see a signed-in profile without passing
        // through the splash.
        app.mUser = me;
        User other = new User();
        other.setFullname("Lou Hart");
        // 0.001 degrees of latitude is about 111 metres north of the signed-in user, so screens
        // that look nearby have someone close.
        other.setLatitude(51.501);
        other.setLongitude(-0.1);
        TestSupport.storeUser(FRIEND, other);
        friend = TestSupport.loadUser(FRIEND);
        // a day of the friend's history, for the timeline the friend's profile opens
        LocationData fix = new LocationData();
        fix.setLatitude(51.501);
        fix.setLongitude(-0.1);
        fix.setTimestamp(System.currentTimeMillis());
        // The date key is today's date in ddMMyyyy form, so the fix is filed under the current
        // day. subscribe starts the write, and idle follows before any screen opens.
        app.databaseRepository.updateLocationData(FRIEND, Common.getDate(System.currentTimeMillis(), "ddMMyyyy"), fix).subscribe();
        TestSupport.idle();
        group = new NewGroup();
        group.setKey("openGroupKey00000000");
        group.setTitle("Family");
        group.setCreatedBy(uid);
        group.setInviteCode("ABC123");
        GroupMember member = new GroupMember();
        member.setUserId(uid);
        member.setAdmin(true);
        // The signed-in user is the group's only member, accepted and an admin, which matches the
        // member count of 1 below.
        member.setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
        group.setMembers(new ArrayList<>(Collections.singletonList(member)));
        group.setMemberCounts(1);
    }

    /** A new process starts without the selections. */
    @After
    public void tearDown() {
        // These are static fields, so without clearing them a later test in the same JVM would
        // start with this test's selections.
        SpointApplication.mSelectedUser = null;
        SpointApplication.mSelectedGroupData = null;
        SpointApplication.mSelectedContact = null;
        SpointApplication.mSelectedTimelineHistory = null;
        WebviewActivity.URL = null;
    }

    /** The Intent a caller starts screen with; the callers' selections are set as they set them. */
    private Intent intentFor(Class<?> screen) {
        // Every screen gets every selection, set again on each call, so a screen that changed or
        // cleared one during the previous setup does not affect the next.
        SpointApplication.mSelectedUser = friend;
        SpointApplication.mSelectedGroupData = group;
        ContactRequest request = new ContactRequest();
        request.setSender(FRIEND);
        request.setReceiver(me.getId());
        SpointApplication.mSelectedContact = request;
        TimelineHistory history = new TimelineHistory();
        LocationData point = new LocationData();
        point.setLatitude(51.5);
        point.setLongitude(-0.1);
        point.setTimestamp(System.currentTimeMillis());
        history.setLocationDataList(new ArrayList<>(Collections.singletonList(point)));
        history.setTimestamp(System.currentTimeMillis());
        SpointApplication.mSelectedTimelineHistory = history;
        WebviewActivity.URL = "https://legal.example/terms-condition/";
        Intent intent = new Intent(app, screen);
        ArrayList<String> presets = new ArrayList<>(Collections.singletonList("Home"));
        // Extras are chosen by the screen's simple class name. Screens not listed here open with a
        // bare Intent.
        switch (screen.getSimpleName()) {
            case "ChatActivity":
                return intent.putExtra("name", "Lou Hart").putExtra("id", FRIEND);
            case "ChooseCircleNameActivity":
            case "ChooseNameActivity":
                // Both name screens get a one-entry preset list and an empty second list.
                return intent.putStringArrayListExtra(Constants.PRESET_LIST, presets)
                        .putStringArrayListExtra(Constants.SET_LOCATION_NAME_LIST, new ArrayList<>());
            case "ContactsActivity":
                return intent.putExtra("userid", FRIEND).putExtra(Constants.SCREEN_TITLE, Constants.FIREBASE_FOLLOWERS_PATH);
            case "EditProfileActivity":
                return intent.putExtra(Constants.REDIRECT_FOR_DOB, Constants.REDIRECT_FOR_DOB);
            case "FaqActivity":
                return intent.putExtra(Constants.REDIRECT_FOR_FAQ_SECTION, 1).putExtra(Constants.REDIRECT_FOR_FAQ, 2);
            case "FacebookUserActivity":
                return intent.putExtra("access_token", new AccessToken("fb-token", "fb-user", "Lou Hart", null, new ArrayList<>()));
            case "JoinCircleActivity":
                return intent.putExtra(Constants.CIRCLE_ID, group.getKey()).putExtra(Constants.INVITE_CODE, "ABC123");
            case "OTPVerificationActivity":
                return intent.putExtra(Constants.PHONE_NUMBER, "+15550101401");
            case "SelectUserActivity":
                return intent.putExtra("isGroup", true);
            case "SetLocationMapActivity":
                return intent.putExtra("set_location", "Home").putStringArrayListExtra(Constants.PRESET_LIST, presets)
                        .putStringArrayListExtra(Constants.SET_LOCATION_NAME_LIST, new ArrayList<>());
            case "TourActivity":
                return intent.putExtra(Constants.TOUR_SCREENS, "13");
            default:
                return intent;
        }
    }

    @Test
    public void everyScreenInTheManifestOpensWithItsCallersExtras() throws Exception {
        // The activities come from the package manager, so a screen added to the manifest is
        // covered without changing this test.
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        int opened = 0;
        for (ActivityInfo info : activities) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(info.name);
            if (Modifier.isAbstract(screen.getModifiers())) {
                // BaseActivity: the screens' base class, listed but never started
                continue;
            }
            try {
                Activity activity = Robolectric.buildActivity(screen, intentFor(screen)).setup().get();
                TestSupport.idle();
                // A screen passes if it put any view in its content area or started another
                // activity. For example, a screen that redirects at once has no content but a
                // started Intent. peekNextStartedActivity leaves that Intent in place.
                if (((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() == 0
                        && shadowOf(activity).peekNextStartedActivity() == null) {
                    failed.add(info.name + ": shows nothing and goes nowhere");
                }
                // This counts every screen that set up without throwing, including ones just
                // recorded as failing the content check.
                opened++;
            } catch (Throwable e) {
                // Throwable is caught, so one screen's crash or assertion error is recorded and
                // the loop goes on to the rest.
                failed.add(info.name + ": " + e);
            }
            // The signed-in profile is restored after each screen, whether it opened or threw, so
            // a screen that replaced mUser does not affect the next.
            app.mUser = me;
        }
        // Comparing against an empty list prints every failing screen and its reason in one
        // failure message.
        assertEquals(Collections.emptyList(), failed);
        // Keeps the test from passing with nothing checked: it fails if fewer than 50 screens
        // opened, even when no failure was recorded.
        assertTrue(opened >= 50);
    }
}
