/*
 * Lists geofence notifications page by page in a RecyclerView. onViewCreated builds the views and
 * adapter, then creates the view model, requests the first page and starts observing. A scroll
 * listener asks for the next page when the user nears the end of the list. The observer appends
 * only the entries that are new beyond the items the fragment already holds, switches between the
 * list and the empty view, and updates the count label. The shared mIsLoading flag gates
 * scroll-driven loads, and the observer decides whether to allow more.
 */
package com.torleria.spointApp.ui.notification.geofence;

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
import com.torleria.spointApp.adapter.GeofenceNotificationAdapter;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.interfaces.NotificationCallBack;
import com.torleria.spointApp.viewModels.NotificationPageViewModel;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import dagger.android.support.DaggerFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class GeofenceNotificationsFragment extends DaggerFragment implements NotificationCallBack {
    private static final String TAG = GeofenceNotificationsFragment.class.getSimpleName();

    // Activity Components
    private AppCompatTextView mEmptyViewTitle;
    private AppCompatTextView mEmptyViewDescription;
    private AppCompatImageView mEmptyViewIcon;
    private Context mContext;
    private AppCompatTextView mNotificationTitle;
    private AppCompatTextView mNotificationCount;

    // Shared Data
    private List<Notification> notificationList = new ArrayList<>();
    private GeofenceNotificationAdapter mNotificationAdapter;

    // Page Components
    private RecyclerView recyclerView;
    private int mTotalItemCount = 0;
    private int mLastVisibleItemPosition;
    /**
     * A load starts once the last visible row is within this many rows of the end of the list.
     */
    private int mVisibleThreshold = 2;
    /**
     * Set to true before a load is requested. Only the observer sets it back to false, and only
     * when the list size is a whole multiple of PAGE_SIZE.
     */
    private boolean mIsLoading = false;


    // Injectable Components
    @Inject
    public DatabaseRepository databaseRepository;
    @Inject
    ViewModelProviderFactory providerFactory;

    private SpointApplication mApp;

    private GeofenceNotificationViewModel geofenceNotificationViewModel;

    public static GeofenceNotificationsFragment newInstance() {
        return new GeofenceNotificationsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContext = getActivity();
        mApp = SpointApplication.getInstance();
        init(view);
        // The view model is created before getNotifications, which reads it to decide between the
        // first page and the next page.
        geofenceNotificationViewModel = new ViewModelProvider(this.getViewModelStore(), providerFactory).get(GeofenceNotificationViewModel.class);
        getNotifications();
        observeNotificationList();
    }

    private void init(View view) {
        mNotificationTitle = view.findViewById(R.id.notification_title);
        mNotificationCount = view.findViewById(R.id.unread_count);
        mNotificationTitle.setText("Geofence Notification");

        recyclerView = view.findViewById(R.id.notification_recycler_view);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        // The fragment passes itself as the NotificationCallBack, so the adapter can call
        // setCounter to refresh the count label.
        mNotificationAdapter = new GeofenceNotificationAdapter(mContext, notificationList, this, databaseRepository);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mNotificationAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView v, int dx, int dy) {
                super.onScrolled(v, dx, dy);
                mTotalItemCount = mLayoutManager.getItemCount();
                mLastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
                // Example: with 10 items and row 8 as the last visible row, 10 <= 8 + 2 holds, so
                // a load starts. mIsLoading then blocks further calls while the user keeps
                // scrolling.
                if (!mIsLoading && mTotalItemCount <= mLastVisibleItemPosition + mVisibleThreshold) {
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
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onViewCreated has set mApp, so the null check skips the reset
        // in that case.
        if(isVisibleToUser) {
            if(notificationList!=null && mApp!=null) {
                mApp.resetNotificationCount();
            }
        }
    }

    /**
     * Counts the notifications whose isUnread() returns false and shows the total in parentheses,
     * for example "(3)".
     */
    private void setUnreadCount() {
        int count = 0;
        for (Notification item: notificationList) {
            if(!item.isUnread()) {
                count++;
            }
        }
        mNotificationCount.setText("("+count+")");
    }

    /**
     * Calls setUnread(true) on each item and saves it under the current user's id. Any exception,
     * such as a missing user, stops the loop at that item and is only printed.
     */
    private void setRead() {
        try {
            for (Notification item : notificationList) {
                item.setUnread(true);
                mApp.updateNotification(mApp.mUser.getId(), item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getNotifications() {
        // A null last-visible marker means nothing has been loaded yet, so the first page is
        // requested. Otherwise a loading footer row is added and the next page is requested.
        if(geofenceNotificationViewModel.getLastVisible() == null){
            geofenceNotificationViewModel.loadGeofenceNotificationList();
        } else {
            mNotificationAdapter.addLoadingFooter();
            geofenceNotificationViewModel.loadPaginationGeofenceNotificationList();
        }
    }

    /**
     * Observing notification list
     * */
    private void observeNotificationList(){
        geofenceNotificationViewModel.getAllNotification().observe(this, new Observer<List<Notification>>() {
            @Override
            public void onChanged(@Nullable List<Notification> list) {
                try {
                    if (notificationList != null && list != null) {
                        // The footer is removed only when more than PAGE_SIZE items were already
                        // held, and this is checked before the new items are added.
                        if (notificationList.size() > NotificationPageViewModel.PAGE_SIZE) {
                            mNotificationAdapter.removeLoadingFooter();
                        }
                        // The incoming list is treated as cumulative, so only its tail past the
                        // current size is appended. Example: 10 items held and 15 delivered adds
                        // items 10 to 14. A shorter incoming list makes subList throw, and the
                        // catch below leaves the list unchanged.
                        notificationList.addAll(list.subList(notificationList.size(), list.size()));
                        // When the list is empty, the icon and description are shown and the title
                        // stays hidden.
                        if (notificationList.size() == 0) {
                            mEmptyViewIcon.setVisibility(View.VISIBLE);
                            mEmptyViewTitle.setVisibility(View.GONE);
                            mEmptyViewDescription.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            mEmptyViewIcon.setVisibility(View.GONE);
                            mEmptyViewTitle.setVisibility(View.GONE);
                            mEmptyViewDescription.setVisibility(View.GONE);
                        }
                        // A full page means more items may follow
                        if (notificationList.size() % NotificationPageViewModel.PAGE_SIZE == 0 ) {
                            mIsLoading = false;
                        } else {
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
        setUnreadCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view model's onCleared is called directly when the fragment is destroyed.
        geofenceNotificationViewModel.onCleared();
    }
}
