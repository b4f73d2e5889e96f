/*
 * Supplies the notification tab fragments by position, with the titles and the tab count passed in
 * by the caller.
 */
package com.torleria.spointApp.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torleria.spointApp.ui.notification.geofence.GeofenceNotificationsFragment;
import com.torleria.spointApp.ui.notification.group.GroupNotificationsFragment;
import com.torleria.spointApp.ui.notification.open.NotificationsFragment;

/**
 * The notification tabs: geofence, follow, then group.
 */
public class NotificationsPagerAdapter extends FragmentPagerAdapter {

    private final CharSequence[] mTitles;
    private final int mCount;

    public NotificationsPagerAdapter(FragmentManager fm, CharSequence[] mTitles, int mCount) {
        super(fm);
        this.mTitles = mTitles;
        this.mCount = mCount;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position 0 is geofence, 1 is the follow list, and any other position gives the group
        // list. A new fragment is built on each call; FragmentPagerAdapter asks only for pages it
        // has not already added.
        if (position == 0) {
            return GeofenceNotificationsFragment.newInstance();
        }
        return position == 1 ? NotificationsFragment.newInstance() : GroupNotificationsFragment.newInstance();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // mTitles needs at least mCount entries, one per tab.
        return mTitles[position];
    }

    @Override
    public int getCount() {
        return mCount;
    }
}
