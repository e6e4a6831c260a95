/*
 * Reschedules action alarms from the "DartBackgroundAlertData" preference, a "|"-separated list of
 * id:state:active:time entries that AlertEntry parses. For each entry whose active value is
 * neither 1 nor 2, it cancels any pending alarm for AlarmBroadcastReceiver and sets an exact one
 * at the entry's time. Ids of those entries whose state is 1 are collected, and their
 * notifications are cancelled after the loop. The service runs in the foreground and stops itself
 * when done.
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
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.flutter.AppHelper;

public class SetAlarmsService extends Service
{
    private static final String logTag = SetAlarmsService.class.getSimpleName();
    final boolean alarmsEnabled = false;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * The ids are action ids, which AlarmBroadcastReceiver also uses as notification ids.
     */
    private void cancelAlerts( List<Integer> alertsCancelList)
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if( notificationManager != null )
        {
            for (Integer intNextId : alertsCancelList)
                notificationManager.cancel(intNextId);
        }
    }


    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);

        AppHelper.logInfo(this, "SetAlarmService Started");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            NotificationChannel ch = AppHelper.buildChannel(this, "BackgroundChannel");
            notificationManager.createNotificationChannel(ch);
        }
        Notification notification = AppHelper.buildForegroundNotification(this, "BackgroundChannel");
        startForeground(1, notification);

        Calendar alarmTimer = Calendar.getInstance();
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // One intent is reused for every entry, and only its Row_ID_Intent_Key extra changes. The
        // request code, which is the entry id, is what keeps each alarm separate.
        Intent intentAlarm = new Intent(this, AlarmBroadcastReceiver.class);

        // obtain the currentState ...
        String alertData = AppHelper.getStringPref(this, "DartBackgroundAlertData", "");
        AppHelper.logDebug(logTag, "Alert Entry in java is " + alertData);

        // An empty string, which is the default, or a missing AlarmManager skips all scheduling.
        if (alarmManager != null && !alertData.isEmpty())
        {
            // The split pattern escapes "|" because in a regex it means alternation.
            List<String> alertEntryList = Arrays.asList(alertData.split("\\|"));
            List<Integer> alertsInactive = new ArrayList<>();

            for( String nextEntry : alertEntryList )
            {
                AlertEntry alertEntry = new AlertEntry(nextEntry);
                if( alertEntry.id == 1204 )
                    AppHelper.logDebug(logTag, "alertEntry: " + alertEntry);

                intentAlarm.putExtra("Row_ID_Intent_Key", alertEntry.id);
                // Without FLAG_UPDATE_CURRENT, an existing PendingIntent for this id comes back
                // unchanged. Its Row_ID extra holds the same id, so the broadcast still names the
                // right action.
                PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(this, alertEntry.id, intentAlarm, PendingIntent.FLAG_IMMUTABLE);

                // Entries with active 1 or 2 get no cancel and no new alarm. Any other value, such
                // as 0, has its alarm replaced.
                if( alertEntry.active != 1 && alertEntry.active != 2)
                {
                    alarmManager.cancel(pendingIntentAlarm);

                    // Set the new alert
                    alarmTimer.setTimeInMillis(alertEntry.time);
                    if( alertEntry.id == 1204 )
                        AppHelper.logDebug(logTag,"Setting action id " + alertEntry.id + " to alert at " + alarmTimer.getTime());

                    // If the entry's time has already passed, AlarmManager delivers the broadcast
                    // right away, and AlarmBroadcastReceiver then decides whether to show it.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTimer.getTimeInMillis(), pendingIntentAlarm);

                    // Mark this alarm state for action later
                    if (alertEntry.state == 1)
                    {
                        // State 1 entries keep the alarm set above, but any visible notification
                        // for them is removed.
                        NotificationManager alarmNotification = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (alarmNotification != null)
                            alarmNotification.cancel(alertEntry.id);

                        alertsInactive.add(alertEntry.id);
                    }
                }
                else
                {
                    if( alertEntry.id == 1204 )
                        AppHelper.logDebug(logTag, "alertStatus is " + alertEntry.active);

                    Intent secondAlarmIntent = new Intent(this, AlarmBroadcastReceiver.class);
                    secondAlarmIntent.putExtra("Row_ID_Intent_Key", alertEntry.id);
                    secondAlarmIntent.putExtra("BooleanIntentKey",true);
                }
            }

            // Cancel alerts that are marked as complete
            if( !alertsInactive.isEmpty() )
                cancelAlerts( alertsInactive);
        }

        stopSelf();
    }

}
