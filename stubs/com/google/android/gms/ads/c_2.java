package com.google.android.gms.ads;

/**
 * Stand-in for the builder of an ad request. The request it builds is never answered with an ad.
 */
public class c_2 {
    /** Builds the request. */
    public c_2 a() {
        return this;
    }
}
