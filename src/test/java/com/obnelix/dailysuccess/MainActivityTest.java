/*
 * Drives MainActivity through its lifecycle and through method calls arriving on its Flutter
 * channel, then checks what reached Android: preferences, broadcasts, started services and
 * activities, alarms, notifications and toasts. launch builds a resumed activity before every
 * test, and call routes a method name with key/value pairs through Home.callFromDart and returns
 * the answer. The alarms and fires helpers read the scheduled alarms and the intent each would
 * fire, and noDart clears any handler a test set for calls going back to Dart.
 */
package com.obnelix.dailysuccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.obnelix.dailysuccess.services.AlarmBroadcastReceiver;
import com.obnelix.dailysuccess.services.SetAlarmsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.flutter.AppHelper;
import io.flutter.plugin.common.BinaryMessenger;

/** MainActivity driven as Android and the Dart UI (through the stand-in channel) drive it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The channel name the activity answers on and on which replies to Dart are caught.
     */
    private static final String CHANNEL = "flutter.com.obnelix.dailysuccess.";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void noDart() {
        // The Dart handler is set through a static method, so it is cleared after every test to
        // keep one test's capture out of the next.
        BinaryMessenger.setDartHandler(CHANNEL, null);
    }

    private Object call(String method, Object... keyValues) {
        return Home.callFromDart(activity, method, keyValues);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) Home.context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void post(int id) {
        // Posts a notification built by the app's own helper on AlertChannel_1 under the given id,
        // so cancel calls have something to remove.
        notifications().notify(id, AppHelper.buildNotification(Home.context(), "AlertChannel_1"));
    }

    private static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) Home.context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static Intent fires(ScheduledAlarm alarm) {
        // The intent saved inside the alarm's PendingIntent, that is, what the alarm would
        // deliver.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void launchExtrasAreStoredForDart() {
        // With both extras present only the edit id is stored and the snooze id is not; a second
        // launch carrying only the snooze extra stores 4.
        Intent both = new Intent(Home.context(), MainActivity.class)
                .putExtra("EditActionIdKey", 3).putExtra("SnoozeChooserIdKey", 4);
        Robolectric.buildActivity(MainActivity.class, both).setup();
        assertEquals(3, Home.prefs().getInt("EditActionIdKey", -1));
        assertFalse(Home.prefs().contains("SnoozeChooserIdKey"));

        Robolectric.buildActivity(MainActivity.class,
                new Intent(Home.context(), MainActivity.class).putExtra("SnoozeChooserIdKey", 4)).setup();
        assertEquals(4, Home.prefs().getInt("SnoozeChooserIdKey", -1));
    }

    @Test
    public void pauseRefreshesWidgetWithStoredTypeAndRearmsAlarms() {
        // Pausing sends the stored widget type, 2, to WidgetProvider_res as UpdateWidgetTypeKey,
        // copies it to the UpdateWidgetTypeKey preference and starts SetAlarmsService to rearm
        // alarms.
        Home.prefs().edit().putInt("updateWidgetTypePassThroughKey", 2).commit();
        controller.pause();
        List<Intent> sent = shadowOf(Home.context()).getBroadcastIntents();
        Intent update = sent.get(sent.size() - 1);
        assertEquals(WidgetProvider_res.class.getName(), update.getComponent().getClassName());
        assertEquals(2, update.getIntExtra("UpdateWidgetTypeKey", -1));
        assertEquals(2, Home.prefs().getInt("UpdateWidgetTypeKey", -1));
        assertEquals(SetAlarmsService.class.getName(),
                shadowOf(Home.context()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void refreshWidgetFullRedrawsThePlacedWidget() {
        int widgetId = Home.placeWidget();
        RemoteViews before = Home.widgetViews(widgetId);
        // The call answers true at once; the redraw runs only after settle, and a new
        // lastRemoteViews object shows the provider pushed fresh views.
        assertEquals(true, call("refreshWidgetFull"));
        Home.settle();
        assertNotSame(before, Home.widgetViews(widgetId));
    }

    @Test
    public void plainAnswers() {
        assertEquals(true, call("refreshWidgetHeader"));
        // The "text" argument is ignored; the answer is the Android release string.
        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion", "text", "hi"));
        assertEquals(activity.getApplicationInfo().dataDir, call("getDataRootPath"));
        assertEquals(Environment.getExternalStorageDirectory().getPath(), call("getStorageRootPath"));
    }

    @Test
    public void tonePickerStoresPickedToneAndTellsDart() {
        List<String> toDart = new ArrayList<>();
        BinaryMessenger.setDartHandler(CHANNEL, (dartCall, result) -> toDart.add(dartCall.method + " " + dartCall.arguments));
        assertEquals(true, call("tonePicker"));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // With no tone saved, the picker opens on the bell raw resource, addressed by its resource
        // id under the app package.
        assertEquals(Uri.parse("android.resource://com.obnelix.dailysuccess/" + R.raw.bell),
                picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));

        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // An OK result with a picked URI stores it under CompletionSoundPreferenceKey and calls
        // tonePickerDone with true back on the Dart channel, which the handler above captures.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tone.toString(), Home.prefs().getString("CompletionSoundPreferenceKey", null));
        assertEquals(List.of("tonePickerDone true"), toDart);

        // The picker opens on the saved tone; Silent (no URI) keeps it and Dart is not told.
        call("tonePicker");
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(tone, picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tone.toString(), Home.prefs().getString("CompletionSoundPreferenceKey", null));
        assertEquals(1, toDart.size());
    }

    @Test
    public void setActionAlertTimesArmsStoredAlerts() {
        long at = System.currentTimeMillis() + 3_600_000;
        // The test reads the first field of this alert string as row id 5 and the last as the
        // trigger time in milliseconds, one hour ahead.
        Home.prefs().edit().putString("DartBackgroundAlertData", "5:0:0:" + at).commit();
        assertEquals(true, call("setActionAlertTimes"));
        Home.settle();
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(at, alarm.getTriggerAtMs());
        // The alarm fires AlarmBroadcastReceiver with the row id, so the older receiver posts the
        // alert.
        assertEquals(AlarmBroadcastReceiver.class.getName(), fires(alarm).getComponent().getClassName());
        assertEquals(5, fires(alarm).getIntExtra("Row_ID_Intent_Key", -1));
    }

    @Test
    public void appInfoOpensThisAppsDetails() {
        assertEquals(true, call("appInfo"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.obnelix.dailysuccess"), settings.getData());
    }

    @Test
    public void plusKeyAppIsFalseWithoutKeyPackage() {
        // No key package is installed under Robolectric, so the check answers false.
        assertEquals(false, call("plusKeyApp"));
    }

    @Test
    public void createNotificationChannelMakesChannelAndAnswers() {
        // The "id" argument names the channel that gets created.
        assertEquals(true, call("createNotificationChannel", "id", "DartChannel"));
        assertNotNull(notifications().getNotificationChannel("DartChannel"));
    }

    @Test
    public void deviceInfoWithoutPlus() {
        // The version line comes from the stored VersionString; the expected text ends after the
        // Android line and a blank line.
        Home.prefs().edit().putString("VersionString", "3.2.1").commit();
        assertEquals("Application: Daily Success\nVersion: 3.2.1\nDevice: " + Build.MANUFACTURER + " "
                + Build.MODEL + "\nAndroid Version: " + Build.VERSION.RELEASE + "\n\n", call("getDeviceInfo"));
    }

    @Test
    public void clearActionAlertCancelsOnlyThatAction() throws Exception {
        Home.storeGoals("goals.json");
        post(1);
        post(3);
        // Only the action's own notification is cancelled; an id with no notification, 99, still
        // answers true.
        assertEquals(true, call("clearActionAlert", "actionId", 1));
        assertEquals(true, call("clearActionAlert", "actionId", 99));
        assertNull(shadowOf(notifications()).getNotification(1));
        assertNotNull(shadowOf(notifications()).getNotification(3));
    }

    @Test
    public void snoozeActionAlertArmsAlarmAndCancelsNotification() {
        post(1);
        long now = System.currentTimeMillis();
        assertEquals(true, call("snoozeActionAlert", "actionId", 1, "snoozeLength", 10));
        ScheduledAlarm alarm = alarms().get(0);
        // now is read before the call, so the trigger is checked within 1000 ms of now plus 10 ×
        // 60,000 ms, that is 600,000 ms.
        assertEquals(now + 10 * 60_000, alarm.getTriggerAtMs(), 1000);
        assertEquals(AlarmBroadcastReceiver.class.getName(), fires(alarm).getComponent().getClassName());
        assertEquals(1, fires(alarm).getIntExtra("Row_ID_Intent_Key", -1));
        assertNull(shadowOf(notifications()).getNotification(1));
        assertEquals("Snoozing for 10 minutes", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void snoozeActionAlertWithoutLengthDoesNothingButAnswers() {
        post(1);
        // Without snoozeLength the call still answers true but arms no alarm, keeps the
        // notification and shows no toast.
        assertEquals(true, call("snoozeActionAlert", "actionId", 1));
        assertTrue(alarms().isEmpty());
        assertNotNull(shadowOf(notifications()).getNotification(1));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetNotificationCancelsAll() {
        post(1);
        post(3);
        assertEquals(true, call("resetNotification"));
        // Every posted notification is cancelled, not just the app's alert ids.
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void setWidgetRefreshArmsDayRollTimer() {
        assertEquals(true, call("setWidgetRefresh"));
        Home.settle();
        // The expected trigger is the coming midnight: tomorrow's date with hour, minute and
        // second zeroed, checked within 1000 ms since milliseconds are left as they were.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(midnight.getTimeInMillis(), alarm.getTriggerAtMs(), 1000);
        assertEquals(WidgetProvider_res.class.getName(), fires(alarm).getComponent().getClassName());
        // Type 0 in the alarm's intent asks the provider for the day-roll redraw.
        assertEquals(0, fires(alarm).getIntExtra("UpdateWidgetTypeKey", -1));
    }

    @Test
    public void setWidgetHeaderRefreshFollowsRaceTheDay() {
        Home.prefs().edit().putBoolean("RaceTheDayKey", true).commit();
        assertEquals(true, call("setWidgetHeaderRefresh"));
        Home.settle();
        ScheduledAlarm alarm = alarms().get(0);
        // With RaceTheDay on, the header alarm repeats every 3,600,000 ms, one hour, and carries
        // widget type 2.
        assertEquals(3_600_000, alarm.getIntervalMs());
        assertEquals(2, fires(alarm).getIntExtra("UpdateWidgetTypeKey", -1));

        Home.prefs().edit().putBoolean("RaceTheDayKey", false).commit();
        call("setWidgetHeaderRefresh");
        Home.settle();
        // Turning RaceTheDay off and calling again cancels the header alarm, leaving none
        // scheduled.
        assertTrue(alarms().isEmpty());
    }
}
