/*
 * Constants only: the content URI for goal rows and the name of the goal column; _ID and _COUNT
 * come from BaseColumns.
 */
package contracts;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The goals table of content_provider.Provider.
 */
public final class GoalsContract implements BaseColumns {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.obnelix.dailysuccess.content_provider.Provider/goals");
    public static final String GOAL = "goal";
}
