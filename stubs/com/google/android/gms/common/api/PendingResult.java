package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a pending Play-services result. The stand-in's calls finish at once, so the
 * result is there when this is made.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** Hands the result to the callback. */
    public void setResultCallback(ResultCallback<? super R> callback) {
        // Called before returning; the real callback waits for the call to finish.
        callback.onResult(result);
    }

    /** Hands the result to the callback; it is there at once, so the time-out never runs out. */
    public void setResultCallback(ResultCallback<? super R> callback, TimeUnit unit) {
        setResultCallback(callback);
    }

    public R await() {
        return result;
    }
}
