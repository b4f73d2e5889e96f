/*
 * Shows one other user's profile summary. onCreate reads the shared selected user once into mUser
 * and adds one square image per photo. It fills each text row through show, which hides rows left
 * empty. The profile button hands the same user on to UserProfileActivity. The static age helper
 * turns the stored date of birth into whole years.
 */
package com.torleria.spointApp.ui.nearme;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.userprofile.UserProfileActivity;
import com.torleria.spointApp.utils.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A person found near me (SpointApplication.mSelectedUser): photos, name, age and gender,
 * profession, interests, bio and social links, and the way to the full profile.
 */
public class NearMeUserDetailsActivity extends BaseActivity {

    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_me_user_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The screen relies on the caller having set this shared static before starting it;
        // keeping it in mUser lets the later click use the user shown here.
        mUser = SpointApplication.mSelectedUser;
        setTitle(User.toCamelCase(mUser.getFullname()));

        LinearLayout photos = findViewById(R.id.near_me_user_photos);
        // A new list is used when there are no photos, so the profile image can be added as the
        // only picture; imageUrl is shown only when there are no photos.
        List<String> photoList = Utilities.has(mUser.getPhotoList()) ? mUser.getPhotoList() : new ArrayList<>();
        if (photoList.isEmpty() && Utilities.has(mUser.getImageUrl())) {
            photoList.add(mUser.getImageUrl());
        }
        // Every photo gets the same square pixel size and is cropped to fill it; images are added
        // to the row in list order.
        int size = getResources().getDimensionPixelSize(R.dimen.near_me_user_photo_size);
        for (String url : photoList) {
            ImageView image = new ImageView(this);
            image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photos.addView(image);
            Glide.with(this).load(url).into(image);
        }

        List<String> about = new ArrayList<>();
        // age gives 0 when there is no date of birth, and a result of 0 or less leaves the age out
        // of the about line.
        int age = age(mUser.getDob());
        if (age > 0) {
            about.add(getString(R.string.near_me_user_age, age));
        }
        if (Utilities.has(mUser.getGender())) {
            about.add(mUser.getGender());
        }
        // With neither age nor gender the join is an empty string, which show hides.
        show(R.id.near_me_user_about, TextUtils.join(", ", about));
        show(R.id.near_me_user_profession, Utilities.has(mUser.getProfession()) ? TextUtils.join(", ", mUser.getProfession()) : null);
        show(R.id.near_me_user_interests, Utilities.has(mUser.getInterests()) ? TextUtils.join(", ", mUser.getInterests()) : null);
        show(R.id.near_me_user_bio, mUser.getBio());
        List<String> links = new ArrayList<>();
        // Links appear one per line in this fixed order, Facebook, Instagram, LinkedIn, Twitter,
        // and absent ones are skipped.
        for (String link : new String[]{mUser.getFacebookPublicProfile(), mUser.getInstagramPublicProfile(),
                mUser.getLinkedInPublicProfile(), mUser.getTwitterPublicProfile()}) {
            if (Utilities.has(link)) {
                links.add(link);
            }
        }
        show(R.id.near_me_user_links, TextUtils.join("\n", links));

        findViewById(R.id.near_me_user_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the shared static again makes the profile screen open this user,
                // whatever was selected since this screen opened.
                SpointApplication.mSelectedUser = mUser;
                startActivity(new Intent(NearMeUserDetailsActivity.this, UserProfileActivity.class));
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            }
        });
    }

    /** Fills the text, or hides the view when there is none. */
    private void show(int id, String text) {
        TextView view = findViewById(id);
        view.setText(text);
        // Visibility uses the same has check as the text, so a null or empty string never leaves a
        // blank row.
        view.setVisibility(Utilities.has(text) ? View.VISIBLE : View.GONE);
    }

    /** Full years since a date of birth stored as day/month/year; 0 without one. */
    static int age(String dob) {
        if (!Utilities.has(dob)) {
            return 0;
        }
        // parts[0] is the day, parts[1] the month and parts[2] the year. Calendar.MONTH counts
        // from 0, hence the +1. Example: dob 15/08/2000 on 10 August 2024 gives 2024-2000=24; the
        // month matches and 10<15, so the birthday has not come yet and the result is 23.
        String[] parts = dob.split("/");
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - Integer.parseInt(parts[2]);
        int month = Integer.parseInt(parts[1]);
        if (today.get(Calendar.MONTH) + 1 < month
                || (today.get(Calendar.MONTH) + 1 == month && today.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(parts[0]))) {
            age--;
        }
        return age;
    }
}
