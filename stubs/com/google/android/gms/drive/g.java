package com.google.android.gms.drive;

/**
 * Stand-in for the result of opening Drive contents (see a).
 */
public class g {
    private final i contents;

    g(i contents) {
        this.contents = contents;
    }

    /** The contents. */
    public i c() {
        return contents;
    }
}
