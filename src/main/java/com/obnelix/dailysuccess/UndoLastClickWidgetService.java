/*
 * Handles the widget's undo tap as a foreground service: it posts a notification on the background
 * channel first, then works in onStart against the database and MyApp preferences, and ends with
 * stopSelf. When no last check is recorded (id -1), nothing is changed, synced or shown.
 */
package com.obnelix.dailysuccess;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.obnelix.dailysuccess.DataSync.DBSyncService;

import app.flutter.AppHelper;

/**
 * Reverts the last widget check, requests a sync, refreshes the home screen widgets (while any of
 * the five providers has one: the redraw covers the older providers' widgets) and stops.
 */
public class UndoLastClickWidgetService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		AppHelper.buildChannel(this, "BackgroundChannel");
		// A service launched through getForegroundService must enter the foreground quickly, so
		// this comes before any database work.
		startForeground(1, AppHelper.buildForegroundNotification(this, "BackgroundChannel"));

		context = this;

		database = DatabaseHelper.getInstance(context);
		app = new MyApp(context);

		int undoId = app.getLastCheckedId(0, 0);
		if (undoId != -1) {
			int state = database.getCheckState(undoId);
			String name = database.getTaskName(undoId);

			// States 1 and 2 both become 0, and any other state becomes 1; for example, a task in
			// state 2 goes back to 0 and a task in state 0 becomes 1.
			boolean complete = true;
			if (state == 1 || state == 2)
				complete = false;

			DatabaseHelper.setCheckState(undoId, complete ? 1 : 0);

			Intent serviceIntent = new Intent(this, DBSyncService.class);
			serviceIntent.putExtra("IntegerIntentKey", 1);
			// Extra value 1 is passed to DBSyncService after the local state change so the sync
			// sees the reverted value.
			startService(serviceIntent);

			// Removes the stored last check once it has been reverted.
			app.clearPreference("LastCheckKey");

			ComponentName name2x2 = new ComponentName(context, WidgetProvider_2x2.class);
			ComponentName name2x3 = new ComponentName(context, WidgetProvider_2x3.class);
			ComponentName name2x4 = new ComponentName(context, WidgetProvider_2x4.class);
			ComponentName name3x4 = new ComponentName(context, WidgetProvider_3x4.class);
			ComponentName nameResizable = new ComponentName(context, WidgetProvider_res.class);

			int[] ids2x2 = AppWidgetManager.getInstance(context).getAppWidgetIds(name2x2);
			int[] ids2x3 = AppWidgetManager.getInstance(context).getAppWidgetIds(name2x3);
			int[] ids2x4 = AppWidgetManager.getInstance(context).getAppWidgetIds(name2x4);
			int[] ids3x4 = AppWidgetManager.getInstance(context).getAppWidgetIds(name3x4);
			int[] idsResizable = AppWidgetManager.getInstance(context).getAppWidgetIds(nameResizable);

			// Merges the ids of all five providers into one array; an empty result is turned into
			// null so no refresh service is started.
			int[] widgetIds = MyApp.concatArrays(ids2x2, ids2x3);
			widgetIds = MyApp.concatArrays(widgetIds, ids2x4);
			widgetIds = MyApp.concatArrays(widgetIds, ids3x4);
			widgetIds = MyApp.concatArrays(widgetIds, idsResizable);

			if (widgetIds.length <= 0)
				widgetIds = null;

			if (widgetIds != null) {
				// On Honeycomb and later the scrollable service is used; it takes its ids from
				// MyApp.getWidgetIds rather than from this extra.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

					Intent updateIntent = new Intent(context, UpdateScrollableWidgetService.class);
					updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
					context.startService(updateIntent);
				} else {

					Intent updateIntent = new Intent(context, UpdateWidgetService.class);
					updateIntent.setAction("BUTTON_UPDATE_LAUNCHER");
					updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
					context.startService(updateIntent);
				}
			}

			// The task name was read before the state change and is quoted in the confirmation.
			MyApp.showMessage("\'" + name + "\' recovered");
		}

		stopSelf();
	}

	/**
	 * Assigned again on every onStart.
	 */
	Context context;
	DatabaseHelper database;
	MyApp app;
}
