package com.google.android.gms.common.api;

/**
 * Stand-in for the status of a Play-services call.
 */
public class Status {
    private final boolean success;

    /**
     * A flag instead of the real status code.
     */
    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
