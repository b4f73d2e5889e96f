/*
 * Lists the signed-in user's saved places and launches the map screen to add or edit one. onResume
 * queries the database each time the screen shows, so returning from the map screen refreshes the
 * list. mPlaces and the adapter hold only the places isShown accepts, in the same order, while
 * mNames holds every name, so the map screen can refuse duplicates among all of them. getTitleRes,
 * getNewPlaceName and isShown are protected, so a subclass can change the title, the new place's
 * name or the filter.
 */
package com.torleria.spointApp.ui.location.setLocation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.geofence.geofenceNotification.GeofenceNotificationActivity;
import com.torleria.spointApp.ui.location.setLocationMap.SetLocationMapActivity;
import com.torleria.spointApp.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The places the signed-in user saved. Add and a tap on a place open SetLocationMapActivity, to
 * set a new place or edit (or delete) that one; the list reloads on return.
 */
public class SetLocationActivity extends BaseActivity {

    /**
     * Parallel to the adapter: row i of the list view is mPlaces.get(i).
     */
    private final List<LocationData> mPlaces = new ArrayList<>();
    /**
     * Holds every name, hidden places included, and is passed as is to the map screen.
     */
    private final ArrayList<String> mNames = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getTitleRes());
        ListView list = findViewById(R.id.set_location_list);
        list.setEmptyView(findViewById(R.id.set_location_empty));
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = mapIntent(mPlaces.get(position).getLocationName());
                // Edit case: the map screen receives the existing place as well as its name as the
                // title.
                intent.putExtra(Constants.LOCATION_DATA, mPlaces.get(position));
                open(intent);
            }
        });
        findViewById(R.id.set_location_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add case: the map screen receives only a starting name and no place.
                open(mapIntent(getNewPlaceName()));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate picks up changes made on the map screen. The
        // query runs on an IO thread and the result arrives on the main thread, where the adapter
        // may be changed.
        baseDisposable.add(databaseRepository.getSetLocations(mApp.mUser.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<QuerySnapshot>() {
                    @Override
                    public void accept(QuerySnapshot snapshot) throws Exception {
                        // All three lists are cleared before refilling; otherwise each resume
                        // would append a second copy.
                        mPlaces.clear();
                        mNames.clear();
                        mAdapter.clear();
                        for (LocationData place : snapshot.toObjects(LocationData.class)) {
                            mNames.add(place.getLocationName());
                            // A hidden place still counts in mNames but gets no row.
                            if (isShown(place)) {
                                mPlaces.add(place);
                                mAdapter.add(place.getLocationName());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // On error only the message is shown, and the lists keep their previous
                        // contents.
                        mApp.makeText(e.getMessage());
                    }
                }));
    }

    /** The map screen sets a place of the signed-in user, here named title; names in use are refused there. */
    private Intent mapIntent(String title) {
        // The map screen reads its user from this static, so it is set before every launch.
        SpointApplication.mSelectedUser = mApp.mUser;
        Intent intent = new Intent(this, SetLocationMapActivity.class);
        intent.putExtra("set_location", title);
        // Passes the preset place names from GeofenceNotificationActivity.getLocationPreSetForMe
        // alongside the names already in use.
        intent.putStringArrayListExtra(Constants.PRESET_LIST, GeofenceNotificationActivity.getLocationPreSetForMe(this));
        intent.putStringArrayListExtra(Constants.SET_LOCATION_NAME_LIST, mNames);
        return intent;
    }

    private void open(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
    }

    protected int getTitleRes() {
        return R.string.set_location_title;
    }

    /** The name a new place starts with; this generic label makes the map screen ask for one. */
    protected String getNewPlaceName() {
        return getString(R.string.add_new_places_label);
    }

    /**
     * Returns true, so at this level every place gets a row.
     */
    protected boolean isShown(LocationData place) {
        return true;
    }
}
