/*
 * Runs the app's main screen: three tabs (home, chats, profile) backed by fragments that stay
 * attached and are only shown or hidden, plus routing from push-notification extras or dynamic
 * links to other screens. onCreate builds the view model and tabs, handles the launch intent,
 * fetches the messaging token and starts background location updates through the fused location
 * client with a broadcast PendingIntent. It then sets the unread-chat badge and chooses between
 * the tooltip pager, a location-off dialog and a permission reminder. Follow requests, profile
 * lookups and badge data come back through MainViewModel LiveData observed with this activity as
 * owner. Each resume re-checks Android subscriptions on worker threads and clears notifications,
 * while the current user and selected user live in SpointApplication.
 */
package com.torleria.spointApp.ui.main;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.androidpublisher.AndroidPublisher;
import com.google.api.services.androidpublisher.model.SubscriptionPurchase;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.adapter.ExistingUserTooltipPagerAdapter;
import com.torleria.spointApp.adapter.NewUserTooltipPagerAdapter;
import com.torleria.spointApp.custom.AlertDialogClass;
import com.torleria.spointApp.custom.ForceUpgradeManager;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.model.PushNotification;
import com.torleria.spointApp.data.model.Subscription;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.interfaces.AlertDialogCallBack;
import com.torleria.spointApp.receiver.LocationUpdatesBroadcastReceiver;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.chat.ChatActivity;
import com.torleria.spointApp.ui.circle.joinCircle.JoinCircleActivity;
import com.torleria.spointApp.ui.faq.FaqActivity;
import com.torleria.spointApp.ui.favorite.FavouriteActivity;
import com.torleria.spointApp.ui.friend.ContactsActivity;
import com.torleria.spointApp.ui.geofence.geofenceMember.GeofenceMembersActivity;
import com.torleria.spointApp.ui.invite.InviteUsersActivity;
import com.torleria.spointApp.ui.location.setLocation.SetLocationActivity;
import com.torleria.spointApp.ui.login.LoginActivity;
import com.torleria.spointApp.ui.main.group.NewGroupFragment;
import com.torleria.spointApp.ui.main.home.HomeFragment;
import com.torleria.spointApp.ui.main.message.MessageFragment;
import com.torleria.spointApp.ui.main.nearme.NearByUsersFragment;
import com.torleria.spointApp.ui.main.profile.ProfileFragment;
import com.torleria.spointApp.ui.nearme.NearByUsersActivity;
import com.torleria.spointApp.ui.nearme.NearMeUserDetailsActivity;
import com.torleria.spointApp.ui.permission.LocationPermissionActivity;
import com.torleria.spointApp.ui.request.RequestsActivity;
import com.torleria.spointApp.ui.search.searchUser.SearchUserActivity;
import com.torleria.spointApp.ui.subscription.NewSubscriptionActivity;
import com.torleria.spointApp.ui.tour.TourActivity;
import com.torleria.spointApp.ui.userprofile.UserProfileActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.LocationUtil;
import com.torleria.spointApp.utils.SharedPrefs;
import com.torleria.spointApp.utils.Utilities;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Also registers as a click listener whose onClick does nothing, and as a SharedPreferences
 * listener whose callback only logs one key.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set to this in onCreate, so each later cast of mContext to Activity refers to this same
     * activity. Any use before onCreate would see null.
     */
    private Context mContext;
    /**
     * Used only by initTabLayout's first transaction. Each later tab switch gets its own
     * transaction from setTabStateFragment.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Expected to hold tabs 0 (home), 1 (chats) and 2 (profile). Calling select() on one of them
     * from code also runs tabSelectedListener, which is how handlePN and onBackPressed switch
     * screens.
     */
    private TabLayout mTabLayout;
    /**
     * Both colors are applied as SRC_ATOP color filters, so the icon keeps its shape and takes the
     * color: tab color when unselected, spoint color when selected.
     */
    private int defaultTabIconColor;
    private int defaultSelectedTabIconColor;

    /**
     * One, Four and Five back tabs 0, 1 and 2. Each drawable is a single shared instance whose
     * color filter is swapped on select and unselect, then set back on its tab.
     */
    private Drawable defaultTabOneButtonIcon, defaultTabTwoButtonIcon, defaultTabThreeButtonIcon, defaultTabFourButtonIcon, defaultTabFiveButtonIcon;
    private static final String TAG = "MainActivity";

    /**
     * Application singleton holding mUser, the current user, which can be null; most branches
     * below check it before use.
     */
    private SpointApplication mApp;

    /**
     * Static, so the list is shared by every instance of this activity and survives its
     * recreation.
     */
    public static ArrayList<String> mBlockerIds = new ArrayList<>();

    /**
     * Code used in requesting runtime permissions.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    private static final long UPDATE_INTERVAL = 1000L * 60;

    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value.
     */
    private static final long FASTEST_UPDATE_INTERVAL = 1000 * 15;

    /**
     * The max time before batched results are delivered by location services. Results may be
     * delivered sooner than this interval.
     */
    private static final long MAX_WAIT_TIME = UPDATE_INTERVAL * 2;

    /**
     * Created only inside startLocationServiceIfNot once both location permissions are granted.
     * requestLocationUpdates and removeLocationUpdates dereference it, so they need that method to
     * have run first.
     */
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Rebuilt by createLocationRequest: 60 000 ms interval, 15 000 ms fastest interval, 120 000 ms
     * maximum batch wait, high-accuracy priority.
     */
    private LocationRequest mLocationRequest;

    private NewGroupFragment newGroupFragment = new NewGroupFragment();
    /**
     * Home, messages and profile instances are added once in initTabLayout and afterwards only
     * shown or hidden. Their state therefore lasts across tab switches, and the listener and back
     * handling act on these same objects.
     */
    private HomeFragment homeFragment = new HomeFragment();
    private NearByUsersFragment nearByUsersFragment = new NearByUsersFragment();
    private MessageFragment messagesFragment = new MessageFragment();
    private ProfileFragment profileFragment = new ProfileFragment();

    /**
     * Created lazily on the first initForceUpgradeManager call and reused by later calls.
     */
    private ForceUpgradeManager forceUpgradeManager;

    /**
     * Request code for ACTIVITY_RECOGNITION. onRequestPermissionsResult acts only on
     * REQUEST_PERMISSIONS_REQUEST_CODE, so a result with this code leads to nothing here.
     */
    private static final int PERMISSION_REQUEST_ACTIVITY_RECOGNITION = 1234;

    /**
     * Field injection: onCreate passes this factory to ViewModelProvider, so injection must be
     * complete before that line runs.
     */
    @Inject
    ViewModelProviderFactory providerFactory;

    /**
     * Kept in this activity's ViewModelStore. Every LiveData below is observed with the activity
     * as lifecycle owner, so observers stop when it is destroyed.
     */
    private MainViewModel mainViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the tab layout has to exist before handlePN and setBadge, because both
        // call mTabLayout.getTabAt. The permission dialogs come last so they appear over the
        // finished screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mContext = this;
        mApp = SpointApplication.getInstance();

        mainViewModel = new ViewModelProvider(getViewModelStore(), providerFactory).get(MainViewModel.class);
        mainViewModel.loadBlockerIds();


        // Must run before handlePN, which may select tabs, and before setBadge, which puts a badge
        // on tab 1.
        initTabLayout();

        handlePN();


        // Passing this activity scopes the listener to its lifecycle, so a token arriving after
        // the activity stops is not handled here. On success the token is stored statically and
        // the user record is pushed again so it carries the token.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                SpointApplication.mToken = instanceIdResult.getToken();
                mApp.updateUser();
            }
        });

        // Does nothing unless fine and coarse location are both granted. Exceptions inside are
        // printed and swallowed.
        startLocationServiceIfNot();// start location service
        setBadge();


        // A signed-in user with an empty or null full name only gets the one-time tooltip. Every
        // other case takes the else branch, a null mUser included, and also runs the location
        // checks. Example: mUser null means the first test fails, so the else branch runs.
        if (mApp.mUser != null && (mApp.mUser.getFullname() == null || mApp.mUser.getFullname().length() == 0)) {
            // 0 is the default, meaning never shown. The preference is saved as 1 right after the
            // pager opens, so the tooltip is shown once for as long as the preference is kept.
            int toolTipSeen = SharedPrefs.loadPref(mContext, getResources().getString(R.string.toolTipSeen), 0);
            if (toolTipSeen == 0) {
                showToolTipSwipe();
                SharedPrefs.savePref(mContext, getResources().getString(R.string.toolTipSeen), 1);
            }
        } else {
            // check if location is turned on or not. If not ask user to turn on location
            checkLocationIfNotEnabled();

            int toolTipSeen = SharedPrefs.loadPref(mContext, getResources().getString(R.string.toolTipSeen), 0);
            if (toolTipSeen == 0) {
                showToolTipSwipe();
                SharedPrefs.savePref(mContext, getResources().getString(R.string.toolTipSeen), 1);
            } else {  // check if user has denied access to location permission
                // remind_me_later equal to 1 shows the permission dialog even if location is
                // granted. Otherwise the dialog appears only when fine or coarse location is
                // missing.
                int remindMe = SharedPrefs.loadPref(mContext, getResources().getString(R.string.remind_me_later), 0);
                if (remindMe == 1) {
                    redirectToLocationPermission(true);
                } else {
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        redirectToLocationPermission(true);
                    }
                }
            }
        }
    }

    /**
     * Reuses one ForceUpgradeManager and runs a new update check on every call.
     */
    public void initForceUpgradeManager() {
        if (forceUpgradeManager == null) {
            forceUpgradeManager = new ForceUpgradeManager(mContext);
        }
        forceUpgradeManager.checkForceUpdateNeeded();
    }

    /**
     * Only on API 29 (Q) and above, where ACTIVITY_RECOGNITION is a runtime permission. On older
     * versions nothing is requested.
     */
    public void askForActivityPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int permissionCheck = ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.ACTIVITY_RECOGNITION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{
                                Manifest.permission.ACTIVITY_RECOGNITION
                        }, PERMISSION_REQUEST_ACTIVITY_RECOGNITION);
            }
        }
    }


    /**
     * Adds the three fragments in one synchronous transaction, tints and labels the tabs, attaches
     * the listener, then shows home. Tab 0 is already selected when the listener is attached, so
     * no callback fires for it; that is why the home fragment is shown explicitly at the end.
     */
    private void initTabLayout() {
        defaultTabIconColor = ContextCompat.getColor(mContext, R.color.spoint_tab_color);
        defaultSelectedTabIconColor = ContextCompat.getColor(mContext, R.color.spoint_color);

        defaultTabOneButtonIcon = mContext.getResources().getDrawable(R.drawable.ic_tab_home);
        defaultTabFourButtonIcon = mContext.getResources().getDrawable(R.drawable.ic_tab_chat);
        defaultTabFiveButtonIcon = mContext.getResources().getDrawable(R.drawable.ic_tab_profile);

        mTabLayout = findViewById(R.id.tabs);


        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // All three go into the same container and lie on top of each other, so only the show and
        // hide calls in setTabStateFragment decide which one is visible.
        fragmentTransaction.add(R.id.frameLayout, homeFragment);
        fragmentTransaction.add(R.id.frameLayout, messagesFragment);
        fragmentTransaction.add(R.id.frameLayout, profileFragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // commitNow attaches the fragments synchronously, so the show and hide calls at the end of
        // this method find them already added.
        fragmentTransaction.commitNow();

        /* first tab*/
        PorterDuffColorFilter selectedColorFilter = new PorterDuffColorFilter(defaultSelectedTabIconColor, PorterDuff.Mode.SRC_ATOP);
        // Only tab 0 starts with the selected tint. Tabs 1 and 2 keep their drawable's own color
        // until they are unselected for the first time.
        defaultTabOneButtonIcon.setColorFilter(selectedColorFilter);
        // getTabAt returns null for a position the layout does not define, which would throw here.
        // This code relies on the layout declaring at least three tabs.
        mTabLayout.getTabAt(0).setIcon(defaultTabOneButtonIcon);
        mTabLayout.getTabAt(0).setText(getResources().getString(R.string.tab_home_label));
        /* second tab*/
        mTabLayout.getTabAt(1).setIcon(defaultTabFourButtonIcon);
        mTabLayout.getTabAt(1).setText(getResources().getString(R.string.tab_chats_label));
        /* third tab*/
        mTabLayout.getTabAt(2).setIcon(defaultTabFiveButtonIcon);
        mTabLayout.getTabAt(2).setText(getResources().getString(R.string.tab_profile_label));

        mTabLayout.addOnTabSelectedListener(tabSelectedListener);

        //show home tab
        setTabStateFragment(0).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitNow();
    }

    /**
     * Requests background location when it is missing, builds the client and request, and
     * registers the PendingIntent updates again. It then starts the bound service's updates and
     * fetches geofences. Without fine and coarse location nothing happens. Any exception is
     * printed, which stops the remaining steps.
     */
    private void startLocationServiceIfNot() {
        try {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                try {
                    // checkPermissions needs both fine and background location. With only fine
                    // location granted it returns false, and requestPermissions asks for both.
                    if (!checkPermissions()) {
                        requestPermissions();
                    }
                    mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
                    createLocationRequest();
                    if (LocationUtil.requestingLocationUpdates(mContext)) {
                        if (!checkPermissionsForeground()) {
                            requestPermissionsForeground();
                        }
                    }
                    // Removing and then requesting again with an equal PendingIntent leaves a
                    // single registration that carries the current mLocationRequest settings.
                    removeLocationUpdates(null);
                    requestLocationUpdates(null);
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        SpointApplication.getInstance().onStartBindService();
                        // The service calls are skipped while the static mService is still null.
                        if (SpointApplication.mService != null) {
                            SpointApplication.mService.requestLocationUpdates();
                            SpointApplication.mService.startForegroundService();
                        }
                        // Clears the two static geofence fields on SpointApplication before the
                        // geofence fetch below.
                        SpointApplication.mCreateGeofenceCounter = 0;
                        SpointApplication.isGeofenceRegisterInBackground = false;
                    }
                    if (mApp.mUser != null) {
                        // Uses the latitude and longitude stored on the user record, not a fresh
                        // fix.
                        SpointApplication.getInstance().getGeofences(mContext, new LatLng(mApp.mUser.getLatitude(), mApp.mUser.getLongitude()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For positions 0 to 2, each selection hides the keyboard, marks the fragment visible, hides
     * the profile map or (tab 2) shows it, tints and relabels the tab, and commits the show/hide
     * transaction. Exceptions are swallowed, so a failure partway leaves the steps already done in
     * place.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            try {
                PorterDuffColorFilter selectedColorFilter = new PorterDuffColorFilter(defaultSelectedTabIconColor, PorterDuff.Mode.SRC_ATOP);
                // Hiding the keyboard first keeps it from staying open over a fragment that is
                // about to be hidden.
                hideSoftKeyboard();  //  Hide Soft  keyboard if opened
                switch (tab.getPosition()) {
                    case 0:
                        // Only the newly selected fragment gets setUserVisibleHint(true). Nothing
                        // here sets the others back to false.
                        homeFragment.setUserVisibleHint(true);

                        // The profile map is hidden on the home and chats tabs and shown only when
                        // tab 2 is selected.
                        profileFragment.hideMap(); // hide GoogleMap

                        defaultTabOneButtonIcon.setColorFilter(selectedColorFilter);
                        mTabLayout.getTabAt(tab.getPosition()).setIcon(defaultTabOneButtonIcon);
                        mTabLayout.getTabAt(tab.getPosition()).setText(getResources().getString(R.string.tab_home_label));

                        setTabStateFragment(0).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitNow();
                        break;
                    case 1:
                        messagesFragment.setUserVisibleHint(true);

                        profileFragment.hideMap(); // hide GoogleMap
                        defaultTabFourButtonIcon.setColorFilter(selectedColorFilter);
                        mTabLayout.getTabAt(tab.getPosition()).setIcon(defaultTabFourButtonIcon);
                        mTabLayout.getTabAt(tab.getPosition()).setText(getResources().getString(R.string.tab_chats_label));

                        setTabStateFragment(1).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitNow();
                        // Hides the unread badge that setBadge shows, once the chats fragment is
                        // on screen.
                        mTabLayout.getTabAt(1).getOrCreateBadge().setVisible(false);

                        // mApp.mUser is used without a null check. If it is null the exception is
                        // caught, but only after the fragment switch and badge hiding have already
                        // happened.
                        mApp.mUser.setUnreadMessages(0);
                        mApp.updateUser();
                        break;
                    case 2:
                        profileFragment.setUserVisibleHint(true);

                        profileFragment.showMap();
                        defaultTabFiveButtonIcon.setColorFilter(selectedColorFilter);
                        mTabLayout.getTabAt(tab.getPosition()).setIcon(defaultTabFiveButtonIcon);
                        mTabLayout.getTabAt(tab.getPosition()).setText(getResources().getString(R.string.tab_profile_label));
                        setTabStateFragment(2).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitNow();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only the icon tint goes back to the default color. The tab text is left unchanged.
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            try {
                PorterDuffColorFilter defaultColorFilter = new PorterDuffColorFilter(defaultTabIconColor, PorterDuff.Mode.SRC_ATOP);
                switch (tab.getPosition()) {
                    case 0:
                        defaultTabOneButtonIcon.setColorFilter(defaultColorFilter);
                        mTabLayout.getTabAt(tab.getPosition()).setIcon(defaultTabOneButtonIcon);
                        break;
                    case 1:
                        defaultTabFourButtonIcon.setColorFilter(defaultColorFilter);
                        mTabLayout.getTabAt(tab.getPosition()).setIcon(defaultTabFourButtonIcon);
                        break;
                    case 2:
                        defaultTabFiveButtonIcon.setColorFilter(defaultColorFilter);
                        mTabLayout.getTabAt(tab.getPosition()).setIcon(defaultTabFiveButtonIcon);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reselecting the current tab does nothing, so the fragment is not switched or refreshed.
        // handlePN commits its own transaction for that reason when tab 0 may already be selected.
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Clears the whole back stack, since a null name with INCLUSIVE pops every entry. It then
     * returns an uncommitted transaction that shows one tab fragment and hides the other two. The
     * caller adds the transition and commits. Example: 1 hides home, shows messages and hides
     * profile. A position outside 0 to 2 returns an empty transaction.
     */
    private FragmentTransaction setTabStateFragment(int tabPosition) {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        switch (tabPosition) {
            case 0:
                try {
                    ft.show(homeFragment);
                    ft.hide(messagesFragment);
                    ft.hide(profileFragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    ft.hide(homeFragment);
                    ft.show(messagesFragment);
                    ft.hide(profileFragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    ft.hide(homeFragment);
                    ft.hide(messagesFragment);
                    ft.show(profileFragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return ft;
    }

    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);

        // High accuracy lets the provider use GPS. With a 60-second interval and a 120-second
        // maximum wait, one delivery can carry about two batched fixes.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Sets the maximum time when batched location updates are delivered. Updates may be
        // delivered sooner than this interval.
        mLocationRequest.setMaxWaitTime(MAX_WAIT_TIME);
    }

    /**
     * Returns the {@link PendingIntent} used to request location updates. Requesting location
     * updates with a PendingIntent allows location updates to be requested even if the requesting
     * activity is not running. Location requests originating from activities need to specify an
     * activity context while requests that don't require an activity context can use an application
     * context.
     */
    private PendingIntent getPendingIntent() {
        // The explicit receiver class, fixed action, request code 0 and FLAG_UPDATE_CURRENT make
        // every call return an equal PendingIntent. That equality is what lets
        // removeLocationUpdates cancel the registration that requestLocationUpdates created.
        Intent intent = new Intent(this, LocationUpdatesBroadcastReceiver.class);
        intent.setAction("com.google.android.gms.location.sample.locationupdatespendingintent.action.PROCESS_UPDATES");
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Return the current state of the permissions needed to request location updates.
     */
    private boolean checkPermissionsForeground() {
        // Only fine location is checked here; background location is not.
        boolean foregroundPermissionApproved =
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        return foregroundPermissionApproved;
    }

    /**
     * Requests the fine location permission. If a rationale with an additional explanation should
     * be shown to the user, displays a dialog that triggers the request.
     */
    private void requestPermissionsForeground() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
            // The request starts only when the user taps OK on this indefinite Snackbar. The
            // layout must contain a view with id activity_main to anchor it.
            Snackbar.make(
                    findViewById(R.id.activity_main),
                    R.string.permission_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    })
                    .show();
        } else {
            Log.i(TAG, "Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and ticked the 'Don't ask again' checkbox.
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Example: fine granted and background denied gives false, so startLocationServiceIfNot calls
     * requestPermissions.
     */
    private boolean checkPermissions() {
        int fineLocationState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int backgroundLocationState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        return fineLocationState == PackageManager.PERMISSION_GRANTED && backgroundLocationState == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        // Results for the activity-recognition code, or any other code, are ignored. super is not
        // called either.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // On a grant, indexes 0 and 1 are read, matching the fine-then-background order of
            // requestPermissions' array. Location updates then restart with the existing
            // PendingIntent.
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
                requestLocationUpdates(null);
            }
        }
    }

    /**
     * Requests the fine and background location permissions. When both are already granted,
     * a {@link Snackbar} with a rationale is shown first and triggers the request.
     */
    private void requestPermissions() {
        boolean foregroundPermissionApproved = (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);

        boolean backgroundPermissionApproved =
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        == PackageManager.PERMISSION_GRANTED);

        if (foregroundPermissionApproved && backgroundPermissionApproved) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
            Snackbar.make(
                    findViewById(R.id.activity_main),
                    R.string.permission_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                    REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    })
                    .show();
        } else {
            // Reached when either permission is missing. Both are always requested together in one
            // system dialog.
            Log.i(TAG, "Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and ticked the 'Don't ask again' checkbox.
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Requests start of location updates.
     */
    public void requestLocationUpdates(View view) {
        // The view parameter is not used. Only SecurityException, thrown when location permission
        // is missing, is caught. This needs mFusedLocationClient and mLocationRequest to have been
        // set by startLocationServiceIfNot.
        try {
            Log.i(TAG, "Starting location updates");
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, getPendingIntent());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests removal of location updates.
     */
    public void removeLocationUpdates(View view) {
        // Removes the registration that matches the equal PendingIntent from getPendingIntent.
        // Nothing is caught here, so a null client throws to the caller.
        Log.i(TAG, "Removing location updates");
        mFusedLocationClient.removeLocationUpdates(getPendingIntent());
    }


    @Override
    protected void onResume() {
        // Runs every time the screen comes to the front. The subscription check starts a
        // background thread and returns at once, and then every notification this app has posted
        // is cleared.
        super.onResume();

        try {
            checkSubscribedPlans();

            // Cancels all notifications.
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            // System.gc only asks the runtime to collect. Whether and when it does is not
            // guaranteed.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if a service of the given class is running.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Compares class names with the services ActivityManager reports and returns true on the
        // first match. On recent Android versions that list holds only the caller's own services.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", "true");
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, a configuration change included, while the same MainViewModel
        // stays in the ViewModelStore.
        mainViewModel.onCleared();
    }


    /**
     * Does nothing when no view has focus. Otherwise it closes the keyboard with the focused
     * view's window token.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) mContext
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates. The FragmentActivity superclass forwards results to fragments that
        // started the request.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // On tab 1 or 2 with an empty back stack, back returns to home instead of leaving. With
        // mUser null in that state, the press is consumed and nothing changes. Otherwise the
        // default handling pops the back stack or finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0 && homeFragment.isHidden()) {
            profileFragment.hideMap();
            if (mApp.mUser != null)
                mTabLayout.getTabAt(0).select();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only logs the new value of this one key; location updates are not started or stopped
        // here.
        if (key.equals("requesting_locaction_updates")) {
            Log.v(TAG, "Check location requesting or not: " + sharedPreferences.getBoolean("requesting_locaction_updates", false));
        }
    }

    /**
     * Routes the user from the launch intent. A serialized notification extra takes priority;
     * otherwise a dynamic-link lookup starts. That lookup is asynchronous, so the code after it
     * runs first with pushNotification null, applying the default-launcher choice, and the link's
     * redirect comes later.
     */
    private void handlePN() {
        try {
            Log.v(TAG, "Handle PN");
            PushNotification pushNotification = null;
            // Both the extra and the extras bundle must be present. A value that is not a
            // PushNotification throws at the cast and is caught at the end.
            if (getIntent().hasExtra("notification") && getIntent().getExtras() != null) {
                pushNotification = (PushNotification) getIntent().getExtras().getSerializable("notification");
            } else {
                FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                        .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                            @Override
                            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                                // A signed-out user goes to the tour when first_time_user is still
                                // 0, otherwise to login. finish() keeps this activity from staying
                                // behind them.
                                if (authRepository.getCurrentUser() == null) {
                                    if (SharedPrefs.loadPref(mContext, getResources().getString(R.string.first_time_user), 0) == 0) {
                                        Intent intent = new Intent(mContext, TourActivity.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                                        finish();
                                    } else {
                                        Intent intent = new Intent(mContext, LoginActivity.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                                        finish();
                                    }
                                } else {
                                    // Get deep link from result (may be null if no link is found)
                                    Uri deepLink = null;
                                    // With no link, the only action is hiding progress. Progress
                                    // is shown only in the near_me_user and user_profile branches,
                                    // and their observers hide it again.
                                    if (pendingDynamicLinkData != null && pendingDynamicLinkData.getLink() != null) {
                                        deepLink = pendingDynamicLinkData.getLink();

                                        // Query parameters are checked before the substring tests
                                        // on the whole URL, and the first match wins. Example: a
                                        // link with ?near_me_user=... also contains "near_me", but
                                        // it opens the user details instead of tab 2.
                                        if (deepLink.getQueryParameter("circle_id") != null && deepLink.getQueryParameter("invite_code") != null) {
                                            //Circle Invitation
                                            Intent intent = new Intent(mContext, JoinCircleActivity.class);
                                            intent.putExtra(Constants.CIRCLE_ID, deepLink.getQueryParameter("circle_id"));
                                            intent.putExtra(Constants.INVITE_CODE, deepLink.getQueryParameter("invite_code"));
                                            startActivity(intent);
                                            ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                                        } else if (deepLink.getQueryParameter("near_me_user") != null) {
                                            showProgress("Redirecting...");
                                            String userId = deepLink.getQueryParameter("near_me_user");
                                            redirectToNearMe(userId);
                                        } else if (deepLink.getQueryParameter("user_profile") != null) {
                                            showProgress("Redirecting...");
                                            String userId = deepLink.getQueryParameter("user_profile");
                                            redirectUserProfile(userId, true);
                                        } else if (deepLink != null && deepLink.toString().contains("dashboard")) {
                                            mTabLayout.getTabAt(0).select();
                                        } else if (deepLink != null && deepLink.toString().contains("add_friends")) {
                                            Intent intent = new Intent(mContext, SearchUserActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                                        } else if (deepLink != null && deepLink.toString().contains("invite_friends")) {
                                            Intent intent = new Intent(mContext, InviteUsersActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                                        } else if (deepLink != null && deepLink.toString().contains("near_me")) {
                                            // Selects tab 2, the profile tab, through the normal
                                            // tab listener.
                                            mTabLayout.getTabAt(2).select();
                                        } else if (deepLink != null && deepLink.toString().contains("set_locations")) {
                                            Intent intent = new Intent(mContext, SetLocationActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                                        } else if (deepLink != null && deepLink.toString().contains("set_geofence")) {
                                            Intent intent = new Intent(mContext, GeofenceMembersActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                                        } else if (deepLink != null && deepLink.toString().contains("favourites")) {
                                            Intent intent = new Intent(mContext, FavouriteActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                                        }
                                    } else {
                                        hideProgress();
                                    }
                                }
                            }
                        })
                        .addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // On lookup failure, progress is hidden and the error is logged;
                                // no screen changes.
                                hideProgress();
                                Log.w(TAG, "getDynamicLink:onFailure", e);
                            }
                        });
            }


            // Types are compared case-insensitively, and only the first matching branch runs. A
            // notification or type that fails Utilities.has falls to the default-launcher choice
            // in the else branch.
            if (Utilities.has(pushNotification) && Utilities.has(pushNotification.type)) {
                if (pushNotification.type.equalsIgnoreCase(Constants.NOTIFICATION_REDIRECT_TO_DASHBOARD_REQUEST)) {
                    mTabLayout.getTabAt(0).select();
                } else if (pushNotification.type.equalsIgnoreCase(Constants.NOTIFICATION_NEAR_ME_REQUEST)) {
                    mTabLayout.getTabAt(0).select();
                } else if (pushNotification.type.equalsIgnoreCase(Constants.NOTIFICATION_REDIRECT_TO_FAVORITE_REQUEST)) {
                    Intent intent = new Intent(mContext, FavouriteActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                } else if (pushNotification.type.equalsIgnoreCase(Constants.NOTIFICATION_REDIRECT_TO_SET_GEOFENCE_REQUEST)) {
                    Intent intent = new Intent(mContext, GeofenceMembersActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                } else if (pushNotification.type.equalsIgnoreCase(Constants.NOTIFICATION_REDIRECT_TO_FOLLOWING_REQUEST)) {
                    // Opens the current user's following list. It sets mSelectedUser to the
                    // current user and dereferences mUser without a null check.
                    Intent intent = new Intent(mContext, ContactsActivity.class);
                    intent.putExtra("userid", mApp.mUser.getId());
                    intent.putExtra(Constants.SCREEN_TITLE, Constants.FIREBASE_FOLLOWING_PATH);
                    SpointApplication.mSelectedUser = mApp.mUser;
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                } else if (pushNotification.type.equalsIgnoreCase(Constants.NOTIFICATION_GEOFENCE)) {
                    // Unlike the follower branches below, the sender id is passed on without an
                    // empty check.
                    redirectUserProfile(pushNotification.sender_id, true);
                } else if (pushNotification.type.equalsIgnoreCase(Constants.NOTIFICATION_CHAT)) {
                    // The chats tab is selected before ChatActivity opens, so going back from the
                    // chat lands on chats.
                    mTabLayout.getTabAt(1).select();
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    intent.putExtra("name", pushNotification.title);
                    // a 20-character sender id is passed on as a chat key
                    if (pushNotification.sender_id != null && pushNotification.sender_id.length() == 20) {
                        intent.putExtra("key", pushNotification.sender_id);
                    } else {
                        intent.putExtra("id", pushNotification.sender_id);
                    }
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                } else if (pushNotification.type.equalsIgnoreCase(Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPT) && pushNotification.sender_id != null && !pushNotification.sender_id.isEmpty()) {
                    redirectUserProfile(pushNotification.sender_id, true);
                } else if (pushNotification.type.equalsIgnoreCase(Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPTED_DIRECTLY) && pushNotification.sender_id != null && !pushNotification.sender_id.isEmpty()) {
                    redirectUserProfile(pushNotification.sender_id, true);
                } else if (pushNotification.type.equalsIgnoreCase(Constants.NOTIFICATION_REDIRECT_TO_USER_REQUEST) && pushNotification.sender_id != null && !pushNotification.sender_id.isEmpty()) {
                    redirectUserProfile(pushNotification.sender_id, true);
                } else if (pushNotification.type.equalsIgnoreCase(Constants.NOTIFICATION_FOLLOWER_REQUEST)) {
                    Intent contactIntent = new Intent(mContext, RequestsActivity.class);
                    mContext.startActivity(contactIntent);
                    ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                } else if (pushNotification.type.equalsIgnoreCase(Constants.NOTIFICATION_GROUP_REQUEST)) {
                    // Selecting tab 0 while it is already selected only reaches the no-op
                    // onTabReselected. The explicit transaction makes sure the home fragment is
                    // visible anyway.
                    mTabLayout.getTabAt(0).select();
                    FragmentTransaction ft = setTabStateFragment(0).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.commitNow();
                } else if (pushNotification.type.equalsIgnoreCase(Constants.NOTIFICATION_GROUP_REQUEST_ACCEPTED_DIRECTLY)) {
                    mTabLayout.getTabAt(0).select();
                } else if (!pushNotification.type.equalsIgnoreCase(Constants.NOTIFICATION_ADD_FRIENDS_REQUEST)) {
                    mTabLayout.getTabAt(0).select();
                }
            } else {
                // Default launcher 0 opens the home tab and 2 opens NearByUsersActivity. Any other
                // value, or a null user, changes nothing.
                if (mApp.mUser != null && mApp.mUser.getDefaultLauncher() == 0) {
                    homeFragment.setUserVisibleHint(true);
                    mTabLayout.getTabAt(0).select();
                } else if (mApp.mUser != null && mApp.mUser.getDefaultLauncher() == 2) {
                    startActivity(new Intent(mContext, NearByUsersActivity.class));
                    overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks for confirmation, then builds a request with status SEND for a private account or
     * ACCEPT for a public one. Notification, location, timeline, check-in and message flags are
     * all set to true. The request carries both users' phone numbers and the current time. The
     * isDone argument is not read.
     */
    public void follow(User followedUser) {
        new AlertDialogClass(mContext, "Do you want to follow " + User.toCamelCase(followedUser.getFullname()) + " ?", new AlertDialogCallBack() {
            @Override
            public void positive(boolean isDone) {
                ContactRequest request = new ContactRequest();
                if (followedUser.isPrivateAccount()) {
                    request.setRequestStatus(Constants.CONTACT_REQUEST_SEND);
                } else {
                    request.setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
                }
                request.setNotification(true);
                request.setSeeLocation(true);
                request.setSeeTimeline(true);
                request.setCheckIn(true);
                request.setMessage(true);
                request.setSender(mApp.getCurrentUserPhoneNumber());
                request.setReceiver(followedUser.getPhoneNumber());
                request.setTimestamp(Utilities.getCurrentTime());
                saveContactRequest(request, followedUser);
            }
        });
    }

    private void saveContactRequest(ContactRequest request, User user) {

        // The save result arrives through observeSaveRequest, registered just below.
        mainViewModel.saveContactRequest(user.getId(), request);

        // One observer at a time, and it acts on this follow's request only, not on the one an
        // earlier follow left in the LiveData.
        mainViewModel.observeSaveRequest().removeObservers(this);
        mainViewModel.observeSaveRequest().observe(this, new Observer<ContactRequest>() {
            @Override
            public void onChanged(ContactRequest contactRequest) {
                // Identity, not equality, is compared, so a different object with the same fields
                // is ignored.
                if (contactRequest != request) return;
                if (contactRequest == null) {
                    if (request.getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT && !user.isPrivateAccount()) {
                        prepareNotification(user);
                        saveContactRequestSelf(request, user);
                    } else if (request.getRequestStatus() == Constants.CONTACT_REQUEST_SEND) {
                        prepareNotification(user);
                        saveContactRequestSelf(request, user);
                    }
                } else if (contactRequest.getRequestStatus() == Constants.CONTACT_REQUEST_SEND) {
                    prepareNotification(user);
                    saveContactRequestSelf(request, user);
                } else {
                    if (contactRequest.getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT && !user.isPrivateAccount()) {
                        prepareNotification(user);
                        saveContactRequestSelf(request, user);
                    }
                }
            }
        });
    }

    /**
     * Shows a short message, then builds a notification whose text and type depend on whether the
     * followed account is private. It sends the notification to the followed user's device type
     * and stores that user with its unread count raised by one, for example 3 to 4. A null mUser
     * throws and is caught before anything is sent.
     */
    private void prepareNotification(User followedUser) {
        try {
            com.torleria.spointApp.utils.Log.i("MainActivity", "prepareNotification");
            Notification notification = new Notification();
            String message;
            if (followedUser.isPrivateAccount()) {
                mApp.makeText("Follow request sent");
                message = "Follower request recieved from " + User.toCamelCase(mApp.mUser.getFullname());
                notification.setMessage(message);
                notification.setNotificationType(Constants.NOTIFICATION_FOLLOWER_REQUEST);
            } else {
                mApp.makeText("You started following");
                message = User.toCamelCase(mApp.mUser.getFullname()) + " has started following you.";
                notification.setMessage(message);
                notification.setNotificationType(Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPTED_DIRECTLY);
            }
            notification.setTimestamp(System.currentTimeMillis());
            notification.setCreatedBy(authRepository.getCurrentUid());
            notification.setSenderName(User.toCamelCase(mApp.mUser.getFullname()));
            notification.setSenderId(mApp.mUser.getId());
            notification.setReceiverName(User.toCamelCase(followedUser.getFullname()));
            notification.setUser(followedUser);
            mApp.sendNotification(followedUser.getId(), notification, followedUser.getDeviceType(), true);
            followedUser.setUnreadNotification(followedUser.getUnreadNotification() + 1);
            mApp.updateUser(followedUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the follow on the current user's side through the view model, separately from the
     * save sent to the followed user.
     */
    private void saveContactRequestSelf(ContactRequest request, User user) {
        mainViewModel.setFollowingSelf(user.getId(), request);
    }


    private void redirectToNearMe(String nearMeUserId) {
        // Starts the lookup; the observer below hides progress and opens the details screen only
        // for a non-null user. A null result leaves the user here with progress hidden.
        mainViewModel.redirectToNearMe(nearMeUserId);

        mainViewModel.getNearMeUserInfo().observe(this, new Observer<User>() {
            @Override
            public void onChanged(User user) {
                hideProgress();
                if (user != null) {
                    Intent intent = new Intent(mContext, NearMeUserDetailsActivity.class);
                    SpointApplication.mSelectedUser = user;
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                }

            }
        });
    }


    private void redirectUserProfile(String senderId, boolean redirect) {
        // Every call in this file passes redirect as true. The extra uses the same constant as key
        // and value, marking that the profile was opened from a redirect.
        mainViewModel.redirectUserProfile(senderId);
        mainViewModel.getUserProfileInfo().observe(this, new Observer<User>() {
            @Override
            public void onChanged(User user) {
                hideProgress();
                if (user != null && redirect) {
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    SpointApplication.mSelectedUser = user;
                    intent.putExtra(Constants.NOTIFICATION_REDIRECT_TO_USER_REQUEST, Constants.NOTIFICATION_REDIRECT_TO_USER_REQUEST);
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                }
            }
        });
    }

    private void setBadge() {
        // When the fetched user has unread messages it becomes mApp.mUser, and tab 1 gets a badge
        // with that count; for example, 5 unread shows 5. With 0 unread or a null user the badge
        // is left as it was; it is hidden only when the chats tab is selected.
        mainViewModel.getCurrentUserInfo(authRepository.getCurrentUid());
        mainViewModel.getUserInfo().observe(this, new Observer<User>() {
            @Override
            public void onChanged(User currentUser) {
                if (currentUser != null && currentUser.getUnreadMessages() > 0) {
                    mApp.mUser = currentUser;
                    BadgeDrawable badge = mTabLayout.getTabAt(1).getOrCreateBadge();
                    badge.setNumber(currentUser.getUnreadMessages());
                    badge.setBackgroundColor(getResources().getColor(R.color.spoint_color));
                    badge.setBadgeTextColor(getResources().getColor(R.color.white));
                    badge.setVisible(true);
                }
            }
        });
    }


    /**
     * Both onCreate branches use this new-user adapter. The pager is shown over the screen until
     * the listener's hideToolTip sets it to GONE.
     */
    private void showToolTipSwipe() {
        ViewPager mPager;
        mPager = findViewById(R.id.viewPager);
        NewUserTooltipPagerAdapter adapter = new NewUserTooltipPagerAdapter(MainActivity.this, mAdapterNewUserToolTipListner);
        mPager.setAdapter(adapter);
        mPager.setOffscreenPageLimit(1);
        mPager.setVisibility(View.VISIBLE);
    }

    /**
     * hideToolTip hides the pager again. redirectToPremiumSubscription opens a dialog that the
     * back key cannot dismiss: "learn more" opens FAQ section 1 at entry 0, subscribe opens the
     * subscription screen and closes the dialog, and the cancel icon just closes it.
     */
    private NewUserTooltipPagerAdapter.ToolTipListener mAdapterNewUserToolTipListner = new NewUserTooltipPagerAdapter.ToolTipListener() {

        @Override
        public void hideToolTip() {
            ViewPager mPager = findViewById(R.id.viewPager);
            mPager.setVisibility(View.GONE);
        }

        @Override
        public void redirectToPremiumSubscription() {
                try {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
                    View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.custom_group_subcription_dialog, null);
                    dialogBuilder.setView(view);
                    AppCompatTextView subscriptionButton = view.findViewById(R.id.subscription_btn);
                    AppCompatImageView cancelButton = view.findViewById(R.id.subscription_cancel_btn);
                    dialogBuilder.setCancelable(false);
                    view.findViewById(R.id.learn_more).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, FaqActivity.class);
                            intent.putExtra(Constants.REDIRECT_FOR_FAQ_SECTION, 1);
                            intent.putExtra(Constants.REDIRECT_FOR_FAQ, 0);
                            startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                        }
                    });
                    // Shown before the buttons get listeners because those listeners need the
                    // AlertDialog that show() returns in order to cancel it. The transparent
                    // window background lets the custom layout's own shape show through.
                    AlertDialog dialog = dialogBuilder.show();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    subscriptionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                Intent intent = new Intent(mContext, NewSubscriptionActivity.class);
                                startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                                Common.hideSoftKeyboard((Activity) mContext);
                                dialog.cancel();
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Common.hideSoftKeyboard((Activity) mContext);
                            dialog.cancel();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    };

    /**
     * Behaves the same as the new-user listener above, for ExistingUserTooltipPagerAdapter: the
     * same dialog, the same FAQ position and the same subscription screen.
     */
    private ExistingUserTooltipPagerAdapter.ToolTipListener mAdapterToolTipListner = new ExistingUserTooltipPagerAdapter.ToolTipListener() {
        @Override
        public void hideToolTip() {
            ViewPager mPager = findViewById(R.id.viewPager);
            mPager.setVisibility(View.GONE);
        }

        @Override
        public void redirectToPremiumSubscription() {
                try {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
                    View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.custom_group_subcription_dialog, null);
                    dialogBuilder.setView(view);
                    AppCompatTextView subscriptionButton = view.findViewById(R.id.subscription_btn);
                    AppCompatImageView cancelButton = view.findViewById(R.id.subscription_cancel_btn);
                    dialogBuilder.setCancelable(false);
                    view.findViewById(R.id.learn_more).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, FaqActivity.class);
                            intent.putExtra(Constants.REDIRECT_FOR_FAQ_SECTION, 1);
                            intent.putExtra(Constants.REDIRECT_FOR_FAQ, 0);
                            startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                        }
                    });
                    AlertDialog dialog = dialogBuilder.show();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    subscriptionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                Intent intent = new Intent(mContext, NewSubscriptionActivity.class);
                                startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                                Common.hideSoftKeyboard((Activity) mContext);
                                dialog.cancel();
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Common.hideSoftKeyboard((Activity) mContext);
                            dialog.cancel();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    };

    private void checkSubscribedPlans() {
        // Runs off the main thread. The first loop starts a refresh thread for each expired
        // Android subscription. The second loop runs at once, without waiting for those threads,
        // so premium status comes from the expiry times stored before any refresh. Refreshed times
        // count on the next resume.
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    if (mApp.mUser != null && mApp.mUser.getSubscriptionList() != null && mApp.mUser.getSubscriptionList().size() > 0) {
                        int i = 0;
                        for (Subscription subscription : mApp.mUser.getSubscriptionList()) {
                            // Only Android subscriptions whose expiry is strictly in the past are
                            // refreshed. One expiring exactly now is neither refreshed nor counted
                            // as premium below.
                            if (subscription.getPurchaseExpireTime() < System.currentTimeMillis() && subscription.getDeviceType() == Constants.ANDROID) {
                                getPurchaseDetails(subscription, i);
                            }
                            i++;
                        }

                        // Reset first, so the flag ends true only if at least one Android
                        // subscription with "spoint_premium_subscription" in its SKU has not
                        // expired. Example: one such subscription expiring tomorrow gives true;
                        // all expired gives false.
                        mApp.mUser.setSpointPremiumSubscribed(false);
                        for (Subscription subscription : mApp.mUser.getSubscriptionList()) {
                            if (subscription.getPurchaseExpireTime() > System.currentTimeMillis() && subscription.getDeviceType() == Constants.ANDROID && subscription.getSKU().contains("spoint_premium_subscription")) {
                                mApp.mUser.setSpointPremiumSubscribed(true);
                            }
                        }
                        mApp.updateUser();
                    } else if (mApp.mUser != null) {
                        mApp.mUser.setSpointPremiumSubscribed(false);
                        mApp.updateUser();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    private void getPurchaseDetails(Subscription subscription, int index) {
        // Runs on its own thread because it makes a blocking network call. It builds an Android
        // Publisher client from the key in the raw resource with the androidpublisher scope, then
        // fetches the purchase by package name, SKU and token. Returned fields are merged into the
        // subscription.
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    NetHttpTransport httpTransport = new NetHttpTransport();
                    JacksonFactory jsonFactory = new JacksonFactory();
                    List<String> scopes = new ArrayList<>();
                    scopes.add("https://www.googleapis.com/auth/androidpublisher");
                    // Load the service account key.
                    InputStream isr = getResources().openRawResource(R.raw.clientcert2);
                    GoogleCredential credential = new GoogleCredential.Builder()
                            .setTransport(httpTransport)
                            .setJsonFactory(jsonFactory)
                            .setServiceAccountId("YOUR_SERVICE_ACCOUNT_ID")
                            .setServiceAccountPrivateKeyFromP12File(isr)
                            .setServiceAccountScopes(scopes)
                            .build();
                    AndroidPublisher bilder = new AndroidPublisher.Builder(httpTransport, jsonFactory, credential).build();
                    AndroidPublisher.Purchases purchases = bilder.purchases();
                    AndroidPublisher.Purchases.Subscriptions.Get subs = purchases.subscriptions().
                            get(subscription.getPackageName(), subscription.getSKU(), subscription.getPurchaseToken());

                    // Blocking request. Any network, authorization or lookup failure is caught at
                    // the end, leaving the stored subscription unchanged.
                    SubscriptionPurchase details = subs.execute();
                    // Each field is copied only when the response has it, so a missing value such
                    // as cancel reason keeps the stored one.
                    if (Utilities.has(details.getOrderId())) {
                        subscription.setOrderId(details.getOrderId());
                    }

                    if (Utilities.has(details.getStartTimeMillis())) {
                        subscription.setPurchaseTime(details.getStartTimeMillis());
                    }

                    if (Utilities.has(details.getAutoRenewing())) {
                        subscription.setAutoRenewing(details.getAutoRenewing());
                    }

                    if (Utilities.has(details.getCancelReason())) {
                        subscription.setCancelReason(details.getCancelReason());
                    }

                    if (Utilities.has(details.getUserCancellationTimeMillis())) {
                        subscription.setUserCancellationTimeMillis(details.getUserCancellationTimeMillis());
                    }

                    if (Utilities.has(details.getExpiryTimeMillis())) {
                        subscription.setPurchaseExpireTime(details.getExpiryTimeMillis());
                    }

                    // A purchase that is still expired is removed from the user's list at the
                    // index captured by the caller; otherwise the updated object replaces that
                    // entry. A null expiry in the response throws on this comparison and is
                    // caught, so nothing is saved.
                    if (details.getExpiryTimeMillis() < System.currentTimeMillis()) {
                        mApp.mUser.getSubscriptionList().remove(index);
                    } else {
                        mApp.mUser.getSubscriptionList().set(index, subscription);
                    }

                    mApp.updateUser();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    private void checkLocationIfNotEnabled() {
        // GPS and network providers are checked separately, and an exception from either counts as
        // disabled. Example: GPS off and network on stores locationOn true and shows no dialog.
        // Both off stores false and opens the location-off dialog. The battery level is updated in
        // every case.
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (!gps_enabled && !network_enabled) {
            if (SpointApplication.getInstance().mUser != null) {
                SpointApplication.getInstance().mUser.setLocationOn(false);
                SpointApplication.getInstance().updateUser();
            }
            showLocationOffDialog();
        } else {
            if (SpointApplication.getInstance().mUser != null) {
                SpointApplication.getInstance().mUser.setLocationOn(true);
                SpointApplication.getInstance().updateUser();
            }
        }
        updateBatteryStatus(); // Update battery status
    }

    private void updateBatteryStatus() {
        // A null user triggers getUser first. The level is written only if mUser is set once that
        // call returns.
        if (SpointApplication.getInstance().mUser == null) {
            SpointApplication.getInstance().getUser(SpointApplication.getInstance().authRepository.getCurrentUid());
        }
        if (SpointApplication.getInstance().mUser != null) {
            float batteryCharging = getBatteryLevel();
            // The float is cast to int, which truncates, before "%" is appended. Example: 45.7 is
            // stored as "45%".
            SpointApplication.getInstance().mUser.setBatteryLevel((int) batteryCharging + "%");
            SpointApplication.getInstance().updateUser();
        }
    }

    public float getBatteryLevel() {
        // A null receiver returns the last sticky battery broadcast without registering anything.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fall back to 50% when the level or scale is missing.
        if (level == -1 || scale == -1) {
            return 50.0f;
        }

        return ((float) level / (float) scale) * 100.0f;
    }

    /**
     * Reuses the add-friends dialog layout with new title, message and button text. Continue opens
     * the system location settings and closes the dialog; the cancel icon only closes it. Because
     * the dialog is not cancelable, back does not dismiss it.
     */
    private void showLocationOffDialog() {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
            View view = getLayoutInflater().inflate(R.layout.custom_add_friends_dialog, null);
            dialogBuilder.setView(view);
            AppCompatTextView title = view.findViewById(R.id.tooltip_title);
            title.setText("Location Off");
            AppCompatTextView message = view.findViewById(R.id.tooltip_message);
            message.setText("Enable either GPS or any other location service to find current location.  Click OK to go to location services settings to let you do so.");
            AppCompatTextView continueButton = view.findViewById(R.id.add_friend_btn);
            continueButton.setText("continue");
            AppCompatImageView cancelButton = view.findViewById(R.id.add_friend_cancel_btn);
            dialogBuilder.setCancelable(false);
            AlertDialog dialog = dialogBuilder.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    dialog.cancel();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Common.hideSoftKeyboard((Activity) mContext);
                    dialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isLocationPermission chooses the dialog title, and every call in this file passes true. OK
     * opens LocationPermissionActivity and closes the dialog; the cancel icon only closes it.
     */
    private void redirectToLocationPermission(boolean isLocationPermission) {

        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
            View view = getLayoutInflater().inflate(R.layout.custom_location_deny_dialog, null);
            dialogBuilder.setView(view);
            AppCompatTextView title = view.findViewById(R.id.tooltip_title);
            if (isLocationPermission) {
                title.setText(mContext.getString(R.string.alert_location_title));
            } else {
                title.setText(mContext.getString(R.string.alert_physical_title));
            }
            AppCompatTextView okButton = view.findViewById(R.id.ok_btn);
            AppCompatImageView cancelButton = view.findViewById(R.id.cancel_btn);
            dialogBuilder.setCancelable(false);
            AlertDialog dialog = dialogBuilder.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, LocationPermissionActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    dialog.cancel();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Common.hideSoftKeyboard((Activity) mContext);
                    dialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
