package com.google.android.gms.ads;

/**
 * Stand-in for the listener of an ad's loading. No ad is ever served here, so it is never told
 * that one loaded.
 */
public abstract class AdListener {
    /** An ad has loaded. */
    public void onAdLoaded() {
    }
}
