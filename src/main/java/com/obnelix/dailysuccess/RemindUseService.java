/*
 * When started, counts the selected day's actions that have status 0 or status 2. If together they
 * make up the list's total, it posts a notification that opens MainActivity. The notification text
 * shows the success streak when it is nonzero and a default prompt otherwise.
 */
package com.obnelix.dailysuccess;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

import app.flutter.AppHelper;

public class RemindUseService extends Service {
	MyApp app;
	DatabaseHelper dataRepository;
	CalendarHelper calendar;

	@Override
	@SuppressWarnings("deprecation")
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		dataRepository = DatabaseHelper.getInstance(RemindUseService.this);
		app = new MyApp(RemindUseService.this);
		calendar = new CalendarHelper();
		calendar.selectedDate = MyApp.getSelectedDate();
		calendar.init();
		int intDayOfWeek = calendar.calendar.get(Calendar.DAY_OF_WEEK);

		// are all of the day's actions either pending or done? If yes then
		// prepare a completion notification
		int intSuccessStreak = 0;
		int i = 0;
		int j = 0;

		ActionList actionList = dataRepository.getActionList(false, true, intDayOfWeek);
		actionList.sort();
		// Both counters are reset in the loop headers; walking through order[] changes only the
		// visiting order, not the counts.
		for (i = 0, actionList.pendingCount = 0; i < actionList.items.size(); i++) {
			if (actionList.items.get(actionList.order[i]).status == 0)
				actionList.pendingCount++;
		}

		for (j = 0, actionList.doneCount = 0; j < actionList.items.size(); j++) {
			if (actionList.items.get(actionList.order[j]).status == 2)
				actionList.doneCount++;
		}

		intSuccessStreak = dataRepository.getStreak();
		// With 5 actions, 3 pending and 2 done pass this test; any action with another status
		// leaves the sum short, and no notification is posted.
		if (actionList.totalCount == (actionList.pendingCount + actionList.doneCount)) {
			// all done
			int icon = R.drawable.green_check;
			Intent intentLaunch = new Intent(RemindUseService.this,
					MainActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(
					RemindUseService.this, 0, intentLaunch, PendingIntent.FLAG_IMMUTABLE);

			CharSequence titleLaunch = RemindUseService.this
					.getString(R.string.makeListAHabit);
			CharSequence textLaunch = RemindUseService.this
					.getString(R.string.useItEveryDay);
			// A streak of 0 keeps the useItEveryDay text.
			if (intSuccessStreak != 0) {
				textLaunch = RemindUseService.this
						.getString(R.string.successStreakText)
						+ ": "
						+ intSuccessStreak;
			}

			AppHelper.buildChannel(this, "AlertChannel_2");
			// Posting with id 0, the same id ResetListService uses, replaces any reset
			// notification still showing.
			Notification notification = new NotificationCompat.Builder(this, "AlertChannel_2")
					.setSmallIcon(icon).setTicker(titleLaunch).setContentTitle(titleLaunch)
					.setContentText(textLaunch).setContentIntent(contentIntent)
					.setDefaults(Notification.DEFAULT_VIBRATE).setAutoCancel(true).build();
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(0, notification);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
