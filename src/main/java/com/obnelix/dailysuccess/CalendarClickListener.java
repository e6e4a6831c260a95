/*
 * Opens MainActivity when the all-good screen's calendar button is tapped, using that activity as
 * the context.
 */
package com.obnelix.dailysuccess;

import android.content.Intent;
import android.view.View;

/**
 * The all-good screen's calendar button: opens the app, whose screens hold the calendar.
 */
public class CalendarClickListener implements View.OnClickListener {
    private final AllGoodActivity activity;

    public CalendarClickListener(AllGoodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }
}
