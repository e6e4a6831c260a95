/*
 * Handles an alarm broadcast for one action. It holds a timed wake lock and picks the tone to
 * play. It then loads the action by the id in the intent extras and, when the action is due, posts
 * a notification with snooze, snooze-chooser and, for boolean actions, complete buttons. The
 * buttons lead back to NotificationButtonService and MainActivity, and a dismissal goes to
 * NotificationDismissedReceiver. The action id serves as the request code of each PendingIntent
 * and as the notification id. The wake lock is released on the early return for an unknown action
 * and at the end of onReceive.
 */
package com.obnelix.dailysuccess.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.obnelix.dailysuccess.MainActivity;
import com.obnelix.dailysuccess.R;

import app.action.Action;
import app.action.ActionData;
import app.action.GoalList;
import app.action.TodayState;
import app.flutter.AppHelper;

public class AlarmBroadcastReceiver extends BroadcastReceiver
{
    private static final String logTag = AlarmBroadcastReceiver.class.getSimpleName();
    /**
     * These fields are set at the start of each onReceive rather than in a constructor, because
     * the Context arrives with the broadcast.
     */
    AppHelper helper;
    SharedPreferences preferences;
    Context context;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        this.context = context;
        helper = new AppHelper(context);

        // Keep the CPU awake while the alarm is handled
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // This stays null when the power service is unavailable, and both releases below check for
        // null before calling release.
        PowerManager.WakeLock wakeLock = null;

        if (powerManager != null)
        {
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "ResetListWakeLock:ResetListWakeLock");
            if (wakeLock != null)
            {
                // The acquire is timed: 60*1000L is 60000 ms, so the lock lapses after one minute
                // even if handling runs long.
                wakeLock.acquire(60*1000L);

                // Fall back to a full wake lock if the partial one is not held
                if(! wakeLock.isHeld() )
                {
                    wakeLock = powerManager.newWakeLock(
                            PowerManager.FULL_WAKE_LOCK,
                            "ResetListWakeLock:ResetListWakeLock");
                    wakeLock.acquire(60*1000L);
                }
            }
        }
        // This reads the Flutter-side preference store, where NotificationPreferenceKey holds the
        // global tone URI and defaults to the bundled bell resource.
        preferences = context.getSharedPreferences("FlutterSharedPreferences",Context.MODE_PRIVATE);
        String defaultUri = "android.resource://com.obnelix.dailysuccess/" + R.raw.bell;
        String alarmNameUri = preferences.getString("NotificationPreferenceKey",defaultUri);
        Uri predefinedTone = Uri.parse(alarmNameUri);
        // The stored value "none" means no global tone, so actions without their own alarm later
        // reach setSound with a null URI.
        if( predefinedTone.equals(Uri.parse("none")))
            predefinedTone = null;
        
        // Get the intent extras ...
        Bundle extras = intent.getExtras();
        // Without extras there is no action id, so nothing is shown and control drops to the final
        // wake-lock release.
        if (extras != null)
        {
            // getInt yields 0 when the key is absent, and BooleanIntentKey defaults to false.
            // Alarms re-armed by the snooze button carry only the row id, so they arrive here as
            // first alarms.
            int actionId = extras.getInt("Row_ID_Intent_Key");
            boolean secondAlarm = extras.getBoolean("BooleanIntentKey",false);

            AppHelper.logDebug(logTag,"actionId is [" + actionId + "]");
            // The whole goal list is loaded from storage on each alarm, and the action is looked
            // up by id in globalActions.actions. If no entry is found, handling ends after
            // releasing the lock.
            GoalList goalList = new GoalList(context).load(context);
            Action actionObject = goalList.globalActions.actions.get(actionId);
            if( actionObject == null )
            {
                AppHelper.logDebug(logTag,"actionObject is null with actionId " + actionId);
                if( wakeLock != null )
                    wakeLock.release();
                return;
            }
            else
            {
                AppHelper.logDebug(logTag,"actionObject is " + actionObject);
            }

            // Set and test the alarmName
            String alarmName = actionObject.alarmName;
            Uri alarmTone;
            // An alarmName of "0" counts the same as null: no per-action tone, so the global tone
            // is used. When a per-action file is named but not available, the bundled bell is used
            // instead of the global preference.
            if (alarmName != null && !alarmName.equals("0"))
            {
                // alarmName is set, there is a user request to override the default.
                // If the user wants this sound asset, go get it.
                if (helper.isAlarmFileAvailable(context, actionObject.alarmFile))
                    alarmTone = Uri.parse(actionObject.alarmFile);
                else
                    alarmTone = Uri.parse("android.resource://com.obnelix.dailysuccess/" + R.raw.bell);
            }
            else
            {
                // No unique alarm for this action, use the default global alarm
                alarmTone = predefinedTone;
            }

            // Determine if the action alarm-notification should be activated ...
            TodayState todayState = TodayState.getInstance(context,true);
            boolean isCompleted = actionObject.isStarted();
            boolean isScheduledForToday = actionObject.isScheduledFor(context, todayState);
            boolean isUserScheduled = actionObject.isScheduled;
            boolean isDeleted = (actionObject.deleted == 1);
            String alertText = actionObject.title;
            String note = actionObject.note;
            AppHelper.logDebug(logTag,"In onReceived > comp[" + isCompleted + "] sched[" + isUserScheduled + "]today[" + isScheduledForToday + "] deleted ["+ isDeleted + "]");

            // A notification is shown when the action is not started, is user-scheduled, is
            // scheduled for today and is not deleted. Separately, any floating action with
            // floatRemaining above 0.0 is shown regardless of those flags. For example, a floating
            // action with floatRemaining 0.5 and deleted == 1 still alerts.
            if( (isCompleted == false && isUserScheduled && isScheduledForToday && isDeleted == false) || (actionObject.floating && (actionObject.floatRemaining > 0.0)))
            {
                // Now do the alarm …
                AppHelper.logDebug(logTag, "Doing the alarm!");

                // Create an intent for the intermediate activity
                Intent activityIntent = new Intent(context, MainActivity.class);
                activityIntent.setClassName("com.obnelix.dailysuccess", "com.obnelix.dailysuccess.MainActivity");
                // Row_ID_Intent_Key and EditActionIdKey both carry the same action id for the
                // activity to read.
                activityIntent.putExtra("Edit_Key", "EDIT_EXISTING_NOTIF");
                activityIntent.putExtra("Row_ID_Intent_Key", actionId);
                activityIntent.putExtra("EditActionIdKey", actionId);

                // Build a PendingIntent for the back stack
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                // Add the entire back stack from the activity
                stackBuilder.addParentStack(MainActivity.class);
                // Finally add the intent
                stackBuilder.addNextIntent(activityIntent);
                // Get the pending intent containing the entire back stack
                PendingIntent pendingIntent = stackBuilder.getPendingIntent(actionId, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                // Create a PendingIntent for dismissing the notification
                Intent dismissIntent = new Intent(context, NotificationDismissedReceiver.class);
                // The whole Action travels as a Serializable extra, so the dismiss receiver can
                // call cancelAlert without reloading the goal list.
                dismissIntent.putExtra("SerializableIntentKey", actionObject);
                // PendingIntent identity ignores extras, so request code actionId keeps each
                // action's PendingIntent separate. For a repeat alarm of the same action,
                // FLAG_UPDATE_CURRENT replaces the earlier extras.
                PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, actionId, dismissIntent,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                // Create an intent for the completed button
                Intent completedButtonIntent = new Intent(context, NotificationButtonService.class);
                completedButtonIntent.setAction("NotifCompletedButton"); // Needed to differentiate between button presses
                completedButtonIntent.putExtra("Row_ID_Intent_Key", actionId);
                // getForegroundService matches the service, which calls startForeground at the
                // start of onStart.
                PendingIntent completedPendingIntent = PendingIntent.getForegroundService(context, actionId, completedButtonIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                // Create an intent for the snooze button
                Intent snoozeButtonIntent = new Intent(context, NotificationButtonService.class);
                snoozeButtonIntent.setAction("NotifSnoozeButton");     // Needed to differentiate between button presses
                snoozeButtonIntent.putExtra("Row_ID_Intent_Key", actionId);
                // The complete and snooze intents target the same service with the same request
                // code. Only their action strings stop them from matching as one PendingIntent, in
                // which case FLAG_UPDATE_CURRENT would let the later one overwrite the earlier.
                PendingIntent SnoozePendingIntent = PendingIntent.getForegroundService(context, actionId, snoozeButtonIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                // Create an intent for the snooze popup chooser button
                Intent snoozeChooseButtonIntent = new Intent(context, MainActivity.class);
                // This button opens MainActivity through its own task stack, not through the
                // button service.
                snoozeChooseButtonIntent.setAction("NotifSnoozeChooseButton");  // Needed to differentiate between button presses
                snoozeChooseButtonIntent.putExtra("SnoozeChooserIdKey", actionId);

                // Build a PendingIntent for the back stack
                stackBuilder = TaskStackBuilder.create(context);
                // Add the entire back stack from the activity
                stackBuilder.addParentStack(MainActivity.class);
                // Finally add the intent
                stackBuilder.addNextIntent(snoozeChooseButtonIntent);
                // Get the pending intent containing the entire back stack
                PendingIntent SnoozeChooserPendingIntent = stackBuilder.getPendingIntent(actionId, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                // Clean up button text
                String capitalized = context.getResources().getString(R.string.checkCaps);
                // The checkCaps text is lowercased and then given an uppercase first letter, so a
                // value like "DONE" becomes "Done". The substring calls below need a non-empty
                // string.
                capitalized = capitalized.toLowerCase();
                // This snooze length defaults to 10 and appears in the button label.
                // NotificationButtonService reads the same key as the number of minutes to delay.
                int length = AppHelper.getIntPref(context, "SnoozeLenghtKey", 10);
                String snooze = context.getResources().getString(R.string.snooze) + " " + length;

                String firstLetter = capitalized.substring(0, 1);
                String restOfString = capitalized.substring(1);
                capitalized = firstLetter.toUpperCase() + restOfString.toLowerCase();

                // A popup length of 0, the default, leaves the number off, so the label ends in "?
                // ". A length of 15 gives the snooze text followed by "? 15".
                length = AppHelper.getIntPref(context, "SnoozePopupLengthKey", 0);
                String optional = "";
                if (length != 0)
                    optional = String.valueOf(length);
                String snooze_popup = context.getResources().getString(R.string.snooze) + "? " + optional;

                // Build the notification
                String alertChannel = "AlertChannel_1";
                // Second alarms use AlertChannel_2 with low priority and no sound. First alarms
                // use AlertChannel_1 with high priority, the chosen tone and a ticker. The channel
                // created before notify uses the same id.
                if( secondAlarm == true )
                    alertChannel = "AlertChannel_2";
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, alertChannel);
                builder.setSmallIcon(R.drawable.checkbox_on_background7);
                builder.setContentTitle(alertText);
                if( note != null )
                    builder.setContentText(note);
                // The notification is not auto-cancelled, so tapping its content leaves it posted.
                // It goes away when the complete or snooze handler cancels it by action id, or
                // when the user dismisses it, which fires the delete intent.
                builder.setAutoCancel(false);
                builder.setContentIntent(pendingIntent);
                builder.setDeleteIntent(dismissPendingIntent);
                builder.setOngoing(false);

                AppHelper.logDebug(logTag, "NOTE is " + note);
                String notificationString = alertText;
                // The expanded text is the title, plus the note on a new line only when the note
                // is non-empty.
                if( note != null && note.isEmpty() == false )
                    notificationString = alertText + "\n" + note;

                builder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(notificationString));

                // Set notification behaviors based on a second alarm_clock or not.
                if( secondAlarm )
                {
                    builder.setPriority(Notification.PRIORITY_LOW)
                            .setSound(null);
                }
                else
                {
                    builder.setPriority(Notification.PRIORITY_HIGH)
                            .setSound(alarmTone,AudioManager.STREAM_NOTIFICATION)
                            .setTicker(alertText)
                    ;
                }

                // Add the action buttons
                builder.addAction(0, snooze, SnoozePendingIntent);
                builder.addAction(0, snooze_popup, SnoozeChooserPendingIntent);

                // Only actions of data type 0 get a complete button
                if (actionObject.dataType == ActionData.DATA_TYPE_BOOL)
                    builder.addAction(0, capitalized, completedPendingIntent);

                builder.setVibrate(new long[0]);

                // Dispatch the notification
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null)
                {
                    NotificationChannel ch;
                    if( secondAlarm )
                        ch = AppHelper.buildChannel(context, "AlertChannel_2");
                    else
                        ch = AppHelper.buildChannel(context, "AlertChannel_1");
                    // The channel is created just before notify so that the id the builder names
                    // exists. For an existing channel, Android keeps the user's sound and
                    // importance settings.
                    Notification notification = builder.build();
                    notificationManager.createNotificationChannel(ch);
                    AppHelper.logDebug(logTag, "Alerting now. " + notification);

                    // The notification id is the action id, the same id that
                    // NotificationButtonService and SetAlarmsService pass to cancel.
                    notificationManager.notify(actionId, notification);
                }

                // Mark the alert as active
                actionObject.setAlertActive(context,1);
            }
        }

        // Clean up
        if( wakeLock != null )
            wakeLock.release();
    }
}
