/*
 * Shows a list of notifications in a RecyclerView, where the last entry can be a blank placeholder
 * shown as a progress row while more items load. Each notification row gets its message, a
 * background chosen by its unread flag, an accept or reject mark, a formatted time and a rounded
 * image. The image comes from a group or user lookup in DatabaseRepository, run on the io
 * scheduler and delivered on the main thread. Tapping a direct group-acceptance notification
 * checks the user's membership, then loads the group and opens its detail screen. Every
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
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.util.List;

/**
 * Produces two view types from one list: ITEM rows bound from a Notification, and a LOADING row
 * that is inflated but never bound.
 */
public class GroupNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tag for the debug logs written when a lookup fails.
     */
    private static String TAG = "GroupNotificationAdapter";

    private Context mContext;
    private List<Notification> notificationList;
    private NotificationCallBack mNotificationSectionCallBack;
    private SpointApplication mApp = SpointApplication.getInstance();

    /**
     * While true, the last list entry is a blank Notification drawn as the progress row instead of
     * a notification row.
     */
    private boolean isLoadingAdded = false;
    /**
     * Set on tap before the membership lookup and reset on each failure path or just before the
     * detail screen opens, so repeated taps start only one lookup chain.
     */
    private boolean isredirecting = false;
    private DatabaseRepository databaseRepository;
    /**
     * Collects the subscriptions of all four lookups so they can be cleared together on detach.
     */
    private CompositeDisposable disposable = new CompositeDisposable();


    /**
     * The list is kept by reference, not copied, so add, remove and clear change the caller's list
     * as well.
     */
    public GroupNotificationAdapter(Context context, List<Notification> notifications,
                                    NotificationCallBack notificationSectionCallBack, DatabaseRepository databaseRepository) {
        this.notificationList = notifications;
        this.mContext = context;
        this.mNotificationSectionCallBack = notificationSectionCallBack;
        this.databaseRepository = databaseRepository;
    }

    private static final int ITEM = 0;
    private static final int LOADING = 1;

    /**
     * Swaps the backing list without any notify call, so the caller must refresh the view
     * afterwards.
     */
    public void setList(List<Notification> list) {
        this.notificationList = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null only for a view type other than ITEM or LOADING, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                View root = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(root);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only ITEM rows are bound; the progress row has no data to show.
        if (getItemViewType(position)==ITEM)
            onBindItemViewHolder(holder, position);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return notificationList == null ? 0 : notificationList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be LOADING, and only while the footer flag is set. With five
        // entries and the flag on, position 4 gives LOADING and positions 0 to 3 give ITEM.
        return (position == notificationList.size() - 1 && isLoadingAdded ? LOADING : ITEM);
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.notification_list_row, parent, false);
        return new MyViewHolder(view);
    }

    private void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {

        // Any exception while binding, for example a null notification type reaching
        // equalsIgnoreCase, is printed, and the row keeps whatever was set before it.
        try {

            final MyViewHolder holder = (MyViewHolder) viewHolder;
            Notification notificationData = notificationList.get(pos);
            // Marks whose picture the image view is for, so a late lookup skips a recycled row.
            holder.img.setTag(R.id.img, notificationData);

            // Resets the mark left by a recycled row before the type checks decide it again.
            holder.mark.setVisibility(View.GONE);
            holder.message.setText(notificationData.getMessage());

            // An unread flag of false gives the light background, and true gives white.
            if (!notificationData.isUnread()) {
                holder.parentLinear.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_color));
            } else {
                holder.parentLinear.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            }

            // Type names are compared ignoring case; only the accept and reject types show a mark
            // icon.
            if (notificationData.getNotificationType().equalsIgnoreCase(Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPT)){
                holder.mark.setVisibility(View.VISIBLE);
                holder.mark.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.tickmark));

            }else if (notificationData.getNotificationType().equalsIgnoreCase(Constants.NOTIFICATION_FOLLOWER_REQUEST_REJECT)){
                holder.mark.setVisibility(View.VISIBLE);
                holder.mark.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.rejecticon));

            }else {
                holder.mark.setVisibility(View.GONE);
            }

            // A 20-character sender id refers to a group, otherwise the image comes from the creating user
            if(notificationData.senderId!=null && notificationData.senderId.length()==20)
                getGroupDetails(notificationData,holder.img,pos,holder.mark);
            else
                getSenderDetails(notificationData,holder.img,pos,holder.mark);

            // The numeric timestamp is turned into a string first because setTimeStamp parses from
            // text.
            setTimeStamp(String.valueOf(notificationData.getTimestamp()), holder.timestamp);

            // A new listener is set on each bind, so a recycled row never keeps the notification
            // it showed before.
            holder.parentLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // When the flag is false, setRead sets it and saves it, and the row's
                    // background is set to white straight away instead of waiting for a rebind.
                    if (!notificationData.isUnread()) {
                        setRead(notificationData);
                    holder.parentLinear.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                    }

                    // Only the direct group-acceptance type navigates, using senderId as the group
                    // id.
                    if(notificationData.getNotificationType().equalsIgnoreCase(Constants.NOTIFICATION_GROUP_REQUEST_ACCEPTED_DIRECTLY)) {
                        if(!isredirecting) {
                            isredirecting =true;
                            getGroupData(notificationData.senderId);
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the current user's membership document for the group, and goes on to load the group
     * only when that document turns into a GroupMember. A null snapshot, a failed conversion or an
     * error all reset the redirect flag.
     */
    private void getGroupData(String groupId) {
        databaseRepository.getGroupMemberStatus(mApp.mUser.getId(), groupId)
                .subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<DocumentSnapshot>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering here lets onDetachedFromRecyclerView cancel a lookup that is
                        // still running.
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(DocumentSnapshot snapshot) {
                        if(snapshot != null) {
                            GroupMember data = snapshot.toObject(GroupMember.class);
                            if (data != null) {
                                getGroup(groupId);
                            } else {
                                isredirecting = false;
                            }
                        }else {
                            isredirecting = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        isredirecting = false;
                        Log.d(TAG, "onError: " + e.getMessage());

                    }

                    @Override
                    public void onComplete() { }
                });
    }

    /**
     * Loads the group document and, if it turns into a NewGroup, opens the detail screen with that
     * group.
     */
    private void getGroup(String groupId) {

        databaseRepository.getGroup(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DocumentSnapshot>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(DocumentSnapshot snapshot) {
                        if(snapshot != null) {
                            NewGroup data = snapshot.toObject(NewGroup.class);
                            if (data != null) {
                                isredirecting = false;
                                // mContext must be an Activity for the transition call after
                                // startActivity; any other Context makes that cast throw.
                                Intent intent = new Intent(mContext, GroupDetailActivity.class);
                                // The detail screen gets the group through this static field, so
                                // it is set before the activity starts.
                                SpointApplication.mSelectedGroupData = data;
                                mContext.startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                            } else {
                                isredirecting = false;
                            }

                        }else {
                            isredirecting = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        isredirecting = false;
                        Log.d(TAG, "onError: " + e.getMessage());

                    }

                    @Override
                    public void onComplete() { }
                });
    }

    /**
     * The flag is changed before updateNotification so the saved copy carries it, and the counter
     * callback runs after the save. An exception at any step is only printed, so the local flag
     * can stay changed even if the save fails.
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
     * The image arrives asynchronously and is loaded into the view captured at bind time while
     * that view is still for this notification. The position and mark arguments are not read here.
     */
    private void getGroupDetails(Notification data, AppCompatImageView image, int position, AppCompatImageView mark) {
        databaseRepository.getGroup(data.senderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DocumentSnapshot>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(DocumentSnapshot snapshot) {
                        // The reference check against the view tag drops results for a view that
                        // has since been rebound to another notification.
                        if(snapshot != null && image.getTag(R.id.img) == data) {
                            try {
                                NewGroup group = snapshot.toObject(NewGroup.class);
                                if(group != null) {
                                    // The corner radius comes from a dimension resource.
                                    // Center-crop runs before rounding, so the corners are cut
                                    // from the cropped image; thumbnail(0.1f) first shows a
                                    // one-tenth-size version while the full image loads.
                                    int radius = (int) mContext.getResources().getDimension(R.dimen.padd_15);
                                    RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(radius));
                                    Glide.with(mContext).load(group.getGroupImageUrl()).thumbnail(0.1f).placeholder(R.drawable.ic_placeholder).apply(requestOptions).into(image);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged, and the image view keeps whatever it already
                        // showed.
                        Log.d(TAG, "onError: " + e.getMessage());

                    }

                    @Override
                    public void onComplete() { }
                });

    }

    /**
     * Only creator ids of exactly 28 characters are looked up; otherwise, as with no creator, the
     * image view is left as it is.
     */
    private void getSenderDetails(Notification data, AppCompatImageView image, int position, AppCompatImageView mark) {
        if(data!=null && data.getCreatedBy()!=null && data.getCreatedBy().length()==28) {

            databaseRepository.getUserInfo(data.getCreatedBy())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DocumentSnapshot>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable.add(d);
                        }

                        @Override
                        public void onNext(DocumentSnapshot snapshot) {
                            if(snapshot != null) {
                                try {
                                    User user = snapshot.toObject(User.class);
                                    if(user != null) {
                                        // The User is stored on the notification looked up; the
                                        // picture goes only to a view still for it.
                                        data.setUser(user);
                                        if (image.getTag(R.id.img) != data) return;
                                        int radius = (int) mContext.getResources().getDimension(R.dimen.padd_15);
                                        RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(radius));
                                        Glide.with(mContext).load(user.getImageUrl()).thumbnail(0.1f).placeholder(R.drawable.ic_placeholder).apply(requestOptions).into(image);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, "onError: " + e.getMessage());

                        }

                        @Override
                        public void onComplete() { }
                    });
        }

    }

    /**
     * Any ParseException is printed and the text view keeps its previous text; the other Common
     * calls get the pattern given here.
     */
    private void setTimeStamp(String timestamp, AppCompatTextView txtTime) {
        try {
            txtTime.setText(Common.formatToYesterdayOrToday(Common.getDate(Common.getMillis(timestamp), "EEE hh:mm a MMM d, yyyy")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends at the end and notifies that index: with three items, the new one goes in at index
     * 3.
     */
    public void add(Notification notification) {
        notificationList.add(notification);
        notifyItemInserted(notificationList.size() - 1);
    }

    /**
     * Each notification is appended through add, so one insert notification is sent per item.
     */
    public void addAll(List<Notification> notifications) {
        for (Notification notification : notifications) {
            add(notification);
        }
    }

    /**
     * Finds the first entry equal to the item; an item that isn't in the list is ignored.
     */
    public void remove(Notification item) {
        int position = notificationList.indexOf(item);
        if (position > -1) {
            notificationList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * The flag is reset first, then entries are removed from the front one at a time, each with
     * its own removal notification. With three entries, index 0 is removed three times.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * The flag must be set before the blank item is added, because the insert notification makes
     * the last position count as LOADING when it is bound.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new Notification());
    }

    /**
     * Removes the last entry whether or not it is the footer. On an empty list, getItem(-1)
     * throws, the exception is printed and only the flag change remains.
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
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException, as List.get does.
     */
    public Notification getItem(int position) {
        return notificationList.get(position);
    }

    /**
     * Finds the row's views once when the holder is created, so each bind reuses them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView timestamp;
        private AppCompatImageView img;
        private LinearLayout parentLinear;
        private AppCompatTextView message;
        private AppCompatImageView mark;

        public MyViewHolder(View itemView) {
            super(itemView);

            timestamp = itemView.findViewById(R.id.txtTime);
            img = itemView.findViewById(R.id.img);
            parentLinear = itemView.findViewById(R.id.parent);
            message = itemView.findViewById(R.id.message);
            mark = itemView.findViewById(R.id.mark);
        }
    }

    /**
     * Holds only the inflated progress layout; it keeps no view references and is never bound.
     */
    public class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

    /**
     * clear rather than dispose cancels pending lookups and leaves the composite usable if the
     * adapter is attached again.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if(disposable!=null)
            disposable.clear();
    }

}
