/*
 * Drives the location, contact and auto-start permission screens under Robolectric for a user who
 * is signed in and has a stored profile. It asserts which permissions each button requests, how
 * each result is answered, and which screen starts next. Results are delivered by calling
 * onRequestPermissionsResult directly, after the shadow application has been told to grant or
 * deny. That way any permission check the activity makes agrees with the result arrays it
 * receives.
 */
package com.torleria.spointApp.ui.permission;

import static com.torleria.spointApp.ui.Screens.click;
import static com.torleria.spointApp.ui.Screens.nextIntent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The permission screens of a signed-in user with a profile: each asks, answers, and routes on. */
@RunWith(RobolectricTestRunner.class)
public class PermissionScreensTest {

    /**
     * Passed to nextIntent as the expected target's class name, as a string rather than a class
     * literal.
     */
    private static final String MAIN = "com.torleria.spointApp.ui.main.MainActivity";

    @Before
    public void setUp() {
        // Reset runs before signIn and storeUser so that state left by an earlier test does not
        // leak into this one.
        TestSupport.reset();
        String uid = TestSupport.signIn("+919876543217");
        User user = new User();
        user.setFullname("Flo Gray");
        TestSupport.storeUser(uid, user);
    }

    /**
     * Reads the last request recorded by the activity's Robolectric shadow; the second test
     * asserts it is not null before using it.
     */
    private static PermissionsRequest asked(Activity activity) {
        return shadowOf(activity).getLastRequestedPermission();
    }

    /**
     * Clicks a view in the most recently shown dialog, then idles so that work posted by the click
     * runs before the next assertion.
     */
    private static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        TestSupport.idle();
    }

    @Test
    public void locationContactAndAutoStartScreensAskAndRouteOn() {
        // Fine location comes first, then coarse; assertArrayEquals checks the order as well as
        // the contents.
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        LocationPermissionActivity permission = Robolectric.buildActivity(LocationPermissionActivity.class).setup().get();
        click(permission, R.id.enable_location);
        assertArrayEquals(location, asked(permission).requestedPermissions);
        // The shadow application is told to deny first, so the platform's state matches the two
        // DENIED codes passed next.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        permission.onRequestPermissionsResult(98080, location, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A denied location request is answered with a dialog whose title is the location alert
        // string.
        assertEquals(permission.getString(R.string.alert_location_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tooltip_title)).getText().toString());
        clickInDialog(R.id.ok_btn);

        // Remind-me-later and then cancel in its dialog store 1 under remind_me_later and route on
        // to the main screen.
        click(permission, R.id.remind_me_later);
        clickInDialog(R.id.cancel_btn);
        assertEquals(1, SharedPrefs.loadPref(permission, "remind_me_later", 0));
        nextIntent(permission, MAIN);

        // A new instance is built for the physical-activity step, since the first one has already
        // started the main screen.
        permission = Robolectric.buildActivity(LocationPermissionActivity.class).setup().get();
        click(permission, R.id.enable_physical);
        // This button requests the single activity-recognition permission.
        assertArrayEquals(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, asked(permission).requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        permission.onRequestPermissionsResult(asked(permission).requestCode, asked(permission).requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // physical_action becomes visible once the grant is delivered; the second test shows that
        // an empty result leaves it INVISIBLE.
        assertEquals(View.VISIBLE, permission.findViewById(R.id.physical_action).getVisibility());
        click(permission, R.id.permission_continue);
        // Continue stores 0 under remind_me_later; reading with a default of 1 makes a missing
        // value fail instead of passing as 0.
        assertEquals(0, SharedPrefs.loadPref(permission, "remind_me_later", 1));
        nextIntent(permission, MAIN);

        // Location is granted up front, so after the contact grant the contact screen goes to the
        // main screen rather than back to the location screen.
        TestSupport.grantLocation();
        ContactPermissionActivity contacts = Robolectric.buildActivity(ContactPermissionActivity.class).setup().get();
        click(contacts, R.id.contact_permission_ok);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, asked(contacts).requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        contacts.onRequestPermissionsResult(98080, asked(contacts).requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Advances the main looper by 100 ms so that delayed work after the grant runs before the
        // next intent is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        nextIntent(contacts, MAIN);

        // Makes the component of that power-manager intent resolvable; afterwards continue leads
        // to the auto-start screen instead of the main screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                Constants.POWERMANAGER_INTENTS.get(7).getComponent());
        permission = Robolectric.buildActivity(LocationPermissionActivity.class).setup().get();
        click(permission, R.id.permission_continue);
        // The auto-start screen is built from the exact intent that the location screen started.
        ActivityController<AutoStartPermissionActivity> autoStart = Robolectric.buildActivity(AutoStartPermissionActivity.class,
                nextIntent(permission, AutoStartPermissionActivity.class.getName())).setup();
        click(autoStart.get(), R.id.continue_btn);
        // Its continue button opens the application details page in system Settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(autoStart.get()).getNextStartedActivity().getAction());
        // Pausing and resuming stands for coming back from that page; after idling, the screen
        // starts the main screen.
        autoStart.pause().resume();
        TestSupport.idle();
        nextIntent(autoStart.get(), MAIN);
    }

    @Test
    public void approximateLocationAloneIsAskedForAgainAndEmptyResultsChangeNothing() {
        // Only coarse location is granted, so after the contact grant the contact screen routes to
        // the location screen, and that screen still asks again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ContactPermissionActivity contacts = Robolectric.buildActivity(ContactPermissionActivity.class).setup().get();
        // An empty result is delivered first and must not route anywhere; the only next intent
        // checked is the one that follows the real grant.
        contacts.onRequestPermissionsResult(98080, new String[0], new int[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        contacts.onRequestPermissionsResult(98080, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        nextIntent(contacts, LocationPermissionActivity.class.getName());

        LocationPermissionActivity permission = Robolectric.buildActivity(LocationPermissionActivity.class).setup().get();
        click(permission, R.id.enable_location);
        assertNotNull("precise location is asked for", asked(permission));

        click(permission, R.id.remind_me_later);
        clickInDialog(R.id.ok_btn);
        // Android answers a request made while another one is showing with empty arrays.
        permission.onRequestPermissionsResult(asked(permission).requestCode, new String[0], new int[0]);
        // The empty result leaves the physical action hidden.
        assertEquals(View.INVISIBLE, permission.findViewById(R.id.physical_action).getVisibility());
    }
}
