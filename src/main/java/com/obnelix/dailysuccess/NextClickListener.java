/*
 * Moves the tour pager forward by one page on each click.
 */
package com.obnelix.dailysuccess;

import android.view.View;

/**
 * The tour's next button: the next page.
 */
public class NextClickListener implements View.OnClickListener {
    private final TourActivity activity;

    public NextClickListener(TourActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // On the last page, ViewPager clamps the index, so a click there leaves the page where it
        // is.
        activity.tourPager.setCurrentItem(activity.tourPager.getCurrentItem() + 1);
    }
}
