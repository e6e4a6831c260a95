package com.google.android.gms.ads;

/**
 * Stand-in for the ad sizes. No ad is ever served, so a size only names the banner's slot.
 */
public class AdSize {
    /** The banner size the app asks for: the screen's width. */
    public static final AdSize SMART_BANNER = new AdSize();
}
