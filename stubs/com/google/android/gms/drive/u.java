package com.google.android.gms.drive;

/**
 * Stand-in for a Drive metadata change set (see a): the title.
 */
public class u {
    final String title;

    u(String title) {
        this.title = title;
    }
}
