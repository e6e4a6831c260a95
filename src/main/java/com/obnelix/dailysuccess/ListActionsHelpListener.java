/*
 * Gives the actions topic key to HelpTopicListener, which opens it on click.
 */
package com.obnelix.dailysuccess;

/**
 * The help row on the list of actions.
 */
public class ListActionsHelpListener extends HelpTopicListener {
    public ListActionsHelpListener(HelpActivity activity) {
        super(activity, "actions");
    }
}
