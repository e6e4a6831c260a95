/*
 * Constants only: the content URI for goal-to-action link rows and their two id column names; _ID
 * and _COUNT come from BaseColumns.
 */
package contracts;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The goals_actions table of content_provider.Provider.
 */
public final class GoalsActionsContract implements BaseColumns {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.obnelix.dailysuccess.content_provider.Provider/goals_actions");
    public static final String GOAL_ID = "goal_id";
    public static final String ACTION_ID = "action_id";
}
