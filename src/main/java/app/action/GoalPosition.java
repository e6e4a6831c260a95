/*
 * Records the row position at which a goal's row sits in a layout.
 */
package app.action;

import java.io.Serializable;

public class GoalPosition implements Serializable {
    public int goalId;
    public int rowPosition;
}
