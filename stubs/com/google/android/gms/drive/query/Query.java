package com.google.android.gms.drive.query;

/**
 * Stand-in for a Drive query (see com.google.android.gms.drive.a): one filter.
 */
public class Query {
    public final Filter filter;

    Query(Filter filter) {
        this.filter = filter;
    }
}
