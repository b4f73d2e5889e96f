/*
 * Binds a list of ContactRequest entries into follower rows showing a name, a username, a rounded
 * picture and action buttons, and filters those rows by name. Each bind fills in what the entry
 * already holds. It then starts up to three Firestore lookups through DatabaseRepository: the
 * user's details when they are missing, the follow record that picks the buttons, and a block
 * record that hides the row. Every lookup answers on the main thread, and its subscription joins
 * one CompositeDisposable that is cleared when the adapter leaves its RecyclerView. Taps store the
 * entry in SpointApplication.mSelectedContact and then hand it to ContactRequestInterface.
 */
package com.torleria.spointApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;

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
import com.torleria.spointApp.custom.AlertDialogClass;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.ID;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.interfaces.AlertDialogCallBack;
import com.torleria.spointApp.interfaces.ContactRequestInterface;
import com.torleria.spointApp.ui.main.MainActivity;
import com.torleria.spointApp.ui.userprofile.UserProfileActivity;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.Log;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Each entry's getKey() is used as a user id, both for the lookups and when it is compared with
 * mApp.mUser's id.
 */
public class FollowerAdapter extends RecyclerView.Adapter<FollowerAdapter.MyViewHolder>  implements Filterable {
    private static String TAG = "FollowerAdapter";
    /**
     * Used for resources, Glide and starting the profile screen. The row tap casts it to Activity,
     * so it must be an Activity for that tap to work.
     */
    public Context mContext;
    /**
     * Receives the remove, follow, selectedUser and request actions from the row buttons. Each tap
     * first stores the entry in SpointApplication.mSelectedContact.
     */
    private ContactRequestInterface mUserCallBack;
    /**
     * Id of the user whose list is shown. Wherever it is compared with mApp.mUser's id (ignoring
     * case), a match means the app user's own list, which changes the buttons offered.
     */
    private String mCurrentUserId;
    private DatabaseRepository databaseRepository;
    /**
     * mApp.mUser supplies the id that the follow and block lookups are made against.
     */
    private  SpointApplication mApp;
    /**
     * The full list that the filter searches. followerList may be a filtered subset, but it holds
     * the same entry objects.
     */
    private List<ContactRequest> mFilter;
    /**
     * When true, an entry with status CONTACT_REQUEST_SEND shows accept and reject even on another
     * user's list.
     */
    private boolean fromRequestActivity =false;
    /**
     * Entries currently shown. Item count, binding and shows() all read this list, not mFilter.
     */
    private List<ContactRequest> followerList;
    /**
     * Collects every lookup subscription so they can be disposed together on detach.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Finds the row's views once in user_profile_follow, so later binds reuse them without
     * searching again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView name, message, timestamp,follow,accept,reject,cancel,remove;
        public AppCompatImageView img;
        private RelativeLayout rootLayout;
        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            message = view.findViewById(R.id.message);
            img = view.findViewById(R.id.pic);
            rootLayout = view.findViewById(R.id.rootLayout);
            follow = view.findViewById(R.id.follow);
            accept= view.findViewById(R.id.accept);
            reject= view.findViewById(R.id.reject);
            cancel= view.findViewById(R.id.cancel);
            remove= view.findViewById(R.id.remove);
        }
    }


    /**
     * Both lists start as the same object, so until a filter publishes, the filter searches
     * exactly what is shown.
     */
    public FollowerAdapter(
            Context mContext,
            List<ContactRequest> followerList,
            ContactRequestInterface mUserCallBack,
            SpointApplication mApp,
            boolean fromRequestActivity,
            String mCurrentUserId,
            DatabaseRepository databaseRepository) {
        this.followerList = followerList;
        this.mFilter = followerList;
        this.mContext = mContext;
        this.mUserCallBack = mUserCallBack;
        this.mApp = mApp;
        this.fromRequestActivity = fromRequestActivity;
        this.mCurrentUserId=mCurrentUserId;
        this.databaseRepository = databaseRepository;
    }
    /**
     * Replaces both the shown and the searched list. It does not notify the RecyclerView, so the
     * caller must call a notify method for the rows to change.
     */
    public void setFollowerList(List<ContactRequest> requests) {
        this.followerList = requests;
        this.mFilter = requests;
    }
    /**
     * The row is inflated without being attached; the RecyclerView attaches it itself.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_profile_follow, parent, false);
        Log.v(TAG,"FollowersAdapter inflator");
        return new MyViewHolder(itemView);
    }


    /**
     * Fills one row in three steps: size and text from the entry or a user lookup, then buttons
     * from the request status or a follow lookup, then listeners and a block lookup. Any exception
     * is printed, and the row stays as far as the bind got.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        try {

            ContactRequest followerData = followerList.get(position);
            // A key listed in MainActivity.mBlockerIds collapses the row to zero size and returns
            // before any listener or lookup is set. Holders are recycled, so every path that shows
            // a row sets its size and visibility back.
            if(MainActivity.mBlockerIds!=null) {
                if(MainActivity.mBlockerIds.contains(followerData.getKey())) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
                    params.height = 0;
                    params.width = 0;
                    holder.itemView.setLayoutParams(params);
                    holder.itemView.setVisibility(View.GONE);
                    return;
                }
            }
            // With the user already on the entry, no lookup is needed. Otherwise getSenderDetails
            // fetches it, and until it answers the row keeps the size, visibility, name and
            // picture the recycled holder had.
            if(followerData.getUser() !=null && followerData.getUser().getFullname() !=null) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
                params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                params.width = RecyclerView.LayoutParams.MATCH_PARENT;
                holder.itemView.setLayoutParams(params);
                holder.itemView.setVisibility(View.VISIBLE);
            holder.name.setText(User.toCamelCase(followerData.getUser().getFullname()));
            holder.message.setText(followerData.getUser().getUsername());

            // The corner radius is the padd_15 dimension in pixels. The picture is center-cropped
            // first and rounded second, and a tenth-size thumbnail shows while the full image
            // loads.
            int radius = (int) mContext.getResources().getDimension(R.dimen.padd_15);
            RequestOptions requestOptions = new RequestOptions()
                    .transforms(new CenterCrop(),new RoundedCorners(radius));
            Glide.with(mContext).load(followerData.getUser().getImageUrl())
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.ic_placeholder)
                    .apply(requestOptions)
                    .into(holder.img);
            } else {
                getSenderDetails(followerData.getKey(),holder,position);
            }
            // Every action button starts hidden, so none carries over from the holder's previous
            // entry.
            holder.accept.setVisibility(View.GONE);
            holder.reject.setVisibility(View.GONE);
            holder.follow.setVisibility(View.GONE);
            holder.remove.setVisibility(View.GONE);
            // A sent request gets accept and reject when the adapter comes from the request
            // screen, or when mCurrentUserId matches mApp.mUser's id. For example,
            // CONTACT_REQUEST_SEND on the app user's own list shows both buttons. The same status
            // on another user's list, outside the request screen, falls to the else branch.
            if(followerData.getRequestStatus() ==
                    Constants.CONTACT_REQUEST_SEND
                    && (fromRequestActivity || (mCurrentUserId!=null && mApp!=null && mApp.mUser!=null && mCurrentUserId.equalsIgnoreCase(mApp.mUser.getId())))){
                holder.accept.setVisibility(View.VISIBLE);
                holder.reject.setVisibility(View.VISIBLE);
                holder.follow.setVisibility(View.GONE);
                holder.remove.setVisibility(View.GONE);
            }else {
                holder.accept.setVisibility(View.GONE);
                holder.reject.setVisibility(View.GONE);
                // Resets follow to its plain style and hides cancel, then lets getFollowingStatus
                // choose among follow, remove and cancel. Follow stays hidden until that answer
                // arrives.
                holder.follow.setText(mContext.getResources().getString(R.string.follow));
                holder.follow.setEnabled(true);
                holder.follow.setBackgroundDrawable(ContextCompat.getDrawable(mContext,
                        R.drawable.rounded_action_button));
                holder.follow.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                holder.cancel.setVisibility(View.GONE);
                getFollowingStatus(followerData,holder);
            }
            // Opening a profile needs the user on the entry; without it, the tap does nothing. The
            // user is passed through SpointApplication.mSelectedUser rather than the intent.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    User user = followerData.getUser();
                    if(user !=null) {
                        SpointApplication.mSelectedUser = user;
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    }
                }
            });
            holder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The entry is stored globally before the callback, so the handler can read it
                    // from SpointApplication as well.
                    SpointApplication.mSelectedContact = followerData;
                    mUserCallBack.remove(followerData);
                }
            });
            holder.follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The action is chosen from the button's visible text, so R.string.following
                    // and R.string.follow must read "following" and "follow" ignoring case. Any
                    // other text, such as another translation, makes the tap do nothing, as does
                    // "follow" while the row's user, named in the question, is not loaded yet.
                    if(holder.follow.getText().toString().toLowerCase().equals("following")) {
                        SpointApplication.mSelectedContact = followerData;
                        mUserCallBack.selectedUser(followerData);
                    }else if(followerData.getUser() != null && holder.follow.getText().toString().toLowerCase().equalsIgnoreCase("follow")) {
                        new AlertDialogClass(mContext,"Do you want to follow "+User.toCamelCase(followerData.getUser().getFullname())+" ?", new AlertDialogCallBack() {
                            @Override
                            public void positive(boolean confirm){
                                SpointApplication.mSelectedContact = followerData;
                                // Follow is hidden as soon as the dialog is confirmed, before
                                // follow() runs, so it cannot be tapped again until the row is
                                // bound again.
                                holder.follow.setVisibility(View.GONE);
                                mUserCallBack.follow(followerData);
                            }
                        });
                    }
            }});
            // Accept, reject and cancel all go through request() and differ only in the status
            // constant they pass.
            holder.accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpointApplication.mSelectedContact = followerData;
                    mUserCallBack.request(followerData, Constants.CONTACT_REQUEST_ACCEPT);
                }
            });
            holder.reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpointApplication.mSelectedContact = followerData;
                    mUserCallBack.request(followerData, Constants.CONTACT_REQUEST_REJECT);
                }
            });
            holder.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SpointApplication.mSelectedContact = followerData;
                    mUserCallBack.request(followerData, Constants.CONTACT_REQUEST_CANCEL);
                }
            });
            // Checks the block record for this key against mApp.mUser; if one is found, the answer
            // hides the row later.
            if(MainActivity.mBlockerIds==null || !MainActivity.mBlockerIds.contains(followerData.getKey())) {
                getBlockers(holder, followerData.getKey());

            }

        }catch (Exception ex){
            // Any exception is only printed, including one from getBlockers when mApp or its user
            // is null, which happens last in the bind.
            ex.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so after filtering this is the number of matches.
        return followerList.size();
    }
    /**
     * Fetches the user record for a key and stores it on the entry, so later binds and the filter
     * can use it without another lookup. Only keys of exactly 28 characters are looked up; a null
     * key or one of any other length leaves the row as the holder had it.
     */
    private void getSenderDetails(String key, MyViewHolder holder, int position) {
        if (null != key && key.length() == 28){
            databaseRepository
                    .getUserInfo(key)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DocumentSnapshot>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Kept so that clearing the composite on detach disposes this lookup
                            // if it is still pending.
                            disposable.add(d);
                        }

                        @Override
                        public void onNext(DocumentSnapshot documentSnapshot) {
                            // A holder bound to another entry since the lookup began is left as it
                            // is; the entry is looked up again when it is bound.
                            if (!shows(holder, key)) return;
                            // A missing snapshot, a snapshot with no user object, or a user with
                            // no full name each collapse the row.
                            if (documentSnapshot != null) {
                                try {
                                    User user = documentSnapshot.toObject(User.class);
                                    if (user != null) {
                                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
                                        params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                                        params.width = RecyclerView.LayoutParams.MATCH_PARENT;
                                        holder.itemView.setLayoutParams(params);
                                        holder.itemView.setVisibility(View.VISIBLE);
                                        // shows() has just matched the key at this position, so
                                        // the user lands on this row's entry. The filtered and
                                        // full lists share entries, so both see the user.
                                        followerList.get(holder.getAdapterPosition()).setUser(user);
                                        if (user.getFullname()!=null) {
                                            holder.name.setText(User.toCamelCase(user.getFullname()));
                                            holder.message.setText(user.getUsername());
                                        } else {
                                            // A record without a full name is still stored and its
                                            // picture still loaded, but the row takes no space.
                                            params.height = 0;
                                            params.width = 0;
                                            holder.itemView.setLayoutParams(params);
                                            holder.itemView.setVisibility(View.GONE);
                                        }
                                        int radius =
                                                (int) mContext.getResources().getDimension(R.dimen.padd_15);
                                        RequestOptions requestOptions = new RequestOptions()
                                                .transforms(new CenterCrop(), new RoundedCorners(radius));
                                        Glide.with(mContext).load(user.getImageUrl())
                                                .thumbnail(0.1f)
                                                .placeholder(R.drawable.ic_placeholder)
                                                .apply(requestOptions)
                                                .into(holder.img);
                                    }
                                     else {
                                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
                                        params.height = 0;
                                        params.width = 0;
                                        holder.itemView.setLayoutParams(params);
                                        holder.itemView.setVisibility(View.GONE);
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
                                params.height = 0;
                                params.width = 0;
                                holder.itemView.setLayoutParams(params);
                                holder.itemView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed lookup is only logged; the row keeps whatever state it had.
                            android.util.Log.d(TAG, "onError: "+e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

    }
    /**
     * Asks for a block record between this id and mApp.mUser's id; the record's existence alone
     * hides the row. mApp and its mUser must be set, since they are read without a check.
     */
    private void getBlockers(MyViewHolder holder,String id) {
        databaseRepository
                .getBlockStatus( id, this.mApp.mUser.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DocumentSnapshot>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable.add(d);
                    }
                    @Override
                    public void onNext(DocumentSnapshot documentSnapshot) {
                        // Only the row still showing this id is hidden, not one recycled since.
                        if (null != documentSnapshot && shows(holder, id)) {
                            // Firestore's toObject gives null for a document that does not exist,
                            // so only an existing record collapses the row. Nothing here ever
                            // shows a row again.
                            ID block = documentSnapshot.toObject(ID.class);
                            if(block!=null){
                                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
                                params.height = 0;
                                params.width = 0;
                                holder.itemView.setLayoutParams(params);
                                holder.itemView.setVisibility(View.GONE);
                            }
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        android.util.Log.d(TAG, "onError: "+e.getMessage());
                    }
                    @Override
                    public void onComplete() {
                    }
                });
    }
    /** Whether the holder still shows the entry of this key, as a late lookup's answer needs. */
    private boolean shows(MyViewHolder holder, String key) {
        // Example: a holder bound at position 3 to key A and later rebound there to key B returns
        // false for A. NO_POSITION covers a holder that has been removed, or one waiting for
        // layout after notifyDataSetChanged.
        int position = holder.getAdapterPosition();
        return position != RecyclerView.NO_POSITION && key.equals(followerList.get(position).getKey());
    }
    /**
     * Reads the follow record between this entry's key and mApp.mUser's id and sets follow, remove
     * and cancel from it. Without mApp or its user, no lookup runs, and follow stays hidden as the
     * bind left it.
     */
    private void getFollowingStatus(ContactRequest  follower,MyViewHolder holder) {
        if(mApp !=null && mApp.mUser !=null) {
            databaseRepository
                    .getFollowerStatus(follower.getKey(), this.mApp.mUser.getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DocumentSnapshot>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable.add(d);
                        }

                        @Override
                        public void onNext(DocumentSnapshot documentSnapshot) {
                            // A null snapshot leaves the buttons as the bind set them.
                            if (null != documentSnapshot) {
                                ContactRequest  followerData = documentSnapshot.toObject(ContactRequest.class);
                                try {
                                    // Buttons by record status, where "own list" means
                                    // mCurrentUserId matches mApp.mUser's id. Sent shows cancel
                                    // reading "requested" on another user's list, and remove on
                                    // the own list. Accepted shows a following button on another
                                    // user's list, and remove on the own list. Any other status
                                    // shows follow and remove.
                                    holder.cancel.setVisibility(View.GONE);
                                    if (followerData != null) {
                                        if(followerData.getRequestStatus()==
                                                Constants.CONTACT_REQUEST_SEND){
                                            // mCurrentUserId must be non-null here. A null throws,
                                            // and the catch below keeps the buttons as they were
                                            // set so far.
                                            if(!mCurrentUserId.equalsIgnoreCase(mApp.mUser.getId())) {
                                                holder.cancel.setText(mContext.getResources().getString(R.string.requested));
                                                holder.cancel.setVisibility(View.VISIBLE);
                                                holder.remove.setVisibility(View.GONE);
                                                holder.follow.setVisibility(View.GONE);
                                            } else {
                                                holder.remove.setVisibility(View.VISIBLE);
                                                holder.follow.setVisibility(View.GONE);
                                            }

                                        } else {
                                        holder.follow.setEnabled(true);
                                        if (followerData.getRequestStatus() ==
                                                Constants.CONTACT_REQUEST_ACCEPT ) {
                                            if(!mCurrentUserId.equalsIgnoreCase(mApp.mUser.getId())) {
                                                holder.remove.setVisibility(View.GONE);
                                                holder.follow.setEnabled(true);
                                                // This text is what the follow tap reads to call
                                                // selectedUser instead of opening the follow dialog.
                                                holder.follow.setText(mContext.getResources().getString(R.string.following));
                                                holder.follow.setVisibility(View.VISIBLE);
                                                holder.follow.setBackgroundDrawable(ContextCompat.getDrawable(mContext,
                                                        R.drawable.my_button_bg));
                                                holder.follow.setTextColor(ContextCompat.getColor(mContext,
                                                        R.color.very_dark_blue));
                                            }else {
                                                holder.remove.setVisibility(View.VISIBLE);
                                                holder.follow.setVisibility(View.GONE);
                                            }
                                        } else {
                                            holder.follow.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.rounded_action_button));
                                            holder.follow.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                                            holder.follow.setEnabled(true);
                                            holder.follow.setText(mContext.getResources().getString(R.string.follow));
                                            holder.follow.setVisibility(View.VISIBLE);
                                            holder.remove.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    } else {
                                        // With no record, follow is offered unless the row is the
                                        // app user's own entry, and remove appears only on the own
                                        // list.
                                        if (!follower.getKey().equalsIgnoreCase(mApp.mUser.getId())) {
                                            holder.follow.setEnabled(true);
                                            holder.follow.setVisibility(View.VISIBLE);
                                            holder.follow.setText(mContext.getResources().getString(R.string.follow));
                                            holder.follow.setBackgroundDrawable(ContextCompat.getDrawable(mContext,
                                                    R.drawable.rounded_action_button));
                                            holder.follow.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                                        } else {
                                            holder.follow.setVisibility(View.GONE);
                                        }
                                        if(!mCurrentUserId.equalsIgnoreCase(mApp.mUser.getId())) {
                                            holder.remove.setVisibility(View.GONE);
                                        } else {
                                            holder.remove.setVisibility(View.VISIBLE);
                                        }

                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            android.util.Log.d(TAG, "onError: " + e.getMessage());

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }
    @Override
    public Filter getFilter() {
        // Each call returns a new Filter that works over mFilter, so every query narrows from the
        // full list, not from the previous result.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();
                // An empty query restores the full list. Otherwise a row is kept when its full
                // name or its username contains the query, both lowercased in the default locale.
                // For example, query "An" keeps the full name "Joanna", since "joanna" contains
                // "an". Rows whose user is not loaded yet never match.
                if (charString.isEmpty()) {
                    filterResults.values = mFilter;
                } else {
                    List<ContactRequest> filteredList = new ArrayList<>();
                    for (ContactRequest row : mFilter) {

                            // The username is tested only when the full name did not match, so a
                            // row is added at most once.
                            if ( row != null && row.getUser() !=null && row.getUser().getFullname() !=null
                                    && row.getUser()
                                        .getFullname()
                                        .toLowerCase()
                                        .contains(charString.toLowerCase())) {
                                filteredList.add(row);
                            } else if (row != null && row.getUser() !=null && row.getUser().getUsername() !=null
                                    && row.getUser()
                                    .getUsername()
                                    .toLowerCase()
                                    .contains(charString.toLowerCase())) {
                                filteredList.add(row);
                            }
                        }

                    filterResults.values = filteredList;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The shown list is replaced here, on the main thread, as the list is told;
                // performFiltering runs on a worker thread while the rows may be bound.
                followerList = (List<ContactRequest>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // clear() disposes every pending lookup so no late answer touches these holders. The
        // composite stays usable if the adapter is attached again.
        super.onDetachedFromRecyclerView(recyclerView);
        if(null!=disposable){
            disposable.clear();
        }
    }
}
