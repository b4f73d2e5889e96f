package com.torleria.spointApp.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torleria.spointApp.ui.friend.connections.follower.FollowerFragment;
import com.torleria.spointApp.ui.friend.connections.suggestion.SuggestionFragment;

/**
 * The connection tabs of a user: suggestions, then that user's followers and whom the user
 * follows.
 */
public class ContactsPagerAdapter extends FragmentPagerAdapter {

    private final CharSequence[] mTitles;
    private final int mCount;
    private final String mUserId;
    private final Context mContext;

    public ContactsPagerAdapter(FragmentManager fm, CharSequence[] mTitles, int mCount, String mUserId, Context mContext) {
        super(fm);
        this.mTitles = mTitles;
        this.mCount = mCount;
        this.mUserId = mUserId;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return SuggestionFragment.newInstance();
        }
        // The fragment reads the user id in onViewCreated, so it is set here, before it is added.
        FollowerFragment fragment = FollowerFragment.newInstance(mContext);
        fragment.setCurrentUserId(mUserId);
        fragment.setFollowing(position == 2);
        return fragment;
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
