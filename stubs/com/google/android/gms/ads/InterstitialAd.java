/*
 * Empty methods, unlike the real ad: loadAd never loads and show displays nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the full-screen (interstitial) ad. No ad network is reached: a request never
 * loads, so there is never an ad to show and its listener is never told of one.
 */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Requests an ad: none is ever served. */
    public void loadAd(AdRequest request) {
    }

    /** Sets the listener of the ad's loading. */
    public void setAdListener(AdListener listener) {
    }

    /** Shows the loaded ad: none is ever loaded, so nothing shows. */
    public void show() {
    }
}
