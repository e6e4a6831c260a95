/*
 * An empty request; the real builder's options are absent.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for an ad request and its builder. The request it builds is never answered with an ad.
 */
public class AdRequest {
    /** Stand-in for the builder of an ad request. */
    public static class Builder {
        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
