/*
 * Shows one user's profile: header details, a map with their marker and today's route, saved
 * places and geofences, follow counts, bio and social links, plus follow, block, share and chat
 * actions. The profile comes from the app-wide selected user, and onCreate compares it with the
 * signed-in user and the home screen's friend list to set isSameUser and isFriends, which decide
 * which loads run and which views appear. Requests go through UserProfileViewModel, and their
 * results come back to observers that fill the views. onMapReady, the user-info observer and
 * showPolyLine all draw on the shared map through the marker, origin and mFilterLocations fields.
 */
package com.torleria.spointApp.ui.userprofile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.maps.android.ui.IconGenerator;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.adapter.ProfileLocationListAdapter;
import com.torleria.spointApp.custom.AlertDialogClass;
import com.torleria.spointApp.custom.DownloadsImage;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.model.TimelineHistory;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.interfaces.AlertDialogCallBack;
import com.torleria.spointApp.interfaces.ProfileLocationListCallBack;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.chat.ChatActivity;
import com.torleria.spointApp.ui.friend.ContactsActivity;
import com.torleria.spointApp.ui.geofence.customGeofence.CustomGeofenceActivity;
import com.torleria.spointApp.ui.historyTimeline.TimelineDetailActivity;
import com.torleria.spointApp.ui.historyTimeline.TimelineHistoryActivity;
import com.torleria.spointApp.ui.location.setLocation.SetLocationActivity;
import com.torleria.spointApp.ui.main.MainActivity;
import com.torleria.spointApp.ui.main.home.HomeFragment;
import com.torleria.spointApp.ui.request.RequestsActivity;
import com.torleria.spointApp.ui.setting.SettingsActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.SharedPrefs;
import com.torleria.spointApp.utils.Utilities;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.functions.Action;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * Acts as the click listener for the toolbar, menu and header views bound in init, as the
 * map-ready callback for the map fragment, and as the ProfileLocationListCallBack passed to both
 * location adapters, whose showSetLocation is implemented near the end of the class.
 */
public class UserProfileActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, ProfileLocationListCallBack {
    private static final String TAG = "UserProfileActivity";
    protected SpointApplication mApp;
    /**
     * The profile-picture marker for the user's position, assigned by userlocation. While it is
     * non-null, observeUserInfo only moves it to the new coordinates instead of building and
     * adding another marker.
     */
    Marker marker;
    /**
     * Factory used in onCreate to build UserProfileViewModel; it has to be injected before that
     * line runs, because the ViewModelProvider reads it there.
     */
    @Inject
    ViewModelProviderFactory providerFactory;
    Toolbar toolbar = null;
    private Context mContext;
    /**
     * The profile on screen. It starts as SpointApplication.mSelectedUser, is replaced by every
     * non-null result in observeUserInfo, and showPolyLine overwrites its latitude, longitude and
     * location timestamp with the last route point.
     */
    private User user;
    private GoogleMap mMap;
    private AppCompatImageView msgIcon;
    private AppCompatTextView badgeText;
    private AppCompatTextView mCustomGeofence;
    private AppCompatImageView imgToolbarBack;
    private AppCompatTextView unfollow, block, following_count, followers_count, share, time;
    /**
     * Camera target that userlocation uses when the filtered route has fewer than two points.
     * setupLocation sets it from the user's stored coordinates and showPolyLine sets it to the
     * last route point.
     */
    private LatLng origin = null;
    /**
     * Default zoom, used for saved-place markers, for the single-point camera move and as the
     * fallback when the computed bounds zoom is below 4.
     */
    private float zoomLevel = 13;
    /**
     * Drop-down card toggled by the more icon; almost every click handler, map tap and camera move
     * hides it again so it never stays open over other content.
     */
    private CardView more_options = null;
    private AppCompatImageView more = null;
    private LinearLayout followers_container, following_container;
    private UserProfileViewModel userProfileViewModel;
    /**
     * Today's full timeline for the user, as delivered to observeTimeLine; the range seek bar
     * filters from this list.
     */
    private List<LocationData> mLocations = new ArrayList<>();
    /**
     * The part of the timeline inside the seek bar range, which is what the route, the camera
     * bounds and the timeline-detail screen use. Right after a new timeline it is the same list
     * object as mLocations; each seek bar move replaces it with a new list.
     */
    private List<LocationData> mFilterLocations = new ArrayList<>();
    /**
     * Date passed to getUserTimeLine; set to Common.getCurrentDate() in onCreate and not changed
     * anywhere in this class.
     */
    private String mSelectedTimelineDate;
    /**
     * Both flags are computed once in onCreate before init runs. isFriends is only set when
     * isSameUser is false, so the two are never true together.
     */
    private boolean isSameUser = false;
    private boolean isFriends = false;
    /**
     * Holds the intent extra stored under NOTIFICATION_REDIRECT_TO_USER_REQUEST, or stays empty.
     * observeFollowerStatus reloads user info and the timeline only when this value equals that
     * same constant.
     */
    private String mRedirectToUser = "";

    private RecyclerView mGeofenceLocationRV;

    private RecyclerView mProfileLocationRV;
    /**
     * The saved-locations adapter gets false for another user's profile and true for the own
     * profile as its third argument; the geofence adapter is built only for another user's profile
     * and always gets true.
     */
    private ProfileLocationListAdapter mSetLocationsAdapter, mGeofenceLocationsAdapter;
    private RelativeLayout mSetLocationsContainer;
    private RelativeLayout mGeofenceLocationsContainer;
    private NestedScrollView nestedScrollView;
    private View mGeofenceLine;

    /**
     * Timeline range filter. It stays hidden until showPolyLine draws a route, and its bounds are
     * the first and last timestamps of the latest timeline.
     */
    private RangeSeekBar mRangeSeekBar;
    private AppCompatTextView mRangeSeekBarMinValue;
    private AppCompatTextView mRangeSeekBarMaxValue;
    private RelativeLayout mRangeSeekBarContainer;
    /**
     * Set to an empty list on the own profile in init and replaced by whatever observeFollower
     * receives.
     */
    private List<ContactRequest> mfollowersList;

    /**
     * Builds the screen in a fixed order: read the selected user, work out isSameUser and
     * isFriends, create the view model, bind views, request the map, then start the loads and
     * observers that each profile type is allowed. init reads both flags, so they must be set
     * before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_route_new);
        mApp = (SpointApplication) getApplication();
        this.mContext = this;
        // The profile comes from a static field rather than the intent, so the launching screen
        // must set SpointApplication.mSelectedUser before starting this activity; onBackPressed
        // clears it again.
        user = SpointApplication.mSelectedUser;

        if (getIntent().hasExtra(Constants.NOTIFICATION_REDIRECT_TO_USER_REQUEST)) {
            mRedirectToUser = getIntent().getStringExtra(Constants.NOTIFICATION_REDIRECT_TO_USER_REQUEST);
        }

        // Ids are compared ignoring case here and in every other id check in this class.
        if (mApp.mUser != null && user != null) {
            if (user.getId().equalsIgnoreCase(mApp.mUser.getId())) {
                isSameUser = true;
            }
        }
        // Scans the friend list kept statically by HomeFragment. A match on the own id does not
        // set isFriends, because isSameUser was decided just above.
        for (User friend : HomeFragment.mFriends) {
            if (user != null && user.getId() != null && friend != null && friend.getId() != null) {
                if (user.getId().equalsIgnoreCase(friend.getId())) {
                    if (!isSameUser) {
                        isFriends = true;
                    }
                }
            }
        }

        // Created after the two flags are known and before any get or observe call, since every
        // data request and observer in this class goes through this view model.
        userProfileViewModel = new ViewModelProvider(getViewModelStore(), providerFactory).get(UserProfileViewModel.class);
        // init wires the views, and initRecyclerView creates the adapters that observeSetLocations
        // and observeGeofenceLocations fill later, so both must run before data can arrive.
        init();
        initRecyclerView();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously in onMapReady, which may come before or after the first
        // user-info or timeline result.
        mapFragment.getMapAsync(this);

        mSelectedTimelineDate = Common.getCurrentDate();
        // A private account loads map data only for a friend or for the user themself, and then
        // only while location sharing is on; a public account loads it whatever the location
        // setting. Example: a private profile of a non-friend skips all five calls, so no user
        // info or timeline is requested, the seek bar stays hidden and the custom-notifications
        // entry keeps its layout visibility.
        if (user != null) {
            if (user.isPrivateAccount()) {
                if (isFriends || isSameUser) {
                    if (user != null) {
                        if (user.isLocationOn()) {
                            getUser(user.getId());
                            getTimeLine();
                            observeTimeLine();
                            observeUserInfo();
                            showCustomNotificationOptions();
                        }
                    }
                }
            } else {
                getUser(user.getId());
                getTimeLine();
                observeTimeLine();
                observeUserInfo();
                showCustomNotificationOptions();
            }
        }
        // Saved locations and geofences are observed for every profile. Their loads are triggered
        // from onResume. The follow counts, bio and social links are shown for every profile too.
        observeSetLocations();
        observeGeofenceLocations();
        getFollowersCount();
        observeFollowerCount();
        getFollowingCount();
        observeFollowingCount();
        // Both read the user object as it was at this moment; they are not called again when
        // observeUserInfo replaces it.
        initAdditionalContainer();
        initSocialContainer();
        // The follow button of someone else's profile shows the stored follow state.
        if (!isSameUser) {
            // The observer is registered before the request that feeds it is sent.
            observeFollowerStatus();
            getFollowingStatus();
        }
    }

    /**
     * Shows the custom-notifications entry and sets this activity as its click listener. It is
     * called only on the paths in onCreate that load map data.
     */
    private void showCustomNotificationOptions() {
        mCustomGeofence = findViewById(R.id.custom_notifications);
        mCustomGeofence.setVisibility(View.VISIBLE);
        mCustomGeofence.setOnClickListener(this);
    }

    /**
     * Runs on the first start and on every return to this screen, so the saved locations are
     * requested again each time. Geofences are requested only for another user's profile, which
     * matches initRecyclerView building the geofence list only in that case.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getSetLocations();
        if (user != null) {
            if (user.getId() != null) {
                if (!user.getId().equalsIgnoreCase(mApp.mUser.getId())) {
                    getGeofences();
                }
            }
        }
    }

    /**
     * Finishes without calling the superclass, plays the reverse slide animation and clears the
     * shared selected user so it does not linger after this screen closes.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);

        SpointApplication.mSelectedUser = null;
    }

    /**
     * Binds the toolbar, header, drop-down menu, range seek bar and profile details and wires
     * their listeners. It reads isSameUser and isFriends, so it must run after onCreate computes
     * them. The body sits in one try block, so an exception part way through leaves every later
     * view in this method unbound.
     */
    private void init() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.black));
            }
            toolbar = findViewById(R.id.toolbar);
            toolbar.setElevation(6);
            setSupportActionBar(toolbar);

            ActionBar mActionBar = getSupportActionBar();
            if (mActionBar != null) {
                mActionBar.setDisplayShowTitleEnabled(false);
                mActionBar.setTitle("");
            }
            // The back icon is routed through onClick, which hides the menu and then calls
            // onBackPressed.
            imgToolbarBack = toolbar.findViewById(R.id.imgToolbarBack);
            imgToolbarBack.setOnClickListener(this);
            imgToolbarBack.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.blue_back_icon));
            AppCompatTextView title_name = toolbar.findViewById(R.id.title);
            if (user != null) {
                title_name.setText(User.toCamelCase(user.getFullname()));
            }
            nestedScrollView = findViewById(R.id.nestedScrollView);

            // The message icon and the badge both open RequestsActivity from onClick; only
            // observeFollower changes their visibility.
            msgIcon = toolbar.findViewById(R.id.email_toolbar);
            msgIcon.setOnClickListener(this);

            badgeText = toolbar.findViewById(R.id.toolbar_badge);
            badgeText.setOnClickListener(this);
            // This icon is the settings button on the own profile and is turned into a chat button
            // for anyone else.
            AppCompatImageView settings = toolbar.findViewById(R.id.settings);
            settings.setVisibility(View.VISIBLE);

            // Own profile shows settings, anyone else's profile shows a chat icon
            if (user != null && mApp != null && mApp.mUser != null && user.getId().equalsIgnoreCase(mApp.mUser.getId())) {
                settings.setVisibility(View.VISIBLE);
            } else {
                // SRC_ATOP paints the tint color over the drawable's opaque pixels only, so the
                // chat icon keeps its shape but takes the app color.
                int tintColor = ContextCompat.getColor(mContext, R.color.spoint_color);
                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                Drawable chat = mContext.getResources().getDrawable(R.drawable.ic_tab_chat);
                chat.setColorFilter(colorFilter);
                settings.setImageDrawable(chat);
                settings.setVisibility(View.VISIBLE);
            }

            // Checks the ids again at click time instead of using isSameUser, so it follows
            // whatever user object is current, including one replaced by observeUserInfo.
            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    more_options.setVisibility(View.GONE);
                    if (user != null && mApp != null && mApp.mUser != null && user.getId().equalsIgnoreCase(mApp.mUser.getId())) {
                        Intent intent = new Intent(UserProfileActivity.this, SettingsActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);

                    } else if (user != null) {
                        try {
                            // ChatActivity receives the display name and the user id as the "name"
                            // and "id" extras.
                            Intent intent = new Intent(mContext, ChatActivity.class);
                            intent.putExtra("name", User.toCamelCase(user.getFullname()));
                            intent.putExtra("id", user.getId());
                            mContext.startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Hidden here and shown again below only for another user's profile, since the
            // drop-down menu holds actions on someone else.
            more = toolbar.findViewById(R.id.more);
            more.setVisibility(View.GONE);
            more.setOnClickListener(this);


            more_options = findViewById(R.id.more_options);
            more_options.setOnClickListener(this);
            followers_container = findViewById(R.id.followers_container);
            followers_container.setOnClickListener(this);
            following_container = findViewById(R.id.following_container);
            following_container.setOnClickListener(this);
            unfollow = findViewById(R.id.unfollow);
            unfollow.setOnClickListener(this);
            mCustomGeofence = findViewById(R.id.custom_notifications);
            mCustomGeofence.setOnClickListener(this);
            block = findViewById(R.id.block);
            block.setOnClickListener(this);
            share = findViewById(R.id.share);
            share.setOnClickListener(this);
            followers_count = findViewById(R.id.followers_count);
            following_count = findViewById(R.id.following_count);

            // Sets the shared selected user before starting TimelineHistoryActivity so that screen
            // reads this profile.
            RelativeLayout view_history = findViewById(R.id.view_history);
            view_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        more_options.setVisibility(View.GONE);
                        Intent timelineActivity = new Intent(UserProfileActivity.this, TimelineHistoryActivity.class);
                        SpointApplication.mSelectedUser = user;
                        startActivity(timelineActivity);
                        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The button's label decides where it goes. Below, the label is
            // title_activity_set_location_maps on the own profile and
            // title_activity_set_geofence_maps otherwise, and only a label equal to "Set
            // Geofence", ignoring case, opens CustomGeofenceActivity; any other label opens
            // SetLocationActivity.
            AppCompatTextView set_geofence_btn = findViewById(R.id.set_geofence_btn);
            set_geofence_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    more_options.setVisibility(View.GONE);
                    if (!set_geofence_btn.getText().toString().equalsIgnoreCase("Set Geofence")) {
                        Intent intent = new Intent(mContext, SetLocationActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    } else {
                        try {
                            Intent intent = new Intent(mContext, CustomGeofenceActivity.class);
                            // Clears the location field on the same user object that is then
                            // shared through mSelectedUser, before CustomGeofenceActivity starts.
                            user.setLocation(null);
                            SpointApplication.mSelectedUser = user;
                            mContext.startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Own profile: the button sets locations and the drop-down menu is hidden. Anyone
            // else: the button sets a geofence and the menu icon is shown.
            if (isSameUser) {
                set_geofence_btn.setText(mContext.getString(R.string.title_activity_set_location_maps));
                view_history.setVisibility(View.VISIBLE);
                more.setVisibility(View.GONE);
                more_options.setVisibility(View.GONE);
                mfollowersList = new ArrayList<>();
            } else {
                set_geofence_btn.setText(mContext.getString(R.string.title_activity_set_geofence_maps));
                view_history.setVisibility(View.VISIBLE);
                more.setVisibility(View.VISIBLE);
            }
            // A private account that is neither a friend nor the user hides the history entry,
            // matching the skipped timeline load in onCreate.
            if (!isFriends && !isSameUser) {
                if (user.isPrivateAccount()) {

                    view_history.setVisibility(View.GONE);
                }
            }

            mRangeSeekBar = findViewById(R.id.range_seek_bar);
            mRangeSeekBarMinValue = findViewById(R.id.minValue1);
            mRangeSeekBarMaxValue = findViewById(R.id.maxValue1);
            mRangeSeekBarContainer = findViewById(R.id.range_seek_bar_container);
            // Both the bar and its container start hidden; showPolyLine shows them once a route is
            // drawn.
            mRangeSeekBar.setVisibility(View.GONE);
            mRangeSeekBarContainer.setVisibility(View.GONE);
            // Each move rebuilds mFilterLocations as a new list and redraws the route. The thumb
            // values arrive as Number and are turned into long through their string form; the left
            // label shows day, time and date passed through formatToYesterdayOrToday, the right
            // label only the time.
            mRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar rangeSeekBar, Number minValue, Number maxValue) {
                    try {
                        more_options.setVisibility(View.GONE);
                        // Moves before any timeline has arrived change nothing.
                        if (mLocations.size() > 0) {
                            String minValStr = Common.getDate(Long.valueOf(minValue.toString()), "EEE hh:mm a MMM d, yyyy");
                            String maxValStr = Common.getDate(Long.valueOf(maxValue.toString()), "hh:mm a");
                            mRangeSeekBarMinValue.setText(Common.formatToYesterdayOrToday(minValStr));
                            mRangeSeekBarMaxValue.setText(maxValStr);
                            mFilterLocations = new ArrayList<>();
                            for (LocationData locationData : mLocations) {
                                // Both bounds are inclusive. With thumbs at 1000 and 5000, a point
                                // stamped exactly 1000 or 5000 is kept, so at the default full
                                // range the first and last fixes stay on the drawn path.
                                if (locationData.getTimestamp() >= Long.valueOf(minValue.toString()) && locationData.getTimestamp() <= Long.valueOf(maxValue.toString())) {
                                    mFilterLocations.add(locationData);
                                }
                            }
                            showPolyLine();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // With notify-while-dragging on, the listener fires during the drag, so the route and
            // labels update as the thumb moves.
            mRangeSeekBar.setNotifyWhileDragging(true);


            AppCompatImageView profile_image = findViewById(R.id.profile_image);
            AppCompatTextView profile_name = findViewById(R.id.profile_name);
            AppCompatTextView user_name = findViewById(R.id.user_name);
            time = findViewById(R.id.address);
            if (mApp != null) {
                if (user != null) {
                    try {
                        profile_name.setText(User.toCamelCase(user.getFullname()));
                        user_name.setText(user.getUsername());
                        // A positive location timestamp means a known last update; zero or less
                        // shows "Location OFF".
                        if (user.getLocationTimeStamp() > 0) {
                            String humanReadable = Common.getDateStr(user.getLocationTimeStamp(), System.currentTimeMillis());
                            time.setText("Updated " + humanReadable);
                        } else {
                            time.setText("Location OFF");
                        }
                        // The cached image file is named after the image URL's token query
                        // parameter, or after the user id when there is none. Example: a URL whose
                        // query holds token=abc maps to abc.png in the app's private files.
                        String imageUrl = user.getImageUrl();
                        if (imageUrl != null) {
                            Uri uri = Uri.parse(imageUrl);
                            String tokenId = uri.getQueryParameter("token");
                            String id = user.getId();
                            if (tokenId != null && !tokenId.isEmpty()) {
                                id = tokenId;
                            }
                            // Images are center-cropped first and then given rounded corners with
                            // a radius of the padd_15 dimension.
                            int radiusInPixel = (int) mContext.getResources().getDimension(R.dimen.padd_15);
                            RequestOptions requestOptions = new RequestOptions()
                                    .transforms(new CenterCrop(), new RoundedCorners(radiusInPixel));

                            java.io.File mDirFile = mContext.getFileStreamPath(id + ".png");

                            // No cached file yet: Glide loads the URL directly, and a
                            // DownloadsImage task keyed by the same id is started with the URL.
                            if (!mDirFile.exists()) {
                                Glide.with(this).load(imageUrl).thumbnail(0.1f).placeholder(R.drawable.ic_placeholder).apply(requestOptions).into(profile_image);

                                if (user.getImageUrl() != null && !user.getImageUrl().isEmpty()) {
                                    new DownloadsImage(mContext, id).execute(user.getImageUrl());
                                }
                            } else {
                                // A cached file exists: DownloadsImage supplies the bitmap, and
                                // Glide falls back to the URL when that returns null.
                                DownloadsImage downloadsImage = new DownloadsImage(mContext, id);
                                Bitmap imageBitmap = downloadsImage.loadImageBitmap(user.getDeviceType(), user.getImageUrl());
                                if (imageBitmap != null) {
                                    Glide.with(this).load(imageBitmap).thumbnail(0.1f).placeholder(R.drawable.ic_placeholder).apply(requestOptions).into(profile_image);
                                } else {
                                    Glide.with(this).load(imageUrl).thumbnail(0.1f).placeholder(R.drawable.ic_placeholder).apply(requestOptions).into(profile_image);
                                }
                            }
                        }

                        AppCompatTextView locality_name = findViewById(R.id.locality_name);
                        // Fills the locality label from the coordinates the user object held when
                        // init ran.
                        getAddressFromLocation(locality_name, user.getLatitude(), user.getLongitude());
                        AppCompatTextView locality_time = findViewById(R.id.locality_time);
                        if (user != null) {
                            // Location counts as live only if it was updated within the last two days
                            if (user.isLocationOn() && user.getLocationTimeStamp() > (System.currentTimeMillis() - (1440 * 60000 * 2))) {
                                if (user.isMoving()) {
                                    locality_time.setText(String.format("Moving from %s", Common.getDateStrAgo(user.getLocationTimeStamp(), System.currentTimeMillis())));
                                    locality_time.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grayish_blue));
                                    locality_time.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.circle_moving), null, null, null);
                                } else {
                                    locality_time.setText(String.format("Stationary since %s", Common.getDateStrAgo(user.getLocationTimeStamp(), System.currentTimeMillis())));
                                    locality_time.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grayish_blue));
                                    locality_time.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.circle_stationary), null, null, null);
                                }
                            } else {
                                // The red label keeps the time since the last fix when one exists,
                                // and plain "Location Off" when the timestamp is zero or less.
                                if (user.getLocationTimeStamp() > 0) {
                                    locality_time.setText(String.format("Location Off since %s", Common.getDateStrAgo(user.getLocationTimeStamp(), System.currentTimeMillis())));
                                } else {
                                    locality_time.setText("Location Off");
                                }
                                locality_time.setTextColor(ContextCompat.getColor(mContext, R.color.new_red));
                                locality_time.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.circle_location_off), null, null, null);

                            }
                        }
                        // Opens the timeline detail screen for the current filtered route: first
                        // point as start, last point as end, first timestamp as the date. The data
                        // travels through the static mSelectedTimelineHistory, and the tap does
                        // nothing while the filtered list is empty.
                        locality_name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                more_options.setVisibility(View.GONE);
                                if (mFilterLocations.size() > 0) {
                                    LatLng start = new LatLng(mFilterLocations.get(0).getLatitude(), mFilterLocations.get(0).getLongitude());
                                    LatLng end = new LatLng(mFilterLocations.get(mFilterLocations.size() - 1).getLatitude(), mFilterLocations.get(mFilterLocations.size() - 1).getLongitude());
                                    Intent intent = new Intent(mContext, TimelineDetailActivity.class);
                                    TimelineHistory timelineHistory = new TimelineHistory();
                                    timelineHistory.setStartPt(start);
                                    timelineHistory.setEndPt(end);
                                    timelineHistory.setLocationDataList(mFilterLocations);
                                    timelineHistory.setTimestamp(mFilterLocations.get(0).getTimestamp());
                                    SpointApplication.mSelectedTimelineHistory = timelineHistory;
                                    mContext.startActivity(intent);
                                    ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                                }
                            }
                        });

                        // Same behavior as the locality name tap, for the time label.
                        locality_time.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                more_options.setVisibility(View.GONE);
                                if (mFilterLocations.size() > 0) {
                                    LatLng start = new LatLng(mFilterLocations.get(0).getLatitude(), mFilterLocations.get(0).getLongitude());
                                    LatLng end = new LatLng(mFilterLocations.get(mFilterLocations.size() - 1).getLatitude(), mFilterLocations.get(mFilterLocations.size() - 1).getLongitude());
                                    Intent intent = new Intent(mContext, TimelineDetailActivity.class);
                                    TimelineHistory timelineHistory = new TimelineHistory();
                                    timelineHistory.setStartPt(start);
                                    timelineHistory.setEndPt(end);
                                    timelineHistory.setLocationDataList(mFilterLocations);
                                    timelineHistory.setTimestamp(mFilterLocations.get(0).getTimestamp());
                                    SpointApplication.mSelectedTimelineHistory = timelineHistory;
                                    mContext.startActivity(intent);
                                    ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                                }
                            }
                        });
                        AppCompatImageView frontDate = findViewById(R.id.front_date);
                        // Same behavior as the locality name tap, for the front date icon.
                        frontDate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                more_options.setVisibility(View.GONE);
                                if (mFilterLocations.size() > 0) {
                                    LatLng start = new LatLng(mFilterLocations.get(0).getLatitude(), mFilterLocations.get(0).getLongitude());
                                    LatLng end = new LatLng(mFilterLocations.get(mFilterLocations.size() - 1).getLatitude(), mFilterLocations.get(mFilterLocations.size() - 1).getLongitude());
                                    Intent intent = new Intent(mContext, TimelineDetailActivity.class);
                                    TimelineHistory timelineHistory = new TimelineHistory();
                                    timelineHistory.setStartPt(start);
                                    timelineHistory.setEndPt(end);
                                    timelineHistory.setLocationDataList(mFilterLocations);
                                    timelineHistory.setTimestamp(mFilterLocations.get(0).getTimestamp());
                                    SpointApplication.mSelectedTimelineHistory = timelineHistory;
                                    mContext.startActivity(intent);
                                    ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                                }

                            }
                        });
                        // Only decided for a private non-friend profile. At this point in onCreate
                        // no timeline has arrived, so mFilterLocations is still the empty field
                        // initializer and the icon is hidden; other profiles keep the layout's
                        // visibility.
                        if (!isFriends && !isSameUser) {
                            if (user.isPrivateAccount()) {

                                if (mFilterLocations.size() > 0) {
                                    frontDate.setVisibility(View.VISIBLE);
                                } else {
                                    frontDate.setVisibility(View.GONE);
                                }

                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows bio, profession and interest sections for the user as they were when onCreate ran. The
     * divider starts hidden and is shown if any one section has content; each section with nothing
     * to show is hidden.
     */
    private void initAdditionalContainer() {
        if (mApp != null) {
            if (user != null) {
                try {
                    View bio_line = findViewById(R.id.bio_line);
                    bio_line.setVisibility(View.GONE);
                    RelativeLayout bio_container = findViewById(R.id.bio_container);
                    if (Utilities.has(user.getBio())) {
                        AppCompatTextView bio_name = findViewById(R.id.bio_name);
                        bio_name.setText(user.getBio());
                        bio_container.setVisibility(View.VISIBLE);
                        bio_line.setVisibility(View.VISIBLE);
                    } else {
                        bio_container.setVisibility(View.GONE);
                    }
                    RelativeLayout professional_container = findViewById(R.id.professional_container);
                    if (Utilities.has(user.getProfession())) {
                        AppCompatTextView professional_name = findViewById(R.id.professional_name);
                        // Joins the entries with ", " and uses the counter to skip the separator
                        // before the first one. Example: ["Designer", "Teacher"] becomes
                        // "Designer, Teacher".
                        StringBuilder commonContent = new StringBuilder();
                        int i = 0;
                        for (String s : user.getProfession()) {
                            if (i != 0) {
                                commonContent.append(", ");
                            }
                            commonContent.append(s);
                            i++;
                        }
                        professional_name.setText(commonContent.toString());
                        professional_container.setVisibility(View.VISIBLE);
                        bio_line.setVisibility(View.VISIBLE);
                    } else {
                        professional_container.setVisibility(View.GONE);
                    }
                    RelativeLayout interest_container = findViewById(R.id.interest_container);
                    if (Utilities.has(user.getInterests())) {
                        AppCompatTextView interest_name = findViewById(R.id.interest_name);
                        StringBuilder commonContent = new StringBuilder();
                        int i = 0;
                        for (String s : user.getInterests()) {
                            if (i != 0) {
                                commonContent.append(", ");
                            }
                            commonContent.append(s);
                            i++;
                        }
                        interest_name.setText(commonContent.toString());
                        interest_container.setVisibility(View.VISIBLE);
                        bio_line.setVisibility(View.VISIBLE);
                    } else {
                        interest_container.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initSocialContainer() {
        try {

            RelativeLayout connect_me_container = findViewById(R.id.connect_me_container);
            RelativeLayout facebookContainer = findViewById(R.id.facebookContainer);
            RelativeLayout instagramContainer = findViewById(R.id.instagramContainer);
            RelativeLayout linkedinContainer = findViewById(R.id.linkedinContainer);
            RelativeLayout twitterContainer = findViewById(R.id.twitterContainer);


            if (Utilities.has(user.getFacebookPublicProfile())
                    && (user.getFacebookPublicProfile().startsWith("http://")
                    || user.getFacebookPublicProfile().startsWith("https://"))) {
                facebookContainer.setVisibility(View.VISIBLE);
                facebookContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        more_options.setVisibility(View.GONE);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(user.getFacebookPublicProfile()));
                        startActivity(i);
                        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    }
                });
            } else {
                facebookContainer.setVisibility(View.GONE);
            }

            if (Utilities.has(user.getInstagramPublicProfile())
                    && (user.getInstagramPublicProfile().startsWith("http://")
                    || user.getInstagramPublicProfile().startsWith("https://"))) {
                instagramContainer.setVisibility(View.VISIBLE);

                instagramContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        more_options.setVisibility(View.GONE);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(user.getInstagramPublicProfile()));
                        startActivity(i);
                        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    }
                });
            } else {
                instagramContainer.setVisibility(View.GONE);
            }

            if (Utilities.has(user.getLinkedInPublicProfile())
                    && (user.getLinkedInPublicProfile().startsWith("http://")
                    || user.getLinkedInPublicProfile().startsWith("https://"))) {
                linkedinContainer.setVisibility(View.VISIBLE);
                linkedinContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        more_options.setVisibility(View.GONE);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(user.getLinkedInPublicProfile()));
                        startActivity(i);
                        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    }
                });
            } else {
                linkedinContainer.setVisibility(View.GONE);
            }

            if (Utilities.has(user.getTwitterPublicProfile())
                    && (user.getTwitterPublicProfile().startsWith("http://")
                    || user.getTwitterPublicProfile().startsWith("https://"))) {
                twitterContainer.setVisibility(View.VISIBLE);
                twitterContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        more_options.setVisibility(View.GONE);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(user.getTwitterPublicProfile()));
                        startActivity(i);
                        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    }
                });
            } else {

                twitterContainer.setVisibility(View.GONE);
            }


            // The "connect me" header is hidden only when all four entries ended up hidden.
            // Example: only the Instagram value passes the check, so the header shows with that
            // one entry.
            if (facebookContainer.getVisibility() == View.GONE
                    && instagramContainer.getVisibility() == View.GONE
                    && linkedinContainer.getVisibility() == View.GONE
                    && twitterContainer.getVisibility() == View.GONE) {
                connect_me_container.setVisibility(View.GONE);
            } else {
                connect_me_container.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the horizontal saved-locations list and, for another user's profile only, the
     * geofence list. On the own profile the geofence list, its adapter and its field stay null,
     * and onResume never requests geofences there.
     */
    private void initRecyclerView() {
        try {
            mSetLocationsContainer = findViewById(R.id.location_container);
            // Hidden until observeSetLocations gets a non-empty list.
            mSetLocationsContainer.setVisibility(View.GONE);
            AppCompatTextView location_name = findViewById(R.id.location_name);
            if (user != null && mApp.mUser != null && mApp.mUser.getId() != null) {
                if (!user.getId().equalsIgnoreCase(mApp.mUser.getId())) {
                    // Another user's list is titled with their name; the own profile keeps the
                    // layout's title.
                    location_name.setText(User.toCamelCase(user.getFullname()) + "'s Saved Locations");
                }
            }
            mProfileLocationRV = findViewById(R.id.location_rv);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            mProfileLocationRV.setLayoutManager(mLayoutManager);
            if (!user.getId().equalsIgnoreCase(mApp.mUser.getId())) {
                mSetLocationsAdapter = new ProfileLocationListAdapter(new ArrayList<LocationData>(), mContext, false, this, user);
            } else {
                mSetLocationsAdapter = new ProfileLocationListAdapter(new ArrayList<LocationData>(), mContext, true, this, user);
            }
            mProfileLocationRV.setAdapter(mSetLocationsAdapter);
            // The divider is shown by whichever list observer first receives a non-empty list.
            mGeofenceLine = findViewById(R.id.geofence_line);
            mGeofenceLine.setVisibility(View.GONE);
            mGeofenceLocationsContainer = findViewById(R.id.geofence_location_container);
            if (!user.getId().equalsIgnoreCase(mApp.mUser.getId())) {
                mGeofenceLocationsContainer.setVisibility(View.VISIBLE);
                mGeofenceLocationRV = findViewById(R.id.geofence_location_rv);
                RecyclerView.LayoutManager mGeofenceLocationLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                mGeofenceLocationRV.setLayoutManager(mGeofenceLocationLayoutManager);
                mGeofenceLocationsAdapter = new ProfileLocationListAdapter(new ArrayList<LocationData>(), mContext, true, this, user);
                mGeofenceLocationRV.setAdapter(mGeofenceLocationsAdapter);
            } else {
                mGeofenceLocationsContainer.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a short Firebase Dynamic Link for the receiver's profile and opens a share chooser
     * with it. Nothing happens unless both the signed-in user id and the receiver id are
     * non-empty. The progress indicator shown first is hidden on success after the chooser starts,
     * and on failure by the failure listener.
     */
    private void shareApp(final User receiver) {
        if (mApp.mUser != null && mApp.mUser.getId() != null && !mApp.mUser.getId().isEmpty()) {
            if (receiver != null && receiver.getId() != null && !receiver.getId().isEmpty()) {
                showProgress(null);
                // The deep link carries the receiver's id as the user_profile query parameter.
                String shareURL = "https://app.example?user_profile=" + receiver.getId();
                String androidPackageName = "com.torleria.spointApp";
                FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setLink(Uri.parse(shareURL))
                        .setDomainUriPrefix("https://links.example")
                        .setAndroidParameters(new DynamicLink.AndroidParameters.Builder(androidPackageName).build())
                        .setIosParameters(
                                new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID")
                                        .setAppStoreId("YOUR_APP_STORE_ID")
                                        .build())
                        .buildShortDynamicLink()
                        .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                            @Override
                            public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                // A failed link has no result; the failure listener below hides
                                // the progress.
                                if (!task.isSuccessful()) {
                                    return;
                                }
                                Uri shortLink = task.getResult().getShortLink();
                                task.getResult().getPreviewLink();
                                String emailSubject, emailText;
                                // The subject differs when sharing one's own profile: "<sender> is
                                // sharing self profile with you." versus "<sender> is sharing
                                // <receiver>'s profile with you."
                                if (mApp.mUser.getId().equalsIgnoreCase(receiver.getId())) {
                                    emailSubject = User.toCamelCase(mApp.mUser.getFullname()) + " is sharing self profile with you.";
                                } else {
                                    emailSubject = User.toCamelCase(mApp.mUser.getFullname()) + " is sharing " +
                                            User.toCamelCase(receiver.getFullname()) + "'s profile with you.";
                                }
                                // The body is the subject, a line break, "Please check it out : "
                                // and the short link; the chooser title is the subject as well.
                                emailText = emailSubject + "\n Please check it out : " + shortLink;
                                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                emailIntent.setType("text/plain");
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                                emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
                                mContext.startActivity(Intent.createChooser(emailIntent, emailSubject));
                                hideProgress();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                hideProgress();
                            }
                        });
            }
        }
    }

    /**
     * Looks up the first address for the coordinates with an English geocoder and shows
     * "SubLocality, Locality" when a sub-locality exists, otherwise the locality, otherwise the
     * country name. With no result, or an IOException, the label keeps its current text.
     */
    private void getAddressFromLocation(AppCompatTextView followerAddress, double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(mContext, Locale.ENGLISH);
        List<Address> addressList;
        try {
            addressList = geocoder.getFromLocation(latitude, longitude, 1);
            if (addressList.size() > 0) {
                Address address = addressList.get(0);
                String prefix;
                if (address.getSubLocality() != null) {
                    prefix = address.getSubLocality() + ", " + address.getLocality();
                } else if (address.getLocality() != null) {
                    prefix = address.getLocality();
                } else {
                    prefix = address.getCountryName();
                }

                followerAddress.setText(prefix);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests saved locations for any user with a non-null id; results reach observeSetLocations.
     */
    private void getSetLocations() {
        if (user != null) {
            if (user.getId() != null) {
                userProfileViewModel.loadSetLocations(user.getId());
            }
        }
    }

    /**
     * A non-empty list shows the container and the divider, hands the list to the adapter and
     * attaches the adapter again. An empty list hides the container but leaves the divider as it
     * was.
     */
    private void observeSetLocations() {
        userProfileViewModel.getSetLocations().observe(this, new Observer<List<LocationData>>() {
            @Override
            public void onChanged(@Nullable List<LocationData> list) {

                if (list.size() > 0) {
                    mSetLocationsContainer.setVisibility(View.VISIBLE);
                    mGeofenceLine.setVisibility(View.VISIBLE);
                    mSetLocationsAdapter.setLocationList(list);
                    mProfileLocationRV.setAdapter(mSetLocationsAdapter);
                } else {
                    mSetLocationsContainer.setVisibility(View.GONE);

                }

            }
        });
    }

    /**
     * Requests the geofences between the viewed user and the signed-in account's uid; results
     * reach observeGeofenceLocations.
     */
    private void getGeofences() {
        userProfileViewModel.loadGeofenceLocations(user.getId(), authRepository.getCurrentUid());
    }

    /**
     * Same pattern as observeSetLocations, for the geofence list built only on another user's
     * profile.
     */
    private void observeGeofenceLocations() {
        userProfileViewModel.getGeofenceLocations().observe(this, new Observer<List<LocationData>>() {
            @Override
            public void onChanged(@Nullable List<LocationData> list) {

                if (list.size() > 0) {
                    mGeofenceLocationsContainer.setVisibility(View.VISIBLE);
                    mGeofenceLine.setVisibility(View.VISIBLE);
                    mGeofenceLocationsAdapter.setLocationList(list);
                    mGeofenceLocationRV.setAdapter(mGeofenceLocationsAdapter);
                } else {
                    mGeofenceLocationsContainer.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Requests fresh user info for the id; the result reaches observeUserInfo if that observer was
     * registered in onCreate.
     */
    public void getUser(String userId) {
        userProfileViewModel.getCurrentUserInfo(userId);
    }

    /**
     * Replaces the user field with each non-null result. The first result with no marker yet sets
     * origin and adds the marker with the camera move; later results only move the existing
     * marker. It also refreshes the "Updated" label, but not the header or bio views.
     */
    private void observeUserInfo() {
        userProfileViewModel.getUserInfo().observe(this, new Observer<User>() {
            @Override
            public void onChanged(@Nullable User u) {
                user = u;
                if (user != null) {
                    LatLng latLng = new LatLng(user.getLatitude(), user.getLongitude());
                    if (marker != null) {
                        marker.setPosition(latLng);
                    } else {
                        setupLocation();
                        userlocation();
                    }
                    if (user.getLocationTimeStamp() > 0) {
                        String humanReadable = Common.getDateStr(user.getLocationTimeStamp(), System.currentTimeMillis());
                        time.setText("Updated " + humanReadable);
                    } else {
                        time.setText("Location OFF ");
                    }
                }
            }
        });
    }

    /**
     * Draws a badge marker and a geofence circle for each location, and does nothing while the map
     * is not ready. The badge is picked by a case-insensitive substring of the name, checked in
     * the order below, so the first match wins. Example: "Home Office" contains "home" and gets
     * the home badge; a name containing "hotel" uses the restaurant badge, "fun place" the bar
     * badge, and an unmatched name the "other" badge.
     */
    public void showSetLocations(User user, List<LocationData> locationDataList) {
        try {
            for (LocationData location : locationDataList) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                if (mMap != null) {
                    IconGenerator iconFactory = new IconGenerator(mContext);
                    int iconSize = getResources().getDimensionPixelSize(R.dimen.padd_5);
                    Drawable icon;
                    if (location.getLocationName().toLowerCase().contains("home")) {
                        icon = ResourcesCompat.getDrawable(getResources(), R.drawable.map_home_marker_badge_circle, null);
                    } else if (location.getLocationName().toLowerCase().contains("office")) {
                        icon = ResourcesCompat.getDrawable(getResources(), R.drawable.map_office_marker_badge_circle, null);
                    } else if (location.getLocationName().toLowerCase().contains("hotel")) {
                        icon = ResourcesCompat.getDrawable(getResources(), R.drawable.map_restaurant_marker_badge_circle, null);
                    } else if (location.getLocationName().toLowerCase().contains("coffee") || location.getLocationName().toLowerCase().contains("cafe")) {
                        icon = ResourcesCompat.getDrawable(getResources(), R.drawable.map_cafe_marker_badge_circle, null);
                    } else if (location.getLocationName().toLowerCase().contains("gym")) {
                        icon = ResourcesCompat.getDrawable(getResources(), R.drawable.map_gym_marker_badge_circle, null);
                    } else if (location.getLocationName().toLowerCase().contains("restaurant")) {
                        icon = ResourcesCompat.getDrawable(getResources(), R.drawable.map_restaurant_marker_badge_circle, null);
                    } else if (location.getLocationName().toLowerCase().contains("college")) {
                        icon = ResourcesCompat.getDrawable(getResources(), R.drawable.map_college_marker_badge_circle, null);
                    } else if (location.getLocationName().toLowerCase().contains("grocery store")) {
                        icon = ResourcesCompat.getDrawable(getResources(), R.drawable.map_grocery_store_marker_badge_circle, null);
                    } else if (location.getLocationName().toLowerCase().contains("favourite")) {
                        icon = ResourcesCompat.getDrawable(getResources(), R.drawable.map_favorite_marker_badge_circle, null);
                    } else if (location.getLocationName().toLowerCase().contains("shopping")) {
                        icon = ResourcesCompat.getDrawable(getResources(), R.drawable.map_shopping_marker_badge_circle, null);
                    } else if (location.getLocationName().toLowerCase().contains("park")) {
                        icon = ResourcesCompat.getDrawable(getResources(), R.drawable.map_park_marker_badge_circle, null);
                    } else if (location.getLocationName().toLowerCase().contains("fun place")) {
                        icon = ResourcesCompat.getDrawable(getResources(), R.drawable.map_bar_marker_badge_circle, null);
                    } else {
                        icon = ResourcesCompat.getDrawable(getResources(), R.drawable.map_other_marker_badge_circle, null);
                    }
                    // IconGenerator draws the badge drawable as background around an empty padd_5
                    // square view, which sets the icon's content size.
                    iconFactory.setBackground(icon);
                    View v = new View(mContext);
                    v.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));
                    iconFactory.setContentView(v);
                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon());
                    // An anchor of 0.5, 0.5 centers the badge on the point instead of the default
                    // bottom-center anchor.
                    mMap.addMarker(new MarkerOptions().position(latLng).icon(markerIcon).anchor(0.5f, 0.5f).title(location.getLocationName()));
                    // The circle uses the location's radius, a stroke width of 5 and a fully
                    // transparent fill, so only the outline shows.
                    mMap.addCircle(new CircleOptions()
                            .center(latLng)
                            .radius(location.getRadius())
                            .strokeWidth(5)
                            .strokeColor(ContextCompat.getColor(mContext, R.color.geofence_circle_stroke_transparent_color))
                            .fillColor(ContextCompat.getColor(mContext, R.color.full_transparent_color)));

                    // Moved for each entry, so with several entries the camera ends on the last
                    // one; showSetLocation passes a single entry.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Asks for the follow relation between the viewed user and the signed-in uid. follow, cancel
     * and unfollow all call it afterwards so the button label is rebuilt from stored data.
     */
    private void getFollowingStatus() {
        if (user != null) {
            if (user.getId() != null)
                userProfileViewModel.getFollowerStatus(user.getId(), authRepository.getCurrentUid());
        }
    }

    /**
     * Sets the follow button label from the friend list and the stored request. A friend gets
     * "Unfollow"; a SEND request for a non-friend gets "Requested" and marks the user as
     * requested; an ACCEPT request gets "Unfollow"; any other status for a non-friend gets
     * "Follow". A null request ends on "Follow" even when the friend list matched first.
     */
    private void observeFollowerStatus() {
        userProfileViewModel.observeFollowerStatus().observe(this, new Observer<ContactRequest>() {
            @Override
            public void onChanged(@Nullable ContactRequest contactRequest) {
                try {
                    boolean isExists = false;
                    // The friend list is read when each result arrives, so the list at that moment
                    // decides the label.
                    for (User friend : HomeFragment.mFriends) {
                        if (friend.getId().equalsIgnoreCase(user.getId())) {
                            isExists = true;
                            break;
                        }
                    }
                    if (isExists) {
                        unfollow.setEnabled(true);
                        unfollow.setText("Unfollow");
                        unfollow.setVisibility(View.VISIBLE);
                        // When opened with the redirect value and the relation counts as
                        // following, user info and today's timeline are requested again. Only the
                        // requests are sent here; their observers exist only if onCreate
                        // registered them.
                        if (mRedirectToUser.equalsIgnoreCase(Constants.NOTIFICATION_REDIRECT_TO_USER_REQUEST)) {
                            getUser(user.getId());
                            getTimeLine();
                        }

                    }

                    if (contactRequest != null) {
                        if (contactRequest.getRequestStatus() == Constants.CONTACT_REQUEST_SEND) {
                            unfollow.setVisibility(View.VISIBLE);
                            unfollow.setEnabled(true);
                            if (isExists) {
                                unfollow.setText("Unfollow");
                                unfollow.setVisibility(View.VISIBLE);
                                if (mRedirectToUser.equalsIgnoreCase(Constants.NOTIFICATION_REDIRECT_TO_USER_REQUEST)) {
                                    getUser(user.getId());
                                    getTimeLine();
                                }

                            } else {
                                unfollow.setText("Requested");
                                user.isRequested = true;
                                unfollow.setEnabled(true);
                            }

                        } else if (contactRequest.getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT) {
                            unfollow.setEnabled(true);
                            unfollow.setText("Unfollow");
                            unfollow.setVisibility(View.VISIBLE);
                            if (mRedirectToUser.equalsIgnoreCase(Constants.NOTIFICATION_REDIRECT_TO_USER_REQUEST)) {
                                getUser(user.getId());
                                getTimeLine();
                            }

                        } else {
                            if (isExists) {
                                unfollow.setEnabled(true);
                                unfollow.setText("Unfollow");
                                unfollow.setVisibility(View.VISIBLE);
                                if (mRedirectToUser.equalsIgnoreCase(Constants.NOTIFICATION_REDIRECT_TO_USER_REQUEST)) {
                                    getUser(user.getId());
                                    getTimeLine();
                                }

                            } else {
                                unfollow.setVisibility(View.VISIBLE);
                                unfollow.setEnabled(true);
                                unfollow.setText("Follow");
                            }
                        }
                    } else {
                        unfollow.setVisibility(View.VISIBLE);
                        unfollow.setEnabled(true);
                        unfollow.setText("Follow");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Requests the signed-in user's own follower requests, not the viewed user's, for
     * observeFollower.
     */
    private void getFollowers() {
        userProfileViewModel.getFollower(authRepository.getCurrentUid());
    }

    /**
     * Shows the request count on the badge. A null or empty list makes the icon and badge
     * INVISIBLE, which keeps their space in the toolbar.
     */
    private void observeFollower() {
        userProfileViewModel.getAllFollower().observe(this, new Observer<List<ContactRequest>>() {
            @Override
            public void onChanged(@Nullable List<ContactRequest> contactRequests) {
                mfollowersList = contactRequests;
                if (mfollowersList != null) {
                    if (mfollowersList.size() > 0) {
                        badgeText.setText(String.valueOf(mfollowersList.size()));
                        msgIcon.setVisibility(View.VISIBLE);
                        badgeText.setVisibility(View.VISIBLE);
                    } else {
                        msgIcon.setVisibility(View.INVISIBLE);
                        badgeText.setVisibility(View.INVISIBLE);

                    }
                } else {
                    msgIcon.setVisibility(View.INVISIBLE);
                    badgeText.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    /**
     * Requests the viewed user's follower count; results reach observeFollowerCount.
     */
    private void getFollowersCount() {
        if (user != null) {
            userProfileViewModel.getFollower(user.getId());
        }
    }

    /**
     * Requests the viewed user's following count; results reach observeFollowingCount.
     */
    private void getFollowingCount() {
        if (user != null) {
            userProfileViewModel.getFollowing(user.getId());
        }
    }


    /**
     * Single digits get a leading zero and larger counts print as they are. Example: 7 shows "07",
     * 12 shows "12", and 0 shows "0" with no padding.
     */
    private void observeFollowingCount() {
        userProfileViewModel.getFollowingCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                if (integer > 0) {
                    if (integer > 9) {
                        following_count.setText(String.valueOf(integer));
                    } else {
                        following_count.setText("0" + integer);
                    }
                } else {
                    following_count.setText(String.valueOf(0));
                }
            }
        });
    }

    /**
     * Same padding rule as the following count: 3 shows "03", 10 shows "10", 0 shows "0".
     */
    private void observeFollowerCount() {
        userProfileViewModel.getFollowerCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                if (integer > 0) {
                    if (integer > 9) {
                        followers_count.setText(String.valueOf(integer));
                    } else {
                        followers_count.setText("0" + integer);
                    }
                } else {
                    followers_count.setText("" + 0);
                }
            }
        });
    }


    /**
     * Applies the map style chosen in preferences: 2 selects the night style, 1 the retro style,
     * and any other value, including the default 0, the standard style. setMapStyle returns false
     * when the style JSON cannot be parsed, and both outcomes are logged at error level. It reads
     * mMap, so onMapReady calls it only after assigning the map.
     */
    private void setupMode() {
        try {
            if (mApp == null) {
                return;
            }


            int displaySettingValue = SharedPrefs.loadPref(UserProfileActivity.this, getResources().getString(R.string.display_setting), 0);
            boolean success;
            if (displaySettingValue == 2) {
                success = mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.nightstyle));
            } else if (displaySettingValue == 1) {
                success = mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.retrostyle));
            } else {
                success = mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.standardstyle));
            }

            if (!success) {
                Log.e(TAG, "Style parsing failed.");
            } else {
                Log.e(TAG, "Style parsing success.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Adds the user's marker and moves the camera. With an image URL the marker is added only when
     * the cached image file exists; otherwise no marker is added and the marker field keeps its
     * previous value. With no image URL the default male icon is used. The camera then frames the
     * first and last filtered points, or goes to origin.
     */
    private void userlocation() {
        try {
            LatLng latLng = new LatLng(user.getLatitude(), user.getLongitude());
            if (user.getImageUrl() != null) {
                String imageUrl = user.getImageUrl();
                if (imageUrl != null) {
                    Uri uri = Uri.parse(imageUrl);
                    String tokenId = uri.getQueryParameter("token");
                    String id = user.getId();
                    if (tokenId != null && !tokenId.isEmpty()) {
                        id = tokenId;
                    }
                    java.io.File mDirFile = mContext.getFileStreamPath(id + ".png");

                    if (mDirFile.exists()) {
                        IconGenerator iconFactory = new IconGenerator(mContext);
                        CircleImageView profileImg = new CircleImageView(mContext);
                        int w = (int) getResources().getDimension(R.dimen.custom_profile_image_width);
                        int h = (int) getResources().getDimension(R.dimen.custom_profile_image_height);
                        profileImg.setLayoutParams(new ViewGroup.LayoutParams(w, h));
                        profileImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        // The pin background is white when location is on and the last fix is
                        // within the same 48-hour window used in init, and red otherwise.
                        profileImg.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_pin_white));
                        if (user.isLocationOn() && user != null && user.getLocationTimeStamp() > (System.currentTimeMillis() - (1440 * 60000 * 2))) {
                            profileImg.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_pin_white));
                        } else {
                            profileImg.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_pin_red));
                        }

                        int bottomPadd = (int) getResources().getDimension(R.dimen.padd_5);
                        int mainPadd = (int) getResources().getDimension(R.dimen.padd_10);
                        int mapPadd = (int) getResources().getDimension(R.dimen.padd_12);
                        int bottom = (int) getResources().getDimension(R.dimen.padd_22);
                        // The bottom padding, padd_22, exceeds the side and top padding, padd_10,
                        // leaving more pin background below the photo than around it.
                        profileImg.setPadding(mainPadd, mainPadd, mainPadd, bottom);


                        DownloadsImage downloadsImage = new DownloadsImage(mContext, id);
                        Bitmap imageBitmap = downloadsImage.loadImageBitmap(user.getDeviceType(), user.getImageUrl());
                        // Uses the cached bitmap when DownloadsImage returns one; otherwise Glide
                        // is asked to load the URL into the view.
                        if (imageBitmap != null) {
                            profileImg.setImageBitmap(imageBitmap);
                        } else {
                            Glide.with(mContext)
                                    .load(user.getImageUrl())
                                    .thumbnail(0.1f)
                                    .placeholder(R.drawable.ic_placeholder)
                                    .into(profileImg);
                        }


                        // IconGenerator renders the CircleImageView into a bitmap; clearing its
                        // background drops IconGenerator's default bubble so only the pin drawable
                        // frames the photo.
                        iconFactory.setContentView(profileImg);
                        iconFactory.setBackground(null);
                        Bitmap bitmap = iconFactory.makeIcon();


                        marker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                    }
                }
            } else {
                if (user != null) {
                    marker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.male)));

                }
            }
            // Needs at least two points for bounds; with one point or none the else branch centers
            // on origin.
            if (mFilterLocations.size() > 1) {
                final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                LatLng start = new LatLng(mFilterLocations.get(0).getLatitude(), mFilterLocations.get(0).getLongitude());
                LatLng end = new LatLng(mFilterLocations.get(mFilterLocations.size() - 1).getLatitude(), mFilterLocations.get(mFilterLocations.size() - 1).getLongitude());
                builder.include(start);
                builder.include(end);
                // Common.getBoundsZoomLevel computes a zoom from the two corners, the screen width
                // and padd_200; a result of 0 is retried with the corners swapped.
                int boundsZoomLevel = Common.getBoundsZoomLevel(start, end, Common.getScreenWidth(), R.dimen.padd_200);
                if (boundsZoomLevel == 0) {
                    boundsZoomLevel = Common.getBoundsZoomLevel(end, start, Common.getScreenWidth(), R.dimen.padd_200);
                }
                // Very wide bounds fall back to the default zoom level
                if (boundsZoomLevel < 4) {
                    // Example: a computed level of 3 centers between the points at zoom 13, while
                    // a computed 11 is used as it is.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(builder.build().getCenter(), zoomLevel));
                } else {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(builder.build().getCenter(), boundsZoomLevel));
                }
            } else {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(origin, zoomLevel));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on which bound view was tapped by reference; most branches also close the
     * drop-down menu.
     */
    @Override
    public void onClick(View view) {
        if (view == imgToolbarBack) {
            more_options.setVisibility(View.GONE);
            onBackPressed();
        } else if (view == more) {
            if (more_options.getVisibility() == View.VISIBLE) {
                more_options.setVisibility(View.GONE);
            } else {
                more_options.setVisibility(View.VISIBLE);
            }
        } else if (view == unfollow) {
            if (user != null) {
                if (user.getId() != null) {
                    // The label carries the follow state: "Unfollow" asks to unfollow, "Requested"
                    // asks to cancel the pending request, "Follow" asks to follow, and any other
                    // text does nothing.
                    if (unfollow.getText().equals("Unfollow")) {
                        unfollow();
                    } else if (unfollow.getText().equals("Requested")) {
                        cancelRequested();
                    } else if (unfollow.getText().equals("Follow")) {
                        follow();
                    }
                }
            }
            more_options.setVisibility(View.GONE);
        } else if (view == share) {
            if (user != null) {
                if (user.getId() != null) {
                    shareApp(user);
                    more_options.setVisibility(View.GONE);
                }
            }
        } else if (view == block) {
            // Blocks the viewed user for the signed-in user. The Action passed to write adds the
            // id to MainActivity.mBlockerIds, and this screen stays open.
            if (user != null && user.getId() != null) {
                final String blockedId = user.getId();
                write(databaseRepository.blockUser(mApp.mUser.getId(), blockedId), new Action() {
                    @Override
                    public void run() throws Exception {
                        MainActivity.mBlockerIds.add(blockedId);
                    }
                });
            }
            more_options.setVisibility(View.GONE);
        } else if (view == mCustomGeofence) {
            // Shares the user through mSelectedUser, because CustomGeofenceActivity is started
            // without extras.
            if (user != null) {
                if (user.getId() != null) {
                    Intent intent = new Intent(mContext, CustomGeofenceActivity.class);
                    SpointApplication.mSelectedUser = user;
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                }
            }
            more_options.setVisibility(View.GONE);
        } else if (view == followers_container) {
            if (mApp != null) {
                if (user != null) {
                    if (user.getId() != null) {
                        // Follower lists open only for a public account, when the button reads
                        // "Unfollow", or on the own profile. Example: a private account whose
                        // button reads "Requested" ignores the tap. ContactsActivity gets the user
                        // id and the followers path as its title.
                        if (!user.isPrivateAccount() || unfollow.getText().equals("Unfollow") || isSameUser) {
                            Intent intent = new Intent(mContext, ContactsActivity.class);
                            intent.putExtra("userid", user.getId());
                            intent.putExtra(Constants.SCREEN_TITLE, Constants.FIREBASE_FOLLOWERS_PATH);
                            SpointApplication.mSelectedUser = user;
                            startActivity(intent);
                            overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                        }
                    }
                }
            }
            more_options.setVisibility(View.GONE);
        } else if (view == following_container) {
            if (mApp != null) {
                if (user != null) {
                    if (user.getId() != null) {
                        // Same rule as the followers list, opening the following path instead.
                        if (!user.isPrivateAccount() || unfollow.getText().equals("Unfollow") || isSameUser) {
                            Intent intent = new Intent(mContext, ContactsActivity.class);
                            intent.putExtra("userid", user.getId());
                            intent.putExtra(Constants.SCREEN_TITLE, Constants.FIREBASE_FOLLOWING_PATH);
                            SpointApplication.mSelectedUser = user;
                            startActivity(intent);
                            overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                        }
                    }
                }
            }
            more_options.setVisibility(View.GONE);
        } else if (view == msgIcon) {
            startActivity(new Intent(mContext, RequestsActivity.class));
            ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            more_options.setVisibility(View.GONE);
        } else if (view == badgeText) {
            startActivity(new Intent(mContext, RequestsActivity.class));
            ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            more_options.setVisibility(View.GONE);
        }
    }

    /**
     * After confirmation, sets the label right away, "requested" for a private account and
     * "unfollow" for a public one, then builds the request. A private account gets SEND status and
     * a public one ACCEPT; all permission flags start true, and sender and receiver are identified
     * by phone number.
     */
    public void follow() {
        new AlertDialogClass(this, "Do you want to follow " + User.toCamelCase(user.getFullname()) + " ?", new AlertDialogCallBack() {
            @Override
            public void positive(boolean b) {
                if (user.isPrivateAccount()) {
                    unfollow.setText(mContext.getResources().getString(R.string.requested));
                } else {
                    unfollow.setText(mContext.getResources().getString(R.string.unfollow));
                }
                final ContactRequest contactRequest = new ContactRequest();
                if (user != null) {
                    if (user.isPrivateAccount()) {
                        contactRequest.setRequestStatus(Constants.CONTACT_REQUEST_SEND);
                    } else {
                        contactRequest.setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
                    }
                }

                contactRequest.setNotification(true);
                contactRequest.setSeeLocation(true);
                contactRequest.setSeeTimeline(true);
                contactRequest.setCheckIn(true);
                contactRequest.setMessage(true);
                contactRequest.setSender(mApp.getCurrentUserPhoneNumber());
                contactRequest.setReceiver(user.getPhoneNumber());
                contactRequest.setTimestamp(Utilities.getCurrentTime());
                saveContactRequest(contactRequest);
            }
        });
    }

    /**
     * Saves the request under the viewed user's id, then observes the save result. A notification
     * and the own following record follow a SEND result, or an ACCEPT on a public account; when
     * the result is null the locally built request's status is used the same way. Example:
     * following a public account builds an ACCEPT request, so a null result still notifies.
     */
    private void saveContactRequest(final ContactRequest contactRequest) {
        userProfileViewModel.saveContactRequest(user.getId(), contactRequest);
        userProfileViewModel.observeSaveRequest().observe(this, new Observer<ContactRequest>() {
            @Override
            public void onChanged(@Nullable ContactRequest contactRequestObj) {
                if (contactRequestObj == null) {
                    if (contactRequest.getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT) {
                        if (!user.isPrivateAccount()) {
                            prepareNotification();
                            saveContactRequestSelf(contactRequest);
                        }
                    } else if (contactRequest.getRequestStatus() == Constants.CONTACT_REQUEST_SEND) {
                        prepareNotification();
                        saveContactRequestSelf(contactRequest);
                    }
                } else {
                    if (contactRequestObj.getRequestStatus() == Constants.CONTACT_REQUEST_SEND) {
                        prepareNotification();
                        saveContactRequestSelf(contactRequest);
                    } else if (contactRequestObj.getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT) {
                        if (!user.isPrivateAccount()) {
                            prepareNotification();
                            saveContactRequestSelf(contactRequest);
                        }
                    }
                }

            }
        });
    }


    /**
     * Shows a toast, sends a follow notification whose message and type depend on whether the
     * account is private, then raises the receiver's unread count by one and saves the user.
     * Example: an unread count of 3 becomes 4.
     */
    private void prepareNotification() {
        try {
            Notification notificationObj = new Notification();
            if (user.isPrivateAccount()) {
                mApp.makeText("Follow request sent");
                notificationObj.setMessage("Follower request recieved from " + User.toCamelCase(mApp.mUser.getFullname()));
                notificationObj.setNotificationType(Constants.NOTIFICATION_FOLLOWER_REQUEST);
            } else {
                mApp.makeText("You started following");
                notificationObj.setMessage(User.toCamelCase(mApp.mUser.getFullname()) + " has started following you.");
                notificationObj.setNotificationType(Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPTED_DIRECTLY);

            }
            notificationObj.setTimestamp(System.currentTimeMillis());
            notificationObj.setCreatedBy(authRepository.getCurrentUid());
            notificationObj.setSenderName(User.toCamelCase(mApp.mUser.getFullname()));
            notificationObj.setSenderId(mApp.mUser.getId());
            notificationObj.setReceiverName(User.toCamelCase(user.getFullname()));
            notificationObj.setUser(user);
            mApp.sendNotification(user.getId(), notificationObj, user.getDeviceType(), true);
            user.setUnreadNotification(user.getUnreadNotification() + 1);
            mApp.updateUser(user);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records the relation on the signed-in user's side, then reloads the follow status so the
     * button reflects stored data.
     */
    private void saveContactRequestSelf(ContactRequest contactRequest) {
        userProfileViewModel.setFollowingSelf(user.getId(), contactRequest);
        getFollowingStatus();
    }

    /**
     * Asks for confirmation before cancelling; the dialog's positive callback runs the
     * cancellation.
     */
    public void cancelRequested() {
        new AlertDialogClass(this, "Do you want to cancel request?", new AlertDialogCallBack() {
            @Override
            public void positive(boolean b) {
                cancelContactRequest();
            }
        });
    }

    /**
     * Runs only when the signed-in uid is non-empty. It sets the label to "follow" at once,
     * cancels the request, notifies the receiver and reloads the follow status.
     */
    private void cancelContactRequest() {
        if (user != null) {
            if (mApp != null) {
                if (!authRepository.getCurrentUid().isEmpty()) {
                    unfollow.setText(mContext.getResources().getString(R.string.follow));
                    userProfileViewModel.cancelContactRequest(user.getId());
                    prepareCancelNotification(user);
                    getFollowingStatus();
                }
            }


        }
    }

    /**
     * Builds the same kind of notification as prepareNotification but with the reject type and a
     * cancellation message, and raises the receiver's unread count by one before saving the user.
     */
    private void prepareCancelNotification(User receiver) {
        try {
            com.torleria.spointApp.utils.Log.i(TAG, "prepareCancelNotification");
            Notification notificationObj = new Notification();
            notificationObj.setMessage("Follower request cancelled from " + User.toCamelCase(mApp.mUser.getFullname()));
            notificationObj.setNotificationType(Constants.NOTIFICATION_FOLLOWER_REQUEST_REJECT);
            notificationObj.setTimestamp(System.currentTimeMillis());
            notificationObj.setCreatedBy(authRepository.getCurrentUid());
            notificationObj.setSenderName(User.toCamelCase(mApp.mUser.getFullname()));
            notificationObj.setSenderId(mApp.mUser.getId());
            notificationObj.setReceiverName(User.toCamelCase(receiver.getFullname()));
            notificationObj.setUser(receiver);
            mApp.sendNotification(receiver.getId(), notificationObj, receiver.getDeviceType(), true);
            receiver.setUnreadNotification(receiver.getUnreadNotification() + 1);
            mApp.updateUser(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the map, makes taps and camera moves close the drop-down menu and applies the saved
     * style. Only friends and the user themself get the marker and camera move here; a public
     * non-friend profile gets its marker when observeUserInfo or showPolyLine runs.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                more_options.setVisibility(View.GONE);
            }
        });

        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                more_options.setVisibility(View.GONE);
            }
        });
        if (mMap == null) {
            return;
        }
        setupMode();

        if (isFriends || isSameUser) {

            mMap.getUiSettings().setZoomControlsEnabled(false);
            // The own-location layer is turned off, and the call is made only when both location
            // permissions are granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(false);
            }
            setupLocation();
            userlocation();

        }
    }

    /**
     * Sets origin from the user's stored coordinates once the map exists. userlocation reads
     * origin for its single-point camera move, so callers run this first.
     */
    private void setupLocation() {
        try {

            if (mMap != null) {
                if (user != null && Utilities.has(user.getLatitude())) {
                    origin = new LatLng(user.getLatitude(), user.getLongitude());
                } else if (user != null) {
                    origin = new LatLng(user.getLatitude(), user.getLongitude());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one saved place when the location adapter reports it. The first condition reads as
     * (not a friend and not the user) or no user, and then a null user or a private account
     * returns early. Example: a public non-friend with location on sees the place; a private
     * friend with location off sees nothing.
     */
    @Override
    public void showSetLocation(LocationData locationData) {
        if (!isFriends && !isSameUser || user == null) {
            if (user == null || user.isPrivateAccount()) {
                return;
            }
        }
        if (user.isLocationOn()) {
            List<LocationData> locationDataList = new ArrayList<>();
            locationDataList.add(locationData);
            showSetLocations(user, locationDataList);
        }
    }


    /**
     * Requests the viewed user's timeline for mSelectedTimelineDate; results reach
     * observeTimeLine.
     */
    private void getTimeLine() {

        userProfileViewModel.getUserTimeLine(user.getId(), mSelectedTimelineDate);
    }


    /**
     * A null result shows "No Data Found". Otherwise both location fields take the new list, the
     * route is redrawn and the seek bar bounds become the first and last timestamps. Example:
     * points at 1000, 3000 and 5000 give a range of 1000 to 5000. An empty list draws nothing and
     * leaves the seek bar unchanged.
     */
    private void observeTimeLine() {
        userProfileViewModel.getTimeLines().observe(this, new Observer<List<LocationData>>() {
            @Override
            public void onChanged(@Nullable List<LocationData> timeline) {
                if (timeline != null) {
                    mLocations.clear();
                    mLocations = timeline;
                    mFilterLocations = mLocations;
                    showPolyLine();
                    if (mLocations.size() > 0) {
                        mRangeSeekBar.setRangeValues(mLocations.get(0).getTimestamp(), mLocations.get(mLocations.size() - 1).getTimestamp());
                        String minValStr = Common.getDate(mLocations.get(0).getTimestamp(), "EEE hh:mm a MMM d, yyyy");
                        String maxValStr = Common.getDate(mLocations.get(mLocations.size() - 1).getTimestamp(), "hh:mm a");
                        try {
                            mRangeSeekBarMinValue.setText(Common.formatToYesterdayOrToday(minValStr));
                            mRangeSeekBarMaxValue.setText(maxValStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    mApp.makeText("No Data Found");
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userProfileViewModel.onCleared();
    }

    /**
     * Draws the filtered route as a blue geodesic line of width 5 through every point in order,
     * and does nothing while the map is not ready. Clearing the map also removes the marker and
     * any saved-place markers and circles, so userlocation adds the marker again at the last point
     * before the line is added.
     */
    private void showPolyLine() {
        if (mFilterLocations != null) {
            if (mFilterLocations.size() > 0) {
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.width(5);
                polylineOptions.color(Color.BLUE);
                polylineOptions.geodesic(true);
                for (int i = 0; i < mFilterLocations.size(); i++) {
                    LocationData locationData = mFilterLocations.get(i);
                    polylineOptions.add(new LatLng(locationData.getLatitude(), locationData.getLongitude()));
                }
                if (mMap != null) {
                    mMap.clear();
                    // The last route point becomes the user's position and timestamp, so the
                    // marker and origin follow the end of the filtered range.
                    user.setLatitude(mFilterLocations.get(mFilterLocations.size() - 1).getLatitude());
                    user.setLongitude(mFilterLocations.get(mFilterLocations.size() - 1).getLongitude());
                    user.setLocationTimeStamp(mFilterLocations.get(mFilterLocations.size() - 1).getTimestamp());
                    origin = new LatLng(mFilterLocations.get(mFilterLocations.size() - 1).getLatitude(), mFilterLocations.get(mFilterLocations.size() - 1).getLongitude());
                    userlocation();
                    mMap.addPolyline(polylineOptions);
                    mRangeSeekBar.setVisibility(View.VISIBLE);
                    mRangeSeekBarContainer.setVisibility(View.VISIBLE);


                }
            }
        }
    }

    /**
     * A null user only shows a toast. After confirmation the label becomes "follow" at once, the
     * unfollow request is sent and the follow status is reloaded to rebuild the button from stored
     * data.
     */
    private void unfollow() {
        if (user == null) {
            mApp.makeText("User not exists");
            return;
        }
        new AlertDialogClass(mContext, "Do you want to unfollow " + User.toCamelCase(user.getFullname()) + "?", new AlertDialogCallBack() {
            @Override
            public void positive(boolean b) {
                unfollow.setText(mContext.getResources().getString(R.string.follow));
                userProfileViewModel.unFollowUser(user.getId());
                getFollowingStatus();
            }
        });
    }
}
