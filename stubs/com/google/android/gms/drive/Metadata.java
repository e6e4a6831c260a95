package com.google.android.gms.drive;

/**
 * Stand-in for a Drive file's metadata (see a).
 */
public class Metadata {
    private final DriveId driveId;
    private final String title;

    Metadata(DriveId driveId, String title) {
        this.driveId = driveId;
        this.title = title;
    }

    /** The id. */
    public DriveId a() {
        return driveId;
    }

    /** The value of a field: the title is the one field kept. */
    public String a(String field) {
        return "title".equals(field) ? title : null;
    }
}
