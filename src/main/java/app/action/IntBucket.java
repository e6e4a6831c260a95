/*
 * Groups a list of integers under a slot number; reset swaps in a new empty list.
 */
package app.action;

import java.io.Serializable;
import java.util.ArrayList;

public class IntBucket implements Serializable
{
    ArrayList<Integer> numbers;

    int slotId;

    IntBucket()
    {
        reset();
    }

    void reset()
    {
        numbers = new ArrayList<Integer>();
    }

}
