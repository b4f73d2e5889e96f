package com.torleria.spointApp.adapter;

import android.content.Context;

import com.torleria.spointApp.R;

/**
 * What premium offers, one page each, at the top of the subscription screen.
 */
public class SubscriptionTooltipPagerAdapter extends TooltipPagerAdapter {

    public SubscriptionTooltipPagerAdapter(Context mContext) {
        super(mContext, R.array.item_subscription_tooltips);
    }
}
