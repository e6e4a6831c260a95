package com.google.android.gms.drive;

/**
 * Stand-in for the builder of a Drive metadata change set (see a).
 */
public class v {
    private String title;

    /** Sets the title. */
    public v a(String title) {
        this.title = title;
        return this;
    }

    /** Builds. */
    public u a() {
        return new u(title);
    }
}
