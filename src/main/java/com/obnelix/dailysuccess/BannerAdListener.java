/*
 * Listens to a banner's load and, once it succeeds, shows the container and sets the activity's
 * bannerShown. Until onAdLoaded the container stays as it was, and nothing here hides it again.
 */
package com.obnelix.dailysuccess;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;

/**
 * A banner's loading: once an ad has loaded, its hidden container shows. (No ad is ever served
 * here.)
 */
public class BannerAdListener extends AdListener {
    private final BaseActivity activity;
    private final LinearLayout adLayout;

    public BannerAdListener(BaseActivity activity, LinearLayout adLayout) {
        this.activity = activity;
        this.adLayout = adLayout;
    }

    @Override
    public void onAdLoaded() {
        adLayout.setVisibility(View.VISIBLE);
        // Set only after the container is made visible.
        activity.bannerShown = true;
    }
}
