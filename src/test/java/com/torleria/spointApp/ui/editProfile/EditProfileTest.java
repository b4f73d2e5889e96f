/*
 * Checks the profile editor reached from settings. setUp signs in a phone number, stores a user
 * named Mia Stone with gender Male and loads that user into the application's mUser. The test
 * first saves a whitespace-only name and expects a toast, an editor that stays open and an
 * unchanged in-memory name. It then fills every field, saves, and waits until the stored user
 * carries the new name before it checks each other stored field.
 */
package com.torleria.spointApp.ui.editProfile;

import static com.torleria.spointApp.ui.Screens.click;
import static com.torleria.spointApp.ui.Screens.next;
import static com.torleria.spointApp.ui.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.setting.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Settings → account settings: the profile editor. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /**
     * Id returned by signIn in setUp; the test uses it to load the stored user back after saving.
     */
    private String uid;

    @Before
    public void setUp() {
        TestSupport.reset();
        uid = TestSupport.signIn("+15550108004");
        User me = new User();
        me.setFullname("Mia Stone");
        me.setGender("Male");
        TestSupport.storeUser(uid, me);
        // The in-memory user is loaded from storage, so it starts out matching what was just
        // stored.
        SpointApplication.getInstance().mUser = TestSupport.loadUser(uid);
    }

    @Test
    public void theEditedFieldsAreSavedOnTheUserAndAnEmptyNameIsRefused() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.account_settings_container);
        EditProfileActivity editor = next(settings, EditProfileActivity.class);
        View root = editor.getWindow().getDecorView();

        // Two spaces: a name that is blank once trimmed counts as empty and is refused.
        type(root, R.id.edit_profile_name, "  ");
        click(editor, R.id.edit_profile_save);
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // The refused save leaves the in-memory name as it was.
        assertEquals("Mia Stone", SpointApplication.getInstance().mUser.getFullname());

        type(root, R.id.edit_profile_name, "Mia Rivers");
        type(root, R.id.edit_profile_username, "mia.r");
        type(root, R.id.edit_profile_bio, "Runs at dawn");
        ((Spinner) editor.findViewById(R.id.edit_profile_gender)).setSelection(1);
        // The comma-separated text is split into a list; the trailing comma and space add no empty
        // entry, so exactly two items are stored.
        type(root, R.id.edit_profile_profession, "Engineer, Designer, ");
        type(root, R.id.edit_profile_interests, "Music");
        type(root, R.id.edit_profile_instagram, "https://instagram.example/mia");
        click(editor, R.id.edit_profile_save);
        assertTrue(editor.isFinishing());
        // Saving finishes the editor at once but the store is written later, so the stored name is
        // polled before the other fields are read.
        TestSupport.await(() -> "Mia Rivers".equals(TestSupport.loadUser(uid).getFullname()));

        User stored = TestSupport.loadUser(uid);
        assertEquals("mia.r", stored.getUsername());
        assertEquals("Runs at dawn", stored.getBio());
        assertEquals("Female", stored.getGender());
        assertEquals(Arrays.asList("Engineer", "Designer"), stored.getProfession());
        assertEquals(Collections.singletonList("Music"), stored.getInterests());
        assertEquals("https://instagram.example/mia", stored.getInstagramPublicProfile());
    }
}
