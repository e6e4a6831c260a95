/*
 * Holds the day list as actions keyed by id in insertion order, plus a priority-sorted copy of the
 * ids and counts. sort rebuilds order from the keys on each call, and setDay sets every item's
 * active flag from its weekday bits.
 */
package com.obnelix.dailysuccess;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The older day list: the actions keyed by id, in list order.
 */
public class ActionList {
    public Map<Integer, ActionItem> items = new LinkedHashMap<>();
    // The ids by priority (high first), list order within one, after sort().
    public Integer[] order;
    public int pendingCount;
    public int doneCount;
    public int totalCount;

    public void sort() {
        order = items.keySet().toArray(new Integer[0]);
        // Arrays.sort on objects is stable, so ids of one priority keep list order: priorities 2,
        // 0, 2, 1 for ids a, b, c, d give b, d, a, c.
        Arrays.sort(order, Comparator.comparingInt(id -> items.get(id).priority));
    }

    public Object[] getSortedIndexes() {
        sort();
        return order;
    }

    public Object[] getKeys() {
        return items.keySet().toArray();
    }

    /** Marks the actions scheduled on the day of the week (Calendar.SUNDAY…) active. */
    public void setDay(int dayOfWeek) {
        // For Calendar.MONDAY (2), bit 1 << 2 = 4 must be set in days.
        for (ActionItem item : items.values()) item.active = (item.days & (1 << dayOfWeek)) != 0;
    }
}
