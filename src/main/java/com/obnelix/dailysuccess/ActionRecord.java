/*
 * Holds one action's tallies from DatabaseHelper.getHistoricalStats; count is hit plus miss, and
 * both dates use 0-based months.
 */
package com.obnelix.dailysuccess;

/**
 * An action's results over the history: days counted, hits, misses, percent hit, first and last day.
 */
public class ActionRecord {
    public int count;
    public int hit;
    public int miss;
    public int percent;
    public int firstMonth, firstDay, firstYear;
    public int lastMonth, lastDay, lastYear;
}
