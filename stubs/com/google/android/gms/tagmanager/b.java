package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the result of loading a Tag Manager container: its status.
 */
public class b {
    private final Status status;

    b(Status status) {
        this.status = status;
    }

    /** The status: success when the container loaded. */
    public Status a() {
        return status;
    }
}
