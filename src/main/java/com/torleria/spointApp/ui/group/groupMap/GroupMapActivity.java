/*
 * Shows the members of one group on a Google Map, with each member drawn as a photo pin and listed
 * in a horizontal slider under the toolbar. When the slider comes to rest, the camera pans to the
 * member shown there. onCreate takes the group from the application-wide selected group, asks for
 * the map asynchronously, and loads the group's info and members through the view model. Map
 * readiness and member data arrive separately, so showUsersOnMap is called from both paths and
 * draws only once mMap and a non-empty mUsers both exist. Each new member list rebuilds the slider
 * adapter and a fresh ClusterManager rendered by PersonRenderer. The activity closes itself when
 * the current user is no longer in the member list.
 */
package com.torleria.spointApp.ui.group.groupMap;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.adapter.GroupFriendsScrollAdapter;
import com.torleria.spointApp.custom.DownloadsImage;
import com.torleria.spointApp.custom.GlideCircleTransform;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.interfaces.GroupFriendsScrollCallBack;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.chat.ChatActivity;
import com.torleria.spointApp.ui.group.groupDetail.GroupDetailActivity;
import com.torleria.spointApp.ui.userprofile.UserProfileActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.LoadingDialog;
import com.torleria.spointApp.utils.SharedPrefs;
import com.torleria.spointApp.utils.StateResource;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The activity is its own listener for view clicks, for map readiness, for LocationManager
 * updates, for all four ClusterManager callbacks and for the slider adapter's
 * GroupFriendsScrollCallBack.
 */
public class GroupMapActivity extends BaseActivity implements View.OnClickListener,
        OnMapReadyCallback, LocationListener,
        ClusterManager.OnClusterClickListener<User>,
        ClusterManager.OnClusterInfoWindowClickListener<User>,
        ClusterManager.OnClusterItemClickListener<User>,
        ClusterManager.OnClusterItemInfoWindowClickListener<User>,
        GroupFriendsScrollCallBack {

    private static final String TAG = "MapActivity";
    /**
     * Minimum interval in milliseconds between location updates, passed to requestLocationUpdates
     * for both providers in onStart.
     */
    private static final long MIN_TIME = 400;
    /**
     * Minimum movement in metres between location updates, used together with MIN_TIME.
     */
    private static final float MIN_DISTANCE = 1000;
    /**
     * mApp.mUser is passed to the slider adapter, and redirectToProfile compares member ids
     * against it.
     */
    protected SpointApplication mApp;
    private Context mContext;
    /**
     * Copied from SpointApplication.mSelectedGroupData in onCreate and may be null, in which case
     * no member data is loaded.
     */
    private NewGroup mGroup;
    private GoogleMap mMap;
    /**
     * Holds the member list shared by the slider and the map; it is set to null in onStop and
     * replaced by each member update.
     */
    private List<User> mUsers;
    /**
     * Replaced on every showUsersOnMap call; PersonRenderer's constructor reads this field, so it
     * must be assigned before the renderer is built.
     */
    private ClusterManager<User> mClusterManager;
    private Toolbar toolbar;
    private AppCompatImageView imgToolbarBack;
    private AppCompatTextView mScreenTxtTitle;
    private AppCompatImageView more, email,location_image_view;
    private LinearLayout more_options;
    private LocationManager locationManager;
    private Location mLocation;
    /**
     * Stays null until setupLocation finds a location; only then does showUsersOnMap move the
     * camera.
     */
    private LatLng origin = null;
    /**
     * Used both for the initial camera position and for each pan to a slider member.
     */
    private float zoomLevel = 13f;
    private RecyclerView mGroupUserSliderRV;
    private GroupFriendsScrollAdapter mGroupFriendsScrollAdapter;

    @Inject
    ViewModelProviderFactory providerFactory;

    @Inject
    LoadingDialog loadingDialog;

    private GroupMapViewModel groupMapViewModel;
    /**
     * Written by onScrolled and read when scrolling stops, to choose between the last and the
     * first fully visible slider item.
     */
    private boolean scrollLeftToRight;

    public GroupMapActivity() {
        // Starting with an empty list lets the size checks in showUsersOnMap and the slider handler run
        // before any member data arrives.
        mUsers = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupmap);
        mContext = this;
        Log.d(TAG, "oncreate");
        mApp = (SpointApplication) getApplication();
        mGroup = SpointApplication.mSelectedGroupData;
        // The view model must exist before init's callers, subscribeObservers and getGroupData use
        // it; it is built with the injected providerFactory.
        groupMapViewModel = new ViewModelProvider(this.getViewModelStore(),providerFactory).get(GroupMapViewModel.class);
        // Set up the toolbar and views.
        init();

        // Uses the framework fragment manager because the map is a platform MapFragment;
        // onMapReady runs later.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // Runs before the map is ready, so its showUsersOnMap call draws nothing yet. It does set
        // locationManager, which onStart needs to register updates.
        setupLocation();
        subscribeObservers();
        // Without a non-empty key, no members are loaded: the map stays empty and the slider never
        // gets an adapter.
        if (mGroup != null && mGroup.getKey() != null && !mGroup.getKey().isEmpty()){
            getGroupData(mGroup.getKey());
        }

    }

    private void subscribeObservers() {
        groupMapViewModel.observeCallState().observe(this, new Observer<StateResource>() {
            @Override
            public void onChanged(@Nullable StateResource stateResource) {
                if (stateResource != null) {
                    switch (stateResource.status) {
                        case LOADING: {
                            break;
                        }
                        case SUCCESS: {
                            break;
                        }
                        case ERROR: {
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the fields set in init.
        if (view == more) {
            Intent intent = new Intent(GroupMapActivity.this, GroupDetailActivity.class);
            // The group is handed to GroupDetailActivity through the application-wide field rather
            // than through the intent.
            SpointApplication.mSelectedGroupData = mGroup;
            startActivity(intent);
            overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
        } else if (view == imgToolbarBack) {
            finish();
            overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
        }else if (view==email){
            Intent intent = new Intent(GroupMapActivity.this, ChatActivity.class);
            // Group chat is opened with the group's key and title as extras, unlike the member
            // chat in redirectToProfile, which passes an "id".
            intent.putExtra("key", mGroup.getKey());
            intent.putExtra("name", mGroup.getTitle());
            startActivity(intent);
            overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
        }else if(view == location_image_view){
            // Toggles the toolbar and the slider together, so one tap gives a map with no overlays
            // and the next brings both back.
            if (mGroupUserSliderRV.getVisibility() == View.VISIBLE){
                toolbar.setVisibility(View.GONE);
                mGroupUserSliderRV.setVisibility(View.GONE);
            }else {
                toolbar.setVisibility(View.VISIBLE);
                mGroupUserSliderRV.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
    }

    private void init() {
        // The status bar styling applies only below API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.black));
        }

        //Set the toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The default title is hidden so that only the custom title view inside the toolbar shows.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setTitle("");
        }

        //Initialise toolbar back button
        imgToolbarBack = toolbar.findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setOnClickListener(this);
        imgToolbarBack.setImageDrawable(ContextCompat.getDrawable(this,
                R.drawable.blue_back_icon));

        //Initialise Dynamic Title view
        mScreenTxtTitle = toolbar.findViewById(R.id.title);
        if (mGroup != null && mGroup.getTitle() != null) {
            mScreenTxtTitle.setText(User.toCamelCase(mGroup.getTitle()));
        } else {
            // Falls back to a string resource when there is no group or the group has no title.
            mScreenTxtTitle.setText(getResources().getString(R.string.friends_group));

        }
        // Initialise the more button
        more = toolbar.findViewById((R.id.more));
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(this);

        // Initialise the more options layout
        more_options = findViewById(R.id.more_options);
        more_options.setOnClickListener(this);
        more_options.setVisibility(View.GONE);

        // The more and email buttons end up hidden, though both keep their click listeners.
        more.setVisibility(View.GONE);
        email=toolbar.findViewById((R.id.email_toolbar));
        email.setVisibility(View.GONE);
        email.setOnClickListener(this);

        location_image_view = findViewById(R.id.location_image_view);
        location_image_view.setOnClickListener(this);
        // The slider is looked up here so that onClick can toggle it before any members arrive;
        // setAdapter looks it up again.
        mGroupUserSliderRV = findViewById(R.id.group_user_slider);


    }

    /**
     * Called on every member update. Each call builds a new adapter over the current mUsers and
     * adds one more scroll listener to the same RecyclerView.
     */
    private void setAdapter(){

        mGroupUserSliderRV = findViewById(R.id.group_user_slider);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mGroupUserSliderRV.setLayoutManager(layoutManager);

        // Passing this activity as the callback routes slider taps to redirectToProfile.
        mGroupFriendsScrollAdapter =new GroupFriendsScrollAdapter(mUsers,mContext, this, mApp.mUser);
        mGroupUserSliderRV.setAdapter(mGroupFriendsScrollAdapter);
        mGroupFriendsScrollAdapter.notifyDataSetChanged();
        mGroupUserSliderRV.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mGroupUserSliderRV.setNestedScrollingEnabled(false);

        mGroupUserSliderRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // In a horizontal list dy stays 0, so the flag is true only for negative dx. For
                // example, dx = -30 gives true, while dx = 30 or dx = 0 gives false.
                if (dx < dy) {
                    //Scrolling Left to Right
                    scrollLeftToRight=true;
                } else {
                    // Scrolling Right to Left
                    scrollLeftToRight=false;
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Locks the anonymous listener object, not the activity.
                synchronized(this) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // mUsers is null after onStop and empty before any data arrives; in both
                        // cases the camera is not moved.
                        if (mUsers == null || mUsers.size() <= 0) {
                            return;
                        }
                        try {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) mGroupUserSliderRV.getLayoutManager();
                            int currentItem = 0;
                            if (scrollLeftToRight) {
                                currentItem = layoutManager.findLastCompletelyVisibleItemPosition();
                            } else {
                                currentItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                            }
                            // The find methods return -1 when no item is fully visible. That
                            // value, or any position beyond the current list, skips the pan. With
                            // 3 members only positions 0 to 2 move the camera.
                            if (currentItem >= 0 && currentItem < mUsers.size()) {
                                LatLng newUserPosition = new LatLng(mUsers.get(currentItem).getLatitude(), mUsers.get(currentItem).getLongitude());
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newUserPosition, zoomLevel));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the first partially visible slider position, or -1 when none is visible.
     */
    private int getCurrentItem () {
        return ((LinearLayoutManager)mGroupUserSliderRV.getLayoutManager())
                .findFirstVisibleItemPosition();
    }

    /**
     * Needs mMap, so it returns early until onMapReady has stored the map.
     */
    private void setupMode() {
        try {
            if (mApp == null || mMap == null) return;
            // The stored display setting defaults to 0. A value of 2 selects the night style, 0
            // the standard style, and any other value (1, for instance) the retro style.
            int displaySettingValue = SharedPrefs.loadPref(this,getResources().getString(R.string.display_setting),0);
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success;
            if (displaySettingValue == 2) {
                success = mMap.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                                this, R.raw.nightstyle));
            } else if (displaySettingValue == 0) {
                success = mMap.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                                this, R.raw.standardstyle));
            } else {
                success = mMap.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                                this, R.raw.retrostyle));
            }

            // Both outcomes are logged at error level; a failed style leaves the map's default
            // look.
            if (!success) {
                Log.e(TAG, "Style parsing failed.");
            } else {
                Log.e(TAG, "Style parsing success.");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts the load and then observes two LiveData streams from the view model, both bound to
     * this activity's lifecycle.
     */
    private void getGroupData(String key){
        groupMapViewModel.loadGroupInfo(key);
        groupMapViewModel.getGroupInfo().observe(this, new Observer<NewGroup>() {
            @Override
            public void onChanged(NewGroup newGroup) {
                if (newGroup!=null){
                    // Replaces the title set in init with the freshly loaded group title.
                    mScreenTxtTitle.setText(User.toCamelCase(newGroup.getTitle()));
                }
            }
        });
        groupMapViewModel.getAllGroupMember().observe(this, new Observer<List<User>>() {
            @Override
            public void onChanged(List<User> users) {
                if(users!=null){
                    // Assumes removal until some member's id matches the current uid, compared
                    // case-insensitively. For example, with members a and b and current user c,
                    // the flag stays true and the activity closes.
                    boolean isUserRemoved = true;
                    for (User user: users) {
                        if (user.getId().equalsIgnoreCase(authRepository.getCurrentUid())){
                            isUserRemoved = false;
                        }
                    }
                    if (isUserRemoved){
                        finish();
                        overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
                    }else {
                        // Keeps the view model's list object itself. The adapter and the markers
                        // are then rebuilt from it.
                        mUsers=users;
                        setAdapter();
                        showUsersOnMap(mUsers);
                    }
                }else {
                    // A null member list is treated like removal: the activity closes with the
                    // back animation.
                    finish();
                    overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
                }
            }
        });
    }

    /**
     * Called from onCreate and again from onMapReady; only the second call can draw markers,
     * because showUsersOnMap needs mMap.
     */
    private void setupLocation() {
        try {

            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // May return null, which leaves origin unset.
            mLocation = Common.getBestLocation(this);

            if (mLocation!= null) {
                // origin is set only when a best location exists. Without it showUsersOnMap leaves the
                // camera where it is.
                origin = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
            }
            showUsersOnMap(mUsers);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (mMap != null) {
            // The my-location layer is switched off only when both location permissions are
            // granted; without them it is left untouched.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                mMap.setMyLocationEnabled(false);
            // Now that mMap exists, this re-reads the best location and draws the markers if
            // members have already arrived.
            setupLocation();
            // Applies the map style chosen in the display setting.
            setupMode();
        } else {
            Log.d(TAG, "map is empty");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop clears mUsers, and the member observer is not called again with an unchanged
        // list, so the list is taken back from the view model.
        if (mUsers == null) mUsers = groupMapViewModel.getAllGroupMember().getValue();
        // locationManager is set by setupLocation during onCreate; if it is missing, no updates
        // are registered.
        if (locationManager == null) return;

        try {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Network and GPS updates are both requested, each with the same time and distance
                // limits. Both permissions must be granted, otherwise no updates are requested and
                // nothing is reported.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
            }
        } catch (Exception ex) {
            // Any failure to register is only logged.
            Log.e(TAG, ex.getMessage());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the list on stop makes showUsersOnMap and the slider's idle handler do nothing until
        // onStart takes it back or the member observer supplies a new list.
        mUsers=null;
        if (locationManager == null) return;
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Updates are removed only when both permissions are still granted, matching the check
            // used to register them.
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Only stores the newest fix; it moves neither origin nor the camera.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged");
        if (location != null) {
            mLocation = location;
        }
    }

    /**
     * These provider callbacks are required by LocationListener and do nothing here.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Shows a count toast, then zooms the camera to fit every item of the cluster.
     */
    @Override
    public boolean onClusterClick(Cluster<User> cluster) {
        // Show a toast with some info when the cluster is clicked.
        String firstName = User.toCamelCase(cluster.getItems().iterator().next().getFullname());
        // For a cluster of 3, the toast reads "3 (including " followed by the first item's
        // converted name and ")".
        Toast.makeText(this, cluster.getSize() + " (including " + firstName + ")", Toast.LENGTH_SHORT).show();

        // Zoom in the cluster. Need to create LatLngBounds and including all the cluster items
        // inside of bounds, then animate to center of the bounds.

        // Create the builder to collect all essential cluster items for the bounds.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (ClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }
        // Get the LatLngBounds
        final LatLngBounds bounds = builder.build();

        try {
            // Animate camera to the bounds
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true consumes the click, so the map's default marker handling does not run.
        return true;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<User> cluster) {
        // Does nothing.
    }

    @Override
    public boolean onClusterItemClick(User user) {
        // Open the profile of the clicked user.
        Intent intent = new Intent(mContext, UserProfileActivity.class);
        if (user != null) {
            // The profile screen receives the user through the application-wide field, not the
            // intent.
            SpointApplication.mSelectedUser = user;
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
        }
        // Returning false lets the map's default marker handling run as well, such as showing the
        // title set in onBeforeClusterItemRendered.
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(User user) {
        // Does nothing.
    }

    @Override
    public void redirectToProfile(User user, boolean fromImage) {
        if (fromImage) {
            Intent intent = new Intent(mContext, UserProfileActivity.class);
            if (user != null) {
                SpointApplication.mSelectedUser = user;
                startActivity(intent);
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            }
        }else{
            try {
                if (user != null) {
                    if (user.getId() != null) {
                        // Ids are compared case-insensitively against mApp.mUser.
                        if (!user.getId().equalsIgnoreCase(mApp.mUser.getId())) {
                            Intent intent = new Intent(mContext, ChatActivity.class);
                            intent.putExtra("name", User.toCamelCase(user.getFullname()));
                            intent.putExtra("id", user.getId());
                            startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                        } else {
                            Intent intent = new Intent(mContext, UserProfileActivity.class);
                            if (user != null) {
                                SpointApplication.mSelectedUser = user;
                                startActivity(intent);
                                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The guard checks the mUsers field, but the markers come from the users argument; the calls
     * here pass mUsers.
     */
    protected void showUsersOnMap(List<User> users) {

        if (mMap != null && mUsers !=null && mUsers.size()>0) {
            // Removes every marker on the map before the new cluster manager is built, so repeated
            // calls don't stack pins.
            mMap.clear();
            if (origin != null) {
                // Moves instantly, without animation, to the last known location at zoomLevel.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(origin, zoomLevel));
            }

            // A new manager is created on each call, and mClusterManager must be assigned before
            // PersonRenderer is built, because the renderer's constructor passes it to its
            // superclass.
            mClusterManager = new ClusterManager<User>(this, mMap);

            mClusterManager.setRenderer(new GroupMapActivity.PersonRenderer());

            // Routing camera-idle, marker-click and info-window-click events through the manager
            // lets it re-render on camera moves and forward clicks to the listeners set below.
            mMap.setOnCameraIdleListener(mClusterManager);
            mMap.setOnMarkerClickListener(mClusterManager);
            mMap.setOnInfoWindowClickListener(mClusterManager);

            mClusterManager.setOnClusterClickListener(this);
            mClusterManager.setOnClusterInfoWindowClickListener(this);
            mClusterManager.setOnClusterItemClickListener(this);
            mClusterManager.setOnClusterItemInfoWindowClickListener(this);
            mClusterManager.clearItems();

            addItems(users);
            // Triggers rendering, which calls back into PersonRenderer for each item.
            mClusterManager.cluster();
        }

    }

    private void addItems(List<User> items) {

        // Does nothing until showUsersOnMap has created a manager, or when the list is null.
        if (mClusterManager != null && items != null) {
            mClusterManager.addItems(items);
        }

    }

    private void showSnackBar(String message) {
        // Shows a long snackbar anchored to the activity's content root.
        Snackbar.make(
                findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_LONG
        ).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view model's onCleared is called directly here.
        groupMapViewModel.onCleared();
    }

    /**
     * One shared CircleImageView is restyled for each member and then snapshotted into a bitmap by
     * mIconGenerator.makeIcon, so every makeIcon call captures only the state the view holds at
     * that moment. Cluster icons come from a separate generator built on the multi_profile layout.
     */
    public class PersonRenderer extends DefaultClusterRenderer<User> {
        private final IconGenerator mIconGenerator = new IconGenerator(getApplicationContext());
        private final IconGenerator mClusterIconGenerator = new IconGenerator(getApplicationContext());
        private final CircleImageView mImageView;
        private final int mDimension;

        private PersonRenderer() {
            // Receives the activity's current mMap and mClusterManager at construction time.
            super(getApplicationContext(), mMap, mClusterManager);

            View multiProfile = getLayoutInflater().inflate(R.layout.multi_profile, null);
            mClusterIconGenerator.setContentView(multiProfile);

            mImageView = new CircleImageView(getApplicationContext());
            mDimension = (int) getResources().getDimension(R.dimen.custom_profile_image);
            int width = (int) getResources().getDimension(R.dimen.custom_profile_image_width);
            int height = (int) getResources().getDimension(R.dimen.custom_profile_image_height);
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));

            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_pin_white));

            int padding = (int) getResources().getDimension(R.dimen.padd_10);
            // The bottom padding (padd_22) is larger than the other sides (padd_10), which leaves
            // more room below the photo inside the pin background.
            mImageView.setPadding(padding, padding, padding, (int) getResources().getDimension(R.dimen.padd_22));
            mIconGenerator.setContentView(mImageView);
            // Removing the generator's default background leaves only the pin drawable around the
            // photo.
            mIconGenerator.setBackground(null);
        }

        @Override
        protected void onClusterItemRendered(final User user, final Marker marker) {

            try {
                // White pin when the location was shared within the last two days, red otherwise.
                if (user.isLocationOn() && user != null && user.getLocationTimeStamp() > (System.currentTimeMillis() - (AlarmManager.INTERVAL_DAY * 2))) {
                    mImageView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_pin_white));
                } else {
                    mImageView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_pin_red));
                }

                // The image URL's token query parameter, when present, names the cached file;
                // otherwise the user id does. For example, a URL ending in "?token=abc" gives
                // "abc.png", and a URL without a token gives the id followed by ".png".
                String token = user.getImageUrl() == null ? null : Uri.parse(user.getImageUrl())
                        .getQueryParameter("token");
                String userId = user.getId();
                String userTokenizedId = userId;
                if (token != null && !token.isEmpty()) {
                    userTokenizedId = token;
                }
                // With no cached file, the icon is made right after the Glide request starts, so
                // it shows whatever mImageView holds at that moment, and is made again with the
                // photo once it has loaded. Later renders take the else branch only once a file
                // named after userTokenizedId exists.
                if (!(mContext.getFileStreamPath(userTokenizedId + ".png").exists())) {
                    // Captures this member's pin now, for reuse when the photo finishes loading.
                    final Drawable pin = mImageView.getBackground();
                    Glide.with(mContext)
                            .load(user.getImageUrl())
                            .thumbnail(0.1f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new GlideCircleTransform())
                            .error(R.drawable.ic_placeholder)
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false lets Glide show the error placeholder.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    try {
                                        // The shared view may hold another member's pin by now.
                                        mImageView.setBackground(pin);
                                        mImageView.setImageDrawable(resource);
                                        // Rebuilds the marker icon from the view once the photo is
                                        // in place.
                                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            })
                            .into(mImageView);

                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon()));
                    // The DownloadsImage task starts only when the URL is non-empty.
                    if (user.getImageUrl() != null && !user.getImageUrl().isEmpty()) {
                        new DownloadsImage(mContext, userTokenizedId).execute(user.getImageUrl());
                    }
                } else {
                    // When this returns null, Glide loads into the view, but the icon is made on
                    // the next line at once and is not rebuilt when that load finishes.
                    Bitmap userBitMap = new DownloadsImage(mContext, userTokenizedId).loadImageBitmap(user.getDeviceType(), user.getImageUrl());
                    if (userBitMap != null) {
                        mImageView.setImageBitmap(userBitMap);
                    } else {
                        Glide.with(mContext)
                                .load(user.getImageUrl())
                                .thumbnail(0.1f)
                                .placeholder(R.drawable.ic_placeholder)
                                .into(mImageView);
                    }
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onBeforeClusterItemRendered(User user, MarkerOptions markerOptions) {
            // This is the same two-day freshness test as in onClusterItemRendered. It runs before
            // the marker exists, so the icon shows the new pin colour with whatever photo the
            // shared view still holds.
            if (user.isLocationOn() && user != null && user.getLocationTimeStamp() > (System.currentTimeMillis() - (AlarmManager.INTERVAL_DAY * 2))) {
                mImageView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_pin_white));
            } else {
                mImageView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_pin_red));
            }
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon()))
                    .title(User.toCamelCase(user.getFullname()));

        }

        @Override
        protected void onBeforeClusterRendered(Cluster<User> cluster, MarkerOptions markerOptions) {
            // The cluster's size, for example "4", is the text drawn in the cluster icon.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()))));
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Returning false makes the renderer draw each member as its own marker, whatever the
            // cluster size.
            return false;
        }
    }

}
