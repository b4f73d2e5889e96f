/*
 * Checks that tapping a card on the default launch screen stores a launcher value on the signed-in
 * user's stored profile. setUp signs in and stores that user, and choose opens a fresh screen for
 * each tap and reads the value back.
 */
package com.torleria.spointApp.ui.permission;

import static org.junit.Assert.assertEquals;

import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultLaunchActivityTest {

    private String uid;

    @Before
    public void setUp() {
        TestSupport.reset();
        uid = TestSupport.signIn("+15550100010");
        User user = new User();
        user.setFullname("Cy Park");
        TestSupport.storeUser(uid, user);
        SpointApplication.getInstance().mUser = TestSupport.loadUser(uid);
    }

    private int choose(int card) {
        DefaultLaunchActivity activity = Robolectric.buildActivity(DefaultLaunchActivity.class).setup().get();
        activity.findViewById(card).performClick();
        TestSupport.idle();
        return TestSupport.loadUser(uid).getDefaultLauncher();
    }

    @Test
    public void eachCardStoresItsLauncherOnTheUser() {
        // Each call opens a new screen, so the dashboard tap overwrites the 2 stored by the
        // networking tap with 0.
        assertEquals(2, choose(R.id.networking_container));
        assertEquals(0, choose(R.id.dashboard_container));
    }
}
