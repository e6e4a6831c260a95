/*
 * Shows the interstitial as soon as it finishes loading, then records on the activity that it was
 * shown.
 */
package com.obnelix.dailysuccess;

import com.google.android.gms.ads.AdListener;

/**
 * An interstitial's loading: once an ad has loaded, it shows. (No ad is ever served here.)
 */
public class InterstitialAdListener extends AdListener {
    private final BaseActivity activity;

    public InterstitialAdListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.interstitialAd.show();
        // Set after show, so the flag only becomes true once display has been asked for.
        activity.interstitialShown = true;
    }
}
