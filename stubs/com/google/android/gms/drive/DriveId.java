package com.google.android.gms.drive;

/**
 * Stand-in for a Drive file's id (see Drive).
 */
public class DriveId {
    final int id;

    DriveId(int id) {
        this.id = id;
    }
}
