/*
 * Each subclass fixes a topic key, and a click hands that key to the help screen's
 * openInstructions.
 */
package com.obnelix.dailysuccess;

import android.view.View;

/**
 * A help topic row: opens the topic's instructions page.
 */
public class HelpTopicListener implements View.OnClickListener {
    /**
     * Protected so that subclasses which override onClick can still reach the help screen.
     */
    protected final HelpActivity activity;
    private final String key;

    HelpTopicListener(HelpActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onClick(View view) {
        activity.openInstructions(key);
    }
}
