package app.action;

import static org.junit.Assert.*;

import android.content.Context;

import com.obnelix.dailysuccess.Home;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        actions = new GoalList(app).load(app).globalActions.actions;
    }

    TodayState day(int year, int month, int date, int hour) {
        Calendar at = Calendar.getInstance();
        at.set(year, month - 1, date, hour, 0);
        TodayState state = new TodayState();
        state.refresh(app, at);
        return state;
    }

    /** The ids of the actions scheduled on that day. */
    String scheduled(TodayState day) {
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
        assertEquals("21 23 24 26 28 30 32", scheduled(day(2026, 6, 9, 12)));
        assertEquals("21 23 24 26 32", scheduled(day(2026, 6, 16, 12)));
        assertEquals("21 23 24 26 27 28 32", scheduled(day(2026, 6, 17, 12)));
        assertEquals("21 23 24 26 31 32", scheduled(day(2026, 3, 14, 12)));
        assertEquals("21 23 24 26 31 32", scheduled(day(2027, 3, 14, 12)));
        AppHelper.putInt(app, "DayRollPreferenceKey", 4);
        assertEquals("21 23 24 26 27 28 29 32", scheduled(day(2026, 6, 16, 2)));

        AppHelper.putBoolean(app, "VacationEnabledKey", true);
        assertEquals("21 23 24 26 27 28 29 32", scheduled(day(2026, 6, 15, 12)));
        AppHelper.putBoolean(app, "WeAreOnVacationKey", true);
        assertEquals("21", scheduled(day(2026, 6, 15, 12)));
    }

    @Test
    public void daysPerWeekFloats() {
        TodayState today = TodayState.getInstance(app, true);
        TodayState otherDay = day(2001, 1, 1, 12);
        Action pushUps = actions.get(26);
        assertTrue(pushUps.isScheduledFor(app, today));
        pushUps.numberCompleted = 3;
        assertFalse(pushUps.isScheduledFor(app, today));
        assertTrue(pushUps.isScheduledFor(app, otherDay));
        pushUps.state = 1;
        assertTrue(pushUps.isScheduledFor(app, today));

        // Meditate: 4 of 5 days to go with 2 days left in its frame is due.
        Action meditate = actions.get(32);
        AppHelper.putBoolean(app, "OnlyShowFloatsWhenImperative", true);
        assertTrue(meditate.isScheduledFor(app, today));
        meditate.numFrameDaysLeft = 6;
        assertFalse(meditate.isScheduledFor(app, today));
        assertTrue(meditate.isScheduledFor(app, otherDay));
    }
}
