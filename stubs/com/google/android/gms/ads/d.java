package com.google.android.gms.ads;

/**
 * Stand-in for the ad sizes. No ad is ever served, so a size only names the banner's slot.
 */
public class d {
    /** The banner size the app asks for. */
    public static final d g = new d();
}
