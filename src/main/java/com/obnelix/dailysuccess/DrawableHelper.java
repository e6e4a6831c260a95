/*
 * A static twin of MyApp.getDrawable: both pass the resource id to AppHelper.buildBackground with
 * the application context.
 */
package com.obnelix.dailysuccess;

import android.graphics.drawable.Drawable;

import app.flutter.AppHelper;

/**
 * Backgrounds for the older screens, as MyApp.getDrawable gives them.
 */
public class DrawableHelper {
    /** A background from a drawable or colour resource; the flag is false at every call. */
    public static Drawable createBackground(int resId, boolean flag) {
        // MyApp must have been constructed first, because appContext is only set in its
        // constructor.
        return AppHelper.buildBackground(MyApp.appContext, resId);
    }
}
