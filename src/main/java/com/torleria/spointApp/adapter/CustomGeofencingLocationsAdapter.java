/*
 * Shows one row per LocationData from a list the caller owns and refills, with the place name as
 * the title and a summary of its alerts as the subtitle. The summary is rebuilt on each bind from
 * the enters and leaves flags. Each tap is handed to the SetLocationsCallBack with the bound
 * location, which decides whether to edit the place or its arrive/leave alerts.
 */
package com.torleria.spointApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.interfaces.SetLocationsCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's places on the geofence screen, each with the alerts set on it. A tap on the name edits
 * the place; a tap on the alerts line opens the arrive/leave choice.
 */
public class CustomGeofencingLocationsAdapter extends RecyclerView.Adapter<CustomGeofencingLocationsAdapter.MyViewHolder> {

    /**
     * Shared with the caller, so the caller must notify this adapter after changing it.
     */
    private final List<LocationData> locationList;
    private final Context mContext;
    private final SetLocationsCallBack mCallBack;

    /**
     * The list is the caller's own, refilled in place. The rows need nothing from the shown user.
     */
    public CustomGeofencingLocationsAdapter(List<LocationData> locationList, Context mContext, User mUser,
                                            SetLocationsCallBack mCallBack) {
        this.locationList = locationList;
        this.mContext = mContext;
        this.mCallBack = mCallBack;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_location_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        LocationData location = locationList.get(position);
        holder.title.setText(location.getLocationName());
        // Built fresh on each bind from the location's two flags. With enters true and leaves
        // false it holds only the arrives text; with both true it holds both, joined as "arrives,
        // leaves" inside the item_alerts string.
        List<String> alerts = new ArrayList<>();
        if (location.getEnters()) {
            alerts.add(mContext.getString(R.string.item_arrives));
        }
        if (location.getLeaves()) {
            alerts.add(mContext.getString(R.string.item_leaves));
        }
        // Made visible again on each bind, whichever branch below supplies the text.
        holder.subtitle.setVisibility(View.VISIBLE);
        // No alerts gives the fixed "off" text in place of an empty join.
        holder.subtitle.setText(alerts.isEmpty() ? mContext.getString(R.string.item_alerts_off)
                : mContext.getString(R.string.item_alerts, android.text.TextUtils.join(", ", alerts)));
        // The listener captures this row's location object, so the callback receives the same
        // instance the list holds and can change it in place.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.editLocations(location);
            }
        });
        holder.subtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.editGeoFenceEnterExit(location);
            }
        });
    }

    @Override
    public int getItemCount() {
        return locationList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView title, subtitle;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_title);
            subtitle = view.findViewById(R.id.item_subtitle);
        }
    }
}
