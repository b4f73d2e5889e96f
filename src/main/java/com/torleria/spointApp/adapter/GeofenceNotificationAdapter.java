/*
 * Lists geofence Notification objects from a list shared with the caller, with an optional loading
 * footer kept as a blank Notification at its end. Rows are bound to a UserRowHolder; the sender's
 * User is fetched once, stored on the notification, and then drawn from there. A tap marks the
 * notification opened through the application object, asks the callback to recount and, once the
 * sender is known, opens the profile through the static mSelectedUser. Pending user lookups are
 * held in a CompositeDisposable that is cleared when the adapter is detached.
 */
package com.torleria.spointApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.firestore.DocumentSnapshot;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.interfaces.NotificationCallBack;
import com.torleria.spointApp.ui.userprofile.UserProfileActivity;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Arrive/leave notifications: who, the message and when, with a loading row at the end while a
 * further page loads. As in the other notification lists, isUnread() false means not opened yet; a
 * tap marks it opened, recounts, and opens the person's profile.
 */
public class GeofenceNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; only the last row can be LOADING.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    private final Context mContext;
    private final List<Notification> notificationList;
    private final NotificationCallBack mCallBack;
    private final DatabaseRepository databaseRepository;
    /**
     * Tracks whether the list's last entry is the footer, so it is removed once and real items are
     * never mistaken for it.
     */
    private boolean isLoadingAdded = false;
    private final CompositeDisposable disposable = new CompositeDisposable();

    public GeofenceNotificationAdapter(Context mContext, List<Notification> notificationList,
                                       NotificationCallBack mCallBack, DatabaseRepository databaseRepository) {
        this.mContext = mContext;
        this.notificationList = notificationList;
        this.mCallBack = mCallBack;
        this.databaseRepository = databaseRepository;
    }

    /** The footer is a blank notification added to the caller's list, as the caller expects. */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        notificationList.add(new Notification());
        notifyItemInserted(notificationList.size() - 1);
    }

    public void removeLoadingFooter() {
        if (isLoadingAdded) {
            isLoadingAdded = false;
            // With five entries including the footer, index 4 is removed, the size becomes 4, and
            // position 4 is reported as removed.
            notificationList.remove(notificationList.size() - 1);
            notifyItemRemoved(notificationList.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer only while the flag is set; otherwise it is an ordinary
        // notification.
        return position == notificationList.size() - 1 && isLoadingAdded ? LOADING : ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == LOADING) {
            // The loading row has nothing to bind, so a bare anonymous holder is enough.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_loading, parent, false)) {
            };
        }
        return new UserRowHolder(parent, R.layout.item_user_row);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Checked before the cast below, which would fail on the footer's holder.
        if (getItemViewType(position) == LOADING) {
            return;
        }
        UserRowHolder holder = (UserRowHolder) viewHolder;
        Notification notification = notificationList.get(position);
        holder.title.setText(notification.getMessage());
        holder.subtitle.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(new Date(notification.getTimestamp())));
        // Opened notifications stay transparent; unopened ones get the highlight colour.
        holder.itemView.setBackgroundColor(notification.isUnread() ? Color.TRANSPARENT
                : ContextCompat.getColor(mContext, R.color.item_unread_background));
        // Reset first so a recycled row does not keep the previous person's photo while the new
        // one loads.
        holder.photo.setImageResource(R.drawable.item_placeholder);
        if (notification.getUser() != null) {
            loadPhoto(notification.getUser(), holder.photo);
        } else if (notification.getSenderId() != null) {
            // The person who arrived or left is looked up once and kept on the notification.
            disposable.add(databaseRepository.getUserInfo(notification.getSenderId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<DocumentSnapshot>() {
                        @Override
                        public void accept(DocumentSnapshot snapshot) throws Exception {
                            // A document that does not map to a User leaves the notification
                            // unchanged, so each later bind asks again.
                            User user = snapshot.toObject(User.class);
                            if (user != null) {
                                notification.setUser(user);
                                // Redraws every row; the rebind of this one then takes the
                                // stored-user branch and loads the photo.
                                notifyDataSetChanged();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    }));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpointApplication app = SpointApplication.getInstance();
                // Marked only once, and only when the signed-in user has loaded, since that id is
                // needed for the write.
                if (!notification.isUnread() && app.mUser != null) {
                    notification.setUnread(true);
                    app.updateNotification(app.mUser.getId(), notification);
                    mCallBack.setCounter();
                    // Uses the holder's current position, which may differ from the position
                    // captured at bind time.
                    notifyItemChanged(holder.getAdapterPosition());
                }
                // Until the sender has loaded, the tap only marks the notification opened.
                if (notification.getUser() != null) {
                    // Read by the profile screen; the context must be an Activity, as the cast
                    // below needs.
                    SpointApplication.mSelectedUser = notification.getUser();
                    mContext.startActivity(new Intent(mContext, UserProfileActivity.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                }
            }
        });
    }

    private void loadPhoto(User user, AppCompatImageView photo) {
        // The placeholder shows until Glide finishes, and the image is cropped to a circle.
        Glide.with(mContext).load(user.getImageUrl()).placeholder(R.drawable.item_placeholder).circleCrop().into(photo);
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops pending lookups so their results are not applied once the adapter is detached.
        disposable.clear();
    }
}
