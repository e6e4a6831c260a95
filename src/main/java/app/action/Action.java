/*
 * Represents one scheduled task loaded from a JSON object and decides, for a given day, whether it
 * should be shown. isScheduledFor is the main path: it takes a TodayState (the shared singleton
 * when none is passed) and applies vacation and override rules. It then applies the schedule type,
 * and finally an optional clamp to the goal's start and due dates. Floating schedules call
 * isFloatingDue, which for accumulating fixed cycles uses isSameCycleAs, which in turn reuses the
 * range cached by computeRange. The static comparators order lists by state, order or sequence
 * index.
 */
package app.action;

import android.app.NotificationManager;
import android.content.Context;

import app.flutter.AppHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class Action extends ActionData implements Comparator<Action>, Cloneable
{
	private static final String TAG = Action.class.getSimpleName();

	public int goalId;

	public int dayCount;
	public boolean imperativeToday;
	public int streakLength;
	public boolean flagged;
	public String labelText = "";
	int[] weekCounts = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	public boolean archived = false;
	public double floatRemaining;
	public int priorityRank;
	public int accumulatedFloat;
	
	String sourceText = "";
	
	public int sequenceIndex;

	List<Calendar> pendingDates;
	List<Calendar> completedDates;
	/**
	 * Read from the JSON key overrideScheduleValue; any positive value makes isScheduledFor match
	 * only targetDate.
	 */
	long overrideValue = 0;
	
	boolean dirty;

	int streakCount;
	/**
	 * Baseline for progressDelta, changed only by markProgress.
	 */
	double lastNumericalValue = 0;

	/**
	 * Filled by computeRange; isSameCycleAs computes it only when null, so it keeps the cycle of
	 * the day it was first computed until computeRange runs again.
	 */
	DateRange cachedRange;
	boolean active = true;
	/**
	 * When true, isScheduledFor also requires today to fall strictly inside the goal's start and
	 * due dates.
	 */
	boolean clampToRange;
	Calendar targetDate;

	public Action()
	{
		pendingDates = new ArrayList<>();
		completedDates = new ArrayList<>();
	}

	/**
	 * Keys are read in turn; the first missing or unconvertible key throws and is logged, leaving
	 * that field and every later one at its default while earlier fields keep their parsed values.
	 */
	public Action(JSONObject act)
	{
		pendingDates = new ArrayList<>();
		completedDates = new ArrayList<>();

		try
		{
			 this.actionId = act.getInt("actionId");
			 this.goalId = act.getInt("goalId");
			 this.order = act.getInt("order");
			 this.title = act.getString("title");
			 this.note = act.getString("note");
			 this.priority = act.getInt("priority");
			 this.state = act.getInt("state");
			 // bold and saveValues arrive as integers, where any non-zero value means true.
			 this.bold = act.getInt("bold") != 0;
			 this.scheduleType = act.getInt("scheduleType");
			 this.isScheduled = act.getBoolean("actionScheduled");
			 this.isPrivate = act.getBoolean("privateFlag");
			 this.numberMax = act.getInt("numberMax");
			 this.numberCompleted = act.getInt("numberCompleted");
			 this.imperativeToday = act.getBoolean("imperativeToday");

			 this.isSunday = act.getBoolean("sunday");
			 this.isMonday = act.getBoolean("monday");
			 this.isTuesday = act.getBoolean("tuesday");
			 this.isWednesday = act.getBoolean("wednesday");
			 this.isThursday = act.getBoolean("thursday");
			 this.isFriday = act.getBoolean("friday");
			 this.isSaturday = act.getBoolean("saturday");
			 this.deleted = act.getInt("deleted");

			 this.alarmEnabled = act.getBoolean("alarmEnabled");
			 this.alarmTime = act.getString("alarmTime");
			 this.alarmName = act.getString("alarmName");
			 this.alarmFile = act.getString("alarmFile");

			 this.altDaysParity = act.getInt("altDaysParity");
			 this.repeatOption = act.getInt("repeatOption");
			 this.repeatMonth = act.getInt("repeatMonth");
			 this.repeatDate = act.getInt("repeatDate");
			 this.repeatOrdinal = act.getInt("repeatOrdinal");
			 this.repeatOrdinalDay = act.getInt("repeatOrdinalDay");
			 this.dataType = act.getInt("dataType");
			 // numericalValue and numericalTarget are read with getInt, so fractional JSON values
			 // are truncated.
			 this.numericalValue = act.getInt("numericalValue");
			 this.numericalTarget = act.getInt("numericalTarget");
			 this.saveValues = act.getInt("saveValues") != 0;
			 this.floatType = act.getInt("floatType");
			 this.vacationSelected = act.getBoolean("vacationSelected");
			 this.alertActive = act.getInt("alertActive");
			 this.perNumDays = act.getInt("perNumDays");
			 this.numFrameDaysLeft = act.getInt("numFrameDaysLeft");
			 this.customColor = act.getInt("customColor");
			 this.textColor = act.getInt("textColor");
			 this.backColor = act.getInt("backColor");
			this.goalStartDate = act.getLong("goalStartDate");
			this.goalDueDate = act.getLong("goalDueDate");

			this.accumulatedFloat = act.getInt("accumulateNumFloat");
			this.overrideValue = act.getInt("overrideScheduleValue");

		}
		catch (Exception  e)
		{
			AppHelper.logMessage(TAG, "Exception caught " + e.toString());
		}
	}

	// state 2 sorts before state 1, then by order
	public static Comparator<Action> SORT_BY_STATE_THEN_ORDER = (act1, act2) -> {

		// Swapping codes 1 and 2 gives the ranking 0, 2, 1, 3, so code 3 still sorts after both.
		Integer st1 = act1.state;
		Integer st2 = act2.state;

		if (st1 == 2)
			st1 = 1;
		else if (st1 == 1)
			st1 = 2;
		if (st2 == 2)
			st2 = 1;
		else if (st2 == 1)
			st2 = 2;

		int sc = st1.compareTo(st2);
		if (sc != 0)
			return sc;

		Integer ord1 = act1.order;
		Integer ord2 = act2.order;

		return ord1.compareTo(ord2);
	};

	/**
	 * Higher state codes come first (3, 2, 1, 0); ties fall back to ascending order.
	 */
	public static Comparator<Action> SORT_BY_STATE_DESCENDING = (act1, act2) -> {

		Integer st1 = act1.state;
		Integer st2 = act2.state;

		int sc = st2.compareTo(st1);
		if (sc != 0)
			return sc;

		Integer ord1 = act1.order;
		Integer ord2 = act2.order;

		return ord1.compareTo(ord2);
	};

	/**
	 * Ascending sequenceIndex only; equal indexes compare as equal.
	 */
	public static Comparator<Action> SORT_BY_SEQUENCE = (act1, act2) -> {

		Integer st1 = act1.sequenceIndex;
		Integer st2 = act2.sequenceIndex;

		return st1.compareTo(st2);
	};

    @Override
    public int compare(Action act1, Action act2)
    {
        return 0;
    }

    /**
     * Per-days floats never count as complete here; otherwise complete once numberCompleted (a
     * double) reaches numberMax, e.g. 3.0 of 3.
     */
    private boolean isCountComplete()
	{
		if (isPerDaysType())
			return false;

		return numberCompleted >= numberMax;
	}

	// days-per-week schedule whose count is reached and which is marked completed
	boolean isFinishedForPeriod()
	{
		return isDaysPerWeekSchedule() && isCountComplete() && isCompleted();
	}

	/**
	 * Decides display for the day held in cstate; a null cstate is replaced by the shared
	 * TodayState after refreshing it from the clock.
	 */
	public boolean isScheduledFor(Context context, TodayState cstate)
	{
		if (cstate == null)
        	cstate = TodayState.getInstance(context, true);

		// With vacation both enabled and active, only actions marked vacationSelected go on to the
		// checks below.
		if (AppHelper.getBoolPref(context, "VacationEnabledKey", false))
		{
			if (AppHelper.getBoolPref(context, "WeAreOnVacationKey", false))
			{
				if (vacationSelected)
					;
				else
					return false;
			}
		}

		// An override bypasses isScheduled and the schedule type: only targetDate, compared with
		// Calendar.equals against today, qualifies.
		if (hasOverride())
			return targetDate.equals(cstate.today);

		int dayOfWeek = cstate.getDayOfWeek();

        // An unscheduled action is never shown, whatever its schedule type.
        boolean enabled = isScheduled;
    	if (!enabled)
    		return false;

		switch (scheduleType)
		{
	        case SCHED_DAYS_WEEK_PER:
	        {
	        	// Per-days floats are hidden only on the real current day, only when
	        	// OnlyShowFloatsWhenImperative is set, and only when isFloatingDue reports the
	        	// float not yet due.
	        	if (isPerDaysType())
				{
					boolean showCompleted = AppHelper.getBoolPref(context, "OnlyShowFloatsWhenImperative", false);
					if (cstate.isToday && showCompleted)
					{
						if (showCompleted)
						{
							if (!isFloatingDue(context, cstate))
    							enabled = false;
						}
					}
    		   	}
	        	else
	        	{
					// The schedule type is SCHED_DAYS_WEEK_PER here, so this hides the action when
					// its count is reached but its state is not 1; e.g. 3 of 3 with state 0 is
					// hidden, with state 1 shown.
					if (cstate.isToday)
						if (isCountComplete() && !isFinishedForPeriod())
							enabled = false;
				}
	        	break;
	        }

	        case SCHED_FIXED_WKDAY:
	        {
	   	        switch (dayOfWeek)
	   	        {
            	    case Calendar.SUNDAY:
       	            	enabled = isSunday;
     	            	break;
     	            case Calendar.MONDAY:
       	            	enabled = isMonday;
       	            	break;
     	            case Calendar.TUESDAY:
       	            	enabled = isTuesday;
      	            	break;
     	            case Calendar.WEDNESDAY:
       	            	enabled = isWednesday;
      	            	break;
    	            case Calendar.THURSDAY:
       	            	enabled = isThursday;
      	            	break;
     	            case Calendar.FRIDAY:
       	            	enabled = isFriday;
      	            	break;
     	            case Calendar.SATURDAY:
       	            	enabled = isSaturday;
      	            	break;
	   	        }
	   	        break;
	        }

	        case SCHED_ALT_DAYS:
		   	{
		   		// Shown on days whose day-of-month parity matches, e.g. parity 1 on the 7th, 9th
		   		// and 31st.
		   		if (altDaysParity != cstate.dayOfMonthParity)
		    		enabled = false;
			   	break;
		   	}

	        case SCHED_FIXED_DATE:
	        {
	        	boolean todayMatches;
	        	// repeatOption 0 means a fixed day of the month; any other value means an ordinal
	        	// weekday such as the third Tuesday.
	        	if (repeatOption == 0)
	        		todayMatches = cstate.isDayOfMonth(repeatDate);
	        	else
	        	{
					// repeatOrdinal is 1-based; repeatOrdinalDay 7 maps to 1 (Calendar.SUNDAY) and
					// other values shift up by one, e.g. 2 becomes 3 (Calendar.TUESDAY).
					int ordinal = repeatOrdinal - 1;
					int which = repeatOrdinalDay == Calendar.SATURDAY ? 1 : repeatOrdinalDay + 1;

					// Dates this month sharing today's weekday; with Tuesdays 2, 9, 16, 23 and 30,
					// ordinal 3 matches only on the 16th and only if the mapped weekday is
					// Tuesday, while out-of-range ordinals never match.
					ArrayList<Integer> dommlist = cstate.daysMatchingWeekday(cstate.today);
					todayMatches = (ordinal >= 0) && (ordinal < dommlist.size()) && dommlist.get(ordinal) == cstate.today.get(Calendar.DATE) &&  (which == cstate.today.get(Calendar.DAY_OF_WEEK));
				}

				enabled = todayMatches;
				break;
			}

		    case SCHED_ONCE:
		   	{
		     	// The year is not checked, so this matches the same day and month every year.
		     	boolean todayMatches = cstate.isDayOfMonth(repeatDate) && cstate.isMonthNumber(repeatMonth);
		     	enabled = todayMatches;
		     	break;
		   	}
        }

		// Both goal dates are normalised in place to the start of the start day and the end of the
		// due day, shifted by the day-roll hour, and written back; today must lie strictly between
		// them. Zero in either date skips the clamp.
		if (enabled && clampToRange)
		{
			if (goalStartDate != 0 && goalDueDate != 0)
			{
				Calendar start = Calendar.getInstance();
				start.setTimeInMillis(goalStartDate);
				CalendarState.startOfDay(start);
				goalStartDate = start.getTimeInMillis();

				Calendar end = Calendar.getInstance();
				end.setTimeInMillis(goalDueDate);
				CalendarState.endOfDay(end);
				goalDueDate = end.getTimeInMillis();

				enabled = cstate.isTodayBetween(start, end);
			}
		}

		return enabled;
	}

	public void setAlertActive(Context context, int value)
	{
  		this.alertActive = value;
 		// The stored alert state is the text actionId:value.
 		AppHelper.saveAlertState(context, actionId + ":" + value);
	}

	/**
	 * Change in numericalValue since the last markProgress call.
	 */
	public double progressDelta()
	{
		return this.numericalValue - this.lastNumericalValue;
	}

	public void markProgress()
	{
		this.lastNumericalValue = this.numericalValue;
	}

	/**
	 * True when cs.today is the last day of the cached cycle: the range end is passed through
	 * refresh so both sides become the same 12:30 day stamp before Calendar.equals compares them.
	 */
	boolean isSameCycleAs(Context context, TodayState cs)
	{
		if (cachedRange == null)
			cachedRange = computeRange(context, cs);

		CalendarState other = new TodayState();
		other.refresh(context, cachedRange.end);

		return cs.today.equals(other.today);
	}

	public void cancelAlert(Context context)
	{
		// Records 0 as the alert state before removing the notification posted under actionId;
		// cancelNotification does only the removal.
		AppHelper.saveAlertState(context, actionId + ":0");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
        	manager.cancel(actionId);
	}

	public void cancelNotification(Context context)
	{
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
        	manager.cancel(actionId);
	}

	/**
	 * Fixed cycles and unmatched float types use the configured week, per-week floats the calendar
	 * month, and per-days floats the perNumDays days ending today, e.g. perNumDays 7 on the 10th
	 * starts on the 3rd. The per-days end is ts.today itself, not a copy.
	 */
	DateRange computeRange(Context context, TodayState ts)
	{
    	DateRange result;

		if (isFixedType())
		{
			Calendar[] range = CalendarState.weekRange(context, ts.today);
			result = new DateRange(range[0], range[1]);
		}
		else if (isPerWeekType())
		{
			Calendar[] range = CalendarState.monthRange(ts.today);
			result = new DateRange(range[0], range[1]);
		}
		else if (isPerDaysType())
		{
			Calendar end = ts.today;
			Calendar start = (Calendar) end.clone();
			start.add(Calendar.DAY_OF_YEAR, -perNumDays);

			result = new DateRange(start, end);
		}
		else
		{
			Calendar[] range = CalendarState.weekRange(context, ts.today);
			result = new DateRange(range[0], range[1]);
		}

		cachedRange = result;

		return result;
	}


	/**
	 * Zero and negative values both mean no override.
	 */
	public boolean hasOverride()
	{
		return overrideValue > 0;
	}

	/**
	 * scheduleType 2 is never due and other non-days-per-week types always are. Floats need a
	 * count outstanding and priority 0, and are due when the remaining count exceeds days left
	 * minus one; e.g. 2 of 5 done with 3 days left in the month gives 3 > 2, due, while 4 days
	 * left gives 3 > 3, not due.
	 */
	boolean isFloatingDue(Context context, TodayState cs)
	{
		if (this.scheduleType == 2)
			return false;
		if (this.scheduleType != SCHED_DAYS_WEEK_PER)
			return true;

		if (this.isPerWeekType())
		{
			return this.numberCompleted < this.numberMax
					&& this.numberMax - this.numberCompleted > cs.daysLeftInMonth - 1 && this.priority == 0;
		}
		else if (this.isFixedType())
		{
			// Accumulating fixed cycles ignore days left and become due only on the cycle's final
			// day.
			if (this.accumulates())
			{
				return this.numberCompleted < this.numberMax && this.isSameCycleAs(context, cs)
						&& this.priority == 0;
			}
			return this.numberCompleted < this.numberMax
					&& this.numberMax - this.numberCompleted > this.numFrameDaysLeft - 1
					&& this.priority == 0;
		}
		else if (this.isPerDaysType())
		{
			return this.numberCompleted < this.numberMax
					&& this.numberMax - this.numberCompleted > this.numFrameDaysLeft - 1
					&& this.priority == 0;
		}
		return true;
	}

	public boolean accumulates()
	{
		// Only the value 1 counts as accumulating.
		return accumulatedFloat == 1;
	}

	private boolean isFixedType()
	{
		return this.floatType == FLT_FIXED_CYCLE;
	}

	private boolean isPerWeekType()
	{
		return this.floatType == FLT_PER_WEEK;
	}

	private boolean isPerDaysType()
	{
		return this.floatType == FLT_DESIRED_DAYS;
	}

	public boolean isBoolType()
	{
		return this.dataType == DATA_TYPE_BOOL;
	}

    public boolean isCompleted()
    {
        return this.state == 1;
    }

	boolean isDaysPerWeekSchedule()
	{
		return this.scheduleType == SCHED_DAYS_WEEK_PER;
	}

	public boolean isSkipped()
	{
		return this.state == 2;
	}

	public boolean isStarted()
	{
		return this.state != 0;
	}

	@Override
	public String toString()
	{
		return "Action: " + title + ", ActionId: " + actionId + ", AlarmName: " + alarmName + ", AlarmTime: " + alarmTime + ", Scheduled: " + isScheduled + ", Floating: " + floating + ", FloatRemaining: " + floatRemaining + ", Note: " + note + ", AlertActive: " + alertActive;
	}

	public boolean isCountData() {

	    	return (this.dataType == ActionData.DATA_TYPE_TIME) || (this.dataType == ActionData.DATA_TYPE_COUNT);

	}

	public boolean isPending()
	{
		return (this.state == 0);
	}

	public boolean isDone()
	{
		return (this.state == 3);
	}

    /**
     * Identity comparison, so list lookups and removals match only this exact instance, never an
     * equal-looking copy.
     */
    @Override
    public boolean equals(Object object)
    {
        return this == object;
    }
}
