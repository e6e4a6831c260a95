/*
 * Holds nine numeric values at slots 0 to 8, all starting at 0.0, and a separate list of indexes;
 * reset restores both.
 */
package app.action;

import java.io.Serializable;
import java.util.ArrayList;

public class ValueHistory implements Serializable
{
	ArrayList<Double> values;
	ArrayList<Integer> indexes;

	ValueHistory()
	{
		reset();
	}

	void reset()
	{
		values = new ArrayList<Double>(9);
		for (int index = 0; index <= 8; ++index)
			values.add(index, 0.0);
		indexes = new ArrayList<Integer>();
	}
}
