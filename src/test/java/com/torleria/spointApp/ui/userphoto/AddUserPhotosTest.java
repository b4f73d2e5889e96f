/*
 * Drives the add-photos flow end to end under Robolectric, starting from a signed-in user who has
 * a name and a location but no photos. The test walks from settings to Near me, follows the
 * dialog's add-photos button, and answers the content picker with a file written to the cache
 * directory. It then waits for the stored user to gain a photo list and checks that list, the file
 * it points to, and the screen's switch from the empty view to one list row.
 */
package com.torleria.spointApp.ui.userphoto;

import static com.torleria.spointApp.ui.Screens.click;
import static com.torleria.spointApp.ui.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.nearme.NearByUsersActivity;
import com.torleria.spointApp.ui.setting.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** A user without photos is asked for some on Near me, and adds one. */
@RunWith(RobolectricTestRunner.class)
public class AddUserPhotosTest {

    private String uid;

    @Before
    public void setUp() {
        // Reset runs before signing in, so the new user and their stored record are all the test
        // starts with.
        TestSupport.reset();
        uid = TestSupport.signIn("+15550108003");
        User me = new User();
        me.setFullname("Mia Stone");
        me.setLatitude(12.9716);
        me.setLongitude(77.5946);
        TestSupport.storeUser(uid, me);
        // The loaded record becomes the application's current user, so screens that read it see
        // the stored name and location and an empty photo list.
        SpointApplication.getInstance().mUser = TestSupport.loadUser(uid);
    }

    @Test
    public void aUserWithoutPhotosIsAskedToAddOneAndItIsStoredOnTheUser() throws IOException {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.near_me_container);
        NearByUsersActivity nearMe = next(settings, NearByUsersActivity.class);
        // The Near me screen shows its request for photos as a dialog, and getLatestDialog returns
        // the most recently shown one.
        ShadowDialog.getLatestDialog().findViewById(R.id.add_photos_btn).performClick();
        AddUserPhotosActivity photos = next(nearMe, AddUserPhotosActivity.class);
        assertEquals(View.VISIBLE, photos.findViewById(R.id.add_user_photos_empty).getVisibility());

        click(photos, R.id.add_user_photos_add);
        // The intent started for a result is kept so the reply below can be sent back against that
        // same request.
        Intent pick = shadowOf(photos).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Four bytes are written only so that a real, non-empty file exists behind the URI handed
        // back.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The photo is stored after the result arrives, not during it, so the test polls until the
        // stored user has a non-null photo list.
        TestSupport.await(() -> TestSupport.loadUser(uid).getPhotoList() != null);

        List<String> stored = TestSupport.loadUser(uid).getPhotoList();
        assertEquals(1, stored.size());
        // The stored entry is a URI string whose path must name an existing file; the string
        // itself is the failure message.
        assertTrue(stored.get(0), new File(Uri.parse(stored.get(0)).getPath()).isFile());
        assertEquals(1, ((ViewGroup) photos.findViewById(R.id.add_user_photos_list)).getChildCount());
        assertEquals(View.GONE, photos.findViewById(R.id.add_user_photos_empty).getVisibility());
    }
}
