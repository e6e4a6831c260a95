/*
 * An insertion-ordered map of records, so getKeys returns the ids in the order they were put.
 */
package com.obnelix.dailysuccess;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each action's record over the history, keyed by action id.
 */
public class HistoricalStats {
    public Map<Integer, ActionRecord> records = new LinkedHashMap<>();

    /**
     * Returns a new array of Integer keys, which is empty when there are no records.
     */
    public Object[] getKeys() {
        return records.keySet().toArray();
    }
}
