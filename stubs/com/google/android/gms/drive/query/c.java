package com.google.android.gms.drive.query;

/**
 * Stand-in for the searchable Drive fields: the title.
 */
public class c {
    public static final String a = "title";
}
