/*
 * Shows nearby users through the shared row holder and computes each card's distance at bind time
 * from the current user's stored coordinates. Searches run over the list first given and swap only
 * the shown list. The count label is changed only for non-empty queries. Work started by binding
 * goes into one disposable container, which is cleared on detach.
 */
package com.torleria.spointApp.adapter;

import android.content.Context;
import android.location.Location;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.interfaces.SearchUser;
import com.torleria.spointApp.ui.nearme.NearMeUserDetailsActivity;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Cards of the people near the signed-in user: photo, name, distance and a follow button. A tap
 * opens their near-me details; filtering by name shows the number of matches in the count label.
 */
public class NearByUserLocationRecyclerAdapter extends RecyclerView.Adapter<UserRowHolder>
        implements Filterable {

    /**
     * Rows as shown, replaced by each search.
     */
    private List<User> userList;
    /**
     * The full list and the source of every search; an empty query republishes it unchanged.
     */
    private final List<User> mFilter;
    private final Context mContext;
    private final SearchUser mCallBack;
    private final AppCompatTextView mCountLabel;
    private final User mCurrentUser;
    private final DatabaseRepository databaseRepository;
    private final CompositeDisposable disposable = new CompositeDisposable();

    public NearByUserLocationRecyclerAdapter(List<User> userList, Context mContext, SearchUser mCallBack,
                                             AppCompatTextView mCountLabel, User mCurrentUser,
                                             DatabaseRepository databaseRepository) {
        this.userList = userList;
        this.mFilter = userList;
        this.mContext = mContext;
        this.mCallBack = mCallBack;
        this.mCountLabel = mCountLabel;
        this.mCurrentUser = mCurrentUser;
        this.databaseRepository = databaseRepository;
    }

    @NonNull
    @Override
    public UserRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserRowHolder(parent, R.layout.item_user_card);
    }

    @Override
    public void onBindViewHolder(@NonNull UserRowHolder holder, int position) {
        User user = userList.get(position);
        // distanceBetween writes the straight-line distance in metres into the first slot of this
        // one-element array.
        float[] metres = new float[1];
        Location.distanceBetween(mCurrentUser.getLatitude(), mCurrentUser.getLongitude(),
                user.getLatitude(), user.getLongitude(), metres);
        // Metres become kilometres before formatting, so 2500 m passes 2.5 to the item_km string;
        // the current user's id, repository, callback and container are handed on to the holder.
        holder.bind(mContext, user, mContext.getString(R.string.item_km, metres[0] / 1000f), true, mCurrentUser.getId(),
                databaseRepository, mCallBack, disposable);
        // A tap opens the near-me details screen for this user.
        holder.opensOnTap(mContext, user, mCallBack, NearMeUserDetailsActivity.class);
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    @Override
    public Filter getFilter() {
        return new QueryFilter<>(mFilter, new QueryFilter.Matcher<User>() {
            @Override
            public boolean matches(User user, String query) {
                // Matches on full name only; a user with no full name never matches a non-empty
                // query.
                return QueryFilter.contains(user.getFullname(), query);
            }
        }, new QueryFilter.Publisher<User>() {
            @Override
            public void publish(CharSequence query, List<User> rows) {
                userList = rows;
                // Without a query the label keeps the caller's count of everyone found, not only the
                // page shown.
                if (query.length() > 0) {
                    mCountLabel.setText(String.valueOf(userList.size()));
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cancels work still pending from binding; the container stays usable for a later attach.
        disposable.clear();
    }
}
