/*
 * Closes out a day's list as a foreground service. When the day-open flag is set, it works out the
 * date being reset. It skips the work if an automatic reset finds history for that date or the day
 * has no actions; otherwise it builds a ResetPlan, advances streaks and stores one reset row for
 * the date. It then flushes the database, may post a notification and reopens the day. Finally it
 * starts the widget, stats, reset-time and alarm services, broadcasts "ResetListComplete" and
 * stops itself.
 */
package com.obnelix.dailysuccess;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Calendar;

import app.flutter.AppHelper;

public class ResetListService extends Service {

	DatabaseHelper dataRepository;
	MyApp app;
	ActionList actionList = new ActionList();
	Object[] sortedIndexes;
	SharedPreferences preferences;
	Editor preferencesEditor;
	boolean skipReset = false;
	CalendarHelper calendar;

	@Override
	@SuppressWarnings("deprecation")
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		AppHelper.buildChannel(this, "BackgroundChannel");
		// OnBootReceiver starts this service with startForegroundService, which requires
		// startForeground to be called promptly, so it comes first.
		startForeground(1, AppHelper.buildForegroundNotification(this, "BackgroundChannel"));

		dataRepository = DatabaseHelper.getInstance(ResetListService.this);
		app = new MyApp(ResetListService.this);
		calendar = new CalendarHelper(ResetListService.this);
		calendar.init();
		Resources resources = getResources();
		String defaultTitle = resources.getString(R.string.resetTitle);
		String defaultMessage = resources.getString(R.string.resetMessage);
		preferences = getSharedPreferences("SharedPreferences", MODE_PRIVATE);

		// Highest priority index checked when deciding whether the day was empty; 0 by default.
		int intPriorityLimit = preferences.getInt("PrioirityKey",
				0);
		String strResetMessageTitle = preferences.getString(
				"ResetMessageTitleKey", defaultTitle);
		String strResetMessage = preferences.getString(
				"ResetMessageKey", defaultMessage);

		boolean autoBackupRequired = preferences.getBoolean(
				"autoBackupKey", true);

		boolean autoResetRequired = preferences.getBoolean(
				"AutomaticResetFlagKey", true);

		boolean resetNotification = preferences.getBoolean(
				"ShowResetMessageKey", true);

		// When this flag is false the whole reset is skipped, but the flush, notification,
		// reopening and service starts below still run.
		if (preferences.getBoolean("DayOpenFlagPreferenceKey", true)) {

			// With automatic reset on, the clock steps back 5 minutes so the date is the day that
			// just ended. A reset at 00:00:05 on the 10th records the 9th at 23:55:05. Otherwise 1
			// (or no extra, as from the daily alarm) keeps the date, 0 steps back one day, and any
			// other value leaves it unchanged.
			int intChangeAmount = intent.getIntExtra(
					"IntegerIntentKey", 1);
			ResetPlan resetPlan = new ResetPlan();
			// Stays 1 unless a counted priority has actions; it selects reset row type 1 or 2
			// below.
			int emptyDay = 1;
			if (autoResetRequired)
				calendar.calendar.add(Calendar.MINUTE, -5);
			else if (intChangeAmount == 1)
				;
			else if (intChangeAmount == 0)
				calendar.calendar.add(Calendar.DAY_OF_MONTH, -1);

			int resetMonth = calendar.calendar.get(Calendar.MONTH);
			int resetDay = calendar.calendar.get(Calendar.DAY_OF_MONTH);
			int resetYear = calendar.calendar.get(Calendar.YEAR);
			int dayOfWeek = calendar.calendar.get(Calendar.DAY_OF_WEEK);

			// skip the reset if an automatic reset finds history already
			// stored for the day, or if there are no actions

			if (autoResetRequired) {
				if (dataRepository.getHistory(resetMonth, resetDay, resetYear).items.size() > 0)
					skipReset = true;
			}
			ActionList al = dataRepository.getActionList(false, true, dayOfWeek);
			if (al.items.size() == 0) {
				skipReset = true;
			}

			if (!skipReset) {

				int countList[] = dataRepository.getDayCounts(dayOfWeek);
				// Counts are checked from index 0 through intPriorityLimit inclusive. With the
				// default limit 0 only countList[0] matters, and with limit 2 the first three
				// entries do, so countList needs at least limit + 1 entries.
				for (int i = 0; i <= intPriorityLimit; i++) {
					if (countList[i] > 0) {
						emptyDay = 0;
						break;
					}
				}

				// if the previous day was empty then carry forward, otherwise
				// carry over
				resetPlan = dataRepository.getResetPlan(dayOfWeek);
				// The plan receives the day's action ids in sorted order, and they are set before
				// build() is called.
				ArrayList<Integer> actionIds = new ArrayList<Integer>();
				ActionList pal = dataRepository.getActionList(false, true, dayOfWeek);

				Object[] sortedIds = pal.getSortedIndexes();
				for (int i = 0; i < pal.items.size(); i++) {
					actionIds.add(pal.items.get(sortedIds[i]).actionId);
				}
				resetPlan.actionIds = actionIds;
				resetPlan.build();
				// The list is fetched again, with the first argument true, for the streak pass.
				actionList = dataRepository.getActionList(true, true, dayOfWeek);

				sortedIndexes = actionList.getSortedIndexes();
				for (int i = 0; i < actionList.items.size(); i++) {
					ActionItem item = actionList.items.get(sortedIndexes[i]);
					// Only active actions of type 1 gain one streak step, each saved at once
					// through DatabaseHelper.updateAction.
					if (item.type == 1 && item.active) {
						item.streak++;
						DatabaseHelper.updateAction(item);
					}
				}

				if (emptyDay == 1) {
					// Deleting any row for the date before inserting keeps at most one reset row
					// per date; the two branches differ only in storing type 1 for an empty day
					// and 2 otherwise.
					if (dataRepository.findResetRow(resetMonth, resetDay, resetYear) != -1) {
						dataRepository.deleteResetRow(resetMonth, resetDay, resetYear);
					}
					dataRepository.insertResetRow(resetMonth, resetDay, resetYear,
							1, resetPlan.hits,
							resetPlan.misses);
				} else {
					if (dataRepository.findResetRow(resetMonth, resetDay, resetYear) != -1) {
						dataRepository.deleteResetRow(resetMonth, resetDay, resetYear);
					}
					dataRepository.insertResetRow(resetMonth, resetDay, resetYear,
							2, resetPlan.hits, resetPlan.misses);
				}
			}
		}

		// These run whether or not a reset happened.
		dataRepository.flushChanges();
		dataRepository.saveActionStates();

		if (resetNotification) {

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			int icon = R.drawable.green_check;
			// The stored message fills the ticker and body, and the stored title becomes the
			// notification title. FLAG_ONE_SHOT lets the tap intent fire once, and id 0 replaces a
			// RemindUseService notification.
			CharSequence title = strResetMessage;
			CharSequence text = strResetMessageTitle;

			Intent notificationIntent = new Intent(this, MainActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

			AppHelper.buildChannel(this, "AlertChannel_2");
			Notification notification = new NotificationCompat.Builder(this, "AlertChannel_2")
					.setSmallIcon(icon).setTicker(title).setContentTitle(text)
					.setContentText(strResetMessage).setContentIntent(contentIntent)
					.setAutoCancel(true).build();
			notificationManager.notify(0, notification);
		}

		// reopen the day and resume syncing
		preferencesEditor = preferences.edit();
		preferencesEditor.putBoolean("DayOpenFlagPreferenceKey", true);
		preferencesEditor.putBoolean("DbSyncPause", false);
		// commit writes synchronously, so both flags are stored before the services below are
		// started.
		preferencesEditor.commit();

		Context context = getApplicationContext();
		ComponentName cn2 = new ComponentName(context,
				WidgetProvider_2x2.class);
		ComponentName cn3 = new ComponentName(context,
				WidgetProvider_2x3.class);
		ComponentName cn4 = new ComponentName(context,
				WidgetProvider_2x4.class);
		ComponentName cn5 = new ComponentName(context,
				WidgetProvider_3x4.class);
		ComponentName cn6 = new ComponentName(context,
				WidgetProvider_res.class);
		int[] w2 = AppWidgetManager.getInstance(context).getAppWidgetIds(cn2);
		int[] w3 = AppWidgetManager.getInstance(context).getAppWidgetIds(cn3);
		int[] w4 = AppWidgetManager.getInstance(context).getAppWidgetIds(cn4);
		int[] w5 = AppWidgetManager.getInstance(context).getAppWidgetIds(cn5);
		int[] w6 = AppWidgetManager.getInstance(context).getAppWidgetIds(cn6);
				
		// Ids from all five widget provider classes are merged into one array, so a single update
		// request covers the widgets of all five.
		int allSizeIds[] = MyApp.mergeIds(w2, w3);
		allSizeIds = MyApp.mergeIds(allSizeIds, w4);
		allSizeIds = MyApp.mergeIds(allSizeIds, w5);
		allSizeIds = MyApp.mergeIds(allSizeIds, w6);
		
		Intent intentWidget;
		// API 11 and later use the scrollable widget service and older devices use the plain one,
		// with the same ids and action.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intentWidget = new Intent(context, UpdateScrollableWidgetService.class);
			intentWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allSizeIds);
		} else {
			intentWidget = new Intent(ResetListService.this, UpdateWidgetService.class);
			intentWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allSizeIds);
		}

		intentWidget.setAction("BUTTON_UPDATE_LAUNCHER");
		startService(intentWidget);

		// No Calendar extra is passed, so RefreshStatsService takes the date from a fresh
		// CalendarHelper.
		Intent syncIntent = new Intent(ResetListService.this,
				RefreshStatsService.class);
		startService(syncIntent);

		Intent calAlarm = new Intent(ResetListService.this,
				SetResetTimeService.class);
		startService(calAlarm);

		Intent setAlarms = new Intent(ResetListService.this,
				SetAlarmsService.class);
		startService(setAlarms);
		
		if (autoBackupRequired) DatabaseHelper.markAutomaticReset(0);

		// Local listeners registered for "ResetListComplete" learn that the reset finished, and
		// then the service stops itself.
		Intent localIntent = new Intent("ResetListComplete");
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.sendBroadcast(localIntent);
		
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
