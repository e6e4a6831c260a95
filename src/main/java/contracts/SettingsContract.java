/*
 * Constants only: the content URI for stored settings, which are rows pairing a name column with a
 * value column; _ID comes from BaseColumns.
 */
package contracts;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The settings table of content_provider.Provider.
 */
public final class SettingsContract implements BaseColumns {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.obnelix.dailysuccess.content_provider.Provider/settings");
    public static final String NAME = "name";
    public static final String VALUE = "value";
}
