/*
 * Copies every field of mApp.mUser into the form in onCreate. On save, it writes them back onto
 * that same User object and then calls mApp.updateUser. The date of birth is held in mSelectedDob
 * as day/month/year text, set from the saved profile and replaced by the date picker, so the date
 * view is for display only. Profession and interests are comma-separated lists with suggestions
 * from string arrays, and they are split back into lists on save.
 */
package com.torleria.spointApp.ui.editProfile;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torleria.spointApp.R;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Edits the signed-in user's profile: name, username, bio, date of birth, gender, profession,
 * interests and social links, saved on the user document. With extra REDIRECT_FOR_DOB the date
 * picker opens at once.
 */
public class EditProfileActivity extends BaseActivity {

    private EditText mName, mUsername, mBio, mFacebook, mInstagram, mLinkedIn, mTwitter;
    private MultiAutoCompleteTextView mProfession, mInterests;
    private Spinner mGender;
    private TextView mDob;
    /**
     * Save reads this value rather than the date view's text.
     */
    private String mSelectedDob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.edit_profile_title);
        User user = mApp.mUser;
        mName = findViewById(R.id.edit_profile_name);
        mUsername = findViewById(R.id.edit_profile_username);
        mBio = findViewById(R.id.edit_profile_bio);
        mDob = findViewById(R.id.edit_profile_dob);
        mGender = findViewById(R.id.edit_profile_gender);
        mProfession = findViewById(R.id.edit_profile_profession);
        mInterests = findViewById(R.id.edit_profile_interests);
        mFacebook = findViewById(R.id.edit_profile_facebook);
        mInstagram = findViewById(R.id.edit_profile_instagram);
        mLinkedIn = findViewById(R.id.edit_profile_linkedin);
        mTwitter = findViewById(R.id.edit_profile_twitter);

        mName.setText(user.getFullname());
        mUsername.setText(user.getUsername());
        mBio.setText(user.getBio());
        mSelectedDob = user.getDob();
        mDob.setText(mSelectedDob);
        mDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDob();
            }
        });
        List<String> genders = Arrays.asList(getResources().getStringArray(R.array.gender_arrays));
        mGender.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, genders));
        // The match ignores case and the last match wins. With no match, for example when no
        // gender is saved, the spinner stays on its first item.
        for (int i = 0; i < genders.size(); i++) {
            if (genders.get(i).equalsIgnoreCase(user.getGender())) {
                mGender.setSelection(i);
            }
        }
        setChoices(mProfession, R.array.profession_arrays, user.getProfession());
        setChoices(mInterests, R.array.interest_arrays, user.getInterests());
        mFacebook.setText(user.getFacebookPublicProfile());
        mInstagram.setText(user.getInstagramPublicProfile());
        mLinkedIn.setText(user.getLinkedInPublicProfile());
        mTwitter.setText(user.getTwitterPublicProfile());
        findViewById(R.id.edit_profile_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // Only the extra's presence counts, not its value.
        if (getIntent().hasExtra(Constants.REDIRECT_FOR_DOB)) {
            pickDob();
        }
    }

    private void setChoices(MultiAutoCompleteTextView view, int array, List<String> chosen) {
        // Suggestions come from the given string array.
        view.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(array)));
        // CommaTokenizer completes each comma-separated item on its own, so several choices can be
        // typed into one field.
        view.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        // Suggestions appear after one typed character.
        view.setThreshold(1);
        // Only a list that Utilities.has accepts is written out, joined as "a, b"; otherwise the
        // field stays blank.
        if (Utilities.has(chosen)) {
            view.setText(TextUtils.join(", ", chosen));
        }
    }

    /** Users are at least 13: the picker ends 13 years back and opens at the saved date or there. */
    private void pickDob() {
        Calendar latest = Calendar.getInstance();
        // A current year Y gives a latest choosable date in year Y minus 13, on the same month and
        // day.
        latest.add(Calendar.YEAR, -13);
        int year = latest.get(Calendar.YEAR), month = latest.get(Calendar.MONTH), day = latest.get(Calendar.DAY_OF_MONTH);
        if (Utilities.has(mSelectedDob)) {
            // The saved value is read as day/month/year. A month of 3 becomes month index 2,
            // because Calendar and DatePicker count months from 0.
            String[] parts = mSelectedDob.split("/");
            day = Integer.parseInt(parts[0]);
            month = Integer.parseInt(parts[1]) - 1;
            year = Integer.parseInt(parts[2]);
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int y, int m, int d) {
                // day/month/year with a 1-based month, as ChooseGenderDOBActivity stores it
                mSelectedDob = d + "/" + (m + 1) + "/" + y;
                mDob.setText(mSelectedDob);
            }
        }, year, month, day);
        // The max date stops the picker from going later than the 13-year limit.
        dialog.getDatePicker().setMaxDate(latest.getTimeInMillis());
        dialog.show();
    }

    private static List<String> split(String text) {
        List<String> items = new ArrayList<>();
        // For example, "Design, , Music," gives [Design, Music]: items are trimmed and blank ones
        // are dropped.
        for (String item : text.split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    private void save() {
        String name = mName.getText().toString().trim();
        // Only the name is required. Empty text stops the save with a toast, and the user object
        // is left unchanged.
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.edit_profile_name_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Fields are set in place on the shared User, so the app's copy already holds the new
        // values before updateUser is called.
        User user = mApp.mUser;
        user.setFullname(name);
        user.setUsername(mUsername.getText().toString().trim());
        user.setBio(mBio.getText().toString().trim());
        // Unchanged from the loaded value if the picker was not used.
        user.setDob(mSelectedDob);
        // The spinner's adapter holds the gender strings, so the selected item is a String.
        user.setGender((String) mGender.getSelectedItem());
        user.setProfession(split(mProfession.getText().toString()));
        user.setInterests(split(mInterests.getText().toString()));
        user.setFacebookPublicProfile(mFacebook.getText().toString().trim());
        user.setInstagramPublicProfile(mInstagram.getText().toString().trim());
        user.setLinkedInPublicProfile(mLinkedIn.getText().toString().trim());
        user.setTwitterPublicProfile(mTwitter.getText().toString().trim());
        mApp.updateUser();
        mApp.makeText(getString(R.string.edit_profile_saved));
        finish();
    }
}
