/*
 * Walks the phone registration flow screen by screen under Robolectric, from the get-started
 * button through names, topics, tour, login, mobile number and code entry, then checks the stored
 * user. Each screen is taken from the intent its predecessor started, so every step depends on the
 * one before. Two further tests check that bad input stops the flow and that a number typed in
 * local form is sent on in international form. setUp resets shared test state so each test begins
 * with no signed-in user.
 */
package com.torleria.spointApp.ui.registration;

import static com.torleria.spointApp.ui.Screens.click;
import static com.torleria.spointApp.ui.Screens.next;
import static com.torleria.spointApp.ui.Screens.nextIntent;
import static com.torleria.spointApp.ui.Screens.type;
import static com.torleria.spointApp.ui.Screens.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.torleria.spointApp.R;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.chooseTopic.ChooseTopicActivity;
import com.torleria.spointApp.ui.firstLastName.FirstLastNameActivity;
import com.torleria.spointApp.ui.login.LoginActivity;
import com.torleria.spointApp.ui.mobile.MobileActivity;
import com.torleria.spointApp.ui.otp.OTPVerificationActivity;
import com.torleria.spointApp.ui.permission.ContactPermissionActivity;
import com.torleria.spointApp.ui.tour.TourActivity;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A new user registers by phone, from the first screen on. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Before
    public void setUp() {
        // Must run first: the registration test relies on no user being signed in when the flow
        // starts.
        TestSupport.reset();
    }

    @Test
    public void aNewUserRegistersByPhoneAndIsStoredWithNamePhoneAndAvatar() {
        Activity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        click(registration, R.id.get_started);
        FirstLastNameActivity names = next(registration, FirstLastNameActivity.class);
        type(names.getWindow().getDecorView(), R.id.first_name, "Ann");
        type(names.getWindow().getDecorView(), R.id.last_name, "Lee");
        click(names, R.id.continue_btn);
        ChooseTopicActivity topics = next(names, ChooseTopicActivity.class);
        // With only topic_3 chosen, the tour is started with the extra "13" and is left after two
        // tour_next clicks.
        click(topics, R.id.topic_3);
        click(topics, R.id.continue_btn);
        TourActivity tour = next(topics, TourActivity.class);
        assertEquals("13", tour.getIntent().getStringExtra(Constants.TOUR_SCREENS));
        click(tour, R.id.tour_next);
        click(tour, R.id.tour_next);
        LoginActivity login = next(tour, LoginActivity.class);
        // Reaching login stores 1 under first_time_user; the default of 0 makes a missing value
        // fail.
        assertEquals(1, SharedPrefs.loadPref(login, "first_time_user", 0));
        click(login, R.id.get_otp);
        MobileActivity mobile = next(login, MobileActivity.class);
        type(mobile.getWindow().getDecorView(), R.id.mobile_number, "9876543210");
        click(mobile, R.id.get_otp);
        OTPVerificationActivity otp = next(mobile, OTPVerificationActivity.class);

        // The code is looked up under the international form of the ten digits typed, so the flow
        // must have added the +91 prefix.
        typeCode(otp.getWindow().getDecorView(), PhoneAuthProvider.getLastCode("+919876543210"));
        click(otp, R.id.get_otp);

        // A verified code leads to the contact permission screen.
        nextIntent(otp, ContactPermissionActivity.class.getName());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Waits until the record exists and has an image URL, since both are asserted below.
        TestSupport.await(() -> TestSupport.loadUser(uid) != null && TestSupport.loadUser(uid).getImageUrl() != null);
        User user = TestSupport.loadUser(uid);
        assertEquals("Ann Lee", user.getFullname());
        assertEquals("+919876543210", user.getPhoneNumber());
        // The avatar URL must contain initialTextImage_; the URL itself serves as the failure
        // message.
        assertTrue(user.getImageUrl(), user.getImageUrl().contains("initialTextImage_"));
    }

    @Test
    public void invalidInputGoesNowhere() {
        FirstLastNameActivity names = Robolectric.buildActivity(FirstLastNameActivity.class).setup().get();
        type(names.getWindow().getDecorView(), R.id.first_name, "Ann");
        // With only the first name typed, continue stays disabled.
        assertFalse(names.findViewById(R.id.continue_btn).isEnabled());

        ChooseTopicActivity topics = Robolectric.buildActivity(ChooseTopicActivity.class).setup().get();
        // After clicking topic_1 alone, continue is refused with a toast and starts no activity.
        click(topics, R.id.topic_1);
        click(topics, R.id.continue_btn);
        assertEquals("Select atleast one topic", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(topics).getNextStartedActivity());

        MobileActivity mobile = Robolectric.buildActivity(MobileActivity.class).setup().get();
        // Five digits fail validation: the error is set on the field and nothing is started.
        type(mobile.getWindow().getDecorView(), R.id.mobile_number, "12345");
        click(mobile, R.id.get_otp);
        assertEquals("Please enter a valid mobile number",
                String.valueOf(((EditText) mobile.findViewById(R.id.mobile_number)).getError()));
        assertNull(shadowOf(mobile).getNextStartedActivity());
    }

    @Test
    public void aNumberTypedWithItsTrunkZeroAndASpaceGoesOnInInternationalForm() {
        MobileActivity mobile = Robolectric.buildActivity(MobileActivity.class).setup().get();
        // The leading 0 and the space are dropped and +91 prepended, so "098765 43210" goes on as
        // "+919876543210".
        type(mobile.getWindow().getDecorView(), R.id.mobile_number, "098765 43210");
        click(mobile, R.id.get_otp);
        assertEquals("+919876543210", nextIntent(mobile, OTPVerificationActivity.class.getName())
                .getStringExtra(Constants.PHONE_NUMBER));
    }
}
