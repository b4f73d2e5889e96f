package com.torleria.spointApp.adapter;

import android.content.Context;

import com.torleria.spointApp.R;

/**
 * Tips at the top of the people search.
 */
public class ViewPagerAddFriendToolTipAdapter extends TooltipPagerAdapter {

    public ViewPagerAddFriendToolTipAdapter(Context mContext) {
        super(mContext, R.array.item_add_friend_tooltips);
    }
}
