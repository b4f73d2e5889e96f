package com.torleria.spointApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torleria.spointApp.R;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.interfaces.GroupFriendsScrollCallBack;

import java.util.List;

/**
 * The cards under the group map, one per member. A tap on the photo or on the rest of the card is
 * passed to the callback, which tells the two apart.
 */
public class GroupFriendsScrollAdapter extends RecyclerView.Adapter<GroupFriendsScrollAdapter.MyViewHolder> {

    private final List<User> userList;
    private final Context mContext;
    private final GroupFriendsScrollCallBack mCallBack;
    private final User mCurrentUser;

    public GroupFriendsScrollAdapter(List<User> userList, Context mContext, GroupFriendsScrollCallBack mCallBack,
                                     User mCurrentUser) {
        this.userList = userList;
        this.mContext = mContext;
        this.mCallBack = mCallBack;
        this.mCurrentUser = mCurrentUser;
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
        boolean isMe = mCurrentUser != null && user.getId() != null && user.getId().equalsIgnoreCase(mCurrentUser.getId());
        holder.title.setText(isMe ? mContext.getString(R.string.item_you) : User.toCamelCase(user.getFullname()));
        holder.subtitle.setText(user.isLocationOn() ? "" : mContext.getString(R.string.item_location_off));
        Glide.with(mContext).load(user.getImageUrl()).placeholder(R.drawable.item_placeholder).circleCrop().into(holder.photo);
        holder.photo.setOnClickListener(v -> mCallBack.redirectToProfile(user, true));
        holder.itemView.setOnClickListener(v -> mCallBack.redirectToProfile(user, false));
    }

    @Override
    public int getItemCount() {
        return userList.size();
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
