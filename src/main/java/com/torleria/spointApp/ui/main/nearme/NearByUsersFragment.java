/*
 * Shows other app users near the signed-in user in a horizontal list, narrowed by a bottom-sheet
 * filter of distance, age, gender, profession and interests. The saved NearMeFilter is read from
 * SharedPrefs into fields. fetchData pushes it into the widgets, asks the view model for users
 * inside a latitude/longitude box, and observes the result. Each observed user must pass photo,
 * identity and exact-distance checks, then one filter method, picked by which selection lists are
 * non-empty, decides whether to append it to mNearByUsers. That list is sorted nearest first and
 * shown five at a time, and apply and reset both end by calling fetchData again.
 */
package com.torleria.spointApp.ui.main.nearme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.firestore.GeoPoint;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.adapter.NearByUserLocationRecyclerAdapter;
import com.torleria.spointApp.adapter.UserProfessionAdapter;
import com.torleria.spointApp.custom.AlertDialogClass;
import com.torleria.spointApp.data.model.Favorite;
import com.torleria.spointApp.data.model.NearMeFilter;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.interfaces.AlertDialogCallBack;
import com.torleria.spointApp.interfaces.SearchUser;
import com.torleria.spointApp.ui.editProfile.EditProfileActivity;
import com.torleria.spointApp.ui.main.MainActivity;
import com.torleria.spointApp.ui.userphoto.AddUserPhotosActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.SharedPrefs;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import dagger.android.support.DaggerFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class NearByUsersFragment extends DaggerFragment implements SearchUser {

    private static final String TAG = NearByUsersFragment.class.getSimpleName();
    private AppCompatImageView  imgToolbarBack;
    private RecyclerView mNearByUserList;
    private NearByUserLocationRecyclerAdapter mNearByUserLocationAdapter;
    private AppCompatEditText searchText;
    private Context mContext;
    private RangeSeekBar mNearByRangeSeekBar;
    private AppCompatTextView distanceMaxValue1, mNearBySpointMembersLabel;
    private RelativeLayout mSearchCardView, mBottomMap;
    private AppCompatImageView mEmptyViewIcon;
    private AppCompatTextView mEmptyViewTitle, mEmptyViewDescription;
    /**
     * Every user that passed the checks for the latest observed result, sorted nearest first. It
     * is cleared and refilled on each result and is the source that display pages are copied from.
     */
    private List<User> mNearByUsers = new ArrayList<>();
    /**
     * The list handed to the adapter in init. It holds the first five of mNearByUsers and grows by
     * up to five per scroll page, always in place and followed by notifyDataSetChanged.
     */
    private List<User> mPaginatedNearByUsers = new ArrayList<>();
    /**
     * Current maximum of the distance seek bar. getLocationsNearBy scales the query box by it, and
     * the observer keeps only users closer than this value times 1000 meters, so 3.0 keeps users
     * under 3000 m.
     */
    private Double selectedSeekBarValue = 1.0;
    private int mTotalItemCount = 0;
    /**
     * A page is appended once the last visible position comes within this many items of the item
     * count. For example, 5 items with position 3 visible gives 5 <= 3 + 2, so the next page
     * loads.
     */
    private int mVisibleThreshold = 2;
    private int mLastVisibleItemPosition;
    /**
     * Set true once the paged list size stops being a multiple of five, which only happens after
     * mNearByUsers is used up, so later scrolls append nothing. Each observed result recomputes
     * it.
     */
    private boolean mIsLoading = false;
    private SpointApplication mApp;
    private ArrayAdapter<String> stringArrayAdapter;
    private  ArrayAdapter<String> mInterestStringArrayAdapter;
    private RangeSeekBar mAgeNearByRangeSeekBar;
    private AppCompatTextView ageMinValue1, ageMaxValue1;
    /**
     * Range of indices into items, derived from the numeric age limits in getLocationsNearBy. The
     * filters use it for users who have an age-group label but no date of birth.
     */
    private int minAgeGroupIndex = 0, maxAgeGroupIndex = 0;
    private NearMeViewModel nearMeViewModel;
    @Inject
    ViewModelProviderFactory providerFactory;
    /**
     * Working filter. It is replaced by the SharedPrefs copy in onViewCreated, init and fetchData,
     * rebuilt from the widgets on apply, and set to null on reset.
     */
    private NearMeFilter mNearMeFilter = new NearMeFilter();
    private NestedScrollView nestedScrollView;
    private RecyclerView mGenderRV;
    private UserProfessionAdapter mUserGenderAdapter;
    private List<Favorite> mGender;
    private BottomSheetBehavior behavior;
    private ChipGroup reflowGroup, mInterestReflowGroup;
    private AppCompatAutoCompleteTextView mProfessionAutoComplete, mInterestAutoComplete;
    /**
     * Selected gender, profession and interest names. Which of these are non-empty decides the
     * filter method used for each user, and the profession and interest lists also back the chips.
     */
    private List<String> mSelectedGenderList = new ArrayList<>();
    private List<String> mSelectedProfessionalList = new ArrayList<>();
    private List<String> mSelectedInterestList = new ArrayList<>();
    /**
     * Numeric age limits applied to users. If either is 0, age filtering is off in every filter
     * method, so the reset values 0 and 0 accept any age.
     */
    private int minimumAgeFilter = 0, maximumAgeFilter = 0;
    /**
     * Age-group labels compared, ignoring case, with User.getAgeGroup. getLocationsNearBy only
     * produces indices 0 to 3, so the last label is never reached through the index range.
     */
    private String[] items = {
            "13 Year- 25 Year",
            "26 Year- 39 Year",
            "40 Year- 59 Year",
            "60 Year & above",
            "None"};

    /**
     * Inflates the near-me layout without attaching it to the container; all view lookups happen
     * later in init.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_location_near_by_user,
                container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mContext is the host activity and is later cast to Activity for transitions and keyboard
        // hiding.
        mContext = getActivity();
        mApp = SpointApplication.getInstance();
        // Loads the saved filter stored under the string-resource key. A null result is replaced
        // by an empty filter so the getters below can be read.
        mNearMeFilter = SharedPrefs.getNearMeFilter(mContext, mContext.getResources().getString(R.string.nearMeFilter));
        if (mNearMeFilter == null) {
            mNearMeFilter = new NearMeFilter();
        }
        // After that replacement the null checks on mNearMeFilter always pass. Each selection list
        // falls back to a new empty list only when the saved list is null.
        if (mNearMeFilter != null) {
            minimumAgeFilter = mNearMeFilter.getAgeMinLimit();
        } else {
            minimumAgeFilter = 0;
        }
        if (mNearMeFilter != null) {
            maximumAgeFilter = mNearMeFilter.getAgeMaxLimit();
        } else {
            maximumAgeFilter = 0;
        }
        if (mNearMeFilter != null && mNearMeFilter.getGenderList() != null) {
            mSelectedGenderList = mNearMeFilter.getGenderList();
        } else {
            mSelectedGenderList = new ArrayList<>();
        }
        if (mNearMeFilter != null && mNearMeFilter.getProfessionList() != null) {
            mSelectedProfessionalList = mNearMeFilter.getProfessionList();
        } else {
            mSelectedProfessionalList = new ArrayList<>();
        }
        if (mNearMeFilter != null && mNearMeFilter.getInterests() != null) {
            mSelectedInterestList = mNearMeFilter.getInterests();
        } else {
            mSelectedInterestList = new ArrayList<>();
        }
        // The profession and interest arrays back the two auto-complete adapters. They are built
        // before init because init passes them to setAdapter.
        String[] PROFESSION = getResources().getStringArray(R.array.profession_arrays);
        stringArrayAdapter = new ArrayAdapter<>(mContext, R.layout.select_profession_dialog_item, PROFESSION);
        String[] INTEREST = getResources().getStringArray(R.array.interest_arrays);
        mInterestStringArrayAdapter = new ArrayAdapter<>(mContext, R.layout.select_profession_dialog_item, INTEREST);
        // The view model is scoped to this fragment's ViewModelStore and built by the injected
        // factory, which DaggerFragment fills before this callback.
        nearMeViewModel = new ViewModelProvider(getViewModelStore(), providerFactory).get(NearMeViewModel.class);
        // Without a signed-in user no widget is bound and nothing is fetched. The order matters:
        // init finds every view, setGenderAdapter needs mGenderRV from init, and fetchData writes
        // to the seek bars and labels.
        if (mApp.mUser != null) {
            init(view);
            setGenderAdapter();
            fetchData();
        }
    }

    /**
     * Each time the visibility hint changes, this makes the status bar opaque and re-reads the
     * application user. A user with a non-empty full name but no photos gets the add-photos
     * dialog; a user with no name yet is not prompted.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Common.setStatusBarOpaque(mContext);
        mApp = SpointApplication.getInstance();
        if (mApp != null && mApp.mUser != null && mApp.mUser.getFullname() != null && mApp.mUser.getFullname().length() > 0 && (mApp.mUser.getPhotoList() == null || mApp.mUser.getPhotoList().size() == 0)) {
            redirectToAddPhotosScreen();
        }
    }

    /**
     * SearchUser requires these four callbacks, and this fragment is passed to the list adapter as
     * that interface. All four bodies are empty, so adapter calls to them change nothing here.
     */
    @Override
    public void selectedUser(User user) {
    }

    @Override
    public void cancelContactRequest(User user) {
    }

    @Override
    public void unfollow(User user) {
    }

    @Override
    public void validateContactRequest(User user) {
    }

    /**
     * Re-reads the saved filter and makes the widgets and fields match it, then redraws the chips,
     * requests nearby users and observes the result. With a saved filter, the distance and numeric
     * age limits come from it. The age seek bar position for a saved filter is set only in init.
     */
    private void fetchData() {
        mNearMeFilter = SharedPrefs.getNearMeFilter(mContext, mContext.getResources().getString(R.string.nearMeFilter));
        if (mNearMeFilter != null) {
            mNearByRangeSeekBar.setSelectedMaxValue(mNearMeFilter.getDistanceRange());
            distanceMaxValue1.setText(String.valueOf(mNearMeFilter.getDistanceRange()));
            selectedSeekBarValue = Double.valueOf(mNearMeFilter.getDistanceRange());
            minimumAgeFilter = mNearMeFilter.getAgeMinLimit();
            maximumAgeFilter = mNearMeFilter.getAgeMaxLimit();
        } else {
            // With no saved filter, the distance bar and label go back to 1 and the age limits to
            // 0. If the user's date of birth parses, the limits become their age minus and plus
            // five, so age 30 gives 25 to 35. selectedSeekBarValue is left unchanged here.
            mNearByRangeSeekBar.setSelectedMaxValue(1);
            distanceMaxValue1.setText(String.valueOf(1));
            minimumAgeFilter = 0;
            maximumAgeFilter = 0;
            mAgeNearByRangeSeekBar.setSelectedMinValue(13);
            mAgeNearByRangeSeekBar.setSelectedMaxValue(90);
            if (mApp.mUser != null) {
                if (mApp.mUser.getDob() != null && mApp.mUser.getDob().isEmpty() == false) {
                    try {
                        // Dates of birth are split on "/" as day/month/year: index 2 is the year,
                        // 1 the month and 0 the day. Too few parts or non-digit text throws into
                        // the catch, and the limits stay at 0.
                        String[] array = mApp.mUser.getDob().split("/");
                        int age = getAge(Integer.parseInt(array[2]), Integer.parseInt(array[1]), Integer.parseInt(array[0]));
                        mAgeNearByRangeSeekBar.setSelectedMinValue(age - 5);
                        mAgeNearByRangeSeekBar.setSelectedMaxValue(age + 5);
                        minimumAgeFilter = age - 5;
                        maximumAgeFilter = age +  5;
                        ageMinValue1.setText(String.valueOf(age - 5));
                        ageMaxValue1.setText(String.valueOf(age + 5));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The selection lists are reloaded from the filter just read, which replaces any chip
        // edits not yet saved through apply.
        if (mNearMeFilter != null && mNearMeFilter.getGenderList() != null) {
            mSelectedGenderList = mNearMeFilter.getGenderList();
        } else {
            mSelectedGenderList = new ArrayList<>();
        }
        if (mNearMeFilter != null && mNearMeFilter.getProfessionList() != null) {
            mSelectedProfessionalList = mNearMeFilter.getProfessionList();
        } else {
            mSelectedProfessionalList = new ArrayList<>();
        }
        if (mNearMeFilter != null && mNearMeFilter.getInterests() != null) {
            mSelectedInterestList = mNearMeFilter.getInterests();
        } else {
            mSelectedInterestList = new ArrayList<>();
        }
        // Chips are redrawn from the reloaded lists.
        initChipGroup();
        initInterestChipGroup();
        // A coordinate of exactly 0 on either axis counts as no location, and no request is sent.
        // The observer below is still attached.
        if (mApp != null && mApp.mUser != null && mApp.mUser.getLatitude() != 0 && mApp.mUser.getLongitude() != 0) {
            getLocationsNearBy(mApp.mUser.getLatitude(), mApp.mUser.getLongitude(), selectedSeekBarValue);
        }
        // The observer is registered on every fetchData call and tied to the view lifecycle owner,
        // so deliveries stop when the view is destroyed.
        observeNearByUserList();
    }

    /**
     * Binds every widget and wires the list paging, search, filter sheet, apply and reset
     * handlers. It also sets the starting seek-bar positions. It must run before setGenderAdapter
     * and fetchData, which both use views found here.
     */
    private void init(View view) {
        Common.setStatusBarOpaque(mContext);
        Toolbar toolbar = view.findViewById(R.id.toolbar_checkin);
        imgToolbarBack = toolbar.findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.blue_back_icon));
        // The toolbar back and done controls are hidden, and the title is set to a fixed text.
        imgToolbarBack.setVisibility(View.GONE);
        AppCompatTextView toolbarTitle = toolbar.findViewById(R.id.title);
        toolbarTitle.setText("Near Me");
        View doneBtn = toolbar.findViewById(R.id.done);
        doneBtn.setVisibility(View.GONE);
        mSearchCardView = view.findViewById(R.id.search_card_view);
        mEmptyViewIcon = view.findViewById(R.id.empty_view_icon);
        mEmptyViewTitle = view.findViewById(R.id.empty_view_title);
        mEmptyViewDescription = view.findViewById(R.id.empty_view_description);
        mEmptyViewIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_empty_screen_near_me));
        mEmptyViewTitle.setText(mContext.getResources().getString(R.string.near_me_empty_msg));
        // The empty-state title stays hidden, so the message appears only through the description
        // view.
        mEmptyViewTitle.setVisibility(View.GONE);
        mEmptyViewDescription.setText(mContext.getResources().getString(R.string.near_me_empty_msg));
        mNearByUserList = view.findViewById(R.id.near_by_user_list);
        mNearByRangeSeekBar = view.findViewById(R.id.range_seek_bar);
        // The distance bar starts at 1 until fetchData applies the saved range.
        mNearByRangeSeekBar.setSelectedMaxValue(1);
        mNearBySpointMembersLabel = view.findViewById(R.id.near_by_spoint_members_count_label);
        // A horizontal list that starts from the left edge, not reversed and not stacked from the
        // end.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setReverseLayout(false);
        layoutManager.setStackFromEnd(false);
        mNearByUserList.setLayoutManager(layoutManager);
        // The adapter gets the paged list, this fragment as its SearchUser, the member-count
        // label, the signed-in user and the injected repository. It also exposes the text Filter
        // used by search.
        mNearByUserLocationAdapter = new NearByUserLocationRecyclerAdapter(mPaginatedNearByUsers, mContext, this, mNearBySpointMembersLabel, mApp.mUser, databaseRepository);
        mNearByUserList.setAdapter(mNearByUserLocationAdapter);
        // Nested scrolling is turned off for the user list.
        mNearByUserList.setNestedScrollingEnabled(false);
        mNearByUserList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll event reads the item count and last visible position. When the end
                // is near and paging is not finished, up to five more users are copied from
                // mNearByUsers, starting at the current paged size.
                mTotalItemCount = layoutManager.getItemCount();
                mLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                if (!mIsLoading && (mTotalItemCount <= (mLastVisibleItemPosition + mVisibleThreshold))) {
                    // Append the next page of up to 5 users
                    int start = mPaginatedNearByUsers.size();
                    int count = 0;
                    // For example, with 12 matches and 5 shown, one append copies indices 5 to 9.
                    // Size 10 is a multiple of five, so paging continues. The next append copies
                    // 10 and 11, and size 12 sets mIsLoading, which ends appending.
                    for (int i = start; i < mNearByUsers.size(); i++) {
                        if (count != 5) {
                            mPaginatedNearByUsers.add(mNearByUsers.get(i));
                        } else {
                            break;
                        }
                        count++;
                    }
                    mNearByUserLocationAdapter.notifyDataSetChanged();
                    if (mPaginatedNearByUsers.size() % 5 == 0) {
                        mIsLoading = false;
                    } else {
                        mIsLoading = true;
                    }
                    // The label always shows the full match count, not the number of rows shown.
                    mNearBySpointMembersLabel.setText(String.valueOf(mNearByUsers.size()));
                }
            }
        });
        mNearByUserList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {

                // A touch-down while a fling is still settling stops the fling. Returning false
                // leaves the event to the list's normal touch handling.
                if (e.getAction() == MotionEvent.ACTION_DOWN && view.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                    view.stopScroll();
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {
            }
        });
        mNearByUserLocationAdapter.notifyDataSetChanged();
        distanceMaxValue1 = view.findViewById(R.id.maxValue1);
        mNearByRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Number minValue, Number maxValue) {

                if (mApp.mUser != null) {
                    // The new maximum arrives as a Number and is converted through its text, and
                    // the label shows it parsed as an integer. Dragging only updates the field and
                    // label; nothing is fetched until apply.
                    selectedSeekBarValue = Double.valueOf(String.valueOf(maxValue));
                    distanceMaxValue1.setText(String.valueOf((Integer.valueOf(String.valueOf(maxValue)))));
                }
            }
        });
        searchText = view.findViewById(R.id.search_text);
        // The keyboard's search action runs the adapter filter with the field's text. Returning
        // false keeps the editor's default action handling.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mNearByUserLocationAdapter.getFilter().filter(v.getText().toString());
                    return false;
                }
                return false;
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every completed edit runs the adapter filter with the whole field text, so the
                // list follows typing without pressing search.
                if (mNearByUserLocationAdapter != null) {
                    mNearByUserLocationAdapter.getFilter().filter(searchText.getText().toString());
                }
            }
        });
        mBottomMap = view.findViewById(R.id.bottom_map);
        // The filter panel is a bottom sheet; apply and setBottomSheetHeight collapse it through
        // this behavior.
        behavior = BottomSheetBehavior.from(mBottomMap);
        // Reads the saved filter again so the age seek bar below can start from saved limits.
        mNearMeFilter = SharedPrefs.getNearMeFilter(mContext, mContext.getResources().getString(R.string.nearMeFilter));
        if (mNearMeFilter == null) {
            mNearMeFilter = new NearMeFilter();
        }
        mAgeNearByRangeSeekBar = view.findViewById(R.id.age_range_seek_bar);
        // The age bar's position is set in layers. It starts at 13 to 90, then the user's age plus
        // and minus five if their date of birth parses, then the saved limits if both are
        // non-zero. The last step that applies wins.
        mAgeNearByRangeSeekBar.setSelectedMinValue(13);
        mAgeNearByRangeSeekBar.setSelectedMaxValue(90);
        if (mApp.mUser != null) {
            if (mApp.mUser.getDob() != null && mApp.mUser.getDob().isEmpty() == false) {
                try {
                    String[] array = mApp.mUser.getDob().split("/");
                    int age = getAge(Integer.parseInt(array[2]), Integer.parseInt(array[1]), Integer.parseInt(array[0]));
                    mAgeNearByRangeSeekBar.setSelectedMinValue(age - 5);
                    mAgeNearByRangeSeekBar.setSelectedMaxValue(age + 5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Only this saved-limits step also sets the numeric age filter fields.
        if (mNearMeFilter != null && mNearMeFilter.getAgeMinLimit() != 0 && mNearMeFilter.getAgeMaxLimit() != 0) {
            mAgeNearByRangeSeekBar.setSelectedMinValue(mNearMeFilter.getAgeMinLimit());
            mAgeNearByRangeSeekBar.setSelectedMaxValue(mNearMeFilter.getAgeMaxLimit());
            minimumAgeFilter = mNearMeFilter.getAgeMinLimit();
            maximumAgeFilter = mNearMeFilter.getAgeMaxLimit();
        }
        // The age labels are found after the bar was positioned, so they are filled later by the
        // listener or by fetchData.
        ageMinValue1 = view.findViewById(R.id.ageMinValue1);
        ageMaxValue1 = view.findViewById(R.id.ageMaxValue1);
        mAgeNearByRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Number minValue, Number maxValue) {

                // Moving either thumb sets both numeric limits at once. Values such as 13 and 90
                // are non-zero, so age filtering turns on once these values are applied.
                minimumAgeFilter = Integer.valueOf(String.valueOf(minValue));
                maximumAgeFilter = Integer.valueOf(String.valueOf(maxValue));
                ageMinValue1.setText(String.valueOf(minimumAgeFilter));
                ageMaxValue1.setText(String.valueOf(maximumAgeFilter));
            }
        });

        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        mGenderRV = view.findViewById(R.id.gender_rv);
        AppCompatImageView genderRightImage = view.findViewById(R.id.gender_right_image);
        RelativeLayout genderContainer = view.findViewById(R.id.gender_container);
        genderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap turns the arrow a further 180 degrees and toggles the gender list
                // between visible and gone.
                genderRightImage.setRotation(genderRightImage.getRotation() + 180);
                if (mGenderRV.getVisibility() == View.VISIBLE) {
                    mGenderRV.setVisibility(View.GONE);
                } else {
                    mGenderRV.setVisibility(View.VISIBLE);
                }
            }
        });
        AppCompatTextView applyBtn = view.findViewById(R.id.apply_btn);
        reflowGroup = view.findViewById(R.id.reflow_group);
        mProfessionAutoComplete = view.findViewById(R.id.profession_auto_complete);
        // Suggestions appear after one typed character.
        mProfessionAutoComplete.setThreshold(1);
        mProfessionAutoComplete.setAdapter(stringArrayAdapter);
        mProfessionAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Object item = parent.getItemAtPosition(position);
                if (item instanceof String) {
                    String value = (String) item;
                    // Removing before adding keeps each profession once and moves a re-picked one
                    // to the end. The chips are then redrawn and the field cleared for the next
                    // pick.
                    mSelectedProfessionalList.remove(value);
                    mSelectedProfessionalList.add(value);
                    initChipGroup();
                    mProfessionAutoComplete.setText("");
                }
            }
        });

        mInterestReflowGroup = view.findViewById(R.id.interest_reflow_group);
        mInterestAutoComplete = view.findViewById(R.id.interest_auto_complete);
        mInterestAutoComplete.setThreshold(1);
        mInterestAutoComplete.setAdapter(mInterestStringArrayAdapter);
        mInterestAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Object item = parent.getItemAtPosition(position);
                if (item instanceof String) {
                    String value = (String) item;
                    // The same remove-then-add step for interests, so a suggestion picked twice is
                    // held once.
                    mSelectedInterestList.remove(value);
                    mSelectedInterestList.add(value);
                    initInterestChipGroup();
                    mInterestAutoComplete.setText("");
                }
            }
        });

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user without a date of birth gets a dialog offering the edit-profile screen,
                // and nothing is saved. fetchData below still runs with whatever filter is already
                // stored.
                if (mApp != null && mApp.mUser != null && (mApp.mUser.getDob() == null || mApp.mUser.getDob().isEmpty())) {
                    addDOB();
                } else {
                    if (mNearMeFilter == null) {
                        mNearMeFilter = new NearMeFilter();
                    }
                    // The distance is stored as an int, truncated, so 2.7 becomes 2. Genders come
                    // from the adapter's checked rows; professions and interests come from the
                    // chip lists.
                    mNearMeFilter.setDistanceRange(selectedSeekBarValue.intValue());
                    mNearMeFilter.setAgeMinLimit(minimumAgeFilter);
                    mNearMeFilter.setAgeMaxLimit(maximumAgeFilter);
                    mNearMeFilter.setGenderList(mUserGenderAdapter.getSelectedList());
                    mNearMeFilter.setProfessionList(mSelectedProfessionalList);
                    mNearMeFilter.setInterests(mSelectedInterestList);
                    // The save must come first, because fetchData reads the filter back from
                    // SharedPrefs rather than using this object.
                    SharedPrefs.saveNearMeFilter(mContext, mNearMeFilter, mContext.getResources().getString(R.string.nearMeFilter));
                    // Collapsing the sheet and scrolling to the top leaves the refreshed list in
                    // view.
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    nestedScrollView.scrollTo(0, 0);
                }
                fetchData();
            }
        });
        AppCompatTextView mResetBtn = view.findViewById(R.id.reset_filter);
        mResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reset stores a null filter and sets the distance back to 1. The numeric age
                // limits go to 0, so no age filter applies. The age bar and labels show 13 to 90,
                // or the user's age plus and minus five, for display only.
                mNearMeFilter = null;
                SharedPrefs.saveNearMeFilter(mContext, mNearMeFilter, mContext.getResources().getString(R.string.nearMeFilter));
                nestedScrollView.scrollTo(0, 0);
                mNearByRangeSeekBar.setSelectedMaxValue(1);
                distanceMaxValue1.setText(String.valueOf(1));
                selectedSeekBarValue = 1.0;
                mAgeNearByRangeSeekBar.setSelectedMinValue(13);
                mAgeNearByRangeSeekBar.setSelectedMaxValue(90);
                minimumAgeFilter = 0;
                maximumAgeFilter = 0;
                ageMinValue1.setText(String.valueOf(13));
                ageMaxValue1.setText(String.valueOf(90));
                if (mApp.mUser != null) {
                    if (mApp.mUser.getDob() != null && mApp.mUser.getDob().isEmpty() == false) {
                        try {
                            String[] array = mApp.mUser.getDob().split("/");
                            int age = getAge(Integer.parseInt(array[2]), Integer.parseInt(array[1]), Integer.parseInt(array[0]));
                            mAgeNearByRangeSeekBar.setSelectedMinValue(age - 5);
                            mAgeNearByRangeSeekBar.setSelectedMaxValue(age + 5);
                            ageMinValue1.setText(String.valueOf(age - 5));
                            ageMaxValue1.setText(String.valueOf(age + 5));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // With the filter now null, setGenderAdapter rebuilds every gender row unchecked
                // and the profession chips are removed. fetchData then reloads whatever
                // SharedPrefs returns under the key and redraws the chips from it.
                setGenderAdapter();
                reflowGroup.removeAllViews();
                fetchData();
            }
        });
    }

    /**
     * Redraws one closable chip per selected profession, using the choice-chip layout. The group
     * is hidden when the list is empty. Any exception during inflation is printed, and the chips
     * added before it remain.
     */
    private void initChipGroup() {

        try {
            reflowGroup.removeAllViews();
            for (String name : mSelectedProfessionalList) {
                @SuppressLint("InflateParams")
                final Chip chip = (Chip) getLayoutInflater().inflate(getChipGroupItem(true), reflowGroup, false);
                chip.setText(name);
                chip.setCloseIconVisible(true);
                chip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing a chip removes its text from the selection list and the chip
                        // from the group without a full redraw. The change reaches the stored
                        // filter only through apply.
                        mSelectedProfessionalList.remove(chip.getText());
                        reflowGroup.removeView(chip);
                    }
                });
                reflowGroup.addView(chip);
            }
            if (mSelectedProfessionalList.size() > 0) {
                reflowGroup.setVisibility(View.VISIBLE);
            } else {
                reflowGroup.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the interest chips from mSelectedInterestList in the same way as initChipGroup,
     * hiding the group when nothing is selected.
     */
    private void initInterestChipGroup() {

        try {
            mInterestReflowGroup.removeAllViews();
            for (String name : mSelectedInterestList) {
                @SuppressLint("InflateParams")
                final Chip chip = (Chip) getLayoutInflater().inflate(getChipGroupItem(true), mInterestReflowGroup, false);
                chip.setText(name);
                chip.setCloseIconVisible(true);
                chip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing an interest chip updates only the list and the group. The stored
                        // filter changes only on apply.
                        mSelectedInterestList.remove(chip.getText());
                        mInterestReflowGroup.removeView(chip);
                    }
                });
                mInterestReflowGroup.addView(chip);
            }
            if (mSelectedInterestList.size() > 0) {
                mInterestReflowGroup.setVisibility(View.VISIBLE);
            } else {
                mInterestReflowGroup.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the filter sheet's BottomSheetBehavior state, such as STATE_COLLAPSED, for other
     * classes to check. It needs init to have run, because behavior is assigned there.
     */
    public int getBottomSheetState() {
        return behavior.getState();
    }

    /**
     * Collapses the filter sheet and scrolls its content to the top, the same two steps apply
     * performs after saving.
     */
    public void setBottomSheetHeight() {
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        nestedScrollView.scrollTo(0, 0);
    }

    /**
     * Shows an AlertDialogClass message. Its positive callback opens AddUserPhotosActivity with
     * the right-to-left slide transition.
     */
    private void addAdditionalInfo() {
        new AlertDialogClass(mContext,
                "Please fill your Additinal Information to apply filter.",
                false, true, new AlertDialogCallBack() {
            @Override
            public void positive(boolean isTrue) {
                Intent intent = new Intent(mContext, AddUserPhotosActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            }
        });
    }

    /**
     * Builds one Favorite row per gender in the resource array, with the gender stored in the
     * profession-name field. A row is checked when the working filter's gender list holds the same
     * name ignoring case. Each call replaces the layout manager, animator and adapter.
     */
    private void setGenderAdapter() {
        List<String> gender = Arrays.asList(getResources().getStringArray(R.array.gender_arrays));
        mGender = new ArrayList<>();
        for (String g : gender) {
            Favorite favorite = new Favorite();
            favorite.setProfessionName(g);
            // A null filter or an empty saved list leaves every row unchecked. Apply later reads
            // the checked rows through getSelectedList.
            if (mNearMeFilter != null && mNearMeFilter.getGenderList().size() > 0) {
                for (String savedGender : mNearMeFilter.getGenderList()) {
                    if (savedGender.equalsIgnoreCase(g)) {
                        favorite.setIsChecked(true);
                        break;
                    }
                }
            }
            mGender.add(favorite);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mGenderRV.setLayoutManager(layoutManager);
        mGenderRV.setItemAnimator(new DefaultItemAnimator());
        mUserGenderAdapter = new UserProfessionAdapter(mContext, mGender);
        mGenderRV.setAdapter(mUserGenderAdapter);
    }

    /**
     * Prompts for a date of birth. The positive callback opens EditProfileActivity with
     * REDIRECT_FOR_DOB as both extra key and value, using the same slide transition as the other
     * screens.
     */
    private void addDOB() {
        new AlertDialogClass(mContext,
                "Please enter your date of birth to use this feature.", false, true, new AlertDialogCallBack() {
            @Override
            public void positive(boolean isTrue) {
                Intent intent = new Intent(mContext, EditProfileActivity.class);
                intent.putExtra(Constants.REDIRECT_FOR_DOB, Constants.REDIRECT_FOR_DOB);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            }
        });
    }

    /**
     * Maps the numeric age limits to age-group indices, then asks the view model for users inside
     * a rectangle centred on the given point. A limit below 13, including the 0 that means no age
     * filter, matches no branch. In that case the index keeps its value from the previous call,
     * which starts at 0.
     */
    private void getLocationsNearBy(Double lat, Double longi, Double radius) {
        // For example, limits 30 and 45 give indices 1 and 2, so a user known only by age group
        // must carry the label at index 1 or 2 of items.
        if (minimumAgeFilter >= 13 && minimumAgeFilter <= 25) {
            minAgeGroupIndex = 0;
        } else if (minimumAgeFilter >= 26 && minimumAgeFilter <= 39) {
            minAgeGroupIndex = 1;
        } else if (minimumAgeFilter >= 40 && minimumAgeFilter <= 59) {
            minAgeGroupIndex = 2;
        } else if (minimumAgeFilter >= 60) {
            minAgeGroupIndex = 3;
        }
        if (maximumAgeFilter >= 13 && maximumAgeFilter <= 25) {
            maxAgeGroupIndex = 0;
        } else if (maximumAgeFilter >= 26 && maximumAgeFilter <= 39) {
            maxAgeGroupIndex = 1;
        } else if (maximumAgeFilter >= 40 && maximumAgeFilter <= 59) {
            maxAgeGroupIndex = 2;
        } else if (maximumAgeFilter >= 60) {
            maxAgeGroupIndex = 3;
        }
        // Bounding box around the point, scaled by the radius
        Double lat0 = 0.0144927536231884;
        // Each side reaches lat0 times radius degrees of latitude and lon0 times radius degrees of
        // longitude, so radius 2 spans about 0.029 degrees of latitude either way. The box is a
        // coarse query; the observer still drops users beyond the exact distance.
        Double lon0 = 0.0181818181818182;
        Double lowerLat = lat - (lat0 * radius);
        Double lowerLon = longi - (lon0 * radius);
        Double greaterLat = lat + (lat0 * radius);
        Double greaterLon = longi + (lon0 * radius);
        GeoPoint southWest = new GeoPoint(lowerLat, lowerLon);
        GeoPoint northeast = new GeoPoint(greaterLat, greaterLon);
        // The view model receives the northeast corner first and the southwest corner second.
        nearMeViewModel.loadNearByUser(northeast, southWest);
    }

    /**
     * Rebuilds the displayed list from each user list the view model publishes. A null list shows
     * the empty state with a count of 0.
     */
    private void observeNearByUserList() {
        nearMeViewModel.getAllUser().observe(getViewLifecycleOwner(), new Observer<List<User>>() {
            @Override
            public void onChanged(List<User> users) {

                if (users != null) {
                    // Both lists are cleared and the adapter notified before refilling. An
                    // exception later in the try therefore leaves a partly built list rather than
                    // the old rows.
                    mNearByUsers.clear();
                    mPaginatedNearByUsers.clear();
                    mNearByUserLocationAdapter.notifyDataSetChanged();
                    try {
                        for (User user : users) {
                            // Skips null users and users flagged with an initials photo, unless
                            // they have two or more photos or one photo whose path lacks
                            // "initialTextImage". For example, a flagged user with no list or an
                            // empty list is skipped, and one with two photos is kept.
                            if (user == null || (user.isInitialsPhotoUpload() && (user.getPhotoList() == null || user.getPhotoList().size() != 1 || user.getPhotoList().get(0).contains("initialTextImage")) && (user.getPhotoList() == null || user.getPhotoList().size() <= 1))) {
                                continue;
                            }
                            // Keeps only users other than the signed-in one, compared by id
                            // ignoring case, who have a non-empty full name and lie closer than
                            // selectedSeekBarValue times 1000 meters. It also requires a non-zero
                            // latitude for the signed-in user.
                            if (mApp.mUser != null
                                    && user.getId() != null
                                    && !user.getId().equalsIgnoreCase(mApp.mUser.getId())
                                    && mApp.mUser.getLatitude() != 0
                                    && user.getFullname() != null
                                    && user.getFullname().isEmpty() == false
                                    && user.getFullname().length() > 0
                                    && getDistanceBetween(new LatLng(mApp.mUser.getLatitude(), mApp.mUser.getLongitude()), new LatLng(user.getLatitude(), user.getLongitude())) < selectedSeekBarValue * 1000) {
                                // Exactly one filter method handles each user, chosen by which
                                // lists are non-empty: all three, gender with profession, gender
                                // with interest, gender alone, profession alone, or interest
                                // alone. Any other mix, including profession and interest without
                                // gender or nothing at all, goes to noFilter, which checks only
                                // blocking and age.
                                if (mSelectedGenderList.size() > 0 && mSelectedProfessionalList.size() > 0 && mSelectedInterestList.size() > 0) {
                                    allFilterValues(user);
                                } else if (mSelectedGenderList.size() > 0 && mSelectedProfessionalList.size() > 0 && mSelectedInterestList.size() == 0) {
                                    exceptInterestFilter(user);
                                } else if (mSelectedGenderList.size() > 0 && mSelectedInterestList.size() > 0 && mSelectedProfessionalList.size() == 0) {
                                    exceptProfessionFilter(user);
                                } else if (mSelectedGenderList.size() > 0 && mSelectedProfessionalList.size() == 0 && mSelectedInterestList.size() == 0) {
                                    onlyGenderFilter(user);
                                } else if (mSelectedProfessionalList.size() > 0 && mSelectedGenderList.size() == 0 && mSelectedInterestList.size() == 0) {
                                    onlyProfessionFilter(user);
                                } else if (mSelectedInterestList.size() > 0 && mSelectedGenderList.size() == 0 && mSelectedProfessionalList.size() == 0) {
                                    onlyInterestFilter(user);
                                } else {
                                    noFilter(user);
                                }
                            }
                        }
                        // Sorts nearest first by distance from the signed-in user, recomputing
                        // both distances on every comparison.
                        Collections.sort(mNearByUsers, new Comparator<User>() {
                            @Override
                            public int compare(User lhs, User rhs) {
                                return (getDistanceBetween(new LatLng(mApp.mUser.getLatitude(), mApp.mUser.getLongitude()),
                                        new LatLng(lhs.getLatitude(), lhs.getLongitude())))
                                       .compareTo(getDistanceBetween(new LatLng(mApp.mUser.getLatitude(), mApp.mUser.getLongitude()),
                                                  new LatLng(rhs.getLatitude(), rhs.getLongitude())));
                            }
                        });
                        // Copies the first five sorted users, or fewer if the list is shorter.
                        for (int i = 0; i < mNearByUsers.size(); i++) {
                            if (i != 5) {
                                mPaginatedNearByUsers.add(mNearByUsers.get(i));
                            } else {
                                break;
                            }
                        }
                        // With matches, only the list is shown. Without matches, the icon and
                        // description are shown and the list is hidden.
                        if (mNearByUsers.size() > 0) {
                            mEmptyViewTitle.setVisibility(View.GONE);
                            mEmptyViewDescription.setVisibility(View.GONE);
                            mEmptyViewIcon.setVisibility(View.GONE);
                            mSearchCardView.setVisibility(View.GONE);
                            mNearByUserList.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyViewTitle.setVisibility(View.GONE);
                            mEmptyViewDescription.setVisibility(View.VISIBLE);
                            mEmptyViewIcon.setVisibility(View.VISIBLE);
                            mSearchCardView.setVisibility(View.GONE);
                            mNearByUserList.setVisibility(View.GONE);
                            // A signed-in user with no full name sees no empty-state icon or
                            // description either.
                            if (mApp.mUser != null && (mApp.mUser.getFullname() == null || mApp.mUser.getFullname().length() == 0)) {
                                mEmptyViewIcon.setVisibility(View.GONE);
                                mEmptyViewDescription.setVisibility(View.GONE);
                            }
                        }
                        mNearByUserLocationAdapter.notifyDataSetChanged();
                        mNearBySpointMembersLabel.setText(String.valueOf(mNearByUsers.size()));
                        // Uses the same paging rule as the scroll listener: 5 shown keeps paging
                        // open, while 3 shown means every match is already visible.
                        if (mPaginatedNearByUsers.size() % 5 == 0) {
                            mIsLoading = false;
                        } else {
                            mIsLoading = true;
                        }
                        // Reapplies the current search text so a typed query carries over to the
                        // new result.
                        mNearByUserLocationAdapter.getFilter().filter(searchText.getText().toString());
                    } catch (Exception e) {
                        // Exceptions from filtering, sorting or view updates are printed, and the
                        // lists keep what was added before the failure.
                        e.printStackTrace();
                    }
                } else {
                    // A null result gets the same empty-state rules as an empty match list, with
                    // the count set to 0.
                    mEmptyViewTitle.setVisibility(View.GONE);
                    mEmptyViewDescription.setVisibility(View.VISIBLE);
                    mEmptyViewIcon.setVisibility(View.VISIBLE);
                    mSearchCardView.setVisibility(View.GONE);
                    mNearByUserList.setVisibility(View.GONE);
                    mNearBySpointMembersLabel.setText(String.valueOf(0));
                    if (mApp.mUser != null && (mApp.mUser.getFullname() == null || mApp.mUser.getFullname().length() == 0)) {
                        mEmptyViewIcon.setVisibility(View.GONE);
                        mEmptyViewDescription.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Appends the user when all of these hold: they are not in MainActivity.mBlockerIds, their
     * gender matches a selected one ignoring case, some selected profession and selected interest
     * both appear in their lists, and their age passes. Age passes when filtering is off, when a
     * parsed date of birth is in range, or, without a date, when their age group is a label
     * between the two indices.
     */
    private void allFilterValues(User user) {
        if (MainActivity.mBlockerIds == null || !MainActivity.mBlockerIds.contains(user.getId())) {
            if (user.getGender() == null) {
                // A missing gender is replaced on the User object itself with Constants.NONE, so
                // it can match a selected gender of that value.
                user.setGender(Constants.NONE);
            }
            for (String gender : mSelectedGenderList) {
                if (user.getGender() != null && user.getGender().isEmpty() == false && gender.equalsIgnoreCase(user.getGender())) {
                    boolean added = false;
                    for (String profession : mSelectedProfessionalList) {
                        if (user.getProfession() != null) {
                            // The user's professions are joined with ", " and tested with
                            // contains. For example, professions A and B become "A, B", and a
                            // selected name matches any part of that text, not only a whole entry.
                            StringBuilder buffer = new StringBuilder();
                            int loopCount = 0;
                            for (String p : user.getProfession()) {
                                if (loopCount != 0) {
                                    buffer.append(", ");
                                }
                                buffer.append(p);
                                loopCount++;
                            }
                            String professionString = buffer.toString();
                            if (professionString.isEmpty() == false && professionString.contains(profession)) {
                                // Each selected interest is tested the same way against the user's
                                // joined interests.
                                for (String interest : mSelectedInterestList) {
                                    if (user.getInterests() != null) {
                                        StringBuilder interestBuffer = new StringBuilder();
                                        int interestCount = 0;
                                        for (String p : user.getInterests()) {
                                            if (interestCount != 0) {
                                                interestBuffer.append(", ");
                                            }
                                            interestBuffer.append(p);
                                            interestCount++;
                                        }
                                        String interestString = interestBuffer.toString();
                                        if (interestString.isEmpty() == false && interestString.contains(interest)) {
                                            // Both limits non-zero means age filtering is on.
                                            if (minimumAgeFilter != 0 && maximumAgeFilter != 0) {
                                                if (user.getDob() != null && user.getDob().isEmpty() == false) {
                                                    try {
                                                        String[] array = user.getDob().split("/");
                                                        int age = getAge(Integer.parseInt(array[2]), Integer.parseInt(array[1]), Integer.parseInt(array[0]));
                                                        if (minimumAgeFilter <= age && age <= maximumAgeFilter) {
                                                            // The added flag keeps the user from being appended
                                                            // twice. break leaves the interest loop; the
                                                            // profession loop continues, but later matches see
                                                            // added as true.
                                                            if (added == false) {
                                                                mNearByUsers.add(user);
                                                                added = true;
                                                                break;
                                                            } else {
                                                                continue;
                                                            }
                                                        } else {
                                                            continue;
                                                        }
                                                    } catch (Exception e) {
                                                        // A date of birth that fails to parse skips this
                                                        // interest without falling back to the age group.
                                                        e.printStackTrace();
                                                        continue;
                                                    }
                                                } else if (user.getAgeGroup() != null && user.getAgeGroup().isEmpty() == false) {
                                                    // Without a date of birth, the user's age group must
                                                    // equal one of items from minAgeGroupIndex to
                                                    // maxAgeGroupIndex inclusive. A user with neither
                                                    // value is skipped while age filtering is on.
                                                    for (int j = minAgeGroupIndex; j <= maxAgeGroupIndex; j++) {
                                                        if (user.getAgeGroup().equalsIgnoreCase(items[j])) {
                                                            if (added == false) {
                                                                mNearByUsers.add(user);
                                                                added = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    continue;
                                                } else {
                                                    continue;
                                                }
                                            } else if (added == false) {
                                                // With age filtering off, the first matching
                                                // profession and interest pair appends the user.
                                                mNearByUsers.add(user);
                                                added = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles genders and professions with no interests. It applies the same block, gender,
     * profession and age checks as allFilterValues, leaving out only the interest step.
     */
    public void exceptInterestFilter(User user) {
        if (MainActivity.mBlockerIds == null || !MainActivity.mBlockerIds.contains(user.getId())) {
            if (user.getGender() == null) {
                user.setGender(Constants.NONE);
            }
            for (String gender : mSelectedGenderList) {
                if (user.getGender() != null && user.getGender().isEmpty() == false && gender.equalsIgnoreCase(user.getGender())) {
                    boolean added = false;
                    for (String profession : mSelectedProfessionalList) {
                        if (user.getProfession() != null) {
                            StringBuilder buffer = new StringBuilder();
                            int loop = 0;
                            for (String p : user.getProfession()) {
                                if (loop != 0) {
                                    buffer.append(", ");
                                }
                                buffer.append(p);
                                loop++;
                            }
                            String professionString = buffer.toString();
                            if (professionString.isEmpty() == false && professionString.contains(profession)) {
                                // The same age rule: the date of birth first, then the age-group
                                // label, and no age check when either limit is 0.
                                if (minimumAgeFilter != 0 && maximumAgeFilter != 0) {
                                    if (user.getDob() != null && user.getDob().isEmpty() == false) {
                                        try {
                                            String[] array = user.getDob().split("/");
                                            int age = getAge(Integer.parseInt(array[2]), Integer.parseInt(array[1]), Integer.parseInt(array[0]));
                                            if (minimumAgeFilter <= age && age <= maximumAgeFilter) {
                                                if (added == false) {
                                                    mNearByUsers.add(user);
                                                    added = true;
                                                    break;
                                                } else {
                                                    continue;
                                                }
                                            } else {
                                                continue;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            continue;
                                        }
                                    } else if (user.getAgeGroup() != null && user.getAgeGroup().isEmpty() == false) {
                                        for (int j = minAgeGroupIndex; j <= maxAgeGroupIndex; j++) {
                                            if (user.getAgeGroup().equalsIgnoreCase(items[j])) {
                                                if (added == false) {
                                                    mNearByUsers.add(user);
                                                    added = true;
                                                    break;
                                                }
                                            }
                                        }
                                        continue;
                                    } else {
                                        continue;
                                    }
                                } else if (added == false) {
                                    mNearByUsers.add(user);
                                    added = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles genders and interests with no professions. It applies the block, gender, interest
     * and age checks of allFilterValues without the profession step.
     */
    private void exceptProfessionFilter(User user) {
        if (MainActivity.mBlockerIds == null || !MainActivity.mBlockerIds.contains(user.getId())) {
            if (user.getGender() == null) {
                user.setGender(Constants.NONE);
            }
            for (String gender : mSelectedGenderList) {
                if (user.getGender() != null && user.getGender().isEmpty() == false && gender.equalsIgnoreCase(user.getGender())) {
                    boolean added = false;
                    // Interests are joined with ", " and matched with contains, as in the other
                    // filters.
                    for (String interest : mSelectedInterestList) {
                        if (user.getInterests() != null) {
                            StringBuilder buffer = new StringBuilder();
                            int loop = 0;
                            for (String p : user.getInterests()) {
                                if (loop != 0) {
                                    buffer.append(", ");
                                }
                                buffer.append(p);
                                loop++;
                            }
                            String interestString = buffer.toString();
                            if (interestString.isEmpty() == false && interestString.contains(interest)) {
                                if (minimumAgeFilter != 0 && maximumAgeFilter != 0) {
                                    if (user.getDob() != null && user.getDob().isEmpty() == false) {
                                        try {
                                            String[] array = user.getDob().split("/");
                                            int age = getAge(Integer.parseInt(array[2]), Integer.parseInt(array[1]), Integer.parseInt(array[0]));
                                            if (minimumAgeFilter <= age && age <= maximumAgeFilter) {
                                                if (added == false) {
                                                    mNearByUsers.add(user);
                                                    added = true;
                                                    break;
                                                } else {
                                                    continue;
                                                }
                                            } else {
                                                continue;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            continue;
                                        }
                                    } else if (user.getAgeGroup() != null && user.getAgeGroup().isEmpty() == false) {
                                        for (int j = minAgeGroupIndex; j <= maxAgeGroupIndex; j++) {
                                            if (user.getAgeGroup().equalsIgnoreCase(items[j])) {
                                                if (added == false) {
                                                    mNearByUsers.add(user);
                                                    added = true;
                                                    break;
                                                }
                                            }
                                        }
                                        continue;
                                    } else {
                                        continue;
                                    }
                                } else if (added == false) {
                                    mNearByUsers.add(user);
                                    added = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles genders alone. It appends the user when a selected gender equals theirs ignoring
     * case and their age passes. A missing gender is first set to Constants.NONE. A date of birth
     * that fails to parse drops the user.
     */
    private void onlyGenderFilter(User user) {
        if (MainActivity.mBlockerIds == null || !MainActivity.mBlockerIds.contains(user.getId())) {
            if (user.getGender() == null) {
                user.setGender(Constants.NONE);
            }
            for (String gender : mSelectedGenderList) {
                if (user.getGender() != null && user.getGender().isEmpty() == false && gender.equalsIgnoreCase(user.getGender())) {
                    // With age filtering on, a user with neither date of birth nor age group is
                    // not appended.
                    if (minimumAgeFilter != 0 && maximumAgeFilter != 0) {
                        if (user.getDob() != null && user.getDob().isEmpty() == false) {
                            try {
                                String[] array = user.getDob().split("/");
                                int age = getAge(Integer.parseInt(array[2]), Integer.parseInt(array[1]), Integer.parseInt(array[0]));
                                if (minimumAgeFilter <= age && age <= maximumAgeFilter) {
                                    mNearByUsers.add(user);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (user.getAgeGroup() != null && user.getAgeGroup().isEmpty() == false) {
                            for (int i = minAgeGroupIndex; i <= maxAgeGroupIndex; i++) {
                                if (user.getAgeGroup().equalsIgnoreCase(items[i])) {
                                    mNearByUsers.add(user);
                                    break;
                                }
                            }
                            continue;
                        }
                    } else {
                        mNearByUsers.add(user);
                    }
                }
            }
        }
    }

    /**
     * Handles professions alone. There is no gender check and no Constants.NONE substitution; it
     * applies only the block list, the joined-profession contains test and the age rule.
     */
    private void onlyProfessionFilter(User user) {
        if (MainActivity.mBlockerIds == null || !MainActivity.mBlockerIds.contains(user.getId())) {
            // The added flag and break stop the user from being appended once per matching
            // profession.
            boolean added = false;
            for (String profession : mSelectedProfessionalList) {
                if (user.getProfession() != null) {
                    StringBuilder buffer = new StringBuilder();
                    int loop = 0;
                    for (String p : user.getProfession()) {
                        if (loop != 0) {
                            buffer.append(", ");
                        }
                        buffer.append(p);
                        loop++;
                    }
                    String professionString = buffer.toString();
                    if (professionString.isEmpty() == false && professionString.contains(profession)) {
                        if (minimumAgeFilter != 0 && maximumAgeFilter != 0) {
                            if (user.getDob() != null && user.getDob().isEmpty() == false) {
                                try {
                                    String[] array = user.getDob().split("/");
                                    int age = getAge(Integer.parseInt(array[2]), Integer.parseInt(array[1]), Integer.parseInt(array[0]));
                                    if (minimumAgeFilter <= age && age <= maximumAgeFilter) {
                                        if (added == false) {
                                            mNearByUsers.add(user);
                                            added = true;
                                            break;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        continue;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                            } else if (user.getAgeGroup() != null && user.getAgeGroup().isEmpty() == false) {
                                for (int j = minAgeGroupIndex; j <= maxAgeGroupIndex; j++) {
                                    if (user.getAgeGroup().equalsIgnoreCase(items[j])) {
                                        if (added == false) {
                                            mNearByUsers.add(user);
                                            added = true;
                                            break;
                                        }
                                    }
                                }
                                continue;
                            } else {
                                continue;
                            }
                        } else if (added == false) {
                            mNearByUsers.add(user);
                            added = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles interests alone, with the same structure as onlyProfessionFilter applied to the
     * user's interests.
     */
    private void onlyInterestFilter(User user) {
        if (MainActivity.mBlockerIds == null || !MainActivity.mBlockerIds.contains(user.getId())) {
            boolean added = false;
            for (String interest : mSelectedInterestList) {
                if (user.getInterests() != null) {
                    StringBuilder buffer = new StringBuilder();
                    int loop = 0;
                    for (String p : user.getInterests()) {
                        if (loop != 0) {
                            buffer.append(", ");
                        }
                        buffer.append(p);
                        loop++;
                    }
                    String interestString = buffer.toString();
                    if (interestString.isEmpty() == false && interestString.contains(interest)) {
                        if (minimumAgeFilter != 0 && maximumAgeFilter != 0) {
                            if (user.getDob() != null && user.getDob().isEmpty() == false) {
                                try {
                                    String[] array = user.getDob().split("/");
                                    int age = getAge(Integer.parseInt(array[2]), Integer.parseInt(array[1]), Integer.parseInt(array[0]));
                                    if (minimumAgeFilter <= age && age <= maximumAgeFilter) {
                                        if (added == false) {
                                            mNearByUsers.add(user);
                                            added = true;
                                            break;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        continue;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                            } else if (user.getAgeGroup() != null && user.getAgeGroup().isEmpty() == false) {
                                for (int j = minAgeGroupIndex; j <= maxAgeGroupIndex; j++) {
                                    if (user.getAgeGroup().equalsIgnoreCase(items[j])) {
                                        if (added == false) {
                                            mNearByUsers.add(user);
                                            added = true;
                                            break;
                                        }
                                    }
                                }
                                continue;
                            } else {
                                continue;
                            }
                        } else if (added == false) {
                            mNearByUsers.add(user);
                            added = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks only the block list and age. With age filtering off, every unblocked user that
     * reached this method is appended.
     */
    private void noFilter(User user) {
        if (MainActivity.mBlockerIds == null || !MainActivity.mBlockerIds.contains(user.getId())) {
            if (minimumAgeFilter != 0 && maximumAgeFilter != 0) {
                if (user.getDob() != null && user.getDob().isEmpty() == false) {
                    try {
                        String[] array = user.getDob().split("/");
                        int age = getAge(Integer.parseInt(array[2]), Integer.parseInt(array[1]), Integer.parseInt(array[0]));
                        if (minimumAgeFilter <= age && age <= maximumAgeFilter) {
                            mNearByUsers.add(user);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (user.getAgeGroup() != null && user.getAgeGroup().isEmpty() == false) {
                    // The return after the first matching label appends the user once.
                    for (int i = minAgeGroupIndex; i <= maxAgeGroupIndex; i++) {
                        if (user.getAgeGroup().equalsIgnoreCase(items[i])) {
                            mNearByUsers.add(user);
                            return;
                        }
                    }
                }
            } else {
                mNearByUsers.add(user);
            }
        }
    }

    /**
     * Computes whole years from a year, a one-based month and a day. It subtracts the years, then
     * removes one more when today's day-of-year is still before the birth date's. For example, a
     * birthday later in the year than today counts one year fewer.
     */
    private int getAge(int year, int month, int date) {
        Calendar dateOfBirth = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        // Calendar months are zero-based, which is why one is subtracted from the month.
        dateOfBirth.set(year, month - 1, date);
        int age = today.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);
        if (today.get(Calendar.DAY_OF_YEAR) < dateOfBirth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    /**
     * Returns the approximate distance in meters from Location.distanceBetween, or null when
     * either point is null. The observer compares the result with selectedSeekBarValue times 1000.
     */
    private Double getDistanceBetween(LatLng source, LatLng destination) {
        if (source != null && destination != null) {
            float[] results = new float[1];
            Location.distanceBetween(
                    source.latitude, source.longitude, destination.latitude,
                    destination.longitude, results);
            return (double) results[0];
        } else {
            return null;
        }
    }

    /**
     * Hides the keyboard for the view that holds focus in the host activity; with no focused view
     * it does nothing.
     */
    public void hideSoftKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Returns the choice-chip layout for true and the filter-chip layout for false. Both chip
     * builders here pass true.
     */
    protected int getChipGroupItem(boolean isChoiceChip) {
        return isChoiceChip ? R.layout.cat_chip_group_item_choice : R.layout.cat_chip_group_item_filter;
    }

    /**
     * Shows a non-cancelable custom dialog with a transparent window background. The add button
     * opens AddUserPhotosActivity, hides the keyboard and closes the dialog, while the cancel icon
     * only hides the keyboard and closes it. Exceptions while building the dialog are printed.
     */
    private void redirectToAddPhotosScreen() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            @SuppressLint("InflateParams")
            View customLayout = getLayoutInflater().inflate(R.layout.custom_add_photos_dialog, null);
            alertDialog.setView(customLayout);
            AppCompatTextView addPhotosBtn = customLayout.findViewById(R.id.add_photos_btn);
            AppCompatImageView cancelBtn = customLayout.findViewById(R.id.add_photo_cancel_btn);
            alertDialog.setCancelable(false);
            // The listeners are attached after show because they need the returned dialog to close
            // it.
            final AlertDialog dialog = alertDialog.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            addPhotosBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AddUserPhotosActivity.class);
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    Common.hideSoftKeyboard((Activity) mContext);
                    dialog.cancel();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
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
     * Calls the view model's onCleared directly when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        nearMeViewModel.onCleared();
    }

    /**
     * Injected repository passed to the list adapter in init; DaggerFragment injection sets it
     * before onViewCreated runs.
     */
    @Inject
    DatabaseRepository databaseRepository;
}
