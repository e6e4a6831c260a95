/*
 * Computes the day the older screens show, from selectedDate, today or dayStart, and falls back to
 * MyApp's calendar. Every alias of refresh runs the same step, so callers set the date fields
 * first and then recompute.
 */
package com.obnelix.dailysuccess;

import android.content.Context;

import java.util.Calendar;

/**
 * The older "app day". The recompute (refresh, initialize, init, calculate, update: one job) sets
 * calendar to the selected date if one is set, else to the given today or day start, else to the
 * clock shifted back by the reset hour (MyApp.getCalendar); dayOfWeekValues is that calendar and
 * currentDay its day of the week. The context is read only when recomputing.
 */
public class CalendarHelper {
    public Calendar calendar;
    public Calendar selectedDate;
    public Calendar today;
    public Calendar dayStart;
    public Calendar dayOfWeekValues;
    public int currentDay;
    private final Context context;

    public CalendarHelper(Context context) {
        this.context = context;
    }

    public CalendarHelper() {
        this(null);
    }

    public void refresh() {
        // Precedence is selectedDate, then today, then dayStart. The chosen one is cloned, so
        // later changes to calendar leave the caller's object alone.
        Calendar given = selectedDate != null ? selectedDate : today != null ? today : dayStart;
        if (given != null) calendar = (Calendar) given.clone();
        else if (calendar == null) calendar = MyApp.getCalendar(context != null ? context : MyApp.appContext);
        // The same object as calendar, not a copy.
        dayOfWeekValues = calendar;
        // Gives Calendar.SUNDAY (1) to SATURDAY (7), the numbering ActionList.setDay expects.
        currentDay = calendar.get(Calendar.DAY_OF_WEEK);
    }

    public void initialize() {
        refresh();
    }

    public void init() {
        refresh();
    }

    public void calculate() {
        refresh();
    }

    public void update() {
        refresh();
    }
}
