/*
 * Holds a running total plus ten numbered IntBuckets and ten ValueHistory objects, both keyed 1 to
 * 10 in insertion order, and a separate default bucket with no slot set.
 */
package app.action;

import java.io.Serializable;
import java.util.LinkedHashMap;

class DataStore implements Serializable
{
    double total;
    IntBucket defaultBucket;
    LinkedHashMap<Integer, IntBucket> buckets;
    LinkedHashMap<Integer, ValueHistory> histories;

    DataStore()
    {
        total = 0.0;
        initialize();
    }

    private void initialize()
    {
        buckets = new LinkedHashMap<Integer, IntBucket>();
        histories = new LinkedHashMap<Integer, ValueHistory>();
        // Each bucket's slotId equals its map key; histories carry no key of their own.
        for (int index = 1; index <= 10; ++index)
        {
            IntBucket bucket = new IntBucket();
            bucket.slotId = index;
            buckets.put(index, bucket);
        }
        for (int index = 1; index <= 10; ++index)
        {
            ValueHistory history = new ValueHistory();
            histories.put(index, history);
        }
        defaultBucket = new IntBucket();
    }
}
