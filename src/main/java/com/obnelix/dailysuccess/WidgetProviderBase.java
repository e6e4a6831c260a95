/*
 * Handles system updates for every widget size. On Honeycomb and later it passes the widget IDs to
 * the scrollable update service, started as a foreground service. On older platforms it shows a
 * layout whose tap re-runs the update and starts UpdateWidgetService with action UPDATE_WIDGET.
 * providerName is static, so every size subclass shares it.
 */
package com.obnelix.dailysuccess;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

@SuppressLint("NewApi")
public class WidgetProviderBase extends AppWidgetProvider{

	public static String providerName;
	DatabaseHelper database;
	MyApp app;
	Settings settings;
	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		database = DatabaseHelper.getInstance(context);
		app = new MyApp(context);
	
		settings = app.getSettings();
		// From Honeycomb on, rendering is left entirely to UpdateScrollableWidgetService, which
		// receives the full ID array.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		Intent updateIntent = new Intent(context, UpdateScrollableWidgetService.class);
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				appWidgetIds);
		context.startForegroundService(updateIntent);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		}else{
	    RemoteViews rView = new RemoteViews (context.getPackageName(), R.layout.widgetlayout);
		 
	    Intent intentNormal = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
	    intentNormal.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
	    intentNormal.setAction("UPDATE_WIDGET");
	      
	    // One intent backs both the tap action and the immediate start, so a tap repeats this
	    // update; FLAG_UPDATE_CURRENT refreshes the stored ID array in an existing PendingIntent.
	    PendingIntent pendingNormal =
		            PendingIntent.getService(context.getApplicationContext(),
		                    0, intentNormal, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    rView.setOnClickPendingIntent(R.id.widgetLayout, pendingNormal);
	    appWidgetManager.updateAppWidget(appWidgetIds, rView);
		// Update the widget
	    context.startService(intentNormal);
		}
	    
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}
}
