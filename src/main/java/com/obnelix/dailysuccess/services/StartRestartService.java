/*
 * Promotes itself to the foreground with a BackgroundChannel notification, calls
 * AppHelper.resetList once and stops itself; the list work happens inside that helper.
 */
package com.obnelix.dailysuccess.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.flutter.AppHelper;

public class StartRestartService extends Service
{
    @SuppressLint("NewApi")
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
        // startForeground comes before resetList, so the service is already in the foreground
        // while that work runs.
        startForeground( 1, notification);

        // Write the current state and reset everything
        AppHelper.resetList(this);

        // Cleanup
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {return null;}
}
