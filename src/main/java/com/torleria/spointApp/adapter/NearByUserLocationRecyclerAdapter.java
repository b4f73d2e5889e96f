package com.torleria.spointApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.interfaces.SearchUser;
import com.torleria.spointApp.ui.nearme.NearMeUserDetailsActivity;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Cards of the people near the signed-in user: photo, name, distance and a follow button. A tap
 * opens their near-me details; filtering by name shows the number of matches in the count label.
 */
public class NearByUserLocationRecyclerAdapter extends RecyclerView.Adapter<NearByUserLocationRecyclerAdapter.MyViewHolder>
        implements Filterable {

    private List<User> userList;
    private final List<User> mFilter;
    private final Context mContext;
    private final SearchUser mCallBack;
    private final AppCompatTextView mCountLabel;
    private final User mCurrentUser;
    private final DatabaseRepository databaseRepository;
    private final CompositeDisposable disposable = new CompositeDisposable();

    public NearByUserLocationRecyclerAdapter(List<User> userList, Context mContext, SearchUser mCallBack,
                                             AppCompatTextView mCountLabel, User mCurrentUser,
                                             DatabaseRepository databaseRepository) {
        this.userList = userList;
        this.mFilter = userList;
        this.mContext = mContext;
        this.mCallBack = mCallBack;
        this.mCountLabel = mCountLabel;
        this.mCurrentUser = mCurrentUser;
        this.databaseRepository = databaseRepository;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        User user = userList.get(position);
        holder.title.setText(User.toCamelCase(user.getFullname()));
        float[] metres = new float[1];
        Location.distanceBetween(mCurrentUser.getLatitude(), mCurrentUser.getLongitude(),
                user.getLatitude(), user.getLongitude(), metres);
        holder.subtitle.setText(mContext.getString(R.string.item_km, metres[0] / 1000f));
        Glide.with(mContext).load(user.getImageUrl()).placeholder(R.drawable.item_placeholder).circleCrop().into(holder.photo);
        FollowButton.bind(holder.action, user, mCurrentUser.getId(), databaseRepository, mCallBack, disposable);
        holder.itemView.setOnClickListener(v -> {
            SpointApplication.mSelectedUser = user;
            mCallBack.selectedUser(user);
            mContext.startActivity(new Intent(mContext, NearMeUserDetailsActivity.class));
            ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
        });
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    @Override
    public Filter getFilter() {
        return new QueryFilter<>(mFilter, (user, query) -> QueryFilter.contains(user.getFullname(), query), (query, rows) -> {
            userList = rows;
            // Without a query the label keeps the caller's count of everyone found, not only the
            // page shown.
            if (query.length() > 0) {
                mCountLabel.setText(String.valueOf(userList.size()));
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        disposable.clear();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView photo;
        private final AppCompatTextView title, subtitle, action;

        public MyViewHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.item_photo);
            title = view.findViewById(R.id.item_title);
            subtitle = view.findViewById(R.id.item_subtitle);
            action = view.findViewById(R.id.item_action);
        }
    }
}
