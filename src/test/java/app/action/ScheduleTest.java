/*
 * Checks which actions Action.isScheduledFor reports for chosen days. The goals of alarms.json are
 * loaded fresh before every test, and each day is built as a TodayState refreshed at a set date
 * and hour. Day roll, vacation, float and week-start settings are preferences written through
 * AppHelper, so a value put inside a test holds for that test's later asserts. Floats are checked
 * by changing fields of the loaded actions in place.
 */
package app.action;

import static org.junit.Assert.*;

import android.content.Context;

import com.obnelix.dailysuccess.Home;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.StringJoiner;

import app.flutter.AppHelper;

/** Action.isScheduledFor on the actions of alarms.json, one schedule type each. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    final Context app = Home.context();
    Map<Integer, Action> actions;

    @Before
    public void load() throws Exception {
        Home.storeGoals("alarms.json");
        // Reloaded before each test because daysPerWeekFloats changes numberCompleted, state and
        // numFrameDaysLeft on the loaded actions in place.
        actions = new GoalList(app).load(app).globalActions.actions;
    }

    TodayState day(int year, int month, int date, int hour) {
        Calendar at = Calendar.getInstance();
        // Calendar months count from 0, hence month - 1. Seconds and milliseconds keep the current
        // time's values, and only the hour matters against the day roll traced below.
        at.set(year, month - 1, date, hour, 0);
        TodayState state = new TodayState();
        state.refresh(app, at);
        return state;
    }

    /** The ids of the actions scheduled on that day. */
    String scheduled(TodayState day) {
        // Ids come space-separated in the map's iteration order, so the expected strings below
        // depend on that order; no match gives the empty string.
        StringJoiner ids = new StringJoiner(" ");
        for (Action action : actions.values())
            if (action.isScheduledFor(app, day)) ids.add(String.valueOf(action.actionId));
        return ids.toString();
    }

    @Test
    public void calendarRulesAndVacation() {
        // 21 every day, 22 no day, 25 unscheduled, 27 Mon/Wed/Fri, 28 odd dates, 29 the 15th,
        // 30 the second Tuesday, 31 on 14 March. Done (23) and deleted (24) are the alarm's own
        // checks; the floats 26 and 32 show on days other than today.
        assertEquals("21 23 24 26 27 28 29 32", scheduled(day(2026, 6, 15, 12)));
        // Tuesday 9 June: 28 for the odd date and 30 as the month's second Tuesday, with no 27.
        assertEquals("21 23 24 26 28 30 32", scheduled(day(2026, 6, 9, 12)));
        // Tuesday 16 June is even and not the second Tuesday, so only the ids present every time
        // remain.
        assertEquals("21 23 24 26 32", scheduled(day(2026, 6, 16, 12)));
        // Wednesday 17 June brings 27 back along with 28, since 17 is odd.
        assertEquals("21 23 24 26 27 28 32", scheduled(day(2026, 6, 17, 12)));
        // 14 March matches in both 2026 and 2027, so 31's rule ignores the year.
        assertEquals("21 23 24 26 31 32", scheduled(day(2026, 3, 14, 12)));
        assertEquals("21 23 24 26 31 32", scheduled(day(2027, 3, 14, 12)));
        AppHelper.putInt(app, "DayRollPreferenceKey", 4);
        // With a day roll of 4, 2 am on Tuesday 16 June still counts as Monday 15 and gives
        // Monday's list.
        assertEquals("21 23 24 26 27 28 29 32", scheduled(day(2026, 6, 16, 2)));

        // Enabling vacation alone changes nothing; only once WeAreOnVacationKey is set does the
        // list shrink to 21.
        AppHelper.putBoolean(app, "VacationEnabledKey", true);
        assertEquals("21 23 24 26 27 28 29 32", scheduled(day(2026, 6, 15, 12)));
        AppHelper.putBoolean(app, "WeAreOnVacationKey", true);
        assertEquals("21", scheduled(day(2026, 6, 15, 12)));
    }

    @Test
    public void daysPerWeekFloats() {
        // The TodayState for now; otherDay lies far in the past, so it is never today.
        TodayState today = TodayState.getInstance(app, true);
        TodayState otherDay = day(2001, 1, 1, 12);
        Action pushUps = actions.get(26);
        assertTrue(pushUps.isScheduledFor(app, today));
        // Three completions take push-ups off today's list but not off another day's, and state 1
        // then puts it back on today's.
        pushUps.numberCompleted = 3;
        assertFalse(pushUps.isScheduledFor(app, today));
        assertTrue(pushUps.isScheduledFor(app, otherDay));
        pushUps.state = 1;
        assertTrue(pushUps.isScheduledFor(app, today));

        // Meditate: 4 of 5 days to go with 2 days left in its frame is due.
        Action meditate = actions.get(32);
        // With floats shown only when imperative, meditate is due. Six frame days left for its
        // four remaining makes it not due today, yet another day still lists it.
        AppHelper.putBoolean(app, "OnlyShowFloatsWhenImperative", true);
        assertTrue(meditate.isScheduledFor(app, today));
        meditate.numFrameDaysLeft = 6;
        assertFalse(meditate.isScheduledFor(app, today));
        assertTrue(meditate.isScheduledFor(app, otherDay));
    }

    @Test
    public void weekAndMonthOfADay() throws Exception {
        // Wednesday 17 June 2026: by default the week runs Monday 15 to the end of Sunday 21.
        TodayState wednesday = day(2026, 6, 17, 12);
        // weekRange returns the start and end calendars; %<tR reuses the end calendar for its hour
        // and minute.
        Calendar[] week = CalendarState.weekRange(app, wednesday.today);
        assertEquals("15 21 23:59", String.format("%te %te %<tR", week[0], week[1]));
        // monthDayStart 0 starts the week on Sunday 14. It is set back to 1 so the day counters
        // below use Monday-first weeks.
        AppHelper.putInt(app, "monthDayStart", 0);
        week = CalendarState.weekRange(app, wednesday.today);
        assertEquals("14 20 23:59", String.format("%te %te %<tR", week[0], week[1]));
        AppHelper.putInt(app, "monthDayStart", 1);
        // Sunday ends a Monday-first week; 27 February 2026 leaves one day in its month.
        assertEquals(0, day(2026, 6, 21, 12).daysLeftInWeek);
        assertEquals(1, day(2026, 2, 27, 12).daysLeftInMonth);
    }

    @Test
    public void actionFieldsAndGoalListFilters() throws Exception {
        // An action's start date is epoch milliseconds; an action is found in a list.
        org.json.JSONObject json = new org.json.JSONArray(new String(getClass().getResourceAsStream("/alarms.json").readAllBytes()))
                .getJSONObject(1).getJSONArray("actionMap").getJSONObject(0);
        // JSONObject.put returns the same object, so the Action is built with goalStartDate
        // replaced; the value lies beyond int range and must survive as a long.
        assertEquals(1781654400000L, new Action(json.put("goalStartDate", 1781654400000L)).goalStartDate);
        // Action 21 comes first in the map's value order, matching its lead position in the
        // expected strings above.
        assertEquals(0, new ArrayList<>(actions.values()).indexOf(actions.get(21)));

        // Filtered actions come back on a newly loaded list.
        Home.storeGoals("goals.json");
        // goals.json replaces the stored goals. Removing completed actions leaves goal 2 with one
        // of its two actions until resetActionFilters restores both.
        GoalList goals = new GoalList(app).load(app);
        goals.removeCompletedActions();
        assertEquals(1, goals.getGoal(2).actionMap.actions.size());
        goals.resetActionFilters();
        assertEquals(2, goals.getGoal(2).actionMap.actions.size());
    }
}
