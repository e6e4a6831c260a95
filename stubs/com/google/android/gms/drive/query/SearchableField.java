package com.google.android.gms.drive.query;

/**
 * Stand-in for the searchable Drive fields: the title.
 */
public class SearchableField {
    /**
     * Here this is a String, not a field object.
     */
    public static final String TITLE = "title";
}
