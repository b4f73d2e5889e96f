/*
 * Shows tour pages one at a time and advances on each Next tap. Each character of the screens
 * string is a digit that picks an entry of the tour_pages string array, and page indexes that
 * string. After the last page the tap stores first_time_user as 1 in SharedPrefs, opens
 * LoginActivity and finishes the tour.
 */
package com.torleria.spointApp.ui.tour;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torleria.spointApp.R;
import com.torleria.spointApp.ui.login.LoginActivity;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.SharedPrefs;

/**
 * The pages of the topics the user chose (all four without a choice), then sign-in.
 */
public class TourActivity extends AppCompatActivity {

    /**
     * Digits '1' to '4' in display order, such as "13" for the first and third pages. It must be
     * non-empty, because the first showPage reads index 0.
     */
    private String screens;
    /**
     * Starts at 0 as a field default, so the first showPage shows the first digit's page.
     */
    private int page;
    private TextView tourText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);
        screens = getIntent().hasExtra(Constants.TOUR_SCREENS) ? getIntent().getStringExtra(Constants.TOUR_SCREENS) : "1234";
        tourText = findViewById(R.id.tour_text);
        Button next = findViewById(R.id.tour_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-increment: with "13", the first tap makes page 1 and shows page 3, and the
                // second tap makes page 2, which equals the length, so the tour ends.
                if (++page < screens.length()) {
                    showPage();
                } else {
                    SharedPrefs.savePref(TourActivity.this, getString(R.string.first_time_user), 1);
                    startActivity(new Intent(TourActivity.this, LoginActivity.class));
                    overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    finish();
                }
            }
        });
        showPage();
    }

    private void showPage() {
        String[] pages = getResources().getStringArray(R.array.tour_pages);
        // A digit becomes an array index by subtracting '1': '3' gives index 2. A character below
        // '1' or past the array's size gives an index out of range.
        tourText.setText(pages[screens.charAt(page) - '1']);
    }
}
