package com.google.android.gms.drive.query;

/**
 * Stand-in for the Drive query filters.
 */
public class a {
    /** The field equals the value. */
    public static Filter a(String field, String value) {
        return new Filter(field, value);
    }
}
