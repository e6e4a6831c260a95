package com.obnelix.dailysuccess;

import android.content.Context;
import android.content.SharedPreferences;

import app.flutter.AppHelper;

/**
 * The older classes' helper. It keeps the application context and the legacy preferences file
 * "SharedPreferences"; where AppHelper already does a job, MyApp hands it on.
 */
public class MyApp {
    public static Context appContext;
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor preferencesEditor;

    public MyApp(Context context) {
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferencesEditor.putBoolean(key, value).apply();
    }

    public static void log(String tag, String message) {
        AppHelper.log(tag, message);
    }
}
