/*
 * Undoes the widget's most recent check or uncheck. When started, it becomes a foreground service,
 * looks up the recorded action id and loads the goal list. It then flips that action's state
 * between 0 and 1, records the result and a re-read flag in preferences, shows a toast and stops
 * itself.
 */
package com.obnelix.dailysuccess.app_widgets;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obnelix.dailysuccess.R;

import app.action.Action;
import app.action.GoalList;

import app.flutter.AppHelper;

/**
 * UndoLastClickService toggles back the state of the action that was last checked or unchecked
 * from the widget.
 */
public class UndoLastClickService extends Service {
    private static final String logTag = UndoLastClickService.class.getSimpleName();

    Context context;
    AppHelper helper;

    public UndoLastClickService() {
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(AppHelper.buildChannel(this, "BackgroundChannel"));
        }
        // Comes after the channel is created because the notification is posted on that channel.
        this.startForeground(1,
                AppHelper.buildNotification(this, "BackgroundChannel"));

        context = this;
        helper = new AppHelper(this);

        // A value of -1 means no click is recorded; nothing changes and the service only stops
        // itself.
        int actionId = AppHelper.getLastCheckPosition(this, 0, 0);
        if (actionId != -1) {  // valid actionId
            GoalList goalList = new GoalList(this).load(this);
            // A null result means the recorded action no longer exists, and only the "cannot
            // recover" toast is shown.
            Action action = goalList.globalActions.actions.get(actionId);
            if (action != null) {
                // If action is now completed or skipped, set it to 0. Otherwise set it to 1
                action.state = (action.isCompleted() || action.isSkipped()) ? 0 : 1;
                AppHelper.removePreference(this, "LastCheckKey");

                // flag the DB to be re-read
                AppHelper.setBooleanPreference(this, "ReReadDbFlag", true);

                // Stores the change as "id:state" text. For example, action 7 going back to
                // unchecked gives "7:0". The loaded goal list itself is not saved here.
                AppHelper.saveStringPreference(this, actionId + ":" + action.state, true);

                AppHelper.showToast(this, "'" + action.title + "' " + this.getString(R.string.recovered));
            } else {
                // we have an INVALID action
                AppHelper.showToast(this, this.getString(R.string.cannotRecover));
            }
        }

        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
