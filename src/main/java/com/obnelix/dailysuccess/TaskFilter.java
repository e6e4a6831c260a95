/*
 * A fixed set of seven flags set at construction. The fields are package-private so that
 * DatabaseHelper, in the same package, reads them directly.
 */
package com.obnelix.dailysuccess;

/**
 * Which actions DatabaseHelper.queryTasks gives: by priority (high, mid, low), the completed and
 * deleted ones too, only those scheduled today, only floating ones.
 */
public class TaskFilter {
    final boolean high, mid, low, completed, deleted, scheduled, floating;

    /**
     * The arguments follow the order of the fields; swapping two of these seven booleans still
     * compiles.
     */
    public TaskFilter(boolean high, boolean mid, boolean low, boolean completed, boolean deleted, boolean scheduled, boolean floating) {
        this.high = high;
        this.mid = mid;
        this.low = low;
        this.completed = completed;
        this.deleted = deleted;
        this.scheduled = scheduled;
        this.floating = floating;
    }
}
