package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the result of loading a Tag Manager container: its status.
 */
public class ContainerHolder {
    private final Status status;

    ContainerHolder(Status status) {
        this.status = status;
    }

    /** The status: success when the container loaded. */
    public Status getStatus() {
        return status;
    }
}
