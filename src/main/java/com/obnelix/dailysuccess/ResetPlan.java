/*
 * Callers fill the completed, pending and actionIds lists, then build sorts actionIds into hits
 * and misses.
 */
package com.obnelix.dailysuccess;

import java.util.ArrayList;
import java.util.List;

/**
 * A day's reset: its completed and pending actions, and once built the hits and misses among the
 * actions the day is closed for.
 */
public class ResetPlan {
    public List<Integer> completed = new ArrayList<>();
    public List<Integer> pending = new ArrayList<>();
    public List<Integer> actionIds = new ArrayList<>();
    public List<Integer> hits = new ArrayList<>();
    public List<Integer> misses = new ArrayList<>();

    /** Each action is a hit when completed, else a miss; the completed ones are opened again. */
    public void build() {
        // Both result lists are cleared first, so calling build again does not duplicate entries.
        hits.clear();
        misses.clear();
        for (int id : actionIds) {
            if (completed.contains(id)) {
                hits.add(id);
                // Each hit's status is reset to 0 through DatabaseHelper as it is counted, so
                // build writes to the database and not only to these lists.
                DatabaseHelper.setStatus(id, 0);
            } else {
                misses.add(id);
            }
        }
    }
}
