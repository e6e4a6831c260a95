package com.obnelix.dailysuccess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

// Once the Android device restarts, this receiver resets the list if a reset time passed while the device was off
// also starts the Alarm service

public class OnBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// MyApp is constructed so its static state exists before the preference getters below run.
		new MyApp(context); // for initialization
		context.startForegroundService(new Intent(context, SetAlarmsService.class));

		if (MyApp.getBooleanPref("AutomaticResetFlagKey", true)) {
			TimeZone tz = TimeZone.getTimeZone("UTC");
			Calendar nowCal = Calendar.getInstance(tz);
			long timeNow = nowCal.getTimeInMillis();
			long timeShutdown = MyApp
					.getLongPref("shutdownTimeStampKey");
			Calendar shutdownCal = Calendar.getInstance(tz);
			shutdownCal.setTimeInMillis(timeShutdown);
			// The reset time uses the device time zone, since the reset hour is local clock time.
			// Epoch millis still compare directly with the UTC values. With reset hour 4 this is
			// today at 04:00:05 local.
			Calendar resetCal = Calendar.getInstance(); // Set reset time to
														// preference value
			resetCal.set(Calendar.HOUR_OF_DAY, MyApp.getResetHour(context));
			resetCal.set(Calendar.MINUTE, 0);
			resetCal.set(Calendar.SECOND, 5); // secs past zero we schedule alarm for
			long timeReset = resetCal.getTimeInMillis();
			// For a shutdown at 22:00 and a boot at 06:00 the next day, this gives 8.
			long hoursPastSinceShutdown = TimeUnit.MILLISECONDS.toHours(Math.abs(timeNow - timeShutdown));

			// do a reset if between shutdown and now, there was a reset time
			// and phone was off for less than 24 hours
			if (timeShutdown < timeReset && timeReset < timeNow && hoursPastSinceShutdown < 24) {
				Intent i = new Intent(context, ResetListService.class);
				// With automatic reset off, 0 makes ResetListService step the date back one day.
				i.putExtra("IntegerIntentKey", 0);
				context.startForegroundService(i);
			}

		}

	}
}
