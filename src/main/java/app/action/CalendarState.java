/*
 * Derives the app's idea of today from a clock time and a day-roll hour preference, so hours
 * before the roll hour still belong to the previous day. refresh must run before any instance
 * field is read; it sets today to 12:30 on the chosen date and fills the roll window, yesterday,
 * tomorrow, calendar fields, parities and days left. It then recomputes the week and month ranges.
 * dayRollHour, monthDayStartMode and the week and month bounds are static, so each refresh or
 * range call overwrites them for every instance, and startOfDay and endOfDay use the last loaded
 * roll hour.
 */
package app.action;

import android.content.Context;

import app.flutter.AppHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CalendarState implements Serializable, Cloneable

{

  private static final String TAG = CalendarState.class.getSimpleName();

  Calendar now;
  public Calendar today;
  Calendar tomorrow;
  public Calendar yesterday;
  public Calendar rollStart;
  public Calendar rollEnd;
  private int  dayOfWeek;
  int dayOfMonth;
  private int monthIndex;
  int monthNumber;
  int year;
  boolean isToday;

  int  daysLeftInMonth;
  int daysLeftInWeek;
  static int  monthDayStartMode;
  int  dayOfMonthParity;

	static int dayRollHour;


 static Calendar weekStart;
 static Calendar weekEnd;
 static Calendar monthStart;
 static Calendar monthEnd;

 int  altDayParity;


 static int defaultHour = 12;
 static int defaultMinute = 30;
 static int defaultSecond = 0;
 static int defaultMillis = 0;

 /**
  * Both bounds are exclusive.
  */
 boolean isTodayBetween(Calendar range1, Calendar range2)
    {
    	return (today.after(range1) && today.before(range2));
    }

	static String timePattern = "E d";


 boolean isDayOfMonth(int day)
 {
	return (dayOfMonth == day);
 }

 boolean isMonthNumber(int number)
 {
	return (this.monthNumber == number);
 }

 public int countDaysLeftInMonth()
 {
     // e.g. the 28th of a 31-day month leaves 3.
     this.daysLeftInMonth = today.getActualMaximum(Calendar.DAY_OF_MONTH) - this.dayOfMonth;
     return this.daysLeftInMonth;
 }

 public int countDaysLeftInWeek()
 {
     // Mode 1 weeks run Sunday to Saturday: Sunday (1) leaves 6, Saturday (7) leaves 0. Mode 2
     // weeks end on Sunday: Sunday leaves 0, Monday (2) leaves 6, Saturday leaves 1.
     if (monthDayStartMode == 1)
     {
 		this.daysLeftInWeek = 7 - this.dayOfWeek;
     }
     else
     {
 		if (this.dayOfWeek == Calendar.SUNDAY)
             this.daysLeftInWeek = 0;
         else
             this.daysLeftInWeek = 7 - (this.dayOfWeek - 1);
     }

     return this.daysLeftInWeek;
    }

	int computeAltParity()
	{
		// Parity of tomorrow's day of month, e.g. 1 when today is the 31st and tomorrow the 1st;
		// getTime forces the Calendar to recompute its fields after add.
		Calendar cal = (Calendar)today.clone();
  	    cal.add(Calendar.DATE, +1);
  	    cal.getTime();

        altDayParity = (cal.get(Calendar.DAY_OF_MONTH) % 2);
		return altDayParity;
	}

	void refreshNow(Context context)
	{
		now = Calendar.getInstance();
		refresh(context, now);
	}

	void refresh(Context context, Calendar theNow)
    {
 		int month = theNow.get(Calendar.MONTH);
 		int day = theNow.get(Calendar.DAY_OF_MONTH);
 		int year = theNow.get(Calendar.YEAR);
 		theNow.get(Calendar.DAY_OF_WEEK);

		dayRollHour = AppHelper.getIntPref(context, "DayRollPreferenceKey", 0);

        // tempNow comes from the real clock rather than theNow; moved back a day before the roll
        // hour and stamped 12:30, it equals today only when theNow falls on the current day, which
        // sets isToday.
        Calendar tempNow = Calendar.getInstance();
        int currentHour = tempNow.get(Calendar.HOUR_OF_DAY);
        if (currentHour < dayRollHour)
        {
            tempNow.add(Calendar.DATE, -1);
        }
        tempNow.set(Calendar.HOUR_OF_DAY, CalendarState.defaultHour);
        tempNow.set(Calendar.MINUTE, CalendarState.defaultMinute);
        tempNow.set(Calendar.SECOND, CalendarState.defaultSecond);
        tempNow.set(Calendar.MILLISECOND, CalendarState.defaultMillis);
        tempNow.getTime();

		int hour = theNow.get(Calendar.HOUR_OF_DAY);
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss:SS", Locale.getDefault());
		String dateString = null;

		// Before the roll hour the day still belongs to yesterday, so the window runs from the
		// roll hour yesterday to just before it today and the date comes from rollStart. The
		// parser is lenient by default, so day 0 rolls back a month, e.g. 2:00 on 1 March with
		// roll hour 4 starts at 4:00 on the last day of February.
		if (dayRollHour > 0 && hour < dayRollHour)
		{
			dateString = (month + 1) + "/"  + (day - 1) + "/" + year + " " + dayRollHour + ":0:0:0";
			rollStart = Calendar.getInstance();
			try
			{
				rollStart.setTime(format.parse(dateString));
			} catch (ParseException e)
			{
				e.printStackTrace();
			}

			dateString = (month + 1) + "/"  + (day) + "/" + year + " " + (dayRollHour - 1) + ":59:59:59";
			rollEnd = Calendar.getInstance();
			try
			{
				rollEnd.setTime(format.parse(dateString));
			} catch (ParseException e)
			{
				e.printStackTrace();
			}

			month = rollStart.get(Calendar.MONTH);
 			day = rollStart.get(Calendar.DAY_OF_MONTH);
 			year = rollStart.get(Calendar.YEAR);
 		}

		else if (dayRollHour > 0 && hour >= dayRollHour)
		{
			// From the roll hour onward the window runs to just before the roll hour tomorrow; day
			// + 1 past the month's end also rolls over through lenient parsing.
			dateString = (month + 1) + "/"  + (day) + "/" + year + " " + dayRollHour + ":0:0:0";
			rollStart = Calendar.getInstance();
			try
			{
				rollStart.setTime(format.parse(dateString));
			} catch (ParseException e)
			{
				e.printStackTrace();
			}

			dateString = (month + 1) + "/"  + (day + 1) + "/" + year + " " + (dayRollHour - 1) + ":59:59:0";
			rollEnd = Calendar.getInstance();
			try
			{
				rollEnd.setTime(format.parse(dateString));
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
		}

		else
		{
			// With no roll hour the window is the calendar day, midnight to 23:59:59.
			dateString = (month + 1) + "/" + day + "/" + year + " 0:0:0:0";
			rollStart = Calendar.getInstance();
			try
			{
				rollStart.setTime(format.parse(dateString));
			} catch (ParseException e)
			{
				e.printStackTrace();
			}

			dateString = (month + 1) + "/"  + day + "/" + year + " 23:59:59:0";
			rollEnd = Calendar.getInstance();
			try
			{
				rollEnd.setTime(format.parse(dateString));
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
		}

		// today is fixed at 12:30 on the chosen date so that stamps built the same way compare
		// equal.
		dateString = (month + 1) + "/" + day + "/" + year + " " + CalendarState.defaultHour + ":" + CalendarState.defaultMinute + ":" + CalendarState.defaultSecond + ":" + CalendarState.defaultMillis;
			today = Calendar.getInstance();
			try
			{
				today.setTime(format.parse(dateString));
			} catch (ParseException e)
			{
				e.printStackTrace();
			}

		yesterday = (Calendar)today.clone();
  	    yesterday.add(Calendar.DATE, -1);

		tomorrow = (Calendar)today.clone();
  	    tomorrow .add(Calendar.DATE, +1);
        rollStart.getTime();
		today.getTime();
		rollEnd.getTime();
  	    yesterday.getTime();
  	    tomorrow.getTime();

		isToday = today.equals(tempNow);

        dayOfMonth = today.get(Calendar.DAY_OF_MONTH);
        dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
        monthIndex = today.get(Calendar.MONTH);
        monthNumber = today.get(Calendar.MONTH) + 1;
        this.year = today.get(Calendar.YEAR);

		// A stored monthDayStart of 0 selects Sunday-start weeks (mode 1), anything else
		// Monday-start (mode 2).
		if (AppHelper.getIntPref(context, "monthDayStart", 1) == 0)
			monthDayStartMode = 1;
		else
			monthDayStartMode = 2;

        dayOfMonthParity = dayOfMonth % 2;

        computeAltParity();
        countDaysLeftInMonth();
        countDaysLeftInWeek();
        // These calls refresh the static week and month bounds; the returned arrays are discarded.
        weekRange(context, this.today);
        monthRange(this.today);
	}

	public int getDayOfWeek()
	{
		return dayOfWeek;
	}

	/**
	 * Dates in ref's month that fall on ref's weekday, ascending; e.g. a 30-day month starting on
	 * a Tuesday gives 1, 8, 15, 22, 29 for any Tuesday.
	 */
	static ArrayList<Integer> daysMatchingWeekday(Calendar ref)
	{
		ArrayList<Integer> match = new ArrayList<Integer>();
		int end = ref.getActualMaximum(Calendar.DAY_OF_MONTH);

		for (int day = 1; day <= end; ++day)
		{
			Calendar temp = Calendar.getInstance();
			temp.set(Calendar.YEAR, ref.get(Calendar.YEAR));
			temp.set(Calendar.MONTH, ref.get(Calendar.MONTH));
			temp.set(Calendar.DAY_OF_MONTH, day);
			int weekDay = temp.get(Calendar.DAY_OF_WEEK);
			if (weekDay == ref.get(Calendar.DAY_OF_WEEK))
				match.add(temp.get(Calendar.DAY_OF_MONTH));
		}
		return match;
	}

    /**
     * Last second of a rolled day: midnight of the next day plus the roll hour, minus one second,
     * so roll hour 4 gives 03:59:59 the next day and 0 gives 23:59:59 the same day.
     */
    static void endOfDay(Calendar calendar)
    {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, 1);
        calendar.add(Calendar.HOUR_OF_DAY, dayRollHour);
        calendar.add(Calendar.SECOND, -1);
        calendar.getTime();
    }

    /**
     * Moves to the roll hour on the same date with smaller fields cleared, e.g. 04:00:00.000 for
     * roll hour 4.
     */
    static void startOfDay(Calendar calendar)
    {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.add(Calendar.HOUR_OF_DAY, dayRollHour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.getTime();
    }

    public static Calendar[] weekRange(Context context, Calendar ref)
    {
        Calendar[] range = new Calendar[2];

        range[0] = (Calendar) ref.clone();

        int firstDay = AppHelper.getIntPref(context, "monthDayStart", 1) == 0 ? Calendar.SUNDAY : Calendar.MONDAY;
        int thisDay = range[0].get(Calendar.DAY_OF_WEEK);
        // A stored monthDayStart of 0 starts the week on Sunday, any other value on Monday, as in
        // refresh. With a Monday start, a Sunday steps back 6 days.
        int diff = firstDay == Calendar.MONDAY && thisDay == Calendar.SUNDAY ? 6 : thisDay - firstDay;
        // e.g. a Wednesday (4) with a Sunday start steps back 3 days.
        range[0].add(Calendar.DATE, -diff);
        range[1] = (Calendar) range[0].clone();
        range[1].add(Calendar.DATE, 6);

        startOfDay(range[0]);
        endOfDay(range[1]);

        // The static bounds are the same objects as the returned array, so a caller changing one
        // changes both.
        weekStart = range[0];
        weekEnd = range[1];

        return range;
    }

	public static Calendar[] monthRange(Calendar theNow)
	{
		Calendar[] range = new Calendar[2];
		range[0] = (Calendar) theNow.clone();
		range[0].set(Calendar.DAY_OF_MONTH, 1); // start on the first
 		// The actual last day of theNow's month, e.g. 29 for February in a leap year.
 		int end = theNow.getActualMaximum(Calendar.DAY_OF_MONTH);
		range[1] = (Calendar)range[0].clone();
		range[1].set(Calendar.DAY_OF_MONTH, end);

		startOfDay(range[0]);
   		endOfDay(range[1]);

		monthStart = range[0];
		monthEnd = range[1];

		return range;
	}

	/**
	 * Leaves every field null or zero until refresh is called.
	 */
	CalendarState()
    {
    }
}
