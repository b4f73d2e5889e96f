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
public class HomeFriendsScrollAdapter extends RecyclerView.Adapter<UserRowHolder> {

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
    public UserRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserRowHolder(parent, R.layout.item_user_card);
    }

    @Override
    public void onBindViewHolder(@NonNull UserRowHolder holder, int position) {
        User user = friendList.get(position);
        // Home lists the signed-in user before their profile has loaded; that card stays empty.
        if (user == null) {
            return;
        }
        if (Constants.NOTIFICATION_ADD_FRIENDS_REQUEST.equalsIgnoreCase(user.getId())) {
            holder.title.setText(R.string.item_add_friends);
            holder.subtitle.setText("");
            holder.photo.setImageResource(android.R.drawable.ic_input_add);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallBack.clickOnAdd();
                }
            });
            return;
        }
        holder.bindMember(mContext, user, mCurrentUser);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpointApplication.mSelectedUser = user;
                mContext.startActivity(new Intent(mContext, UserProfileActivity.class));
                ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            }
        });
    }

    @Override
    public int getItemCount() {
        return friendList.size();
    }
}
