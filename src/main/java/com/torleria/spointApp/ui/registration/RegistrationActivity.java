/*
 * A single button starts the name-entry screen with a slide animation. This screen does not
 * finish, so back returns to it.
 */
package com.torleria.spointApp.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torleria.spointApp.R;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.firstLastName.FirstLastNameActivity;

/**
 * First screen of a signed-out user: registration starts with the user's name.
 */
public class RegistrationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        findViewById(R.id.get_started).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegistrationActivity.this, FirstLastNameActivity.class));
                // This has to follow startActivity to apply to that transition.
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            }
        });
    }
}
