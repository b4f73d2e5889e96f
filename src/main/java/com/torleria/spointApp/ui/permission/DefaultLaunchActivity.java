/*
 * Lets the user pick which screen the app opens by default. The networking card stores launcher
 * value 2 and the dashboard card stores 0. The choice is written on the shared mApp.mUser and
 * mApp.updateUser() is called, and then the inherited retrieveProfileData(true) takes over.
 */
package com.torleria.spointApp.ui.permission;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.ui.BaseActivity;

public class DefaultLaunchActivity extends BaseActivity {

    private Context mContext;
    private static final String TAG = DefaultLaunchActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_default_launch);
        mContext = DefaultLaunchActivity.this;
        isNavigate = true;
        CardView networking_container = findViewById(R.id.networking_container);
        CardView dashboard_container = findViewById(R.id.dashboard_container);
        networking_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Networking maps to launcher value 2.
                goToAppMainActivity(2);
            }
        });
        dashboard_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dashboard maps to launcher value 0.
                goToAppMainActivity(0);
            }
        });
    }

    private void goToAppMainActivity(int selectedLauncher) {

        // The value is set on the user object before updateUser is called, and the profile
        // retrieval starts only after both steps.
        mApp.mUser.setDefaultLauncher(selectedLauncher);

        mApp.updateUser();

        retrieveProfileData(true);
    }
}
