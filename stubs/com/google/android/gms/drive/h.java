package com.google.android.gms.drive;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the result of a Drive query (see a).
 */
public class h {
    private final Status status;
    private final MetadataBuffer buffer;

    h(Status status, MetadataBuffer buffer) {
        this.status = status;
        this.buffer = buffer;
    }

    /** The status. */
    public Status b() {
        return status;
    }

    /** The files found. */
    public MetadataBuffer c() {
        return buffer;
    }
}
