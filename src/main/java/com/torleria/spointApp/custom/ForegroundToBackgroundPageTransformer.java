package com.torleria.spointApp.custom;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The page leaving to the left shrinks into the background while the next one slides over it.
 */
public class ForegroundToBackgroundPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        float scale = position < 0 ? Math.max(0f, 1f + position) : 1f;
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setScaleX(scale);
        page.setScaleY(scale);
        // A page to the left is held near the centre instead of scrolling away with the pager.
        page.setTranslationX(position < 0 ? -page.getWidth() * position * 0.75f : 0f);
    }
}
