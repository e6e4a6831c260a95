/*
 * Schedules one exact alarm that broadcasts a widget update of type 0 to WidgetProvider_res at the
 * next day roll-over hour, or cancels that alarm when AutomaticResetFlagKey is off. It reads
 * DayRollPreferenceKey as an hour, default 0, and AutomaticResetFlagKey, default true, then stops
 * itself.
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

import com.obnelix.dailysuccess.WidgetProvider_res;

import java.util.Calendar;

import app.flutter.AppHelper;

public class SetRefreshTimeService extends Service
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
            NotificationChannel ch = AppHelper.buildChannel(this, "BackgroundChannel");
            notificationManager.createNotificationChannel(ch);
        }
        Notification notification = AppHelper.buildForegroundNotification(this, "BackgroundChannel");
        int daysInTheFuture = 1;
        startForeground( 1, notification);
        helper = new AppHelper(this );

        int dayRollOverhour = AppHelper.getIntPref(this, "DayRollPreferenceKey", 0);
        boolean performDayReset = AppHelper.getBoolPref(this, "AutomaticResetFlagKey", true);
        Intent widgetIntent = new Intent(this, WidgetProvider_res.class);
        widgetIntent.putExtra("UpdateWidgetTypeKey", 0);
        // Request code 0 identifies this alarm. SetRefreshHeaderTimerService uses 1 for the same
        // receiver, so the two alarms never replace each other.
        PendingIntent refreshTime = PendingIntent.getBroadcast(this, 0, widgetIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if( performDayReset )
        {
            // Set an alarm for the next day roll-over hour
            Calendar alarmTimer = Calendar.getInstance();
            int curHour = alarmTimer.get(Calendar.HOUR_OF_DAY);
            // Once the roll-over hour has been reached today, the alarm moves to tomorrow. With
            // hour 4, a run at 10:30 sets 04:00 tomorrow and a run at 02:15 sets 04:00 today. With
            // the default 0 the condition always holds, giving midnight tomorrow.
            if( curHour >= dayRollOverhour)
                alarmTimer.add(Calendar.DATE, daysInTheFuture); // Roll over the date

            alarmTimer.set(Calendar.HOUR_OF_DAY, 0);
            // The hour is set by zeroing and then adding, so a value of 24 or more spills into
            // later days rather than being clamped.
            alarmTimer.add(Calendar.HOUR_OF_DAY, dayRollOverhour);
            alarmTimer.set(Calendar.MINUTE, 0);
            alarmTimer.set(Calendar.SECOND, 0);
            if (alarmManager != null)
            {
                alarmManager.cancel(refreshTime);
                // The alarm does not repeat, so the next day's alarm needs another start of this
                // service.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTimer.getTimeInMillis(), refreshTime);
            }
        }
        else
        {
            if (alarmManager != null)
                alarmManager.cancel(refreshTime);
        }

        AppHelper.logInfo(this, "SetRefreshTimeService ended");

        // All done
        stopSelf();
    }
}
