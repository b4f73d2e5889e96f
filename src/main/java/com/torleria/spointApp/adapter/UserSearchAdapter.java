package com.torleria.spointApp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.interfaces.RecyclerViewClick;
import com.torleria.spointApp.interfaces.SearchUser;
import com.torleria.spointApp.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Search results and contact-based users, less the users in MainActivity.mBlockerIds. A tap goes
 * to the click listener and to SearchUser.selectedUser; the follow button shows only when
 * showFollow is set. The adapter keeps its own copy of the rows, because the caller refills the
 * list it handed over.
 */
public class UserSearchAdapter extends RecyclerView.Adapter<UserRowHolder> {

    private final Context mContext;
    private final List<User> userList = new ArrayList<>();
    private final RecyclerViewClick mClick;
    private final SearchUser mCallBack;
    private final boolean showFollow;
    private final DatabaseRepository databaseRepository;
    private final String mMyId = new AuthRepository().getCurrentUid();
    private final CompositeDisposable disposable = new CompositeDisposable();

    /**
     * The fifth argument is false at the only caller and nothing here depends on it.
     */
    public UserSearchAdapter(Context mContext, List<User> users, RecyclerViewClick mClick, SearchUser mCallBack,
                             boolean unused, boolean showFollow, DatabaseRepository databaseRepository) {
        this.mContext = mContext;
        addShown(users);
        this.mClick = mClick;
        this.mCallBack = mCallBack;
        this.showFollow = showFollow;
        this.databaseRepository = databaseRepository;
    }

    /** Shows these users instead of the current ones; the caller redraws. */
    public void addItems(List<User> users) {
        userList.clear();
        addShown(users);
    }

    public void setUserList(List<User> users) {
        addItems(users);
        notifyDataSetChanged();
    }

    /** Appends a page of users. */
    public void addAll(List<User> users) {
        int start = userList.size();
        notifyItemRangeInserted(start, addShown(users));
    }

    /** Appends the users the signed-in user has not blocked; returns how many. */
    private int addShown(List<User> users) {
        int start = userList.size();
        for (User user : users) {
            if (!MainActivity.mBlockerIds.contains(user.getId())) {
                userList.add(user);
            }
        }
        return userList.size() - start;
    }

    public void clear() {
        userList.clear();
        notifyDataSetChanged();
    }

    /**
     * This list never shows a loading row, so there is nothing to take away.
     */
    public void removeLoadingFooter() {
    }

    @NonNull
    @Override
    public UserRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserRowHolder(parent, R.layout.item_user_row);
    }

    @Override
    public void onBindViewHolder(@NonNull UserRowHolder holder, int position) {
        User user = userList.get(position);
        holder.bind(mContext, user, user.getUsername(), showFollow, mMyId, databaseRepository, mCallBack, disposable);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClick.onClick(v, user);
                mCallBack.selectedUser(user);
            }
        });
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        disposable.clear();
    }
}
