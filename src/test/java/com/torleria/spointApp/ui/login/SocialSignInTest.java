/*
 * Robolectric test of signing in with Google and then Facebook from LoginActivity. signInWith taps
 * a provider button and answers the screen it started. With first and last names saved in
 * SharedPrefs, the Google route passes from the contacts permission screen to the location one and
 * stores a profile named from them; with preferences cleared, the Facebook route goes to
 * FirstLastNameActivity and stores no profile.
 */
package com.torleria.spointApp.ui.login;

import static com.torleria.spointApp.ui.Screens.answer;
import static com.torleria.spointApp.ui.Screens.click;
import static com.torleria.spointApp.ui.Screens.next;
import static com.torleria.spointApp.ui.Screens.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.firebase.auth.FirebaseAuth;
import com.torleria.spointApp.R;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.firstLastName.FirstLastNameActivity;
import com.torleria.spointApp.ui.permission.ContactPermissionActivity;
import com.torleria.spointApp.ui.permission.LocationPermissionActivity;
import com.torleria.spointApp.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Google and Facebook sign-in from the login screen, through their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Taps a sign-in button and hands the sign-in's result back as the provider's screen does. */
    private static LoginActivity signInWith(int button) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, button);
        answer(login);
        return login;
    }

    @Test
    public void googleAndFacebookSignInTakeThePhoneRoutes() {
        // The two saved names become the stored fullname, joined by a space.
        SharedPrefs.savePref(RuntimeEnvironment.getApplication(), "firstName", "Cy");
        SharedPrefs.savePref(RuntimeEnvironment.getApplication(), "lastName", "Park");
        LoginActivity google = signInWith(R.id.fab_google_login_custom);
        ContactPermissionActivity contacts = next(google, ContactPermissionActivity.class);
        click(contacts, R.id.contact_permission_ok);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The permission is granted on the shadow application and the result callback is then
        // called directly with request code 98080, since no system dialog answers under
        // Robolectric.
        contacts.onRequestPermissionsResult(98080, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        nextIntent(contacts, LocationPermissionActivity.class.getName());
        String googleUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The image URL appearing on the stored profile is taken as the sign that the profile
        // write has finished before it is read.
        TestSupport.await(() -> TestSupport.loadUser(googleUid).getImageUrl() != null);
        User user = TestSupport.loadUser(googleUid);
        assertEquals("Cy Park", user.getFullname());
        assertEquals("Google", user.getProviderId());

        // Signing out and clearing preferences make the Facebook sign-in a separate account with
        // no saved names, checked by the differing uid.
        FirebaseAuth.getInstance().signOut();
        SharedPrefs.clearAllSharedPrefs(RuntimeEnvironment.getApplication());
        LoginActivity facebook = signInWith(R.id.fab_facebook_login_custom);
        nextIntent(facebook, FirstLastNameActivity.class.getName());
        String facebookUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertNotEquals(googleUid, facebookUid);
        // Without saved names the route asks for names first, and no profile is stored for the new
        // uid.
        assertNull("no profile without names", TestSupport.loadUser(facebookUid));
    }
}
