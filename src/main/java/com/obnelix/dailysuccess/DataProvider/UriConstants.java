/*
 * Gives the content URI of the actions table that DataProvider.Provider serves.
 */
package com.obnelix.dailysuccess.DataProvider;

import android.net.Uri;

/**
 * The actions table of DataProvider.Provider.
 */
public final class UriConstants {
    public static final Uri CONTENT_URI = Uri.parse("content://com.obnelix.dailysuccess.DataProvider.Provider/actions");
}
