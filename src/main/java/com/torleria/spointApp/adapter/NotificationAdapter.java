/*
 * Shows a paged list of notifications with their message, time, read-state background, accept or
 * reject mark and sender picture, and routes taps by notification type. While isLoadingAdded is
 * set, the last row is drawn as a progress row: addLoadingFooter appends a placeholder
 * Notification for it, and removeLoadingFooter drops the last entry, so the footer has to be
 * removed before a new page is added. When a notification carries no user, the sender is fetched
 * through DatabaseRepository with RxJava on an io thread and observed on the main thread. Every
 * subscription goes into one CompositeDisposable, which is cleared when the adapter leaves its
 * RecyclerView.
 */
package com.torleria.spointApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.firestore.DocumentSnapshot;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.interfaces.NotificationCallBack;
import com.torleria.spointApp.ui.group.groupDetail.GroupDetailActivity;
import com.torleria.spointApp.ui.main.home.HomeFragment;
import com.torleria.spointApp.ui.request.RequestsActivity;
import com.torleria.spointApp.ui.userprofile.UserProfileActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG = NotificationAdapter.class.getSimpleName();
    private List<Notification> notificationList;
    private Context mContext;
    private NotificationCallBack mNotificationSectionCallBack;
    /**
     * Supplies the signed-in user (mUser) whose id keys the membership lookup and the notification
     * update.
     */
    private SpointApplication mApp = SpointApplication.getInstance();
    /**
     * While true, the last position is rendered as the progress row instead of a notification.
     */
    private boolean isLoadingAdded = false;
    /**
     * Set when a group-request tap starts its lookups and cleared on each onNext and onError
     * outcome of getGroupData and getGroup, so repeated taps start only one lookup chain at a
     * time.
     */
    private boolean isredirecting = false;
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private DatabaseRepository databaseRepository;
    /**
     * Collects every lookup subscription so they can be cancelled together in
     * onDetachedFromRecyclerView.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    public NotificationAdapter(Context context, List<Notification> notificationList,
                               NotificationCallBack callBack, DatabaseRepository databaseRepository) {
        this.notificationList = notificationList;
        this.mContext = context;
        this.mNotificationSectionCallBack = callBack;
        this.databaseRepository = databaseRepository;
    }

    public void setList(List<Notification> notificationList) {
        this.notificationList = notificationList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types other than ITEM and LOADING would leave this null, but getItemViewType only
        // returns those two.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING: {
                View root = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(root);
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The progress row has nothing to bind.
        switch (getItemViewType(position)) {
            case ITEM:
                onBindItemViewHolder(holder, position);
                break;
            case LOADING:
//                Do nothing
                break;
        }
    }

    @Override
    public int getItemCount() {
        return notificationList == null ? 0 : notificationList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the loading row, and only while the footer flag is set;
        // with 11 entries and the flag on, position 10 is LOADING and positions 0 to 9 are ITEM.
        return (position == notificationList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    private RecyclerView.ViewHolder getViewHolder(final ViewGroup parent, final LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.notification_list_row, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Binds the message, background, mark, picture and time, and wires the tap; any exception is
     * printed and the row may be left partly bound.
     */
    private void onBindItemViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            final MyViewHolder holder = (MyViewHolder) viewHolder;
            final Notification notificationData = this.notificationList.get(position);
            // Marks whose picture the image view is for, so a late sender lookup skips a recycled
            // row.
            holder.img.setTag(R.id.img, notificationData);
            // The mark is hidden first and shown again below only for the accept and reject types,
            // because the holder may be a recycled one that showed a mark.
            holder.mark.setVisibility(View.GONE);
            holder.message.setText(notificationData.getMessage());
            // A false isUnread flag gets the light_color background and a true one gets white; the
            // click handler below switches the flag to true.
            if (!notificationData.isUnread()) {
                holder.parentLinear.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_color));
            } else {
                holder.parentLinear.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            }
            if (notificationData.getNotificationType().equalsIgnoreCase(Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPT)) {
                holder.mark.setVisibility(View.VISIBLE);
                holder.mark.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.tickmark));
            } else if (notificationData.getNotificationType().equalsIgnoreCase(Constants.NOTIFICATION_FOLLOWER_REQUEST_REJECT)) {
                holder.mark.setVisibility(View.VISIBLE);
                holder.mark.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.rejecticon));
            } else holder.mark.setVisibility(View.GONE);

            // A sender already attached by an earlier fetch loads directly; otherwise it is looked
            // up, and the image view is not reset before the result arrives.
            if (notificationData.getUser() != null) {
                int cornerRadius = (int) mContext.getResources().getDimension(R.dimen.padd_15);
                RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(cornerRadius));
                Glide.with(mContext).load(notificationData.getUser().getImageUrl())
                        .thumbnail(0.1f)
                        .placeholder(R.drawable.ic_placeholder)
                        .apply(requestOptions)
                        .into(holder.img);
            } else {
                getSenderDetails(notificationData, holder.img, position, holder.mark);
            }

            // The timestamp is passed as text because Common.getMillis takes a string.
            setTimeStamp(String.valueOf(notificationData.getTimestamp()), holder.timestamp);

            holder.parentLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap on a notification whose flag is false marks it through setRead
                    // and repaints the row white at once; later taps skip this because the flag is
                    // then true.
                    if (!notificationData.isUnread()) {
                        setRead(notificationData);
                        holder.parentLinear.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                    }
                    // Types outside this list do nothing on tap beyond the read marking above.
                    if (notificationData.getNotificationType().equalsIgnoreCase(Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPTED_DIRECTLY)
                            || notificationData.getNotificationType().equalsIgnoreCase(Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPT)
                            || notificationData.getNotificationType().equalsIgnoreCase(Constants.NOTIFICATION_FOLLOWER_REQUEST_REJECT)
                            || notificationData.getNotificationType().equalsIgnoreCase(Constants.NOTIFICATION_CHAT)
                            || notificationData.getNotificationType().equalsIgnoreCase(Constants.NOTIFICATION_FOLLOWER_REQUEST)
                            || notificationData.getNotificationType().equalsIgnoreCase(Constants.NOTIFICATION_GROUP_REQUEST)
                            || notificationData.getNotificationType().equalsIgnoreCase(Constants.NOTIFICATION_GROUP_REQUEST_ACCEPTED_DIRECTLY)) {

                        if (notificationData.getNotificationType().equalsIgnoreCase(Constants.NOTIFICATION_FOLLOWER_REQUEST)) {
                            // Casting mContext to Activity for the transition requires the adapter
                            // to be built with an Activity context.
                            Intent intent = new Intent(mContext, RequestsActivity.class);
                            mContext.startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                        } else if (notificationData.getNotificationType().equalsIgnoreCase(Constants.NOTIFICATION_GROUP_REQUEST)) {
                            // Group requests use senderId as the group key, not createdBy.
                            if (!isredirecting) {
                                isredirecting = true;
                                getGroupData(notificationData.senderId);
                            }
                        } else {
                            // Other types open the creator's profile only when the creator is
                            // found in HomeFragment.mFriends; with no friends loaded, a null
                            // creator or no match, the tap only does the read marking.
                            if (HomeFragment.mFriends != null && HomeFragment.mFriends.size() > 0) {
                                if (notificationData.getCreatedBy() == null) return;
                                boolean matched = false;
                                User user = null;
                                for (User data : HomeFragment.mFriends) {
                                    if (data.getId().equalsIgnoreCase(notificationData.getCreatedBy())) {
                                        user = data;
                                        matched = true;
                                        break;
                                    }
                                }
                                if (notificationData.getNotificationType().equalsIgnoreCase(Constants.NOTIFICATION_FOLLOWER_REQUEST)) {
                                    Intent intent = new Intent(mContext, RequestsActivity.class);
                                    mContext.startActivity(intent);
                                    ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                                } else if (matched && user != null) {
                                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                                    // The matched user is handed over through the static
                                    // SpointApplication.mSelectedUser rather than through intent
                                    // extras.
                                    SpointApplication.mSelectedUser = user;
                                    mContext.startActivity(intent);
                                    ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * First checks that the current user has a membership document in the group keyed by key; only
     * a document that maps to a GroupMember leads on to getGroup, and every other onNext or
     * onError outcome clears isredirecting.
     */
    private void getGroupData(String key) {
        databaseRepository.getGroupMemberStatus(mApp.mUser.getId(), key).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DocumentSnapshot>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable.add(d);
            }

            @Override
            public void onNext(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot != null) {
                    GroupMember data = documentSnapshot.toObject(GroupMember.class);
                    if (data != null) {
                        getGroup(key);
                    } else {
                        isredirecting = false;
                    }
                } else {
                    isredirecting = false;
                }
            }

            @Override
            public void onError(Throwable e) {
                isredirecting = false;
                Log.d(TAG, "onError: " + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Loads the group and opens GroupDetailActivity, handing it the group through
     * SpointApplication.mSelectedGroupData; isredirecting is cleared on each onNext and onError
     * outcome.
     */
    private void getGroup(String key) {
        databaseRepository.getGroup(key).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DocumentSnapshot>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable.add(d);
            }

            @Override
            public void onNext(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot != null) {
                    NewGroup data = documentSnapshot.toObject(NewGroup.class);
                    if (data != null) {
                        isredirecting = false;
                        Intent intent = new Intent(mContext, GroupDetailActivity.class);
                        SpointApplication.mSelectedGroupData = data;
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    } else {
                        isredirecting = false;
                    }
                } else {
                    isredirecting = false;
                }
            }

            @Override
            public void onError(Throwable e) {
                isredirecting = false;
                Log.d(TAG, "onError: " + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sets the unread flag to true, saves the notification through mApp.updateNotification under
     * the current user's id, then asks the callback to refresh its counter; any failure is only
     * printed.
     */
    private void setRead(Notification notification) {
        try {
            notification.setUnread(true);
            mApp.updateNotification(mApp.mUser.getId(), notification);
            mNotificationSectionCallBack.setCounter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A lookup runs only when createdBy is exactly 28 characters; otherwise no request is made and
     * the image view is left as it is. The fetched user is stored on the notification so later
     * binds need no request, and shown only while the image view is still for it.
     */
    private void getSenderDetails(Notification notificationData, AppCompatImageView img, int position, AppCompatImageView mark) {
        if (notificationData != null && notificationData.getCreatedBy() != null && notificationData.getCreatedBy().length() == 28) {
            databaseRepository.getUserInfo(notificationData.getCreatedBy()).subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DocumentSnapshot>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposable.add(d);
                }

                @Override
                public void onNext(DocumentSnapshot documentSnapshot) {
                    if (documentSnapshot != null) {
                        try {
                            User user = documentSnapshot.toObject(User.class);
                            if (user != null) {
                                notificationData.setUser(user);
                                if (img.getTag(R.id.img) != notificationData) return;

                                int cornerRadius = (int) mContext.getResources().getDimension(R.dimen.padd_15);
                                RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(cornerRadius));
                                Glide.with(mContext).load(user.getImageUrl())
                                        .thumbnail(0.1f)
                                        .placeholder(R.drawable.ic_placeholder)
                                        .apply(requestOptions)
                                        .into(img);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Lookup errors are only logged; the image view is left unchanged.
                    Log.d(TAG, "onError: " + e.getMessage());
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Converts the timestamp to millis, formats it with the day, time and date pattern, then
     * passes it through Common.formatToYesterdayOrToday; on ParseException the text view is not
     * updated.
     */
    private void setTimeStamp(String timestamp, AppCompatTextView txtTime) {
        String finalDate = "";
        try {
            finalDate = Common.getDate(Common.getMillis(timestamp), "EEE hh:mm a MMM d, yyyy");
            finalDate = Common.formatToYesterdayOrToday(finalDate);
            txtTime.setText(finalDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the item and notifies only the new last position, so rows already shown are not
     * rebound.
     */
    public void add(Notification notification) {
        notificationList.add(notification);
        notifyItemInserted(notificationList.size() - 1);
    }

    /**
     * Each item goes through add, so every item gets its own insert notification.
     */
    public void addAll(List<Notification> notifications) {
        for (Notification notification : notifications) add(notification);
    }

    /**
     * indexOf finds the first entry that equals the notification, and only that one is removed; an
     * absent item is ignored.
     */
    public void remove(Notification notification) {
        int position = notificationList.indexOf(notification);
        if (position > -1) {
            notificationList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * The footer flag is cleared first so that no row is typed LOADING while entries are removed
     * one at a time from the front, each with its own removal notification.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) remove(getItem(0));
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * The flag is set before adding so the placeholder is typed LOADING when it is bound.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new Notification());
    }

    /**
     * Drops the last entry whether or not it is the placeholder; on an empty list, getItem(-1)
     * throws, and the exception is caught and printed.
     */
    public void removeLoadingFooter() {
        try {
            isLoadingAdded = false;
            int position = notificationList.size() - 1;
            Notification item = getItem(position);
            if (item != null) {
                notificationList.remove(position);
                notifyItemRemoved(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no bounds check; a position outside the list throws from the list itself.
     */
    public Notification getItem(int position) {
        return notificationList.get(position);
    }

    /**
     * clear rather than dispose is used, so the composite can still take new subscriptions if the
     * adapter is attached again.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (disposable != null)
            disposable.clear();
    }

    /**
     * Holds the views of a notification_list_row so binding does not repeat findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView timestamp;
        private AppCompatTextView message;
        private AppCompatImageView img;
        private AppCompatImageView mark;
        private LinearLayout parentLinear;

        public MyViewHolder(View view) {
            super(view);
            timestamp = view.findViewById(R.id.txtTime);
            img = view.findViewById(R.id.img);
            parentLinear = view.findViewById(R.id.parent);
            message = view.findViewById(R.id.message);
            mark = view.findViewById(R.id.mark);
        }
    }

    /**
     * The progress row needs no view references.
     */
    public class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View itemView) {
            super(itemView);
        }
    }
}
