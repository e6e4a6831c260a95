/*
 * Gives the goals topic key to HelpTopicListener, which opens it on click.
 */
package com.obnelix.dailysuccess;

/**
 * The help row on the list of goals.
 */
public class ListGoalsHelpListener extends HelpTopicListener {
    public ListGoalsHelpListener(HelpActivity activity) {
        super(activity, "goals");
    }
}
