/*
 * Recomputes per-action statistics on IntentService's worker thread and writes one row per action
 * into the stats table. Database sync is paused while the rows are written. The service then sets
 * the selected date from the intent's Calendar extra or the current CalendarHelper date, resumes
 * sync, notifies listeners and starts DBSyncService. A caller that passes "FromEditAction" also
 * gets a local broadcast of that name once the work is done.
 */
package com.obnelix.dailysuccess;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.obnelix.dailysuccess.DataSync.DBSyncService;

import java.util.Calendar;

public class RefreshStatsService extends IntentService {

	MyApp app;
	DatabaseHelper dataRepository;

	public RefreshStatsService(String name) {
		super(name);
	}

	public RefreshStatsService() {
		super("RefreshStatsService");
	}

	@Override
	@SuppressLint("UseSparseArrays")
	protected void onHandleIntent(Intent intent) {

		app = new MyApp(RefreshStatsService.this);
		app.setFlag("DbSyncPause", true);

		dataRepository = DatabaseHelper
				.getInstance(RefreshStatsService.this);

		ActionRecord action;
		HistoricalStats stats = new HistoricalStats();
		// The number of days comes from R.array.historicalLimitValues, indexed by the stored
		// "ListLimitKey" position with 3 as the default; the stored index must lie inside that
		// array.
		int statsDays = DatabaseHelper.context.getResources().getIntArray(
				R.array.historicalLimitValues)[DatabaseHelper.context
				.getSharedPreferences("SharedPreferences",
						Context.MODE_PRIVATE).getInt(
						"ListLimitKey",
						3)];
		stats = dataRepository.getHistoricalStats(statsDays);
		Object[] keys = stats.getKeys();
		if (keys.length > 0) {
			for (int i = 0; i < keys.length; i++) {
				int key = (Integer) keys[i];
				// The hit ratio is computed in double and truncated: 7 hits out of 9 gives 77.7…,
				// stored as 77.
				stats.records.get(key).percent = (int) ((double) stats.records.get(key).hit
						/ stats.records.get(key).count * 100);
				action = stats.records.get(key);

				// store the stats row of the action, replacing any existing one
				ContentValues values = new ContentValues();
				values.put("actionid", key);
				values.put("count", action.count);
				values.put("hit", action.hit);
				values.put("miss", action.miss);
				values.put("percent", action.percent);
				values.put("first_month", action.firstMonth);
				values.put("first_day", action.firstDay);
				values.put("first_year", action.firstYear);
				values.put("last_month", action.lastMonth);
				values.put("last_day", action.lastDay);
				values.put("last_year", action.lastYear);
				dataRepository.getDatabase().insertWithOnConflict("stats", null,
						values, SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
		
		Calendar calendar = null;
		Bundle bundle = intent.getExtras();
		// Without the serializable extra, as when ResetListService starts this service, the date
		// comes from a freshly initialised CalendarHelper.
		if (bundle != null && bundle.containsKey("SerializableIntentKey")) {
			calendar = (Calendar) intent.getSerializableExtra("SerializableIntentKey");
		} else {
			CalendarHelper ch = new CalendarHelper(RefreshStatsService.this);
			ch.init();
			calendar = ch.calendar;
		}

		MyApp.setSelectedDate(calendar);
		app.setFlag("DbSyncPause", false);
		dataRepository.notifyChanged();

		// sync the updated stats
		Intent syncIntent = new Intent(RefreshStatsService.this,
				DBSyncService.class);
		syncIntent.putExtra("IntegerIntentKey", 1);
		syncIntent.putExtra("BooleanIntentKey", false);
		startService(syncIntent);
		
		// Comparing from the literal keeps a missing or null string from throwing.
		if (intent.hasExtra("StringIntentKey") && "FromEditAction".equals(intent.getExtras().getString("StringIntentKey"))) {
			Intent localbroadcast = new Intent("FromEditAction");
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(RefreshStatsService.this);
			broadcastManager.sendBroadcast(localbroadcast);
		}			

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
