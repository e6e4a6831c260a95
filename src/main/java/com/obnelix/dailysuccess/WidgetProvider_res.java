/*
 * Widget provider that hands each received broadcast and each update pass to a new
 * ScrollableWidgetUpdater, with the intent from onReceive and null from onUpdate. onUpdate also
 * records the widget ids in a static array, and an options change stores that widget's id through
 * AppHelper. Because super.onReceive is what dispatches to onUpdate, an update broadcast reaches
 * the updater twice.
 */
package com.obnelix.dailysuccess;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.flutter.AppHelper;

/**

 * Implementation of AppWidget functionality.

 */

@SuppressLint("NewApi")
public class WidgetProvider_res extends AppWidgetProvider {

    private static final String TAG = WidgetProvider_res.class.getSimpleName();

    Context context;

    /**
     * Static so that the ids from the latest onUpdate outlive this instance, since the framework
     * creates a new provider for each broadcast.
     */
    static int widgetIds[];

    @Override

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        this.context = context;
        widgetIds = appWidgetIds;

        new ScrollableWidgetUpdater().onUpdate(context, null);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        AppHelper.log(TAG, "+++++++++++++++++> In onAppWidgetOptionsChanged. Id is "
                + appWidgetId);

        // Only the id of the widget whose options changed most recently is kept, under
        // ActvieWidgetIdKey.
        AppHelper.putInt(context, "ActvieWidgetIdKey",
                appWidgetId);

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        AppHelper.log(TAG, "DELETE: In appWidget onDeleted");

        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        new ScrollableWidgetUpdater().onUpdate(context, intent);

        super.onReceive(context, intent);
    }
}
