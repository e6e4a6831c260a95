/*
 * Gives the historydetail topic key to HelpTopicListener, which opens those instructions when the
 * row is clicked.
 */
package com.obnelix.dailysuccess;

/**
 * The help row on a day in the history.
 */
public class HistoryDetailHelpListener extends HelpTopicListener {
    public HistoryDetailHelpListener(HelpActivity activity) {
        super(activity, "historydetail");
    }
}
