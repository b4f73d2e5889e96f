package com.torleria.spointApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.torleria.spointApp.R;

/**
 * Tip pages, one per text of a string array; subclasses may show a page's buttons.
 */
abstract class TooltipPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final String[] tips;

    TooltipPagerAdapter(Context mContext, int tipsArray) {
        this.mContext = mContext;
        this.tips = mContext.getResources().getStringArray(tipsArray);
    }

    /** Shows and wires the "learn more" and "got it" buttons of the page at this position. */
    void bindButtons(View learnMore, View gotIt, int position) {
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(mContext).inflate(R.layout.item_tooltip_page, container, false);
        ((TextView) page.findViewById(R.id.item_text)).setText(tips[position]);
        bindButtons(page.findViewById(R.id.item_learn_more), page.findViewById(R.id.item_got_it), position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return tips.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
