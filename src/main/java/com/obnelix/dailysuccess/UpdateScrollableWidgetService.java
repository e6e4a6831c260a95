/*
 * Redraws the scrollable home-screen widgets in a single synchronous onStart call. It reads
 * display preferences, the percent thresholds and today's remaining counts into one RemoteViews:
 * header colour, counter text and background shape. For each widget id it then attaches the list
 * adapter and click intents for the header, list items, undo and refresh, and pushes the view. The
 * same RemoteViews object is reused for every widget, so each widget receives all settings applied
 * up to its turn. onStart ends with stopSelf, and onDestroy quits the worker thread that onStart
 * started.
 */
package com.obnelix.dailysuccess;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.obnelix.dailysuccess.DataSync.DBSyncService;

import java.util.Calendar;

import app.flutter.AppHelper;

/**
 * Builds one scrollable widget view from the settings and today's counts, then pushes it to every
 * placed widget of the older providers (2x2 to 3x4) and stops.
 */
public class UpdateScrollableWidgetService extends Service {

	DatabaseHelper database;
	MyApp app;
	Settings settings;

	Resources resources;

	int[] widgetIds;

	/**
	 * Static, so shared by all instances; each onStart replaces the thread and handler, and
	 * onDestroy quits the thread last stored.
	 */
	private static HandlerThread workerThread;

	private static Handler workerHandler;

	int lowPercent;
	int highPercent;
	CalendarHelper statsCalculator;

	float textSize;

	AppWidgetManager widgetManager;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		AppHelper.buildChannel(this, "BackgroundChannel");
		startForeground(1, AppHelper.buildForegroundNotification(this, "BackgroundChannel"));

		database = DatabaseHelper.getInstance(this);
		app = new MyApp(this);
		settings = app.getSettings();

		// The ids come from MyApp, not from the starting intent, so an EXTRA_APPWIDGET_IDS sent by
		// callers is not read here.
		widgetIds = MyApp.getWidgetIds();

		boolean sync = MyApp.getBooleanPreference("SyncKey", false);

		resources = getResources();

		workerThread = new HandlerThread("MyWidgetProvider-worker");
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());

		RemoteViews widgetView = new RemoteViews(getPackageName(), R.layout.widgetlayout);

		SharedPreferences preferences = getSharedPreferences("SharedPreferences", MODE_PRIVATE);

		int priority = 0;
		// The priority level widens the remaining count below: 0 counts only high tasks, 1 adds
		// medium, and 2 or more adds low.
		priority = preferences.getInt("PrioirityKey", priority);

		boolean showPercent = true;
		showPercent = preferences.getBoolean("OvalIndicatorModePreferenceKey", showPercent);

		// The header and counter are both drawn 3 points below this size, so the default 20 gives
		// 17.
		textSize = 20.0f;
		textSize = preferences.getFloat("WidgetTextSizeKey", textSize);

		boolean privateMode = false;
		privateMode = preferences.getBoolean("PrivateModePreferencesKey", privateMode);

		// Thresholds come from the database rather than shared preferences, with defaults of 80
		// and 60 percent.
		highPercent = database.getIntPreference("StatsHighPrefKey", 80);
		lowPercent = database.getIntPreference("StatsLowPrefKey", 60);

		statsCalculator = new CalendarHelper(this);
		statsCalculator.today = MyApp.getToday(this);
		statsCalculator.calculate();

		// The weekday of the helper's calendar, read after calculate, selects which day's task
		// counts are fetched.
		int dayOfWeek = statsCalculator.calendar.get(Calendar.DAY_OF_WEEK);

		float headerTextSize = textSize - 3.0f;
		widgetView.setFloat(R.id.appTitle, "setTextSize", headerTextSize);

		if (privateMode) {
			widgetView.setViewVisibility(R.id.privateIndicator, View.VISIBLE);
		} else {
			widgetView.setViewVisibility(R.id.privateIndicator, View.GONE);
		}

		// The undo button appears only while a last checked task id is stored.
		if (app.getLastCheckedId(0, 0) != -1) {
			widgetView.setViewVisibility(R.id.undoButton, View.VISIBLE);
		} else {
			widgetView.setViewVisibility(R.id.undoButton, View.GONE);
		}

		// Index 0 is the high count, 1 the medium count and 2 the low count.
		int counts[] = database.getRemainingCounts(dayOfWeek);

		int highCount = counts[0];
		int midCount = counts[1];
		int lowCount = counts[2];

		int allRemaining;

		// With counts {2,3,4}, priority 0 gives 2, priority 1 gives 5 and priority 2 gives 9; once
		// no high task remains, the result is medium plus low whatever the priority, so {0,3,4}
		// gives 7.
		if (highCount > 0) {
			allRemaining = highCount;
			if (priority > 0)
				allRemaining += midCount;
			if (priority >= 2)
				allRemaining += lowCount;
		} else
			allRemaining = midCount + lowCount;

		if (showPercent) {

			AdConfig adConfig = new AdConfig();
			adConfig.init();

			double percent = MyApp.getCompletionPercent(this);

			// The percent is truncated, not rounded, so 72.9 is shown as "72%".
			widgetView.setTextViewText(R.id.remainingCount, (int) percent + "%");

			// With the default thresholds (low 60, high 80), 85% gives the high shape, 72% the
			// medium one, 40% the low one with white text.
			if (percent >= highPercent) {
				widgetView.setInt(R.id.remainingCount, "setBackgroundResource", R.drawable.high_percent_shape);
				widgetView.setTextColor(R.id.remainingCount, resources.getColor(R.color.BLACK));
			} else if (percent >= lowPercent && percent < highPercent) {
				widgetView.setInt(R.id.remainingCount, "setBackgroundResource", R.drawable.medium_percent_shape);
				widgetView.setTextColor(R.id.remainingCount, resources.getColor(R.color.BLACK));
			} else {
				widgetView.setInt(R.id.remainingCount, "setBackgroundResource", R.drawable.low_percent_shape);
				widgetView.setTextColor(R.id.remainingCount, resources.getColor(R.color.WHITE));
			}
		} else
			widgetView.setTextViewText(R.id.remainingCount, String.valueOf(allRemaining));

		float numberTextSize = textSize - 3.0f;
		widgetView.setFloat(R.id.remainingCount, "setTextSize", numberTextSize);

		// The header colour follows the highest priority that still has tasks; the medium case
		// leaves the title colour as the layout defines it, because the RemoteViews is new on each
		// start.
		if (highCount > 0) {
			widgetView.setInt(R.id.headerLayout, "setBackgroundResource", R.drawable.high_priority_widget_header_shape);
			widgetView.setTextColor(R.id.appTitle, resources.getColor(R.color.WHITE));
		} else if (midCount > 0) {
			widgetView.setInt(R.id.headerLayout, "setBackgroundResource", R.drawable.mid_priority_widget_header_shape);
		} else if (lowCount > 0) {
			widgetView.setInt(R.id.headerLayout, "setBackgroundResource", R.drawable.low_priority_widget_header_shape);
			widgetView.setTextColor(R.id.appTitle, resources.getColor(R.color.BLACK));
		} else {
			widgetView.setInt(R.id.headerLayout, "setBackgroundResource", R.drawable.all_done_widget_header_shape);
			widgetView.setTextColor(R.id.appTitle, resources.getColor(R.color.BLACK));
		}

		// Any colour not listed keeps the white shape, and BACK_BLACK and BLACK share the black
		// shape.
		int backgroundShapeId = R.drawable.widgetshape_white;

		int backgroundColor = settings.backgroundColor;

		switch (backgroundColor) {

		case (R.color.WHITE):
			backgroundShapeId = R.drawable.widgetshape_white;
			break;
		case (R.color.RED):
			backgroundShapeId = R.drawable.widgetshape_red;
			break;
		case (R.color.YELLOW):
			backgroundShapeId = R.drawable.widgetshape_yellow;
			break;
		case (R.color.BLUE):
			backgroundShapeId = R.drawable.widgetshape_blue;
			break;
		case (R.color.GREEN):
			backgroundShapeId = R.drawable.widgetshape_green;
			break;
		case (R.color.GRAY):
			backgroundShapeId = R.drawable.widgetshape_gray;
			break;
		case (R.color.PURPLE):
			backgroundShapeId = R.drawable.widgetshape_purple;
			break;
		case (R.color.ORANGE):
			backgroundShapeId = R.drawable.widgetshape_orange;
			break;
		case (R.color.BACK_BLACK):
		case (R.color.BLACK):
			backgroundShapeId = R.drawable.widgetshape_black;
			break;
		case (R.color.TRANSPARENT):
			backgroundShapeId = R.drawable.widgetshape_transparent;
			break;
		case (R.color.SEMI_WHITE):
			backgroundShapeId = R.drawable.widgetshape_semi_white;
			break;
		case (R.color.SEMI_RED):
			backgroundShapeId = R.drawable.widgetshape_semi_red;
			break;
		case (R.color.SEMI_YELLOW):
			backgroundShapeId = R.drawable.widgetshape_semi_yellow;
			break;
		case (R.color.SEMI_BLUE):
			backgroundShapeId = R.drawable.widgetshape_semi_blue;
			break;
		case (R.color.SEMI_GREEN):
			backgroundShapeId = R.drawable.widgetshape_semi_green;
			break;
		case (R.color.SEMI_GRAY):
			backgroundShapeId = R.drawable.widgetshape_semi_gray;
			break;
		case (R.color.SEMI_PURPLE):
			backgroundShapeId = R.drawable.widgetshape_semi_purple;
			break;
		case (R.color.SEMI_ORANGE):
			backgroundShapeId = R.drawable.widgetshape_semi_orange;
			break;
		case (R.color.SEMI_BLACK):
			backgroundShapeId = R.drawable.widgetshape_semi_black;
			break;
		}

		widgetView.setInt(R.id.widgetImageBackground, "setBackgroundResource", backgroundShapeId);

		// Without ids, nothing is pushed, but the service still stops itself.
		if (widgetIds != null && widgetIds.length > 0)

			for (int widgetId : widgetIds) {

				Intent listIntent = new Intent(UpdateScrollableWidgetService.this, UpdateWidgetListViewService.class);
				listIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				// The second setAction replaces the first, so each adapter intent carries a
				// timestamped action.
				listIntent.setAction("UPDATE_WIDGET");
				listIntent.setAction("actionstring" + System.currentTimeMillis());
				// The intent's own URI as data makes every adapter intent distinct
				listIntent.setData(Uri.parse(listIntent.toUri(Intent.URI_INTENT_SCHEME)));
				// UpdateWidgetListViewService receives this intent and builds the rows for the
				// list.
				widgetView.setRemoteAdapter(widgetId, R.id.listViewr, listIntent);
				widgetView.setEmptyView(R.id.listViewr, R.id.emptyView);

				Intent headerClickIntent = new Intent(UpdateScrollableWidgetService.this, MainActivity.class);
				headerClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				headerClickIntent.setData(Uri.parse(headerClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
				// Request code 0 is shared, but the data URI contains this widget's id extra, so
				// each widget gets its own PendingIntent.
				PendingIntent headerClickPendingIntent = PendingIntent.getActivity(UpdateScrollableWidgetService.this, 0, headerClickIntent, PendingIntent.FLAG_IMMUTABLE);
				widgetView.setOnClickPendingIntent(R.id.headerLayout, headerClickPendingIntent);

				Intent intentTemplate = new Intent(UpdateScrollableWidgetService.this, HandleWidgetClickService.class);
				intentTemplate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
				// The data comes from the service's own starting intent, so every widget shares
				// this PendingIntent, and FLAG_UPDATE_CURRENT refreshes its ids extra on each
				// pass.
				intentTemplate.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
				// The template must be mutable so that each row's fill-in intent can be merged
				// into it when a list item is tapped.
				PendingIntent templatePendingIntent = PendingIntent.getForegroundService(UpdateScrollableWidgetService.this, 0, intentTemplate, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
				widgetView.setPendingIntentTemplate(R.id.listViewr, templatePendingIntent);

				Intent undoClickIntent = new Intent(UpdateScrollableWidgetService.this, UndoLastClickWidgetService.class);
				undoClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
				undoClickIntent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
				PendingIntent undoClickPendingIntent = PendingIntent.getForegroundService(UpdateScrollableWidgetService.this, 0, undoClickIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
				widgetView.setOnClickPendingIntent(R.id.undoButton, undoClickPendingIntent);

				// The refresh icon exists only while the sync preference is on; its tap starts
				// DBSyncService with extras 0 and false.
				if (sync) {

					widgetView.setViewVisibility(R.id.refreshIcon, View.VISIBLE);

					Intent dbIntent = new Intent(UpdateScrollableWidgetService.this, DBSyncService.class);

					Bundle bundle = new Bundle();
					bundle.putInt("IntegerIntentKey", 0);
					bundle.putBoolean("BooleanIntentKey", false);
					dbIntent.putExtras(bundle);

					// Borrowing the header intent's URI gives each widget a distinct refresh
					// PendingIntent.
					dbIntent.setData(Uri.parse(headerClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
					PendingIntent refreshPendingIntent = PendingIntent.getForegroundService(UpdateScrollableWidgetService.this, 0, dbIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
					widgetView.setOnClickPendingIntent(R.id.refreshIcon, refreshPendingIntent);
				} else {

					widgetView.setViewVisibility(R.id.refreshIcon, View.GONE);
				}

				widgetManager = AppWidgetManager.getInstance(getApplicationContext());
				// updateAppWidget replaces the widget's whole view with the one built so far.
				widgetManager.updateAppWidget(widgetId, widgetView);
			}

		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Quits the thread created by the most recent onStart.
		workerThread.quit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
