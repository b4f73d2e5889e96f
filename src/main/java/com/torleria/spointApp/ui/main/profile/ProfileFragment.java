/*
 * Shows a profile screen with a toolbar, the profile's name, picture and status line, follower and
 * following counts, a strip of saved places, and a map that draws one day's location trail.
 * onViewCreated adds a SupportMapFragment as a child, binds the views, and starts ViewModel loads;
 * LiveData observers tied to the view lifecycle then fill the views and redraw the map. Two flags
 * set there, isFriends and isSameUser, gate every later reload of saved places and user info from
 * onResume, setUserVisibleHint and onMapReady. The timeline feeds a range seek bar: moving its
 * thumbs rebuilds mFilterLocations, and showPolyLine clears and redraws the map. Data for other
 * screens is handed over partly through static fields on SpointApplication.
 */
package com.torleria.spointApp.ui.main.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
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
import com.torleria.spointApp.custom.DownloadsImage;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.TimelineHistory;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.interfaces.ProfileLocationListCallBack;
import com.torleria.spointApp.ui.friend.ContactsActivity;
import com.torleria.spointApp.ui.historyTimeline.TimelineDetailActivity;
import com.torleria.spointApp.ui.historyTimeline.TimelineHistoryActivity;
import com.torleria.spointApp.ui.location.setLocation.SetLocationActivity;
import com.torleria.spointApp.ui.main.home.HomeFragment;
import com.torleria.spointApp.ui.request.RequestsActivity;
import com.torleria.spointApp.ui.setting.SettingsActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.SharedPrefs;
import com.torleria.spointApp.utils.Utilities;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import dagger.android.support.DaggerFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * Implements View.OnClickListener for the toolbar icons and follower containers,
 * OnMapReadyCallback to receive the map from the child map fragment, and
 * ProfileLocationListCallBack so the saved-places adapter can call back into showSetLocation.
 */
public class ProfileFragment extends DaggerFragment implements View.OnClickListener,
        OnMapReadyCallback, ProfileLocationListCallBack {

    private static final String TAG = "ProfileFragment";

    /**
     * Built in onViewCreated from this fragment's own ViewModelStore, so it lives as long as the
     * fragment and is not shared with the host activity; onDestroy calls its onCleared directly.
     */
    private ProfileViewModel profileViewModel;
    /**
     * Filled by Dagger through DaggerFragment before onViewCreated runs, which is when the
     * ViewModel is built with it.
     */
    @Inject
    ViewModelProviderFactory providerFactory;
    /**
     * Supplies the signed-in uid that the ViewModel loads in this fragment are keyed by, rather
     * than the id of mUser.
     */
    @Inject
    public AuthRepository authRepository;
    /**
     * The host activity, set in onViewCreated and null before that; click handlers cast it to
     * Activity for overridePendingTransition.
     */
    private Context mContext;
    protected SpointApplication mApp;

    private RecyclerView mProfileLocationRV;
    private ProfileLocationListAdapter mSetLocationsAdapter;
    private RelativeLayout mSetLocationsContainer;

    /**
     * The profile being shown. It starts as mApp.mUser and observeUserInfo replaces both it and
     * mApp.mUser with each user it receives, so the two stay one object in the code shown.
     */
    private User mUser;
    /**
     * Set only by observeFollower, whose list size drives the toolbar badge.
     */
    private List<ContactRequest> mfollowersList;

    private LinearLayout followers_container;
    private LinearLayout following_container;



    private AppCompatImageView msgIcon;
    private AppCompatTextView badgeText;
    private AppCompatTextView mLocalityName;
    private AppCompatTextView mLocalityTime;
    private AppCompatTextView time;

    /**
     * Day whose timeline is requested; set to Common.getCurrentDate() just before the first
     * getTimeLine and not changed anywhere else in this class.
     */
    private String mSelectedTimelineDate;


    private SupportMapFragment mSupportMapFragment;
    private FrameLayout mMapContainer;
    /**
     * Null until onMapReady. The drawing methods check it, so a result that arrives before the map
     * exists draws nothing until onMapReady asks for the data again.
     */
    private GoogleMap mMap;
    /**
     * Where the user pin and camera go. setupLocation sets it to the user's stored coordinates;
     * showPolyLine moves it to the last point of the filtered range.
     */
    private LatLng origin = null;
    /**
     * Default camera zoom, used when fewer than two filtered points exist or when the computed
     * bounds zoom is below 4.
     */
    private float zoomLevel = 13;

    /**
     * Full timeline for the selected day as last delivered by the ViewModel; its first and last
     * timestamps become the seek bar range, so the list is treated as being in time order.
     */
    private List<LocationData> mLocations = new ArrayList<>();
    /**
     * Points inside the seek bar range. After a new timeline arrives it is the very same list
     * object as mLocations; it is what the polyline draws and what is handed to
     * TimelineDetailActivity.
     */
    private List<LocationData> mFilterLocations = new ArrayList<>();
    private List<LocationData> mDateWiseFilterLocations = new ArrayList();

    private RangeSeekBar mRangeSeekBar;
    private AppCompatTextView mRangeSeekBarMinValue;
    private AppCompatTextView mRangeSeekBarMaxValue;
    private RelativeLayout mRangeSeekBarContainer;

    private AppCompatImageView imgToolbarBack;
    private AppCompatTextView followers_count;

    private AppCompatTextView following_count;
    /**
     * Read from the host activity intent's "mode" extra; stays 0 when the extra is absent.
     */
    private int mode = 0;
    /**
     * Computed once in onViewCreated. Together with isFriends it decides whether saved places, the
     * user pin and fresh user info are loaded.
     */
    private boolean isSameUser = false;
    private boolean isFriends = false;

    Toolbar toolbar = null;


    public ProfileFragment() {
        // Requires empty public constructor
    }

    /**
     * Only inflates the layout; all view lookups happen in onViewCreated, which receives this
     * root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.profile_fragment, container, false);


        return root;
    }



    /**
     * Order matters: the ViewModel must exist before init and the load calls, the map fragment
     * must be committed before getMapAsync, and initRecyclerView must run before
     * observeSetLocations can fill its adapter. Each get call is paired with an observe call whose
     * observer lives as long as the view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContext = getActivity();
        mApp = SpointApplication.getInstance();

        // Without the extra, mode keeps its default of 0.
        if (getActivity().getIntent().hasExtra("mode"))
            mode = getActivity().getIntent().getIntExtra("mode", 0);

        // mUser has just been taken from mApp.mUser, so the comparison below checks the user
        // against itself: whenever a signed-in user with an id exists, isSameUser becomes true.
        this.mUser = mApp.mUser;
        if (this.mApp.mUser != null && this.mUser != null)
            if (this.mUser.getId().equalsIgnoreCase(this.mApp.mUser.getId()))
                isSameUser = true;

        // Scans the static friends list held by HomeFragment. A match on id, ignoring case, marks
        // a friend, but only when isSameUser is false; null users or null ids in the list are
        // skipped.
        for (User user : HomeFragment.mFriends) {
            if (mUser != null && mUser.getId() != null && user != null && user.getId() != null)
                if (mUser.getId().equalsIgnoreCase(user.getId()) && !isSameUser)
                    isFriends = true;
        }


        // Keyed by this fragment's ViewModelStore rather than the activity's, so a new instance of
        // this fragment gets its own ViewModel.
        profileViewModel = new ViewModelProvider(getViewModelStore(),
                providerFactory).get(ProfileViewModel.class);



        mMapContainer = view.findViewById(R.id.mapContainer);
        // The container starts visible; hideMap and showMap later toggle it together with
        // detaching and attaching the map fragment.
        mMapContainer.setVisibility(View.VISIBLE);

        mSupportMapFragment = SupportMapFragment.newInstance();

        FragmentManager fm = getChildFragmentManager();
        // commitNow runs the transaction synchronously, so the map fragment is in place before
        // getMapAsync is called on it. Replacing the container content means a recreated view gets
        // a fresh map fragment.
        fm.beginTransaction().replace(R.id.mapContainer, mSupportMapFragment).commitNow();//add mapfragment to container layout and refresh

        // onMapReady arrives later on the main thread, after init and the first loads below have
        // been started, so the first results may find mMap still null.
        mSupportMapFragment.getMapAsync(this); //in onMapready, map is returned
        init(view); //Initialize the view

        initRecyclerView(view);

        // The timeline is always fetched for today's date when the view is created.
        mSelectedTimelineDate = Common.getCurrentDate();
        // Each load is requested before its observer is attached; LiveData hands its latest value
        // to a newly added active observer, so a result that arrives in between is still
        // delivered.
        getTimeLine();
        observeTimeLine();
        getFollowersCount();
        observeFollowerCount();
        getFollowingCount();
        observeFollowingCount();

        // Saved places and the live user record are only loaded for one's own profile or a
        // friend's.
        if(isFriends || isSameUser){ // Friends in the list
            if(this.mUser != null) {
                getSetLocationsByUser();
                observeSetLocations();
                //drawing user marker on the map
                getUser();
                // Observing the user record also places or moves the user pin, so this must be
                // attached for the marker to follow updates.
                observeUserInfo();

            }
        }


    }

    /**
     * methods to show the map
     */
    public void showMap() {
        // Makes the container visible and re-attaches the map fragment synchronously; any
        // exception from the transaction is printed and swallowed.
        try {
            mMapContainer.setVisibility(View.VISIBLE);
            getChildFragmentManager().beginTransaction().attach(mSupportMapFragment).commitNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * methods to hide the map
     */
    public void hideMap() {
        try {
            // Detach keeps the fragment instance in the child FragmentManager so showMap can
            // attach it again; commitNow applies the change before returning.
            mMapContainer.setVisibility(View.GONE);
            if (mSupportMapFragment != null)
                getChildFragmentManager().beginTransaction().detach(mSupportMapFragment).commitNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes saved places and the user record each time the fragment resumes, behind the same
     * self-or-friend gate as onViewCreated; the timeline is not re-requested here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(isFriends || isSameUser){ // Friends in the list
            if(this.mUser != null){
                getSetLocationsByUser();
                getUser();
            }
        }

    }


    /**
     * May be called by a paging parent before onViewCreated, when mContext is still null and both
     * flags are still false; in that case no load is started.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Common.setStatusBarOpaque(mContext);

        if(isVisibleToUser){
            if(isFriends || isSameUser){ // Friends in the list
                if(this.mUser != null) {
                    getSetLocationsByUser();
                    getUser();
                }
            }




        }
    }


    //Initializing all the components
    private void init(View view) {
        // Binds the toolbar, the counters, the range seek bar and the profile header, and attaches
        // click handlers. It reads mUser and mApp.mUser, so it must run after onViewCreated has
        // set them.
        Common.setStatusBarOpaque(mContext);

        this.toolbar = view.findViewById(R.id.toolbar);
        this.toolbar.setElevation(6.0f);

        this.imgToolbarBack = this.toolbar.findViewById(R.id.imgToolbarBack);
        this.imgToolbarBack.setOnClickListener(this);
        this.imgToolbarBack.setImageDrawable(ContextCompat.getDrawable(this.mContext, R.drawable.blue_back_icon));
        // The back arrow gets an icon and the click listener but is hidden, so it never receives
        // taps while GONE.
        this.imgToolbarBack.setVisibility(View.GONE);
        AppCompatTextView title = this.toolbar.findViewById(R.id.title);
        title.setText(this.mContext.getResources().getString(R.string.profile));
        // The title stays the generic profile string for the signed-in user and becomes the
        // camel-cased full name for anyone else; with no mUser it stays generic.
        if (mUser != null) {
            if (mUser.getId().equalsIgnoreCase(mApp.mUser.getId()))
                title.setText(this.mContext.getResources().getString(R.string.profile));
            else
                title.setText(User.toCamelCase(mUser.getFullname()));
        }

        this.msgIcon = this.toolbar.findViewById(R.id.email_toolbar);


        // The message icon and the badge both route to onClick, where they are told apart by
        // reference.
        this.msgIcon.setOnClickListener(this);
        this.badgeText = this.toolbar.findViewById(R.id.toolbar_badge);
        this.badgeText.setOnClickListener(this);


        AppCompatImageView settings = this.toolbar.findViewById(R.id.settings);
        settings.setVisibility(View.VISIBLE);
        // Opens the settings screen with the same slide-in animation pair used throughout this
        // fragment.
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SettingsActivity.class);
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            }
        });


        this.followers_container = view.findViewById(R.id.followers_container);
        // Both containers route to onClick, which opens the contact list with a title constant for
        // followers or following.
        this.followers_container.setOnClickListener(this);

        this.following_container = view.findViewById(R.id.following_container);
        this.following_container.setOnClickListener(this);

        followers_count = view.findViewById(R.id.followers_count);
        following_count = view.findViewById(R.id.following_count);


        RelativeLayout viewHistory = view.findViewById(R.id.view_history);
        // Hands the profile over through the static SpointApplication.mSelectedUser, set just
        // before the activity starts, rather than as an intent extra; any exception while starting
        // is printed and swallowed.
        viewHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(mContext, TimelineHistoryActivity.class);
                    SpointApplication.mSelectedUser = mUser;
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.from_right_in,
                            R.anim.from_left_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        AppCompatTextView addFriendView = view.findViewById(R.id.add_friend_btn);
        // Opens SetLocationActivity. A signed-in user without a full name is sent to
        // Common.addMoreInfos instead; when mApp.mUser is null the check is skipped and the screen
        // opens.
        addFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mApp.mUser != null)
                    if(mApp.mUser.getFullname() == null || mApp.mUser.getFullname().length() == 0) {
                        Common.addMoreInfos(mContext);
                        return;
                    }
                Intent intent = new Intent(mContext, SetLocationActivity.class);
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.from_right_in,
                        R.anim.from_left_out);
            }
        });

        this.mRangeSeekBar = view.findViewById(R.id.range_seek_bar);
        this.mRangeSeekBarMinValue = view.findViewById(R.id.minValue1);
        this.mRangeSeekBarMaxValue = view.findViewById(R.id.maxValue1);
        this.mRangeSeekBarContainer = view.findViewById(R.id.range_seek_bar_container);

        // Bar and container stay hidden until showPolyLine has at least one point to draw.
        this.mRangeSeekBar.setVisibility(View.GONE);
        this.mRangeSeekBarContainer.setVisibility(View.GONE);
        // Runs on every thumb move while dragging. It labels the two ends, rebuilds
        // mFilterLocations with points strictly between min and max, and redraws. Example: points
        // at 1000, 2000 and 3000 with thumbs at 1000 and 3000 keep only 2000, since both ends are
        // excluded.
        this.mRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Number minValue, Number maxValue) {
                Log.v(TAG, "Range Seek Bar==> " + bar + "  minValue==> " + minValue.toString() + "  MaxValue==> " + maxValue);
                // With no timeline loaded there is nothing to label or filter, and the map is left
                // as it is.
                if (mLocations.size() > 0) {
                    // The values are epoch-millisecond timestamps set by setRangeValues in
                    // observeTimeLine; the start label carries weekday, time and date, the end
                    // label only the time.
                    String minFrmtDt = Common.getDate(Long.valueOf(minValue.toString()), "EEE hh:mm a MMM d, yyyy");
                    String maxFrmtDt = Common.getDate(Long.valueOf(maxValue.toString()), "hh:mm a");
                    try {
                        // A failure in formatToYesterdayOrToday is caught here so the filtering
                        // below still runs.
                        mRangeSeekBarMinValue.setText(Common.formatToYesterdayOrToday(minFrmtDt));
                        mRangeSeekBarMaxValue.setText(maxFrmtDt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A new list is built rather than the old one cleared, because after a
                    // timeline arrives mFilterLocations is the same object as mLocations, and
                    // clearing it would empty the list being iterated.
                    mFilterLocations = new ArrayList<>();
                    for (LocationData data : mLocations) {
                        if (data.getTimestamp() > Long.valueOf(minValue.toString()) &&
                                data.getTimestamp() < Long.valueOf(maxValue.toString())) {
                            mFilterLocations.add(data);
                        }
                    }
                    // Redraws the whole map for the new range, which also moves the user pin to
                    // the last kept point.
                    showPolyLine(); // poly line on the map for the  RangeSeekBar
                }
            }
        });

        // Makes the listener fire during the drag, not only when the thumb is released, so the
        // trail follows the finger.
        this.mRangeSeekBar.setNotifyWhileDragging(true);


        /**
         * User Information views
         */
        AppCompatImageView profileImage = view.findViewById(R.id.profile_image);
        AppCompatTextView profileName = view.findViewById(R.id.profile_name);
        AppCompatTextView userNameView = view.findViewById(R.id.user_name);
        // Kept as a field because observeUserInfo refreshes the "Updated" text whenever a new user
        // arrives.
        time = view.findViewById(R.id.address);


        if (mUser != null) {

            try {
                profileName.setText(User.toCamelCase(this.mUser.getFullname()));
                userNameView.setText(mUser.getUsername());
                // A zero or negative timestamp means no known update, so the laid-out text is left
                // unchanged.
                if (mUser.getLocationTimeStamp() > 0) {
                    // Show last location updated time
                    String diff = Common.getDateStr(mUser.getLocationTimeStamp(), System.currentTimeMillis());
                    time.setText("Updated " + diff);
                }

                final String userId = this.mUser.getId();

                // the image token names the cached file, falling back to the user id (also when
                // there is no image URL)
                String imgName = this.mUser.getImageUrl() != null ? Uri.parse(this.mUser.getImageUrl()).getQueryParameter("token") : null;
                if (imgName == null || imgName.isEmpty())
                    imgName = userId;

                // Corner radius in pixels for the rounded profile picture, shared by all three
                // Glide loads below.
                int radius = (int) mContext.getResources().getDimension(R.dimen.padd_12);

                // getFileStreamPath points into the app's private files directory; the cached
                // picture is looked up under imgName with a .png suffix.
                File f = mContext.getFileStreamPath(imgName + ".png");
                // Without a cached file the picture is shown straight from the URL, and
                // DownloadsImage is also run on the URL under imgName, the same name this branch
                // checks for; an empty or null URL starts no download.
                if (!f.exists()) {
                    Glide.with(mContext).load(this.mUser.getImageUrl())
                            .thumbnail(0.1f)
                            .placeholder(R.drawable.ic_placeholder)
                            .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(radius)))
                            .into(profileImage);
                    if (this.mUser.getImageUrl() != null && !this.mUser.getImageUrl().isEmpty()) {
                        new DownloadsImage(mContext, imgName).execute(this.mUser.getImageUrl());
                    }
                } else {
                    // With a cached file, DownloadsImage is asked for a bitmap; a null result
                    // falls back to loading the URL, so a picture is still shown.
                    DownloadsImage downloadsImage = new DownloadsImage(mContext, imgName);
                    Bitmap bitmap = downloadsImage.loadImageBitmap(this.mUser.getDeviceType(),
                            this.mUser.getImageUrl());

                    if (bitmap != null) {
                        Glide.with(mContext).load(bitmap)
                                .thumbnail(0.1f)
                                .placeholder(R.drawable.ic_placeholder)
                                .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(radius)))
                                .into(profileImage);
                    } else {
                        Glide.with(mContext).load(this.mUser.getImageUrl())
                                .thumbnail(0.1f)
                                .placeholder(R.drawable.ic_placeholder)
                                .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(radius)))
                                .into(profileImage);
                    }
                }


                mLocalityName = view.findViewById(R.id.locality_name);
                mLocalityTime = view.findViewById(R.id.locality_time);

                // Tapping the address, the status line or the front_date icon does the same: it
                // packs the filtered range into a TimelineHistory, first point as start, last as
                // end and first timestamp as its time, publishes it in
                // SpointApplication.mSelectedTimelineHistory and opens TimelineDetailActivity. An
                // empty range does nothing.
                mLocalityName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mFilterLocations.size() > 0) {
                            {
                                LatLng origin = new LatLng(mFilterLocations.get(0).getLatitude(),
                                        mFilterLocations.get(0).getLongitude());

                                LatLng dest = new LatLng(mFilterLocations.get(mFilterLocations.size() - 1).getLatitude(),
                                        mFilterLocations.get(mFilterLocations.size() - 1).getLongitude());

                                Intent intent = new Intent(mContext, TimelineDetailActivity.class);
                                TimelineHistory timelineHistory = new TimelineHistory();
                                timelineHistory.setStartPt(origin);
                                timelineHistory.setEndPt(dest);
                                // The list is passed as it stands, so the detail screen receives
                                // the object currently held in mFilterLocations.
                                timelineHistory.setLocationDataList(mFilterLocations);
                                timelineHistory.setTimestamp(mFilterLocations.get(0).getTimestamp());
                                SpointApplication.mSelectedTimelineHistory = timelineHistory;
                                mContext.startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(R.anim.from_right_in,
                                        R.anim.from_left_out);
                            }
                        }
                    }
                });
                // Same behaviour as tapping the address above.
                mLocalityTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mFilterLocations.size() > 0) {
                            {
                                LatLng origin = new LatLng(mFilterLocations.get(0).getLatitude(),
                                        mFilterLocations.get(0).getLongitude());

                                LatLng dest = new LatLng(mFilterLocations.get(mFilterLocations.size() - 1).getLatitude(),
                                        mFilterLocations.get(mFilterLocations.size() - 1).getLongitude());

                                Intent intent = new Intent(mContext, TimelineDetailActivity.class);
                                TimelineHistory timelineHistory = new TimelineHistory();
                                timelineHistory.setStartPt(origin);
                                timelineHistory.setEndPt(dest);
                                timelineHistory.setLocationDataList(mFilterLocations);
                                timelineHistory.setTimestamp(mFilterLocations.get(0).getTimestamp());
                                SpointApplication.mSelectedTimelineHistory = timelineHistory;
                                mContext.startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(R.anim.from_right_in,
                                        R.anim.from_left_out);
                            }
                        }
                    }
                });
                AppCompatImageView front_date = view.findViewById(R.id.front_date);
                // Same behaviour as tapping the address above.
                front_date.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mFilterLocations.size() > 0) {
                            {
                                LatLng origin = new LatLng(mFilterLocations.get(0).getLatitude(),
                                        mFilterLocations.get(0).getLongitude());

                                LatLng dest = new LatLng(mFilterLocations.get(mFilterLocations.size() - 1).getLatitude(),
                                        mFilterLocations.get(mFilterLocations.size() - 1).getLongitude());

                                Intent intent = new Intent(mContext, TimelineDetailActivity.class);
                                TimelineHistory timelineHistory = new TimelineHistory();
                                timelineHistory.setStartPt(origin);
                                timelineHistory.setEndPt(dest);
                                timelineHistory.setLocationDataList(mFilterLocations);
                                timelineHistory.setTimestamp(mFilterLocations.get(0).getTimestamp());
                                SpointApplication.mSelectedTimelineHistory = timelineHistory;
                                mContext.startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(R.anim.from_right_in,
                                        R.anim.from_left_out);
                            }
                        }
                    }
                });
                // Fills the address and status line; it must come after mLocalityName and
                // mLocalityTime are bound just above.
                setTimeLineTime();


            } catch (Exception ex) {
                // Any failure while filling the header, image loading included, is printed and
                // leaves the rest of the header unfilled, including the locality click handlers if
                // it fails before they are set.
                ex.printStackTrace();
            }

        }

    }

    /**
     * Fills the address from a reverse geocode of the stored coordinates, then chooses the status
     * line. Location on and updated within two days shows moving or stationary; anything else
     * shows off, with a since-time when a timestamp exists. The window is 2 × 24 × 3600 × 1000 =
     * 172,800,000 ms, which fits in an int. Example: location on but last updated 49 hours ago
     * shows as off, in red.
     */
    private void setTimeLineTime() {
        // The geocoder runs synchronously on the calling thread, which is the main thread both
        // from init and from the LiveData observer.
        getAddressFromLocation(this.mUser.getLatitude(), this.mUser.getLongitude());
        if (this.mUser.isLocationOn() && mUser != null &&
                this.mUser.getLocationTimeStamp() > (System.currentTimeMillis() - (2 * 24 * 3600 * 1000))) {
            if (this.mUser.isMoving()) {
                // Moving and stationary share the text colour and differ only in wording and the
                // leading circle icon.
                mLocalityTime.setText(String.format("Moving from %s", Common.getDateStrAgo(this.mUser.getLocationTimeStamp(), System.currentTimeMillis())));
                mLocalityTime.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grayish_blue));
                mLocalityTime.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.circle_moving), null, null, null);
            } else {
                mLocalityTime.setText(String.format("Stationary from %s", Common.getDateStrAgo(this.mUser.getLocationTimeStamp(), System.currentTimeMillis())));
                mLocalityTime.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grayish_blue));
                mLocalityTime.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.circle_stationary), null, null, null);
            }
        } else {
            // A timestamp of zero or below means the time is unknown, so only the bare "Location
            // Off" text is shown.
            if (this.mUser.getLocationTimeStamp() > 0)
                mLocalityTime.setText(String.format("Location Off since %s", Common.getDateStrAgo(this.mUser.getLocationTimeStamp(), System.currentTimeMillis())));
            else
                mLocalityTime.setText("Location Off");
            mLocalityTime.setTextColor(ContextCompat.getColor(mContext, R.color.new_red));
            mLocalityTime.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.circle_location_off), null, null, null);
        }
    }

    /**
     * Shows the bio, profession and interest sections only when the matching field is present, and
     * turns the divider back on if any section shows. Presence is checked on mApp.mUser while
     * professions and interests are read from mUser, the same object after the assignments in this
     * class. Lists are joined with ", ", so ["Design", "Music"] becomes "Design, Music".
     */
    private void initAdditionalContainer(View root) {
        try {
            if (mUser != null) {
                View bio_view_line = root.findViewById(R.id.bio_line);
                // The divider is hidden first and re-shown by whichever section turns out to be
                // visible.
                bio_view_line.setVisibility(View.GONE);

                RelativeLayout bio_container = root.findViewById(R.id.bio_container);
                if (Utilities.has(this.mApp.mUser.getBio())) {
                    AppCompatTextView bio = root.findViewById(R.id.bio_name);
                    bio.setText(this.mApp.mUser.getBio());
                    bio_container.setVisibility(View.VISIBLE);
                    bio_view_line.setVisibility(View.VISIBLE);
                } else
                    bio_container.setVisibility(View.GONE);

                RelativeLayout professional_container = root.findViewById(R.id.professional_container);
                if (Utilities.has(this.mApp.mUser.getProfession())) {
                    AppCompatTextView professional_txt = root.findViewById(R.id.professional_name);
                    StringBuilder professions = new StringBuilder();
                    int count = 0;
                    // count is only used to skip the separator before the first item.
                    for (String profession : mUser.getProfession()) {
                        if (count != 0) {
                            professions.append(", ");
                        }
                        professions.append(profession);
                        count++;
                    }
                    professional_txt.setText(professions.toString());
                    professional_container.setVisibility(View.VISIBLE);
                    bio_view_line.setVisibility(View.VISIBLE);
                } else
                    professional_container.setVisibility(View.GONE);

                RelativeLayout interest_container = root.findViewById(R.id.interest_container);
                if (Utilities.has(this.mApp.mUser.getInterests())) {
                    AppCompatTextView interest_txt = root.findViewById(R.id.interest_name);
                    StringBuilder interests = new StringBuilder();
                    int count = 0;
                    for (String interest : mUser.getInterests()) {
                        if (count != 0) {
                            interests.append(", ");
                        }
                        interests.append(interest);
                        count++;
                    }
                    interest_txt.setText(interests.toString());
                    interest_container.setVisibility(View.VISIBLE);
                    bio_view_line.setVisibility(View.VISIBLE);
                } else
                    interest_container.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSocialContainer(View root) {
        try {


            RelativeLayout container = root.findViewById(R.id.connect_me_container);

            RelativeLayout facebookContainer = root.findViewById(R.id.facebookContainer);
            RelativeLayout instagramContainer = root.findViewById(R.id.instagramContainer);
            RelativeLayout linkedinContainer = root.findViewById(R.id.linkedinContainer);
            RelativeLayout twitterContainer = root.findViewById(R.id.twitterContainer);

            if (Utilities.has(this.mApp.mUser.getFacebookPublicProfile()) && (mApp.mUser.getFacebookPublicProfile().startsWith("http://") || mApp.mUser.getFacebookPublicProfile().startsWith("https://"))) {
                facebookContainer.setVisibility(View.VISIBLE);
                facebookContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mApp.mUser.getFacebookPublicProfile()));
                        startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    }
                });

            } else {
                facebookContainer.setVisibility(View.GONE);
            }

            if (Utilities.has(this.mApp.mUser.getInstagramPublicProfile()) && (mApp.mUser.getInstagramPublicProfile().startsWith("http://") || mApp.mUser.getInstagramPublicProfile().startsWith("https://"))) {
                instagramContainer.setVisibility(View.VISIBLE);
                instagramContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mApp.mUser.getInstagramPublicProfile()));
                        startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    }
                });
            } else {
                instagramContainer.setVisibility(View.GONE);
            }

            if (Utilities.has(this.mApp.mUser.getLinkedInPublicProfile()) && (mApp.mUser.getLinkedInPublicProfile().startsWith("http://") || mApp.mUser.getLinkedInPublicProfile().startsWith("https://"))) {
                linkedinContainer.setVisibility(View.VISIBLE);
                linkedinContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mApp.mUser.getLinkedInPublicProfile()));
                        startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    }
                });
            } else {
                linkedinContainer.setVisibility(View.GONE);
            }
            if (Utilities.has(this.mApp.mUser.getTwitterPublicProfile()) && (mApp.mUser.getTwitterPublicProfile().startsWith("http://") || mApp.mUser.getTwitterPublicProfile().startsWith("https://"))) {
                twitterContainer.setVisibility(View.VISIBLE);
                twitterContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mApp.mUser.getTwitterPublicProfile()));
                        startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    }
                });
            } else {
                twitterContainer.setVisibility(View.GONE);
            }
            // Visibility set in the four branches above is what decides whether the outer block
            // shows.
            if (facebookContainer.getVisibility() == View.GONE && instagramContainer.getVisibility() == View.GONE && linkedinContainer.getVisibility() == View.GONE && twitterContainer.getVisibility() == View.GONE) {
                container.setVisibility(View.GONE);
            } else
                container.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a horizontal list with an empty adapter that observeSetLocations fills later. With no
     * signed-in user nothing is set up, so the container, list and adapter fields stay null.
     */
    private void initRecyclerView(View view) {
        try {
            if (mApp.mUser != null) {
                this.mSetLocationsContainer = view.findViewById(R.id.location_container);
                this.mSetLocationsContainer.setVisibility(View.GONE);
                mProfileLocationRV = view.findViewById(R.id.location_rv);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                        RecyclerView.HORIZONTAL, false);
                mProfileLocationRV.setLayoutManager(layoutManager);

                this.mSetLocationsAdapter = new ProfileLocationListAdapter(
                        new ArrayList<>(),
                        mContext,
                        true,
                        this, mApp.mUser);
                mProfileLocationRV.setAdapter(mSetLocationsAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void getAddressFromLocation(double latitude, double longitude) {
        // Locale.ENGLISH asks for address text in English whatever the device locale is.
        Geocoder geocoder = new Geocoder(mContext, Locale.ENGLISH);
        try {
            // getFromLocation is a blocking call on the caller's thread and asks for at most one
            // result. A null or empty result (no Geocoder backend) or an IOException leaves the
            // previous address text in place.
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);
                // Only the first line of the first address is shown.
                mLocalityName.setText(address.getAddressLine(0));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the user record for the signed-in uid, not for mUser's id; the result arrives
     * through observeUserInfo.
     */
    public void getUser() {
        profileViewModel.getCurrentUserInfo((authRepository.getCurrentUid()));
    }

    /**
     * Each value replaces both mApp.mUser and mUser, so the rest of the app sees the refreshed
     * record too; a null value also clears mApp.mUser and skips the updates. An existing pin is
     * moved, otherwise origin is set and the pin drawn. The "Updated" and status texts are
     * refreshed every time.
     */
    private void observeUserInfo() {
        profileViewModel.getUserInfo().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User user) {
                mApp.mUser = user;
                mUser = user;
                if (mUser != null) {
                    LatLng latLng = new LatLng(mUser.getLatitude(), mUser.getLongitude());

                    // The pin is only created once here; later updates move the same Marker
                    // object.
                    if (marker != null) {
                        marker.setPosition(latLng);
                    }else {
                        setupLocation();
                        userlocation();
                    }
                    if (mUser.getLocationTimeStamp() > 0) {
                        // Show last location updated time
                        String diff = Common.getDateStr(mUser.getLocationTimeStamp(), System.currentTimeMillis());
                        time.setText("Updated " + diff);
                    }
                    setTimeLineTime();

                }
            }
        });
    }

    /**
     * Also keyed by the signed-in uid; results arrive through observeSetLocations.
     */
    private void getSetLocationsByUser() {
        profileViewModel.loadSetLocations((authRepository.getCurrentUid()));
    }

    /**
     * Draws saved-place markers first, then shows the strip only when the list is non-empty.
     * Because showPolyLine clears the map and then requests saved places again, this observer is
     * what puts their markers back after each redraw.
     */
    private void observeSetLocations() {
        profileViewModel.getSetLocations().observe(getViewLifecycleOwner(), new Observer<List<LocationData>>() {
            @Override
            public void onChanged(List<LocationData> list) {

                showSetLocations(mUser, list);
                if (list.size() > 0) {
                    mSetLocationsContainer.setVisibility(View.VISIBLE);
                    mSetLocationsAdapter.setLocationList(list);
                    mProfileLocationRV.setAdapter(mSetLocationsAdapter);
                } else {
                    mSetLocationsContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * For each saved place, picks a badge from the first keyword found in the lower-cased name, in
     * the order written, so "Home office" gets the home badge and "Parking" the park badge.
     * "hotel" and "restaurant" share one badge; any other name gets the generic one. A centred
     * icon and a circle of the place's radius are added on top of what the map already shows.
     */
    public void
    showSetLocations(User user,
                     List<LocationData> locationList) {
        try {

            for (LocationData item : locationList) {
                LatLng origin = new LatLng(item.getLatitude(), item.getLongitude());
                if (mMap != null) {
                    // Nothing is drawn while mMap is null; onMapReady requests the places again
                    // once the map exists.
                    IconGenerator iconFactory = new IconGenerator(mContext);
                    int contentSize = mContext.getResources().getDimensionPixelSize(R.dimen.padd_5);
                    Drawable drawable = null;
                    if (item.getLocationName().toLowerCase().contains("home")) {
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.map_home_marker_badge_circle, null);
                    } else if (item.getLocationName().toLowerCase().contains("office")) {
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.map_office_marker_badge_circle, null);
                    } else if (item.getLocationName().toLowerCase().contains("hotel")) {
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.map_restaurant_marker_badge_circle, null);
                    } else if (item.getLocationName().toLowerCase().contains("coffee") || item.getLocationName().toLowerCase().contains("cafe")) {
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.map_cafe_marker_badge_circle, null);
                    } else if (item.getLocationName().toLowerCase().contains("gym")) {
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.map_gym_marker_badge_circle, null);
                    } else if (item.getLocationName().toLowerCase().contains("restaurant")) {
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.map_restaurant_marker_badge_circle, null);
                    } else if (item.getLocationName().toLowerCase().contains("college")) {
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.map_college_marker_badge_circle, null);
                    } else if (item.getLocationName().toLowerCase().contains("grocery store")) {
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.map_grocery_store_marker_badge_circle, null);
                    } else if (item.getLocationName().toLowerCase().contains("favourite")) {
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.map_favorite_marker_badge_circle, null);
                    } else if (item.getLocationName().toLowerCase().contains("shopping")) {
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.map_shopping_marker_badge_circle, null);
                    } else if (item.getLocationName().toLowerCase().contains("park")) {
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.map_park_marker_badge_circle, null);
                    } else if (item.getLocationName().toLowerCase().contains("fun place")) {
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.map_bar_marker_badge_circle, null);
                    } else {
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.map_other_marker_badge_circle, null);
                    }
                    iconFactory.setBackground(drawable);
                    // An empty square view of padd_5 pixels is the icon content, so the badge
                    // drawable alone gives the icon its look.
                    View view = new View(mContext);
                    view.setLayoutParams(new ViewGroup.LayoutParams(contentSize, contentSize));
                    iconFactory.setContentView(view);

                    Bitmap iconBitmap = iconFactory.makeIcon();
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(iconBitmap);

                    // Anchor 0.5, 0.5 centres the badge on the point instead of hanging it above
                    // it like a pin.
                    mMap.addMarker(new MarkerOptions()
                            .position(origin)
                            .icon(icon)
                            .anchor(0.5f, 0.5f)
                            .title(item.getLocationName()));

                    // CircleOptions radius is in metres, so the circle shows the place's area at
                    // its real size on the map.
                    mMap.addCircle(new CircleOptions()
                            .center(origin)
                            .radius(item.getRadius())
                            .strokeWidth(5.0f)
                            .strokeColor(ContextCompat.getColor(mContext, R.color.geofence_circle_stroke_transparent_color))
                            .fillColor(ContextCompat.getColor(mContext, R.color.full_transparent_color))
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getFollowers() {
        profileViewModel.getFollower(authRepository.getCurrentUid());
    }

    /**
     * Shows the number of follower entries on the toolbar badge and reveals the message icon; a
     * null or empty list hides both, keeping their space because INVISIBLE is used.
     */
    private void observeFollower() {
        profileViewModel.getAllFollower().observe(getViewLifecycleOwner(), new Observer<List<ContactRequest>>() {
            @Override
            public void onChanged(List<ContactRequest> list) {
                mfollowersList = list;
                if (mfollowersList != null && mfollowersList.size() > 0) {
                    badgeText.setText(String.valueOf(mfollowersList.size()));
                    msgIcon.setVisibility(View.VISIBLE);
                    badgeText.setVisibility(View.VISIBLE);

                } else {
                    msgIcon.setVisibility(View.INVISIBLE);
                    badgeText.setVisibility(View.INVISIBLE);
                }
            }
        });

    }
    /**
     * Makes the same ViewModel call as getFollowers; observeFollowerCount reads the count that
     * results.
     */
    private void getFollowersCount() {
        profileViewModel.getFollower(authRepository.getCurrentUid());
    }

    private void getFollowingCount() {
        profileViewModel.getFollowing(authRepository.getCurrentUid());
    }

    /**
     * Counts from 1 to 9 are zero-padded to two digits, so 7 shows as "07" and 12 as "12"; zero or
     * a negative count shows "0".
     */
    private void observeFollowingCount() {
        profileViewModel.getFollowingCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                if (count>0) {

                    if(count>9) {
                        following_count.setText(String.valueOf(count));
                    }else{
                        following_count.setText("0"+count);
                    }

                }else{
                    following_count.setText(String.valueOf(0));
                }
            }
        });
    }

    /**
     * Same padding rule as the following count: 3 shows as "03", 0 as "0".
     */
    private void observeFollowerCount() {
        profileViewModel.getFollowerCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                if (count>0){

                    if(count>9) {
                        followers_count.setText(String.valueOf(count));
                    }else{
                        followers_count.setText("0"+count);
                    }

                } else{
                    followers_count.setText(String.valueOf(0));
                }
            }
        });
    }

    /**
     * Applies a map style from a saved preference: 2 night, 1 retro, 0 standard. Any other value
     * leaves isSet false and logs a failure. setMapStyle returns false when the style JSON cannot
     * be parsed.
     */
    private void setupMode() {
        try {
            if (mApp == null && mMap == null)
                return;
            boolean isSet = false;
            // The preference key is a string resource, and 0, the standard style, is the default
            // when nothing is saved.
            int mapSetting = SharedPrefs.loadPref(mContext, mContext.getResources().getString(R.string.display_setting), 0);
            if (mapSetting == 2) {
                isSet = mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.nightstyle));
            } else if (mapSetting == 1) {
                isSet = mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.retrostyle));
            } else if (mapSetting == 0) {
                isSet = mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.standardstyle));
            }
            if (!isSet) {
                Log.e(TAG, "Style parsing failed.");
            } else {
                Log.e(TAG, "Style parsing success.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
/**
 * The user's pin, kept so observeUserInfo can move it instead of adding another.
 */
Marker marker;
    /**
     * Draws the user pin at origin and moves the camera. With an image URL the pin is the cached
     * picture in a circle on a white pin background, rendered by IconGenerator; if no cached file
     * exists, no pin is added at all. Without a URL a plain white pin is used.
     */
    private void userlocation() {
        try {
            if (mMap != null && mUser != null && Utilities.has(mUser.getLatitude()) && Utilities.has(mUser.getLongitude())) {
                // origin is the user's position, or the end of the chosen range (showPolyLine).
                LatLng latLng = origin;
                if (mUser.getImageUrl() != null) {
                        final String userId = mUser.getId();
                        String imgName = Uri.parse(mUser.getImageUrl()).getQueryParameter("token");
                        if (imgName == null || imgName.isEmpty())
                            imgName = userId;
                        File f = mContext.getFileStreamPath(imgName + ".png");
                        if (f.exists()) {
                            IconGenerator iconFactory = new IconGenerator(mContext);

                            CircleImageView circleImageView = new CircleImageView(mContext);
                            int width = (int) getResources().getDimension(R.dimen.custom_profile_image_width);
                            int height = (int) getResources().getDimension(R.dimen.custom_profile_image_height);
                            circleImageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                            circleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            Drawable circle = ContextCompat.getDrawable(mContext, R.drawable.map_pin_white);
                            circleImageView.setBackground(circle);
                            int mPaddingSides = (int) getResources().getDimension(R.dimen.padd_10);
                            int extraPadding = (int) getResources().getDimension(R.dimen.padd_22);

                            // The bottom padding, padd_22, is larger than the others, padd_10, so
                            // the photo sits higher inside its background.
                            circleImageView.setPadding(mPaddingSides, mPaddingSides, mPaddingSides, extraPadding);
                            Bitmap bitmap = null;
                            DownloadsImage downloadsImage = new DownloadsImage(mContext, imgName);
                            bitmap = downloadsImage.loadImageBitmap(mUser.getDeviceType(), mUser.getImageUrl());

                            // Falls back to Glide on the URL when no cached bitmap can be read.
                            if (bitmap != null)
                                circleImageView.setImageBitmap(bitmap);
                            else
                                Glide.with(mContext).load(mUser.getImageUrl()).thumbnail(0.1f)
                                        .placeholder(R.drawable.ic_placeholder).into(circleImageView);
                            iconFactory.setContentView(circleImageView);
                            // A null background drops IconGenerator's default bubble so only the
                            // circle view is rendered.
                            iconFactory.setBackground(null);
                            Bitmap iconBitmap = iconFactory.makeIcon();
                            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(iconBitmap);
                            marker = mMap.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .icon(icon));

                        }
                } else {
                    marker =mMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_white)));
                }

                // With two or more filtered points the camera centres on the box spanned by the
                // first and last point. getBoundsZoomLevel is retried with the points swapped when
                // it gives 0, and a level below 4 falls back to the default 13. Example: a
                // computed 2 shows the box centre at 13, a computed 15 at 15.
                if (mFilterLocations.size() > 1) {
                    LatLngBounds bounds;
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

                    // Only the first and last points enter the bounds; the points between them do
                    // not affect the camera.
                    LatLng origin = new LatLng(mFilterLocations.get(0).getLatitude(),
                            mFilterLocations.get(0).getLongitude());

                    LatLng dest = new LatLng(mFilterLocations.get(mFilterLocations.size() - 1).getLatitude(),
                            mFilterLocations.get(mFilterLocations.size() - 1).getLongitude());
                    boundsBuilder.include(origin);
                    boundsBuilder.include(dest);
                    int zoomLevel = Common.getBoundsZoomLevel(origin, dest, Common.getScreenWidth(), R.dimen.padd_200);
                    if (zoomLevel == 0) {
                        zoomLevel = Common.getBoundsZoomLevel(dest, origin, Common.getScreenWidth(), R.dimen.padd_200);
                    }
                    if (zoomLevel < 4) {
                        bounds = boundsBuilder.build();
                        // this.zoomLevel is the field, 13 by default, not the local value computed
                        // above.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), this.zoomLevel));
                    } else {
                        bounds = boundsBuilder.build();
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), zoomLevel));
                    }
                } else {
                    // With one or no filtered points the camera centres on the field origin at the
                    // default zoom.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(origin, this.zoomLevel));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Views are told apart by reference, which works because each field holds the instance
     * registered in init. The message icon and both containers require mUser to have a non-empty
     * full name, otherwise Common.addMoreInfos is shown; the badge opens requests without that
     * check. The containers send the user id and a title constant, and also set
     * SpointApplication.mSelectedUser.
     */
    @Override
    public void onClick(View v) {
        if (v == msgIcon) {
            try {
                if (this.mUser != null && this.mUser.getFullname() != null && this.mUser.getFullname().length() > 0) {
                    Intent intent = new Intent(mContext, RequestsActivity.class);
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.from_right_in,
                            R.anim.from_left_out);
                } else {
                    Common.addMoreInfos(mContext);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == badgeText) {
            Intent intent = new Intent(mContext, RequestsActivity.class);
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
        } else if (v == followers_container) {
            if (mUser != null && this.mUser.getFullname() != null && this.mUser.getFullname().length() > 0) {
                Intent intent = new Intent(mContext, ContactsActivity.class);
                intent.putExtra("userid", this.mUser.getId());
                intent.putExtra(Constants.SCREEN_TITLE, Constants.FIREBASE_FOLLOWERS_PATH);
                SpointApplication.mSelectedUser = mUser;
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            } else {
                Common.addMoreInfos(mContext);
            }
        }
        else if (v == following_container) {
            if (mUser != null && this.mUser.getFullname() != null && this.mUser.getFullname().length() > 0) {
                Intent intent = new Intent(mContext, ContactsActivity.class);
                intent.putExtra("userid", this.mUser.getId());
                intent.putExtra(Constants.SCREEN_TITLE, Constants.FIREBASE_FOLLOWING_PATH);
                SpointApplication.mSelectedUser = mUser;
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            } else {
                Common.addMoreInfos(mContext);
            }
        }

    }

    /**
     * Styles the map, then for self or a friend places the pin and camera, and finally asks again
     * for the timeline, saved places and user, since results that arrived before the map existed
     * drew nothing.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (mMap == null) {
            return;
        }
        setupMode();

        if(isFriends || isSameUser){ // Friends in the list
            // Zoom buttons are hidden; the map is still zoomable by gesture.
            mMap.getUiSettings().setZoomControlsEnabled(false);
            // setMyLocationEnabled needs location permission, so it is only called when fine and
            // coarse are both granted; turning it off leaves the custom pin as the only position
            // marker.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                mMap.setMyLocationEnabled(false);
            }

            setupLocation();
            userlocation();

        }

        // The timeline is requested for every profile, not only self or friends, so the trail can
        // be drawn even when the pin is not.
        getTimeLine();
        if (isFriends || isSameUser) {
            if(this.mUser != null){
                getSetLocationsByUser();
                getUser();
            }
        }
    }


    /**
     * Sets origin to the user's stored coordinates; both branches assign the same value, so the
     * conditions only make it a no-op when mMap or mUser is null.
     */
    private void setupLocation() {
        try {
            if (mMap != null) {
                if (mUser != null && Utilities.has(mUser.getLatitude())) {
                    this.origin = new LatLng(mUser.getLatitude(), mUser.getLongitude());
                } else if (mUser != null) {
                    this.origin = new LatLng(mUser.getLatitude(), mUser.getLongitude());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyed by the signed-in uid and mSelectedTimelineDate; results arrive through
     * observeTimeLine.
     */
    private void getTimeLine() {
        profileViewModel.getUserTimeLine((authRepository.getCurrentUid()), mSelectedTimelineDate);
    }

    /**
     * A new list becomes both mLocations and mFilterLocations, the same object, and is drawn at
     * once; then the seek bar range and labels are set from its first and last timestamps. A null
     * list shows "No Data Found", while an empty list draws nothing and leaves the bar as it was.
     */
    private void observeTimeLine() {
        profileViewModel.getTimeLines().observe(getViewLifecycleOwner(), new Observer<List<LocationData>>() {
            @Override
            public void onChanged(List<LocationData> locationList) {
                if(locationList != null){
                    mLocations = locationList;
                    mFilterLocations = mLocations;
                    showPolyLine();
                    if(mLocations.size() > 0){
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first item's timestamp becomes the range minimum and the
                                // last item's the maximum, which assumes the list is ordered by
                                // time.
                                mRangeSeekBar.setRangeValues(Long.valueOf(mLocations.get(0).getTimestamp()), Long.valueOf(mLocations.get(mLocations.size() - 1).getTimestamp()));
                                String minFrmtDt = Common.getDate(mLocations.get(0).getTimestamp(), "EEE hh:mm a MMM d, yyyy");
                                String maxFrmtDt = Common.getDate(mLocations.get(mLocations.size() - 1).getTimestamp(), "hh:mm a");
                                try {
                                    mRangeSeekBarMinValue.setText(Common.formatToYesterdayOrToday(minFrmtDt));
                                    mRangeSeekBarMaxValue.setText(maxFrmtDt);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    mApp.makeText("No Data Found");
                }

            }
        });


    }




    /**
     * Rebuilds the map for the current filtered range: a geodesic blue polyline, 5 pixels wide,
     * through every point in order, the user pin at the last point, and a visible seek bar.
     * Example: for points A, B, C the line runs A, B, C and the pin lands on C. Saved places are
     * then requested again so their markers return.
     */
    private void showPolyLine() {
        try {
            if (mFilterLocations != null && mFilterLocations.size() > 0) {
                if (mMap != null) {
                    PolylineOptions polyOptions = new PolylineOptions();
                    polyOptions.width(5);
                    polyOptions.color(Color.BLUE);
                    polyOptions.geodesic(true);
                    for (int i = 0; i < mFilterLocations.size(); i++) {
                        LocationData location = mFilterLocations.get(i);
                        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                        polyOptions.add(point);
                    }
                    // clear removes earlier markers, circles and lines, so it must come before the
                    // pin and line are added, or they would be wiped too.
                    mMap.clear();
                    // Only the marker moves to the last point of the selected range: mUser is the
                    // same object as mApp.mUser, which keeps the live position.
                    origin = new LatLng(mFilterLocations.get(mFilterLocations.size() - 1).getLatitude(),
                            mFilterLocations.get(mFilterLocations.size() - 1).getLongitude());
                    userlocation();

                    mMap.addPolyline(polyOptions);
                    mRangeSeekBar.setVisibility(View.VISIBLE);
                    mRangeSeekBarContainer.setVisibility(View.VISIBLE);

                    // Saved-place markers were removed by clear above; reloading them lets
                    // observeSetLocations draw them again.
                    if(isFriends || isSameUser){ // Friends in the list
                        if(this.mUser != null)
                            getSetLocationsByUser();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Builds a short Firebase Dynamic Link to the given user's profile and opens a share chooser
     * whose body contains it. It returns early unless both the signed-in user and the target have
     * non-empty ids. The subject says the profile is one's own when the ids match ignoring case,
     * otherwise it names the target; on failure nothing is shown.
     */
    private void shareApp(final User user) {

        if (mApp.mUser == null || mApp.mUser.getId() == null || mApp.mUser.getId().isEmpty() || user == null || user.getId() == null || user.getId().isEmpty())
            return;
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://share.example?user_profile=" + user.getId()))
                .setDomainUriPrefix("https://links.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.torleria.spointApp").build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID").setAppStoreId("YOUR_APP_STORE_ID").build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        // The short link is placed in the message body after the subject sentence.
                        Uri shortLink = task.getResult().getShortLink();
                        task.getResult().getPreviewLink();

                        String messageBody, subject;
                        if (mApp.mUser.getId().equalsIgnoreCase(user.getId()))
                            subject = User.toCamelCase(mApp.mUser.getFullname()) + " is sharing self profile" + " with you.";
                        else
                            subject = User.toCamelCase(mApp.mUser.getFullname()) + " is sharing " + User.toCamelCase(user.getFullname()) + "'s profile" + " with you.";
                        messageBody = subject + "\n Please check it out : " + shortLink;

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
                        // The chooser is titled with the subject, and the same subject is also
                        // sent as EXTRA_SUBJECT.
                        mContext.startActivity(Intent.createChooser(shareIntent, subject));
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });

    }



    /**
     * By the time onDestroy runs, observers tied to the view lifecycle have already been removed;
     * the ViewModel's onCleared is then invoked directly.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        profileViewModel.onCleared();
    }

    /**
     * Whatever the adapter reports through this callback is ignored on this screen.
     */
    @Override
    public void showSetLocation(LocationData location) {

    }
}
