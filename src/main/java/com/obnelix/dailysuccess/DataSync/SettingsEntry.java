/*
 * Gives the content URI of the settings table that DataSync.Provider serves.
 */
package com.obnelix.dailysuccess.DataSync;

import android.net.Uri;

/**
 * The settings table of DataSync.Provider.
 */
public final class SettingsEntry {
    public static final Uri CONTENT_URI = Uri.parse("content://com.obnelix.dailysuccess.DataSync.Provider/settings");
}
