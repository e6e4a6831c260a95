/*
 * Runs the alarm notification's buttons as a foreground service. Each start promotes itself with a
 * background-channel notification, reads the action id and dispatches on the intent's action
 * string. Complete sets the action's state to 1, saves it, schedules a refresh and removes the
 * notification. Snooze re-arms the action's alarm a set number of minutes ahead and records alert
 * state 2, and the chooser case opens MainActivity. Exceptions thrown inside the switch are
 * printed, and the service stops itself after each start.
 */
package com.obnelix.dailysuccess.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationManagerCompat;

import com.obnelix.dailysuccess.MainActivity;
import com.obnelix.dailysuccess.R;

import java.util.Calendar;
import java.util.Objects;

import app.action.Action;
import app.action.GoalList;
import app.flutter.AppHelper;

public class NotificationButtonService extends Service {

    private static final String logTag = NotificationButtonService.class.getSimpleName();
    AppHelper helper;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind; the service is only ever started.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            NotificationChannel ch = AppHelper.buildChannel(this, "BackgroundChannel");
            notificationManager.createNotificationChannel(ch);
        }
        Notification notification = AppHelper.buildForegroundNotification(this, "BackgroundChannel");
        // The button PendingIntents start this service with getForegroundService, so
        // startForeground runs before any extras are read.
        startForeground(1, notification);
        helper = new AppHelper(this);

        // Get the intent extras ...
        Bundle extras = Objects.requireNonNull(intent.getExtras());
        // requireNonNull on the line above throws for a start without extras, and it sits outside
        // the try block below. getInt yields 0 when the id key is absent.
        int rowId = intent.getExtras().getInt("Row_ID_Intent_Key");
        // The completion sound plays unless this preference has been turned off; it defaults to
        // true.
        boolean playBell = AppHelper.getBoolPref(this, "CompletionSoundFlagPreferenceKey", true);
        // This snooze length in minutes defaults to 10 and is the same key the notification uses
        // for its snooze label.
        int length = AppHelper.getIntPref(this, "SnoozeLenghtKey", 10);
        GoalList goalList;
        Action recurringActionObject;

        // Process the RowID
        String action = intent.getAction();
        if( action != null )
        {
            try
            {
                NotificationManager n;
                switch (action)
                {
                    // This code gets invoked from the notification alarm when the user completes something ...
                    case "NotifCompletedButton":
                        n = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if( playBell )
                            AppHelper.playCompletionSound(this);

                        goalList = new GoalList(this).load(this);
                        recurringActionObject = goalList.globalActions.actions.get(rowId);

                        // Only a found action is updated, saved as "rowId:state" (for example
                        // "42:1") and has its notification cancelled. An unknown id shows a toast
                        // and leaves the notification posted.
                        if( recurringActionObject != null )
                        {
                            // Update the working store
                            recurringActionObject.state = 1;

                            // Update the state
                            AppHelper.setActionState(this,1, rowId);
                            AppHelper.putBoolPref(this,"ReReadDbFlag", true);
                            AppHelper.scheduleRefresh(this,5);

                            // Save the action status
                            AppHelper.saveActionStatus(this,rowId + ":" + recurringActionObject.state, true);

                            if( n != null )
                                n.cancel(rowId);
                        }
                        else
                            AppHelper.showToast(this, getString(R.string.somethingWentWrong2));
                        break;

                    // This code gets invoked from the notification alarm when the user snoozes
                    case "NotifSnoozeButton":
                        // Reset the alarm
                        Calendar calendar = Calendar.getInstance();
                        // The new trigger is now plus the snooze length, so at 8:00 with a length
                        // of 10 the alarm fires at 8:10.
                        calendar.add(Calendar.MINUTE, length);

                        // Notify the user
                        AppHelper.showToast(this, getString(R.string.snoozingFor) + " " + length + " " + getString(R.string.minutes));

                        // Re-activate the alarm
                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        Intent intentAlarm = new Intent(this, AlarmBroadcastReceiver.class);
                        intentAlarm.putExtra("Row_ID_Intent_Key", rowId);
                        // This uses the same receiver and request code that SetAlarmsService uses
                        // for this id, so AlarmManager replaces that alarm instead of adding a
                        // second one. No BooleanIntentKey is set, so the receiver treats the
                        // snooze as a first alarm with sound.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, rowId, intentAlarm, PendingIntent.FLAG_IMMUTABLE);

                        if (alarmManager != null)
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

                        n = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (n != null)
                            n.cancel(rowId);

                        // Update the alert state

                        goalList = new GoalList(this).load(this);
                        recurringActionObject = goalList.globalActions.actions.get(rowId);
                        if( recurringActionObject != null )
                        {
                            // Alert state 2 is saved as "rowId:2". SetAlarmsService sets no new
                            // alarm for entries whose active value is 1 or 2.
                            recurringActionObject.alertActive = 2;
                            AppHelper.saveAlertState(this,rowId + ":" + recurringActionObject.alertActive);

                        }
                        else
                            AppHelper.showToast(this, getString(R.string.somethingWentWrong2));

                        break;

                    // Open the app to choose a snooze length
                    case "NotifSnoozeChooseButton":
                        Intent activityIntent = new Intent(this, MainActivity.class);
                        activityIntent.putExtra("SnoozeChooserIdKey", rowId);
                        // cancelAll removes all of the app's notifications, not just this
                        // action's.
                        NotificationManagerCompat.from(getApplicationContext()).cancelAll();
                        AppHelper.logDebug(logTag, "Got the snooze choose press");
                        AppHelper.startActivityFromIntent(this, activityIntent);
                        break;
                }
            }
            catch(Exception e)
            {
                // Exceptions from the handlers are printed and swallowed, so stopSelf below still
                // runs.
                e.printStackTrace();
            }
        }

        // Cleanup
        stopSelf();
    }
}
