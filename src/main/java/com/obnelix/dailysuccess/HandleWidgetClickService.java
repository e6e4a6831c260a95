/*
 * Handles one widget tap inside onStart and then stops itself. It first goes to the foreground
 * with a notification, then reads the action from the StringIntentKey extra. CLICK_ACTION opens
 * MainActivity; CLICK_CHECKBOX flips an item's done status, redraws the scrollable widget and
 * starts a sync; REFRESH_ACTION only starts a sync. Any other action leads straight to stopSelf.
 */
package com.obnelix.dailysuccess;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.obnelix.dailysuccess.DataSync.DBSyncService;

import app.flutter.AppHelper;

/**
 * Handles clicks on the widget: opens the app, toggles an item's status,
 * or starts a refresh.
 */

public class HandleWidgetClickService extends Service {

	String clickAction;
	MyApp app;
	
	CalendarHelper calendarHelper;

	@Override
	public IBinder onBind(final Intent intent) { return null; }
	DatabaseHelper widgetStore;
	
	@Override
	public void onStart(final Intent intent, int startId) {
        super.onStart(intent, startId);
		AppHelper.buildChannel(this, "BackgroundChannel");
		startForeground(1, AppHelper.buildForegroundNotification(this, "BackgroundChannel"));
		widgetStore = DatabaseHelper.getInstance(this);
		app = new MyApp(this);
		
		calendarHelper = new CalendarHelper(this);
		calendarHelper.initialize();

		clickAction = intent.getExtras().getString("StringIntentKey");						
		if ("com.obnelix.dailysuccess.CLICK_ACTION".equals(clickAction)) {
			Intent activityIntent = new Intent(this, MainActivity.class) ;
			// FLAG_ACTIVITY_NEW_TASK is needed because a Service has no task of its own to start
			// an activity in.
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(activityIntent);
		}			
		else if ("com.obnelix.dailysuccess.CLICK_CHECKBOX".equals(clickAction)) {

			int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);				
			
			int id = intent.getExtras().getInt("com.obnelix.dailysuccess.EXTRA_ITEM");
			int position = intent.getExtras().getInt("com.obnelix.dailysuccess.EXTRA_POSITION");

			app.saveInt("com.obnelix.dailysuccess.EXTRA_POSITION", position);				
			
    		SharedPreferences settings = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);				
    		// The stored preference wins; the field's starting value of true is only the default
    		// when the key is absent.
    		completionSoundEnabled = settings.getBoolean( "CompletionSoundFlagPreferenceKey", completionSoundEnabled);
			// Any nonzero status counts as done and is cleared to 0. Status 0 becomes 1, and only
			// that direction can play the completion sound.
			if( widgetStore.getStatus(id) != 0 ) 
				DatabaseHelper.setStatus( id, 0);
			else {
				if( completionSoundEnabled ) MyApp.playCompletionSound();
				DatabaseHelper.setStatus( id, 1 );			
			}
			
			app.setItemState( 1, id);			
			Intent serviceIntent = new Intent(this, UpdateScrollableWidgetService.class);						
			serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);							
			startService(serviceIntent);
			
			Intent syncIntent = new Intent(this, DBSyncService.class);					
			// IntegerIntentKey is 1 after a checkbox change and 0 for a plain refresh, the only
			// difference between the two sync requests.
			syncIntent.putExtra( "IntegerIntentKey", 1);			
			startService( syncIntent );
			
		}
		else if ("com.obnelix.dailysuccess.REFRESH_ACTION".equals(clickAction)) {
			Intent syncIntent = new Intent(this, DBSyncService.class);					
			syncIntent.putExtra( "IntegerIntentKey", 0);			
			startService( syncIntent );						
		}		
		
		stopSelf();
	}

	boolean completionSoundEnabled = true;
}
