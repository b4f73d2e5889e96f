/*
 * Shows the location history of the user held in SpointApplication.mSelectedUser as a list of
 * trips, one day or a picked range of days at a time. onCreate binds the views, registers one
 * observer on the view model's LiveData and then asks for today's locations. The arrows, the range
 * picker and today's load all clear the shared location list, set startingMillis and endingMillis,
 * and request a first day. The observer appends each reply and requests the next day until
 * startingMillis reaches endingMillis. Then breakDownTimeline cuts the gathered points into trips
 * for the adapter. Moving between days and picking a range are allowed only when the signed-in
 * user has a premium subscription.
 */
package com.torleria.spointApp.ui.historyTimeline;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.adapter.TimelineHistoryAdapter;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.TimelineHistory;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.faq.FaqActivity;
import com.torleria.spointApp.ui.subscription.NewSubscriptionActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

public class TimelineHistoryActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = TimelineHistoryActivity.class.getSimpleName();
    private Context mContext;
    private TimelineHistoryViewModel timelineHistoryViewModel;
    @Inject
    ViewModelProviderFactory providerFactory;
    private User user;
    /**
     * Points gathered across every reply of the current load. Only today's load, the arrows and
     * the range picker clear it, so the observer can append one day after another before
     * splitting.
     */
    private List<LocationData> mDateWiseFilterLocations = new ArrayList<>();
    private RecyclerView mTimeLineRV;
    private TimelineHistoryAdapter mTimelineHistoryAdapter;
    /**
     * Day offset from today: 0 is today, -1 yesterday and so on. It is never positive, because the
     * forward arrow is hidden whenever it reaches 0.
     */
    private int dateCounter = 0;
    private AppCompatTextView mDatePickerActions;
    private AppCompatImageView backDate;
    private AppCompatImageView frontDate;
    /**
     * Cursor and last day of the current load. The observer moves startingMillis forward one day
     * per reply and stops once it equals or passes endingMillis, so setting both to the same value
     * makes a load end after a single reply.
     */
    private Long startingMillis, endingMillis;
    private ProgressBar mProgressBar;
    /**
     * Handed to the adapter with the trips. It is set true only after a range is picked and false
     * for every single-day load.
     */
    private boolean mShowDateIfRange = false;
    private String mSelectedTimelineDate;
    private AppCompatImageView mEmptyViewIcon;
    private AppCompatTextView mEmptyViewTitle, mEmptyViewDescription;
    private AppCompatImageView imgToolbarBack;
    protected SpointApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_history);
        mApp = (SpointApplication) getApplication();
        mContext = TimelineHistoryActivity.this;
        user = SpointApplication.mSelectedUser;
        timelineHistoryViewModel =
                new ViewModelProvider(this.getViewModelStore(), providerFactory).get(TimelineHistoryViewModel.class);
        // init and showTimelineHistory must run before the observer is registered and before
        // getCurrentTimeline, which uses the arrows, the adapter and the progress bar that they
        // look up.
        init();
        showTimelineHistory();
        observeTimeLineDateWise();

        getCurrentTimeline();
    }


    /**
     * Resets the screen to today: it clears the gathered points and the list, shows only the back
     * arrow, zeroes the day counter and requests the current date.
     */
    private void getCurrentTimeline() {
        try {
            mDateWiseFilterLocations.clear();
            mTimelineHistoryAdapter.clear();
            backDate.setVisibility(View.VISIBLE);
            frontDate.setVisibility(View.INVISIBLE);
            String selectedDate =
                    Common.showTimeOnlyformatToYesterdayOrToday(
                            Common.getDate(System.currentTimeMillis(), "EEE hh:mm a MMM d, yyyy"));
            mDatePickerActions.setText(selectedDate);
            dateCounter = 0;
            // Equal start and end make the observer finish after the first reply and split the
            // points it has.
            startingMillis = System.currentTimeMillis();
            endingMillis = startingMillis;
            mSelectedTimelineDate = Common.getCurrentDate();
            mProgressBar.setVisibility(View.VISIBLE);
            mShowDateIfRange = false;
            // Without a selected user id nothing is requested, and the progress bar set above
            // stays visible.
            if (user != null && user.getId() != null) {
                timelineHistoryViewModel.getTimeLineDateWise(user.getId(), mSelectedTimelineDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The toolbar back icon also comes here, so both exits use the same slide-out animation.
        finish();
        overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
    }

    Toolbar toolbar = null;

    private void init() {
        try {

            // Changes the status bar only below API 23 and leaves it unchanged on newer versions.
            if (Build.VERSION.SDK_INT < 23) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.black));
            }
            toolbar = findViewById(R.id.toolbar);
            toolbar.setElevation(6);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setTitle("");
            }
            imgToolbarBack = toolbar.findViewById(R.id.imgToolbarBack);
            imgToolbarBack.setOnClickListener(this);
            imgToolbarBack.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.blue_back_icon));
            AppCompatTextView txtToolbarTitle = toolbar.findViewById(R.id.title);
            // Without a selected user the toolbar title keeps whatever text the layout gives it.
            if (user != null) {
                txtToolbarTitle.setText(User.toCamelCase(user.getFullname()));
            }

            mEmptyViewIcon = findViewById(R.id.empty_view_icon);
            mEmptyViewTitle = findViewById(R.id.empty_view_title);
            mEmptyViewDescription = findViewById(R.id.empty_view_description);
            mEmptyViewIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_timeline_no_data));
            // The empty view starts hidden. The observer and breakDownTimeline show the icon and
            // description when there is nothing to list, and the title stays hidden in every
            // branch.
            mEmptyViewIcon.setVisibility(View.GONE);
            mEmptyViewTitle.setVisibility(View.GONE);
            mEmptyViewTitle.setText(mContext.getResources().getString(R.string.followers));
            mEmptyViewDescription.setText(mContext.getResources().getString(R.string.no_data_empty_msg));

            mProgressBar = findViewById(R.id.indeterminateBar);
            mProgressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTimelineHistory() {
        try {
            // The Common date helpers declare ParseException, which is why this block catches that
            // exception alone.
            String timeStamp = Common.getDate(System.currentTimeMillis(), "EEE hh:mm a MMM d, yyyy");
            String selectedDate = Common.showTimeOnlyformatToYesterdayOrToday(timeStamp);
            mDatePickerActions = findViewById(R.id.date_picker_actions);
            mDatePickerActions.setText(selectedDate);
            backDate = findViewById(R.id.back_date);
            frontDate = findViewById(R.id.front_date);
            // dateCounter is still 0 here, so the forward arrow always starts hidden and the
            // screen cannot move past today.
            if (dateCounter == 0) {
                frontDate.setVisibility(View.INVISIBLE);
            }
            // Moves one day back. The signed-in user's subscription decides access and the
            // selected user's id decides whose data is fetched. Without premium, the subscription
            // dialog opens instead of the fetch.
            backDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (user != null && user.getId() != null) {
                            if (mApp.mUser.isSpointPremiumSubscribed()) {
                                dateCounter--;
                                startingMillis = Common.getDateUsingCounter(dateCounter);
                                endingMillis = startingMillis;
                                // The requested day is computed from the counter before
                                // startingMillis is overwritten below, so the fetch still targets
                                // the earlier day.
                                String dayToFetch = Common.getDate(startingMillis, "ddMMyyyy");
                                String selectedDate = Common.showTimeOnlyformatToYesterdayOrToday(
                                        Common.getDate(Common.getDateUsingCounter(dateCounter), "EEE hh:mm a MMM d, yyyy"));
                                mDatePickerActions.setText(selectedDate);
                                // After any step back the counter is below 0, so the forward arrow
                                // becomes usable.
                                if (dateCounter < 0) {
                                    frontDate.setVisibility(View.VISIBLE);
                                }

                                mDateWiseFilterLocations.clear();
                                mTimelineHistoryAdapter.clear();
                                // Start and end are set to the same instant, so the observer
                                // treats the first reply as the whole load.
                                startingMillis = System.currentTimeMillis();
                                endingMillis = startingMillis;
                                mProgressBar.setVisibility(View.VISIBLE);
                                mShowDateIfRange = false;
                                timelineHistoryViewModel.getTimeLineDateWise(user.getId(), dayToFetch);
                            } else {
                                redirectToPremiumSubscription();
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Moves one day forward. This arrow is visible only while dateCounter is below 0, so
            // the counter climbs back to at most 0.
            frontDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (user != null && user.getId() != null) {
                            if (mApp.mUser.isSpointPremiumSubscribed()) {
                                dateCounter++;
                                // startingMillis and endingMillis stay equal, so the load ends
                                // after the one reply.
                                startingMillis = Common.getDateUsingCounter(dateCounter);
                                endingMillis = startingMillis;
                                String dayToFetch = Common.getDate(startingMillis, "ddMMyyyy");
                                String selectedDate = Common.showTimeOnlyformatToYesterdayOrToday(
                                        Common.getDate(Common.getDateUsingCounter(dateCounter), "EEE hh:mm a MMM d, yyyy"));
                                mDatePickerActions.setText(selectedDate);
                                // Back at today the arrow hides again, which keeps dateCounter
                                // from going positive.
                                if (dateCounter == 0) {
                                    frontDate.setVisibility(View.INVISIBLE);
                                }
                                mDateWiseFilterLocations.clear();
                                mTimelineHistoryAdapter.clear();
                                mProgressBar.setVisibility(View.VISIBLE);
                                mShowDateIfRange = false;
                                timelineHistoryViewModel.getTimeLineDateWise(user.getId(), dayToFetch);
                            } else {
                                redirectToPremiumSubscription();
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Tapping the date label opens the range picker for premium users. Unlike the arrows,
            // this also checks that mApp.mUser is not null.
            mDatePickerActions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mApp.mUser != null && mApp.mUser.isSpointPremiumSubscribed()) {
                        chooseTimeLineDateRange();
                    } else {
                        redirectToPremiumSubscription();
                    }
                }
            });
            mTimeLineRV = findViewById(R.id.timeline_rv);
            // The adapter starts empty and receives lists only through setTimelineHistoryList once
            // breakDownTimeline has built trips.
            mTimelineHistoryAdapter = new TimelineHistoryAdapter(new ArrayList<>(), mContext);
            mTimeLineRV.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            mTimeLineRV.setLayoutManager(layoutManager);
            mTimeLineRV.setAdapter(mTimelineHistoryAdapter);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    // Splits the collected locations into trips separated by pauses longer than 6 minutes
    private void breakDownTimeline() {
        // One point or none cannot make a trip, so this case goes straight to the empty view.
        if (mDateWiseFilterLocations.size() > 1) {
            List<TimelineHistory> timelineHistoryList = new ArrayList<>();
            List<LocationData> list = new ArrayList<>();
            int index = 0;
            for (LocationData locationData : mDateWiseFilterLocations) {
                list.add(locationData);
                // The pre-increment makes index point at the element after locationData. The
                // branch therefore runs for every element but the last, and the last element, in
                // list like the others, falls through to the closing check below.
                if (mDateWiseFilterLocations.size() > ++index) {

                    long diff =
                            mDateWiseFilterLocations.get(index).getTimestamp() - locationData.getTimestamp();
                    // 360000 ms is 6 minutes. For example, points at 0 and 500000 ms have a gap of
                    // 500000 ms, so the segment ending at the first point may close. A gap of
                    // 60000 ms never closes it.
                    if (diff > 360000L && list.size() > 1) {
                        LatLng startPt = new LatLng(list.get(0).getLatitude(), list.get(0).getLongitude());
                        LatLng endPt =
                                new LatLng(list.get(list.size() - 1).getLatitude(), list.get(list.size() - 1).getLongitude());
                        Double distance = SpointApplication.getInstance().getDistanceBetween(endPt, startPt);
                        // A pause closes the segment only if its first and last points are more
                        // than 50 apart, as measured by getDistanceBetween. Otherwise the points
                        // stay in list and the next stretch joins the same segment across the
                        // pause.
                        if(distance>50){
                            TimelineHistory timelineHistory = new TimelineHistory();
                            timelineHistory.setStartPt(startPt);
                            timelineHistory.setEndPt(endPt);
                            // The trip keeps this list object, and a fresh list starts the next
                            // segment, so later points never change a trip that is already added.
                            timelineHistory.setLocationDataList(list);
                            timelineHistory.setTimestamp(list.get(0).getTimestamp());
                            timelineHistoryList.add(timelineHistory);
                            list = new ArrayList<>();
                        }
                    }
                } else if (list.size() > 1) {
                    LatLng startPt = new LatLng(list.get(0).getLatitude(), list.get(0).getLongitude());
                    LatLng endPt =
                            new LatLng(list.get(list.size() - 1).getLatitude(), list.get(list.size() - 1).getLongitude());
                    Double distance = SpointApplication.getInstance().getDistanceBetween(endPt, startPt);
                    // The final segment is kept only beyond 100, a stricter bound than the 50 used
                    // at pauses. A final segment of one point, such as a lone point left after the
                    // last pause, is dropped.
                    if(distance>100){
                        TimelineHistory timelineHistory = new TimelineHistory();
                        timelineHistory.setStartPt(startPt);
                        timelineHistory.setEndPt(endPt);
                        timelineHistory.setLocationDataList(list);
                        timelineHistory.setTimestamp(list.get(0).getTimestamp());
                        timelineHistoryList.add(timelineHistory);
                        list = new ArrayList<>();
                    }
                }
            }
            // Even with enough points the result can be empty, when every segment is too short in
            // distance. In that case the empty view is shown instead of the list.
            if (timelineHistoryList.size() > 0) {
                mTimelineHistoryAdapter.setTimelineHistoryList(timelineHistoryList, mShowDateIfRange);
                mEmptyViewIcon.setVisibility(View.GONE);
                mEmptyViewTitle.setVisibility(View.GONE);
                mEmptyViewDescription.setVisibility(View.GONE);
                mTimeLineRV.setVisibility(View.VISIBLE);
            } else {
                mEmptyViewIcon.setVisibility(View.VISIBLE);
                mEmptyViewTitle.setVisibility(View.GONE);
                mEmptyViewDescription.setVisibility(View.VISIBLE);
                mTimeLineRV.setVisibility(View.GONE);
            }
        } else {
            mEmptyViewIcon.setVisibility(View.VISIBLE);
            mEmptyViewTitle.setVisibility(View.GONE);
            mEmptyViewDescription.setVisibility(View.VISIBLE);
            mTimeLineRV.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // This activity is the click listener only for the toolbar back icon. The arrows and date
        // label have their own listeners.
        if (view == imgToolbarBack) {
            onBackPressed();
        }
    }

    private void observeTimeLineDateWise() {
        // Receives one reply per requested day. It is the only place that advances a multi-day
        // load and the only caller of breakDownTimeline.
        timelineHistoryViewModel.getTimeLineDateWise().observe(this, new Observer<List<LocationData>>() {
            @Override
            public void onChanged(List<LocationData> locationDataList) {
                if (locationDataList != null && locationDataList.size() > 0) {
                    mDateWiseFilterLocations.addAll(locationDataList);
                    // Long values compared with equals. For a three-day range, the replies for
                    // days one and two advance the cursor and request the next day, and the reply
                    // for day three finds start equal to end and splits all three days together.
                    if (startingMillis.equals(endingMillis)) {
                        mProgressBar.setVisibility(View.GONE);
                        breakDownTimeline();
                    } else {
                        // 1000*60*60*24 is 86,400,000 ms, which fits in an int. Range ends are UTC
                        // midnights, so adding whole days lands exactly on endingMillis.
                        startingMillis += 1000 * 60 * 60 * 24;
                        String dayToFetch = pickedDay(startingMillis);
                        mProgressBar.setVisibility(View.VISIBLE);
                        if (user != null && user.getId() != null) {
                            timelineHistoryViewModel.getTimeLineDateWise(user.getId(), dayToFetch);
                        }
                    }
                } else {
                    mEmptyViewIcon.setVisibility(View.VISIBLE);
                    mEmptyViewTitle.setVisibility(View.GONE);
                    mEmptyViewDescription.setVisibility(View.VISIBLE);
                    mTimeLineRV.setVisibility(View.GONE);
                    // An empty reply still advances the day cursor and requests the following
                    // date, so an empty day inside a range does not stop the walk. The last day
                    // asked for ends it, with the days gathered so far.
                    if (startingMillis >= endingMillis) {
                        mProgressBar.setVisibility(View.GONE);
                        breakDownTimeline();
                        return;
                    }
                    startingMillis += 1000 * 60 * 60 * 24;
                    String dayToFetch = pickedDay(startingMillis);
                    mProgressBar.setVisibility(View.GONE);
                    if (user != null && user.getId() != null) {
                        timelineHistoryViewModel.getTimeLineDateWise(user.getId(), dayToFetch);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timelineHistoryViewModel.onCleared();
    }

    /**
     * Opens a single-day spinner picker limited to the last 30 days. The chosen date goes to
     * dateSetListener.
     */
    private void chooseTimeLineDate() {
        try {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, dateSetListener, year, month, day);
            long maxDateMilliseconds = System.currentTimeMillis();
            // 30*24*60*60 is 2,592,000 as an int, and multiplying by 1000L makes the result a
            // long, 2,592,000,000. That value would overflow an int.
            long minDateMilliseconds = System.currentTimeMillis() - 30 * 24 * 60 * 60 * 1000L;
            datePickerDialog.getDatePicker().setMaxDate(maxDateMilliseconds);
            datePickerDialog.getDatePicker().setMinDate(minDateMilliseconds);
            datePickerDialog.getDatePicker().setCalendarViewShown(false);
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            calendar.set(Calendar.YEAR, year);
            // The picked day is formatted as ddMMyyyy in the device locale and requested directly.
            // This path leaves startingMillis, endingMillis and the gathered points as they are.
            mSelectedTimelineDate =
                    new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).format(calendar.getTime());
            mShowDateIfRange = false;
            if (user != null && user.getId() != null) {
                timelineHistoryViewModel.getTimeLineDateWise(user.getId(), mSelectedTimelineDate);
            }
        }
    };

    /**
     * Opens a Material range picker for the last 30 days. On confirm it sets the range walked by
     * the observer, shows the range as "dd MMM - dd MMM" and requests the first day.
     */
    private void chooseTimeLineDateRange() {
        try {
            long maxDateMilliseconds = System.currentTimeMillis();
            long minDateMilliseconds = System.currentTimeMillis() - 30 * 24 * 60 * 60 * 1000L;

            MaterialDatePicker.Builder<Pair<Long, Long>> pickerBuilder = MaterialDatePicker.Builder.dateRangePicker();

            CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();
            constraintsBuilder.setEnd(maxDateMilliseconds);
            constraintsBuilder.setStart(minDateMilliseconds);
            constraintsBuilder.setValidator(new CalendarConstraints.DateValidator() {
                @Override
                public boolean isValid(long date) {
                    // Days are selectable only strictly after the 30-day bound and strictly before
                    // the current instant, both measured in millis.
                    if (minDateMilliseconds < date && date < System.currentTimeMillis()) {
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {

                }
            });
            pickerBuilder.setCalendarConstraints(constraintsBuilder.build());
            pickerBuilder.setTheme(R.style.CustomThemeOverlay_MaterialCalendar_Fullscreen);
            final MaterialDatePicker<Pair<Long, Long>> picker = pickerBuilder.build();
            picker.show(getSupportFragmentManager(), picker.toString());

            // The listener is added after show, and it fires only when the user confirms the
            // selection.
            picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>() {
                @Override
                public void onPositiveButtonClick(Pair<Long, Long> selection) {

                    Pair<Long, Long> val = picker.getSelection();
                    // The picker's start and end become the range the observer walks: fetching
                    // starts at the first day and moves forward one day per reply until it reaches
                    // endingMillis. They fall on midnight UTC, so their days are read in UTC.
                    startingMillis = val.first;
                    endingMillis = val.second;

                    Pair<Date, Date> rawDates = new Pair<>(new Date(val.first), new Date(val.second));
                    Date startDate = rawDates.first;
                    Date endDate = rawDates.second;
                    SimpleDateFormat simpleFormat = new SimpleDateFormat("ddMMyyyy");
                    simpleFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String startDates = simpleFormat.format(startDate);
                    String endDates = simpleFormat.format(endDate);
                    Log.d("SELECTED DATE : ", startDates + " Second : " + endDates);
                    // The label is formatted in UTC like the fetch keys, so it names the same days
                    // that are fetched.
                    simpleFormat = new SimpleDateFormat("dd MMM");
                    simpleFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    startDates = simpleFormat.format(startDate);
                    endDates = simpleFormat.format(endDate);
                    mDatePickerActions.setText(startDates + " - " + endDates);
                    // Both arrows are hidden while a range is shown, because dateCounter describes
                    // single days and does not follow the range.
                    backDate.setVisibility(View.INVISIBLE);
                    frontDate.setVisibility(View.INVISIBLE);

                    // The lists are cleared before the first request, because each reply in the
                    // range is appended to mDateWiseFilterLocations.
                    mDateWiseFilterLocations.clear();
                    mTimelineHistoryAdapter.clear();
                    String startDateFilter = pickedDay(startingMillis);
                    // Set before the fetch so the flag is already true when breakDownTimeline
                    // hands the trips to the adapter.
                    mShowDateIfRange = true;
                    if (user != null && user.getId() != null) {
                        timelineHistoryViewModel.getTimeLineDateWise(user.getId(), startDateFilter);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The ddMMyyyy day of a range picker's millis, which fall on midnight UTC. */
    private static String pickedDay(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * Shows the premium prompt from every gated action. The dialog can only be closed with its own
     * buttons, and they may open the FAQ or the subscription screen.
     */
    private void redirectToPremiumSubscription() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            View dialogView =
                    getLayoutInflater().inflate(R.layout.custom_calender_history_dialog, null);
            builder.setView(dialogView);
            AppCompatTextView subscriptionBtn =
                    dialogView.findViewById(R.id.subscription_btn);
            AppCompatImageView subscriptionCancelBtn = dialogView.findViewById(R.id.subscription_cancel_btn);
            // Tapping outside or pressing back does not close this dialog, so the subscribe or
            // cancel button must dismiss it.
            builder.setCancelable(false);
            // Opens the FAQ with both section extras set to 1 and leaves the dialog open, so it is
            // still there on return.
            dialogView.findViewById(R.id.learn_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext,FaqActivity.class);
                    intent.putExtra(Constants.REDIRECT_FOR_FAQ_SECTION, 1);
                    intent.putExtra(Constants.REDIRECT_FOR_FAQ, 1);
                    startActivity(intent);
                    ((Activity)mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                }
            });

            final AlertDialog dialog = builder.show();
            // The window background is made transparent so that only the inflated layout's own
            // background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Opens the subscription screen and then cancels the dialog, so the prompt is gone
            // when the user comes back.
            subscriptionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, NewSubscriptionActivity.class);
                    startActivity(intent);
                    ((Activity)mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    Common.hideSoftKeyboard((Activity) mContext);
                    dialog.cancel();
                }
            });
            // Closes the prompt without any fetch, so the screen keeps the day or range it already
            // shows.
            subscriptionCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Common.hideSoftKeyboard((Activity) mContext);
                    dialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
