/*
 * Binds the help row on the calendar to the topic calendar.
 */
package com.obnelix.dailysuccess;

/**
 * The help row on the calendar.
 */
public class CalendarHelpListener extends HelpTopicListener {
    public CalendarHelpListener(HelpActivity activity) {
        super(activity, "calendar");
    }
}
