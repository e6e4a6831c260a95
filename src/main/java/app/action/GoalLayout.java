/*
 * Describes the rows of a goal list view. Rows are keyed by row id, next to maps from goal id to
 * row position, header entries and extra rows. The constructor creates all four maps.
 */
package app.action;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class GoalLayout implements Serializable {

    public LinkedHashMap<Integer, GoalRow> rows; // maintains sequence
    LinkedHashMap<Integer, GoalPosition> goalIndexes;
    public LinkedHashMap<Integer, GoalHeader> headers;
    public int rowCount;
    int lastRowId;
    LinkedHashMap<Integer, GoalRow> extraRows;

    GoalLayout() {
        createMaps();
    }

    // adds a new-action row (row type 3) at the given position
    void addRow( int position ) {

        GoalRow goalRow = new GoalRow();

        goalRow.rowId = position;
        goalRow.rowType = 3;
        goalRow.goalId = 0;
        goalRow.indent = 0;
        goalRow.expanded = false;
        // A position that already exists is overwritten, so rowCount then stays the same.
        rows.put( position, goalRow );
        rowCount = rows.size();
        lastRowId = goalRow.rowId;
    }

    // adds an empty header row (row type 0) at position 0
    void addEmptyRow() {
        GoalRow goalRow = new GoalRow();

        goalRow.rowId = 0;
        goalRow.rowType = 0;
        goalRow.goalId = 0;
        goalRow.indent = 0;
        goalRow.expanded = false;
        // Leaves rowCount and lastRowId unchanged; buildLayout in GoalList resets rowCount after
        // building.
        rows.put( 0, goalRow );
    }

    void createMaps() {
        rows = new LinkedHashMap<>();
        goalIndexes = new LinkedHashMap<>();
        headers = new LinkedHashMap<>();
        extraRows = new LinkedHashMap<>();
    }

    void addNextRow() {
        // Uses rowCount as the key, so with rows 0 to 4 the new row gets id 5.
        addRow( rowCount );
    }
}
