/*
 * Hosts the Flutter UI and answers its platform-channel calls with native work: widget refreshes,
 * alarm and refresh services, the ringtone picker, device info and snoozing.
 * configureFlutterEngine creates the channel and stores the engine reference, and onActivityResult
 * and onDestroy both depend on that having run first. onCreate copies one of two integer extras
 * from the launch intent through AppHelper, and every onPause refreshes widgets and restarts alarm
 * scheduling. The tone picker is a round trip: openTonePicker launches it with request code 2, and
 * onActivityResult saves the picked URI and calls tonePickerDone back on the channel.
 */
package com.obnelix.dailysuccess;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import com.obnelix.dailysuccess.services.AlarmBroadcastReceiver;
import com.obnelix.dailysuccess.services.SetAlarmsService;
import com.obnelix.dailysuccess.services.SetRefreshHeaderTimerService;
import com.obnelix.dailysuccess.services.SetRefreshTimeService;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Calendar;

import app.flutter.AppHelper;

import app.action.Action;
import app.action.GoalList;

public class MainActivity extends FlutterActivity   {

    /**
     * Set in configureFlutterEngine; onActivityResult reuses it to tell the Dart side that a tone
     * was picked.
     */
    MethodChannel methodChannel;
    /**
     * Kept from configureFlutterEngine so that onDestroy can reach the platform views controller.
     */
    FlutterEngine flutterEngine;

    private static final String TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        // Only one key is copied: if the intent carries both, EditActionIdKey wins and
        // SnoozeChooserIdKey is ignored. A missing bundle leaves stored values untouched.
        if (bundle != null) {
            if (bundle.containsKey("EditActionIdKey")) {
                int actionId = bundle.getInt("EditActionIdKey");
                AppHelper.log(TAG, "In MainActivity. ActionId is " + actionId);
                AppHelper.putInt(this, "EditActionIdKey", actionId);
            } else if (bundle.containsKey("SnoozeChooserIdKey")) {
                int alarmID = bundle.getInt("SnoozeChooserIdKey");
                AppHelper.putInt(this, "SnoozeChooserIdKey", alarmID);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Overlay surfaces are destroyed before super.onDestroy runs, which assumes
        // configureFlutterEngine has already stored the engine.
        flutterEngine.getPlatformViewsController().destroyOverlaySurfaces();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppHelper.log(TAG, "In Java onPause()");

        // Each pause refreshes widgets with the stored type and then restarts the alarm-scheduling
        // service.
        refreshWidgetType();

        scheduleAlarms();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppHelper.log(TAG, "In Java onStop()");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Route calls from the Flutter side to their handlers
    public void setupChannel(MethodChannel channel) {
        // Each handled method answers once through result.success. Most reply true, while
        // plusKeyApp, getPlatformVersion, getDeviceInfo and the two path calls reply with data.
        channel.setMethodCallHandler(
                (methodCall, result) -> {
                    switch (methodCall.method) {
                        case "refreshWidgetFull":
                            // Passes 0 as the widget type, whereas refreshWidgetType passes the
                            // stored type, which defaults to 1.
                            AppHelper.updateWidgets(this, 0);
                            result.success(true);
                            break;
                        case "refreshWidgetHeader":
                            result.success(true);
                            break;
                        case "tonePicker":
                            openTonePicker();
                            result.success(true);
                            break;
                        case "setActionAlertTimes":
                            scheduleAlarms();
                            result.success(true);
                            break;
                        case "appInfo":
                            openAppSettings();
                            result.success(true);
                            break;
                        case "plusKeyApp":
                            result.success(isPlusKeyInstalled(this));
                            break;
                        case "createNotificationChannel":
                            String channelId = methodCall.argument("id");
                            AppHelper.createNotificationChannel(this, channelId);
                            result.success(true);
                            break;
                        case "getPlatformVersion":
                            String text = methodCall.argument("text");
                            result.success("Android " + android.os.Build.VERSION.RELEASE);
                            break;
                        case "getDeviceInfo":
                            result.success(buildDeviceInfo());
                            break;
                        case "clearActionAlert":
                            applyClearAction(methodCall);
                            result.success(true);
                            break;
                        case "snoozeActionAlert":
                            snoozeAlert(methodCall);
                            result.success(true);
                            break;
                        case "getDataRootPath":
                            // Replies with the app's private data directory; getStorageRootPath
                            // below returns the shared external storage root instead.
                            result.success(this.getApplicationInfo().dataDir);
                            break;
                        case "getStorageRootPath":
                            result.success(Environment.getExternalStorageDirectory().getPath());
                            break;
                        case "resetNotification":
                            AppHelper.resetNotification(this);
                            result.success(true);
                            break;
                        case "setWidgetRefresh":
                            AppHelper.startService(this, new Intent(this, SetRefreshTimeService.class));
                            result.success(true);
                            break;
                        case "setWidgetHeaderRefresh":
                            scheduleHeaderRefresh();
                            result.success(true);
                            break;
                    }
                });
    }

    public void applyClearAction(MethodCall methodCall) {
        // The actionId argument must be present: a missing value unboxes null and throws
        // NullPointerException.
        int actionId = (int)methodCall.argument("actionId");

        // A fresh GoalList is loaded on every call; the null check skips cancelling when the
        // lookup yields no action.
        Action action = new GoalList(this).load(this).globalActions.actions
                .get(actionId);

        if (action != null) {
            action.cancelNotification(this);
        }
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        this.flutterEngine = flutterEngine;

        methodChannel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(), "flutter.com.obnelix.dailysuccess.");
        setupChannel(methodChannel);
    }

    /**
     * Builds four lines followed by a blank line. With HPKey true and an app name X, the first
     * line reads Application: X Plus. The version comes from the stored VersionString and is empty
     * when none is stored.
     */
    public String buildDeviceInfo() {
        String app = getResources().getString(R.string.app_name);

        if (AppHelper.getBoolean(this, "HPKey", false)) app += " Plus";

        String model = android.os.Build.MODEL;
        String manufacturer = android.os.Build.MANUFACTURER;

        return "Application: " + app + "\n" +
                "Version: " + AppHelper.getString(this, "VersionString", "") + "\n" +
                "Device: " + manufacturer + " " + model + "\n" +
                "Android Version: " + android.os.Build.VERSION.RELEASE + "\n\n";
    }

    /**
     * True only when both packages are installed and their first signatures match as character
     * strings; if either package is missing, NameNotFoundException yields false.
     */
    static boolean isPlusKeyInstalled(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();

            PackageInfo plusKeyInfo = packageManager.getPackageInfo(
                    "com.obnelix.dailysuccess.pluskey", PackageManager.GET_SIGNATURES);
            PackageInfo AppInfo = packageManager.getPackageInfo(
                    "com.obnelix.dailysuccess", PackageManager.GET_SIGNATURES);

            return plusKeyInfo.signatures[0].toCharsString().equals(AppInfo.signatures[0].toCharsString());
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    void scheduleAlarms() {
        AppHelper.startService(this, new Intent(this, SetAlarmsService.class));
    }

    void scheduleHeaderRefresh() {
        AppHelper.startService(this, new Intent(this, SetRefreshHeaderTimerService.class));
    }

    public void openAppSettings() {
        Intent settingsIntent = new Intent();
        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NO_HISTORY keeps the settings screen off the back stack once the user leaves it.
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        settingsIntent.setData(Uri.fromParts("package", this.getPackageName(), null));
        startActivity(settingsIntent);
    }

    public void openTonePicker() {
        // The saved tone URI becomes the picker's preselected entry. When none is saved, a
        // resource URI for the bundled bell sound is used instead.
        String savedTone = AppHelper.getString(this, "CompletionSoundPreferenceKey",
                "android.resource://com.obnelix.dailysuccess/" + R.raw.bell);
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.selectTone));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(savedTone));

        // Request code 2 is what onActivityResult checks to recognise the picker's answer.
        startActivityForResult(intent, 2);
    }

    void snoozeAlert(MethodCall methodCall) {
        int actionId;
        int interval;

        // Both arguments are required; if either is absent, the snooze does nothing and no message
        // is shown.
        if (!methodCall.hasArgument("actionId")
                || !methodCall.hasArgument("snoozeLength"))
            return;

        actionId = (int)methodCall.argument("actionId");
        interval = (int)methodCall.argument("snoozeLength");

        Calendar calendar = Calendar.getInstance();

        // The alarm time is now plus snoozeLength minutes, so 10 at 08:00 schedules 08:10;
        // Calendar rolls over hours and days as needed.
        calendar.add(Calendar.MINUTE, interval);

        AppHelper.showMessage(this, getString(R.string.snoozingFor)
                + " " + interval + " " + getString(R.string.minutes));

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(this, AlarmBroadcastReceiver.class);

        alarmIntent.putExtra("Row_ID_Intent_Key", actionId);

        // Using actionId as the request code gives each action its own PendingIntent. Snoozing the
        // same action again yields a matching intent, and AlarmManager replaces the earlier alarm
        // rather than adding a second.
        PendingIntent pi = PendingIntent.getBroadcast(this, actionId,
                alarmIntent, PendingIntent.FLAG_IMMUTABLE);

        if (am != null) {
            // RTC_WAKEUP with allow-while-idle wakes the device at the wall-clock time, even in
            // idle mode.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        }

        // Cancel any notification shown for this action
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) notificationManager.cancel(actionId);
    }

    void refreshWidgetType() {
        // Uses the type last stored under updateWidgetTypePassThroughKey, defaulting to 1 when
        // nothing is stored.
        AppHelper.updateWidgets(this, AppHelper.getInt(
                this, "updateWidgetTypePassThroughKey", 1));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2, sent by openTonePicker, is handled here.
        if (requestCode == 2) {
            // Get the URI that points to the selected tone.
            if (resultCode == RESULT_OK) {
                Uri ringToneURI = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                if (ringToneURI != null) {
                    // Saving under CompletionSoundPreferenceKey makes the next picker open on this
                    // tone. A cancelled picker or a null URI keeps the old value and sends nothing
                    // to Dart.
                    AppHelper.putString(this, "CompletionSoundPreferenceKey", ringToneURI.toString());
                    methodChannel.invokeMethod("tonePickerDone", true);
                }
            }
        }
    }
}
