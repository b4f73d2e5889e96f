package com.torleria.spointApp.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torleria.spointApp.ui.notification.geofence.GeofenceNotificationsFragment;
import com.torleria.spointApp.ui.notification.group.GroupNotificationsFragment;

/**
 * The notification tabs: geofence, then group.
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
        return position == 0 ? GeofenceNotificationsFragment.newInstance() : GroupNotificationsFragment.newInstance();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public int getCount() {
        return mCount;
    }
}
