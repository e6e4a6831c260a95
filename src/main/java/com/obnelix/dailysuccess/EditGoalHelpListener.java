/*
 * Gives the editgoal key to HelpTopicListener, which opens that topic's instructions on click.
 */
package com.obnelix.dailysuccess;

/**
 * The help row on editing a goal.
 */
public class EditGoalHelpListener extends HelpTopicListener {
    public EditGoalHelpListener(HelpActivity activity) {
        super(activity, "editgoal");
    }
}
