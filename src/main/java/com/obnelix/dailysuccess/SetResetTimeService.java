/*
 * Schedules or cancels a daily wake-up alarm that starts ResetListService at the reset hour stored
 * in the database, depending on the automatic-reset preference. It then cancels any pending
 * RemindUseService alarm and stops itself. All work happens inside one onStart call, and nothing
 * is kept between starts.
 */
package com.obnelix.dailysuccess;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.Calendar;

public class SetResetTimeService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		DatabaseHelper database = DatabaseHelper.getInstance(this);
		SharedPreferences preferences = getSharedPreferences("SharedPreferences", MODE_PRIVATE);

		int resetHour = database.getResetHour();

		boolean automatic = true;
		// The flag defaults to true when the key has never been saved, so a fresh install gets the
		// daily alarm.
		automatic = preferences.getBoolean("AutomaticResetFlagKey", automatic);

		Intent i = new Intent(this, ResetListService.class);
		// Request code 0, the same flags and the same explicit intent give an equal PendingIntent
		// on every run, so the cancel calls below reach an alarm set by an earlier run.
		PendingIntent operation = PendingIntent.getForegroundService(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmmanager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		if (automatic) {
			Calendar calendar = Calendar.getInstance();

			int currenthour = calendar.get(Calendar.HOUR_OF_DAY);

			// Picks today if the reset hour has not yet been reached, and tomorrow otherwise; with
			// resetHour 4, 02:30 gives today at 04:00 and 10:15 gives tomorrow at 04:00.
			calendar.add(Calendar.DATE, (currenthour >= 0 && currenthour < resetHour) ? 0 : 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.add(Calendar.HOUR_OF_DAY, resetHour);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);

			// Cancelling first replaces any earlier alarm rather than leaving two alarms with
			// different start times.
			alarmmanager.cancel(operation);
			alarmmanager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, operation);
		} else {
			alarmmanager.cancel(operation);
		}

		i = new Intent(this, RemindUseService.class);
		operation = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_IMMUTABLE);

		int hour = 12;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR_OF_DAY, hour);

		// Any pending use reminder is only cancelled here
		alarmmanager.cancel(operation);

		// The service only runs this one-off scheduling, so it stops as soon as the alarms are
		// set.
		stopSelf();
	}
}
