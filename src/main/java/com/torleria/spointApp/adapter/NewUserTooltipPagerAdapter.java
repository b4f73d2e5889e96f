/*
 * Reuses the shared tip pager with the new-user tip array. Only the last page gets working
 * buttons, and they call back into the host through the listener.
 */
package com.torleria.spointApp.adapter;

import android.content.Context;
import android.view.View;

import com.torleria.spointApp.R;

/**
 * First-run tips on the main screen. The last page, about premium, offers "learn more" and "got
 * it", which hides the tips.
 */
public class NewUserTooltipPagerAdapter extends TooltipPagerAdapter {

    private final ToolTipListener mListener;

    public NewUserTooltipPagerAdapter(Context mContext, ToolTipListener mListener) {
        super(mContext, R.array.item_new_user_tooltips);
        this.mListener = mListener;
    }

    @Override
    void bindButtons(View learnMore, View gotIt, int position) {
        // Only the final page sets up the buttons, e.g. position 3 when there are four tips; other
        // positions are not touched here.
        if (position == getCount() - 1) {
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
    }

    /**
     * The two actions the last page's buttons trigger: dismissing the tips and going to the
     * premium offer.
     */
    public interface ToolTipListener {
        void hideToolTip();

        void redirectToPremiumSubscription();
    }
}
