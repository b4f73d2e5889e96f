/*
 * Binds a list of contact-request entries, each row showing a user's name, username and rounded
 * avatar, and collapses rows of blocked users to zero size. A row whose entry lacks user data
 * fetches it from the database repository. When the list belongs to someone other than the
 * signed-in user, a second lookup sets the row's buttons from the signed-in user's own relation to
 * that entry. Every lookup runs on an io thread, delivers on the main thread, and is kept in one
 * CompositeDisposable that is cleared on detach. Button taps store the entry in
 * SpointApplication.mSelectedContact and hand it to the ContactRequestInterface callback, while a
 * Filter narrows the shown rows by name or username.
 */
package com.torleria.spointApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;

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
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.ID;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.interfaces.ContactRequestInterface;
import com.torleria.spointApp.ui.main.MainActivity;
import com.torleria.spointApp.ui.userprofile.UserProfileActivity;
import com.torleria.spointApp.utils.Constants;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FollowingAdapter extends RecyclerView.Adapter<FollowingAdapter.MyViewHolder> implements Filterable {

    private static final String TAG = "FollowingAdapter";
    /**
     * The unfiltered list that every filter pass searches; it starts as the same list object as
     * followingList, so before any filtering both show and search the same entries.
     */
    private List<ContactRequest> mFilter;
    private DatabaseRepository databaseRepository;
    private Context mContext;
    /**
     * Id of the user whose list is shown, compared case-insensitively with the signed-in user's id
     * to choose between owner controls and visitor controls.
     */
    private String mCurrentUserId;
    /**
     * Application object whose mUser is read as the signed-in user throughout binding and the
     * lookups.
     */
    private SpointApplication mApp;
    private ContactRequestInterface mUserCallBack;
    /**
     * The rows actually bound, which may be a filtered subset of mFilter; adapter positions and
     * getItemCount index into this list, not into mFilter.
     */
    private List<ContactRequest> followingList;
    /**
     * Collects the subscriptions of all three lookups so that onDetachedFromRecyclerView can
     * cancel any still running.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    /**
     * Caches the row views found once per inflated layout; follow, cancel and remove are the
     * action buttons whose visibility the bind code and the lookups switch.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView name, message, timestamp, follow, remove, cancel;
        public AppCompatImageView img;
        private RelativeLayout rootLayout;

        public MyViewHolder(View view) {
            super(view);
            name =  view.findViewById(R.id.name);
            message =  view.findViewById(R.id.message);
            img =  view.findViewById(R.id.pic);
            rootLayout = view.findViewById(R.id.rootLayout);
            follow = view.findViewById(R.id.follow);
            cancel = view.findViewById(R.id.cancel);
            remove = view.findViewById(R.id.remove);
        }
    }


    /**
     * The context must be an Activity, because it is cast to reach the application here and again
     * when a row tap overrides the transition; any other context throws ClassCastException.
     */
    public FollowingAdapter(Context mContext, List<ContactRequest> followingList, ContactRequestInterface mUserCallBack,
                            String mCurrentUserId, DatabaseRepository databaseRepository) {
        this.followingList = followingList;
        this.mFilter = followingList;
        this.mContext = mContext;
        this.mUserCallBack = mUserCallBack;
        this.mCurrentUserId = mCurrentUserId;
        this.databaseRepository = databaseRepository;
        mApp = (SpointApplication) ((Activity)mContext).getApplication();
    }

    /**
     * Replaces both the shown list and the search source; the rows redraw only after a notify call
     * on the adapter.
     */
    public void setFollowingList(List<ContactRequest> followingList) {
        this.followingList = followingList;
        this.mFilter = followingList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_profile_follow, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Any exception during binding is printed, and the row keeps whatever state it had
        // reached.
        try {
            final ContactRequest contactRequestInfo = followingList.get(position);

            // A key already in the blocker set collapses the row to 0 by 0 and returns before
            // listeners or lookups are set; a recycled holder gets its size back later at the
            // user-data branch or in getSenderDetails.
            if (MainActivity.mBlockerIds != null && MainActivity.mBlockerIds.contains(contactRequestInfo.getKey())) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                lp.height = 0;
                lp.width = 0;
                holder.itemView.setLayoutParams(lp);
                holder.itemView.setVisibility(View.GONE);
                return;
            }

            // The follow button appears only to the owner of the list, for example when the list
            // id "AbC" matches the signed-in id "abc" ignoring case.
            if (mCurrentUserId != null && mApp != null && mApp.mUser != null &&
                    mCurrentUserId.equalsIgnoreCase(mApp.mUser.getId())) {
                holder.follow.setVisibility(View.VISIBLE);
            } else {
                holder.follow.setVisibility(View.GONE);
            }

            // An accepted entry gets an "unfollow" label in the light style with cancel hidden;
            // the follow tap handler matches this label to call selectedUser.
            if (contactRequestInfo.getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT) {
                holder.follow.setText(mContext.getResources().getString(R.string.unfollow));
                holder.follow.setEnabled(true);
                holder.follow.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.my_button_bg));
                holder.follow.setTextColor(ContextCompat.getColor(mContext, R.color.very_dark_blue));
                holder.cancel.setVisibility(View.GONE);

                if (mCurrentUserId != null && mApp != null && mApp.mUser != null &&
                        mCurrentUserId.equalsIgnoreCase(mApp.mUser.getId())) {
                    holder.follow.setVisibility(View.VISIBLE);
                } else {
                    holder.follow.setVisibility(View.GONE);
                }

            } else if (contactRequestInfo.getRequestStatus() == Constants.CONTACT_REQUEST_SEND) {
                // A sent request hides the follow button and shows "requested" on cancel, to the
                // owner only; any other status leaves the buttons as the owner check and the
                // holder's earlier bind left them.
                holder.follow.setEnabled(false);
                holder.follow.setVisibility(View.GONE);
                holder.cancel.setVisibility(View.VISIBLE);

                if (mCurrentUserId != null && mApp != null && mApp.mUser != null &&
                        mCurrentUserId.equalsIgnoreCase(mApp.mUser.getId())) {
                    holder.cancel.setVisibility(View.VISIBLE);
                } else {
                    holder.cancel.setVisibility(View.GONE);
                }

                holder.cancel.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.my_button_bg));
                holder.cancel.setTextColor(ContextCompat.getColor(mContext, R.color.very_dark_blue));
                holder.cancel.setText(mContext.getResources().getString(R.string.requested));
            }

            // Restores full size first, because a recycled holder may have been collapsed for a
            // blocked or unknown user.
            if (contactRequestInfo.getUser() != null && contactRequestInfo.getUser().getFullname() != null) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.itemView.setLayoutParams(lp);
                holder.itemView.setVisibility(View.VISIBLE);
                holder.name.setText(User.toCamelCase(contactRequestInfo.getUser().getFullname()));
                holder.message.setText(contactRequestInfo.getUser().getUsername());

                // The radius is the padd_15 dimension in pixels; CenterCrop runs before
                // RoundedCorners, so the corners are cut from the cropped square.
                int radius = (int) mContext.getResources().getDimension(R.dimen.padd_15);
                RequestOptions requestOptions = new RequestOptions()
                        .transforms(new CenterCrop(), new RoundedCorners(radius));

                // The thumbnail request at a tenth of full size shows first, and the placeholder
                // stays until an image arrives.
                Glide.with(mContext).load(contactRequestInfo.getUser().getImageUrl())
                        .thumbnail(0.1f)
                        .placeholder(R.drawable.ic_placeholder)
                        .apply(requestOptions)
                        .into(holder.img);
            }  else {
                // Without user data, the row keeps its previous content until getSenderDetails
                // answers and fills it in or collapses it.
                getSenderDetails(contactRequestInfo.getKey(), holder);
            }

            // list belongs to another user than the signed-in one
            if (mCurrentUserId != null && mApp.mUser != null && mApp.mUser.getId() != null &&
                    !mCurrentUserId.equalsIgnoreCase(mApp.mUser.getId())) {
                // Resets the button to the plain follow look, so a recycled holder shows no stale
                // label while getFollowerStatus runs; that lookup's answer then overrides this.
                holder.follow.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.rounded_action_button));
                holder.follow.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                holder.follow.setText(mContext.getResources().getString(R.string.follow));
                holder.follow.setEnabled(true);
                holder.cancel.setVisibility(View.GONE);

                // relation of the signed-in user to this entry
                getFollowerStatus(contactRequestInfo, holder);
            }

            // The profile opens only when the entry has user data; the user is handed over through
            // the static SpointApplication.mSelectedUser, not through the intent.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    User user = contactRequestInfo.getUser();

                    if (user != null) {
                        SpointApplication.mSelectedUser = user;
                        mContext.startActivity(intent);
                        ((Activity)mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    }
                }
            });

            // The action is chosen by the button's current label, compared in lower case:
            // "unfollow" or "following" call selectedUser, and any other label, such as "follow",
            // calls follow with the entry.
            holder.follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.follow.getText().toString().toLowerCase().
                            equals(mContext.getResources().getString(R.string.unfollow).toLowerCase())) {
                        SpointApplication.mSelectedContact = contactRequestInfo;
                        // Takes the entry again from followingList at the holder's position at tap
                        // time, rather than using the entry captured when the row was bound.
                        mUserCallBack.selectedUser(followingList.get(holder.getAdapterPosition()));
                    } else if (holder.follow.getText().toString().toLowerCase().
                            equals(mContext.getResources().getString(R.string.following).toLowerCase())) {
                        SpointApplication.mSelectedContact = contactRequestInfo;
                        mUserCallBack.selectedUser(followingList.get(holder.getAdapterPosition()));
                    } else {
                        SpointApplication.mSelectedContact = contactRequestInfo;
                        mUserCallBack.follow(contactRequestInfo);
                    }
                }
            });

            holder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is stored in the application object before the callback, so the
                    // callback's receiver can read it there too.
                    SpointApplication.mSelectedContact = contactRequestInfo;
                    mUserCallBack.remove(contactRequestInfo);
                }
            });

            holder.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpointApplication.mSelectedContact = contactRequestInfo;
                    // Cancelling passes CONTACT_REQUEST_CANCEL as the requested status for the
                    // entry.
                    mUserCallBack.request(contactRequestInfo, Constants.CONTACT_REQUEST_CANCEL);
                }
            });

            // Rows reaching this point were not in the blocker set when checked above; getBlockers
            // then asks the database for a block record between this entry's key and the signed-in
            // user.
            if (MainActivity.mBlockerIds == null ||
                    !MainActivity.mBlockerIds.contains(contactRequestInfo.getKey())) {
                getBlockers(holder, contactRequestInfo.getKey());
            }

        } catch (Exception e) {
            // A failure anywhere in binding only prints the trace, so a row can be left partly
            // set.
            e.printStackTrace();
        }
    }

    /**
     * Loads the user document for an entry that arrived without user data, stores the user on the
     * entry, and fills the row or collapses it.
     */
    private void getSenderDetails(String senderId, final MyViewHolder holder) {
        // A null key, or a key whose length is not 28, starts no lookup, and the row keeps what
        // onBindViewHolder set.
        if (senderId == null || senderId.length() != 28) {
            return;
        }

        // The query runs on an io thread and answers on the main thread, because the answer
        // changes views.
        databaseRepository.getUserInfo(senderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DocumentSnapshot>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the subscription lets onDetachedFromRecyclerView cancel it
                        // if the list goes away before the answer.
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(DocumentSnapshot snapshot) {
                        // A holder bound to another entry since the lookup began is left as it
                        // is; the entry is looked up again when it is bound.
                        if (!shows(holder, senderId)) return;
                        try {
                            // toObject gives null when the document does not exist, which leads to
                            // the collapse branch below.
                            User user = snapshot.toObject(User.class);

                            if (user != null) {

                                // Restores full size, since the holder may have been collapsed
                                // while it showed another entry.
                                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                holder.itemView.setLayoutParams(lp);
                                holder.itemView.setVisibility(View.VISIBLE);
                                // Caches the user on the entry so that later binds take the direct
                                // path in onBindViewHolder and the filter can match this row by
                                // name.
                                followingList.get(holder.getAdapterPosition()).setUser(user);

                                if (user.getFullname() != null) {
                                    holder.name.setText(User.toCamelCase(user.getFullname()));
                                    holder.message.setText(user.getUsername());
                                } else {
                                    // A user with no full name is hidden like a missing one,
                                    // though the avatar load below still targets the hidden image
                                    // view.
                                    lp.height = 0;
                                    lp.width = 0;
                                    holder.itemView.setLayoutParams(lp);
                                    holder.itemView.setVisibility(View.GONE);
                                }

                                int radius = (int) mContext.getResources().getDimension(R.dimen.padd_15);
                                RequestOptions requestOptions = new RequestOptions()
                                        .transforms(new CenterCrop(), new RoundedCorners(radius));

                                Glide.with(mContext).load(user.getImageUrl())
                                        .thumbnail(0.1f)
                                        .placeholder(R.drawable.ic_placeholder)
                                        .apply(requestOptions)
                                        .into(holder.img);
                            } else {
                                // No user document: the row is collapsed to 0 by 0 and hidden.
                                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                                lp.height = 0;
                                lp.width = 0;
                                holder.itemView.setLayoutParams(lp);
                                holder.itemView.setVisibility(View.GONE);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; the row keeps its current content.
                        Log.d(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Hides the row when the database holds a block record for this key and the signed-in user; a
     * null mApp.mUser throws inside the try and is printed, so no lookup starts.
     */
    private void getBlockers(MyViewHolder holder, final String id) {
        try {
            databaseRepository.getBlockStatus(id, mApp.mUser.getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DocumentSnapshot>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable.add(d);
                        }

                        @Override
                        public void onNext(DocumentSnapshot snapshot) {
                            // Any document that maps to an ID counts as a block. An empty snapshot
                            // leaves the row visible, as does a holder recycled for another entry.
                            if (snapshot != null && snapshot.toObject(ID.class) != null && shows(holder, id)) {
                                // Same collapse as for keys found in MainActivity.mBlockerIds
                                // during binding.
                                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                                lp.height = 0;
                                lp.width = 0;
                                holder.itemView.setLayoutParams(lp);
                                holder.itemView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, "onError: " + e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Whether the holder still shows the entry of this key, as a late lookup's answer needs. */
    private boolean shows(MyViewHolder holder, String key) {
        // NO_POSITION, given when the holder is removed or a data change is pending, counts as no
        // longer showing; for example, a holder now at position 3 whose entry key differs also
        // returns false.
        int position = holder.getAdapterPosition();
        return position != RecyclerView.NO_POSITION && key.equals(followingList.get(position).getKey());
    }

    /**
     * Queries the signed-in user's own relation to this entry and sets follow, cancel and remove
     * from it; without a signed-in user nothing is queried, and the reset follow look from binding
     * stays.
     */
    private void getFollowerStatus(final ContactRequest contactRequestInfo, final MyViewHolder holder) {
        if (mApp != null && mApp.mUser != null) {
            databaseRepository.getFollowerStatus(contactRequestInfo.getKey(), mApp.mUser.getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DocumentSnapshot>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable.add(d);
                        }

                        @Override
                        public void onNext(DocumentSnapshot snapshot) {
                            // A null snapshot changes nothing, so the buttons keep the look set
                            // during binding.
                            if (snapshot != null) {
                                // contactRequest is null when no relation document exists, which
                                // offers a fresh follow below.
                                ContactRequest contactRequest = snapshot.toObject(ContactRequest.class);

                                try {
                                    // Cancel is hidden first; only the visitor case of a pending
                                    // request shows it again.
                                    holder.cancel.setVisibility(View.GONE);

                                    if (contactRequest != null) {
                                        // request pending
                                        if (contactRequest.getRequestStatus() == Constants.CONTACT_REQUEST_SEND) {
                                            // Pending request: a visitor sees "requested" on
                                            // cancel with follow and remove hidden, while the
                                            // owner case shows remove instead.
                                            if (!mCurrentUserId.equalsIgnoreCase(mApp.mUser.getId())) {
                                                holder.cancel.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.my_button_bg));
                                                holder.cancel.setTextColor(ContextCompat.getColor(mContext, R.color.very_dark_blue));
                                                holder.cancel.setText(mContext.getResources().getString(R.string.requested));
                                                holder.cancel.setVisibility(View.VISIBLE);
                                                holder.remove.setVisibility(View.GONE);
                                                holder.follow.setVisibility(View.GONE);
                                            } else {
                                                holder.remove.setVisibility(View.VISIBLE);
                                                holder.follow.setVisibility(View.GONE);
                                            }
                                        } else {
                                            // Every status other than a pending request leaves the
                                            // follow button enabled.
                                            holder.follow.setEnabled(true);

                                            // already follower
                                            if (contactRequest.getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT) {
                                                // Accepted relation: a visitor sees a "following"
                                                // label in the light style, which the follow tap
                                                // handler maps to selectedUser rather than follow.
                                                if (!mCurrentUserId.equalsIgnoreCase(mApp.mUser.getId())) {
                                                    holder.remove.setVisibility(View.GONE);
                                                    holder.follow.setEnabled(true);
                                                    holder.follow.setText(mContext.getResources().getString(R.string.following));
                                                    holder.follow.setVisibility(View.VISIBLE);
                                                    holder.follow.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.my_button_bg));
                                                    holder.follow.setTextColor(ContextCompat.getColor(mContext, R.color.very_dark_blue));
                                                } else {
                                                    holder.remove.setVisibility(View.VISIBLE);
                                                    holder.follow.setVisibility(View.GONE);
                                                }
                                            } else {
                                                // now can follow
                                                holder.follow.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.rounded_action_button));
                                                holder.follow.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                                                holder.follow.setEnabled(true);
                                                holder.follow.setText(mContext.getResources().getString(R.string.follow));
                                                holder.follow.setVisibility(View.VISIBLE);
                                                holder.remove.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } else {
                                        // With no relation, follow is offered unless the entry is
                                        // the signed-in user, compared ignoring case, and remove
                                        // is hidden either way.
                                        if (!contactRequestInfo.getKey().equalsIgnoreCase(mApp.mUser.getId())) {
                                            holder.follow.setEnabled(true);
                                            holder.follow.setVisibility(View.VISIBLE);
                                            holder.follow.setText(mContext.getResources().getString(R.string.follow));
                                            holder.follow.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.rounded_action_button));
                                            holder.follow.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                                        } else {
                                            holder.follow.setVisibility(View.GONE);
                                        }

                                        holder.remove.setVisibility(View.GONE);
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
                        public void onComplete() {
                        }
                    });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shown rows, which after a filter are only the matches.
        return followingList.size();
    }

    @Override
    public Filter getFilter() {

        // Each call builds a new Filter over mFilter, so searches never narrow an already filtered
        // result.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();

                // An empty query restores the full unfiltered list.
                if (charString.isEmpty()) {
                    filterResults.values = mFilter;
                } else {
                    List<ContactRequest> filteredList = new ArrayList<>();

                    // A row matches when its full name or its username contains the query ignoring
                    // case; for example, "an" matches the full name "Anna" because "anna" contains
                    // "an". Rows without user data never match.
                    for (ContactRequest row : mFilter) {
                        if (row != null && row.getUser() != null &&
                                row.getUser().getFullname() != null &&
                                row.getUser().getFullname().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        } else if (row != null && row.getUser() != null &&
                                row.getUser().getUsername() != null &&
                                row.getUser().getUsername().toLowerCase().contains(charString.toLowerCase())) {
                            // The else-if adds a row only once, even when both its full name and
                            // its username match.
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
                followingList = (List<ContactRequest>) filterResults.values;
                // Rebinds every row, which starts the lookups again for each row bound.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull final RecyclerView recyclerView) {
        // Letting the base class run first keeps the adapter's default detach handling before the
        // lookups are cancelled.
        super.onDetachedFromRecyclerView(recyclerView);

        if (disposable != null) {
            // clear disposes every pending lookup but leaves the container usable, so lookups can
            // be collected again if the adapter is attached anew.
            disposable.clear();
        }
    }
}
