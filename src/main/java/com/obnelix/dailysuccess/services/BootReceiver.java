/*
 * Hands off to BootService when the device finishes booting, so that alarms and the day refresh
 * are scheduled again; other broadcast actions are only logged.
 */
package com.obnelix.dailysuccess.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.flutter.AppHelper;

public class BootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        AppHelper helper = new AppHelper(context);
        AppHelper.logInfo(context,"BootReceiver: Starting BootReceiver");
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
        {
            AppHelper.logInfo(context,"BootReceiver: Doing onBoot");
            // An empty Intent is enough, because BootService does not read the work intent.
            BootService.start(context, new Intent());
        }
    }
}
