/*
 * Exercises the code-entry sign-in screen. open starts it with a phone number extra,
 * PhoneAuthProvider.getLastCode gives the code last sent to that number, and typeCode followed by
 * a click on get_otp submits it. The tests cover a refused code followed by a resend, and a
 * returning user whose stored profile is kept and who is routed through the contacts permission
 * screen to the main screen. They also cover the error shown when the profile cannot be loaded
 * after sign-in.
 */
package com.torleria.spointApp.ui.otp;

import static com.torleria.spointApp.ui.Screens.click;
import static com.torleria.spointApp.ui.Screens.next;
import static com.torleria.spointApp.ui.Screens.nextIntent;
import static com.torleria.spointApp.ui.Screens.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.torleria.spointApp.R;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.permission.ContactPermissionActivity;
import com.torleria.spointApp.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import io.reactivex.Observable;

/** The code screen, opened as MobileActivity opens it, for a number the stand-in "texts" a code to. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSignInTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static OTPVerificationActivity open(String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OTPVerificationActivity.class)
                .putExtra(Constants.PHONE_NUMBER, phone);
        OTPVerificationActivity otp = Robolectric.buildActivity(OTPVerificationActivity.class, intent).setup().get();
        // Idling lets the screen send the first code, so getLastCode has one to return.
        TestSupport.idle();
        return otp;
    }

    @Test
    public void aWrongCodeIsRefusedWithTheErrorShownAndResendSendsANewCode() {
        String phone = "+919876543212";
        OTPVerificationActivity otp = open(phone);
        View screen = otp.getWindow().getDecorView();
        String sent = PhoneAuthProvider.getLastCode(phone);
        // Builds a wrong code by raising the first digit by one modulo 10 and keeping the rest. A
        // sent 123456 becomes 223456 and a leading 9 becomes 0, so the typed code always differs
        // in exactly one digit.
        typeCode(screen, (char) ('0' + (sent.charAt(0) - '0' + 1) % 10) + sent.substring(1));
        click(otp, R.id.get_otp);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        TextView snackbar = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("The SMS verification code used to create the phone auth credential is invalid.", snackbar.getText().toString());

        click(otp, R.id.resend);
        assertEquals("", ((EditText) screen.findViewById(R.id.otpET1)).getText().toString());
        // Two toasts have been shown in all, one for the first code and one for the resend, and
        // the resend also cleared the first code box.
        assertEquals("a second code is sent", 2, ShadowToast.shownToastCount());
        assertEquals("OTP sent", ShadowToast.getTextOfLatestToast());
        typeCode(screen, PhoneAuthProvider.getLastCode(phone));
        click(otp, R.id.get_otp);
        assertEquals(phone, FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
    }

    @Test
    public void signingInAgainLoadsTheStoredProfileAndRoutesOn() {
        String phone = "+919876543213";
        String uid = TestSupport.signIn(phone);
        User stored = new User();
        stored.setFullname("Bo Kim");
        stored.setPhoneNumber(phone);
        TestSupport.storeUser(uid, stored);
        // Signing out after storing the profile leaves a stored user with no session, the state of
        // a returning user. Location is granted before the screen opens.
        FirebaseAuth.getInstance().signOut();
        TestSupport.grantLocation();

        OTPVerificationActivity otp = open(phone);
        typeCode(otp.getWindow().getDecorView(), PhoneAuthProvider.getLastCode(phone));
        click(otp, R.id.get_otp);

        ContactPermissionActivity contacts = next(otp, ContactPermissionActivity.class);
        click(contacts, R.id.contact_permission_cancel);
        // idleFor runs tasks delayed by up to 100 ms, which the step from the contacts screen to
        // MainActivity needs after cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        nextIntent(contacts, "com.torleria.spointApp.ui.main.MainActivity");
        assertEquals("the same user", uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        User user = TestSupport.loadUser(uid);
        assertEquals("Bo Kim", user.getFullname());
        // The stored profile keeps its name and gains no image URL, while sign-in marks the
        // account as phone linked with provider PhoneAuth.
        assertNull("no new avatar", user.getImageUrl());
        assertTrue(user.isPhoneAccountLink());
        assertEquals("PhoneAuth", user.getProviderId());
    }

    @Test
    public void aProfileThatCannotBeLoadedAfterSignInIsReported() {
        String phone = "+919876543214";
        OTPVerificationActivity otp = open(phone);
        // The repository is swapped after open, so the first code has already been sent. Only the
        // profile lookup that follows sign-in fails, with an IOException whose message is offline.
        otp.databaseRepository = new DatabaseRepository() {
            @Override
            public Observable<DocumentSnapshot> getUserInfo(String uid) {
                return Observable.error(new IOException("offline"));
            }
        };
        View screen = otp.getWindow().getDecorView();
        typeCode(screen, PhoneAuthProvider.getLastCode(phone));
        click(otp, R.id.get_otp);

        TextView snackbar = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        // The null check turns a missing snackbar into an assertion failure rather than a
        // NullPointerException.
        assertEquals("offline", snackbar == null ? null : snackbar.getText().toString());
    }
}
