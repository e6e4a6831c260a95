/*
 * Serializable header entry kept in GoalLayout.headers.
 */
package app.action;

import java.io.Serializable;

public class GoalHeader implements Serializable {
    int headerId;
    public int count;
    int headerType;
}
