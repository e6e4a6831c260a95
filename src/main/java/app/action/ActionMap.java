/*
 * Keeps actions in a LinkedHashMap keyed by actionId, whose iteration order is the order every
 * other method walks and shows. A JSON array fills it in sequence order. Sorting rebuilds the map
 * from a sorted list. The remove methods move matching actions into a private side map, and
 * resetFilters merges them back and sorts by sequence again. Queries, counters, addSeparators and
 * addToLayout all see only the actions still in the map, in their current order, so sort and
 * filter before calling them.
 */
package app.action;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;

import app.flutter.AppHelper;

/**
 * Actions keyed by actionId, in insertion order. Actions taken out by the remove methods are kept
 * aside until resetFilters puts them back.
 */
public class ActionMap implements Serializable {
    /**
     * Tag of the log line sortMap writes.
     */
    final static private String logTag = ActionMap.class.getSimpleName();

    /**
     * Public and mutable. resetFilters copies filteredActions over this map, so an action put here
     * under the id of a removed action is replaced by the removed one.
     */
    public Map<Integer, Action> actions = new LinkedHashMap<>();
    /**
     * Holds the actions removed so far, keyed by actionId. resetFilters empties it.
     */
    private final Map<Integer, Action> filteredActions = new LinkedHashMap<>();

    public ActionMap() {
    }

    /**
     * One Action per array element. sequenceIndex is the element's index, the order
     * Goal.sortActionMap restores. An element that is not an object throws and ends the load.
     */
    public ActionMap(JSONArray actionArray) throws JSONException {
        // An empty array gives an empty map. A repeated actionId replaces the earlier Action but
        // keeps the earlier key's place in the order, with the later index as its sequenceIndex.
        for (int i = 0; i < actionArray.length(); i++) {
            Action action = new Action(actionArray.getJSONObject(i));
            action.sequenceIndex = i;
            actions.put(action.actionId, action);
        }
    }

    // copies the map; the Action objects are shared with the source
    public ActionMap(ActionMap source) {
        // Only actions in the source map are copied. Actions the source holds aside after a remove
        // call stay out of the copy and out of its resetFilters.
        actions.putAll(source.actions);
    }

    // the Action values in map order
    public Object[] toArray() {
        return actions.values().toArray();
    }

    public Object[] getAllActions() {
        return toArray();
    }

    // actions of priority 0 (high)
    public Object[] getHighPriorityActions() {
        // Completed and skipped actions are included here. Only the priority value is tested.
        return select(action -> action.priority == 0);
    }

    // actions neither completed (state 1) nor skipped (state 2)
    public Object[] getUncompletedActions() {
        return select(ActionMap::isUncompleted);
    }

    // number of actions getUncompletedActions returns
    public int countVisible() {
        // Builds the whole array on every call just to count it.
        return getUncompletedActions().length;
    }

    /**
     * Keeps map order. An empty map or no match gives an empty array, never null.
     */
    private Object[] select(Predicate<Action> filter) {
        List<Action> list = new ArrayList<>();
        for (Action action : actions.values()) {
            if (filter.test(action)) {
                list.add(action);
            }
        }
        return list.toArray();
    }

    private static boolean isUncompleted(Action action) {
        return !action.isCompleted() && !action.isSkipped();
    }

    /**
     * Marks the first action of each goal's run with streakLength 1, e.g. actions of goals
     * A, A, B, A get 1, 0, 1, 1.
     */
    public void addSeparators() {
        // Compares each action with the one before it in the current map order, so the separators
        // follow whatever sort or filter ran last. Actions that are not first in a run are not
        // written.
        Action previous = null;
        for (Action action : actions.values()) {
            if (previous == null || previous.goalId != action.goalId) {
                action.streakLength = 1;
            }
            previous = action;
        }
    }

    /**
     * Sort type 0 orders by state (open, skipped, completed, partial), then order; any other
     * type by state descending, then order. The message is logged.
     */
    public void sortMap(Context context, int sortType, String message) {
        // The context is not read. Only the message is logged before the sort.
        AppHelper.log(logTag, message);
        sortBy(sortType == 0 ? Action.SORT_BY_STATE_THEN_ORDER : Action.SORT_BY_STATE_DESCENDING);
    }

    private void sortBy(Comparator<Action> comparator) {
        // A LinkedHashMap cannot be reordered in place, so the values are sorted as a list and put
        // back into the cleared map. Collections.sort is stable, so actions that compare equal
        // keep their relative order.
        List<Action> actionList = new ArrayList<>(actions.values());
        Collections.sort(actionList, comparator);
        actions.clear();
        for (Action action : actionList) {
            actions.put(action.actionId, action);
        }
    }

    // moves the matching actions out of the map until resetFilters
    void removeActions(Predicate<Action> filter) {
        // Removal goes through the iterator. Removing from the map inside a for-each loop would
        // throw ConcurrentModificationException.
        Iterator<Action> iterator = actions.values().iterator();
        while (iterator.hasNext()) {
            Action action = iterator.next();
            if (filter.test(action)) {
                // A second removal of the same actionId replaces the Action held aside before.
                filteredActions.put(action.actionId, action);
                iterator.remove();
            }
        }
    }

    public void removePrivate() {
        // Actions whose isPrivate flag is set leave the map until resetFilters.
        removeActions(action -> action.isPrivate);
    }

    // puts removed actions back and restores sequence order
    public void resetFilters() {
        // putAll appends restored actions at the end of the map, which is why the sequence sort is
        // needed to put each one back in its original place.
        actions.putAll(filteredActions);
        filteredActions.clear();
        sortBy(Action.SORT_BY_SEQUENCE);
    }

    /**
     * Adds one action row (row type 2, indent = actionId) per action, keyed from the next free
     * rowId, which is rowId + 1 right after the goal's own row at rowId.
     */
    public GoalLayout addToLayout(Context context, int rowId, GoalLayout goalLayout, int goalId) {
        for (Action action : actions.values()) {
            GoalRow goalRow = new GoalRow();
            // The new key is the current row count, which is the next free key only while the rows
            // are keyed 0..size-1 without gaps. For example, with rows 0..3 in place, three
            // actions get rows 4, 5 and 6. The rowId argument is not read.
            goalRow.rowId = goalLayout.rows.size();
            goalRow.rowType = 2;
            goalRow.goalId = goalId;
            goalRow.indent = action.actionId;
            goalRow.expanded = false;
            goalLayout.rows.put(goalRow.rowId, goalRow);
            // After the loop this is the last action's row. With no actions, lastRowId stays as it
            // was.
            goalLayout.lastRowId = goalRow.rowId;
        }
        // Set even when no row was added.
        goalLayout.rowCount = goalLayout.rows.size();
        return goalLayout;
    }

    // number of actions scheduled for the given day
    public int countActions(Context context, TodayState today) {
        int count = 0;
        for (Action action : actions.values()) {
            // The Action decides whether it is scheduled. This loop only counts how many say yes.
            if (action.isScheduledFor(context, today)) {
                count++;
            }
        }
        return count;
    }

    // drops each action's cached date range so it is computed again for the current day
    public void refresh() {
        for (Action action : actions.values()) {
            // Clearing the cache is needed after the day changes, so that isScheduledFor and
            // similar code work from a fresh range.
            action.cachedRange = null;
        }
    }

    // marks each action active when it is scheduled for the given day
    public void update(Context context, TodayState today) {
        for (Action action : actions.values()) {
            // Overwrites active on every action, true or false, from the same test countActions
            // uses.
            action.active = action.isScheduledFor(context, today);
        }
    }
}
