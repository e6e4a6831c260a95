package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Play-services availability check and licence text. Play services are not on
 * this machine; the check looks for their package.
 */
public class GooglePlayServicesUtil {
    /** 0 when Play services are installed, else 1 (missing). */
    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            // Presence alone gives 0, where the real check also reports disabled or outdated
            // services.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException missing) {
            return 1;
        }
    }

    /** The licence text of Play services' open-source parts. */
    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        return "Google Play services are not installed on this device: there is no licence text to show.";
    }
}
