/*
 * Binds suggestion requests lazily. A request without a user gets a blank row and a repository
 * lookup. A found user is stored on the request and triggers a full redraw, after which the row
 * binds from the stored user. Filtered lists hold the same request objects, so a user fetched
 * during a search stays cached after the search clears. Searches start from the list first given,
 * and pending lookups are cleared on detach.
 */
package com.torleria.spointApp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.interfaces.SearchUser;
import com.torleria.spointApp.ui.userprofile.UserProfileActivity;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Suggested people (requests whose key is the suggested user's id), each with a follow button. The
 * user is looked up once and kept on the request; a tap opens the profile.
 */
public class SuggestionUserAdapter extends RecyclerView.Adapter<UserRowHolder> implements Filterable {

    private final Context mContext;
    /**
     * Rows as shown, replaced by each search.
     */
    private List<ContactRequest> suggestionList;
    /**
     * The full list; searches filter this, and an empty query republishes it.
     */
    private final List<ContactRequest> mFilter;
    private final SearchUser mCallBack;
    private final String mCurrentUserId;
    private final DatabaseRepository databaseRepository;
    private final CompositeDisposable disposable = new CompositeDisposable();

    public SuggestionUserAdapter(Context mContext, List<ContactRequest> suggestionList, SearchUser mCallBack,
                                 SpointApplication mApp, String mCurrentUserId, DatabaseRepository databaseRepository) {
        this.mContext = mContext;
        this.suggestionList = suggestionList;
        this.mFilter = suggestionList;
        this.mCallBack = mCallBack;
        this.mCurrentUserId = mCurrentUserId;
        this.databaseRepository = databaseRepository;
    }

    @NonNull
    @Override
    public UserRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserRowHolder(parent, R.layout.item_user_row);
    }

    @Override
    public void onBindViewHolder(@NonNull UserRowHolder holder, int position) {
        ContactRequest request = suggestionList.get(position);
        if (request.getUser() != null) {
            // The username is the row's text; the current user's id, the repository, the callback
            // and the container are handed on to the holder.
            holder.bind(mContext, request.getUser(), request.getUser().getUsername(), true, mCurrentUserId,
                    databaseRepository, mCallBack, disposable);
            holder.opensOnTap(mContext, request.getUser(), mCallBack, UserProfileActivity.class);
            return;
        }
        // Blanked so a recycled row does not show another person, and made untappable until the
        // user is known.
        holder.title.setText("");
        holder.subtitle.setText("");
        holder.action.setVisibility(View.GONE);
        holder.photo.setImageResource(R.drawable.item_placeholder);
        holder.itemView.setOnClickListener(null);
        // The request key is the suggested user's id. Each bind of an uncached row starts a new
        // lookup, and a user that is not found leaves the row blank.
        disposable.add(databaseRepository.getUserInfo(request.getKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DocumentSnapshot>() {
                    @Override
                    public void accept(DocumentSnapshot snapshot) throws Exception {
                        User user = snapshot.toObject(User.class);
                        if (user != null) {
                            request.setUser(user);
                            // Redrawing everything rebinds this row, which then takes the cached
                            // branch above.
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

    @Override
    public int getItemCount() {
        return suggestionList.size();
    }

    @Override
    public Filter getFilter() {
        return new QueryFilter<>(mFilter, new QueryFilter.Matcher<ContactRequest>() {
            @Override
            public boolean matches(ContactRequest request, String query) {
                // Requests not yet looked up never match a non-empty query. Otherwise the full
                // name or the username matches: query "ann" matches username "Annie".
                return request.getUser() != null
                        && (QueryFilter.contains(request.getUser().getFullname(), query)
                        || QueryFilter.contains(request.getUser().getUsername(), query));
            }
        }, new QueryFilter.Publisher<ContactRequest>() {
            @Override
            public void publish(CharSequence query, List<ContactRequest> rows) {
                suggestionList = rows;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cancels lookups still in flight; the container can be reused if the adapter is attached
        // again.
        disposable.clear();
    }
}
