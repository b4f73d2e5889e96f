/*
 * Binds the viewed user's places to rows with two switches and writes each switch change to that
 * user's geofence data, marked as set by the signed-in user. A change passes through allowed()
 * first; that check relies on isSetGeofenceForOnce, which the caller keeps current through
 * setGeofenceForOnce. A refused change rebinds the row from the unchanged LocationData, which
 * turns the switch back, and asks the callback to offer premium. A saved change updates the shared
 * LocationData first, so later binds and checks see the new flags.
 */
package com.torleria.spointApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.interfaces.GeofenceSetCallBack;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * A user's places with an "arrives" and a "leaves" switch each, for the signed-in user's alerts.
 * A switch is saved on the place's fence at once. Without premium only one place may have alerts:
 * a switch on any other place asks to subscribe instead.
 */
public class CustomGeofencingNotificationAdapter extends RecyclerView.Adapter<CustomGeofencingNotificationAdapter.MyViewHolder> {

    private final List<LocationData> locationList;
    /**
     * The owner of the places; each write goes under this user's id.
     */
    private final User mViewedUser;
    /**
     * The signed-in user: whose premium status is checked and whose id is stored as setBy.
     */
    private final User mMe;
    private final GeofenceSetCallBack mCallBack;
    private final DatabaseRepository databaseRepository;
    /**
     * Starts false, so until the caller sets it, every change is allowed.
     */
    private boolean isSetGeofenceForOnce;

    public CustomGeofencingNotificationAdapter(List<LocationData> locationList, Context mContext, User mViewedUser,
                                               User mMe, GeofenceSetCallBack mCallBack,
                                               DatabaseRepository databaseRepository) {
        this.locationList = locationList;
        this.mViewedUser = mViewedUser;
        this.mMe = mMe;
        this.mCallBack = mCallBack;
        this.databaseRepository = databaseRepository;
    }

    /** Whether some place already has an alert; the caller redraws. */
    public void setGeofenceForOnce(boolean isSetGeofenceForOnce) {
        this.isSetGeofenceForOnce = isSetGeofenceForOnce;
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
        // Listeners are cleared before the switches are set, so binding does not count as a touch.
        holder.enters.setOnCheckedChangeListener(null);
        holder.leaves.setOnCheckedChangeListener(null);
        holder.enters.setVisibility(View.VISIBLE);
        holder.leaves.setVisibility(View.VISIBLE);
        holder.enters.setChecked(location.getEnters());
        holder.leaves.setChecked(location.getLeaves());
        holder.enters.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (allowed(location, holder)) {
                    location.setEnters(checked);
                    save(location);
                }
            }
        });
        holder.leaves.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (allowed(location, holder)) {
                    location.setLeaves(checked);
                    save(location);
                }
            }
        });
    }

    /** False, with the row put back and the subscription offered, for a second place without premium. */
    private boolean allowed(LocationData location, MyViewHolder holder) {
        // Allowed when premium, when no place has an alert yet, or when this place already has
        // one, checked before the new value is stored. For example, a user without premium who
        // turns off an alert on the one place that has it passes, because that place's flags are
        // still set.
        if (mMe.isSpointPremiumSubscribed() || !isSetGeofenceForOnce || location.getEnters() || location.getLeaves()) {
            return true;
        }
        // Rebinding from the stored flags undoes the switch the user just moved.
        notifyItemChanged(holder.getAdapterPosition());
        mCallBack.redirectToPremiumSubscription();
        return false;
    }

    private void save(LocationData location) {
        location.setSetBy(mMe.getId());
        // The write runs on an io thread and its result is observed on the main thread; a failure
        // is only printed, and the local flags stay changed.
        databaseRepository.setGeofenceLocation(mViewedUser.getId(), location)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
        // Reported right after subscribing, without waiting for the write to finish.
        mCallBack.setGeofenceForOnce();
    }

    @Override
    public int getItemCount() {
        return locationList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView title;
        private final SwitchCompat enters, leaves;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_title);
            enters = view.findViewById(R.id.item_enters);
            leaves = view.findViewById(R.id.item_leaves);
        }
    }
}
