/*
 * Keeps one lazily created TodayState shared by every caller of getInstance; a refresh recomputes
 * it from the clock, changing what all holders see.
 */
package app.action;

import android.content.Context;

public class TodayState extends CalendarState
{

	private static  TodayState instance;

	public static TodayState getInstance(Context context, boolean refresh)
	{
		if (instance == null)
			instance = new TodayState(context);
		if (refresh)
			instance.refreshNow(context);
		return instance;
	}

	private TodayState (Context context)
	{
		refreshNow(context);
	}

	/**
	 * Builds an unshared instance, as isSameCycleAs does; its fields stay empty until refresh.
	 */
	TodayState()
	{
	}
}
