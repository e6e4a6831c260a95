package com.google.android.gms.common.api;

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
    public void a(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }

    /** Awaits the result. */
    public R b() {
        return result;
    }
}
