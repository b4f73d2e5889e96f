/*
 * Checks that the FAQ opens at the section and question a caller asks for, reached from the Learn
 * more link in the premium banner on a friend's places screen. setUp stores the signed-in user and
 * a friend with one saved place, Home, so that screen has a place to show. The selected user is
 * set inside the test and cleared in tearDown, because it is static application state. Two helpers
 * support the checks: a depth-first search for a view by its exact text, and an assertion that one
 * panel is visible while others are gone.
 */
package com.torleria.spointApp.ui.faq;

import static com.torleria.spointApp.ui.Screens.click;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.Screens;
import com.torleria.spointApp.ui.geofence.geofenceNotification.GeofenceNotificationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The FAQ, opened at the section and question its caller asks for. */
@RunWith(RobolectricTestRunner.class)
public class FaqActivityTest {

    /**
     * Fixed uid under which the friend and the friend's Home place are stored.
     */
    private static final String FRIEND = "faqFriendUid0000000000000000";

    @Before
    public void setUp() {
        TestSupport.reset();
        String uid = TestSupport.signIn("+15550101301");
        User user = new User();
        user.setFullname("Ian Holt");
        TestSupport.storeUser(uid, user);
        SpointApplication.getInstance().mUser = TestSupport.loadUser(uid);
        User friend = new User();
        friend.setFullname("Joy Park");
        TestSupport.storeUser(FRIEND, friend);
        LocationData home = new LocationData();
        home.setLocationName("Home");
        home.setLatitude(51.5);
        home.setLongitude(-0.1);
        home.setRadius(100);
        // The write is started here and the looper is idled afterwards, so the place is stored
        // before any screen reads it.
        SpointApplication.getInstance().databaseRepository.setLocation(FRIEND, home).subscribe();
        TestSupport.idle();
    }

    @After
    public void tearDown() {
        // mSelectedUser is static, so leaving it set would carry this friend into later tests.
        SpointApplication.mSelectedUser = null;
    }

    /**
     * Returns the first view, in depth-first child order, whose whole text equals text, or null
     * when none matches; each view is checked before its children.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Asserts that open is VISIBLE and each id in closed is GONE; a view left INVISIBLE fails
     * either check.
     */
    private static void assertOpen(FaqActivity faq, int open, int... closed) {
        assertEquals(View.VISIBLE, faq.findViewById(open).getVisibility());
        for (int id : closed) {
            assertEquals(View.GONE, faq.findViewById(id).getVisibility());
        }
    }

    @Test
    public void learnMoreOnAFriendsPlacesOpensThePremiumSectionAtPlaceAlerts() {
        SpointApplication.mSelectedUser = TestSupport.loadUser(FRIEND);
        GeofenceNotificationActivity places = Robolectric.buildActivity(GeofenceNotificationActivity.class).setup().get();
        TestSupport.idle();
        View banner = places.findViewById(R.id.geofence_subscription_container);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Throws a NullPointerException if no view in the banner carries exactly the text Learn
        // more.
        withText(banner, "Learn more").performClick();
        FaqActivity faq = Screens.next(places, FaqActivity.class);

        // Section 2 and its third answer open while the other sections and answers stay collapsed.
        assertOpen(faq, R.id.section_q2_desc, R.id.section_q1_desc, R.id.section_q3_desc);
        assertOpen(faq, R.id.faq_subscription_a3, R.id.faq_subscription_a1, R.id.faq_subscription_a2);
        assertEquals("What are place alerts?", ((TextView) faq.findViewById(R.id.faq_subscription_q3)).getText().toString());
        // Opening another question collapses the one that was open, and sections behave the same
        // way below.
        click(faq, R.id.faq_subscription_q1);
        assertOpen(faq, R.id.faq_subscription_a1, R.id.faq_subscription_a3);
        click(faq, R.id.section_q3_container);
        assertOpen(faq, R.id.section_q3_desc, R.id.section_q2_desc);
    }
}
