/*
 * Gives the report key to HelpTopicListener, which opens that topic's instructions on click.
 */
package com.obnelix.dailysuccess;

/**
 * The help row on the report.
 */
public class ReportHelpListener extends HelpTopicListener {
    public ReportHelpListener(HelpActivity activity) {
        super(activity, "report");
    }
}
