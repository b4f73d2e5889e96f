/*
 * Robolectric tests of NearByUsersActivity, opened from Settings: which stored users it lists,
 * their order and paging, the distance, age, gender, profession and interest filters, saving and
 * resetting those filters in SharedPrefs, and the prompt for a missing birth date. Users are
 * placed at kilometre offsets north and east of one fixed point through located, and their ages
 * are set through bornAgo, so each expectation can be traced from distances and dates. The
 * signed-in user's own birth date decides the default age range, and a filter saved under
 * "nearMeFilter" is read when a new screen opens. The static blocked-id set on MainActivity is
 * cleared after each test.
 */
package com.torleria.spointApp.ui.nearme;

import static com.torleria.spointApp.ui.Screens.click;
import static com.torleria.spointApp.ui.Screens.next;
import static com.torleria.spointApp.ui.Screens.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.GeoPoint;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.NearMeFilter;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.editProfile.EditProfileActivity;
import com.torleria.spointApp.ui.main.MainActivity;
import com.torleria.spointApp.ui.setting.SettingsActivity;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Near me (Settings → NearByUsersActivity): the people around the signed-in user and the filters. */
@RunWith(RobolectricTestRunner.class)
public class NearByUsersTest {

    /**
     * The fixed point every user is placed around; the signed-in user stands exactly on it.
     */
    static final double LAT = 12.9716, LNG = 77.5946;
    private String uid;

    @Before
    public void setUp() {
        TestSupport.reset();
        uid = TestSupport.signIn("+15550108001");
    }

    @After
    public void tearDown() {
        // mBlockerIds is static, so an id added by one test would otherwise hide users in later
        // tests.
        MainActivity.mBlockerIds.clear();
    }

    /** Signs in "Mia Stone" here, with a photo and the given date of birth. */
    private void me(String dob) {
        // The signed-in user stands on LAT, LNG, so every other user's distance is just the offset
        // given to located.
        User me = located("Mia Stone", 0, 0);
        me.setDob(dob);
        TestSupport.storeUser(uid, me);
        SpointApplication.getInstance().mUser = TestSupport.loadUser(uid);
    }

    /** A user with a photo, kmNorth and kmEast kilometres from me. */
    static User located(String name, double kmNorth, double kmEast) {
        User user = new User();
        user.setFullname(name);
        user.setPhotoList(new ArrayList<>(Collections.singletonList("https://photos.example/" + name)));
        // One degree of latitude is taken as 111.2 km, and one degree of longitude as 108.4 km,
        // which is about 111.2 × cos(12.97°) at this latitude; 1.2 km east adds 1.2 / 108.4 ≈
        // 0.0111 degrees of longitude.
        user.setLatitude(LAT + kmNorth / 111.2);
        user.setLongitude(LNG + kmEast / 108.4);
        // The GeoPoint repeats the same coordinates, so both location fields agree.
        user.setLocation(new GeoPoint(user.getLatitude(), user.getLongitude()));
        return user;
    }

    /** A date of birth "d/M/yyyy" the given years and days back from today. */
    static String bornAgo(int years, int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -years);
        date.add(Calendar.DAY_OF_YEAR, -days);
        // Calendar months start at 0, hence the +1; the day and month are not padded, so 15 July
        // 1990 becomes "15/7/1990".
        return date.get(Calendar.DAY_OF_MONTH) + "/" + (date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.YEAR);
    }

    private static User person(String name, double km, String gender, String profession, String interest, int age) {
        User user = located(name, km, 0);
        user.setGender(gender);
        user.setProfession(Collections.singletonList(profession));
        user.setInterests(Collections.singletonList(interest));
        // Going back 90 days past the full years means this year's birthday has passed, so the age
        // is exactly age.
        user.setDob(bornAgo(age, 90));
        return user;
    }

    static NearByUsersActivity open() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.near_me_container);
        return next(settings, NearByUsersActivity.class);
    }

    /** The names on the cards the list holds. */
    static List<String> shown(NearByUsersActivity screen) {
        RecyclerView list = screen.findViewById(R.id.near_by_user_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A fresh holder is bound for every position, so items that are not on screen are read
            // as well; the count comes from the adapter, which holds only the pages loaded so far.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.item_title)).getText().toString());
        }
        return names;
    }

    private static String text(NearByUsersActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static NearMeFilter savedFilter() {
        // Returns null when no filter has been saved, as after a reset.
        return SharedPrefs.getNearMeFilter(RuntimeEnvironment.getApplication(), "nearMeFilter");
    }

    /** Slides the distance bar (1 to 100 km) to km, as a finger does. */
    private static void slideDistance(NearByUsersActivity screen, int km) {
        View bar = screen.findViewById(R.id.range_seek_bar);
        float radius = 10 * bar.getResources().getDisplayMetrics().density;
        // The thumb has a 10 dp radius, so the track runs from radius to width - radius and km
        // maps onto it linearly: km 1 lands at radius, km 100 at width - radius, and km 2 at
        // radius + 1/99 of the track.
        float x = radius + (km - 1) / 99f * (bar.getWidth() - 2 * radius);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 5, 0));
        }
    }

    /** Types into a suggestion field and taps the first suggestion. */
    private static void pick(NearByUsersActivity screen, int field, String typed) {
        AutoCompleteTextView view = screen.findViewById(field);
        view.setText(typed);
        // Waits until the typed prefix leaves exactly one suggestion, so the first row is the
        // expected value.
        TestSupport.await(() -> view.getAdapter().getCount() == 1);
        view.showDropDown();
        TestSupport.idle();
        // The drop-down is a popup window, so its ListView is taken from the latest popup and not
        // from the activity's views.
        ListView suggestions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        TestSupport.idle();
    }

    private static void tickGender(NearByUsersActivity screen, String gender) {
        click(screen, R.id.gender_container);
        ViewGroup rows = screen.findViewById(R.id.gender_rv);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every row whose text equals gender is clicked; the others are left untouched.
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(gender)) {
                rows.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void listsTheUsersWithinTheDistanceNearestFirstFiveAtATime() {
        me(null);
        NearByUsersActivity empty = open();
        // With nobody else stored, the count reads 0, the empty message shows and the list is
        // hidden.
        assertEquals("0", text(empty, R.id.near_by_spoint_members_count_label));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_view_description).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.near_by_user_list).getVisibility());

        for (int i = 1; i <= 6; i++) {
            // User i is placed (7 - i) × 0.1 km north, so User 6 at 0.1 km is the nearest and User
            // 1 at 0.6 km the farthest.
            TestSupport.storeUser("near" + i, located("User " + i, (7 - i) * 0.1, 0));
        }
        // 1.2 km east is beyond the default 1 km range.
        TestSupport.storeUser("far", located("Far East", 0, 1.2));
        // The user with an empty name, the user whose photo is an initials image and the blocked
        // user all stand 0.05 km away, nearer than anyone, and none of them may appear.
        TestSupport.storeUser("nameless", located("", 0.05, 0));
        User initials = located("Ini Tials", 0.05, 0);
        initials.setInitialsPhotoUpload(true);
        initials.setPhotoList(new ArrayList<>(Collections.singletonList("file:///profile/initialTextImage_1")));
        TestSupport.storeUser("initials", initials);
        TestSupport.storeUser("blocked", located("Bo Blocked", 0.05, 0));
        MainActivity.mBlockerIds.add("blocked");

        NearByUsersActivity screen = open();
        // Only the first five, nearest first, are loaded; the count label already reads 6.
        assertEquals(Arrays.asList("User 6", "User 5", "User 4", "User 3", "User 2"), shown(screen));
        assertEquals("6", text(screen, R.id.near_by_spoint_members_count_label));
        assertEquals(View.GONE, screen.findViewById(R.id.empty_view_description).getVisibility());
        ((RecyclerView) screen.findViewById(R.id.near_by_user_list)).scrollBy(2000, 0);
        TestSupport.idle();
        assertEquals(Arrays.asList("User 6", "User 5", "User 4", "User 3", "User 2", "User 1"), shown(screen));
    }

    @Test
    public void filtersNarrowTheListApplySavesThemAndResetRestoresTheDefaults() {
        // At age 35, the default age range is 30 to 40, as the saved filter and the reset labels
        // show.
        me(bornAgo(35, 90));
        TestSupport.storeUser("ann", person("Ann", 0.5, "Female", "Engineer", "Music", 32));
        TestSupport.storeUser("ben", person("Ben", 0.6, "Male", "Engineer", "Music", 32));
        TestSupport.storeUser("cat", person("Cat", 0.7, "Female", "Doctor", "Music", 32));
        TestSupport.storeUser("dee", person("Dee", 0.8, "Female", "Engineer", "Books", 32));
        TestSupport.storeUser("eve", person("Eve", 0.9, "Female", "Engineer", "Music", 50));
        TestSupport.storeUser("fay", person("Fay", 1.5, "Female", "Engineer", "Music", 32));
        NearByUsersActivity screen = open();
        // 1 km and my age ±5 at first
        assertEquals(Arrays.asList("Ann", "Ben", "Cat", "Dee"), shown(screen));

        slideDistance(screen, 2);
        tickGender(screen, "Female");
        pick(screen, R.id.profession_auto_complete, "Engi");
        pick(screen, R.id.interest_auto_complete, "Mus");
        click(screen, R.id.apply_btn);

        // With 2 km, Female, Engineer and Music, Fay comes in, while Ben (male), Cat (Doctor), Dee
        // (Books) and Eve (age 50) drop out.
        assertEquals(Arrays.asList("Ann", "Fay"), shown(screen));
        NearMeFilter saved = savedFilter();
        assertEquals(2, saved.getDistanceRange());
        assertEquals(30, saved.getAgeMinLimit());
        assertEquals(40, saved.getAgeMaxLimit());
        assertEquals(Collections.singletonList("Female"), saved.getGenderList());
        assertEquals(Collections.singletonList("Engineer"), saved.getProfessionList());
        assertEquals(Collections.singletonList("Music"), saved.getInterests());

        click(screen, R.id.reset_filter);
        // Reset removes the saved filter altogether and restores the 1 km, 30 and 40 labels and
        // the first list.
        assertNull(savedFilter());
        assertEquals("1", text(screen, R.id.maxValue1));
        assertEquals("30", text(screen, R.id.ageMinValue1));
        assertEquals("40", text(screen, R.id.ageMaxValue1));
        assertEquals(Arrays.asList("Ann", "Ben", "Cat", "Dee"), shown(screen));
    }

    @Test
    public void applyingWithoutABirthDateAsksForItInTheProfileEditor() {
        me(null);
        NearByUsersActivity screen = open();
        click(screen, R.id.apply_btn);

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please enter your date of birth to use this feature.",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Nothing is saved while the birth date is missing.
        assertNull(savedFilter());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent edit = nextIntent(screen, EditProfileActivity.class.getName());
        // The extra's value is the constant itself; the editor reads it to ask for the birth date
        // at once.
        assertEquals(Constants.REDIRECT_FOR_DOB, edit.getStringExtra(Constants.REDIRECT_FOR_DOB));

        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
        // The editor opened with this intent shows its date picker straight away, so it is the
        // latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 6 is July, because DatePicker months start at 0, and the stored date is therefore
        // "15/7/1990".
        picker.updateDate(1990, 6, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        click(editor, R.id.edit_profile_save);
        TestSupport.await(() -> "15/7/1990".equals(TestSupport.loadUser(uid).getDob()));
    }

    /** The age comes from the date of birth: a user 30 since ten days is 30, inside my 30 to 40. */
    @Test
    public void theAgeCountsFromTheBirthDate() {
        me(bornAgo(35, 90));
        User gus = located("Gus", 0.5, 0);
        gus.setDob(bornAgo(30, 10));
        TestSupport.storeUser("gus", gus);
        // No filter is saved here, so the screen uses the defaults: 1 km and 30 to 40.
        assertEquals(Collections.singletonList("Gus"), shown(open()));
    }

    /**
     * Without a date of birth, the age group counts: every matcher keeps a user whose group lies
     * in the age range and drops one whose group does not.
     */
    @Test
    public void everyMatcherKeepsUsersWhoseAgeGroupIsInTheRange() {
        me(bornAgo(35, 90));
        // Both users stand 0.5 km away with the same gender, professions and interests, so only
        // their age groups tell them apart.
        for (String[] who : new String[][]{{"Ida", "26 Year- 39 Year"}, {"Old", "60 Year & above"}}) {
            User user = located(who[0], 0.5, 0);
            user.setAgeGroup(who[1]);
            user.setGender("Female");
            user.setProfession(Arrays.asList("Engineer", "Designer"));
            user.setInterests(Arrays.asList("Music", "Books"));
            TestSupport.storeUser(who[0], user);
        }
        List<String> none = Collections.emptyList();
        List<String> gender = Collections.singletonList("Female");
        List<String> profession = Collections.singletonList("Engineer");
        List<String> interest = Collections.singletonList("Music");
        // Each row gives the gender, profession and interest lists for one filter; an empty list
        // adds no condition on that field.
        List<List<List<String>>> filters = Arrays.asList(
                Arrays.asList(none, none, none), Arrays.asList(gender, none, none),
                Arrays.asList(none, profession, none), Arrays.asList(none, none, interest),
                Arrays.asList(gender, profession, none), Arrays.asList(gender, none, interest),
                Arrays.asList(gender, profession, interest));
        for (List<List<String>> lists : filters) {
            NearMeFilter filter = new NearMeFilter();
            filter.setDistanceRange(1);
            filter.setAgeMinLimit(20);
            filter.setAgeMaxLimit(45);
            filter.setGenderList(new ArrayList<>(lists.get(0)));
            filter.setProfessionList(new ArrayList<>(lists.get(1)));
            filter.setInterests(new ArrayList<>(lists.get(2)));
            // Each filter is saved before a new screen opens, so every screen reads that
            // combination.
            SharedPrefs.saveNearMeFilter(RuntimeEnvironment.getApplication(), filter, "nearMeFilter");
            assertEquals(lists.toString(), Collections.singletonList("Ida"), shown(open()));
        }
    }
}
