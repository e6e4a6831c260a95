/*
 * Gives the editaction topic key to HelpTopicListener, which opens that topic on click.
 */
package com.obnelix.dailysuccess;

/**
 * The help row on editing an action.
 */
public class EditActionHelpListener extends HelpTopicListener {
    public EditActionHelpListener(HelpActivity activity) {
        super(activity, "editaction");
    }
}
