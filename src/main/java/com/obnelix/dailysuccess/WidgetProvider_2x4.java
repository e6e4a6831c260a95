/*
 * Declares the 2x4 widget size; after the base handling runs it writes its class name into the
 * static providerName, overwriting whatever another size stored there before.
 */
package com.obnelix.dailysuccess;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

public class WidgetProvider_2x4 extends WidgetProviderBase
{

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		providerName = WidgetProvider_2x4.class.getName();
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		super.onReceive(context, intent);
		providerName = WidgetProvider_2x4.class.getName();
	}
}
