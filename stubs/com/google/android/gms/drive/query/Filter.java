package com.google.android.gms.drive.query;

/**
 * Stand-in for a Drive query filter: a field equal to a value.
 */
public class Filter {
    final String field;
    public final String value;

    Filter(String field, String value) {
        this.field = field;
        this.value = value;
    }
}
