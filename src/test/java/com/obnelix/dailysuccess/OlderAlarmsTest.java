/*
 * Runs the older alarm, reset, boot, shutdown, database-change and reminder handlers the way
 * Android reaches them: by broadcasts, service starts and firing stored alarm PendingIntents, each
 * followed by Home.settle. setUp seeds four actions in a fresh actions.db, each marked for today's
 * weekday, and tests then check the alarms armed, notifications posted, and rows in resets,
 * history and stats. The armed helper turns the alarm list into sorted "id@seconds" strings so
 * whole sets can be compared, and resetAt computes where the daily reset should land.
 */
package com.obnelix.dailysuccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The older alarm, boot, shutdown, reset, stats and reminder handlers, started by the
 * broadcasts and alarms Android delivers, over actions.db and the legacy preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderAlarmsTest {
    private SQLiteDatabase db;

    /** Actions (all open, scheduled today unless said): 1 high with a note and an 08:00 alarm, 2 mid 21:30, 3 low 07:00 alarm off, 4 unscheduled 09:00. */
    @Before
    public void setUp() {
        db = Home.database();
        // Columns in order: action, note, time, enabled, schedule, priority.
        Object[][] rows = {{"Drink water", "A glass", "08:00", 1, 1, 0}, {"Read pages", null, "21:30", 1, 1, 1},
                {"Walk the dog", null, "07:00", 0, 1, 2}, {"Call a friend", null, "09:00", 1, 0, 1}};
        for (Object[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("action", (String) row[0]);
            values.put("note", (String) row[1]);
            values.put("time", (String) row[2]);
            values.put("enabled", (int) row[3]);
            values.put("schedule", (int) row[4]);
            values.put("priority", (int) row[5]);
            // Scheduled on today's weekday only.
            values.put(new String[] {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"}
                    [MyApp.getCalendar(Home.context()).get(Calendar.DAY_OF_WEEK) - 1], 1);
            db.insert("actions", null, values);
        }
    }

    private static SharedPreferences legacy() {
        // The older handlers keep their flags in this file, separate from the Flutter preferences
        // Home.prefs() reads.
        return Home.context().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
    }

    private static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) Home.context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * The alarms armed for the older receiver, as "id@seconds" (the request code is the row id),
     * and the daily reset as "reset@seconds".
     */
    private static List<String> armed() {
        List<String> armed = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) {
            Intent fires = shadowOf(alarm.operation).getSavedIntent();
            // Alarms aimed at ResetListService are tagged "reset"; the others use the
            // PendingIntent's request code. Trigger times are cut to whole seconds.
            armed.add((fires.getComponent().getClassName().equals(ResetListService.class.getName()) ? "reset"
                    : String.valueOf(shadowOf(alarm.operation).getRequestCode())) + "@" + alarm.triggerAtTime / 1000);
        }
        // Sorting by string order makes the list independent of the order alarms were set, and
        // "reset@" sorts after ids starting with a digit.
        armed.sort(null);
        return armed;
    }

    private static String text(Notification notification, String extra) {
        // String.valueOf turns a missing extra into the text "null" rather than throwing.
        return String.valueOf(notification.extras.getCharSequence(extra));
    }

    private static Notification notification(int id) {
        return shadowOf((NotificationManager) Home.context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private void setState(int id, int state) {
        db.execSQL("UPDATE actions SET state = ? WHERE _id = ?", new Object[] {state, id});
    }

    private long count(String table) {
        return DatabaseUtils.queryNumEntries(db, table);
    }

    private static long resetAt(int hour) {
        Calendar next = Calendar.getInstance();
        // The next time the clock shows hour:00:00: today if that hour has not yet begun,
        // otherwise tomorrow. At 14:20 with hour 0 it is tomorrow's midnight; with hour 14 it is
        // also tomorrow. Milliseconds are left but dropped by the division to seconds.
        if (next.get(Calendar.HOUR_OF_DAY) >= hour) next.add(Calendar.DATE, 1);
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        return next.getTimeInMillis() / 1000;
    }

    @Test
    public void setAlarmsArmsEnabledScheduledRowsAndTheDailyReset() {
        // Only rows 1 and 2 are both enabled and scheduled, so they get alarms at their parsed
        // times; row 3 is off, row 4 unscheduled, and the daily reset lands at the next midnight.
        Home.context().startForegroundService(new Intent(Home.context(), SetAlarmsService.class));
        Home.settle();
        assertEquals(List.of("1@" + DatabaseHelper.parseTime("08:00").getTimeInMillis() / 1000,
                "2@" + DatabaseHelper.parseTime("21:30").getTimeInMillis() / 1000, "reset@" + resetAt(0)), armed());

        // Automatic reset off: the daily reset is cancelled.
        legacy().edit().putBoolean("AutomaticResetFlagKey", false).commit();
        Home.context().startService(new Intent(Home.context(), SetResetTimeService.class));
        Home.settle();
        // Only the two action alarms remain once the reset alarm is cancelled.
        assertEquals(2, armed().size());
    }

    @Test
    public void alarmPostsTheScheduledActionAndItsTapOpensMainActivity() {
        for (int id : new int[] {1, 4}) {
            // Each broadcast carries one row id; settle runs the receiver and what it starts
            // before the next is sent.
            Home.context().sendBroadcast(new Intent(Home.context(), AlarmBroadcastReceiver.class).putExtra("Row_ID_Intent_Key", id));
            Home.settle();
        }
        Notification posted = notification(1);
        // The title is the action name and the text is its note.
        assertEquals("Drink water", text(posted, Notification.EXTRA_TITLE));
        assertEquals("A glass", text(posted, Notification.EXTRA_TEXT));
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("EDIT_EXISTING_NOTIF", tap.getStringExtra("Edit_Key"));
        assertEquals(1, tap.getIntExtra("Row_ID_Intent_Key", 0));
        // Action 4 is not scheduled: no notification.
        assertNull(notification(4));
        // A deleted float with completions left: none either.
        db.execSQL("UPDATE actions SET status = 1, floating = 1, ntimes = 3, ncomp = 1 WHERE _id = 2");
        Home.context().sendBroadcast(new Intent(Home.context(), AlarmBroadcastReceiver.class).putExtra("Row_ID_Intent_Key", 2));
        Home.settle();
        assertNull(notification(2));
    }

    @Test
    public void dailyResetClosesTheDayOnce() throws Exception {
        // Row 1 is checked before the reset so the day has one hit.
        setState(1, 1);
        Home.context().startService(new Intent(Home.context(), SetResetTimeService.class));
        Home.settle();
        ScheduledAlarm reset = alarms().get(0);
        // The day that ended is taken from five minutes ago, the same way the expected day of
        // month is worked out here, so a reset just after midnight counts for yesterday.
        Calendar ended = MyApp.getCalendar(Home.context());
        ended.add(Calendar.MINUTE, -5);
        reset.operation.send();
        Home.settle();

        // The closed day is stored as a type 2 resets row with 1 hit (row 1) and 2 misses (rows 2
        // and 3); unscheduled row 4 is not counted.
        assertEquals(ended.get(Calendar.DAY_OF_MONTH), DatabaseUtils.longForQuery(db, "SELECT day FROM resets WHERE type = 2 AND hits = 1 AND misses = 2", null));
        assertEquals("1:1 2:0 3:0", DatabaseUtils.stringForQuery(db, "SELECT group_concat(action_id || ':' || hit, ' ') FROM history", null));
        // After the reset every state is 0, the streaks read 1 1 1 0, and history holds one entry
        // per scheduled row.
        assertEquals("0 0 0 0", DatabaseUtils.stringForQuery(db, "SELECT group_concat(state, ' ') FROM actions", null));
        assertEquals("1 1 1 0", DatabaseUtils.stringForQuery(db, "SELECT group_concat(streak, ' ') FROM actions", null));
        assertEquals(Home.context().getString(R.string.resetTitle), text(notification(0), Notification.EXTRA_TITLE));
        // The reset re-arms the day's action alarms, so row 1's 08:00 alarm is present again.
        assertTrue(armed().contains("1@" + DatabaseHelper.parseTime("08:00").getTimeInMillis() / 1000));
        // Stats rows appear after settle returns, so the test polls, up to 100 × 50 ms (5
        // seconds), until all three are written.
        for (int i = 0; i < 100 && count("stats") < 3; i++) Thread.sleep(50);
        assertEquals("1:100 2:0 3:0", DatabaseUtils.stringForQuery(db, "SELECT group_concat(actionid || ':' || percent, ' ') FROM stats", null));

        // A second automatic reset of the same day is skipped: today's check stays.
        setState(2, 1);
        reset.operation.send();
        Home.settle();
        // Still one resets row, and row 2 keeps the state set above.
        assertEquals(1, count("resets"));
        assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT state FROM actions WHERE _id = 2", null));
    }

    @Test
    public void shutdownAndBootRunTheMissedReset() {
        Home.context().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN).setClass(Home.context(), OnShutdownReceiver.class));
        Home.settle();
        // Shutdown stores its time; the check allows up to one minute of drift.
        assertTrue(Math.abs(System.currentTimeMillis() - legacy().getLong("shutdownTimeStampKey", 0)) < 60000);

        // Off across this hour's reset time: boot re-arms the alarms and closes the day.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // DayRollPreferenceKey sets the reset hour to the current hour, so the stored shutdown an
        // hour ago falls before it and boot must close the missed day.
        Home.prefs().edit().putInt("DayRollPreferenceKey", hour).commit();
        // The day that ended is yesterday in the first five minutes of an hour: every weekday.
        db.execSQL("UPDATE actions SET sunday = 1, monday = 1, tuesday = 1, wednesday = 1, thursday = 1, friday = 1, saturday = 1");
        legacy().edit().putLong("shutdownTimeStampKey", System.currentTimeMillis() - 3600000).commit();
        Home.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(Home.context(), OnBootReceiver.class));
        Home.settle();
        // Boot rearms the reset at the next occurrence of that hour, tomorrow, and writes one
        // resets row for the missed day.
        assertTrue(armed().contains("reset@" + resetAt(hour)));
        assertEquals(1, count("resets"));

        Home.context().sendBroadcast(new Intent(Home.context(), OnDbChangedReceiver.class));
        Home.settle();
        // A database-change broadcast sets the contentChanged flag in the legacy preferences.
        assertTrue(legacy().getBoolean("contentChanged", false));
    }

    @Test
    public void reminderWhenNothingIsChecked() {
        Home.context().startService(new Intent(Home.context(), RemindUseService.class));
        Home.settle();
        // With no resets rows at all, the reminder asks the user to use the app every day.
        assertEquals(Home.context().getString(R.string.useItEveryDay), text(notification(0), Notification.EXTRA_TEXT));

        // Two days of success before: the streak is told.
        for (int day = 1; day <= 2; day++)
            db.execSQL("INSERT INTO resets (month, day, year, type, hits, misses) VALUES (0, ?, 2026, 2, 1, 0)", new Object[] {day});
        Home.context().startService(new Intent(Home.context(), RemindUseService.class));
        Home.settle();
        assertEquals(Home.context().getString(R.string.successStreakText) + ": 2", text(notification(0), Notification.EXTRA_TEXT));
    }
}
