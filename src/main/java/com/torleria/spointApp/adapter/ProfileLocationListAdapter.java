/*
 * Turns each place into a chip whose body and "View" button lead different ways: the body hands
 * the place to the callback, while the button starts the place map. The owner and the editable
 * flag given at construction go with every View tap. The owner travels through a static field and
 * the flag as an intent extra. The list must not be null, since its size is read directly.
 */
package com.torleria.spointApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.interfaces.ProfileLocationListCallBack;
import com.torleria.spointApp.ui.location.setLocationMap.SetLocationMapActivity;
import com.torleria.spointApp.utils.Constants;

import java.util.List;

/**
 * A profile's places as a row of chips. A tap shows the place through the callback; "View" opens it
 * on the place map, where it can be changed only when the list is editable.
 */
public class ProfileLocationListAdapter extends RecyclerView.Adapter<ProfileLocationListAdapter.MyViewHolder> {

    /**
     * Replaced by setLocationList without any notify call.
     */
    private List<LocationData> locationList;
    private final Context mContext;
    private final boolean mEditable;
    private final ProfileLocationListCallBack mCallBack;
    /**
     * The user whose places these are, handed to the place map on each View tap.
     */
    private final User mOwner;

    public ProfileLocationListAdapter(List<LocationData> locationList, Context mContext, boolean mEditable,
                                      ProfileLocationListCallBack mCallBack, User mOwner) {
        this.locationList = locationList;
        this.mContext = mContext;
        this.mEditable = mEditable;
        this.mCallBack = mCallBack;
        this.mOwner = mOwner;
    }

    /** The caller redraws by setting the adapter again. */
    public void setLocationList(List<LocationData> locationList) {
        this.locationList = locationList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_location_chip, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        LocationData location = locationList.get(position);
        holder.title.setText(location.getLocationName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the tapped place itself; the callback decides how to show it.
                mCallBack.showSetLocation(location);
            }
        });
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The place map reads the place's owner from this static field.
                SpointApplication.mSelectedUser = mOwner;
                Intent intent = new Intent(mContext, SetLocationMapActivity.class);
                // The map gets the name on its own and the whole place under
                // Constants.LOCATION_DATA, so LocationData must be storable in an intent.
                intent.putExtra("set_location", location.getLocationName());
                intent.putExtra(Constants.LOCATION_DATA, location);
                intent.putExtra("location_editable", mEditable);
                // mContext must be an Activity for the transition cast that follows.
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            }
        });
    }

    @Override
    public int getItemCount() {
        return locationList.size();
    }

    /**
     * Holds the chip's name view and its "View" button.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView title, action;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_title);
            action = view.findViewById(R.id.item_action);
        }
    }
}
