package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Tag Manager. No Tag Manager server is reached from this machine: loading a
 * container fails at once.
 */
public class o {
    public static o a(Context context) {
        return new o();
    }

    /** Loads the container with this id: it fails. */
    public PendingResult<b> a(String containerId) {
        return new PendingResult<>(new b(new Status(false)));
    }
}
