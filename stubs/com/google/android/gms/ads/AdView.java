/*
 * Empty methods, unlike the real view: loadAd never fetches and never calls the listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the banner ad view. No ad network is reached: a banner request never loads, so the
 * view stays empty and its listener is never told of an ad.
 */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /** Destroys the banner: there is none. */
    public void destroy() {
    }

    /** Sets the banner size. */
    public void setAdSize(AdSize size) {
    }

    /** Requests a banner: none is ever served. */
    public void loadAd(AdRequest request) {
    }

    /** Sets the listener of the banner's loading: it is never told of an ad. */
    public void setAdListener(AdListener listener) {
    }
}
