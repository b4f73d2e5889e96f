/*
 * Shows TimelineHistory trips as UserRowHolder rows, holding the list it is given rather than a
 * copy. setTimelineHistoryList swaps in a new list and date flag and redraws everything. clear
 * empties whichever list is current. Each bound row reads its time span from the first and last
 * LocationData of the trip. A tap stores the trip in a static field on SpointApplication before
 * starting TimelineDetailActivity, so that field is always set before the screen starts.
 */
package com.torleria.spointApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.TimelineHistory;
import com.torleria.spointApp.ui.historyTimeline.TimelineDetailActivity;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The trips of a day or a range: start and end time, the straight distance and, for a range, the
 * date. A tap opens the trip on the map.
 */
public class TimelineHistoryAdapter extends RecyclerView.Adapter<UserRowHolder> {

    private List<TimelineHistory> historyList;
    private final Context mContext;
    /**
     * Starts false, so rows built through the constructor show only the distance until
     * setTimelineHistoryList turns the date on.
     */
    private boolean showDate;

    public TimelineHistoryAdapter(List<TimelineHistory> historyList, Context mContext) {
        this.historyList = historyList;
        this.mContext = mContext;
    }

    public void setTimelineHistoryList(List<TimelineHistory> historyList, boolean showDate) {
        this.historyList = historyList;
        this.showDate = showDate;
        notifyDataSetChanged();
    }

    /**
     * The held list is the caller's own object, so clearing it here also empties the list the
     * caller passed in.
     */
    public void clear() {
        historyList.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public UserRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserRowHolder(parent, R.layout.item_user_row);
    }

    @Override
    public void onBindViewHolder(@NonNull UserRowHolder holder, int position) {
        // The trip must have at least one LocationData point, because get(0) throws on an empty
        // list; a trip with one point shows the same time on both sides of the dash.
        TimelineHistory trip = historyList.get(position);
        List<LocationData> points = trip.getLocationDataList();
        DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
        holder.photo.setVisibility(View.GONE);
        holder.title.setText(time.format(new Date(points.get(0).getTimestamp())) + " - "
                + time.format(new Date(points.get(points.size() - 1).getTimestamp())));
        // The distance is the straight line between the trip's start and end points, not the
        // length of the path, and getDistanceBetween's result is divided by 1000 before item_km
        // formats it.
        String distance = mContext.getString(R.string.item_km,
                SpointApplication.getDistanceBetween(trip.getStartPt(), trip.getEndPt()) / 1000);
        // With showDate the second line is the trip's own date, then ", ", then the distance;
        // without it the line is the distance alone.
        holder.subtitle.setText(showDate
                ? DateFormat.getDateInstance().format(new Date(trip.getTimestamp())) + ", " + distance : distance);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen reads the trip from this static field.
                SpointApplication.mSelectedTimelineHistory = trip;
                // mContext must be an Activity, because the next line casts it for the slide
                // transition and any other Context would throw a ClassCastException on tap.
                mContext.startActivity(new Intent(mContext, TimelineDetailActivity.class));
                ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            }
        });
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }
}
