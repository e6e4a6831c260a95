package com.google.android.gms.drive;

/**
 * Stand-in for the Drive entry point. The Drive stand-in keeps the user's Drive in the API
 * client's folder: each Drive file is a numbered folder (its id) holding one file under the
 * Drive file's title.
 */
public class Drive {
    public static final DriveApi DriveApi = new DriveApi();
}
