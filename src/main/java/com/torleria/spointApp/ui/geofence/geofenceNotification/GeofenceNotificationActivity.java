/*
 * Shows the geofence places set up for the selected user, split into a saved-places list and a
 * custom-places list, and lets the viewer finish or go add a place. Loading is a chain of
 * view-model calls: onResume starts the geofence load, its observer starts the set-location load,
 * and that observer starts the final load whose observer fills both lists and switches between the
 * empty state and the lists. Along the way, any set location whose name matches no existing
 * geofence is pushed back through the view model as a new non-custom geofence. The two adapters
 * report changes through GeofenceSetCallBack, which brings them to setGeofenceForOnce and
 * redirectToPremiumSubscription on this activity. The "once" flag, the two display lists and the
 * last geofence list are shared by these observers and callbacks.
 */
package com.torleria.spointApp.ui.geofence.geofenceNotification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.adapter.CustomGeofencingNotificationAdapter;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.interfaces.GeofenceSetCallBack;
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

public class GeofenceNotificationActivity extends BaseActivity implements View.OnClickListener, GeofenceSetCallBack {

    private static final String TAG = GeofenceNotificationActivity.class.getSimpleName();

    private Context mContext;
    private User user;

    private RecyclerView mSavedLocationList;
    private RecyclerView mCustomLocationList;
    private RelativeLayout mSavedLocationsTextContainer;
    private RelativeLayout mGeofenceLocationsTextContainer;
    private AppCompatTextView mSavedLocationLabel;
    private AppCompatTextView mGeofenceLocationLabel;

    private AppCompatImageView mEmptyViewIcon;
    private AppCompatTextView mEmptyViewTitle;
    private AppCompatTextView mEmptyViewDescription;

    private RelativeLayout mGeofenceSubscriptionContainer;
    private CustomGeofencingNotificationAdapter mSavedLocationsAdapter;
    private CustomGeofencingNotificationAdapter mCustomLocationsAdapter;
    /**
     * Place-name presets, seeded with defaults when none are saved, and passed to the map screen
     * when a new place is added.
     */
    private ArrayList<String> locationPreSetForMe;

    /**
     * The two lists below are cleared and refilled in place, never reassigned, because they are
     * the instances handed to the adapters in setAdapter.
     */
    private List<LocationData> mSavedLocations = new ArrayList<>();
    private List<LocationData> mCustomLocations = new ArrayList<>();
    /**
     * Geofences from the latest geofence load; observeSetLocations compares against it by name, so
     * it must be filled before set locations arrive.
     */
    private List<LocationData> mGeofences = new ArrayList<>();

    private AppCompatTextView doneBtn;
    /**
     * True when any shown location has enter or leave alerts on; pushed to both adapters so rows
     * can reflect it.
     */
    private boolean isSetGeofenceForOnce = false;
    private AppCompatImageView imgToolbarBack;

    private GeofenceNotificationViewModel geofenceNotificationViewModel;


    @Inject
    public DatabaseRepository databaseRepository;


    @Inject
    ViewModelProviderFactory providerFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_geofence_notification);
        mContext = GeofenceNotificationActivity.this;
        // The user whose places are shown comes from the application's static selection, which may
        // differ from the signed-in user in mApp.mUser.
        user = SpointApplication.mSelectedUser;
        locationPreSetForMe = getLocationPreSetForMe(mContext);

        // Observers are registered here but the first load only starts in onResume, so no result
        // can arrive before its observer exists.
        geofenceNotificationViewModel = new ViewModelProvider(this.getViewModelStore(), providerFactory).get(GeofenceNotificationViewModel.class);

        isSetGeofenceForOnce = false;
        // init must run before setAdapter, which needs the RecyclerViews found in init; if they
        // were null the adapter setup would throw and be swallowed by its catch.
        init();
        setAdapter();
        observeGeofences();
        observeSetLocations();
        observeFinalGeofenceLocations();
    }

    /**
     * The saved place-name presets. When they are missing or empty, a default list is seeded and
     * saved back, so the map and name screens always receive a non-empty preset list.
     */
    public static ArrayList<String> getLocationPreSetForMe(Context context) {
        ArrayList<String> locationPreSetForMe = SharedPrefs.getArrayList(context, context.getResources().getString(R.string.locationPreSetForMe));
        // Both a missing and an empty saved list trigger seeding; the twelve defaults below are
        // stored under the same resource key, so later calls read them back instead of seeding
        // again.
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
            SharedPrefs.saveArrayList(context, locationPreSetForMe, context.getResources().getString(R.string.locationPreSetForMe));
        }
        return locationPreSetForMe;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getGeofences();
    }

    private void init() {


        if (Build.VERSION.SDK_INT < 23) {
            // status bar styling for devices below Marshmallow
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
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

        mGeofenceSubscriptionContainer = findViewById(R.id.geofence_subscription_container);
        mSavedLocationsTextContainer = findViewById(R.id.saved_locations_text_container);
        mGeofenceLocationsTextContainer = findViewById(R.id.geofence_locations_text_container);
        mSavedLocationLabel = findViewById(R.id.saved_locations_text);
        mGeofenceLocationLabel = findViewById(R.id.geofence_locations_text);

        // Only when viewing another user's places (ids differ, ignoring case) are the title and
        // section labels rewritten with that user's name; with no selected or signed-in user the
        // layout defaults stay, and any failure formatting the name is printed and ignored.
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
        mEmptyViewIcon = findViewById(R.id.empty_view_icon);
        mEmptyViewTitle = findViewById(R.id.empty_view_title);
        mEmptyViewDescription = findViewById(R.id.empty_view_description);
        // The empty state starts hidden; the load observers decide whether to show it once data
        // arrives.
        mEmptyViewIcon.setVisibility(View.GONE);
        mEmptyViewTitle.setVisibility(View.GONE);
        mEmptyViewDescription.setVisibility(View.GONE);
        mEmptyViewTitle.setText(mContext.getResources().getString(R.string.select_users));
        mEmptyViewDescription.setText(mContext.getResources().getString(R.string.geofence_member_empty_msg));
        mEmptyViewIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_empty_screen_geofence));
        doneBtn = findViewById(R.id.done_btn);
        doneBtn.setVisibility(View.VISIBLE);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label acts as its state: the final-load observer sets "Done"
                // when there are places to show and "Set Geofence" otherwise, and any label other
                // than "Done", ignoring case, opens the map screen to add a place.
                if (doneBtn.getText().toString().equalsIgnoreCase("Done")){
                    finish();
                    overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
                }else {
                    Intent intent = new Intent(mContext, SetLocationMapActivity.class);
                    intent.putExtra("set_location", mContext.getResources().getString(R.string.add_new_places_label));
                    // Resets the static selection to this screen's user before leaving, so it
                    // still matches the user shown here when the map screen opens.
                    SpointApplication.mSelectedUser = user;
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList(Constants.PRESET_LIST, locationPreSetForMe);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                }
            }
        });
    }

    private void setUserSavedLocationToGeofence(LocationData locationData, boolean isSetForFirstTime) {
        try {
            // Stamps the signed-in user as the one who set the location before handing it to the
            // view model; any failure, such as a null selected user, is printed and swallowed.
            locationData.setSetBy(authRepository.getCurrentUid());
            geofenceNotificationViewModel.setGeofenceLocation(user.getId(), locationData, isSetForFirstTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getSetLocations() {
        // Requests the combined list for the selected user as seen by the signed-in user; the
        // result arrives in observeFinalGeofenceLocations, the last step of the load chain.
        geofenceNotificationViewModel.loadFinalGeofenceLocations(user.getId(), authRepository.getCurrentUid());
    }

    private void observeFinalGeofenceLocations() {
        geofenceNotificationViewModel.getFinalGeofenceLocations().observe(this, new Observer<List<LocationData>>() {
            @Override
            public void onChanged(List<LocationData> locations) {
                // Ends the progress dialog opened in getGeofences, whichever branch follows.
                hideProgress();
                if (locations != null && locations.size() > 0) {
                    mSavedLocations.clear();
                    mCustomLocations.clear();
                    for (LocationData locationData : locations) {
                        // A location with enter or leave alerts turns the flag on and saves it on
                        // the signed-in user, once for each such location; nothing here turns the
                        // flag back off, which only setGeofenceForOnce does.
                        if (locationData.getEnters() || locationData.getLeaves()) {
                            isSetGeofenceForOnce = true;
                            mApp.mUser.setSetGeofenceForOnce(true);
                            mApp.updateUser();
                        }
                        // Example: three locations with one marked custom give one custom row and
                        // two saved rows; if the custom one has enters on, the flag becomes true
                        // for both adapters.
                        if (locationData.getIsCustomLocation()) {
                            mCustomLocations.add(locationData);
                        } else {
                            mSavedLocations.add(locationData);
                        }

                    }
                    // Each section header is hidden when its own list is empty, so only populated
                    // sections show a title.
                    if (mCustomLocations.size() == 0) {
                        mGeofenceLocationsTextContainer.setVisibility(View.GONE);
                    } else {
                        mGeofenceLocationsTextContainer.setVisibility(View.VISIBLE);
                    }

                    if (mSavedLocations.size() == 0) {
                        mSavedLocationsTextContainer.setVisibility(View.GONE);
                    } else {
                        mSavedLocationsTextContainer.setVisibility(View.VISIBLE);
                    }

                    mSavedLocationsAdapter.setGeofenceForOnce(isSetGeofenceForOnce);
                    mCustomLocationsAdapter.setGeofenceForOnce(isSetGeofenceForOnce);
                    mSavedLocationsAdapter.notifyDataSetChanged();
                    mCustomLocationsAdapter.notifyDataSetChanged();
                    if (mCustomLocations.size() == 0 && mSavedLocations.size() == 0) {
                        mEmptyViewTitle.setVisibility(View.GONE);
                        mEmptyViewDescription.setVisibility(View.VISIBLE);
                        mEmptyViewIcon.setVisibility(View.VISIBLE);
                        mCustomLocationList.setVisibility(View.GONE);
                        mSavedLocationList.setVisibility(View.GONE);
                        doneBtn.setText("Set Geofence");
                        doneBtn.setVisibility(View.VISIBLE);
                    } else {
                        // With places to show, the lists replace the empty state and the button
                        // becomes "Done"; the upgrade banner appears only for users without the
                        // premium subscription.
                        mEmptyViewTitle.setVisibility(View.GONE);
                        mEmptyViewDescription.setVisibility(View.GONE);
                        mEmptyViewIcon.setVisibility(View.GONE);
                        mCustomLocationList.setVisibility(View.VISIBLE);
                        mSavedLocationList.setVisibility(View.VISIBLE);
                        doneBtn.setText("Done");
                        doneBtn.setVisibility(View.VISIBLE);
                        if (!mApp.mUser.isSpointPremiumSubscribed()) {
                            mGeofenceSubscriptionContainer.setVisibility(View.VISIBLE);
                        } else {
                            mGeofenceSubscriptionContainer.setVisibility(View.GONE);
                        }

                    }
                } else {
                    // A null or empty result shows the empty state and relabels the button so a
                    // tap opens the map screen instead of closing.
                    hideProgress();
                    mEmptyViewTitle.setVisibility(View.GONE);
                    mEmptyViewDescription.setVisibility(View.VISIBLE);
                    mEmptyViewIcon.setVisibility(View.VISIBLE);
                    mCustomLocationList.setVisibility(View.GONE);
                    mSavedLocationList.setVisibility(View.GONE);
                    doneBtn.setText("Set Geofence");
                    doneBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void getGeofences() {
        try {
            // Runs on every resume, so returning from the map screen reloads the whole chain; the
            // progress dialog stays up until the final-load observer hides it.
            showProgress("Fetching Data..");
            geofenceNotificationViewModel.loadGeofenceLocations(user.getId(), authRepository.getCurrentUid());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void observeGeofences() {
        geofenceNotificationViewModel.getGeofenceLocations().observe(this, new Observer<List<LocationData>>() {
            @Override
            public void onChanged(List<LocationData> geofences) {
                if (geofences != null && geofences.size() > 0) {
                    // This list is only read for name matching and never given to an adapter, so
                    // replacing the reference is enough here.
                    mGeofences = geofences;

                } else {
                    // No geofences yet shows the empty state early, but the chain still goes on to
                    // load set locations, since those may create the first geofences.
                    mGeofences = new ArrayList<>();
                    mEmptyViewTitle.setVisibility(View.GONE);
                    mEmptyViewDescription.setVisibility(View.VISIBLE);
                    mEmptyViewIcon.setVisibility(View.VISIBLE);
                    mCustomLocationList.setVisibility(View.GONE);
                    mSavedLocationList.setVisibility(View.GONE);
                    doneBtn.setText("Set Geofence");
                    doneBtn.setVisibility(View.VISIBLE);
                }
                // Called whatever the result, so the next step of the chain always runs.
                getUserSavedLocations();
            }
        });
    }

    private void getUserSavedLocations() {
        try {
            // The result arrives in observeSetLocations; a failure here is printed and the chain
            // stops.
            geofenceNotificationViewModel.loadSetLocations(user.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void observeSetLocations() {
        geofenceNotificationViewModel.getSetLocations().observe(this, new Observer<List<LocationData>>() {
            @Override
            public void onChanged(List<LocationData> setLocations) {
                if (setLocations != null && setLocations.size() > 0) {
                    for (LocationData setLocation : setLocations) {
                        // Names are compared ignoring case: a geofence "home" covers a set
                        // location "Home", so no new geofence is made for it, while "Gym" with no
                        // match is added as a first-time, non-custom geofence.
                        boolean isGeofenceSet = false;
                        for (LocationData geofence : mGeofences) {
                            if (geofence.getLocationName().equalsIgnoreCase(setLocation.getLocationName())) {
                                isGeofenceSet = true;
                            }
                        }
                        if (setLocation != null && !isGeofenceSet) {
                            setLocation.setIsCustomLocation(false);
                            setUserSavedLocationToGeofence(setLocation, true);
                        }
                    }
                    // The final load is requested in both branches, so the lists refresh whether
                    // or not new geofences were sent.
                    getSetLocations();
                } else {
                    getSetLocations();
                }
            }
        });
    }


    private void setAdapter() {
        try {
            // Both adapters get this activity as their callback and the same users and repository;
            // setup failures are printed, leaving the adapters null, which setGeofenceForOnce
            // checks for.
            mSavedLocationsAdapter = new CustomGeofencingNotificationAdapter(mSavedLocations, this, user, mApp.mUser, this, databaseRepository);
            mSavedLocationList.setLayoutManager(new LinearLayoutManager(this));
            mSavedLocationList.setAdapter(mSavedLocationsAdapter);
            mCustomLocationsAdapter = new CustomGeofencingNotificationAdapter(mCustomLocations, this, user, mApp.mUser, this, databaseRepository);
            mCustomLocationList.setLayoutManager(new LinearLayoutManager(this));
            mCustomLocationList.setAdapter(mCustomLocationsAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar back icon uses this listener; the done button has its own.
        if (v == imgToolbarBack) {
            finish();
            overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen with the same slide-out animation as the toolbar back icon.
        finish();
        overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
    }

    /**
     * Takes a View so it can serve as a click handler; it sends the same FAQ extras as the
     * dialog's learn-more link.
     */
    public void redirectToFaqScreen(View view) {
        Intent intent = new Intent(mContext, FaqActivity.class);
        intent.putExtra(Constants.REDIRECT_FOR_FAQ_SECTION, 1);
        intent.putExtra(Constants.REDIRECT_FOR_FAQ, 2);
        startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
    }

    /**
     * Opens the subscription screen with a forward slide and hides any open soft keyboard.
     */
    public void redirectToSubscriptionScreen(View view) {
        Intent intent = new Intent(mContext, NewSubscriptionActivity.class);
        startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
        Common.hideSoftKeyboard((Activity) mContext);
    }

    @Override
    public void setGeofenceForOnce() {
        // Unlike the final-load observer, this recomputes the flag from scratch over both lists,
        // so turning off the last alert sets it back to false; the signed-in user's saved flag is
        // only ever set true here.
        isSetGeofenceForOnce = false;
        for (LocationData locationData : mSavedLocations) {
            if (locationData.getEnters() || locationData.getLeaves()) {
                isSetGeofenceForOnce = true;
                mApp.mUser.setSetGeofenceForOnce(true);
                mApp.updateUser();
            }
        }

        for (LocationData locationData : mCustomLocations) {
            if (locationData.getEnters() || locationData.getLeaves()) {
                isSetGeofenceForOnce = true;
                mApp.mUser.setSetGeofenceForOnce(true);
                mApp.updateUser();
            }
        }

        // Adapters are null-checked because setAdapter swallows setup failures.
        if (mSavedLocationsAdapter != null) {
            mSavedLocationsAdapter.setGeofenceForOnce(isSetGeofenceForOnce);
            mSavedLocationsAdapter.notifyDataSetChanged();
        }
        if (mCustomLocationsAdapter != null) {
            mCustomLocationsAdapter.setGeofenceForOnce(isSetGeofenceForOnce);
            mCustomLocationsAdapter.notifyDataSetChanged();
        }

        // The banner follows the subscription state here even when both lists are empty.
        if (!mApp.mUser.isSpointPremiumSubscribed()) {
            mGeofenceSubscriptionContainer.setVisibility(View.VISIBLE);
        } else {
            mGeofenceSubscriptionContainer.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the view model directly as the activity goes away.
        geofenceNotificationViewModel.onCleared();
    }

    @Override
    public void redirectToPremiumSubscription() {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
            LayoutInflater inflater = this.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.custom_geofence_subscription_dialog, null);
            dialogBuilder.setView(dialogView);
            AppCompatTextView subscription_btn = dialogView.findViewById(R.id.subscription_btn);
            AppCompatImageView subscription_cancel_btn = dialogView.findViewById(R.id.subscription_cancel_btn);
            // The dialog cannot be dismissed by tapping outside or pressing back, so only its
            // subscribe and cancel buttons close it.
            dialogBuilder.setCancelable(false);
            // Learn more opens the FAQ screen but leaves the dialog showing.
            dialogView.findViewById(R.id.learn_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, FaqActivity.class);
                    intent.putExtra(Constants.REDIRECT_FOR_FAQ_SECTION, 1);
                    intent.putExtra(Constants.REDIRECT_FOR_FAQ, 2);
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                }
            });
            AlertDialog alertDialog = dialogBuilder.show();
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // These listeners are attached after show because they need the AlertDialog instance
            // to close it; subscribe opens the subscription screen, then hides the keyboard and
            // closes the dialog.
            subscription_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, NewSubscriptionActivity.class);
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    Common.hideSoftKeyboard((Activity) mContext);
                    alertDialog.cancel();
                }
            });
            subscription_cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Common.hideSoftKeyboard((Activity) mContext);
                    alertDialog.cancel();
                }
            });
        } catch (Exception e) {
            // Any failure building or showing the dialog is printed and ignored, so no dialog
            // appears.
            e.printStackTrace();
        }
    }
}
