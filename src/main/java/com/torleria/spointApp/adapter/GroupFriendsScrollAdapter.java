/*
 * Draws one UserRowHolder card per group member, with the member's details set by bindMember
 * against the current user. The photo and the rest of the card both report to the
 * GroupFriendsScrollCallBack with the same user and a flag that tells them apart.
 */
package com.torleria.spointApp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.interfaces.GroupFriendsScrollCallBack;

import java.util.List;

/**
 * The cards under the group map, one per member. A tap on the photo or on the rest of the card is
 * passed to the callback, which tells the two apart.
 */
public class GroupFriendsScrollAdapter extends RecyclerView.Adapter<UserRowHolder> {

    private final List<User> userList;
    private final Context mContext;
    private final GroupFriendsScrollCallBack mCallBack;
    /**
     * Passed to bindMember so each card is drawn relative to the signed-in user.
     */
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
    public UserRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserRowHolder(parent, R.layout.item_user_card);
    }

    @Override
    public void onBindViewHolder(@NonNull UserRowHolder holder, int position) {
        User user = userList.get(position);
        holder.bindMember(mContext, user, mCurrentUser);
        // A clickable photo takes its own taps, so the card listener below only receives taps
        // elsewhere on the card.
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True marks a tap on the photo; false below marks any other tap on the card.
                mCallBack.redirectToProfile(user, true);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.redirectToProfile(user, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the list given at construction; the caller notifies after changes.
        return userList.size();
    }
}
