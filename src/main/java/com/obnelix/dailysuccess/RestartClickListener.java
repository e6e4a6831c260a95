/*
 * Returns the tour pager, which the tour activity owns, to its first page, whichever page is
 * showing.
 */
package com.obnelix.dailysuccess;

import android.view.View;

/**
 * The tour's restart button: back to the first page.
 */
public class RestartClickListener implements View.OnClickListener {
    private final TourActivity activity;

    public RestartClickListener(TourActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.tourPager.setCurrentItem(0);
    }
}
