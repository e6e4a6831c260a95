/*
 * Runs boot-time work through a JobIntentService: start enqueues a job, and onHandleWork starts
 * SetAlarmsService and SetRefreshTimeService through AppHelper.startServiceSafely.
 */
package com.obnelix.dailysuccess.services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.flutter.AppHelper;

public class BootService extends JobIntentService
{
    public static void start(Context context, Intent work)
    {
        // Enqueue the job
        AppHelper.logInfo(context,"BootService: Starting BootService");
        // JobIntentService expects the same job id, here 1, on every enqueue for a given service
        // class.
        enqueueWork(context, BootService.class,1, work);
    }

    @Override
    protected void onHandleWork(Intent work)
    {
        // Do the work ...
        doWork();
    }

    private void doWork()
    {
        AppHelper.logInfo(this, "BootService: Doing the work");
        AppHelper.startServiceSafely(this, new Intent(this, SetAlarmsService.class));
        AppHelper.startServiceSafely(this, new Intent(this, SetRefreshTimeService.class));
    }
}
