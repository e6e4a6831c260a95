/*
 * Whenever the pager settles on a page, whether by swipe or by a button, this asks the tour to
 * hide the bottom buttons again.
 */
package com.obnelix.dailysuccess;

import android.support.v4.view.ViewPager;

/**
 * The tour's pages turning: the bottom navigation buttons stay hidden, the pages having their own.
 */
public class TourPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final TourActivity activity;

    public TourPageChangeListener(TourActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.hideNavigationButtons();
    }
}
