/*
 * Checks ChooseGenderDOBActivity for a signed-in user. Touching the birth-date field opens a
 * DatePickerDialog whose latest allowed date is thirteen years before today. Picking a date,
 * choosing female and continuing must save the full name, gender and birth date on the user and
 * start LocationPermissionActivity. The full name is built from the first and last names stored in
 * SharedPrefs beforehand.
 */
package com.torleria.spointApp.ui.chooseGenderDOB;

import static com.torleria.spointApp.ui.Screens.click;
import static com.torleria.spointApp.ui.Screens.nextIntent;
import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.torleria.spointApp.R;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.permission.LocationPermissionActivity;
import com.torleria.spointApp.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** A signed-in user without a profile gives birth date and gender. */
@RunWith(RobolectricTestRunner.class)
public class ChooseGenderDOBActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void aBirthDateAtLeast13YearsBackAndTheGenderAreSavedOnTheUser() {
        String uid = TestSupport.signIn("+919876543214");
        SharedPrefs.savePref(RuntimeEnvironment.getApplication(), "firstName", "Di");
        SharedPrefs.savePref(RuntimeEnvironment.getApplication(), "lastName", "Ross");
        ChooseGenderDOBActivity screen = Robolectric.buildActivity(ChooseGenderDOBActivity.class).setup().get();

        // A raw ACTION_DOWN at 0,0 is dispatched to the day field, and this opens the picker read
        // below.
        screen.findViewById(R.id.day_name).dispatchTouchEvent(
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar thirteenYearsBack = Calendar.getInstance();
        int year = thirteenYearsBack.get(Calendar.YEAR);
        thirteenYearsBack.set(Calendar.YEAR, year - 13);
        // Both sides are formatted with %tF, year-month-day, so the time of day held in the max
        // date plays no part.
        assertEquals(String.format("%tF", thirteenYearsBack), String.format("%tF", picker.getDatePicker().getMaxDate()));
        // DatePicker months count from 0, so 4 is May. The saved date is then "5/5/" followed by
        // the year, with no zero padding.
        picker.updateDate(year - 20, 4, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(screen, R.id.female_container);
        click(screen, R.id.continue_btn);

        // The only check on the next screen is that the started Intent targets
        // LocationPermissionActivity.
        nextIntent(screen, LocationPermissionActivity.class.getName());
        User user = TestSupport.loadUser(uid);
        assertEquals("Di Ross", user.getFullname());
        assertEquals("Female", user.getGender());
        assertEquals("5/5/" + (year - 20), user.getDob());
    }
}
