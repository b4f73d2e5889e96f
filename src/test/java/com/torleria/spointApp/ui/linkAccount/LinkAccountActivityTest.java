/*
 * Robolectric tests of the screen that links and unlinks Google, Facebook and phone sign-in for
 * the signed-in user. setUp first signs in one number and signs out, so that number belongs to a
 * different account. It then signs in the user under test, stored with the phone already linked,
 * and builds the screen. flip toggles a switch and reports its final state, and linkPhone goes
 * through the phone bottom sheet and the code sent to that number.
 */
package com.torleria.spointApp.ui.linkAccount;

import static com.torleria.spointApp.ui.Screens.answer;
import static com.torleria.spointApp.ui.Screens.type;
import static com.torleria.spointApp.ui.Screens.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Linking and unlinking sign-in providers, as Settings opens the screen for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class LinkAccountActivityTest {

    private LinkAccountActivity screen;
    private String uid;

    @Before
    public void setUp() {
        TestSupport.reset();
        // This first account owns +919876543215, which is why linking that number later is
        // refused.
        TestSupport.signIn("+919876543215");
        FirebaseAuth.getInstance().signOut();
        uid = TestSupport.signIn("+919876543216");
        User user = new User();
        user.setFullname("Ed Fox");
        // The stored user starts with the phone link on, so the first flip of the phone switch
        // unlinks it.
        user.setProviderId("firebase");
        user.setPhoneAccountLink(true);
        TestSupport.storeUser(uid, user);
        SpointApplication.getInstance().mUser = TestSupport.loadUser(uid);
        // Built after mUser is set, so the switches start from the stored user's links.
        screen = Robolectric.buildActivity(LinkAccountActivity.class).setup().get();
    }

    /** Touches and toggles a switch, as the user does; returns whether it ends up on. */
    private boolean flip(int id) {
        View toggle = screen.findViewById(id);
        // A touch-down reaches the switch before the click, as a finger would give it. The state
        // is read after the idle, once any asynchronous linking or unlinking has run and may have
        // switched it back.
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        toggle.performClick();
        TestSupport.idle();
        return ((Checkable) toggle).isChecked();
    }

    /** Links a phone number through the bottom sheet and its code. */
    private void linkPhone(String national) {
        linkPhone(national, national);
    }

    /** Links the number typed as `typed` through the bottom sheet and the code sent to +91 national. */
    private void linkPhone(String typed, String national) {
        // Turning the phone switch on opens the bottom sheet, read as the latest dialog's decor
        // view.
        flip(R.id.phone_switch_location_settings);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(sheet, R.id.mobile_number, typed);
        sheet.findViewById(R.id.get_otp).performClick();
        TestSupport.idle();
        // The code is looked up under "+91" plus the national number, not under the text as typed.
        typeCode(sheet, PhoneAuthProvider.getLastCode("+91" + national));
        sheet.findViewById(R.id.submit_otp).performClick();
        TestSupport.idle();
    }

    @Test
    public void eachProviderLinksAndUnlinksAndACredentialOfAnotherUserIsRefused() {
        // Each provider switch is followed by answer(screen) before the next one, and both links
        // then show in the stored user.
        flip(R.id.google_switch_location_settings);
        answer(screen);
        flip(R.id.facebook_switch_location_settings);
        answer(screen);
        User user = TestSupport.loadUser(uid);
        assertTrue(user.isGoogleAccountLink() && user.isFacebookAccountLink());

        // Each switch turned off stays off and clears its stored link, and the auth user is left
        // with no phone number.
        assertFalse(flip(R.id.google_switch_location_settings));
        assertFalse(flip(R.id.facebook_switch_location_settings));
        assertFalse(flip(R.id.phone_switch_location_settings));
        user = TestSupport.loadUser(uid);
        assertFalse(user.isGoogleAccountLink() || user.isFacebookAccountLink() || user.isPhoneAccountLink());
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());

        // Linking the number the first account owns shows the refusal toast and leaves the switch
        // off.
        linkPhone("9876543215");
        assertEquals("This credential is already associated with a different user account.", ShadowToast.getTextOfLatestToast());
        assertFalse(((Checkable) screen.findViewById(R.id.phone_switch_location_settings)).isChecked());

        // The signed-in user's own number links and becomes the auth user's phone number.
        linkPhone("9876543216");
        assertTrue(TestSupport.loadUser(uid).isPhoneAccountLink());
        assertEquals("+919876543216", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
    }

    @Test
    public void aNumberTypedWithItsTrunkZeroAndASpaceIsLinkedInInternationalForm() {
        assertFalse(flip(R.id.phone_switch_location_settings));
        // Typed as "098765 43216", with the leading 0 and a space, but the code is looked up and
        // the number is stored as +919876543216.
        linkPhone("098765 43216", "9876543216");
        assertEquals("+919876543216", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
    }
}
