/*
 * Gives the content URI of the actions table that DataSync.Provider serves.
 */
package com.obnelix.dailysuccess.DataSync;

import android.net.Uri;

/**
 * The actions table of DataSync.Provider.
 */
public final class ActionsEntry {
    public static final Uri CONTENT_URI = Uri.parse("content://com.obnelix.dailysuccess.DataSync.Provider/actions");
}
