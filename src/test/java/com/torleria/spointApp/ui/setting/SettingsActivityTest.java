/*
 * Tests the Settings screen of a signed-in user whose stored profile has location on and a push
 * token: logout teardown, the location switch, the map-style and default-tab sheets, the
 * favourites list and where each row leads. setUp stores the user, mirrors it into the
 * application's mUser and sets the static mToken before building the activity, so the screen
 * starts from the stored profile. tearDown clears mToken because a static field would otherwise
 * carry into later tests.
 */
package com.torleria.spointApp.ui.setting;

import static com.torleria.spointApp.ui.Screens.click;
import static com.torleria.spointApp.ui.Screens.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.Screens;
import com.torleria.spointApp.ui.favorite.FavouriteActivity;
import com.torleria.spointApp.receiver.GeofenceBroadcastReceiver;
import com.torleria.spointApp.utils.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Settings, as the profile's settings icon opens it for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Fixed position for the location fix and the geofences; the logout test later moves it by
     * 0.01 degrees of latitude.
     */
    private static final double LAT = 51.5;
    private static final double LNG = -0.1;
    private SpointApplication app;
    private String uid;
    private SettingsActivity settings;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = SpointApplication.getInstance();
        uid = TestSupport.signIn("+15550101201");
        User user = new User();
        user.setFullname("Hal Reed");
        user.setLocationOn(true);
        user.setToken("push-token");
        TestSupport.storeUser(uid, user);
        // as Splash keeps this install's push token
        SpointApplication.mToken = "push-token";
        // Loaded back from the store so that mUser matches the saved record.
        app.mUser = TestSupport.loadUser(uid);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        SpointApplication.mToken = null;
    }

    /**
     * Counts the recorded broadcasts addressed to the geofence receiver; intents without a
     * component are skipped.
     */
    private int geofenceBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(GeofenceBroadcastReceiver.class.getName())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void logoutRemovesFencesAndTokenSignsOutClearsAndRestartsAtSplash() throws Exception {
        // Sets up a live fence: with location granted and a fix, getGeofences leads to at least
        // one geofence broadcast.
        TestSupport.grantLocation();
        TestSupport.fix(LAT, LNG);
        app.getGeofences(app, new LatLng(LAT, LNG));
        TestSupport.idle();
        assertTrue("the tracking fence is set", geofenceBroadcasts() > 0);
        // A stored map style of 2 and an empty file in the files directory let the test see that
        // logout clears both.
        SharedPrefs.savePref(app, app.getString(R.string.display_setting), 2);
        File photo = new File(app.getFilesDir(), "photo.jpg");
        new FileOutputStream(photo).close();

        click(settings, R.id.logout_container);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        Intent splash = nextIntent(settings, "com.torleria.spointApp.ui.splash.SplashActivity");
        // Masking keeps only these two bits, so any other flags on the intent do not matter.
        int newTask = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(newTask, splash.getFlags() & newTask);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(app.mUser);
        User stored = TestSupport.loadUser(uid);
        // Logout leaves the token as an empty string rather than null, and turns location off.
        assertEquals("", stored.getToken());
        assertFalse(stored.isLocationOn());
        assertEquals(0, SharedPrefs.loadPref(app, app.getString(R.string.display_setting), 0));
        assertFalse(photo.exists());
        // Clears the recorded broadcasts and moves the fix; no new geofence broadcast shows that
        // the fences were removed.
        shadowOf(app).clearBroadcastIntents();
        TestSupport.fix(LAT + 0.01, LNG);
        assertEquals(0, geofenceBroadcasts());
    }

    @Test
    public void theLocationSwitchStoresLocationOn() {
        View toggle = settings.findViewById(R.id.switch_location_settings);
        // Starts checked because the stored profile has location on.
        assertTrue(((Checkable) toggle).isChecked());

        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        toggle.performClick();
        TestSupport.idle();

        // Read after idling, since the flag is written to the stored user.
        assertFalse(TestSupport.loadUser(uid).isLocationOn());
    }

    @Test
    public void theMapStyleAndDefaultTabSheetsStoreTheChoice() {
        click(settings, R.id.map_mode_container);
        Dialog styles = ShadowDialog.getLatestDialog();
        styles.findViewById(R.id.retro_mode).performClick();
        TestSupport.idle();
        // Retro mode stores 1 as the display setting and closes the sheet.
        assertEquals(1, SharedPrefs.loadPref(app, app.getString(R.string.display_setting), 0));
        assertFalse(styles.isShowing());

        click(settings, R.id.default_container);
        ShadowDialog.getLatestDialog().findViewById(R.id.near_me_tab_container).performClick();
        TestSupport.idle();
        // The near-me tab is stored as default launcher 2 on the user record, not in preferences.
        assertEquals(2, TestSupport.loadUser(uid).getDefaultLauncher());
    }

    @Test
    public void theFavouritesRowOpensTheFavouritePlaces() {
        // Two places are stored, but only the one named "Favourite" is listed, so the count is 1.
        for (String name : new String[]{"Favourite", "Gym"}) {
            LocationData place = new LocationData();
            place.setLocationName(name);
            // subscribe() starts each write; nothing waits on its result here.
            app.databaseRepository.setLocation(uid, place).subscribe();
        }
        click(settings, R.id.favourite_container);

        FavouriteActivity favourites = Screens.next(settings, FavouriteActivity.class);

        ListView places = favourites.findViewById(R.id.set_location_list);
        assertEquals(1, places.getAdapter().getCount());
        assertEquals("Favourite", places.getAdapter().getItem(0));
    }

    @Test
    public void eachRowOpensItsScreenOrPage() {
        // rows and screens are paired by index: clicking rows[i] must start the activity named
        // screens[i] under the ui package.
        int[] rows = {R.id.favourite_container, R.id.block_users_container, R.id.link_account_settings_container,
                R.id.set_location_container, R.id.set_geofence_container, R.id.account_settings_container,
                R.id.near_me_container, R.id.subscription_container, R.id.group_location_sharing_container};
        String[] screens = {"favorite.FavouriteActivity", "block.BlockUserActivity", "linkAccount.LinkAccountActivity",
                "location.setLocation.SetLocationActivity", "geofence.geofenceMember.GeofenceMembersActivity",
                "editProfile.EditProfileActivity", "nearme.NearByUsersActivity", "subscription.NewSubscriptionActivity",
                "group.groupLocationSharing.GroupLocationSharingActivity"};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            nextIntent(settings, "com.torleria.spointApp.ui." + screens[i]);
        }

        // Privacy and terms open web pages with ACTION_VIEW rather than app screens.
        click(settings, R.id.privacy_container);
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://locator.example/privacy-policy/", privacy.getDataString());
        click(settings, R.id.terms_container);
        assertEquals("https://locator.example/terms-condition/", shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
