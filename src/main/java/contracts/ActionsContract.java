/*
 * Names the URI of the actions table; BaseColumns adds the _id and _count column names.
 */
package contracts;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The actions table of content_provider.Provider.
 */
public final class ActionsContract implements BaseColumns {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.obnelix.dailysuccess.content_provider.Provider/actions");
}
