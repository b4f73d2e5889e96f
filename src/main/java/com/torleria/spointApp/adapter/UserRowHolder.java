package com.torleria.spointApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.interfaces.SearchUser;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A row or card of the app's lists: photo, title, a second line and an action button (a follow
 * button in the people lists).
 */
class UserRowHolder extends RecyclerView.ViewHolder {

    final AppCompatImageView photo;
    final AppCompatTextView title, subtitle, action;

    UserRowHolder(ViewGroup parent, int layout) {
        super(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        photo = itemView.findViewById(R.id.item_photo);
        title = itemView.findViewById(R.id.item_title);
        subtitle = itemView.findViewById(R.id.item_subtitle);
        action = itemView.findViewById(R.id.item_action);
    }

    /** Shows the user with the given second line, and the follow button when showFollow is set. */
    void bind(Context context, User user, CharSequence secondLine, boolean showFollow, String myId,
              DatabaseRepository databaseRepository, SearchUser callBack, CompositeDisposable disposable) {
        title.setText(User.toCamelCase(user.getFullname()));
        subtitle.setText(secondLine);
        Glide.with(context).load(user.getImageUrl()).placeholder(R.drawable.item_placeholder).circleCrop().into(photo);
        if (showFollow) {
            FollowButton.bind(action, user, myId, databaseRepository, callBack, disposable);
        } else {
            action.setVisibility(View.GONE);
        }
    }

    /** A member card: "You" for the signed-in user, and a note while the member's location is off. */
    void bindMember(Context context, User user, User me) {
        boolean isMe = me != null && user.getId() != null && user.getId().equalsIgnoreCase(me.getId());
        title.setText(isMe ? context.getString(R.string.item_you) : User.toCamelCase(user.getFullname()));
        subtitle.setText(user.isLocationOn() ? "" : context.getString(R.string.item_location_off));
        Glide.with(context).load(user.getImageUrl()).placeholder(R.drawable.item_placeholder).circleCrop().into(photo);
    }

    /** A tap selects the user and opens the given screen. */
    void opensOnTap(Context context, User user, SearchUser callBack, Class<? extends Activity> screen) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpointApplication.mSelectedUser = user;
                callBack.selectedUser(user);
                context.startActivity(new Intent(context, screen));
                ((Activity) context).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            }
        });
    }
}
