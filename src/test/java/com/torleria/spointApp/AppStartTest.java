/*
 * Robolectric tests of where the app lands on start-up. Each test clears shared state through
 * TestSupport and may sign a user in and store a profile. launch then starts SplashActivity and
 * keeps building each activity the current one started until one starts nothing, printing and
 * returning that last one. The tests check the landing screen for a signed-out user, for users
 * with and without a profile, and for stored launcher choices. They also check that a launch
 * switches the database paths back to production.
 */
package com.torleria.spointApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.main.MainActivity;
import com.torleria.spointApp.ui.nearme.NearByUsersActivity;
import com.torleria.spointApp.ui.permission.DefaultLaunchActivity;
import com.torleria.spointApp.ui.registration.RegistrationActivity;
import com.torleria.spointApp.ui.splash.SplashActivity;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does (the Application from the manifest, then the launcher activity)
 * and prints where it lands: the activity and the texts its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        // Every test starts from the state that reset leaves, so results do not depend on the
        // order the tests run in.
        TestSupport.reset();
    }

    /** Launches Splash and follows the screens it opens; returns the one it lands on. */
    static Activity launch() {
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The started activity is read only after idle returns, so a start that happens in pending
        // work is still seen.
        TestSupport.idle();
        Intent next;
        // getNextStartedActivity takes one recorded Intent per call. The loop stops at the first
        // screen that started nothing. For example, Splash starts Registration, Registration
        // starts nothing, and the loop ends on Registration.
        while ((next = shadowOf(current).getNextStartedActivity()) != null) {
            // An Intent with no component passes a null class to buildActivity. One with a
            // component is resolved through classOf.
            current = Robolectric.buildActivity(next.getComponent() == null ? null : classOf(next), next).setup().get();
            TestSupport.idle();
        }
        List<String> texts = new ArrayList<>();
        // Only the texts of visible views are gathered, so the printed list shows what the landed
        // screen actually displays.
        collectTexts(current.getWindow().getDecorView(), texts);
        System.out.println("Landed on " + current.getClass().getName() + ": " + texts);
        return current;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A started class that cannot be loaded fails the test as an AssertionError instead of
            // a checked exception.
            throw new AssertionError(e);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not visible hides its whole subtree, so returning here also skips all its
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void signedOutStartLandsOnRegistration() {
        Activity landed = launch();

        assertEquals(RegistrationActivity.class, landed.getClass());
        assertNotNull("the Application is injected", SpointApplication.getInstance().databaseRepository);
    }

    @Test
    public void signedInWithProfileRoutesOnToTheLauncherChoice() {
        String uid = TestSupport.signIn("+15550100001");
        User user = new User();
        user.setFullname("Ann Lee");
        TestSupport.storeUser(uid, user);

        Activity landed = launch();

        assertEquals(DefaultLaunchActivity.class, landed.getClass());
        // Reading the name back from the application's in-memory user shows that start-up loaded
        // the stored profile.
        assertEquals("Ann Lee", SpointApplication.getInstance().mUser.getFullname());
    }

    @Test
    public void signedInWithoutProfileStartsRegistration() {
        TestSupport.signIn("+15550100002");

        assertEquals(RegistrationActivity.class, launch().getClass());
    }

    @Test
    public void aChosenLauncherIsNotAskedAgainAndNearMeOpensForTheNearMeChoice() {
        String uid = TestSupport.signIn("+15550100003");
        User user = new User();
        user.setFullname("Bo Kim");
        // A stored choice skips DefaultLaunchActivity: 2 leads to NearByUsersActivity here, and 0
        // leads to MainActivity below.
        user.setDefaultLauncher(2);
        TestSupport.storeUser(uid, user);
        assertEquals(NearByUsersActivity.class, launch().getClass());

        user.setDefaultLauncher(0);
        // The same user is stored again and launched a second time without a reset, so the second
        // launch must follow the updated profile.
        TestSupport.storeUser(uid, user);
        assertEquals(MainActivity.class, launch().getClass());
    }

    @Test
    public void splashAlwaysStartsOnTheProductionDatabase() {
        SpointApplication app = (SpointApplication) RuntimeEnvironment.getApplication();
        // Storing 1 under MODE_DB makes setupDB pick the dev collection, as the assertion just
        // below confirms before the launch.
        SharedPrefs.savePref(app, Constants.MODE_DB, 1);
        Constants.setupDB();
        assertEquals(Constants.FIREBASE_DATA_BASE_PATH_DEV, Constants.FIRESTORE_DATA_BASE_COLLECTION);

        launch();

        // After the launch, both the application's base path and the shared collection constant
        // are back on the production path, even though the dev mode is still stored.
        assertEquals(Constants.FIREBASE_DATA_BASE_PATH, app.getBasePath());
        assertEquals(Constants.FIREBASE_DATA_BASE_PATH, Constants.FIRESTORE_DATA_BASE_COLLECTION);
    }
}
