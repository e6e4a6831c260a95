/*
 * Ends the activity it was built with whenever the view it is attached to is clicked.
 */
package com.obnelix.dailysuccess;

import android.app.Activity;
import android.view.View;

/**
 * A screen's done button: closes the screen.
 */
public class DoneClickListener implements View.OnClickListener {
    /**
     * The listener holds the screen for as long as it lives, so it should not outlive that screen.
     */
    private final Activity activity;

    public DoneClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
