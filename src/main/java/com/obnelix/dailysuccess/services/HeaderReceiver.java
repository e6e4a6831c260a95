package com.obnelix.dailysuccess.services;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.obnelix.dailysuccess.R;
import com.obnelix.dailysuccess.app_widgets.HandleClickService;
import com.obnelix.dailysuccess.app_widgets.HeaderService;

import java.util.Objects;

import app.flutter.AppHelper;

/**
 * Rebinds each home-screen widget's header list to a fresh HeaderService intent, passes along the
 * sync state and asks the list to reload.
 */
public class HeaderReceiver extends BroadcastReceiver
{
    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Default sync state
        String syncState = "DbSyncComplete";
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetlayout_scrollable);
        int[] appWidgetIds = AppHelper.getWidgetIds(context);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);

        // Without this extra the state stays "DbSyncComplete".
        if( intent.hasExtra("SyncDataIntentKey"))
        {
            Bundle bundle = Objects.requireNonNull(intent.getExtras());
            syncState = intent.getExtras().getString("SyncDataIntentKey");
        }

        if( appWidgetIds != null && appWidgetIds.length > 0)
        {
            for(int appWidgetId: appWidgetIds)
            {
                Intent headerServiceIntent = new Intent(context, HeaderService.class);
                headerServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                headerServiceIntent.putExtra("SyncDataIntentKey", syncState);

                // Store the sync state in the preference store as well
                AppHelper.putStringPref(context,"SyncDataIntentKey", syncState);

                // Make the intent unique
                headerServiceIntent.setAction("actionString" + System.currentTimeMillis());
                // Using the intent's own URI as its data makes it differ under filterEquals. The
                // widget host then binds a new adapter instead of reusing a cached one, and the
                // timestamp action changes it on every broadcast.
                headerServiceIntent.setData(Uri.parse(headerServiceIntent.toUri(Intent.URI_INTENT_SCHEME)));

                views.setRemoteAdapter(R.id.headerListView, headerServiceIntent);

                // Set the pending intent that will fire for click
                Intent clickIntent = new Intent(context, HandleClickService.class);
                clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));

                // Request code 0 is shared by all widgets, but the data URI carries the widget id,
                // so each widget gets its own PendingIntent.
                // Mutable: the header's fill-in intents are merged into this template.
                PendingIntent pi = PendingIntent.getForegroundService(context, 0, clickIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setPendingIntentTemplate(R.id.headerListView, pi);
                // Only the adapter and the template change; the rest of the widget stays.
                mgr.partiallyUpdateAppWidget(appWidgetId, views);

                // Trigger listView to be updated
                for( int nextId : appWidgetIds )
                    mgr.notifyAppWidgetViewDataChanged(nextId, R.id.headerListView);
            }
        }
    }
}
