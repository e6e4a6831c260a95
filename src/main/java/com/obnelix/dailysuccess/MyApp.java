package com.obnelix.dailysuccess;

import android.content.Context;

import app.flutter.AppHelper;

/**
 * The older classes' helper. It keeps the application context, and where AppHelper already
 * does a job, MyApp hands it on.
 */
public class MyApp {
    public static Context appContext;

    public MyApp(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void log(String tag, String message) {
        AppHelper.log(tag, message);
    }
}
