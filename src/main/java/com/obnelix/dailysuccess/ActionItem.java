/*
 * Holds one action as DatabaseHelper.toActionList or getHistory fills it; ActionList.setDay sets
 * active from the days bits.
 */
package com.obnelix.dailysuccess;

/**
 * An action of the older day list, read from actions.db.
 */
public class ActionItem {
    public int actionId;
    public String text;
    // The day's check: 0 open, 1 done, 2 skipped; completed when not open.
    public int status;
    public boolean completed;
    // 0 high, 1 mid, 2 low.
    public int priority;
    /**
     * From the type column: 1 for a daily action; getGoals sets 0 for goals.
     */
    public int type;
    public int streak;
    // Scheduled on the list's day.
    public boolean active;
    // It has a note; its alarm is on.
    public boolean infoPlanned;
    public boolean titleIsReminder;
    // The days of the week it is scheduled on, bit Calendar.SUNDAY… set.
    int days;
}
