package com.google.android.gms.drive.query;

/**
 * Stand-in for the builder of a Drive query.
 */
public class b {
    private Filter filter;

    /** Adds the filter. */
    public b a(Filter filter) {
        this.filter = filter;
        return this;
    }

    /** Builds. */
    public Query a() {
        return new Query(filter);
    }
}
