/*
 * Lets the user place a circular zone on a map and save, rename or delete it. The zone is stored
 * either as the signed-in user's own named location or as a geofence on another selected user.
 * onCreate reads the intent extras, builds the view model, requests the map asynchronously and
 * wires the views in init. Once the map is ready, every camera idle redraws a marker and a circle
 * of circleRadius metres at the camera target, and that target is the position later saved. save,
 * update and the name-picker result all end in setUserLocations, which branches on whether the
 * selected user is the signed-in one.
 */
package com.torleria.spointApp.ui.location.setLocationMap;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.maps.android.ui.IconGenerator;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.custom.AlertDialogClass;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.interfaces.AlertDialogCallBack;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.location.ChooseNameActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.Log;
import com.torleria.spointApp.utils.SharedPrefs;
import com.torleria.spointApp.utils.Utilities;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * Acts as its own click, map-ready, location and camera-idle listener, so the toolbar icon, map
 * fragment, LocationManager and map all call back into this one instance.
 */
public class SetLocationMapActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback,
        LocationListener, GoogleMap.OnCameraIdleListener {

    private static final String TAG = "SetLocationMapsActivity";
    /**
     * Minimum distance in metres between location updates, passed with MIN_TIME to both provider
     * requests in onStart.
     */
    private static final float MIN_DISTANCE = 100.0f;
    /**
     * Minimum interval in milliseconds between location updates, paired with MIN_DISTANCE.
     */
    private static final long MIN_TIME = 10000; // 10 sec
    /**
     * Null until onMapReady runs; methods that touch it earlier either check for null or fail
     * inside their try blocks.
     */
    private GoogleMap mMap;
    protected SpointApplication mApp;
    private LocationManager locationManager;
    /**
     * Latest device fix; onLocationChanged writes it, but setupLocation immediately replaces it
     * with Common.getBestLocation's result.
     */
    private Location mLocation;
    private AppCompatImageView imgToolbarBack;
    private Context mContext;
    /**
     * Camera centre chosen in setupLocation, either the edited location's coordinates or the
     * device fix; it keeps its previous value when neither applies.
     */
    private LatLng origin = null;
    /**
     * Zone radius in metres, shared by the seek bar, the drawn circle and every LocationData built
     * for saving; init sets it to 100 or to the edited location's radius.
     */
    private int circleRadius = 100;
    /**
     * Request code for ChooseNameActivity; onActivityResult ignores results that carry any other
     * code.
     */
    private int request_code = 1001;
    /**
     * Preset names received from the caller and forwarded unchanged to ChooseNameActivity.
     */
    private ArrayList<String> mLocationPreSetForMe;
    /**
     * Names already in use; forwarded to ChooseNameActivity and also scanned by update to reject a
     * duplicate rename.
     */
    private ArrayList<String> mSetLocationNameList;
    /**
     * Location being edited, or null when adding a new one; it decides which buttons init shows,
     * and update modifies this same object in place.
     */
    private LocationData mLocationData;
    /**
     * Selected user taken from SpointApplication; comparing its id with the signed-in uid chooses
     * between an own location and a geofence for someone else.
     */
    private User user;
    /**
     * Screen title from the edited location's name or the set_location extra; save stores it as
     * the location name and onCameraIdle picks the marker badge from it.
     */
    private String title;
    private AppCompatEditText mEditLocationName;
    private LinearLayout mGeofenceNotifiedContainer;
    /**
     * Public and static, so every instance shares this zoom for centring on a place or on origin.
     */
    public static float zoomLevel = 16f;
    /**
     * Current zone circle; it is replaced on each camera idle and resized live by the seek bar.
     */
    private Circle circle;
    /**
     * Current badge marker, removed and re-added on each camera idle so only one is on the map.
     */
    private Marker marker;
    private AppCompatTextView rangeMaxValue1;
    private SwitchCompat mArrivesSwitch;
    private SwitchCompat mLeavesSwitch;
    /**
     * Defaults to true; only an explicit location_editable extra can turn it off, and then init
     * hides every editing control.
     */
    private boolean locationEditable = true;
    private SetLocationMapViewModel setLocationMapViewModel;
    /**
     * Shared by both switches: a touch sets it and the next checked-change clears it, so the
     * setChecked calls in init, which involve no touch, do not write back into mLocationData.
     */
    private Boolean isTouched = false;

    /**
     * Places search box; picking a place moves the camera, and every camera idle replaces its text
     * with the reverse-geocoded address.
     */
    private AutocompleteSupportFragment autocompleteFragment;

    /**
     * Factory passed to ViewModelProvider in onCreate to build SetLocationMapViewModel.
     */
    @Inject
    ViewModelProviderFactory providerFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location_maps);
        // All setup after setContentView shares this one try, so a failure at any step skips the
        // rest of onCreate and is only printed.
        try {
            mContext = this;
            mApp = (SpointApplication) getApplication();
            // Every extra is optional; a missing one leaves its field null (the lists, the edited
            // location) or at its default.
            if (getIntent().hasExtra(Constants.LOCATION_DATA))
                mLocationData = (LocationData) getIntent().getSerializableExtra(Constants.LOCATION_DATA);
            user = SpointApplication.mSelectedUser;

            if (getIntent().hasExtra(Constants.PRESET_LIST)) {
                mLocationPreSetForMe = getIntent().getExtras().getStringArrayList(Constants.PRESET_LIST);
            }
            if (getIntent().hasExtra(Constants.SET_LOCATION_NAME_LIST)) {
                mSetLocationNameList = getIntent().getExtras().getStringArrayList(Constants.SET_LOCATION_NAME_LIST);
            }
            // The key is checked first, so the false default of getBooleanExtra only matters if
            // the extra holds no boolean.
            if (getIntent().hasExtra("location_editable")) {
                locationEditable = getIntent().getBooleanExtra("location_editable", false);
            }

            // The view model is scoped to this activity's store and built through the injected
            // factory.
            setLocationMapViewModel = new ViewModelProvider(getViewModelStore(), providerFactory).get(SetLocationMapViewModel.class);

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // The map arrives later in onMapReady, so init and the Places setup below run while
            // mMap is still null.
            mapFragment.getMapAsync(this);

            // init depends on mLocationData, user and locationEditable, which are all read above.
            init();
            // Places is initialised once per process, so the check skips the call when an earlier
            // screen already did it.
            if (!Places.isInitialized()) {
                String apiKey = "YOUR_PLACES_API_KEY";
                Places.initialize(getApplicationContext(), apiKey);
            }
            autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

            // Only these fields are fetched for a selected place; onPlaceSelected uses LAT_LNG,
            // NAME and ADDRESS.
            autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ADDRESS_COMPONENTS, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS));
            // Restrict autocomplete results to the network's country
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String country = tm.getNetworkCountryIso();
            autocompleteFragment.setCountry(country);
            autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                @Override
                public void onPlaceSelected(Place place) {
                    // clear also removes the zone circle and badge marker, and the camera move
                    // that follows fires onCameraIdle, which draws new ones at the chosen place.
                    mMap.clear();
                    mMap.addMarker(new MarkerOptions().position(place.getLatLng()).title(place.getName().toString()));
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(place.getLatLng()));
                    // moveCamera jumps to the place first, then animateCamera zooms to zoomLevel
                    // around the same point.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), zoomLevel));

                    // Replaces whatever was typed with the place's full address.
                    autocompleteFragment.setText(place.getAddress());

                }

                @Override
                public void onError(Status status) {
                }
            });
            // Observing starts here so geofence query results, requested later by delete or
            // setUserLocations, are handled while the screen is still open.
            observeGeofenceLocation();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful ChooseNameActivity result is handled; the chosen name comes back as
        // the intent's data URI string.
        if (request_code == requestCode && resultCode == RESULT_OK) {
            try {
                String customName = data.getData().toString();
                if (Utilities.has(customName)) {
                    // The zone is saved at the camera target, which is the centre of the drawn
                    // circle, not at the device position.
                    LatLng location = mMap.getCameraPosition().target;

                    LocationData locationData = new LocationData();
                    locationData.setLatitude(location.latitude);
                    locationData.setLongitude(location.longitude);
                    locationData.setRadius(circleRadius);
                    locationData.setLocationName(customName);
                    locationData.setTimestamp(System.currentTimeMillis());
                    locationData.setLocationName(customName);

                    // Goes through the same save path as save and update.
                    setUserLocations(locationData);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Attaches the observer before issuing the lookup, so the answer is seen. Each non-null
     * ContactRequest is marked as a geofence member and stored for the selected user.
     */
    private void getFollowingStatus() {
        setLocationMapViewModel.getFollowingStatus().observe(this, new Observer<ContactRequest>() {
            @Override
            public void onChanged(ContactRequest contactRequest) {
                if (contactRequest != null){
                    contactRequest.setGeofenceMember(true);
                    setLocationMapViewModel.setFollowingSelf(user.getId(), contactRequest);
                }
            }
        });

        // Looks up the relation between the signed-in uid and the selected user; the observer
        // above receives the result.
        setLocationMapViewModel.getFollowingStatus(authRepository.getCurrentUid(), user.getId());
    }

    private void init() {
        try {
            if (Build.VERSION.SDK_INT < 23) {
                Window window = getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.black));
            }

            // The layout's own title view replaces the action bar title, so the built-in title is
            // switched off.
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setTitle("");
            }
            imgToolbarBack = findViewById(R.id.imgToolbarBack);

            imgToolbarBack.setOnClickListener(this);
            imgToolbarBack.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.blue_back_icon));
            AppCompatTextView titleText = findViewById(R.id.title);

            rangeMaxValue1 = findViewById(R.id.maxValue1);

            // Title precedence: a non-empty edited location name first, then the set_location
            // extra, and otherwise the default screen title in camel case.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (mLocationData != null && !mLocationData.getLocationName().isEmpty()) {
                    title = mLocationData.getLocationName();
                } else if (getIntent().hasExtra("set_location")) {
                    title = bundle.getString("set_location");
                }
            }
            if (title != null) {
                titleText.setText(title);
            } else {
                titleText.setText(User.toCamelCase(getResources().getString(R.string.title_activity_set_location_maps)));
            }

            LinearLayout location_name_container = findViewById(R.id.edit_name_container);
            mEditLocationName = findViewById(R.id.location_name);
            mGeofenceNotifiedContainer = findViewById(R.id.notified_container);
            mArrivesSwitch = findViewById(R.id.arrives_switch);
            mLeavesSwitch = findViewById(R.id.leaves_switch);
            RangeSeekBar rangeSeekBar = findViewById(R.id.range_seek_bar);

            // Editing fills the seek bar, radius label, name field and both switches from the
            // stored location; adding starts at 100 m with the name field hidden.
            if (mLocationData != null) {
                rangeSeekBar.setSelectedMaxValue(mLocationData.getRadius());
                circleRadius = mLocationData.getRadius();
                rangeMaxValue1.setText(String.valueOf(circleRadius));
                location_name_container.setVisibility(View.VISIBLE);
                mEditLocationName.setText(mLocationData.getLocationName());
                mArrivesSwitch.setChecked(mLocationData.getEnters());
                mLeavesSwitch.setChecked(mLocationData.getLeaves());
            } else {
                rangeSeekBar.setSelectedMaxValue(100);
                circleRadius = 100;
                rangeMaxValue1.setText(String.valueOf(circleRadius));
                location_name_container.setVisibility(View.GONE);
            }

            rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Number minValue, Number maxValue) {
                    try {

                        // Only the upper thumb is used; for example, dragging it to 250 sets
                        // circleRadius to 250, resizes the circle to 250 m and shows 250.
                        circleRadius = Integer.valueOf(maxValue.toString());
                        // circle is null until the first camera idle, so a drag before then is
                        // caught here, after circleRadius has already been updated.
                        circle.setRadius(Double.valueOf(maxValue.toString()));
                        rangeMaxValue1.setText(String.valueOf(circleRadius));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Reports every drag step so the circle follows the thumb live instead of only on
            // release.
            rangeSeekBar.setNotifyWhileDragging(true);

            // Returning false leaves the touch unconsumed, so the switch still toggles normally.
            mArrivesSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    isTouched = true;
                    return false;
                }
            });

            // A user toggle only changes mLocationData; when adding a new location,
            // setUserLocations ignores the switch and saves both flags as false.
            mArrivesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isTouched) {
                        isTouched = false;
                        //do stuff when Switch button is clicked
                        if (mLocationData != null)
                            mLocationData.setEnters(mArrivesSwitch.isChecked());
                    }
                }
            });

            mLeavesSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    isTouched = true;
                    return false;
                }
            });

            // Same touch-gated pattern as the arrives switch, for the leaves flag.
            mLeavesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isTouched) {
                        isTouched = false;
                        //do stuff when Switch button is clicked
                        if (mLocationData != null)
                            mLocationData.setLeaves(mLeavesSwitch.isChecked());
                    }
                }
            });

            // Editing shows the update/delete container and hides save; adding does the opposite.
            // The notified container is hidden on both paths.
            if (mLocationData != null) {
                findViewById(R.id.edit_container).setVisibility(View.VISIBLE);
                findViewById(R.id.saveBtn).setVisibility(View.GONE);
                if (mLocationData.getIsCustomLocation())
                    mGeofenceNotifiedContainer.setVisibility(View.GONE);
                else
                    mGeofenceNotifiedContainer.setVisibility(View.GONE);
            } else {
                findViewById(R.id.saveBtn).setVisibility(View.VISIBLE);
                findViewById(R.id.edit_container).setVisibility(View.GONE);
                mGeofenceNotifiedContainer.setVisibility(View.GONE);
            }

            // Another user's non-custom location: no save and no renaming, and the radius is
            // locked, but update and delete stay visible.
            if (!user.getId().equalsIgnoreCase(authRepository.getCurrentUid()) && mLocationData != null && !mLocationData.getIsCustomLocation()) {
                findViewById(R.id.saveBtn).setVisibility(View.GONE);
                location_name_container.setVisibility(View.GONE);
                findViewById(R.id.edit_container).setVisibility(View.VISIBLE);
                mGeofenceNotifiedContainer.setVisibility(View.GONE);
                rangeSeekBar.setEnabled(false);
            }

            // Read-only mode runs last and overrides the visibility set above, hiding the search
            // box and the update/delete container as well.
            if (!locationEditable) {
                findViewById(R.id.saveBtn).setVisibility(View.GONE);
                location_name_container.setVisibility(View.GONE);
                findViewById(R.id.edit_container).setVisibility(View.GONE);
                mGeofenceNotifiedContainer.setVisibility(View.GONE);
                rangeSeekBar.setEnabled(false);
                findViewById(R.id.place_autocomplete_fragment_container).setVisibility(View.GONE);
            }

            // Save is meant for new locations and update for edited ones, matching the button
            // visibility chosen above.
            findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });

            findViewById(R.id.updateBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });

            findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void save() {
        try {
            // Without a ready map there is no camera target, so nothing is saved.
            if (mMap != null) {
                LatLng location = mMap.getCameraPosition().target;

                LocationData locationData = new LocationData();
                locationData.setLatitude(location.latitude);
                locationData.setLongitude(location.longitude);
                locationData.setRadius(circleRadius);
                locationData.setLocationName(title);
                locationData.setTimestamp(System.currentTimeMillis());

                // A title equal to the add-new-places label means no name yet: ChooseNameActivity
                // is opened instead, and the name comes back through onActivityResult.
                if (title.equalsIgnoreCase(mContext.getResources().getString(R.string.add_new_places_label))) {
                    setLocationName();
                } else {
                    setUserLocations(locationData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void update() {
        try {
            // An empty name only sets an error on the field, and nothing is saved.
            String newName = mEditLocationName.getText().toString();
            if (Utilities.has(newName)) {
                boolean isPresent = false;
                // Case-insensitive scan of the names already in use.
                if (mSetLocationNameList != null && mSetLocationNameList.size() > 0) {
                    for (String name : mSetLocationNameList) {
                        if (newName.equalsIgnoreCase(name)) {
                            isPresent = true;
                        }
                    }
                }
                // A taken name only blocks the update when it differs from the current name; for
                // example, renaming Home to home passes because both comparisons ignore case.
                if (isPresent && !mLocationData.getLocationName().equalsIgnoreCase(newName)) {
                    mEditLocationName.setError(mContext.getString(R.string.choose_different_name_empty));
                } else {
                    LatLng location = mMap.getCameraPosition().target;

                    LocationData locationData;
                    // The edited object is changed in place, so its key and flags carry through to
                    // the save.
                    if (mLocationData != null) {
                        locationData = mLocationData;
                    } else {
                        locationData = new LocationData();
                    }
                    locationData.setLatitude(location.latitude);
                    locationData.setLongitude(location.longitude);
                    locationData.setRadius(circleRadius);
                    locationData.setLocationName(newName);
                    locationData.setTimestamp(System.currentTimeMillis());

                    setUserLocations(locationData);
                }
            } else {
                mEditLocationName.setError(mContext.getString(R.string.choose_name_empty));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void delete() {
        if (mLocationData != null) {
            // For the signed-in user's own location, the location is removed and a query is made
            // for geofences with the same name, which observeGeofenceLocation then deletes before
            // the screen closes. For another user, the geofence is deleted under that user's id.
            if (user.getId().equalsIgnoreCase(authRepository.getCurrentUid())) {
                // The cancel callback only logs; all the work is in the OK callback.
                new AlertDialogClass(mContext, "Do you want to delete your " + User.toCamelCase(mLocationData.getLocationName()) + " location?", "Cancel", "OK",
                        true, true, new AlertDialogCallBack() {
                    @Override
                    public void positive(boolean yesOrNo) {
                        Log.d("SetLocation", "Cancel Dialogue");
                    }
                }, new AlertDialogCallBack() {
                    @Override
                    public void positive(boolean yesOrNo) {
                        try {
                            setLocationMapViewModel.deleteLocation(authRepository.getCurrentUid(), mLocationData.getKey());
                            setLocationMapViewModel.getGeofenceLocationsQuery(authRepository.getCurrentUid(), mLocationData.getLocationName());
                            // As in setUserLocations, the screen closes 1000 ms later, so the
                            // query answers while observeGeofenceLocation still observes.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                    overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
                                }
                            }, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, true);

            } else {
                new AlertDialogClass(mContext, "Do you want to delete " + User.toCamelCase(mLocationData.getLocationName()) + " geofence?", "Cancel", "OK",
                        true, true, new AlertDialogCallBack() {
                    @Override
                    public void positive(boolean yesOrNo) {
                        Log.d("SetLocation", "Cancel Dialogue");
                    }
                }, new AlertDialogCallBack() {
                    @Override
                    public void positive(boolean yesOrNo) {
                        try {
                            setLocationMapViewModel.deleteGeofence(user.getId(), mLocationData.getKey());
                            // This branch closes at once, since no query result has to be handled
                            // before the screen goes.
                            finish();
                            overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, true);
            }
        }
    }

    /**
     * Receives every result of getGeofenceLocationsQuery and deletes each returned geofence under
     * the signed-in uid. delete and setUserLocations both issue that query with a location name,
     * so geofences with that name are removed.
     */
    private void observeGeofenceLocation() {
        setLocationMapViewModel.getGeofenceLocations().observe(this, new Observer<List<LocationData>>() {
            @Override
            public void onChanged(List<LocationData> locations) {

                for (LocationData data : locations) {
                    // An entry without a key cannot be addressed for deletion and is skipped.
                    if (data.getKey() != null) {
                        setLocationMapViewModel.deleteGeofence(authRepository.getCurrentUid(), data.getKey());
                    }
                }
            }
        });
    }

    /**
     * Reverse-geocodes a point and puts its first address line into the search box.
     */
    private void getAddressFromLocation(double latitude, double longitude) {
        // The English locale gives the same address text whatever the device language is.
        Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
        try {
            // Synchronous lookup of at most one result, run on the calling thread, which is the
            // main thread when called from onCameraIdle.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                    sb.append(address.getAddressLine(i));
                    sb.append(" ");
                }
                // Only the first address line is shown.
                autocompleteFragment.setText(address.getAddressLine(0));
            } else {
                autocompleteFragment.setText("Searching Current Address");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "Could not get address..!");
        }
    }

    /**
     * Opens ChooseNameActivity with the preset and taken names; the chosen name returns to
     * onActivityResult under request_code.
     */
    private void setLocationName() {
        try {
            Intent intent = new Intent(mContext, ChooseNameActivity.class);
            Bundle extras = new Bundle();
            extras.putStringArrayList(Constants.PRESET_LIST, mLocationPreSetForMe);
            extras.putStringArrayList(Constants.SET_LOCATION_NAME_LIST, mSetLocationNameList);
            intent.putExtras(extras);
            startActivityForResult(intent, request_code);
            ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes with the same slide-out animation as the other exits, in place of the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        this.finish();
        this.overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
    }

    private void setUserLocations(LocationData location) {
        try {
            // A null or empty name saves nothing and leaves the screen open.
            if (location.getLocationName() != null && !location.getLocationName().isEmpty()) {

                // Own location: the save is delayed 1000 ms while the geofence query below runs.
                // It is then stored as non-custom, and the screen closes.
                if (user.getId().equalsIgnoreCase(authRepository.getCurrentUid())) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            location.setIsCustomLocation(false);
                            setLocationMapViewModel.setLocation(authRepository.getCurrentUid(), location);
                            finish();
                            overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
                        }
                    }, 1000);

                    // Issued right away, before the delayed save runs, so observeGeofenceLocation
                    // can delete the matching geofences while the activity still exists.
                    setLocationMapViewModel.getGeofenceLocationsQuery(authRepository.getCurrentUid(), location.getLocationName());

                } else {
                    // A location for another user is stored as a custom geofence, recorded as set
                    // by the signed-in uid.
                    location.setSetBy(authRepository.getCurrentUid());
                    location.setIsCustomLocation(true);
                    // Only an existing geofence (one with a key) keeps the switch states; a new
                    // one starts with both arrive and leave flags off.
                    if (mLocationData != null && mLocationData.getKey() != null) {
                        location.setEnters(mArrivesSwitch.isChecked());
                        location.setLeaves(mLeavesSwitch.isChecked());
                    } else {
                        location.setEnters(false);
                        location.setLeaves(false);
                    }
                    setLocationMapViewModel.setGeofenceLocation(user.getId(), location);
                    // Closes right after handing the geofence to the view model, without waiting
                    // for a result.
                    finish();
                    overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        // The my-location dot needs both permissions; without them the map still works, just
        // without it.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.mMap.setMyLocationEnabled(true);
        }

        // The camera is centred and styled first, and the idle listener is attached last, so the
        // first marker and circle appear once the initial zoom animation settles.
        setupLocation();
        setupMode();


        this.mMap.setOnCameraIdleListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // locationManager is only assigned in setupLocation, so onStart requests no updates until
        // that has run.
        if (locationManager == null)
            return;


        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Network updates are requested only when both location permissions are held.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, e.getMessage());
        }
        try {
            // GPS updates are requested with no permission check; any exception is caught and
            // logged.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
        } catch (Exception e) {
            android.util.Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (locationManager != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Both providers' updates go to this listener, and it is removed only when both
                // permissions are held.
                locationManager.removeUpdates(this);
            }
        }
    }

    /**
     * Each new fix re-runs setupLocation, which recentres the camera. While a location is being
     * edited, origin stays the stored point, so the camera returns there.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            mLocation = location;
            setupLocation();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    private void setupLocation() {
        try {
            Log.e(TAG, "setupLocation");

            // Assigned here, which is what lets onStart register for updates afterwards.
            locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

            // Overrides any fix from onLocationChanged with Common.getBestLocation's result.
            mLocation = Common.getBestLocation(this);
            // An edited location takes priority over the device position; both branches need the
            // map.
            if (mLocationData != null && mMap != null) {
                origin = new LatLng(mLocationData.getLatitude(), mLocationData.getLongitude());
            } else if (mLocation != null && mMap != null) {
                origin = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
            }
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(origin, zoomLevel));
            // Jumps in at zoomLevel, then animates to zoom 15; when the animation ends,
            // onCameraIdle fires.
            CameraUpdate cameraZoom = CameraUpdateFactory.zoomTo(15);
            mMap.animateCamera(cameraZoom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupMode() {
        try {
            // Styling needs the map; a null application also skips it.
            if (mApp == null || mMap == null) {
                return;
            }
            // 0 = standard, 2 = night, anything else = retro
            int mode = SharedPrefs.loadPref(this, getResources().getString(R.string.display_setting), 0);
            boolean success;
            if (mode == 2) {
                success = mMap.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                                this, R.raw.nightstyle));
            } else if (mode == 0) {
                success = mMap.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                                this, R.raw.standardstyle));
            } else {
                success = mMap.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                                this, R.raw.retrostyle));
            }

            // setMapStyle returns false when the style cannot be parsed; either outcome is only
            // logged.
            if (!success) {
                android.util.Log.e(TAG, "Style parsing failed.");
            } else {
                android.util.Log.e(TAG, "Style parsing success.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the toolbar back icon uses this listener, and it closes the screen like onBackPressed.
     */
    @Override
    public void onClick(View v) {
        if (v == imgToolbarBack) {
            finish();
            overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
        }
    }

    @Override
    public void onCameraIdle() {
        try {
            Log.i(TAG, "onCameraChange");
            if (this.mMap == null) {
                return;
            }

            // The camera target is the point that save and update store, so the marker and circle
            // are redrawn there after every pan or zoom.
            LatLng location = mMap.getCameraPosition().target;


            if (mMap != null) {
                // The previous circle and marker are removed first, so only one of each stays on
                // the map.
                if (circle != null) {
                    circle.remove();
                }
                if (marker != null) {
                    marker.remove();
                }
                IconGenerator iconFactory = new IconGenerator(mContext);
                BitmapDescriptor icon;

                int marker_width_height = getResources().getDimensionPixelSize(R.dimen.padd_40);

                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ImageView marker_img = new ImageView(mContext);
                marker_img.setLayoutParams(layoutParams);

                // The badge comes from the first keyword found in the lower-cased title, in this
                // order; for example, "Home Office" matches home first. Hotel shares the
                // restaurant badge and "fun place" uses the bar badge.
                if (title.toLowerCase().contains("home")) {
                    marker_img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.map_home_marker_badge_circle, null));
                } else if (title.toLowerCase().contains("office")) {
                    marker_img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.map_office_marker_badge_circle, null));
                } else if (title.toLowerCase().contains("hotel")) {
                    marker_img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.map_restaurant_marker_badge_circle, null));
                } else if (title.toLowerCase().contains("coffee") || title.toLowerCase().contains("cafe")) {
                    marker_img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.map_cafe_marker_badge_circle, null));
                } else if (title.toLowerCase().contains("gym")) {
                    marker_img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.map_gym_marker_badge_circle, null));
                } else if (title.toLowerCase().contains("restaurant")) {
                    marker_img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.map_restaurant_marker_badge_circle, null));
                } else if (title.toLowerCase().contains("college")) {
                    marker_img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.map_college_marker_badge_circle, null));
                } else if (title.toLowerCase().contains("grocery store")) {
                    marker_img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.map_grocery_store_marker_badge_circle, null));
                } else if (title.toLowerCase().contains("favourite")) {
                    marker_img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.map_favorite_marker_badge_circle, null));
                } else if (title.toLowerCase().contains("shopping")) {
                    marker_img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.map_shopping_marker_badge_circle, null));
                } else if (title.toLowerCase().contains("park")) {
                    marker_img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.map_park_marker_badge_circle, null));
                } else if (title.toLowerCase().contains("fun place")) {
                    marker_img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.map_bar_marker_badge_circle, null));
                } else {
                    marker_img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.map_other_marker_badge_circle, null));
                }

                // With no background bubble, the generated bitmap is only the badge image.
                iconFactory.setBackground(null);
                iconFactory.setContentView(marker_img);

                icon = BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon());

                // An anchor of 0.5, 0.5 centres the badge on the target instead of pinning its
                // bottom edge there.
                marker = mMap.addMarker(new MarkerOptions()
                        .position(location)
                        .icon(icon).anchor(0.5f, 0.5f).title(getString(R.string.app_name)));

                // The radius is circleRadius in metres; the seek bar resizes this same circle
                // until the next idle replaces it.
                circle = mMap.addCircle(new CircleOptions()
                        .center(location)
                        .radius(circleRadius)
                        .strokeWidth(5f).strokeColor(ContextCompat.getColor(mContext, R.color.geofence_circle_stroke_transparent_color))
                        .fillColor(ContextCompat.getColor(mContext, R.color.full_transparent_color)));

                // Runs a synchronous reverse-geocode on every camera idle to refresh the search
                // text.
                getAddressFromLocation(location.latitude, location.longitude);

                // Both corners are the same point, so autocomplete results are biased toward the
                // current centre.
                RectangularBounds bounds = RectangularBounds.newInstance(
                        new LatLng(location.latitude, location.longitude),
                        new LatLng(location.latitude, location.longitude));

                autocompleteFragment.setLocationBias(bounds);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls the view model's onCleared directly when the activity is destroyed.
        setLocationMapViewModel.onCleared();
    }
}
