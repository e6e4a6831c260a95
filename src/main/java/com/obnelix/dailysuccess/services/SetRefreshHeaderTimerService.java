/*
 * Turns the hourly widget refresh on or off according to the RaceTheDayKey preference. Both paths
 * build the same broadcast to WidgetProvider_res with UpdateWidgetTypeKey 2 and request code 1, so
 * the cancel matches the alarm set on an earlier run. The service runs in the foreground for that
 * one pass and then stops itself.
 */
package com.obnelix.dailysuccess.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obnelix.dailysuccess.WidgetProvider_res;

import java.util.Calendar;

import app.flutter.AppHelper;

public class SetRefreshHeaderTimerService extends Service
{
    AppHelper helper;

    @Override
    public IBinder onBind(Intent intent) {return null;}

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            notificationManager.createNotificationChannel(AppHelper.buildChannel(this, "BackgroundChannel"));
        }
        Notification notification = AppHelper.buildForegroundNotification(this, "BackgroundChannel");
        startForeground( 1, notification);
        helper = new AppHelper(this );

        boolean raceTheDay = AppHelper.getBoolPref(this, "RaceTheDayKey", false);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent widgetIntent = new Intent(this, WidgetProvider_res.class);
        widgetIntent.putExtra("UpdateWidgetTypeKey", 2);
        // Request code 1 and update type 2 keep this apart from SetRefreshTimeService's daily
        // alarm, which uses request code 0 and type 0. FLAG_UPDATE_CURRENT keeps the extra
        // current.
        PendingIntent refreshIntent = PendingIntent.getBroadcast(this, 1, widgetIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        if( raceTheDay )
        {
            // Start an hourly refresh one minute from now
            Calendar alarmTimer = Calendar.getInstance();
            alarmTimer.add(Calendar.MINUTE, 1);
            if (alarmManager != null)
            {
                // Cancelling first drops the previous repeating schedule, so each start restarts
                // the hourly cycle one minute ahead.
                alarmManager.cancel(refreshIntent);
                // Inexact, so the system may shift each run to batch alarms. The first run comes
                // about one minute from now, then every hour.
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmTimer.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, refreshIntent);
            }
        }
        else
        {
            if (alarmManager != null)
                alarmManager.cancel(refreshIntent);
        }

        // All done
        stopSelf();
    }
}
