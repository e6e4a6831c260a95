/*
 * Holds one goal with its actions, display colors and tracking values. A Context constructor calls
 * setContext to set up fresh state, and the JSON constructor then runs loadFromJson. That method
 * reads the goal fields and the optional action list, picks text and background colors, and
 * derives shades from the background color. The copy constructor copies field values and builds a
 * new ActionMap from the source's. Sorting and action counting act on the actionMap in place.
 */
package app.action;

import android.content.Context;

import com.obnelix.dailysuccess.app_widgets.HeaderService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.flutter.AppHelper;

public class Goal extends GoalData implements Cloneable {
    final static private String logTag = HeaderService.class.getSimpleName();
    Context context;
    Calendar calendarStart;
    Calendar calendarEnd;
    int listPosition = 0;
    int rowIndex = 0;
    int collapsedCount = 0;
    String trackingNote;
    String summaryText;
    int maxWidth;
    public int actionCount;
    public float textSize;
    public int sortKey;
    boolean hasChanges;
    boolean isVisible;
    boolean isHidden;
    boolean isSorted;
    boolean isDirty;
    Object[] cachedActions;
    /**
     * setContext sets a new empty list here, but the copy constructor shares the source goal's
     * list object.
     */
    ArrayList<Integer> actionIds;
    /**
     * Starts empty in setContext and is replaced only when the JSON has an "actionMap" key.
     */
    public ActionMap actionMap;

    /**
     * Shades set by applyColors on each JSON load; the copy constructor copies them unchanged.
     */
    int lightShade;
    public int mediumShade; // drawable colors
    int darkShade;
    public int brightTint;

    public Goal(Context context_) {
        setContext( context_ );
    }

    /**
     * Picks the list color, then derives three lightened shades and one saturated tint from it.
     */
    int applyColors( int userColor ) {
        int listColor;
        // When the preference is false, every goal uses Colors.defaultColor and userColor is
        // ignored.
        if ( AppHelper.getBoolean( context, "IndividualListColors", true )) {
            listColor = Colors.getColor(context, userColor, 1);
        } else {
            listColor = Colors.getColor(context, Colors.defaultColor, 1);
        }

        lightShade = AppHelper.lighten( listColor, 0.98 );
        mediumShade =  AppHelper.lighten( listColor, 0.96 );
        darkShade = AppHelper.lighten( listColor, 0.87 );
        brightTint = AppHelper.saturate( listColor, 1.5f );

        // loadFromJson ignores this return value and uses only the fields set above.
        return( lightShade );
    }

    /**
     * Both Context constructors call this first, so that loadFromJson finds an empty action map
     * and current-time calendars already in place.
     */
    void setContext( Context context_ ) {
        context = context_;
        actionMap = new ActionMap();
        actionIds = new ArrayList<>();
        isSorted = false;
        expanded = true;
        calendarStart = Calendar.getInstance();
        calendarEnd = Calendar.getInstance();
    }

    /**
     * Fills the goal from one JSON goal object and then applies the colors, even if parsing failed
     * part way.
     */
    void loadFromJson( JSONObject jsonObject ) {
        // load local context values
        int defaultTextColor = AppHelper.getInt( context, "DefaultUserTextColorKey", 0 );
        // Fallbacks for when the preferences are not set; used for any color that customColor does
        // not take from the JSON.
        int defaultBackColor = AppHelper.getInt( context, "DefaultUserBackgroundColorKey", 7 );

        // Each get call throws if its key is missing or has the wrong type. Parsing then stops,
        // and the fields that follow keep their current values.
        try {
            goalId = jsonObject.getInt("goalId");
            goalText = jsonObject.getString("goal");
            why = jsonObject.getString("why");
            feel = jsonObject.getString("feel");
            status = jsonObject.getBoolean("status");
            // JSON months count from 1 and are stored counting from 0, as java.util.Calendar does;
            // "sMonth": 3 becomes startMonth 2.
            startMonth = jsonObject.getInt("sMonth") - 1;
            startDay = jsonObject.getInt("sDay");
            startYear = jsonObject.getInt("sYear");
            month = jsonObject.getInt("month") - 1;
            day = jsonObject.getInt("day");
            year = jsonObject.getInt("year");
            goalContext = jsonObject.getString("goalContext");
            category = jsonObject.getString("category");
            order = jsonObject.getInt("order");
            hideActions = jsonObject.getBoolean("hideActions");
            hasPicture = jsonObject.getBoolean("hasPicture");
            picturePath = jsonObject.getString("picturePath");
            expanded = jsonObject.getBoolean("expanded");
            type = jsonObject.getInt("type");
            privateFlag = jsonObject.getBoolean("privateFlag");
            customColor = jsonObject.getInt( "customColor" );
            trackEnabled = jsonObject.getBoolean( "trackEnabled" );
            trackTarget = jsonObject.getInt("trackTarget");
            trackValue = jsonObject.getInt("trackValue");
            trackDirection = jsonObject.getBoolean("trackDirection");
            trackUnits = jsonObject.getString( "trackUnits" );
            trackValuePrev = jsonObject.getDouble( "trackValuePrev" );
            JSONArray actions2 = null;

            if ( jsonObject.has( "actionMap" )) {
                actions2 = jsonObject.getJSONArray("actionMap");
                actionMap = new ActionMap( actions2 );
            }

            // read color preferences: 0 default, 1 text only, 2 background only, 3 text and background
            if ( customColor != 0 ) {
                // Example: customColor 2 keeps the preference text color and reads "backColor"
                // from JSON. Values outside 1 to 3 leave both colors unchanged.
                switch (customColor) {
                    case 2:
                        textColor = defaultTextColor;
                        backColor = jsonObject.getInt("backColor");
                        break;
                    case 1:
                        textColor = jsonObject.getInt("textColor");
                        backColor = defaultBackColor;
                        break;
                    case 3:
                        textColor = jsonObject.getInt("textColor");
                        backColor = jsonObject.getInt("backColor");
                        break;
                }
            } else {
                textColor = defaultTextColor;
                backColor = defaultBackColor;
            }
        } catch (Exception ex) {

            // The exception is only logged. If it came before the color step, backColor keeps its
            // earlier value (0 on a new goal), and applyColors uses that.
            AppHelper.log(
                    logTag,
                    "Exception caught " + ex.toString()
            );

        }

        // apply colors
        applyColors( backColor );
    }

    void sortActions( Context context ) {
        // An empty or null action map is left unsorted.
        if (( actionMap.actions == null ) || ( actionMap.actions.size() <= 0 )) { return; }
        actionMap.sortMap( context, 0, "sortActionMap..." );
    }

    /**
     * Sorts the actions with Action.SORT_BY_SEQUENCE, clears the map and puts them back in that
     * order. Keys stay unique because they came from the same map.
     */
    void sortActionMap() {
        List<Action> actionSequenceList = new ArrayList<>( actionMap.actions.values() );
        Collections.sort( actionSequenceList, Action.SORT_BY_SEQUENCE ); // sort sequence
        actionMap.actions.clear();

        Iterator<Action> iterASL = actionSequenceList.iterator();
        while ( iterASL.hasNext() ) {
            Action action = iterASL.next();
            actionMap.actions.put(action.actionId, action);
        }
    }

    /**
     * setContext must run first, because loadFromJson reads context for the preferences and may
     * replace actionMap.
     */
    public Goal(Context context_, JSONObject goalObject_ ) {
        setContext( context_ );
        loadFromJson(goalObject_);
    }

    /**
     * Copies the goal's fields one by one. cachedActions and actionIds are shared with g2 as
     * references, while actionMap is rebuilt through the ActionMap copy constructor.
     */
    public Goal(Goal g2) {
        goalId = g2.goalId;
        order = g2.order;
        goalText = g2.goalText;
        status = g2.status;
        month = g2.month;
        day = g2.day;
        year = g2.year;
        startMonth = g2.startMonth;
        startDay = g2.startDay;
        startYear = g2.startYear;
        progress = g2.progress;
        goalContext = g2.goalContext;
        category = g2.category;
        hasPicture = g2.hasPicture;
        hideActions = g2.hideActions;
        expanded = g2.expanded;
        trackingNote = g2.trackingNote;
        summaryText = g2.summaryText;
        maxWidth = g2.maxWidth;
        actionCount = g2.actionCount;
        type = g2.type;
        rowIndex = g2.rowIndex;
        textSize = g2.textSize;
        privateFlag = g2.privateFlag;
        textColor = g2.textColor;
        backColor = g2.backColor;
        customColor = g2.customColor;
        sortKey = g2.sortKey;
        goalId = g2.goalId;
        goalText = g2.goalText;
        hasChanges = g2.hasChanges;
        isVisible = g2.isVisible;
        isHidden = g2.isHidden;
        isSorted = g2.isSorted;
        isDirty = g2.isDirty;
        listPosition = g2.listPosition;
        cachedActions = g2.cachedActions;
        actionIds = g2.actionIds;

        // populate actionMap
        actionMap = new ActionMap( g2.actionMap );

        // load track data
        trackEnabled = g2.trackEnabled;
        trackTarget = g2.trackTarget;
        trackValue = g2.trackValue;
        trackValuePrev = g2.trackValuePrev;
        trackDirection = g2.trackDirection;
        trackUnits = g2.trackUnits;

        // new colors
        lightShade = g2.lightShade;
        mediumShade = g2.mediumShade;
        darkShade = g2.darkShade;
        brightTint = g2.brightTint;
    }

    /**
     * GoalList treats the elements of this array as Action objects.
     */
    Object[] getActionKeys() {
        return( actionMap.toArray() );
    }

    /**
     * Stores the count that actionMap.countActions gives for this goal's context and the given
     * day.
     */
    public void updateActionCount( TodayState today ) {
        actionCount = actionMap.countActions( context, today  );
    }
}
