package com.torleria.spointApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.interfaces.AddCircleCallBack;
import com.torleria.spointApp.ui.userprofile.UserProfileActivity;
import com.torleria.spointApp.utils.Constants;

import java.util.List;

/**
 * The cards under the home map, one per member of the chosen circle. A tap opens the member's
 * profile; the placeholder user whose id is NOTIFICATION_ADD_FRIENDS_REQUEST is an "add friends"
 * card that reports to the callback.
 */
public class HomeFriendsScrollAdapter extends RecyclerView.Adapter<HomeFriendsScrollAdapter.MyViewHolder> {

    private List<User> friendList;
    private final Context mContext;
    private final User mCurrentUser;
    private final AddCircleCallBack mCallBack;

    public HomeFriendsScrollAdapter(List<User> friendList, Context mContext, User mCurrentUser, AddCircleCallBack mCallBack) {
        this.friendList = friendList;
        this.mContext = mContext;
        this.mCurrentUser = mCurrentUser;
        this.mCallBack = mCallBack;
    }

    /** The caller redraws by setting the adapter again. */
    public void setFriendList(List<User> friendList) {
        this.friendList = friendList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        User user = friendList.get(position);
        // Home lists the signed-in user before their profile has loaded; that card stays empty.
        if (user == null) {
            return;
        }
        if (Constants.NOTIFICATION_ADD_FRIENDS_REQUEST.equalsIgnoreCase(user.getId())) {
            holder.title.setText(R.string.item_add_friends);
            holder.subtitle.setText("");
            holder.photo.setImageResource(android.R.drawable.ic_input_add);
            holder.itemView.setOnClickListener(v -> mCallBack.clickOnAdd());
            return;
        }
        boolean isMe = mCurrentUser != null && user.getId() != null && user.getId().equalsIgnoreCase(mCurrentUser.getId());
        holder.title.setText(isMe ? mContext.getString(R.string.item_you) : User.toCamelCase(user.getFullname()));
        holder.subtitle.setText(user.isLocationOn() ? "" : mContext.getString(R.string.item_location_off));
        Glide.with(mContext).load(user.getImageUrl()).placeholder(R.drawable.item_placeholder).circleCrop().into(holder.photo);
        holder.itemView.setOnClickListener(v -> {
            SpointApplication.mSelectedUser = user;
            mContext.startActivity(new Intent(mContext, UserProfileActivity.class));
            ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
        });
    }

    @Override
    public int getItemCount() {
        return friendList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView photo;
        private final AppCompatTextView title, subtitle;

        public MyViewHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.item_photo);
            title = view.findViewById(R.id.item_title);
            subtitle = view.findViewById(R.id.item_subtitle);
        }
    }
}
