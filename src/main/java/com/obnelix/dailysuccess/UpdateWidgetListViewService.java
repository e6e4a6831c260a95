/*
 * Supplies the rows of the scrollable widget's list: each adapter binding stores the requesting
 * intent, which carries the widget id added by UpdateScrollableWidgetService, and returns a new
 * WidgetListFactory built with this service and the application context.
 */
package com.obnelix.dailysuccess;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UpdateWidgetListViewService extends RemoteViewsService {

	DatabaseHelper database;
	Settings settings;

	int backgroundColor = R.color.WHITE;
	boolean showIcons = true;
	boolean showTitles = true;
	boolean dirty = false;
	boolean showHeader;
	boolean visible = true;
	boolean compact = false;
	boolean animate = true;
	boolean loading = false;
	boolean failed = false;

	int itemCount;

	int[] counts = { 0, 0, 0 };

	int position;

	RemoteViews headerViews;
	RemoteViews itemViews;

	int sortOrder;

	float scale;

	MyApp app;

	Object[] items;

	int[] widgetIds;

	CalendarHelper statsCalculator;

	Intent currentIntent;

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {

		// Overwritten on every bind, so it holds only the most recent request's intent.
		currentIntent = intent;

		return (new WidgetListFactory(this, getApplicationContext()));
	}
}
