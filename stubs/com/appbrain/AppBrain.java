package com.appbrain;

import android.content.Context;

/**
 * Stand-in for the AppBrain SDK's entry point. Its start-up is all the app asks of it, and no
 * AppBrain service is on this machine, so it starts nothing: no offer or ad is ever shown.
 */
public class AppBrain {
    /** Starts the SDK for this context. */
    public static void init(Context context) {
    }
}
