/*
 * Checks naming a circle on ChooseCircleNameActivity. The first test reaches the screen from
 * Home's create-circle button and taps Done with an empty name, which must set an error. It then
 * picks a preset and taps Done again, which must store one circle, set my own membership record
 * and start CreateCircleActivity. That screen is then built from the started Intent to show the
 * invite code. The second test recreates the screen right after Done and still expects
 * CreateCircleActivity to start.
 */
package com.torleria.spointApp.ui.circle;

import static com.torleria.spointApp.ui.Screens.click;
import static com.torleria.spointApp.ui.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.circle.createCircle.CreateCircleActivity;
import com.torleria.spointApp.ui.main.MainActivity;
import com.torleria.spointApp.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** Naming a new circle, opened from Home's "Create Circle". */
@RunWith(RobolectricTestRunner.class)
public class ChooseCircleNameActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.grantLocation();
    }

    @Test
    public void aPresetNameMakesACircleWithMeAsAdminAndOpensItsMembersScreen() {
        User me = Circles.me("+15550106001", "Ann Lee");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        // Drops the Intents MainActivity started during setup, so that next() sees the one the
        // create-circle tap starts.
        Circles.forgetStarted(main);
        click(main, R.id.create_circle_container);
        ChooseCircleNameActivity choose = next(main, ChooseCircleNameActivity.class);

        click(choose, R.id.done_btn);
        EditText name = choose.findViewById(R.id.choose_name);
        // Done with an empty name puts the choose_name_empty text as the field's error.
        assertEquals(choose.getString(R.string.choose_name_empty), name.getError().toString());

        ((RecyclerView) choose.findViewById(R.id.preset_location_list)).getChildAt(0).performClick();
        // The first preset row fills the name field with "Family".
        assertEquals("Family", name.getText().toString());
        click(choose, R.id.done_btn);
        // A one-element array lets the lambda hand back the Intent it polled, because a local
        // variable captured by a lambda must be effectively final.
        Intent[] started = new Intent[1];
        TestSupport.await(() -> (started[0] = shadowOf(choose).getNextStartedActivity()) != null);

        assertEquals(CreateCircleActivity.class.getName(), started[0].getComponent().getClassName());
        List<NewGroup> circles = Circles.storedCircles();
        assertEquals(1, circles.size());
        NewGroup circle = circles.get(0);
        assertEquals("Family", circle.getTitle());
        assertEquals(me.getId(), circle.getCreatedBy());
        // The creator is the only member, accepted and admin, and their own membership record
        // under the group key is accepted too.
        assertEquals(Collections.singletonList(me.getId() + ":" + Constants.CONTACT_REQUEST_ACCEPT), Circles.statuses(circle));
        assertTrue(circle.getMembers().get(0).isAdmin());
        assertEquals(Constants.CONTACT_REQUEST_ACCEPT, Circles.membership(me.getId(), circle.getKey()).getRequestStatus());
        // The group image URL is a file Uri, and the file it points to must not be empty.
        assertTrue("the initials image is stored", new File(Uri.parse(circle.getGroupImageUrl()).getPath()).length() > 0);
        // The code must be six characters, each an uppercase letter or a digit; the code itself is
        // the failure message.
        assertTrue(circle.getInviteCode(), circle.getInviteCode() != null && circle.getInviteCode().matches("[A-Z0-9]{6}"));

        // The members screen, built from the Intent that Done started, shows the code through the
        // group_detail_invite_code string.
        CreateCircleActivity created = Robolectric.buildActivity(CreateCircleActivity.class, started[0]).setup().get();
        assertEquals(created.getString(R.string.group_detail_invite_code, circle.getInviteCode()),
                ((TextView) created.findViewById(R.id.create_circle_invite_code)).getText().toString());
    }

    @Test
    public void aCircleSavedAfterTheScreenTurnsOpensItsMembersScreen() {
        Circles.me("+15550106002", "Ann Lee");
        // The controller is kept so the activity can be recreated after Done is tapped.
        ActivityController<ChooseCircleNameActivity> screen = Robolectric.buildActivity(ChooseCircleNameActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.choose_name)).setText("Carpool");
        screen.get().findViewById(R.id.done_btn).performClick();

        // recreate() destroys and rebuilds the activity as a configuration change does, and the
        // started Intent is then read from the new instance.
        ChooseCircleNameActivity turned = screen.recreate().get();
        Intent[] started = new Intent[1];
        TestSupport.await(() -> (started[0] = shadowOf(turned).getNextStartedActivity()) != null);

        assertEquals(CreateCircleActivity.class.getName(), started[0].getComponent().getClassName());
        // The saved circle must also be in SpointApplication.mSelectedGroupData, the same field
        // the CreateCircleActivity test sets before building that screen.
        assertEquals("Carpool", SpointApplication.mSelectedGroupData.getTitle());
    }
}
