/*
 * Collects a first and last name on one screen, stores each in shared preferences and then opens
 * ChooseTopicActivity. Two text watchers style and enable the continue button once both fields
 * hold text. The continue click checks each field again in order and shows a toast for the first
 * one that fails. Leaving by the toolbar back icon or the system back button clears all saved
 * preferences before finishing, with the same slide-out animation.
 */
package com.torleria.spointApp.ui.firstLastName;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.torleria.spointApp.R;
import com.torleria.spointApp.ui.chooseTopic.ChooseTopicActivity;
import com.torleria.spointApp.utils.SharedPrefs;
import com.torleria.spointApp.utils.Utilities;

public class FirstLastNameActivity extends AppCompatActivity {

    private static final String TAG = FirstLastNameActivity.class.getSimpleName();

    /**
     * Kept so the anonymous listeners below can pass the activity wherever a Context is needed.
     */
    private Context mContext;
    /**
     * Fields rather than locals because each text watcher reads the other field, and the continue
     * click reads both.
     */
    private AppCompatEditText firstName, lastName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_last_name);
        mContext = this;

        findViews();
    }

    private void findViews() {
        AppCompatImageView imgBack = findViewById(R.id.imgToolbarBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing before finish drops any stored preferences, including a first name
                // saved by an earlier continue tap.
                SharedPrefs.clearAllSharedPrefs(mContext);
                finish();
                overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
            }
        });
        AppCompatTextView continue_btn = findViewById(R.id.continue_btn);
        firstName = findViewById(R.id.first_name);
        lastName = findViewById(R.id.last_name);

        firstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher checks only the other field, since the one being edited has just
                // changed. Typing into first name while last name already has text enables the
                // button.
                if(!lastName.getText().toString().isEmpty()) {
                    continue_btn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_enable_bg));
                    continue_btn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    continue_btn.setEnabled(true);
                }

            }
        });
        lastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the first-name watcher, so the order in which the fields are filled in
                // does not change the result.
                if(!firstName.getText().toString().isEmpty()) {
                    continue_btn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_enable_bg));
                    continue_btn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    continue_btn.setEnabled(true);
                }
            }
        });
        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run first name, then last name, so with both empty only the first-name
                // toast appears.
                if(!Utilities.has(firstName) || !Utilities.has(firstName.getText().toString())) {
                    Toast.makeText(mContext, "Please enter first name", Toast.LENGTH_SHORT).show();

                } else {
                    // The first name is written before the last name is checked, so it stays saved
                    // even when the last-name toast is shown.
                    SharedPrefs.savePref(mContext, getResources().getString(R.string.firstName), firstName.getText().toString());
                    if(!Utilities.has(lastName) || !Utilities.has(lastName.getText().toString())) {
                        Toast.makeText(mContext, "Please enter last name", Toast.LENGTH_SHORT).show();
                    } else {
                        SharedPrefs.savePref(mContext, getResources().getString(R.string.lastName), lastName.getText().toString());
                        // This activity is not finished here, so going back from the topic screen
                        // returns to the filled-in form.
                        Intent i = new Intent(mContext, ChooseTopicActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same steps as the toolbar back icon: clear preferences, then finish with the left-in,
        // right-out animation.
        SharedPrefs.clearAllSharedPrefs(mContext);
        finish();
        overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
    }
}
