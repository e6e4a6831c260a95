/*
 * Drives the app's alarm code through Robolectric the way the system and the Dart UI would. Each
 * test stores goals from a JSON file, writes alert entries to preferences and calls the Dart
 * method that arms them. An entry is "id:a:b:time", and entries are joined by "|". The assertions
 * treat a second field of 1 as done and the third field as the alert state: 0 when idle or swiped,
 * 1 when notified, 2 when snoozed. fire arms one entry and sends its alarm's PendingIntent
 * directly, so no clock has to advance, while calls toward Dart land in toDart and everything else
 * is read back from Robolectric's shadows.
 */
package com.obnelix.dailysuccess.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.RemoteViews;

import com.obnelix.dailysuccess.Home;
import com.obnelix.dailysuccess.MainActivity;
import com.obnelix.dailysuccess.WidgetProvider_res;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringJoiner;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Action alarms (alarms.json: actions of each schedule type), their notifications and buttons,
 * boot and the two refresh timers, each through the way Android or the Dart UI starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * Prefix of the channel name; the handler set on it below records every call the app makes
     * toward Dart.
     */
    static final String CHANNEL = "flutter.com.obnelix.dailysuccess.";
    final Context app = Home.context();
    final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * One hour ahead, so every armed alarm lies in the future and is delivered only when a test
     * sends it; times are checked relative to this, as in "26@-5".
     */
    final long later = System.currentTimeMillis() + 3600_000L;
    /**
     * Each call toward Dart as "method arguments", e.g. "updateAlertStateInFlutter
     * {alertState=21:1}"; tests check it with contains, so order and repeats do not matter.
     */
    final List<String> toDart = new ArrayList<>();
    /**
     * Built on the first dart call and reused for the rest of the test.
     */
    MainActivity activity;

    @Before
    public void storeData() throws Exception {
        // Every test starts from alarms.json; tests needing other goals call storeGoals again,
        // which replaces them.
        Home.storeGoals("alarms.json");
        BinaryMessenger.setDartHandler(CHANNEL, (call, result) -> toDart.add(call.method + " " + call.arguments));
    }

    @After
    public void resetDart() {
        // The handler is set through a static call, so it outlives this instance; clearing it
        // stops later calls from landing in this test's list.
        BinaryMessenger.setDartHandler(CHANNEL, null);
    }

    /** A call from the Dart UI on MainActivity's channel. */
    void dart(String method) throws Exception {
        // setup() takes the activity through create, start and resume before the first call
        // reaches it.
        if (activity == null) activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Home.callFromDart(activity, method);
        Home.settle();
    }

    /** The Dart UI stores the alert entries and asks for them to be armed. */
    void arm(String entries) throws Exception {
        // commit() rather than apply(), so the write is finished before setActionAlertTimes reads
        // the entries.
        Home.prefs().edit().putString("DartBackgroundAlertData", entries).commit();
        dart("setActionAlertTimes");
    }

    /**
     * The first broadcast alarm with this request code, or null, which tests use to show an alarm
     * was cancelled or never set.
     */
    ScheduledAlarm alarm(int requestCode) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            // The older reset alarm (a service, also request code 0) is not the current app's.
            if (shadowOf(alarm.operation).getRequestCode() == requestCode && shadowOf(alarm.operation).isBroadcastIntent()) return alarm;
        return null;
    }

    /**
     * Arms the action's alert and delivers its alarm as AlarmManager does; the posted notification
     * or null. One entry at a time: Robolectric keeps the Intent a PendingIntent was made from
     * (Android keeps a copy), and SetAlarmsService reuses one Intent for all entries.
     */
    Notification fire(int id) throws Exception {
        // Both flag fields are 0 (not done, no alert yet), due in an hour.
        arm(id + ":0:0:" + later);
        // The entry must have been armed: alarm returns null otherwise, and this line throws.
        alarm(id).operation.send();
        Home.settle();
        // Null when nothing was posted under the action's id, as for an action that is not due or
        // is held back on vacation.
        return shadowOf(notifications).getNotification(id);
    }

    String alertData() {
        return Home.prefs().getString("DartBackgroundAlertData", "");
    }

    static String titles(Notification notification) {
        StringJoiner titles = new StringJoiner("|");
        // Titles are joined by "|", e.g. "Snooze 10|Snooze? |Check off"; the trailing space is
        // part of a title.
        for (Notification.Action action : notification.actions) titles.add(action.title);
        return titles.toString();
    }

    /** The update type of the last broadcast to the widget provider. */
    int lastWidgetUpdate() {
        // -1 when no broadcast reached the provider; later matches overwrite earlier ones, so the
        // last one sent wins.
        int type = -1;
        for (Intent sent : shadowOf(Home.context()).getBroadcastIntents())
            if (sent.getComponent() != null && sent.getComponent().getClassName().equals(WidgetProvider_res.class.getName()))
                type = sent.getIntExtra("UpdateWidgetTypeKey", -1);
        return type;
    }

    /** The day-roll alarm (request code 0) is armed for the next roll hour. */
    void assertDayRoll(int hour) {
        long at = alarm(0).triggerAtTime;
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(at);
        // MINUTE is not padded, so 4 o'clock reads "4:0"; a roll hour of 4 at 10:00 gives 04:00
        // tomorrow, 18 hours away, inside the 24-hour window checked next.
        assertEquals(hour + ":0", time.get(Calendar.HOUR_OF_DAY) + ":" + time.get(Calendar.MINUTE));
        assertTrue(at > System.currentTimeMillis() && at <= System.currentTimeMillis() + 24 * 3600_000L);
    }

    @Test
    public void armingSetsOpenEntriesAndCancelsDoneNotification() throws Exception {
        // Notification 21 is posted first, so the arming below can be seen cancelling it.
        fire(21);
        // 26 is set 5 ms before later, so the next step can show that it keeps this time.
        arm("26:0:0:" + (later - 5));
        // Only 27 gets a new alarm: 21 is done (its alarm from fire stays, its notification goes),
        // 22 is already notified and gets none, and 26, snoozed, keeps the time from the step
        // before.
        arm("21:1:0:" + later + "|22:0:1:" + later + "|26:0:2:" + later + "|27:0:0:" + (later + 1));
        List<String> armed = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            armed.add(shadowOf(alarm.operation).getRequestCode() + "@" + (alarm.triggerAtTime - later));
        assertEquals(List.of("26@-5", "21@0", "27@1"), armed);
        assertNull(shadowOf(notifications).getNotification(21));
    }

    @Test
    public void firingNotifiesOpenActionsScheduledToday() throws Exception {
        // With vacation enabled and active, 26 is held back while 21 still notifies.
        Home.prefs().edit().putBoolean("VacationEnabledKey", true).putBoolean("WeAreOnVacationKey", true).commit();
        assertNull(fire(26));
        Notification stretch = fire(21);
        assertEquals("AlertChannel_1", stretch.getChannelId());
        assertEquals("Stretch", stretch.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Two minutes", stretch.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The snooze length defaults to 10 minutes; 26's notification below has no Check off
        // button.
        assertEquals("Snooze 10|Snooze? |Check off", titles(stretch));
        // Notifying moves the entry's third field from 0 to 1 and reports the same state to Dart.
        assertEquals("21:0:1:" + later, alertData());
        assertTrue(toDart.contains("updateAlertStateInFlutter {alertState=21:1}"));

        Home.prefs().edit().putBoolean("WeAreOnVacationKey", false).commit();
        assertEquals("Snooze 10|Snooze? ", titles(fire(26)));
        // Actions 22 to 25 never notify, and firing leaves their entries exactly as armed.
        for (int id : new int[] {22, 23, 24, 25}) {
            assertNull(fire(id));
            assertEquals(id + ":0:0:" + later, alertData());
        }
    }

    @Test
    public void completeButtonMarksDoneAndRefreshes() throws Exception {
        // The ringer is up (Robolectric starts every stream at 0) and the tone lasts half a second.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Every player created is recorded, so the second Check off below can be shown to create
        // none.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Button 2 is Check off.
        fire(21).actions[2].actionIntent.send();
        Home.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // no score answer: the refresh's time-out
        assertNull(shadowOf(notifications).getNotification(21));
        // The widget is told which action to strike through (21) and with which status (1).
        assertEquals(21, Home.prefs().getInt("WidgetStrikeThroughIdKey", 0));
        assertEquals(1, Home.prefs().getInt("WidgetStrikeThroughStatusKey", 0));
        assertTrue(Home.prefs().getBoolean("ReReadDbFlag", false));
        assertTrue(toDart.contains("updateActionInFlutter {pendingData=21:1}"));
        assertEquals(5, lastWidgetUpdate());
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, players.get(0).getState());

        // With the completion sound off, a second Check off creates no player, so players stays at
        // one.
        Home.prefs().edit().putBoolean("CompletionSoundFlagPreferenceKey", false).commit();
        fire(21).actions[2].actionIntent.send();
        Home.settle();
        assertEquals(1, players.size());
    }

    @Test
    public void snoozeRearmsAndChooserOpensApp() throws Exception {
        // SnoozeLenghtKey sets both the button title and the re-arm delay in minutes.
        Home.prefs().edit().putInt("SnoozeLenghtKey", 15).commit();
        Notification pushUps = fire(26);
        assertEquals("Snooze 15|Snooze? ", titles(pushUps));
        pushUps.actions[0].actionIntent.send();
        Home.settle();
        long due = alarm(26).triggerAtTime - System.currentTimeMillis();
        // due is measured after the snooze, so it falls just under 15 minutes; the floor of 14
        // leaves room for the time the test takes.
        assertTrue(due > 14 * 60_000 && due <= 15 * 60_000);
        assertNull(shadowOf(notifications).getNotification(26));
        assertEquals("26:0:2:" + later, alertData());
        assertEquals("Snoozing for 15 minutes", ShadowToast.getTextOfLatestToast());
        // Delivering the snoozed alarm posts the notification again.
        alarm(26).operation.send();
        Home.settle();
        assertNotNull(shadowOf(notifications).getNotification(26));

        // Button 1, "Snooze? ", opens MainActivity instead of snoozing at once.
        fire(21).actions[1].actionIntent.send();
        Intent chooser = shadowOf(Home.context()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), chooser.getComponent().getClassName());
        // Starting the activity with the chooser Intent is what stores SnoozeChooserIdKey.
        Robolectric.buildActivity(MainActivity.class, chooser).setup();
        assertEquals(21, Home.prefs().getInt("SnoozeChooserIdKey", 0));
    }

    @Test
    public void swipeClearsAlertState() throws Exception {
        // deleteIntent is what Android sends when the user swipes the notification away.
        fire(21).deleteIntent.send();
        Home.settle();
        assertEquals("21:0:0:" + later, alertData());
        assertTrue(toDart.contains("updateAlertStateInFlutter {alertState=21:0}"));
        assertNull(shadowOf(notifications).getNotification(21));
    }

    @Test
    public void goneActionIsHarmless() throws Exception {
        Notification stretch = fire(21);
        Home.storeGoals("goals.json"); // the Dart UI has since removed 21 and 26
        stretch.actions[2].actionIntent.send();
        Home.settle();
        // Checking off an action that no longer exists only shows this toast.
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(fire(26));
        // No wake lock is left held after these deliveries for a removed action.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("26:0:0:" + later, alertData());
    }

    @Test
    public void bootRearmsAlarmsAndDayRoll() throws Exception {
        // The two entries have distinct times, so each re-armed alarm can be matched to its stored
        // time.
        Home.prefs().edit().putString("DartBackgroundAlertData", "21:0:0:" + later + "|26:0:0:" + (later + 1))
                .putInt("DayRollPreferenceKey", 4).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Home.settle();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The boot receiver only enqueues job 1 for BootService.
        assertEquals(BootService.class.getName(), jobs.getPendingJob(1).getService().getClassName());
        // Robolectric keeps the job but runs no job service: its work runs as the job would run it.
        Robolectric.buildService(BootService.class).create().get().onHandleWork(new Intent());
        Home.settle();
        // BootService re-arms each entry at its stored time, unchanged.
        assertEquals(later, alarm(21).triggerAtTime);
        assertEquals(later + 1, alarm(26).triggerAtTime);
        assertDayRoll(4);
    }

    @Test
    public void timersReachWidgetAndStayApart() throws Exception {
        Home.storeGoals("goals.json");
        int widget = Home.placeWidget();
        Home.prefs().edit().putInt("DayRollPreferenceKey", 4).putBoolean("RaceTheDayKey", true).commit();
        // setWidgetRefresh arms the day roll (code 0); setWidgetHeaderRefresh, with RaceTheDayKey
        // on, arms the hourly header alarm (code 1).
        dart("setWidgetRefresh");
        dart("setWidgetHeaderRefresh");
        assertDayRoll(4);
        assertEquals(3600_000L, alarm(1).interval);
        // The hourly alarm is first due no more than a minute from now.
        assertTrue(alarm(1).triggerAtTime <= System.currentTimeMillis() + 60_000);

        RemoteViews shown = Home.widgetViews(widget);
        alarm(1).operation.send();
        Home.settle();
        assertEquals(2, lastWidgetUpdate());
        assertSame(shown, Home.widgetViews(widget)); // type 2 refreshes the header list only
        alarm(0).operation.send();
        Home.settle();
        assertEquals(0, lastWidgetUpdate());
        assertNotSame(shown, Home.widgetViews(widget)); // type 0 rebuilds the widget

        // With RaceTheDayKey off, the header refresh cancels alarm 1 and leaves the day roll
        // alone.
        Home.prefs().edit().putBoolean("RaceTheDayKey", false).commit();
        dart("setWidgetHeaderRefresh");
        assertNull(alarm(1));
        assertNotNull(alarm(0));
        // With AutomaticResetFlagKey off, setWidgetRefresh cancels the day roll while the hourly
        // alarm stays.
        Home.prefs().edit().putBoolean("RaceTheDayKey", true).putBoolean("AutomaticResetFlagKey", false).commit();
        dart("setWidgetHeaderRefresh");
        dart("setWidgetRefresh");
        assertNull(alarm(0));
        assertNotNull(alarm(1));
    }
}
