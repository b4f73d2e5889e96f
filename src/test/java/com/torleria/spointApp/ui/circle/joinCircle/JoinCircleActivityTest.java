/*
 * Drives the invite-link path under Robolectric. A deep link carrying a circle id and invite code
 * starts MainActivity, which starts JoinCircleActivity with its code field already filled from the
 * link. The test then checks two outcomes: a mistyped code leaves an error on the field and no
 * membership for the user from Circles.me, and the right code closes the screen, adds that user to
 * the stored circle as accepted and shows a toast.
 */
package com.torleria.spointApp.ui.circle.joinCircle;

import static com.torleria.spointApp.ui.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.torleria.spointApp.R;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.circle.Circles;
import com.torleria.spointApp.ui.main.MainActivity;
import com.torleria.spointApp.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Joining a circle by its invite code, opened from a circle invitation link. */
@RunWith(RobolectricTestRunner.class)
public class JoinCircleActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.grantLocation();
    }

    @Test
    public void aLinksCodeJoinsTheCircleAndAWrongTypedCodeIsRefused() {
        User ann = Circles.person("+15550106021", "Ann Lee", false);
        User me = Circles.me("+15550106020", "Bo Kim");
        NewGroup circle = Circles.circle("Family", "FAM123", Circles.member(ann, Constants.CONTACT_REQUEST_ACCEPT));
        // The inner app link is URL-encoded into the link parameter of the outer link, so its own
        // ? and & stay inside one parameter value instead of splitting the outer query.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setData(Uri.parse(
                "https://links.example/?link=" + Uri.encode("https://app.example?circle_id=" + circle.getKey() + "&invite_code=FAM123")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        TestSupport.idle();
        Intent join;
        // MainActivity may start other activities first, so started intents are drained in order
        // until one targets JoinCircleActivity; when none is left, getNextStartedActivity returns
        // null and the loop throws.
        do {
            join = shadowOf(main).getNextStartedActivity();
        } while (!JoinCircleActivity.class.getName().equals(join.getComponent().getClassName()));
        // Robolectric only records started activities, so the captured intent is replayed into a
        // freshly built activity.
        JoinCircleActivity screen = Robolectric.buildActivity(JoinCircleActivity.class, join).setup().get();
        EditText code = screen.findViewById(R.id.join_circle_code);
        assertEquals("FAM123", code.getText().toString());

        // FAM124 differs from the circle's FAM123 by one character, so this join must be refused.
        code.setText("FAM124");
        click(screen, R.id.join_circle_join);
        // The check finishes asynchronously, so the field's error is polled for before it is read.
        TestSupport.await(() -> code.getError() != null);
        assertEquals(screen.getString(R.string.join_circle_invalid), code.getError().toString());
        assertNull(Circles.membership(me.getId(), circle.getKey()));

        code.setText("FAM123");
        click(screen, R.id.join_circle_join);
        TestSupport.await(screen::isFinishing);
        // Both members end up in the stored circle, each listed as id:status with status 1, with
        // Ann first and the joining user appended after her.
        assertEquals(Arrays.asList(ann.getId() + ":1", me.getId() + ":1"), Circles.statuses(Circles.stored(circle.getKey())));
        assertEquals(Constants.CONTACT_REQUEST_ACCEPT, Circles.membership(me.getId(), circle.getKey()).getRequestStatus());
        // Idles the main looper so a toast queued by the join is shown before the latest toast is
        // read.
        TestSupport.idle();
        assertEquals("You joined Family", ShadowToast.getTextOfLatestToast());
    }
}
