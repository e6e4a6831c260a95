package app.action;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.flutter.AppHelper;

public class GoalList implements Serializable, Cloneable {
    final static private String logTag = GoalList.class.getSimpleName();

    private static GoalList instance = null;
    public LinkedHashMap<Integer, Goal> goals;
    public ActionMap globalActions;
    public GoalLayout fullLayout; // complete layout of list
    public GoalLayout filteredLayout; // layout of list filtered by user
    public Goal placeholderGoal;
    /**
     * Snapshots of goals taken by getGoalKeys and getGoalValues. Code that indexes them must
     * refresh first, because adding or removing goals does not update them.
     */
    private Object[] keyCache;
    private Object[] valueCache;
    HashMap<Integer, IntBucket> goalStates = new HashMap();
    int visibleCount = 0;
    int expandedCount = 0;
    int totalCount = 0;

    public GoalList(Context context_) {
        initialize(context_);
    }

    /**
     * Flattens every goal's actions into one map keyed by actionId and numbers them by
     * priorityRank. With groupLayout, skipped and then completed actions go after the open ones,
     * e.g. goal A has open a1 and completed a2, goal B has open b1 and skipped b2, giving ranks
     * a1=0, b1=1, b2=2, a2=3.
     */
    public static ActionMap buildActionMap(Context context, GoalList goalList, boolean groupLayout ) {
        ActionMap actionMap = new ActionMap();
        ActionMap skippedMap = new ActionMap();
        ActionMap completedMap = new ActionMap();
        int position = 0;

        // sort and populate map
        Object[] goalArray = goalList.getGoalValues();

        for (int g = 0; g < goalList.goals.size(); g++) {
            Goal goal = (Goal) goalArray[g];
            goal.sortActionMap();

            if (groupLayout) {
                goal.sortActions( context );
            }

            Object[] actionArray = goal.getActionKeys();

            for (int a = 0; a < goal.actionMap.actions.size(); a++) {
                Action action = (Action) actionArray[a];
                if (action != null) {
                    // Every action's streak length is zeroed here, whether or not it ends up in
                    // the result.
                    action.streakLength = 0;
                    if ( groupLayout && (action.isSkipped()) ) {
                        // copy to temporary list
                        skippedMap.actions.put(action.actionId, action);
                    } else if ( groupLayout && (action.isCompleted()) ) {
                        // copy to temporary list
                        completedMap.actions.put(action.actionId, action);
                    } else {
                        // add action to list
                        action.priorityRank = position++;
                        // For an actionId shared by goals the first goal's action is kept. The
                        // rank is still used up even when the action is not added, so ranks can
                        // have gaps.
                        if (!actionMap.actions.containsKey(action.actionId)) {
                            actionMap.actions.put(action.actionId, action);
                        }
                    }
                }
            }
        }

        // place skipped and completed actions after the others
        if ( groupLayout ) {

            // step through skipped array
            Object[] skippedArray = skippedMap.toArray();
            for (int m = 0; m < skippedMap.actions.size(); m++) {
                Action action = (Action) skippedArray[m];

                // place only if not already on list
                if ( !actionMap.actions.containsKey( action.actionId )) {
                    action.priorityRank = position++;
                    actionMap.actions.put( action.actionId, action );
                }
            }

            // step through completed array
            Object[] completedArray = completedMap.toArray();
            for (int m = 0; m < completedMap.actions.size(); m++) {
                Action action = (Action) completedArray[m];

                // place only if not already on list
                if ( !actionMap.actions.containsKey( action.actionId )) {
                    action.priorityRank = position++;
                    actionMap.actions.put( action.actionId, action );
                }
            }
        }

        // Separators are added after all ranks are assigned.
        if ( AppHelper.getBoolean( context, "ShowWidgetSeparators", true ) ) {
            actionMap.addSeparators();
        }

        // return combined action map
        return actionMap;
    }

    /**
     * Builds into a temporary layout and copies the result into goalLayout at the end. The
     * caller's layout object stays the same instance and is emptied only once the new rows exist.
     */
    private void buildLayout( Context context_, GoalLayout goalLayout, boolean hideDetails, boolean useEmptyRow ) {

        boolean goalsInListFlag = AppHelper.getBoolean(context_, "goalsInListFlagKey", false);
        GoalRow goalRow = null;
        GoalPosition goalIndex = null;
        int rowId = 0;
        GoalLayout tempLayout = new GoalLayout();

        // space for header row
        if ( useEmptyRow ) {
            //  create empty row
            tempLayout.addEmptyRow();
            // Row 0 belongs to the header, so goal rows start at 1.
            rowId = 1;
        }

        // create goal and action queue lists
        Object[] goalArray = goals.values().toArray();

        // create maps for building layout
        int goalLength = goals.size();

        // iterate though list of goals
        for (int g = 0; g < goalLength; g++) {

            // get goal row from goal list
            Goal goal = new Goal( (Goal) goalArray[g] );

            // create an individual goal flag
            if(goalsInListFlag) {

                // Without goal rows, rowId restarts at 0 for every goal.
                rowId = 0;

            } else {

                goalRow = new GoalRow();

                // add listing with goal (row type 1)
                goalRow.rowId = rowId;
                goalRow.rowType = 1;
                goalRow.goalId = goal.goalId;
                goalRow.expanded = goal.expanded;

                // add row and relative position
                tempLayout.rows.put(rowId, goalRow);
                goalIndex = new GoalPosition();
                goalIndex.goalId = goal.goalId;
                goalIndex.rowPosition = rowId;
                tempLayout.goalIndexes.put(goalIndex.goalId, goalIndex);
            }

            tempLayout.rowCount = tempLayout.rows.size();

            // skip actions if in compressed mode
            if( hideDetails && !goal.expanded ) {
                // A collapsed goal in the filtered layout takes only its goal row.
                rowId++;
            } else {
                // add actions on goal to layout
                tempLayout = goal.actionMap.addToLayout(context_, rowId, tempLayout, goal.goalId );
                rowId = tempLayout.rowCount;
            }
        }

        // Goes at rowId equal to the row count, just past the last row.
        if ( useEmptyRow ) {
            // create blank row for new action prompt
            tempLayout.addNextRow();
        }

        tempLayout.rowCount = tempLayout.rows.size();

        // copy temp layout result back into stored layout
        goalLayout.lastRowId = tempLayout.lastRowId;
        goalLayout.rows.clear();
        goalLayout.goalIndexes.clear();
        goalLayout.headers.clear();
        goalLayout.rowCount = tempLayout.rowCount;
        goalLayout.rows.putAll( tempLayout.rows );
        goalLayout.goalIndexes.putAll( tempLayout.goalIndexes );
        goalLayout.headers.putAll( tempLayout.headers );
    }

    // load goal expanded state from user preferences
    public void loadExpandedState( Context context ) {

        // get expanded state
        String expandedString = AppHelper.getString( context, "GoalExpandedStateArrayKey", "" );

        // parse string into map
        if ( !expandedString.isEmpty() ) {

            // step through list of expanded settings saved in preferences [pairs separated by comma]
            for ( String expandedSegment : expandedString.split( "," ) ) {
                // Each segment is "goalId:flag", e.g. "12:true,15:false" as written by
                // saveExpandedState. Ids not in the list are ignored, and an empty string changes
                // nothing.
                NumberFlagPair expandedPair = new NumberFlagPair( expandedSegment );

                // update goal state
                if ( goals.containsKey( expandedPair.number )) {
                    Goal goal = goals.get( expandedPair.number );
                    Objects.requireNonNull( goal );
                    goal.expanded = expandedPair.flag;
                }
            }
        }
    }

    /**
     * Returns a new list and leaves this one unchanged. An empty store gives an empty list.
     */
    public GoalList load(Context context_) {
        // loads GoalList object from stored JSON
        String jsonString = AppHelper.loadJson( context_ );

        // init goal list
        GoalList goalList = new GoalList( context_ );
        if (jsonString.isEmpty()) {
            return goalList;
        }

        try {
            // get goals and actions from JSON strings
            JSONArray rootArray = new JSONArray(jsonString);
            // Element 0 holds the goals under "goalMap", element 1 the shared actions under
            // "actionMap".
            JSONObject goalObject = rootArray.getJSONObject(0);
            JSONObject actionObject = rootArray.getJSONObject(1);
            JSONArray goalArray = goalObject.getJSONArray("goalMap");
            JSONArray actionArray = actionObject.getJSONArray("actionMap");
            int size = goalArray.length();

            // create global action list and pass array into it for loading
            goalList.globalActions = new ActionMap(actionArray);

            // build goal objects and add them to the list
            for (int i = 0; i < size; i++) {

                JSONObject tempGoalObject = goalArray.getJSONObject(i);

                // Keyed by goalId, so a repeated id replaces the earlier goal but keeps that
                // goal's original place in the order.
                goalList.addGoal(new Goal(context_, tempGoalObject));
            }

        } catch (JSONException e) {
            // Goals added before the parse error stay in the returned list.
            e.printStackTrace();
        }

        // return goal array
        return goalList;
    }

    public Goal getGoal(int goalId) {

        if ( (goals != null) && (goals.containsKey( goalId ))) {
            // Null when the id is absent or goals is null.
            return goals.get( goalId );
        } else { return null; }
    }

    /**
     * Returns the row's rowType from the filtered layout. A missing row and an empty header row
     * both give 0.
     */
    public int getRowPosition( int rowId ) {
        if ( filteredLayout.rows.containsKey( rowId ) ) {
            GoalRow goalRow = filteredLayout.rows.get( rowId );
            return goalRow.rowType;
        }
        return 0;
    }

    public void resetActionFilters() {
        // get the values for the filteredGoal HashMap
        getGoalValues();

        // iterate through cached goals and reset action filters
        for (int k = 0; k < goals.size(); k++) {

            // get row, and row of individual goal
            Goal goalTemp = (Goal) valueCache[k];

            goalTemp.actionMap.resetFilters();
        }

        // reset placeholder
        if ((placeholderGoal != null) && (placeholderGoal.actionMap != null) && (placeholderGoal.actionMap.actions.size() > 0)) {
            placeholderGoal.actionMap.resetFilters();
        }
    }

    public void removePrivateGoals() {
        Goal tempGoal;

        // get the keys for the filteredGoal HashMap
        getGoalKeys();

        // iterate through and remove all private goals
        for (int k = 0; k < keyCache.length; k++) {

            // get row, and row of individual goal
            tempGoal = goals.get( keyCache[k] );
            if ( tempGoal.privateFlag ) {
                removeGoal( tempGoal.goalId );
            }
        }

        // step through goal list again and clear out any private actions
        getGoalKeys();

        // iterate though and get all of the actions
        for (int s = 0; s < goals.size(); s++) {

            // get next goal in string
            tempGoal = goals.get( keyCache[ s ] );

            // remove private actions
            tempGoal.actionMap.removePrivate();
        }

        // remove from placeholder
        if ((placeholderGoal != null) && (placeholderGoal.actionMap != null) && (placeholderGoal.actionMap.actions.size() > 0)) {
            placeholderGoal.actionMap.removePrivate();
        }
    }

    // removes once actions (schedule type 2) from every goal's action map
    public void removeOnceActions() {
        for (Goal goal : goals.values()) {
            goal.actionMap.removeActions(action -> action.scheduleType == 2);
        }
    }

    // removes completed and skipped actions from every goal's action map
    public void removeCompletedActions() {
        for (Goal goal : goals.values()) {
            goal.actionMap.removeActions(action -> action.isCompleted() || action.isSkipped());
        }
    }

    void initialize(Context context) {
        goals = new LinkedHashMap();
        globalActions = new ActionMap();

        // add layout type
        fullLayout = new GoalLayout();
        filteredLayout = new GoalLayout();

        // add placeholder goal
        placeholderGoal = new Goal( context );
        placeholderGoal.actionMap = new ActionMap();
    }

    // save expanded state string to preferences
    public void saveExpandedState( Context context) {
        // get goals
        Object expandedArray[] = getGoalValues();
        int expandedArraySize = goals.size();
        StringBuilder expandedStringBuilder = new StringBuilder();

        // step through each item in goal list
        for (int g = 0; g < expandedArraySize; g++) {
            Goal tempGoal = (Goal) expandedArray[ g ];

            // if string builder empty, add first expanded pair, else comma separate pair with number
            if (expandedStringBuilder.length() == 0) {
                // Example: goals 12 expanded and 15 collapsed give "12:true,15:false". No goals
                // gives an empty string, which loadExpandedState treats as no saved state.
                expandedStringBuilder = new StringBuilder( tempGoal.goalId + ":" + tempGoal.expanded );
            } else {
                expandedStringBuilder.append( "," ).append( tempGoal.goalId ).append( ":" ).append( tempGoal.expanded );
            }
        }

        // record to user preferences
        AppHelper.setString( context, "GoalExpandedStateArrayKey", expandedStringBuilder.toString() );
    }

    /**
     * The full layout shows every action. The filtered one hides actions of collapsed goals.
     */
    public void buildLayouts( Context context, boolean useEmptyRow ) {
        buildLayout( context, fullLayout, false, useEmptyRow );
        buildLayout( context, filteredLayout, true, useEmptyRow );
    }

    public void setActionTarget(int actionId, int targetValue) {

        getGoalValues();

        // iterate through the array of goals and reset data
        if (goals != null) {
            int size = goals.size();

            if (size > 0) {
                for (int i = 0; i < size; i++) {

                    Goal tempGoal = (Goal) valueCache[i];

                    // Every goal holding this actionId is updated. globalActions and the
                    // placeholder goal are not.
                    if (tempGoal.actionMap.actions.containsKey(actionId)) {
                        Action action = tempGoal.actionMap.actions.get(actionId);
                        if(action != null) {
                            action.state = targetValue;
                        }
                    }
                }
            }
        }
    }

    public void setActionValue(int actionId, double targetValue ) {

        getGoalValues();

        // iterate through the array of goals and reset data
        if (goals != null) {
            int size = goals.size();

            if (size > 0) {
                for (int i = 0; i < size; i++) {

                    Goal tempGoal = (Goal) valueCache[i];

                    // Same rule as setActionTarget, for numericalValue.
                    if (tempGoal.actionMap.actions.containsKey(actionId)) {
                        Action action = tempGoal.actionMap.actions.get(actionId);
                        if(action != null) {
                            action.numericalValue = targetValue;
                        }
                    }
                }
            }
        }
    }

    void addGoal(Goal goalItem) {
        goals.put(goalItem.goalId, goalItem);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the clone shares the goals map, the layouts and the caches.
        return super.clone();
    }

    void removeGoal(int goalIdToDelete) {
        // Does not refresh keyCache or valueCache.
        goals.remove(goalIdToDelete);
    }

    public Object[] getGoalKeys() {
        keyCache = goals.keySet().toArray();
        return keyCache;
    }

    public Object[] getGoalValues() {
        valueCache = goals.values().toArray();
        return valueCache;
    }
}
