/*
 * On shutdown, stores the current time in milliseconds under "shutdownTimeStampKey" in the private
 * "SharedPreferences" file; OnBootReceiver later compares this value with the reset time.
 */
package com.obnelix.dailysuccess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.TimeZone;

public class OnShutdownReceiver extends BroadcastReceiver {
	
	@Override public void onReceive(Context context, Intent intent) {
		MyApp dailySuccess = new MyApp(context);
		TimeZone tz = TimeZone.getTimeZone("UTC");
		Calendar gc = Calendar.getInstance(tz);
		// Epoch milliseconds do not depend on the calendar's time zone, so choosing UTC does not
		// change the stored number.
		long timeShutdown = gc.getTimeInMillis();
		MyApp.preferences = MyApp.appContext.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE); 
		dailySuccess.preferencesEditor = MyApp.preferences.edit();
		dailySuccess.preferencesEditor.putLong("shutdownTimeStampKey", timeShutdown);
		dailySuccess.preferencesEditor.apply();
 	}
}
