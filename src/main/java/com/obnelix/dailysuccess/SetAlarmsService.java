/*
 * Reschedules the alarms returned by the database as a foreground service. Each row that is both
 * enabled and scheduled gets an RTC_WAKEUP alarm at its parsed time, aimed at
 * AlarmBroadcastReceiver; every other row has its alarm cancelled. When automatic reset is on, the
 * service then starts SetResetTimeService, and it stops itself when done.
 */
package com.obnelix.dailysuccess;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;

import java.util.Calendar;

import app.flutter.AppHelper;

public class SetAlarmsService extends Service {
	
	DatabaseHelper dataRepository;
	SharedPreferences preferences;
	boolean automaticReset;

	@Override
	@SuppressLint("NewApi")
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
		AppHelper.buildChannel(this, "BackgroundChannel");
		startForeground(1, AppHelper.buildForegroundNotification(this, "BackgroundChannel"));
		dataRepository = DatabaseHelper.getInstance(SetAlarmsService.this);
		// get a handle to the Alarm Manager system service
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent alarmReceiverIntent = new Intent(SetAlarmsService.this,
				AlarmBroadcastReceiver.class);
		
		// retrieve all alarms
		Cursor cursor = dataRepository.getAlarms();
		// On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
		// runs.
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			String action = cursor.getString(cursor.getColumnIndex("action"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
			boolean enabled = (cursor.getInt(cursor.getColumnIndex("enabled")) == 1);
			boolean schedule = (cursor.getInt(cursor.getColumnIndex("schedule")) == 1);

			// One intent object is reused, so this extra is overwritten for each row. Extras alone
			// do not tell PendingIntents apart, so the row id used as request code keeps each
			// row's PendingIntent distinct and lets cancel find the same alarm.
			alarmReceiverIntent.putExtra("Row_ID_Intent_Key", id);
			PendingIntent attachedAlarmReceiverIntent = PendingIntent
					.getBroadcast(SetAlarmsService.this, id,
							alarmReceiverIntent, PendingIntent.FLAG_IMMUTABLE);

			if (enabled && schedule) {
				Calendar cal = DatabaseHelper.parseTime(time);
				// The alarm is cancelled before rescheduling. From API 19, setExact fires once at
				// the exact time, while older devices get a daily repeating alarm.
				alarmManager.cancel(attachedAlarmReceiverIntent); // cancel to
																	// be safe
				// Schedule the alarm!
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					alarmManager.setExact(AlarmManager.RTC_WAKEUP,
							cal.getTimeInMillis(), attachedAlarmReceiverIntent);
			    } else {
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
							cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
							attachedAlarmReceiverIntent);
				}
			}
			else
				alarmManager.cancel(attachedAlarmReceiverIntent);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		preferences = getSharedPreferences("SharedPreferences",
				MODE_PRIVATE);
		automaticReset = preferences.getBoolean(
				"AutomaticResetFlagKey", true);

		if (automaticReset) {
			Intent setResetTimeIntent = new Intent(SetAlarmsService.this,
					SetResetTimeService.class);
			startService(setResetTimeIntent);
		}

		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
