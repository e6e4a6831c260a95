/*
 * Binds the help row for calendar actions to the topic calendaraction.
 */
package com.obnelix.dailysuccess;

/**
 * The help row on an action in the calendar.
 */
public class CalendarActionHelpListener extends HelpTopicListener {
    public CalendarActionHelpListener(HelpActivity activity) {
        super(activity, "calendaraction");
    }
}
