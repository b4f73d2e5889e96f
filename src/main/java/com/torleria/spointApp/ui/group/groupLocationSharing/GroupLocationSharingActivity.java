package com.torleria.spointApp.ui.group.groupLocationSharing;

import android.os.Bundle;

import com.torleria.spointApp.R;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.main.group.NewGroupFragment;

/**
 * Location sharing per circle, from Settings: hosts NewGroupFragment, the user's circles; each
 * circle's details (GroupDetailActivity) hold the switch for sharing the user's location there.
 */
public class GroupLocationSharingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_location_sharing);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.group_location_sharing_container, new NewGroupFragment()).commit();
        }
    }
}
