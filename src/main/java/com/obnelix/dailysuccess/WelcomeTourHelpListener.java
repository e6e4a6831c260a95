/*
 * Overrides the shared click so the row starts the tour screen instead of opening a topic page.
 */
package com.obnelix.dailysuccess;

import android.content.Intent;
import android.view.View;

/**
 * The help row on the welcome tour.
 */
public class WelcomeTourHelpListener extends HelpTopicListener {
    public WelcomeTourHelpListener(HelpActivity activity) {
        super(activity, null);
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, TourActivity.class));
    }
}
