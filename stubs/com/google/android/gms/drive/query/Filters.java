package com.google.android.gms.drive.query;

/**
 * Stand-in for the Drive query filters.
 */
public class Filters {
    /** The field equals the value. */
    public static Filter eq(String field, String value) {
        return new Filter(field, value);
    }
}
