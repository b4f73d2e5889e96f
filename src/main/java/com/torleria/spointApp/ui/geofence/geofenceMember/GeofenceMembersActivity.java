/*
 * Lists the users the signed-in user follows and opens GeofenceNotificationActivity for the one
 * tapped. listUsers from BaseActivity is given both the followed-users query and the pair mUsers
 * and adapter. The click handler assumes that row i of the adapter shows mUsers.get(i). The chosen
 * user is handed over through a static field, not through an Intent extra.
 */
package com.torleria.spointApp.ui.geofence.geofenceMember;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.geofence.geofenceNotification.GeofenceNotificationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The people the user follows; tapping one opens the alerts the user sets on their places
 * (GeofenceNotificationActivity, with the person in SpointApplication.mSelectedUser).
 */
public class GeofenceMembersActivity extends BaseActivity {

    /**
     * Must stay parallel to the adapter's rows: the click handler maps a row position straight to
     * an index here.
     */
    private final List<User> mUsers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofence_members);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.geofence_members_title);
        ListView list = findViewById(R.id.geofence_members_list);
        // The empty view shows while the adapter has no rows, for example before the query returns
        // or when the user follows nobody.
        list.setEmptyView(findViewById(R.id.geofence_members_empty));
        // Starts with a mutable empty list, because rows arrive only later, once listUsers is
        // called.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before startActivity so that the next screen finds the user when it starts.
                SpointApplication.mSelectedUser = mUsers.get(position);
                startActivity(new Intent(GeofenceMembersActivity.this, GeofenceNotificationActivity.class));
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            }
        });
        // Needs mApp.mUser to be loaded before this screen opens; its id is the follower whose
        // followed users are listed.
        listUsers(databaseRepository.getFollowedUsers(mApp.mUser.getId()), mUsers, adapter);
    }
}
