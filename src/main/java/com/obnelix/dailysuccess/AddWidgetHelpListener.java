/*
 * Opens AddWidgetInstActivity from the help screen when this row is tapped.
 */
package com.obnelix.dailysuccess;

import android.content.Intent;
import android.view.View;

/**
 * The help row on adding the widget: its instructions.
 */
public class AddWidgetHelpListener extends HelpTopicListener {
    public AddWidgetHelpListener(HelpActivity activity) {
        // The topic is null; onClick is overridden to start the instructions screen.
        super(activity, null);
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, AddWidgetInstActivity.class));
    }
}
