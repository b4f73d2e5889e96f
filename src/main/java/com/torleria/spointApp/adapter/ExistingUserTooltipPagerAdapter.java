/*
 * Supplies the premium tip for returning users by giving the base tooltip adapter its tip array
 * resource and wiring the two buttons it is given. On every position both buttons are shown;
 * "learn more" is routed to the premium subscription and "got it" to hiding the tip, both through
 * the ToolTipListener.
 */
package com.torleria.spointApp.adapter;

import android.content.Context;
import android.view.View;

import com.torleria.spointApp.R;

/**
 * The premium tip for users past their first run, with "learn more" and "got it", which hides it.
 */
public class ExistingUserTooltipPagerAdapter extends TooltipPagerAdapter {

    private final ToolTipListener mListener;

    public ExistingUserTooltipPagerAdapter(Context mContext, ToolTipListener mListener) {
        super(mContext, R.array.item_existing_user_tooltips);
        this.mListener = mListener;
    }

    /**
     * The position is not used, so every page gets the same buttons.
     */
    @Override
    void bindButtons(View learnMore, View gotIt, int position) {
        learnMore.setVisibility(View.VISIBLE);
        gotIt.setVisibility(View.VISIBLE);
        learnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.redirectToPremiumSubscription();
            }
        });
        gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.hideToolTip();
            }
        });
    }

    /**
     * Implemented by the screen that shows the tip.
     */
    public interface ToolTipListener {
        void hideToolTip();

        void redirectToPremiumSubscription();
    }
}
