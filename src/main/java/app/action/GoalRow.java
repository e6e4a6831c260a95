package app.action;

import java.io.Serializable;

public class GoalRow implements Serializable {
    int rowId;
    public int goalId;
    /**
     * rowId is this row's key in GoalLayout.rows. goalId is 0 on non-goal rows.
     */
    int rowType; // 0 empty row, 1 goal row, 3 new-action row
    boolean expanded;
    public int indent;
}
