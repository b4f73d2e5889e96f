/*
 * Shows the signed-in user's circles and their members on a Google map, with a horizontal strip of
 * member cards under it. onViewCreated finds the views, registers observers and asks the view
 * model for the user's groups. The group observer picks a selected group and requests its member
 * data; the member observer then fills the static list mLocationFilterUsers, which both the card
 * adapter and the marker code (showUsersOnMap, addItems, PersonRenderer) read. Static fields keep
 * the selected group, its title and icon URL across fragment instances, so a recreated fragment
 * starts from the previous choice. Location fixes push the user's position to the application when
 * it moved more than 50 metres, and the map style saved in SharedPrefs as 0, 1 or 2 is applied by
 * setupMode once the map is ready.
 */
package com.torleria.spointApp.ui.main.home;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.FacebookSdk;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.adapter.HomeFriendsScrollAdapter;
import com.torleria.spointApp.adapter.NewGroupAdapter;
import com.torleria.spointApp.custom.CustomClusterManager;
import com.torleria.spointApp.custom.DownloadsImage;
import com.torleria.spointApp.custom.GlideCircleTransform;
import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.interfaces.AddCircleCallBack;
import com.torleria.spointApp.interfaces.GroupCallBack;
import com.torleria.spointApp.ui.circle.ChooseCircleNameActivity;
import com.torleria.spointApp.ui.circle.createCircle.CreateCircleActivity;
import com.torleria.spointApp.ui.circle.joinCircle.JoinCircleActivity;
import com.torleria.spointApp.ui.faq.FaqActivity;
import com.torleria.spointApp.ui.group.groupDetail.GroupDetailActivity;
import com.torleria.spointApp.ui.location.setLocationMap.SetLocationMapActivity;
import com.torleria.spointApp.ui.notification.NotificationsActivity;
import com.torleria.spointApp.ui.sos.SOSActivity;
import com.torleria.spointApp.ui.subscription.NewSubscriptionActivity;
import com.torleria.spointApp.ui.userprofile.UserProfileActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.SharedPrefs;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import dagger.android.support.DaggerFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Serves as map-ready callback, listener for the four cluster events, LocationListener and
 * GroupCallBack for NewGroupAdapter, so all of those events arrive on this one instance; several
 * of the overrides below have empty bodies.
 */
public class HomeFragment extends DaggerFragment implements OnMapReadyCallback, ClusterManager.OnClusterClickListener<User>, ClusterManager.OnClusterInfoWindowClickListener<User>, ClusterManager.OnClusterItemClickListener<User>, ClusterManager.OnClusterItemInfoWindowClickListener<User>, LocationListener, GroupCallBack, GoogleMap.SnapshotReadyCallback {
    public static final String TAG = "HomeFragment";
    /**
     * Set in setupLocation only when a location fix and the map both exist; while it stays null,
     * showUsersOnMap skips its camera move.
     */
    private LatLng origin = null;
    private SpointApplication mApp;
    /**
     * Rebuilt on every showUsersOnMap call that has users to draw; PersonRenderer's constructor
     * passes this field to its superclass, so it must be assigned before the renderer is created.
     */
    private CustomClusterManager<User> mClusterManager;
    private Context mContext;
    private HomeViewModel homeViewModel;
    private boolean isFirstTimeRefreshed = false;
    private Location mLocation;
    private GoogleMap mMap;
    /**
     * Written by onScrolled and read when the strip comes to rest, to choose between the last and
     * the first completely visible card.
     */
    private boolean scrollLeftToRight;
    /**
     * True when the static member list already held users at onViewCreated, meaning an earlier
     * instance filled it; it gates the automatic one-card scroll of the strip.
     */
    private boolean isStaticListHasData = false;
    /**
     * Pixel size of dimension padd_150, used as the distance of the automatic horizontal
     * smoothScrollBy.
     */
    private int mCardTileDimension;
    private RecyclerView mUserRecyclerView;
    private HomeFriendsScrollAdapter mHomeFriendsScrollAdapter;
    /**
     * Appended to by the member observer on each emission and never cleared in this class, so it
     * grows with every update.
     */
    public static List<User> mFriends = new ArrayList<>();
    /**
     * The single list that the card adapter, the marker code and the scroll listener all read; it
     * is changed in place with clear and addAll because the adapter was built with this same
     * reference.
     */
    public static List<User> mLocationFilterUsers = new ArrayList<>();
    /**
     * An empty title means no group has been chosen from the dropdown; the group observer then
     * falls back to the first kept group.
     */
    public static String mSelectedGroupTitle = "", mSelectedGroupIconUrl = "";
    /**
     * Read when the add card is tapped and when the member observer decides whether to append the
     * add-friends placeholder.
     */
    public static NewGroup mSelectedGroupData = new NewGroup();
    private AppCompatTextView mSelectedGroupText;
    private AppCompatImageView mSelectedGroupIcon;
    private AppCompatImageView mGroupDropDown;
    private RelativeLayout circleContainer;
    private String defaultGroupImage = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Spoint-ProdDatabase%2FgroupImage%2Ffamily.png?alt=media&token=YOUR_DOWNLOAD_TOKEN";
    private boolean createGroupForOnce = false;

    /**
     * Zoom used for every camera move to a single point: the user's own position, origin, or the
     * card that was scrolled to.
     */
    public static float zoomLevel = 13;

    /** Each drawn user's marker position: the user's own, shifted slightly. */
    private final Map<User, LatLng> mMarkerPositions = new HashMap<>();

    /**
     * Injected by Dagger through DaggerFragment before onViewCreated, where it builds
     * homeViewModel.
     */
    @Inject
    ViewModelProviderFactory providerFactory;
    private AppCompatTextView mNotificationBadge;

    /**
     * Supplies the current uid for loading the user, the notification badge and the saved places.
     */
    @Inject
    public AuthRepository authRepository;

    private LocationManager locationManager;

    /**
     * Minimum time in milliseconds between location updates passed to requestLocationUpdates.
     */
    private static final long MIN_TIME = 10000L;
    /**
     * Minimum distance in metres between location updates passed to requestLocationUpdates.
     */
    private static final float MIN_DISTANCE = 100;
    /**
     * Replaced by a new list on every group emission; onResume treats an empty list as the user
     * having no circles.
     */
    public static List<NewGroup> newGroupList = new ArrayList<NewGroup>();
    private RecyclerView mNewGroupList;
    private NewGroupAdapter mNewGroupAdapter;
    private RelativeLayout mGroupEmptyContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold the child SupportMapFragment with id map and every view id looked
        // up in onViewCreated and setupFAB.
        return inflater.inflate(R.layout.map, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hosting activity; several click handlers cast it to Activity for
        // overridePendingTransition.
        mContext = getActivity();
        mApp = SpointApplication.getInstance();
        Common.setStatusBarTranslucent(mContext);
        // Loads the current user into the application; the handlers below read mApp.mUser and
        // guard against it being null.
        mApp.getUser(authRepository.getCurrentUid());
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        // Checked before any observer clears the static list, so it reflects what a previous
        // instance left behind.
        if(mLocationFilterUsers!=null && mLocationFilterUsers.size()>0){
            isStaticListHasData = true;
        }
        mCardTileDimension = (int) mContext.getResources().getDimension(R.dimen.padd_150);
        // The view model is scoped to this fragment's store, and every observer below attaches to
        // its LiveData.
        homeViewModel = new ViewModelProvider(getViewModelStore(), providerFactory).get(HomeViewModel.class);
        mSelectedGroupText = view.findViewById(R.id.search_text);
        mSelectedGroupIcon = view.findViewById(R.id.groups_pic);
        mGroupDropDown = view.findViewById(R.id.group_drop_down);
        // Order matters: the group title and icon views found above are used here, setGroupAdapter
        // must run before observeGroupList because that observer uses the adapter and the empty
        // container, and each observer is registered before the matching load call.
        setUpUserRecyclerView(view);
        setupLocation();
        setupFAB(view);
        navigateToSearchUsersScreen();
        setChatBadge();
        observeUserInfo();
        observeGroupUserList();
        setGroupAdapter(view);
        observeGroupList();
        getGroupsByUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the static group list is empty the screen is reset to the no-circle state: only the
        // user's own card and marker, the create-circle label and the default group image; this
        // can also run before the first groups have loaded, and the group observer later replaces
        // it.
        if(newGroupList!=null && newGroupList.size()==0){
            mNewGroupList.setVisibility(View.GONE);
            mGroupEmptyContainer.setVisibility(View.VISIBLE);
            mSelectedGroupTitle = "";
            mSelectedGroupIconUrl = "";
            createGroupForOnce = false;
            mSelectedGroupData = new NewGroup();
            mSelectedGroupText.setText(mContext.getString(R.string.create_circle_label));
            mNewGroupAdapter.setGroupList(new ArrayList<>());
            mNewGroupAdapter.notifyDataSetChanged();
            mLocationFilterUsers.clear();
            // With only the user in the list its size is 1, so the size greater than 2 check below
            // never scrolls in this state.
            mLocationFilterUsers.add(mApp.mUser);
            showUsersOnMap(mLocationFilterUsers);
            mHomeFriendsScrollAdapter.setFriendList(mLocationFilterUsers);
            mUserRecyclerView.setAdapter(mHomeFriendsScrollAdapter);
            if(mLocationFilterUsers.size()>2 && isStaticListHasData)
                mUserRecyclerView.smoothScrollBy(mCardTileDimension, 0);
            int padd_12 = (int) mContext.getResources().getDimension(R.dimen.padd_12);
            // Centre-crops the picture and rounds its corners with a radius of padd_12 pixels
            // before it goes into the group icon.
            RequestOptions multi = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(padd_12));
            Glide.with(mContext)
                    .load(defaultGroupImage).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.ic_family_icon)
                    .apply(multi)
                    .into(mSelectedGroupIcon);

        }
    }

    /**
     * Builds the vertical dropdown list of circles; the adapter reports edit, info and map
     * selection back to this fragment through GroupCallBack.
     */
    private void setGroupAdapter(@NonNull View view) {
        try {
            mNewGroupList = view.findViewById(R.id.group_rv);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
            mNewGroupList.setLayoutManager(mLayoutManager);
            // The adapter starts with the static newGroupList reference and is given a new list
            // through setGroupList on each emission.
            mNewGroupAdapter = new NewGroupAdapter(newGroupList, mContext, this, false);
            mNewGroupList.setAdapter(mNewGroupAdapter);
            mGroupEmptyContainer = view.findViewById(R.id.group_empty_container);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getGroupsByUser(){
        // Results arrive through getAllGroup, handled in observeGroupList.
        homeViewModel.loadGroupsByUser();
    }

    private void observeGroupList() {
        // Observing with the view's lifecycle owner stops delivery once the view is destroyed, so
        // the view fields used inside are set.
        homeViewModel.getAllGroup().observe(getViewLifecycleOwner(), new Observer<List<NewGroup>>() {
            @Override
            public void onChanged(List<NewGroup> mGroupList) {
                try {
                    // Rebuilt from nothing on each emission, and createGroupForOnce is recomputed
                    // with it.
                    newGroupList = new ArrayList<NewGroup>();
                    createGroupForOnce = false;
                    if (mGroupList != null && mGroupList.size() > 0) {
                        for (NewGroup group : mGroupList) {
                            // A group is kept only when the current user is one of its members
                            // with request status 1; a group is added once per matching member
                            // entry, so the same group can be added more than once and the HashSet
                            // below removes repeats.
                            for (GroupMember mGroupMember : group.getMembers()) {
                                if (mApp.mUser != null && mApp.mUser.getId().equalsIgnoreCase(mGroupMember.getUserId()) && mGroupMember.getRequestStatus() == 1) {
                                    newGroupList.add(group);
                                    // The flag becomes true when the user created at least one
                                    // kept group whose title is not the following-path constant;
                                    // the create-circle button uses it to decide on the premium
                                    // prompt.
                                    if(group.getCreatedBy().equalsIgnoreCase(mApp.mUser.getId()) && !group.getTitle().toLowerCase().equalsIgnoreCase(Constants.FIREBASE_FOLLOWING_PATH)){
                                        createGroupForOnce = true;
                                    }
                                }
                            }
                        }
                        // Removing repeats through a HashSet depends on NewGroup's equals and
                        // hashCode and drops the incoming order, so the first group used below is
                        // the first in the set's iteration order.
                        Set<NewGroup> set = new HashSet<>();
                        set.addAll(newGroupList);
                        newGroupList = new ArrayList<>();
                        newGroupList.addAll(set);
                        mNewGroupAdapter.setGroupList(newGroupList);
                        mNewGroupAdapter.notifyDataSetChanged();
                        // No group chosen yet and at least one kept: the first kept group becomes
                        // the selection.
                        if (mSelectedGroupTitle.isEmpty() && newGroupList != null && newGroupList.size() > 0) {
                            mNewGroupList.setVisibility(View.VISIBLE);
                            mGroupEmptyContainer.setVisibility(View.GONE);
                            // Requesting member data leads to an emission of getAllGroupUser,
                            // which observeGroupUserList turns into cards and markers.
                            homeViewModel.getGroupMemberData(newGroupList.get(0).getMembers());
                            mSelectedGroupText.setText(newGroupList.get(0).getTitle());
                            int padd_12 = (int) mContext.getResources().getDimension(R.dimen.padd_12);
                            RequestOptions multi = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(padd_12));
                            Glide.with(mContext)
                                    .load(newGroupList.get(0).getGroupImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .thumbnail(0.1f)
                                    .placeholder(R.drawable.ic_family_icon)
                                    .apply(multi)
                                    .into(mSelectedGroupIcon);
                            // Only the group object is stored here; mSelectedGroupTitle stays
                            // empty, so every later emission again selects the first kept group.
                            mSelectedGroupData = newGroupList.get(0);

                        } else {
                            if (newGroupList != null && newGroupList.size() > 0) {
                                boolean isGroupExist = false;
                                mNewGroupList.setVisibility(View.VISIBLE);
                                mGroupEmptyContainer.setVisibility(View.GONE);
                                for (NewGroup group : newGroupList) {
                                    // Titles are compared ignoring case; the loop does not stop at
                                    // a match, so if two groups share a title the last one wins
                                    // and member data is requested for each.
                                    if (mSelectedGroupTitle.toLowerCase().equalsIgnoreCase(group.getTitle().toLowerCase())) {
                                        homeViewModel.getGroupMemberData(group.getMembers());
                                        mSelectedGroupText.setText(group.getTitle());
                                        int padd_12 = (int) mContext.getResources().getDimension(R.dimen.padd_12);
                                        RequestOptions multi = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(padd_12));
                                        Glide.with(mContext)
                                                .load(group.getGroupImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .thumbnail(0.1f)
                                                .placeholder(R.drawable.ic_family_icon)
                                                .apply(multi)
                                                .into(mSelectedGroupIcon);
                                        mSelectedGroupData = group;
                                        isGroupExist = true;
                                    }
                                }
                                // The chosen title matches no kept group, for example after the
                                // user left it, so the first kept group is shown while
                                // mSelectedGroupTitle keeps its old value.
                                if (!isGroupExist) {
                                    homeViewModel.getGroupMemberData(newGroupList.get(0).getMembers());
                                    mSelectedGroupText.setText(newGroupList.get(0).getTitle());
                                    int padd_12 = (int) mContext.getResources().getDimension(R.dimen.padd_12);
                                    RequestOptions multi = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(padd_12));
                                    Glide.with(mContext)
                                            .load(newGroupList.get(0).getGroupImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .thumbnail(0.1f)
                                            .placeholder(R.drawable.ic_family_icon)
                                            .apply(multi)
                                            .into(mSelectedGroupIcon);
                                    mSelectedGroupData = newGroupList.get(0);
                                }
                            }
                            else {
                                // Groups arrived but none were kept after filtering; with no title
                                // chosen the screen resets as in onResume, while with a title
                                // chosen the display is left unchanged.
                                if (mSelectedGroupTitle.isEmpty()) {
                                    mNewGroupList.setVisibility(View.GONE);
                                    mGroupEmptyContainer.setVisibility(View.VISIBLE);
                                    mSelectedGroupTitle = "";
                                    mSelectedGroupIconUrl = "";
                                    createGroupForOnce = false;
                                    mSelectedGroupData = new NewGroup();
                                    mSelectedGroupText.setText(mContext.getString(R.string.create_circle_label));
                                    mNewGroupAdapter.setGroupList(new ArrayList<>());
                                    mNewGroupAdapter.notifyDataSetChanged();
                                    mLocationFilterUsers.clear();
                                    mLocationFilterUsers.add(mApp.mUser);
                                    showUsersOnMap(mLocationFilterUsers);
                                    mHomeFriendsScrollAdapter.setFriendList(mLocationFilterUsers);
                                    mUserRecyclerView.setAdapter(mHomeFriendsScrollAdapter);
                                    if(mLocationFilterUsers.size()>2 && isStaticListHasData)
                                        mUserRecyclerView.smoothScrollBy(mCardTileDimension, 0);
                                    int padd_12 = (int) mContext.getResources().getDimension(R.dimen.padd_12);
                                    RequestOptions multi = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(padd_12));
                                    Glide.with(mContext)
                                            .load(defaultGroupImage).diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .thumbnail(0.1f)
                                            .placeholder(R.drawable.ic_family_icon)
                                            .apply(multi)
                                            .into(mSelectedGroupIcon);
                                }
                            }
                        }
                    } else {
                        mNewGroupList.setVisibility(View.GONE);
                        mGroupEmptyContainer.setVisibility(View.VISIBLE);
                        mSelectedGroupTitle = "";
                        mSelectedGroupIconUrl = "";
                        createGroupForOnce = false;
                        mSelectedGroupData = new NewGroup();
                        mSelectedGroupText.setText(mContext.getString(R.string.create_circle_label));
                        mNewGroupAdapter.setGroupList(new ArrayList<>());
                        mNewGroupAdapter.notifyDataSetChanged();
                        mLocationFilterUsers.clear();
                        mLocationFilterUsers.add(mApp.mUser);
                        showUsersOnMap(mLocationFilterUsers);
                        mHomeFriendsScrollAdapter.setFriendList(mLocationFilterUsers);
                        mUserRecyclerView.setAdapter(mHomeFriendsScrollAdapter);
                        if(mLocationFilterUsers.size()>2 && isStaticListHasData)
                            mUserRecyclerView.smoothScrollBy(mCardTileDimension, 0);
                        int padd_12 = (int) mContext.getResources().getDimension(R.dimen.padd_12);
                        RequestOptions multi = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(padd_12));
                        Glide.with(mContext)
                                .load(defaultGroupImage).diskCacheStrategy(DiskCacheStrategy.ALL)
                                .thumbnail(0.1f)
                                .placeholder(R.drawable.ic_family_icon)
                                .apply(multi)
                                .into(mSelectedGroupIcon);
                    }
                    // Runs after every branch, so the user's stored flag is rewritten on each
                    // emission, false in the reset cases; updateUser then saves the user.
                    mApp.mUser.setCreateGroupForOnce(createGroupForOnce);
                    mApp.updateUser();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Wires the map-style bottom sheet, the circle dropdown and the four action buttons, and sets
     * the notification badge from the cached user.
     */
    private void setupFAB(@NonNull View view) {
        try {
            // The sheet is built once per view and reused by every tap on the map-style button.
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext(), R.style.SheetDialog);
            bottomSheetDialog.setContentView(R.layout.map_bottomsheet_content);
            // design_bottom_sheet is the Material container around the content; a transparent
            // background lets the layout's own shape show.
            View bottomSheetInternal = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            bottomSheetInternal.setBackgroundResource(android.R.color.transparent);
            RelativeLayout mMapCancel = bottomSheetInternal.findViewById(R.id.map_types_cancel);
            mMapCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.cancel();
                }
            });
            RelativeLayout standardStyleCard = bottomSheetInternal.findViewById(R.id.standard_card_view);
            RelativeLayout retroStyleCard = bottomSheetInternal.findViewById(R.id.retro_card_view);
            RelativeLayout nightStyleCard = bottomSheetInternal.findViewById(R.id.night_card_view);
            AppCompatImageView standardMode = bottomSheetInternal.findViewById(R.id.standard_mode);
            AppCompatImageView retroMode = bottomSheetInternal.findViewById(R.id.retro_mode);
            AppCompatImageView nightMode = bottomSheetInternal.findViewById(R.id.night_mode);
            // Each style choice saves its number (0 standard, 1 retro, 2 night), highlights its
            // card, closes the sheet and calls setupMode so the map changes at once.
            standardMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPrefs.savePref(mContext, getResources().getString(R.string.display_setting), 0);
                    standardStyleCard.setBackground(ContextCompat.getDrawable(mContext,R.drawable.map_style_bg));
                    retroStyleCard.setBackground(ContextCompat.getDrawable(mContext,R.drawable.map_normal_style));
                    nightStyleCard.setBackground(ContextCompat.getDrawable(mContext,R.drawable.map_normal_style));
                    bottomSheetDialog.cancel();
                    setupMode();
                }
            });
            retroMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPrefs.savePref(mContext, getResources().getString(R.string.display_setting), 1);
                    retroStyleCard.setBackground(ContextCompat.getDrawable(mContext,R.drawable.map_style_bg));
                    standardStyleCard.setBackground(ContextCompat.getDrawable(mContext,R.drawable.map_normal_style));
                    nightStyleCard.setBackground(ContextCompat.getDrawable(mContext,R.drawable.map_normal_style));
                    bottomSheetDialog.cancel();
                    setupMode();
                }
            });
            nightMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPrefs.savePref(mContext, getResources().getString(R.string.display_setting), 2);
                    nightStyleCard.setBackground(ContextCompat.getDrawable(mContext,R.drawable.map_style_bg));
                    standardStyleCard.setBackground(ContextCompat.getDrawable(mContext,R.drawable.map_normal_style));
                    retroStyleCard.setBackground(ContextCompat.getDrawable(mContext,R.drawable.map_normal_style));
                    bottomSheetDialog.cancel();
                    setupMode();
                }
            });
            // The initial highlight follows the saved choice, 0 when none is stored; any other
            // stored value leaves the cards as the layout draws them.
            int mapSetting = SharedPrefs.loadPref(mContext, getResources().getString(R.string.display_setting), 0);
            if(mapSetting==2){
                nightStyleCard.setBackground(ContextCompat.getDrawable(mContext,R.drawable.map_style_bg));
                standardStyleCard.setBackground(ContextCompat.getDrawable(mContext,R.drawable.map_normal_style));
                retroStyleCard.setBackground(ContextCompat.getDrawable(mContext,R.drawable.map_normal_style));
            }
            else if(mapSetting==0){
                standardStyleCard.setBackground(ContextCompat.getDrawable(mContext,R.drawable.map_style_bg));
                nightStyleCard.setBackground(ContextCompat.getDrawable(mContext,R.drawable.map_normal_style));
                retroStyleCard.setBackground(ContextCompat.getDrawable(mContext,R.drawable.map_normal_style));
            }
            else if(mapSetting==1){
                standardStyleCard.setBackground(ContextCompat.getDrawable(mContext,R.drawable.map_normal_style));
                nightStyleCard.setBackground(ContextCompat.getDrawable(mContext,R.drawable.map_normal_style));
                retroStyleCard.setBackground(ContextCompat.getDrawable(mContext,R.drawable.map_style_bg));
            }
            RelativeLayout add_family_container = view.findViewById(R.id.add_family_container);
            RelativeLayout notificationContainer = view.findViewById(R.id.fab_notification);
            RelativeLayout searchContainer = view.findViewById(R.id.fab_search);
            RelativeLayout sosContainer = view.findViewById(R.id.fab_sos);
            RelativeLayout fab_map = view.findViewById(R.id.fab_map);
            mNotificationBadge = view.findViewById(R.id.notification_badge);
            circleContainer = view.findViewById(R.id.circle_container);
            // The dropdown overlay closes on a click or on any touch, and the arrow is turned back
            // to point down.
            circleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    circleContainer.setVisibility(View.GONE);
                    mGroupDropDown.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_drop_down));
                }
            });
            circleContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    circleContainer.setVisibility(View.GONE);
                    mGroupDropDown.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_drop_down));
                    // Returning false leaves the touch unconsumed, so the click listener above
                    // still receives it.
                    return false;
                }
            });
            LinearLayout create_circle_container = view.findViewById(R.id.create_circle_container);
            create_circle_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A user without the premium subscription who already created a group gets
                        // the subscription dialog instead of the create-circle flow.
                        if(!mApp.mUser.isSpointPremiumSubscribed() && createGroupForOnce){
                            redirectToPremiumSubscription();
                            circleContainer.setVisibility(View.GONE);
                            mGroupDropDown.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_drop_down));
                        }
                        else{
                            Intent intent = new Intent(mContext, ChooseCircleNameActivity.class);
                            Bundle bundle = new Bundle();
                            // Both lists start empty for a new circle.
                            bundle.putStringArrayList(Constants.PRESET_LIST, new ArrayList<String>());
                            bundle.putStringArrayList(Constants.SET_LOCATION_NAME_LIST, new ArrayList<String>());
                            intent.putExtras(bundle);
                            startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                            circleContainer.setVisibility(View.GONE);
                            mGroupDropDown.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_drop_down));
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            LinearLayout join_circle_container = view.findViewById(R.id.join_circle_container);
            join_circle_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(mContext, JoinCircleActivity.class);
                        startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                        circleContainer.setVisibility(View.GONE);
                        mGroupDropDown.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_drop_down));
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // Toggles the circle dropdown and swaps the arrow icon between down and up to match.
            add_family_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(circleContainer.getVisibility()==View.VISIBLE){
                        circleContainer.setVisibility(View.GONE);
                        mGroupDropDown.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_drop_down));
                    }
                    else {
                        circleContainer.setVisibility(View.VISIBLE);
                        mGroupDropDown.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_drop_down_up));
                    }
                }
            });
            notificationContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user without a full name is sent to Common.addMoreInfos instead of the
                    // target screen; the same check guards the search, SOS and map-style buttons,
                    // and a null current user skips the check and navigates.
                    if(mApp.mUser!=null && (mApp.mUser.getFullname()==null || mApp.mUser.getFullname().length()==0)) {
                        Common.addMoreInfos(mContext);
                    }
                    else{
                        // The unread counter is reset before the notifications screen opens.
                        mApp.resetNotificationCount();
                        Intent intent = new Intent(mContext, NotificationsActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    }
                }
            });
            // Despite the field name, this button opens the FAQ screen with REDIRECT_FOR_FAQ set
            // to 0.
            searchContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mApp.mUser!=null && (mApp.mUser.getFullname()==null || mApp.mUser.getFullname().length()==0)) {
                        Common.addMoreInfos(mContext);
                    }
                    else{
                        Intent intent = new Intent(mContext, FaqActivity.class);
                        intent.putExtra(Constants.REDIRECT_FOR_FAQ,0);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    }
                }
            });
            sosContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mApp.mUser!=null && (mApp.mUser.getFullname()==null || mApp.mUser.getFullname().length()==0)) {
                        Common.addMoreInfos(mContext);
                    }
                    else{
                        Intent intent = new Intent(mContext, SOSActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    }
                }
            });
            fab_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mApp.mUser!=null && (mApp.mUser.getFullname()==null || mApp.mUser.getFullname().length()==0)) {
                        Common.addMoreInfos(mContext);
                    }
                    else{
                        bottomSheetDialog.show();
                        bottomSheetDialog.setCancelable(true);
                    }
                }
            });
            // The first badge value comes from the cached user; observeUserInfo updates it when
            // fresh user data arrives.
            if (SpointApplication.getInstance().mUser != null && SpointApplication.getInstance().mUser.getUnreadNotification() > 0) {
                mNotificationBadge.setText(String.valueOf(SpointApplication.getInstance().mUser.getUnreadNotification()));
                mNotificationBadge.setVisibility(View.VISIBLE);
            } else {
                mNotificationBadge.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the horizontal member-card strip and its scroll listener, which moves the camera to
     * the card the user stops on.
     */
    private void setUpUserRecyclerView(View view) {
        // Restores the previous selection's title and icon from the static fields; the group
        // object is set to the first entry of the static group list, which need not be the group
        // with that title.
        if(!mSelectedGroupTitle.isEmpty()){
            mSelectedGroupText.setText(mSelectedGroupTitle);
            int padd_12 = (int) mContext.getResources().getDimension(R.dimen.padd_12);
            RequestOptions multi = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(padd_12));
            Glide.with(mContext)
                    .load(mSelectedGroupIconUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.groups_dp)
                    .apply(multi)
                    .into(mSelectedGroupIcon);
            if(newGroupList!=null && newGroupList.size()>0)
                mSelectedGroupData = newGroupList.get(0);
        }
        mUserRecyclerView = view.findViewById(R.id.user_recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mUserRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter shares mLocationFilterUsers and reports taps on the add card through
        // addCircleCallBack.
        mHomeFriendsScrollAdapter = new HomeFriendsScrollAdapter(mLocationFilterUsers, mContext, mApp.mUser, addCircleCallBack);
        mUserRecyclerView.setAdapter(mHomeFriendsScrollAdapter);
        mHomeFriendsScrollAdapter.notifyDataSetChanged();
        // No overscroll glow, and no nested scrolling with a parent.
        mUserRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        mUserRecyclerView.setNestedScrollingEnabled(false);
        mUserRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Compares the horizontal and vertical deltas of each scroll step to set the
                // direction flag read when scrolling stops.
                if (dx < dy) {
                    scrollLeftToRight = false;
                } else {
                    scrollLeftToRight = true;
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Locks on the listener object itself; the rest of the body only acts once the
                // strip comes to rest.
                synchronized (this) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (mLocationFilterUsers.size() > 0) {
                            try {
                                LinearLayoutManager llm = (LinearLayoutManager) mUserRecyclerView.getLayoutManager();
                                int position = -1;
                                // The card used is the last completely visible one for one
                                // direction and the first for the other; when no card is
                                // completely visible the layout manager returns -1, which the
                                // range check below rejects.
                                if (scrollLeftToRight) {
                                    position = llm.findLastCompletelyVisibleItemPosition();
                                } else {
                                    position = llm.findFirstCompletelyVisibleItemPosition();
                                }
                                // The add-friends placeholder card has no real position, so it
                                // never moves the camera.
                                if (position >= 0 && position < mLocationFilterUsers.size() && !mLocationFilterUsers.get(position).getId().equalsIgnoreCase(Constants.NOTIFICATION_ADD_FRIENDS_REQUEST)) {
                                    // The camera goes to the user's stored coordinates, not the
                                    // slightly shifted marker position.
                                    final LatLng mCurrentUserLocation = new LatLng(mLocationFilterUsers.get(position).getLatitude(), mLocationFilterUsers.get(position).getLongitude());
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mCurrentUserLocation, zoomLevel));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        // With more than two cards and a list left by an earlier instance, the strip is nudged by
        // one tile width; for example three users and a carried-over list scroll it by padd_150
        // pixels.
        if(mLocationFilterUsers.size()>2 && isStaticListHasData)
            mUserRecyclerView.smoothScrollBy(mCardTileDimension, 0);
    }

    /**
     * Called when the view is created, when the map becomes ready and after every location fix,
     * and each call moves the camera and redraws all markers.
     */
    private void setupLocation() {
        try {
            Log.e(TAG,"setupLocation");
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // Both location permissions are needed; without them mLocation keeps its last value
            // and origin is not set.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mLocation = Common.getBestLocation(mContext);
                // origin is only set once the map exists, so the call from onViewCreated, which
                // usually runs before onMapReady, leaves it null.
                if (mLocation != null && mMap != null) {
                    origin = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                }
            }
            isFirstTimeRefreshed = true;
            // Camera first, then markers; showUsersOnMap moves the camera again to origin when
            // that is known.
            moveCameraToCurrentLocation();
            showUsersOnMap(mLocationFilterUsers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the map, applies the saved style, then positions the camera and draws the members.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Assigned before setupMode and setupLocation, since both do nothing while the map is
        // null.
        mMap = googleMap;
        if (mMap == null) {
            return;
        }

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The map's own location layer is kept off even with permission; the user appears as a
            // marker like the other members.
            mMap.setMyLocationEnabled(false);
        }
        setupMode();
        setupLocation();
    }


    /**
     * Loads the map style resource matching the saved choice: 0 standard, 1 retro, 2 night, with 0
     * as the default; other values leave the style unchanged.
     */
    private void setupMode() {
        try {
            if (mApp == null || mMap==null) return;
            int mapSetting = SharedPrefs.loadPref(mContext, getResources().getString(R.string.display_setting), 0);
            if(mapSetting==2){
                mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.nightstyle));
            }
            else if(mapSetting==0){
                mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.standardstyle));
            }
            else if(mapSetting==1){
                mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.retrostyle));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers this fragment for updates from the network and GPS providers, but only for a user
     * whose stored location timestamp is zero or less.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Null when setupLocation never assigned it, in which case no updates are requested.
        if (locationManager == null) return;
        if (mApp.mUser != null && mApp.mUser.getLocationTimeStamp() <= 0) {
            try {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Network and GPS requests sit in separate try blocks, so a failure of one is
                    // logged and the other is still attempted.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (locationManager == null) return;
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // removeUpdates unregisters this listener from every provider it was registered with.
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Saves a new fix to the user when it is far enough from the stored position, otherwise clears
     * the user's moving flag, and then redraws the map.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.e(TAG, "onLocationChanged");
        if (location != null) {
            mLocation = location;
            LatLng mCurrentLocation = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
            if (mApp != null && mApp.mUser != null) {
                // A stored latitude of exactly 0 is taken to mean no saved location, so the fix is
                // saved without a distance check.
                if (mApp.mUser.getLatitude() == 0) {
                    mApp.updateUserLocation(FacebookSdk.getApplicationContext(), mCurrentLocation);
                } else {
                    // Distance in metres between the fix and the stored position; for example a
                    // fix 30 m away is not saved, while one 80 m away is.
                    final Double distance = getDistanceBetween(mCurrentLocation, new LatLng(mApp.mUser.getLatitude(), mApp.mUser.getLongitude()));
                    if (distance > 50) {
                        mApp.updateUserLocation(FacebookSdk.getApplicationContext(), mCurrentLocation);
                    }
                    else{
                        // A fix within 50 m counts as standing still, so a user still marked as
                        // moving is switched off and saved once.
                        if(mApp.mUser.isMoving()){
                            try {
                                mApp.mUser.setMoving(false);
                                mApp.updateUser();
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Runs for every non-null fix, saved or not, redrawing the camera and markers.
            setupLocation();
        }
    }

    /**
     * Returns null when either point is null; the only caller passes two non-null points before
     * unboxing the result.
     */
    private Double getDistanceBetween(LatLng latlng1, LatLng latlng2) {
        if (latlng1 == null || latlng2 == null) return null;
        float[] results = new float[1];
        // Location.distanceBetween writes the distance in metres along the ellipsoid into
        // results[0].
        Location.distanceBetween(latlng1.latitude, latlng1.longitude,
                latlng2.latitude, latlng2.longitude, results);
        return Double.valueOf(results[0]);
    }

    @Override
    public boolean onClusterClick(Cluster<User> cluster) {
        User mSelectedUser = cluster.getItems().iterator().next();
        User.toCamelCase(mSelectedUser.getFullname());
        // The bounds cover every item's position from ClusterItem, and the camera fits them with
        // 100 pixels of padding.
        LatLngBounds.Builder bc = LatLngBounds.builder();
        for (ClusterItem item : cluster.getItems()) {
            bc.include(item.getPosition());
        }
        LatLngBounds bounds = bc.build();
        try {
            // newLatLngBounds needs the map laid out; any exception from the camera move is caught
            // and printed.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true consumes the click, so the map does not apply its own default handling.
        return true;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<User> cluster) {

    }

    /**
     * A tap on a member's marker opens that member's profile, handed over through the static
     * SpointApplication.mSelectedUser.
     */
    @Override
    public boolean onClusterItemClick(User mSelectedUser) {
        if (mSelectedUser != null) {
            Intent intent = new Intent(mContext, UserProfileActivity.class);
            SpointApplication.mSelectedUser = mSelectedUser;
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
        }
        // Returning false leaves the map's default marker handling, such as showing the marker
        // title, in place.
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(User user) {

    }

    /**
     * Clears the map and builds a new cluster manager, renderer and listeners each time, then adds
     * the users and clusters them.
     */
    protected void showUsersOnMap(List<User> mFilterUsers) {
        try {
            // Emptiness is checked on the static mLocationFilterUsers, not on the argument; every
            // caller in this class passes that same list.
            if (mMap != null && mLocationFilterUsers!=null && mLocationFilterUsers.size()>0) {
                // clear removes every marker and shape, so the old cluster manager's markers are
                // gone before the new one draws.
                mMap.clear();
                if (origin != null) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(origin, zoomLevel));
                }
                // The manager must be assigned before PersonRenderer is built, because the
                // renderer passes mClusterManager to its superclass.
                mClusterManager = new CustomClusterManager<User>(mContext, mMap);
                mClusterManager.setRenderer(new PersonRenderer());
                // The map's camera-idle, marker-click and info-window events are routed through
                // the cluster manager, which passes them to the four listeners set below.
                mMap.setOnCameraIdleListener(mClusterManager);
                mMap.setOnMarkerClickListener(mClusterManager);
                mMap.setOnInfoWindowClickListener(mClusterManager);
                mClusterManager.setOnClusterClickListener(this);
                mClusterManager.setOnClusterInfoWindowClickListener(this);
                mClusterManager.setOnClusterItemClickListener(this);
                mClusterManager.setOnClusterItemInfoWindowClickListener(this);
                addItems(mFilterUsers);
                // Rendering happens after this call and reads mMarkerPositions for each user, so
                // addItems must have filled it first.
                mClusterManager.cluster();
            } else {
                // With no users to show, any markers still on the map are removed.
                if (mMap != null) {
                    mMap.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds each real user to the cluster manager and records a marker position offset from the
     * user's own.
     */
    private void addItems(List<User> users) {
        try {
            if (mClusterManager != null && users != null && users.size() > 0) {
                for (int i = 0; i < users.size(); i++) {
                    // The add-friends card is a placeholder, not a real user, so it gets no marker.
                    if (Constants.NOTIFICATION_ADD_FRIENDS_REQUEST.equalsIgnoreCase(users.get(i).getId())) continue;
                    // Shift each user slightly so markers at the same spot don't overlap exactly
                    double lat, lng;
                    double angle = (i + 1) * 360f;
                    // Since cosine and sine lie between -1 and 1, each coordinate moves by at most
                    // 0.00003 degrees.
                    lat = users.get(i).getPosition().latitude + 0.00003 * Math.cos(angle);
                    lng = users.get(i).getPosition().longitude + 0.00003 * Math.sin(angle);
                    // The shifted coordinates go to the marker only; the User keeps its position.
                    mMarkerPositions.put(users.get(i), new LatLng(lat, lng));
                    mClusterManager.addItem(users.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for the user's saved places; the result reaches the observer registered in
     * observeSetLocations.
     */
    private void getSetLocations() {
        homeViewModel.loadSetLocations(authRepository.getCurrentUid());
    }

    private void observeSetLocations() {
        homeViewModel.getSetLocations().observe(getViewLifecycleOwner(), new Observer<List<LocationData>>() {
            @Override
            public void onChanged(List<LocationData> mLocationDataList) {
                // The place dialog is only shown when the user has no saved places at all.
                if (mLocationDataList.size() <= 0) {
                    setLocationMapsActivity(mLocationDataList);
                }
            }
        });
    }

    /**
     * Shows a non-cancellable dialog offering Home, Office and another place; each choice opens
     * SetLocationMapActivity for the current user, and both bottom buttons close the dialog and
     * try the auto-start screen.
     */
    private void setLocationMapsActivity(@NonNull List<LocationData> mLocationDataList) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
            final View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog_set_location, null);
            dialogBuilder.setView(dialogView);
            final AppCompatImageView mHomeCheckMark = dialogView.findViewById(R.id.home_check_mark);
            final AppCompatImageView mOfficeCheckMark = dialogView.findViewById(R.id.office_check_mark);
            final AppCompatImageView mOthersCheckMark = dialogView.findViewById(R.id.others_check_mark);
            try {
                for (LocationData mLocationData : mLocationDataList) {
                    // A saved place named home, office or others, in any case, gets its option
                    // ticked and disabled.
                    if (mLocationData.getLocationName().toLowerCase().equalsIgnoreCase("home")) {
                        mHomeCheckMark.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.check_box_tick));
                        mHomeCheckMark.setEnabled(false);
                    } else if (mLocationData.getLocationName().toLowerCase().equalsIgnoreCase("office")) {
                        mOfficeCheckMark.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.check_box_tick));
                        mOfficeCheckMark.setEnabled(false);
                    } else if (mLocationData.getLocationName().toLowerCase().equalsIgnoreCase("others")) {
                        mOthersCheckMark.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.check_box_tick));
                        mOthersCheckMark.setEnabled(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final AppCompatTextView mPositiveBtn = dialogView.findViewById(R.id.positiveBtn);
            final AppCompatTextView mNegativeBtn = dialogView.findViewById(R.id.negativeBtn);
            dialogBuilder.setCancelable(false);
            // show() creates the dialog's window, so its transparent background is set afterwards
            // and the layout's own shape shows.
            final AlertDialog dialog = dialogBuilder.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mHomeCheckMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent mIntent = new Intent(mContext, SetLocationMapActivity.class);
                        // The place name travels in the set_location extra, while the user goes
                        // through the static SpointApplication.mSelectedUser.
                        mIntent.putExtra("set_location", "Home");
                        SpointApplication.mSelectedUser = mApp.mUser;
                        startActivity(mIntent);
                        getActivity().overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mOfficeCheckMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent mIntent = new Intent(mContext, SetLocationMapActivity.class);
                        SpointApplication.mSelectedUser = mApp.mUser;
                        mIntent.putExtra("set_location", "Office");
                        startActivity(mIntent);
                        getActivity().overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mOthersCheckMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent mIntent = new Intent(mContext, SetLocationMapActivity.class);
                        SpointApplication.mSelectedUser = mApp.mUser;
                        // The third option passes a localized label as the place name rather than
                        // a fixed word.
                        String otherLocationName = mContext.getResources().getString(R.string.add_new_places_label);
                        mIntent.putExtra("set_location", otherLocationName);
                        startActivity(mIntent);
                        getActivity().overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Both buttons do the same thing: close the dialog and call addAutoStartup.
            mPositiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    addAutoStartup();
                }
            });
            mNegativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    addAutoStartup();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts home-screen openings in SharedPrefs and, on a qualifying count, offers the
     * saved-place dialog once.
     */
    private void navigateToSearchUsersScreen() {
        int timeSet = SharedPrefs.loadPref(mContext, getResources().getString(R.string.openSearchUsersScreen), 0);
        // Only a count that is a non-zero multiple of 3 and at most 4 qualifies, which leaves only
        // 3; counts 0, 1, 2, 4, 5 and 6 do not.
        if (timeSet % 3 == 0 && timeSet != 0) {
            if (timeSet <= 4) {
                // The first_time_start_following flag is set to 1 after the dialog path is taken,
                // so it is offered at most once, and only to a user with a full name.
                int isFirstTime = SharedPrefs.loadPref(mContext, getResources().getString(R.string.first_time_start_following), 0);
                if (isFirstTime == 0 && mApp.mUser!=null && mApp.mUser.getFullname()!=null && mApp.mUser.getFullname().length()>0) {
                    // The observer is registered before the load call so its result is not missed.
                    observeSetLocations();
                    getSetLocations();
                    SharedPrefs.savePref(mContext, getResources().getString(R.string.first_time_start_following), 1);
                }
            }
        }
        // The counter is incremented and saved on every call, qualifying or not; a stored 0
        // becomes 1.
        SharedPrefs.savePref(mContext, getResources().getString(R.string.openSearchUsersScreen), ++timeSet);
    }

    /**
     * Moves the camera to the user's stored position when both coordinates are non-zero, otherwise
     * to origin; any exception from the move is caught and printed.
     */
    private void moveCameraToCurrentLocation() {
        try {
            if (mMap != null && mApp.mUser != null) {
                LatLng mCurrentUserLocation;
                if(mApp.mUser.getLatitude()!=0 && mApp.mUser.getLongitude()!=0){
                    mCurrentUserLocation = new LatLng(mApp.mUser.getLatitude(), mApp.mUser.getLongitude());
                }
                else{
                    mCurrentUserLocation = origin;
                }
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentUserLocation, zoomLevel));
            } else if(mMap!=null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(origin, zoomLevel));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Draws each member as a circular photo inside a pin; one CircleImageView is shared by every
     * marker, so its background and picture are set just before each makeIcon call turns it into a
     * bitmap.
     */
    public class PersonRenderer extends DefaultClusterRenderer<User> {
        /**
         * One generator renders single members from the shared image view, the other renders
         * cluster bubbles from the multi_profile layout.
         */
        private final IconGenerator mIconGenerator = new IconGenerator(mContext);
        private final IconGenerator mClusterIconGenerator = new IconGenerator(mContext);
        private CircleImageView mImageView;
        private int mDimension = (int) getResources().getDimension(R.dimen.custom_profile_image);

        /**
         * The superclass needs mMap and mClusterManager, so this renderer is only built inside
         * showUsersOnMap after both are set.
         */
        private PersonRenderer() {
            super(mContext, mMap, mClusterManager);
            try {
                View multiProfile = getLayoutInflater().inflate(R.layout.multi_profile, null);
                mClusterIconGenerator.setContentView(multiProfile);
                mImageView = new CircleImageView(mContext);
                int mWidth = (int) getResources().getDimension(R.dimen.custom_profile_image_width);
                // Both sides use custom_profile_image_width, so the pin view is square.
                int mHeight = (int) getResources().getDimension(R.dimen.custom_profile_image_width);
                mImageView.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_pin_white));
                int smallPadding = (int) getResources().getDimension(R.dimen.padd_8);
                int bottomPadding = (int) getResources().getDimension(R.dimen.padd_22);
                // The bottom padding (padd_22) is larger than the other sides (padd_8), which
                // places the photo higher inside the pin background.
                mImageView.setPadding(smallPadding, smallPadding, smallPadding, bottomPadding);
                mIconGenerator.setContentView(mImageView);
                // Clearing the generator's background leaves only the pin drawable of the image
                // view in the icon.
                mIconGenerator.setBackground(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Runs once the marker exists and replaces its provisional icon with one carrying the
         * member's photo, taken from a cached file or loaded over the network.
         */
        @Override
        protected void onClusterItemRendered(User mUser, Marker marker) {
            try {
                // White pin when the location was updated within the last two days
                if (mUser.isLocationOn() && mUser != null && mUser.getLocationTimeStamp() > System.currentTimeMillis() - 172800000L) {
                    mImageView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_pin_white));
                } else {
                    mImageView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_pin_red));
                }
                // A member without an image URL is named by id, as one without a token.
                Uri mProfileImage = mUser.getImageUrl() == null ? Uri.EMPTY : Uri.parse(mUser.getImageUrl());
                // The cache file name is the URL's token query parameter; for example a URL
                // without a token gives the file name made from the user id plus .png.
                String mFileName = mProfileImage.getQueryParameter("token");
                if (mFileName == null || mFileName.isEmpty()) {
                    mFileName = mUser.getId();
                }
                // getFileStreamPath points into the app's private files directory, where
                // DownloadsImage stores the downloaded pictures.
                File mFile = mContext.getFileStreamPath(mFileName + ".png");
                if (!mFile.exists()) {
                    // This marker's pin, and no earlier user's picture, for the icons made below.
                    final Drawable pin = mImageView.getBackground();
                    mImageView.setImageDrawable(null);
                    Glide
                            .with(mContext)
                            .load(mUser.getImageUrl())
                            .thumbnail(0.1f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new GlideCircleTransform())
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false from both listener methods lets Glide go on
                                    // to deliver the result to the target below.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    try {
                                        mImageView.setImageDrawable(resource);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            })
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    // The listener above has put the picture in mImageView, so
                                    // this marker's icon is made again with it, on its own pin.
                                    mImageView.setBackground(pin);
                                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon()));
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });
                    // makeIcon captures mImageView immediately, before the Glide request above has
                    // delivered; the target above makes the icon again once the picture is there.
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon()));
                    // Starts a download into the cache file, so a later render of this member can
                    // use the file branch.
                    if(mUser.getImageUrl()!=null && !mUser.getImageUrl().isEmpty()){
                        DownloadsImage mDownloadImage = new DownloadsImage(mContext, mFileName);
                        mDownloadImage.execute(mUser.getImageUrl());
                    }
                } else {
                    DownloadsImage mDownloadImage = new DownloadsImage(mContext, mFileName);
                    // A cached file is read through DownloadsImage using the member's device type;
                    // a null bitmap falls back to a Glide load into the shared view.
                    Bitmap mBitmap = mDownloadImage.loadImageBitmap(mUser.getDeviceType(), mUser.getImageUrl());
                    if (mBitmap != null) {
                        mImageView.setImageBitmap(mBitmap);
                    } else {
                        Glide
                                .with(mContext)
                                .load(mUser.getImageUrl())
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

        /**
         * Sets the marker's starting position to the offset point from mMarkerPositions, its icon
         * from the shared view with a white or red pin, and its title to the member's camel-cased
         * full name.
         */
        @Override
        protected void onBeforeClusterItemRendered(User mUser, MarkerOptions markerOptions) {
            try {
                if (mUser.isLocationOn() && mUser != null && mUser.getLocationTimeStamp() > System.currentTimeMillis() - 172800000L) {
                    mImageView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_pin_white));
                } else {
                    mImageView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_pin_red));
                }
                markerOptions.position(mMarkerPositions.get(mUser)).icon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon())).title(User.toCamelCase(mUser.getFullname()));
            } catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        protected void onBeforeClusterRendered(Cluster<User> cluster, MarkerOptions markerOptions) {
            // A cluster's icon shows its member count as text, for example 4 for a cluster of four
            // users.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()))));
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Returning false draws every member as its own marker however close they are; the
            // small offsets from addItems keep markers at one spot slightly apart.
            return false;
        }
    }

    /**
     * Hides the soft keyboard only when some view in the activity has focus.
     */
    public void hideSoftKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getActivity()
                        .getCurrentFocus().getWindowToken(), 0);
            }
        }
    }


    /**
     * The provider callbacks do nothing; only onLocationChanged reacts to location events.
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
     * Opens the system details page for this app's package.
     */
    private void goToAppSettings() {
        Intent mIntent = new Intent();
        mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        mIntent.setData(uri);
        startActivity(mIntent);
    }

    /**
     * Targets a vendor auto-start settings screen for four manufacturer strings, leaving the
     * intent without a component for any other device.
     */
    private void addAutoStartup() {
        try {
            Intent intent = new Intent();
            String manufacturer = Build.MANUFACTURER;
            if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }

            // startActivity is only reached when the package manager resolves at least one
            // activity for the intent, so a missing settings screen opens nothing.
            List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("exc", String.valueOf(e));
        }
    }


    /**
     * Map snapshots are ignored.
     */
    @Override
    public void onSnapshotReady(Bitmap snapshot) {
    }

    /**
     * Requests the current user's data; the badge is updated by the observer in observeUserInfo.
     */
    private void setChatBadge() {
        homeViewModel.getCurrentUserInfo(authRepository.getCurrentUid());
    }

    private void observeUserInfo() {
        homeViewModel.getUserInfo().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User mUser) {
                // Every emission replaces the application's cached user, even a null one, and the
                // badge shows the unread count only when it is above zero.
                mApp.mUser = mUser;
                if (mUser != null && mUser.getUnreadNotification() > 0) {
                    mNotificationBadge.setVisibility(View.VISIBLE);
                    mNotificationBadge.setText(String.valueOf(mUser.getUnreadNotification()));
                } else {
                    mNotificationBadge.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Turns each member list for the selected group into cards and markers.
     */
    private void observeGroupUserList() {
        homeViewModel.getAllGroupUser().observe(getViewLifecycleOwner(), new Observer<List<User>>() {
            @Override
            public void onChanged(List<User> mUsers) {
                try {
                    // Changed in place because the card adapter holds this same list reference.
                    mLocationFilterUsers.clear();
                    mLocationFilterUsers.addAll(mUsers);
                    mFriends.addAll(mUsers);
                    // When the current user created the selected group and its title is not the
                    // following-path constant, a placeholder user with the add-friends id is
                    // appended last; addItems and the scroll listener skip it.
                    if(mSelectedGroupData!=null && mSelectedGroupData.getCreatedBy().equalsIgnoreCase(mApp.mUser.getId()) && !mSelectedGroupData.getTitle().toLowerCase().equalsIgnoreCase(Constants.FIREBASE_FOLLOWING_PATH)) {
                        User mUser = new User();
                        mUser.setId(Constants.NOTIFICATION_ADD_FRIENDS_REQUEST);
                        mLocationFilterUsers.add(mUser);
                    }
                    showUsersOnMap(mLocationFilterUsers);
                    mHomeFriendsScrollAdapter.setFriendList(mLocationFilterUsers);
                    // Setting the adapter again makes the strip rebind to the updated list.
                    mUserRecyclerView.setAdapter(mHomeFriendsScrollAdapter);
                    // For example two members plus the placeholder make three cards, enough for
                    // the nudge when a list was carried over.
                    if(mLocationFilterUsers.size()>2 && isStaticListHasData)
                        mUserRecyclerView.smoothScrollBy(mCardTileDimension, 0);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls the view model's onCleared directly when the fragment is destroyed.
        homeViewModel.onCleared();
    }

    /**
     * Tapping the add card opens the name screen when no group object is set, otherwise
     * CreateCircleActivity, which receives the selected group through the static
     * SpointApplication.mSelectedGroupData.
     */
    private AddCircleCallBack addCircleCallBack = new AddCircleCallBack() {
        @Override
        public void clickOnAdd() {
            if (mSelectedGroupData == null) {
                Intent intent = new Intent(mContext, ChooseCircleNameActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            } else {
                Intent intent = new Intent(mContext, CreateCircleActivity.class);
                SpointApplication.mSelectedGroupData = mSelectedGroupData;
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            }
        }
    };

    /**
     * Opens the group details screen, handing over the group through the static
     * SpointApplication.mSelectedGroupData.
     */
    @Override
    public void edit(NewGroup mGroup) {
        Intent intent = new Intent(mContext, GroupDetailActivity.class);
        SpointApplication.mSelectedGroupData = mGroup;
        startActivity(intent);
        ((Activity)mContext).overridePendingTransition(R.anim.from_right_in,R.anim.from_left_out);
    }

    /**
     * Same as edit, and also closes the circle dropdown first.
     */
    @Override
    public void info(NewGroup mGroup) {
        circleContainer.setVisibility(View.GONE);
        Intent intent = new Intent(mContext, GroupDetailActivity.class);
        SpointApplication.mSelectedGroupData = mGroup;
        startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
    }

    /**
     * Shows a non-cancellable subscription prompt: learn more opens the FAQ at section 1 and
     * leaves the dialog open, subscribe opens the subscription screen and closes it, and the
     * cancel icon only closes it.
     */
    private void redirectToPremiumSubscription() {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
            View dialogView = getLayoutInflater().inflate(R.layout.custom_group_subcription_dialog, null);
            dialogBuilder.setView(dialogView);
            AppCompatTextView subscriptionBtn = dialogView.findViewById(R.id.subscription_btn);
            AppCompatImageView subscriptionCancelBtn = dialogView.findViewById(R.id.subscription_cancel_btn);
            dialogBuilder.setCancelable(false);
            View learnMoreBtn = dialogView.findViewById(R.id.learn_more);
            learnMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, FaqActivity.class);
                    mIntent.putExtra(Constants.REDIRECT_FOR_FAQ_SECTION, 1);
                    mIntent.putExtra(Constants.REDIRECT_FOR_FAQ,0);
                    startActivity(mIntent);
                    ((Activity)mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                }
            });
            // show() creates the dialog's window, so its transparent background can only be set
            // afterwards.
            final AlertDialog dialog = dialogBuilder.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            subscriptionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, NewSubscriptionActivity.class);
                    startActivity(intent);
                    ((Activity)mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    Common.hideSoftKeyboard((Activity) mContext);
                    dialog.cancel();
                }
            });
            subscriptionCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Common.hideSoftKeyboard((Activity)mContext);
                    dialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group chat, accept, reject and delete requests from the adapter do nothing here.
     */
    @Override
    public void redirectOnGroupChat(NewGroup mGroup) {
    }

    @Override
    public void accept(NewGroup mGroup) {

    }

    @Override
    public void reject(NewGroup mGroup) {

    }

    @Override
    public void delete(NewGroup mGroup) {

    }

    /**
     * Makes the tapped group the selection: closes the dropdown, stores the group with its title
     * and icon URL in the static fields so later group emissions and recreated fragments keep it,
     * and requests its members, which redraws cards and markers.
     */
    @Override
    public void redirectOnMap(NewGroup mGroup) {
        circleContainer.setVisibility(View.GONE);
        mGroupDropDown.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_drop_down));
        mSelectedGroupData = mGroup;
        homeViewModel.getGroupMemberData(mGroup.getMembers());
        mSelectedGroupTitle = mGroup.getTitle();
        mSelectedGroupIconUrl = mGroup.getGroupImageUrl();
        mSelectedGroupText.setText(mGroup.getTitle());
        int padd_12 = (int) mContext.getResources().getDimension(R.dimen.padd_12);
        RequestOptions multi = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(padd_12));
        Glide.with(mContext)
                .load(mGroup.getGroupImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .thumbnail(0.1f)
                .placeholder(R.drawable.groups_dp)
                .apply(multi)
                .into(mSelectedGroupIcon);
    }

    /**
     * The empty-view callbacks do nothing; the empty container is shown and hidden by the group
     * observer and onResume.
     */
    @Override
    public void showEmptyView() {

    }

    @Override
    public void hideEmptyView() {

    }

}
