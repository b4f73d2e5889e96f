/*
 * Lists follow notifications in a RecyclerView that pages as the user scrolls, and falls back to
 * an empty-state view when there are none. After init builds the views and adapter, onViewCreated
 * gets a NotificationViewModel, asks for the first page and starts observing its LiveData of
 * notifications. Each update appends the new tail to notificationList, which the adapter shares,
 * then resets visibility, the paging flag and the header count. The adapter reports changes back
 * through NotificationCallBack.setCounter.
 */
package com.torleria.spointApp.ui.notification.open;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.adapter.NotificationAdapter;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.interfaces.NotificationCallBack;
import com.torleria.spointApp.viewModels.NotificationPageViewModel;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import dagger.android.support.DaggerFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class NotificationsFragment extends DaggerFragment implements NotificationCallBack {

    private static final String TAG = NotificationsFragment.class.getSimpleName();
    @Inject
    ViewModelProviderFactory providerFactory;
    @Inject
    public DatabaseRepository databaseRepository;
    /**
     * The adapter holds this same list, so rows appear only after entries are appended here and
     * notifyDataSetChanged runs.
     */
    private List<Notification> notificationList = new ArrayList<>();
    private AppCompatTextView mNotificationTitle, mNotificationCount;
    private AppCompatImageView mEmptyViewIcon;
    private AppCompatTextView mEmptyViewTitle, mEmptyViewDescription;
    private int mTotalItemCount = 0, mLastVisibleItemPosition;
    /**
     * Number of rows from the end at which the scroll listener asks for more.
     */
    private int mVisibleThreshold = 2;
    /**
     * True while a page request is pending, and also left true when the last update ended on a
     * partial page.
     */
    private boolean mIsLoading = false;
    private NotificationAdapter mNotificationAdapter;
    private Context mContext;
    private RecyclerView recyclerView;
    private NotificationViewModel notificationViewModel;
    private SpointApplication mApp;

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        mApp = SpointApplication.getInstance();
        init(view);
        // Obtained from the fragment's own ViewModelStore with the injected factory, and needed
        // before getNotifications and observeNotificationList run.
        notificationViewModel = new ViewModelProvider(getViewModelStore(), providerFactory).get(NotificationViewModel.class);
        getNotifications();
        observeNotificationList();
    }

    private void init(View view) {
        mNotificationTitle = view.findViewById(R.id.notification_title);
        mNotificationCount = view.findViewById(R.id.unread_count);
        mNotificationTitle.setText("Follow Notification");
        recyclerView = view.findViewById(R.id.notification_recycler_view);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mNotificationAdapter = new NotificationAdapter(mContext, notificationList, this, databaseRepository);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mNotificationAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mTotalItemCount = mLayoutManager.getItemCount();
                mLastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
                // With 15 items and row 13 last visible, 15 <= 13 + 2, so the next page is loaded;
                // the flag is raised first so further scroll events don't repeat the request.
                if (!mIsLoading && mTotalItemCount <= (mLastVisibleItemPosition + mVisibleThreshold)) {
                    mIsLoading = true;
                    getNotifications();
                }
            }
        });
        mEmptyViewIcon = view.findViewById(R.id.empty_view_icon);
        mEmptyViewTitle = view.findViewById(R.id.empty_view_title);
        mEmptyViewDescription = view.findViewById(R.id.empty_view_description);
        mEmptyViewIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_empty_screen_notifications));
        mEmptyViewTitle.setText(mContext.getResources().getString(R.string.notifications));
        mEmptyViewDescription.setText(mContext.getResources().getString(R.string.notification_empty_msg));
        // The empty state is shown from the start and is hidden only once the observer receives at
        // least one notification.
        mEmptyViewIcon.setVisibility(View.VISIBLE);
        mEmptyViewTitle.setVisibility(View.GONE);
        mEmptyViewDescription.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Skips the reset when the hint arrives before onViewCreated has set mApp.
        if (isVisibleToUser && mApp != null) {
            mApp.resetNotificationCount();
        }
    }

    /**
     * Tallies entries for which isUnread() is false; two such entries set the label to (2).
     */
    private void setUnreadCount() {
        int count = 0;
        for (Notification notification : notificationList) {
            if (!notification.isUnread()) {
                count++;
            }
        }
        mNotificationCount.setText("(" + count + ")");
    }

    private void getNotifications() {
        // No last-visible marker yet means the first page; otherwise a loading footer is added to
        // the adapter before the pagination request.
        if (notificationViewModel.getLastVisible() == null) {
            notificationViewModel.loadNotificationList();
        } else {
            mNotificationAdapter.addLoadingFooter();
            notificationViewModel.loadPaginationNotificationList();
        }
    }

    private void observeNotificationList() {
        notificationViewModel.getAllNotification().observe(getViewLifecycleOwner(), new Observer<List<Notification>>() {
            @Override
            public void onChanged(List<Notification> list) {
                try {

                    if (notificationList != null && list != null) {
                        // Runs only when the list held more than PAGE_SIZE entries before this
                        // update.
                        if (notificationList.size() > NotificationPageViewModel.PAGE_SIZE) {
                            mNotificationAdapter.removeLoadingFooter();
                        }

                        // Only the part of the emitted list past the current local size is copied:
                        // with 20 held and 27 emitted, items 20 to 26 are appended. If the emitted
                        // list is shorter, subList throws and the catch prints the trace, skipping
                        // the updates below.
                        notificationList.addAll(list.subList(notificationList.size(), list.size()));
                        if (notificationList.size() == 0) {
                            mEmptyViewIcon.setVisibility(View.VISIBLE);
                            mEmptyViewTitle.setVisibility(View.GONE);
                            mEmptyViewDescription.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            // Any rows at all hide the whole empty view.
                            recyclerView.setVisibility(View.VISIBLE);
                            mEmptyViewIcon.setVisibility(View.GONE);
                            mEmptyViewTitle.setVisibility(View.GONE);
                            mEmptyViewDescription.setVisibility(View.GONE);
                        }
                        // A full page means more may follow; otherwise stop paging
                        if (notificationList.size() % NotificationPageViewModel.PAGE_SIZE == 0) {
                            // An empty list counts as a multiple too, so paging is left enabled.
                            mIsLoading = false;
                        } else {
                            // Blocks further scroll requests until an update leaves the size at a
                            // multiple of PAGE_SIZE.
                            mIsLoading = true;
                        }

                        setUnreadCount();
                        mNotificationAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setCounter() {
        // The adapter's callback into the fragment; recomputes the header count from the shared
        // list.
        setUnreadCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ViewModel by calling onCleared when the fragment is destroyed.
        notificationViewModel.onCleared();
    }
}
