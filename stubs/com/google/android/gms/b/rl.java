package com.google.android.gms.b;

/**
 * Stand-in for the Drive metadata fields: the title.
 */
public class rl {
    public static final String F = "title";
}
