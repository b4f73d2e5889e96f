/*
 * Checks that the near-me details screen shows another user's name, professions and bio when
 * reached by either of two paths: a tap on that user in the nearby list, or a view link with a
 * near_me_user query parameter. setUp stores the signed-in user at the origin and one other user a
 * short distance away under the key ann. Both tests end in assertShowsAnn, so both paths must land
 * on that same profile.
 */
package com.torleria.spointApp.ui.nearme;

import static com.torleria.spointApp.ui.Screens.next;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The details of a person near me, from the near-me list and from a near_me_user link. */
@RunWith(RobolectricTestRunner.class)
public class NearMeUserDetailsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.grantLocation();
        String uid = TestSupport.signIn("+15550108002");
        TestSupport.storeUser(uid, NearByUsersTest.located("Mia Stone", 0, 0));
        // The stored user is loaded back and set as the application's current user, so the profile
        // that was written is in place before any screen opens.
        SpointApplication.getInstance().mUser = TestSupport.loadUser(uid);
        User ann = NearByUsersTest.located("ann lee", 0.4, 0);
        ann.setGender("Female");
        ann.setProfession(Arrays.asList("Engineer", "Designer"));
        ann.setBio("Climbs on weekends");
        TestSupport.storeUser("ann", ann);
    }

    /**
     * The name was stored in lower case, so the expected title checks that the screen capitalises
     * each word. The two professions are expected joined by a comma and a space.
     */
    private static void assertShowsAnn(NearMeUserDetailsActivity details) {
        assertEquals("Ann Lee", details.getTitle().toString());
        assertEquals("Engineer, Designer", ((TextView) details.findViewById(R.id.near_me_user_profession)).getText().toString());
        assertEquals("Climbs on weekends", ((TextView) details.findViewById(R.id.near_me_user_bio)).getText().toString());
    }

    @Test
    public void tappingANearbyUserOpensTheirDetails() {
        NearByUsersActivity screen = NearByUsersTest.open();
        RecyclerView list = screen.findViewById(R.id.near_by_user_list);
        // Idling after the click lets the started activity be recorded before next looks for it.
        list.getChildAt(0).performClick();
        TestSupport.idle();
        assertShowsAnn(next(screen, NearMeUserDetailsActivity.class));
    }

    @Test
    public void aNearMeUserLinkOpensTheirDetails() {
        // The query value ann is the key the user was stored under in setUp, which is how the link
        // picks whom to show.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://spoint.example/?near_me_user=ann"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        TestSupport.idle();
        assertShowsAnn(next(main, NearMeUserDetailsActivity.class));
    }
}
