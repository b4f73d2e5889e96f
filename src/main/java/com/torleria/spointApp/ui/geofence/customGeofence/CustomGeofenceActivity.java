/*
 * Screen where the current user manages the places (geofences) of a selected user, either
 * themselves or another person, and picks whether arrivals and departures at each place are
 * tracked. Each onResume starts a chained load through the ViewModel. It fetches the existing
 * geofences, then the user's saved locations, writes any saved location that has no geofence yet,
 * and finally loads the combined list. The final list is split into saved and custom lists for two
 * RecyclerViews, and names already in use are dropped from the preset suggestions. The adapters
 * call back through SetLocationsCallBack to add, edit, remove or toggle places, and toggles may
 * lead to a subscription prompt.
 */
package com.torleria.spointApp.ui.geofence.customGeofence;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.adapter.CustomGeofencingLocationsAdapter;
import com.torleria.spointApp.adapter.PresetForMeAdapter;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.interfaces.SetLocationsCallBack;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.faq.FaqActivity;
import com.torleria.spointApp.ui.location.setLocationMap.SetLocationMapActivity;
import com.torleria.spointApp.ui.subscription.NewSubscriptionActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.SharedPrefs;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class CustomGeofenceActivity extends BaseActivity implements View.OnClickListener, SetLocationsCallBack {
    private static final String TAG = CustomGeofenceActivity.class.getSimpleName();
    /**
     * Created in onCreate from the injected factory; every load and write on this screen goes
     * through it, and its LiveData drives the three observer chains.
     */
    private CustomGeofenceViewModel customGeofenceViewModel;
    private AppCompatTextView mAddNewPlacesBtn, mSavedLocationLabel,
            mGeofenceLocationLabel, mSuggestedPlacesLabel;
    private RelativeLayout mSavedLocationsTextContainer, mGeofenceLocationsTextContainer,
            mSuggestedPlacesContainer;
    private AppCompatImageView imgToolbarBack;
    private Context mContext;
    private User user;
    /**
     * The saved and custom lists feed two instances of the same adapter; the preset list uses its
     * own adapter over locationPreSetForMe.
     */
    private RecyclerView mSavedLocationList, mCustomLocationList, mPresetLocationList;
    private CustomGeofencingLocationsAdapter mSavedLocationsAdapter, mCustomLocationsAdapter;
    private PresetForMeAdapter mPresetForMeAdapter;
    /**
     * The first two lists are the ones handed to the adapters, so the final-locations observer
     * clears and refills them in place rather than replacing them. mGeofences is replaced only
     * when a non-empty result arrives, so an empty reload keeps the previous contents.
     */
    private List<LocationData> mSavedLocations = new ArrayList<>(), mCustomLocations = new ArrayList<>(),
            mGeofences = new ArrayList<>();
    /**
     * mSetLocationNameList is recreated in getSetLocations before each final load;
     * locationPreSetForMe holds the suggestion names and also backs the preset adapter.
     */
    private ArrayList<String> mSetLocationNameList, locationPreSetForMe;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * True once any place has tracking on; combined with the user's premium state, it decides
     * whether turning a place's toggles off shows the subscription dialog.
     */
    private boolean isSetGeofenceForOnce = false;
    /**
     * Shared by both switches in the bottom sheet: a touch sets it, and the check-change handler
     * acts only when it is set, so state changes the code makes itself do not trigger writes.
     */
    private Boolean isTouched = false;

    /**
     * Must already be set when onCreate builds the ViewModel with it.
     */
    @Inject
    ViewModelProviderFactory providerFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_geofence_locations);

        mContext = CustomGeofenceActivity.this;
        try {
            // The user whose places are shown is passed between screens through this static field,
            // not the Intent; the launch methods below set it back before opening the map screen.
            user = SpointApplication.mSelectedUser;

            // get preset list
            locationPreSetForMe = SharedPrefs.getArrayList(mContext, mContext.getResources().getString(R.string.locationPreSetForMe));
            // A missing or empty stored list is replaced by the twelve default suggestions, which
            // are saved at once so later visits read them from preferences.
            if (locationPreSetForMe == null || locationPreSetForMe.size() == 0) {
                locationPreSetForMe = new ArrayList<>();
                locationPreSetForMe.add("Home");
                locationPreSetForMe.add("Office");
                locationPreSetForMe.add("Cafe");
                locationPreSetForMe.add("Gym");
                locationPreSetForMe.add("College");
                locationPreSetForMe.add("Park");
                locationPreSetForMe.add("Restaurant");
                locationPreSetForMe.add("Shopping");
                locationPreSetForMe.add("Grocery Store");
                locationPreSetForMe.add("Fun Place");
                locationPreSetForMe.add("Favourite");
                locationPreSetForMe.add("Other");
                SharedPrefs.saveArrayList(mContext, locationPreSetForMe,
                        mContext.getResources().getString(R.string.locationPreSetForMe));
            }

            // Order matters from here: init must find the views before setAdapter attaches
            // adapters to them, and the adapters must exist before any observer can call
            // notifyDataSetChanged. The observers are registered here, while loading starts in
            // onResume.
            customGeofenceViewModel = new ViewModelProvider(this.getViewModelStore(), providerFactory)
                    .get(CustomGeofenceViewModel.class);
            // Starts from the flag stored on the signed-in user; the observers and
            // editGeoFenceEnterExit can change it later.
            if(mApp.mUser != null){
                isSetGeofenceForOnce = mApp.mUser.isSetGeofenceForOnce();
            }

            init();
            setAdapter();

            observeGeofences();
            observeSetLocations();
            observeFinalGeofenceLocations();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, so changes made on the map screen show up when it
        // closes.
        getGeofences();
    }

    private void init() {
        // Status bar styling is applied only on platform versions below M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.black));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setTitle("");
        }
        imgToolbarBack = toolbar.findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.blue_back_icon));
        imgToolbarBack.setOnClickListener(this);

        AppCompatTextView title = toolbar.findViewById(R.id.title);
        title.setText("Set Locations");

        mAddNewPlacesBtn = findViewById(R.id.add_new_places);
        mAddNewPlacesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addLocation();
            }
        });

        mSavedLocationsTextContainer = findViewById(R.id.saved_locations_text_container);
        mGeofenceLocationsTextContainer = findViewById(R.id.geofence_locations_text_container);
        mSuggestedPlacesContainer = findViewById(R.id.suggested_places_container);
        mSuggestedPlacesLabel = findViewById(R.id.suggested_places_label_text);
        mSavedLocationLabel = findViewById(R.id.saved_locations_text);
        mGeofenceLocationLabel = findViewById(R.id.geofence_locations_text);

        // When the shown user's id differs (ignoring case) from the signed-in user's, the title
        // and section labels are rewritten with that person's camel-cased name; otherwise the
        // default texts stay.
        if (user != null && mApp.mUser != null && !user.getId().equalsIgnoreCase(mApp.mUser.getId())) {
            try {
                title.setText(User.toCamelCase(user.getFullname()) + " Places");
                mSavedLocationLabel.setText(String.format(mContext.getResources().getString(R.string.saved_location_label), User.toCamelCase(user.getFullname())));
                mGeofenceLocationLabel.setText(String.format(mContext.getResources().getString(R.string.custom_location_label), User.toCamelCase(user.getFullname())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mSavedLocationList = findViewById(R.id.saved_location_list);
        mCustomLocationList = findViewById(R.id.geofence_location_list);
        mPresetLocationList = findViewById(R.id.preset_location_list);
    }

    // Set Locations to Geofence.
    private void setUserSavedLocationToGeofence(LocationData location, boolean isInitial) {
        try {
            location.setSetBy(authRepository.getCurrentUid());
            customGeofenceViewModel.setGeofenceLocation(user.getId(), location, isInitial);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last step of the load chain; the name list must be reset here because the final-locations
     * observer appends to it and would otherwise collect duplicates across reloads.
     */
    private void getSetLocations() {
        try {
            mSetLocationNameList = new ArrayList<>();
            customGeofenceViewModel.loadFinalGeofenceLocations(user.getId(), authRepository.getCurrentUid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the combined list. It hides the progress shown by getGeofences, rebuilds both
     * location lists and the name list, and trims the suggestions.
     */
    private void observeFinalGeofenceLocations() {
        customGeofenceViewModel.getFinalGeofenceLocations().observe(this, new Observer<List<LocationData>>() {
            @Override
            public void onChanged(List<LocationData> locations) {
                try {
                    hideProgress();
                    if (locations != null) {
                        mSavedLocations.clear();
                        mCustomLocations.clear();
                        for (LocationData location : locations) {
                            // A place that tracks both arrival and departure marks the user as
                            // having set a geofence, and the flag is saved on the application's
                            // user.
                            if (location.getEnters() && location.getLeaves()) {
                                isSetGeofenceForOnce = true;
                                mApp.mUser.setSetGeofenceForOnce(true);
                                mApp.updateUser();
                            }
                            if (location.getIsCustomLocation()) {
                                mCustomLocations.add(location);
                            } else
                                mSavedLocations.add(location);

                            mSetLocationNameList.add(location.getLocationName());

                            // remove set location from preset list
                            int index = 0;
                            for (String name : locationPreSetForMe) {
                                if (name.contains(location.getLocationName())) {
                                    locationPreSetForMe.remove(index);
                                    break;
                                }
                                index = index + 1;
                            }
                        }

                        // Each section header is hidden when its list is empty, so an empty result
                        // leaves only the suggestions visible.
                        if (mCustomLocations.size() == 0) {
                            mGeofenceLocationsTextContainer.setVisibility(View.GONE);
                        } else
                            mGeofenceLocationsTextContainer.setVisibility(View.VISIBLE);
                        if (mSavedLocations.size() == 0) {
                            mSavedLocationsTextContainer.setVisibility(View.GONE);
                        } else
                            mSavedLocationsTextContainer.setVisibility(View.VISIBLE);


                        mSavedLocationsAdapter.notifyDataSetChanged();
                        mCustomLocationsAdapter.notifyDataSetChanged();
                        mPresetForMeAdapter.notifyDataSetChanged();
                        // Chooses the suggestions header text from what is left after the trimming
                        // above.
                        if (locationPreSetForMe.size() == 0) {
                            mSuggestedPlacesLabel.setText(mContext.getString(R.string.no_suggestions_label));
                        } else
                            mSuggestedPlacesLabel.setText(mContext.getString(R.string.suggestions_label));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the follow request between the current and shown user, then marks it as no longer a
     * geofence member and writes it back. Each call registers another observer on the same
     * LiveData.
     */
    private void getFollowingStatus() {
        customGeofenceViewModel.getFollowingStatus(authRepository.getCurrentUid(), user.getId());
        customGeofenceViewModel.getFollowingStatus().observe(this, new Observer<ContactRequest>() {
            @Override
            public void onChanged(ContactRequest request) {
                if (request != null) {
                    request.setGeofenceMember(false);
                    customGeofenceViewModel.setFollowingSelf(user.getId(), request);
                }
            }
        });
    }

    /**
     * Starts the chain geofences → saved locations → final locations; the progress shown here is
     * hidden only when the final-locations observer runs.
     */
    private void getGeofences() {
        try {
            showProgress("Fetching Data..");
            customGeofenceViewModel.loadGeofenceLocations(user.getId(), authRepository.getCurrentUid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void observeGeofences() {
        customGeofenceViewModel.getGeofenceLocations().observe(this, new Observer<List<LocationData>>() {
            @Override
            public void onChanged(List<LocationData> locations) {
                // Continues the chain even when no geofences come back, so the saved-location step
                // always runs.
                if (locations != null && locations.size() > 0)
                    mGeofences = locations;

                // get custom locations set by user
                getUserSavedLocations();
            }
        });
    }

    private void getUserSavedLocations() {
        try {
            customGeofenceViewModel.loadSetLocations(user.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Syncs the saved locations into the geofence store. Any saved location whose name has no
     * case-insensitive match in mGeofences is written as a non-custom geofence, and then the final
     * list is requested in both branches. For example, saved "Home" and "Gym" against the geofence
     * "home" writes only "Gym".
     */
    private void observeSetLocations() {
        customGeofenceViewModel.getSetLocations().observe(this, new Observer<List<LocationData>>() {
            @Override
            public void onChanged(List<LocationData> locations) {
                if (locations != null && locations.size() > 0) {
                    // set selected location in geofence(db)
                    for (LocationData location : locations) {
                        boolean isAvailable = false;
                        // Matches on name only, ignoring case, so two different places with the
                        // same name count as already present.
                        for (LocationData geofenceLocation : mGeofences) {
                            if (geofenceLocation.getLocationName().equalsIgnoreCase(location.getLocationName()))
                                isAvailable = true;
                        }

                        if (location != null && !isAvailable) {
                            location.setIsCustomLocation(false);
                            setUserSavedLocationToGeofence(location, true);
                        }
                    }

                    // get set locations list
                    getSetLocations();
                } else
                    // get set locations list
                    getSetLocations();
            }
        });
    }


    /**
     * The adapters are built over the field lists themselves, so later in-place changes need only
     * a notifyDataSetChanged. The preset adapter gets the signed-in user from the application,
     * while the location adapters get the shown user.
     */
    private void setAdapter() {
        try {
            mSavedLocationsAdapter = new CustomGeofencingLocationsAdapter(mSavedLocations, this, user,
                    this);
            mSavedLocationList.setLayoutManager(new LinearLayoutManager(this));
            mSavedLocationList.setAdapter(mSavedLocationsAdapter);

            mCustomLocationsAdapter = new CustomGeofencingLocationsAdapter(mCustomLocations, this,
                    user, this);
            mCustomLocationList.setLayoutManager(new LinearLayoutManager(this));
            mCustomLocationList.setAdapter(mCustomLocationsAdapter);

            LinearLayoutManager linearLayoutManager =
                    new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

            mPresetForMeAdapter = new PresetForMeAdapter(mContext, locationPreSetForMe, false, this,
                    mApp.mUser, true);
            mPresetLocationList.setLayoutManager(linearLayoutManager);
            mPresetLocationList.setAdapter(mPresetForMeAdapter);

            if (locationPreSetForMe.size() == 0) {
                mSuggestedPlacesLabel.setText(mContext.getString(R.string.no_suggestions_label));
            } else
                mSuggestedPlacesLabel.setText(mContext.getString(R.string.suggestions_label));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The toolbar back icon and the system back button both close the screen with the same
        // reverse slide animation.
        if (view == imgToolbarBack) {
            finish();
            overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
    }

    @Override
    public void editLocations(LocationData location) {
        if (location != null && location.getIsCustomLocation()) {
            Intent intent = new Intent(this, SetLocationMapActivity.class);
            intent.putExtra("set_location", location.getLocationName());
            SpointApplication.mSelectedUser = user;
            intent.putExtra(Constants.LOCATION_DATA, location);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(Constants.PRESET_LIST, locationPreSetForMe);
            bundle.putStringArrayList(Constants.SET_LOCATION_NAME_LIST, mSetLocationNameList);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
        }
    }

    @Override
    public void loadData() {
        getSetLocations();
    }

    @Override
    public void addLocation() {
        Intent intent = new Intent(this, SetLocationMapActivity.class);
        intent.putExtra("set_location", mContext.getResources().getString(R.string.add_new_places_label));
        SpointApplication.mSelectedUser = user;
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(Constants.PRESET_LIST, locationPreSetForMe);
        bundle.putStringArrayList(Constants.SET_LOCATION_NAME_LIST, mSetLocationNameList);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
    }

    @Override
    public void removePreset(int position) {
        locationPreSetForMe.remove(position);
        mPresetForMeAdapter.notifyDataSetChanged();
        SharedPrefs.saveArrayList(mContext, locationPreSetForMe,
                mContext.getResources().getString(R.string.locationPreSetForMe));
    }

    @Override
    public void addPresetLocation(String presetName) {
        Intent intent = new Intent(mContext, SetLocationMapActivity.class);
        intent.putExtra("set_location", presetName);
        SpointApplication.mSelectedUser = user;
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(Constants.PRESET_LIST, locationPreSetForMe);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
    }

    @Override
    public void editGeoFenceEnterExit(LocationData location) {
        try {
            isSetGeofenceForOnce = false;
            for (LocationData savedLocation : mSavedLocations) {
                if (savedLocation.getEnters() || savedLocation.getLeaves()){
                    isSetGeofenceForOnce = true;
                    mApp.mUser.setSetGeofenceForOnce(true);
                    mApp.updateUser();
                }
            }

            for (LocationData customLocation : mCustomLocations) {
                if (customLocation.getEnters() || customLocation.getLeaves()){
                    isSetGeofenceForOnce = true;
                    mApp.mUser.setSetGeofenceForOnce(true);
                    mApp.updateUser();
                }
            }

            if (mSavedLocationsAdapter != null)
                mSavedLocationsAdapter.notifyDataSetChanged();
            if (mCustomLocationsAdapter != null)
                mCustomLocationsAdapter.notifyDataSetChanged();

            bottomSheetDialog = new BottomSheetDialog(mContext, R.style.SheetDialog);

            bottomSheetDialog.setContentView(R.layout.geofence_enter_exit_bottomsheet);
            View bottomSheetView = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            // The sheet container's background is cleared so that only the inflated layout's own
            // background shows.
            bottomSheetView.setBackgroundResource(android.R.color.transparent);

            RelativeLayout cnlBtn = bottomSheetView.findViewById(R.id.map_types_cancel);
            cnlBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheetDialog.cancel();
                }
            });

            AppCompatTextView presetName = bottomSheetView.findViewById(R.id.location_name);
            AppCompatImageView presetImage = bottomSheetView.findViewById(R.id.location_image);
            presetName.setText(location.getLocationName());
            // The icon comes from the first keyword contained in the lower-cased name, so order
            // decides ties: "Home Office" gets the home icon. "hotel" and "restaurant" share an
            // icon, as do "coffee" and "cafe", and names with no keyword get the generic icon.
            if (location.getLocationName().toLowerCase().contains("home")) {
                presetImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_preset_home));
            } else if (location.getLocationName().toLowerCase().contains("office")) {
                presetImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_preset_office));
            } else if (location.getLocationName().toLowerCase().contains("hotel")) {
                presetImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_preset_restaurent));
            } else if (location.getLocationName().toLowerCase().contains("coffee")) {
                presetImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_preset_coffee));
            } else if (location.getLocationName().toLowerCase().contains("cafe")) {
                presetImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_preset_coffee));
            } else if (location.getLocationName().toLowerCase().contains("gym")) {
                presetImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_preset_gym));
            } else if (location.getLocationName().toLowerCase().contains("restaurant")) {
                presetImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_preset_restaurent));
            } else if (location.getLocationName().toLowerCase().contains("college")) {
                presetImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_preset_college));
            } else if (location.getLocationName().toLowerCase().contains("grocery store")) {
                presetImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_preset_grocery_store));
            } else if (location.getLocationName().toLowerCase().contains("favourite")) {
                presetImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_preset_favorite));
            } else if (location.getLocationName().toLowerCase().contains("shopping")) {
                presetImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_preset_shopping));
            } else if (location.getLocationName().toLowerCase().contains("park")) {
                presetImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_preset_park));
            } else if (location.getLocationName().toLowerCase().contains("fun place")) {
                presetImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_preset_bar));
            } else {
                presetImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_preset_other));
            }

            final SwitchCompat enablingGeoFenceArrives = bottomSheetView.findViewById(R.id.arrives_switch);
            final SwitchCompat enablingGeoFenceLeaves = bottomSheetView.findViewById(R.id.leaves_switch);
            // Initial states are set before the listeners are attached, so they cause no write.
            enablingGeoFenceArrives.setChecked(location.getEnters());
            enablingGeoFenceLeaves.setChecked(location.getLeaves());
            enablingGeoFenceArrives.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    isTouched = true;
                    // Returning false lets the switch still handle the touch and toggle normally;
                    // the listener only records that the change came from the user.
                    return false;
                }
            });

            enablingGeoFenceArrives.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isTouched) {
                        isTouched = false;
                        // A location with a key copies both switch states, and turning a switch
                        // off clears the user's geofence flag. A location without a key gets both
                        // directions forced on and the flag set. Either way, the location is
                        // written with isInitial false.
                        if(location.getKey() != null){
                            location.setEnters(enablingGeoFenceArrives.isChecked());
                            location.setLeaves(enablingGeoFenceLeaves.isChecked());
                            if(!isChecked){
                                mApp.mUser.setSetGeofenceForOnce(false);
                                mApp.updateUser();
                            }
                        }else {
                            location.setEnters(true);
                            location.setLeaves(true);
                            mApp.mUser.setSetGeofenceForOnce(true);
                            mApp.updateUser();
                        }
                        customGeofenceViewModel.setGeofenceLocation(user.getId(), location, false);
                    }
                }
            });

            enablingGeoFenceLeaves.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    isTouched = true;
                    return false;
                }
            });

            enablingGeoFenceLeaves.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isTouched) {
                        isTouched = false;
                        // Same rules as the arrives switch: keyed locations take both switch
                        // states, and a location without a key is forced to track both directions.
                        if(location.getKey() != null) {
                            location.setEnters(enablingGeoFenceArrives.isChecked());
                            location.setLeaves(enablingGeoFenceLeaves.isChecked());
                            if(!isChecked){
                                mApp.mUser.setSetGeofenceForOnce(false);
                                mApp.updateUser();
                            }
                        }else {
                            location.setEnters(true);
                            location.setLeaves(true);
                            mApp.mUser.setSetGeofenceForOnce(true);
                            mApp.updateUser();
                        }
                        customGeofenceViewModel.setGeofenceLocation(user.getId(), location, false);
                    }

                }
            });

            bottomSheetDialog.show();
            bottomSheetDialog.setCancelable(true);
            // Opens the sheet fully expanded instead of at its peek height.
            bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

            // Prompt rule, checked once when the sheet opens: a user without premium who already
            // has tracking set somewhere gets the subscription dialog if this location tracks
            // neither direction. For example, opening a place with both switches off while another
            // place has arrivals on shows the dialog.
            if (!mApp.mUser.isSpointPremiumSubscribed()) {
                if(isSetGeofenceForOnce){
                    if (!location.getEnters() && !location.getLeaves())
                        redirectToPremiumSubscription();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ViewModel's cleanup is called directly when the activity is finished, in addition
        // to the framework's own clearing. A rotation keeps the ViewModel for the new activity.
        if (!isChangingConfigurations())
            customGeofenceViewModel.onCleared();
    }

    /**
     * Non-cancellable dialog offering a subscription; both of its buttons also close the
     * enter/exit bottom sheet, so the user is not left on the switches behind it.
     */
    private void redirectToPremiumSubscription() {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
            View dialogView = getLayoutInflater().inflate(R.layout.custom_geofence_subscription_dialog, null);
            dialogBuilder.setView(dialogView);

            final AppCompatTextView subscriptionBtn = dialogView.findViewById(R.id.subscription_btn);
            final AppCompatImageView subscriptionCancelBtn = dialogView.findViewById(R.id.subscription_cancel_btn);
            dialogBuilder.setCancelable(false);

            View learnMore = dialogView.findViewById(R.id.learn_more);
            learnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, FaqActivity.class);
                    // Extras that select which FAQ section and entry the FAQ screen opens on.
                    intent.putExtra(Constants.REDIRECT_FOR_FAQ_SECTION, 1);
                    intent.putExtra(Constants.REDIRECT_FOR_FAQ, 2);
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                }
            });

            final AlertDialog dialog = dialogBuilder.show();
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            subscriptionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, NewSubscriptionActivity.class);
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);

                    // mContext is this activity, so the cast is valid; the keyboard is hidden
                    // before both dialogs close.
                    Common.hideSoftKeyboard((Activity) mContext);
                    bottomSheetDialog.cancel();
                    dialog.cancel();
                }
            });

            subscriptionCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Common.hideSoftKeyboard((Activity) mContext);
                    bottomSheetDialog.cancel();
                    dialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
