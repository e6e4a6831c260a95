/*
 * Supplies the rows of an app widget's list of goals and their actions through Android's
 * RemoteViewsService. onGetViewFactory creates a GoalsViewFactory. Its constructor loads the
 * service's display settings and then the goal data into goalStore and cache, and its onCreate
 * fixes one row layout from the configured text size. Each onDataSetChanged reads an update-type
 * preference and then writes a strike-through status back, toggles a goal's expanded state, or
 * reloads everything. getViewAt turns each position of the filtered layout into a goal row or an
 * action row. It first creates a fresh RemoteViews in the shared remoteViews field and then
 * applies colors, text, padding, status views and fill-in click intents to it in turn.
 */
package com.obnelix.dailysuccess.app_widgets;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.obnelix.dailysuccess.R;

import java.util.Locale;
import java.util.Objects;

import app.flutter.AppHelper;

import app.action.Action;
import app.action.ActionData;
import app.action.ActionMap;
import app.action.Colors;
import app.action.DayStatus;
import app.action.Goal;
import app.action.GoalList;
import app.action.GoalRow;
import app.action.TodayState;

/**
 * Holds the settings and the row under construction that every row of the widget shares; the inner
 * factory reads and writes these fields directly.
 */
public class ListViewGoalsService extends RemoteViewsService {

    /**
     * Returned by getTag for the log call in loadGoalData.
     */
    private static final String TAG = ListViewGoalsService.class.getSimpleName();
  @SuppressWarnings("ConstantConditions")
  static boolean debugEnabled = false;
  AppHelper.ColorScheme colorScheme;
  Resources resources;
  /**
   * The intent the factory was created with, stored by the factory's constructor.
   */
  Intent widgetIntent;
  AppHelper settings;
    /**
     * The row being built: createGroupRow or createCompletedRow replace it at the start of each
     * getViewAt branch, and every apply and bind method writes into it, so those methods only work
     * after one of the two create calls.
     */
    RemoteViews remoteViews;
  int[] widgetSizes;
  int paddingSize;
  int leftPadding;
  /**
   * Vertical padding in pixels for every row, converted from the dp preference in loadSettings.
   */
  int paddingPx;
  /**
   * Left padding in pixels, given only to action rows by applyRowPaddingPortrait.
   */
  int leftPaddingPx;
    /**
     * Display options such as showStrike, showStatus, showPriority, hideOnceActions, textSize and
     * the color flags; loaded in loadSettings and loaded again at the start of applyUpdate.
     */
    DayStatus widgetConfig;
  /**
   * Passed to cache.update and to each goal's updateActionCount whenever the goals are refreshed.
   */
  TodayState goalSource;
  int goalCount;
  /**
   * Row layout resource chosen once in the factory's onCreate and used by both create methods for
   * every row.
   */
  int layoutId;
  /**
   * Start with the widget-wide color preferences from loadSettings, but buildColors overwrites
   * both with the DefaultUser keys whenever it colors a row per item.
   */
  int defaultTextColor;
  int defaultBackgroundColor;
  /**
   * Read again from ShowCompletedActionsKey on every reloadGoals.
   */
  boolean showCompleted = true;
  /**
   * Only hpEnabled lets applyNumericalValue show numbers, while either this or hpStatusEnabled
   * lets applyStatusVisibility show the status views.
   */
  boolean hpEnabled = false;
  boolean hpStatusEnabled = false;

    /**
     * Fills the service fields that every row uses. It must run before the factory's other
     * methods, so the factory constructor calls it through initService before loadGoalData.
     * Padding is stored in dp and converted with the screen density, rounding to nearest: 4 dp at
     * density 1.5 gives (int)(6.0 + 0.5) = 6 px.
     */
    private void loadSettings(Context context) {

    resources = getResources();
    settings = new AppHelper(context);
    widgetSizes = AppHelper.getWidgetSizes(context);
    colorScheme = AppHelper.getColorScheme(context);
    goalSource = TodayState.getInstance(context, true);
        widgetConfig = DayStatus.getInstance(context);
        widgetConfig.load(context);
    defaultTextColor = AppHelper.getIntPref(context, "DefaultUserWidgetTextColorKey", 0);
    defaultBackgroundColor = AppHelper.getIntPref(context, "DefaultUserWidgetBackgroundColorKey", Colors.defaultColor);
    paddingSize = AppHelper.getIntPref(context, "WidgetPaddingSizeKey", 4);
    float scale = resources.getDisplayMetrics().density;
    paddingPx = (int)(paddingSize * scale + 0.5f);
        // The dimension comes back in pixels, so it is turned into whole dp and then into pixels
        // again, and the truncation can drop a fraction: 25 px at density 1.5 gives 16 dp and then
        // 24 px.
        leftPadding = (int) (context.getResources().getDimension(R.dimen.widgetWithGoalsLeftPadding) / scale);
    leftPaddingPx = (int)(leftPadding * scale + 0.5f);
    hpEnabled = AppHelper.getBooleanPref(context, "HPKey", false);
    hpStatusEnabled = AppHelper.getBooleanPref(context, "HPSKey", false);
    }

    /**
     * Maps the configured text size to the relative factor applied to row titles and numbers. A
     * size matches a step either by equalling the step's resource value or by its step index, 6
     * for the smallest through 0 for the largest. The step's relative resource is in tenths, so a
     * stored 8 would give 0.8. A size that matches nothing gets 1.2, and because the comparison is
     * exact on the float, a fractional size matches only if a resource value equals it.
     */
    public float scaleForTextSize(float textSize) {

    float scaleFactor;

        if (textSize == resources.getInteger(R.integer.xxSmallTextSize) ||
                textSize == 6) {
      scaleFactor = resources.getInteger(R.integer.xxSmallTextSizeRelative) / 10f;
        } else if (textSize == resources.getInteger(R.integer.extraSmallTextSize) ||
                textSize == 5) {
      scaleFactor = resources.getInteger(R.integer.extraSmallTextSizeRelative) / 10f;
        } else if (textSize == resources.getInteger(R.integer.smallTextSize) ||
                textSize == 4) {
      scaleFactor = resources.getInteger(R.integer.smallTextSizeRelative) / 10f;
        } else if (textSize == resources.getInteger(R.integer.normalTextSize) ||
                textSize == 3) {
      scaleFactor = resources.getInteger(R.integer.normalTextSizeRelative) / 10f;
        } else if (textSize == resources.getInteger(R.integer.largeTextSize) ||
                textSize == 2) {
      scaleFactor = resources.getInteger(R.integer.largeTextSizeRelative) / 10f;
        } else if (textSize == resources.getInteger(R.integer.extraLargeTextSize) ||
                textSize == 1) {
      scaleFactor = resources.getInteger(R.integer.extraLargeTextSizeRelative) / 10f;
        } else if (textSize == resources.getInteger(R.integer.xxLargeTextSize) ||
                textSize == 0) {
      scaleFactor = resources.getInteger(R.integer.xxLargeTextSizeRelative) / 10f;
    } else
      scaleFactor = 1.2f;

    return scaleFactor;
    }

    /**
     * Uses the same size matching as scaleForTextSize to choose the row layout, and multiline
     * picks the multiline variant of each size. onCreate truncates the float size before calling,
     * so 19.6 is tested here as 19 while scaleForTextSize receives 19.6.
     */
    public int layoutForTextSize(Context context, int textSize, boolean multiline) {

    int layoutId;

        if (textSize == resources.getInteger(R.integer.xxSmallTextSize) ||
                textSize == 6)
            layoutId = multiline ? R.layout.widgetrow_multiline_xxsmall :
                    R.layout.widgetrow_singleline_xxsmall;
        else if (textSize == resources.getInteger(R.integer.extraSmallTextSize) ||
                textSize == 5)
            layoutId = multiline ? R.layout.widgetrow_multiline_extrasmall :
                    R.layout.widgetrow_singleline_extrasmall;
        else if (textSize == resources.getInteger(R.integer.smallTextSize) ||
                textSize == 4)
            layoutId = multiline ? R.layout.widgetrow_multiline_small :
                    R.layout.widgetrow_singleline_small;
        else if (textSize == resources.getInteger(R.integer.normalTextSize) ||
                textSize == 3)
            layoutId = multiline ? R.layout.widgetrow_multiline_medium : R.layout.widgetrow_singleline_medium;
        else if (textSize == resources.getInteger(R.integer.largeTextSize) ||
                textSize == 2)
            layoutId = multiline ? R.layout.widgetrow_multiline_large :
                    R.layout.widgetrow_singleline_large;
        else if (textSize == resources.getInteger(R.integer.extraLargeTextSize) ||
                textSize == 1)
      layoutId = multiline ? R.layout.widgetrow_multiline_extralarge :
              R.layout.widgetrow_singleline_extralarge;
        else if (textSize == resources.getInteger(R.integer.xxLargeTextSize) ||
                textSize == 0)
            layoutId = multiline ? R.layout.widgetrow_multiline_xxlarge :
                            R.layout.widgetrow_singleline_xxlarge;
    else {
            // Unknown text size. Store the default size and use the medium layout.
      AppHelper.putFloatPref(context, "WidgetTextSizeKey", 19.0f);
      layoutId = multiline ? R.layout.widgetrow_multiline_medium :
                    R.layout.widgetrow_singleline_medium;
    }

    return layoutId;
    }

    /**
     * Runs loadSettings on the given service; the factory passes its enclosing service for both
     * arguments, so resources and preferences come from the same context.
     */
    static void initService(ListViewGoalsService service, Context context) {

        service.loadSettings(context);
  }

    static String getTag() {

        return TAG;
    }

    /**
     * Each call builds a new factory, which reloads the settings and goal data in its constructor
     * and receives this service as its context.
     */
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        return new GoalsViewFactory(this, intent);
  }

  /**
   * Produces the widget rows from goalStore, the loaded goal list with its filtered row layout,
   * and from cache, an action map built from that list. Row lookups index
   * goalStore.filteredLayout.rows by position, read goalId and indent from the row, and then find
   * the goal in goalStore.goals and the action in that goal's actionMap. As an inner class it
   * shares the service's fields, including remoteViews and layoutId.
   */
  @SuppressWarnings("MismatchedReadAndWriteOfArray")
    class GoalsViewFactory implements RemoteViewsFactory {

        private final Context context;
        /**
         * Snapshot of goalStore.getGoalValues() taken in reloadGoals; refreshGroups casts its
         * entries to Goal by index.
         */
        private Object[] goalList;
        GoalList goalStore;
        /**
         * Action map keyed by action id; applyUpdate looks the strike-through action up here
         * first.
         */
        ActionMap cache;

        /**
         * Stores the intent in the service, then loads the settings and after them the goal data;
         * the order matters because loadGoalData reads widgetConfig, which loadSettings creates.
         */
        GoalsViewFactory(Context context, Intent intent) {
            widgetIntent = intent;
            this.context = context;
            initService(ListViewGoalsService.this, context);
            loadGoalData();
      }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
      }

        /**
         * Handles update types 5, 6 and 11 when both the strike-through id and status preferences
         * exist; without them it reloads everything. Type 5 writes the status, and for count
         * actions the value, to the action object and to goalStore, then raises ReReadDbFlag and
         * leaves the strike-through preferences in place. Types 6 and 11 re-sort the goal's
         * actions when showStrike is on, rebuild the cache, reload the goal data and then clear
         * the three preferences, so a later update without new ones falls through to reloadAll.
         */
        private void applyUpdate(int updateType) {

            widgetConfig.load(context);
            if (AppHelper.hasPref(context, "WidgetStrikeThroughIdKey") &&
                    AppHelper.hasPref(context, "WidgetStrikeThroughStatusKey")) { // Strike-through widget.
                // Status and value default to 0 when their keys are absent; the check above
                // guarantees the id and status keys, but not the value key.
                int widgetStrikeThroughId = AppHelper.getIntPref(context, "WidgetStrikeThroughIdKey", 0);
                int widgetStrikeThroughStatus = AppHelper.getIntPref(context, "WidgetStrikeThroughStatusKey", 0);
                double widgetStrikeThroughValue = AppHelper.getDoublePref(context, "WidgetStrikeThroughValueKey", 0);
                // The cache is tried first, and when the id is not in it, the action comes from
                // the global action map of a freshly loaded GoalList.
                Action action = cache.actions.get(widgetStrikeThroughId);
                if (action == null) {
                    action = new GoalList(this.context).load(this.context)
                            .globalActions.actions.get(widgetStrikeThroughId);
                }
                // For example, id 12 with status 1 and value 3.0 on a count action sets state 1
                // and numericalValue 3.0, and goalStore receives the same target and value for id
                // 12.
                if (updateType == 5) {
                    action.state = widgetStrikeThroughStatus;
                    if (action.isCountData())
                        action.numericalValue = widgetStrikeThroughValue;

                    goalStore.setActionTarget(widgetStrikeThroughId, widgetStrikeThroughStatus);
                    if (action.isCountData())
                        goalStore.setActionValue(widgetStrikeThroughId, widgetStrikeThroughValue);

                    // Flag a database re-read.
                    AppHelper.putBooleanPref(context, "ReReadDbFlag", true);
                } else if (updateType == 6 || updateType == 11) {
                    if (action == null) {
                        action = new GoalList(context).load(context)
                                .globalActions.actions.get(widgetStrikeThroughId);
                    }
                    // The goal is found through the action's goalId, and sortMap runs only when
                    // that goal is in goalStore and showStrike is set.
                    Goal goal = goalStore.goals.get(action.goalId);
                    if (goal != null && widgetConfig.showStrike)
                        goal.actionMap.sortMap(context, 0, "showStrike");
                    cache = GoalList.buildActionMap(context, goalStore,
                            widgetConfig.showStrike);
                    // loadGoalData replaces goalStore and cache with a fresh load and rebuilds the
                    // layout before the preferences are cleared.
                    loadGoalData();

                    clearStrikeThroughPrefs();
                }
            } else
                reloadAll();
    }

        /**
         * Flips the expanded flag of the goal named by GoalIdIntentKey, 4 when unset, saves the
         * expanded states and rebuilds the layouts, so the rows that getCount and getViewAt read
         * reflect the new state.
         */
        private void toggleGoalFromIntent() {

            int goalId = AppHelper.getIntPref(context, "GoalIdIntentKey", 4);
            Goal goal = goalStore.getGoal(goalId);
            goal.expanded = !goal.expanded;
            goalStore.saveExpandedState(ListViewGoalsService.this);
            goalStore.buildLayouts(context, false);
        }

      /**
       * Once these keys are gone, the hasPref check in applyUpdate fails and later updates of type
       * 5 or 6 go to reloadAll instead of repeating the same strike-through change.
       */
      private void clearStrikeThroughPrefs() {
          AppHelper.removePref(context, "WidgetStrikeThroughIdKey");
          AppHelper.removePref(context, "WidgetStrikeThroughStatusKey");
          AppHelper.removePref(context, "WidgetStrikeThroughValueKey");
      }

        /**
         * Reads the row at position, takes its goalId and its indent as the action id, and asks
         * that action whether it is completed. A missing goal gives false, but a present goal with
         * a missing action throws from requireNonNull, unlike the other row getters, which fall
         * back to a default. applyNumericalValue uses the answer to show the target in place of
         * the current value.
         */
        private boolean isGoalCompleted(int position) {

            GoalRow goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int goalId = goalRow.goalId;
            goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int actionId = goalRow.indent;
            Goal cacheGoal = goalStore.goals.get(goalId);
            if (cacheGoal != null) {
                Action cacheAction = Objects.requireNonNull(cacheGoal.actionMap.actions.get(actionId));
                return cacheAction.isCompleted();
            }
            return false;
        }

        /**
         * Same lookup as isGoalCompleted; returns 0 when the goal or action is missing, and
         * getViewAt passes the result to applyNumericalValue.
         */
        private int getGoalDataType(int position) {

            GoalRow goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int goalId = goalRow.goalId;
            goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int actionId = goalRow.indent;
            Goal cacheGoal = goalStore.goals.get(goalId);
            if (cacheGoal != null) {
                Action cacheAction = cacheGoal.actionMap.actions.get(actionId);
                if (cacheAction != null)
                    return cacheAction.dataType;
            }
            return 0;
        }

        /**
         * Same lookup, 0 when missing; applyPriority uses the schedule type to decide whether to
         * draw the once variant of a priority shape.
         */
        private int getGoalScheduleType(int position) {

            GoalRow goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int goalId = goalRow.goalId;
            goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int actionId = goalRow.indent;
            Goal cacheGoal = goalStore.goals.get(goalId);
            if (cacheGoal != null) {
                Action cacheAction = cacheGoal.actionMap.actions.get(actionId);
                if (cacheAction != null)
                    return cacheAction.scheduleType;
            }
            return 0;
        }

        /**
         * Returns the action's bold flag, which applyStyle turns into a bold span; false when the
         * goal or action is missing.
         */
        private boolean isGoalFlagged(int position) {

            GoalRow goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int goalId = goalRow.goalId;
            goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int actionId = goalRow.indent;
            Goal cacheGoal = goalStore.goals.get(goalId);
            if (cacheGoal != null) {
                Action cacheAction = cacheGoal.actionMap.actions.get(actionId);
                if (cacheAction != null)
                    return cacheAction.bold;
            }
            return false;
        }

        /**
         * Returns 0 when the goal is missing and throws when the goal is present without the
         * action. It is called only after isGoalCompleted returned true, and that can only happen
         * when both exist.
         */
        private double getGoalNumericalTarget(int position) {

            Action cacheAction;
            GoalRow goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int goalId = goalRow.goalId;
            goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int actionId = goalRow.indent;
            Goal cacheGoal = goalStore.goals.get(goalId);
            if (cacheGoal != null)
                cacheAction = Objects.requireNonNull(cacheGoal.actionMap.actions.get(actionId));
            else
                return 0;

            return cacheAction.numericalTarget;
        }

        /**
         * The action's current value, 0 when missing; count and time actions that are not
         * completed show it.
         */
        private double getGoalNumericalValue(int position) {

            GoalRow goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int goalId = goalRow.goalId;
            goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int actionId = goalRow.indent;
            Goal cacheGoal = goalStore.goals.get(goalId);
            if (cacheGoal != null) {
                Action cacheAction = cacheGoal.actionMap.actions.get(actionId);
                if (cacheAction != null)
                    return cacheAction.numericalValue;
            }
            return 0;
        }

        /**
         * Returns the action's priority, 0 when missing; applyPriority maps 0, 1 and 2 to the
         * high, medium and low shapes, so a missing action is drawn as high.
         */
        private int getGoalPriority(int position) {

            GoalRow goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int goalId = goalRow.goalId;
            goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int actionId = goalRow.indent;
            Goal cacheGoal = goalStore.goals.get(goalId);
            if (cacheGoal != null) {
                Action cacheAction = cacheGoal.actionMap.actions.get(actionId);
                if (cacheAction != null)
                    return cacheAction.priority;
            }
            return 0;
        }

        /**
         * True when scheduleType is 2, the same value applyPriority uses to choose the once
         * shapes.
         */
        private boolean isGoalOnce(int position) {

            GoalRow goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int goalId = goalRow.goalId;
            goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int actionId = goalRow.indent;
            Goal cacheGoal = goalStore.goals.get(goalId);
            if (cacheGoal != null) {
                Action cacheAction = cacheGoal.actionMap.actions.get(actionId);
                if (cacheAction != null)
                    return cacheAction.scheduleType == 2;
            }
            return false;
        }

        /**
         * Builds a set of generalized colors that can be applied to each row in a generic fashion.
         *
         * @return - int [] array with following arrangement of color settings
         *
         * Index 0 - Drawable Text Color
         * Index 1 - Drawable Background Color
         * Index 2 - Drawable Shadow Color
         * Index 3 - Resource Text Color
         * Index 4 - Resource Background Color
         */
        private int[] buildColors(Context context, int arrayIndex, int rowType) {

            // Text starts at Colors.defaultColor, so item branches that find no action keep it.
            int textColorValue = Colors.defaultColor;
            int backgroundColorValue;
            int[] colors = new int[5];

            // User has defined custom colors.
            if (widgetConfig.useCustomColors) {
                // Custom colors without per-item colors give every row the same user default
                // colors.
                if (!widgetConfig.itemColors) {
                    textColorValue = AppHelper.getIntPref(context, "DefaultUserTextColorKey", 0);
                    backgroundColorValue = AppHelper.getIntPref(context, "DefaultUserBackgroundColorKey", Colors.defaultColor);
                } else {
                    int goalId;
                    int actionId;
                    GoalRow goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(arrayIndex));
                    goalId = goalRow.goalId;
                    goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(arrayIndex));
                    actionId = goalRow.indent;
                    Action cacheAction;
                    Goal cacheGoal;
                    int themeSetting;
                    // themeSetting comes from the action's customColor on action rows, 0 when the
                    // goal or action is missing, and from the goal's customColor otherwise; a
                    // missing goal on a goal row throws.
                    if (rowType == 2) { // Action row
                        cacheGoal = goalStore.goals.get(goalId);
                        if (cacheGoal != null)
                            cacheAction = cacheGoal.actionMap.actions.get(actionId);
                        else
                            cacheAction = null;
                        if (cacheAction != null)
                            themeSetting = cacheAction.customColor;
                        else
                            themeSetting = 0;
                    } else {
                        Goal goal = Objects.requireNonNull(goalStore.goals.get(goalId));
                        themeSetting = goal.customColor;
                    }
                    // These writes change the service's shared defaultTextColor and
                    // defaultBackgroundColor fields, which loadSettings had filled from the
                    // widget-wide keys.
                    defaultTextColor = AppHelper.getIntPref(context, "DefaultUserTextColorKey", 0);
                    defaultBackgroundColor = AppHelper.getIntPref(context, "DefaultUserBackgroundColorKey", Colors.defaultColor);
                    // themeSetting picks where each color comes from. 0 uses both defaults, 1 uses
                    // the item's text with the default background, 2 uses the default text with
                    // the item's background, and 3 takes both from the item. Any other value gives
                    // background 0 and leaves text at its initial 7. The item is the action when
                    // rowType is 2, otherwise the goal.
                    switch (themeSetting) {
                        case 0:
                            textColorValue = defaultTextColor;
                            backgroundColorValue = defaultBackgroundColor;
                            break;
                        case 1:
                            if (rowType == 2) {
                                cacheGoal = goalStore.goals.get(goalId);
                                if (cacheGoal != null) {
                                    cacheAction = cacheGoal.actionMap.actions.get(actionId);
                                    if (cacheAction != null)
                                        textColorValue = cacheAction.textColor;
                                }
                            } else {
                                Goal goal = Objects.requireNonNull(goalStore.goals.get(goalId));
                                textColorValue = goal.textColor;
                            }
                            backgroundColorValue = defaultBackgroundColor;
                            break;
                        case 2:
                            textColorValue = defaultTextColor;
                            if (rowType == 2) {
                                cacheGoal = goalStore.goals.get(goalId);
                                if (cacheGoal != null) {
                                    cacheAction = cacheGoal.actionMap.actions.get(actionId);
                                    if (cacheAction != null)
                                        backgroundColorValue = cacheAction.backColor;
                                    else
                                        backgroundColorValue = 0;
                                } else
                                    backgroundColorValue = 0;
                            } else {
                                Goal goal = Objects.requireNonNull(goalStore.goals.get(goalId));
                                backgroundColorValue = goal.backColor;
                            }
                            break;
                        case 3:
                            if (rowType == 2) {
                                cacheGoal = goalStore.goals.get(goalId);
                                if (cacheGoal != null) {
                                    cacheAction = cacheGoal.actionMap.actions.get(actionId);
                                    if (cacheAction != null) {
                                        textColorValue = cacheAction.textColor;
                                        backgroundColorValue = cacheAction.backColor;
                                    } else {
                                        backgroundColorValue = 0;
                                    }
                                } else {
                                    backgroundColorValue = 0;
                                }
                            } else {
                                textColorValue = Objects.requireNonNull(goalStore.goals.get(goalId)).textColor;
                                backgroundColorValue = Objects.requireNonNull(goalStore.goals.get(goalId)).backColor;
                            }
                            break;
                        default:
                            backgroundColorValue = 0;
                    }
                }
            } else {
                // Without custom colors, every row uses the widget-wide default preferences, the
                // same keys loadSettings reads.
                textColorValue = AppHelper.getIntPref(context, "DefaultUserWidgetTextColorKey", 0);
                backgroundColorValue = AppHelper.getIntPref(context, "DefaultUserWidgetBackgroundColorKey", Colors.defaultColor);
            }
            // The drawable colors are resolved from the stored values with modes 2, 4 and 5. The
            // raw values kept at indexes 3 and 4 let applyRowColors and applyBackgroundOffset test
            // the background value against 10 and 20.
            colors[0] = AppHelper.resolveColor(context, textColorValue, 2);
            colors[1] = AppHelper.resolveColor(context, backgroundColorValue, 4);
            colors[2] = AppHelper.resolveColor(context, textColorValue, 5);
            colors[3] = textColorValue;
            colors[4] = backgroundColorValue;

            return colors;
      }

        /**
         * Returns the action's imperativeToday flag, false when missing; applyStyle italicizes
         * rows for which this is false.
         */
        private boolean isGoalEnabled(int position) {

            GoalRow goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int goalId = goalRow.goalId;
            goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int actionId = goalRow.indent;
            Goal cacheGoal = goalStore.goals.get(goalId);
            if (cacheGoal != null) {
                Action cacheAction = cacheGoal.actionMap.actions.get(actionId);
                if (cacheAction != null)
                    return cacheAction.imperativeToday;
            }
            return false;
      }

        // Refresh GoalList subsidiary lists and cache after backing-store load.
        private void reloadGoals () {

            // goalList must be taken before refreshGroups, which indexes it up to goals.size().
            goalList = goalStore.getGoalValues();
            refreshGroups();
            // The cache is refreshed and updated against goalSource after the goals and before any
            // actions are removed.
            cache.refresh();
            cache.update(context, goalSource);

            // These actions are removed from the goals' action maps before buildLayouts, so the
            // rebuilt rows leave them out. The save writes only the expanded states.
            if (widgetConfig.hideOnceActions)
                goalStore.removeOnceActions();

        // When ShowCompletedActionsKey is false, completed actions are dropped from the goals
        // before buildLayouts, just like the once actions.
        showCompleted = AppHelper.getBooleanPref(context, "ShowCompletedActionsKey", true);
        if (!showCompleted)
          goalStore.removeCompletedActions();

            goalStore.saveExpandedState(context);

            // buildLayouts runs last so that it sees the removals; getCount and the row getters
            // then read goalStore.filteredLayout.
            goalStore.buildLayouts(context, false);
    }

        /**
         * Colors the viewOffset view of an action row unless hideBackgroundOffset is set, choosing
         * the color from the raw background value. Below 10 it uses the goal's mediumShade, from
         * 10 to 19 the resolved background shaded by 1.5, and from 20 up shaded by 2.5. For
         * example, a raw value of 15 gives shadeColor(colors[1], 1.5f). The view is set invisible
         * before its color is set.
         */
        void applyBackgroundOffset(int[] colors, int index) {

        if (widgetConfig.hideBackgroundOffset) return;

        int offsetColor;

        if (colors[4] < 10)
          offsetColor = getGroupColor(index);
        else if (colors[4] >= 10 && colors[4] < 20)
          offsetColor = AppHelper.shadeColor(colors[1], 1.5f);
        else
          offsetColor = AppHelper.shadeColor(colors[1], 2.5f);
        remoteViews.setViewVisibility(R.id.viewOffset, View.INVISIBLE);
        remoteViews.setInt(R.id.viewOffset, "setBackgroundColor", offsetColor);
    }

        /**
         * Gives action rows leftPaddingPx on the left and paddingPx at top and bottom on the row
         * and on both touch areas, so they sit further right than goal rows, which
         * applyRowPaddingLandscape pads with 0 on the left.
         */
        void applyRowPaddingPortrait() {

        remoteViews.setViewPadding(R.id.rowLayout, leftPaddingPx, paddingPx, 0,
                paddingPx);
        remoteViews.setViewPadding(R.id.left, leftPaddingPx, paddingPx, 0,
                paddingPx);
        remoteViews.setViewPadding(R.id.right, leftPaddingPx, paddingPx, 0,
                paddingPx);
    }

        /**
         * Starts an action row: a new RemoteViews from layoutId replaces remoteViews, showing the
         * checkbox, status area and action text and hiding the goal-only views. It must run before
         * the other calls in getViewAt's action branch, which all write to the new remoteViews.
         * applyStatusVisibility and applyNumericalValue may later change the checkbox and status
         * visibility set here.
         */
        void createCompletedRow() {

      remoteViews = new RemoteViews(context.getPackageName(), layoutId);
            remoteViews.setViewVisibility(R.id.goalColorCode, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.checkBox, View.VISIBLE);
      remoteViews.setViewVisibility(R.id.statusLayout, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.rightPadding, View.GONE);
            remoteViews.setViewVisibility(R.id.goalExpander, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.goalExpanderTouchView, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.goalText, View.GONE);
            remoteViews.setViewVisibility(R.id.actionText, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.numericalValue, View.GONE);
    }

        /**
         * Spans the whole text with one style: flagged and enabled gives bold, flagged and not
         * enabled bold italic, not flagged and not enabled italic, and otherwise normal.
         */
        void applyStyle(boolean isFlagged, boolean isEnabled, SpannableString string) {

            if (isFlagged) {
                if (!isEnabled)
                    string.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0,
                            string.length(), 0);
                else
                    string.setSpan(new StyleSpan(Typeface.BOLD), 0,
                            string.length(), 0);
            }
            else {
                if (!isEnabled)
                    string.setSpan(new StyleSpan(Typeface.ITALIC), 0,
                            string.length(), 0);
                else
                    string.setSpan(new StyleSpan(Typeface.NORMAL), 0,
                            string.length(), 0);
            }
      }

        /**
         * Shows the status area and checkbox and hides the right padding when either hp flag is on
         * and showStatus is set, and does the reverse otherwise. The number view is left to
         * applyNumericalValue, which runs later.
         */
        void applyStatusVisibility() {

            if ((hpEnabled || hpStatusEnabled) && widgetConfig.showStatus) {
                remoteViews.setViewVisibility(R.id.statusLayout, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.rightPadding, View.GONE);
                remoteViews.setViewVisibility(R.id.checkBox, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.statusLayout, View.GONE);
                remoteViews.setViewVisibility(R.id.rightPadding, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.checkBox, View.GONE);
            }
        }

        /**
         * Sets a goal row's color dot from the value getViewAt passes, which is the goal's
         * actionCount: 0 red, 1 yellow, 2 green, 3 blue, and any other count, such as 4, gray.
         */
        void applyGoalColor(int status) {

            switch (status) {
                case 0:
                    remoteViews.setImageViewResource(R.id.goalColorCode,
                        R.drawable.red_circle_shape);
          break;
                case 1:
                    remoteViews.setImageViewResource(R.id.goalColorCode,
                            R.drawable.yellow_circle_shape);
          break;
                case 2:
                    remoteViews.setImageViewResource(R.id.goalColorCode,
                            R.drawable.green_circle_shape);
          break;
                case 3:
                    remoteViews.setImageViewResource(R.id.goalColorCode,
                            R.drawable.blue_circle_shape);
          break;
                default:
                    remoteViews.setImageViewResource(R.id.goalColorCode,
                            R.drawable.gray_circle_shape);
      }
        }

        /**
         * Sets the checkbox drawable and the action text color from the action's state. State 1
         * also adds a strike-through span to the text, which getViewAt passes to setActionText
         * afterwards, so the text set on the row carries it. Checked and skipped rows use the
         * shadow color at index 2, and any other state changes nothing, leaving the index-0 color
         * set just before.
         */
        void applyCheckBoxState(int status, SpannableString string,
                                int[] colors) {

      switch (status) {
                case 0: // Unchecked
                    remoteViews.setTextColor(R.id.actionText, colors[0]);
                    remoteViews.setInt(R.id.checkBox, "setBackgroundResource",
                            R.drawable.checkbox_off_background7);
          break;
                case 1: // Checked
                    string.setSpan(new StrikethroughSpan(), 0,
                            string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    remoteViews.setTextColor(R.id.actionText, colors[2]);
                    remoteViews.setInt(R.id.checkBox, "setBackgroundResource",
                            R.drawable.checkbox_on_background6);
          break;
                case 2: // Skipped
                    remoteViews.setTextColor(R.id.actionText, colors[2]);
                    remoteViews.setInt(R.id.checkBox, "setBackgroundResource",
                            R.drawable.checkbox_x_background6);
          break;
        }
      }

        /**
         * Chooses the expander image from the goal's expanded flag.
         */
        void applyExpanderIcon(boolean expanded) {

      if (expanded)
                remoteViews.setImageViewResource(R.id.goalExpander, R.drawable.expander_ic_maximized);
      else
                remoteViews.setImageViewResource(R.id.goalExpander, R.drawable.expander_ic_minimized);
    }

        /**
         * Sets a goal row's background and title color. A collapsed goal keeps the resolved
         * background, while an expanded one uses the same rule as applyBackgroundOffset: a raw
         * value of 25 gives shadeColor(colors[1], 2.5f) and a value below 10 gives the goal's
         * mediumShade.
         */
        void applyRowColors(int[] colors, boolean expanded, int position) {

      int backgroundColor;

      backgroundColor = colors[1];

        if (colors[4] < 10) {
                if (expanded)
                    backgroundColor = getGroupColor(position);
        } else if (colors[4] >= 10 && colors[4] < 20) {
        if (expanded)
                    backgroundColor = AppHelper.shadeColor(colors[1], 1.5f);
        } else {
        if (expanded)
                    backgroundColor = AppHelper.shadeColor(colors[1], 2.5f);
      }
            remoteViews.setInt(R.id.rowLayout, "setBackgroundColor", backgroundColor);
            remoteViews.setTextColor(R.id.goalText, colors[0]);
    }

        /**
         * Attaches fill-in intents to the left area, right area and expander of a goal row. One
         * bundle carries the goal id and position, and its StringIntentKey is overwritten before
         * each putExtras, which copies the bundle's current entries, so each intent gets its own
         * click string. The expanded-state flag is added only before the third copy, so only the
         * expander intent carries it.
         */
        void bindGroupClicks(Goal goal, int position) {

            Intent onClickIntent;
            Bundle bundle = new Bundle();
            bundle.putInt("com.obnelix.dailysuccess.EXTRA_GROUPID", goal.goalId);
            bundle.putInt("com.obnelix.dailysuccess.EXTRA_POSITION", position);
            onClickIntent = new Intent();
            bundle.putString("StringIntentKey", "com.obnelix.dailysuccess.CLICK_GOAL_LEFT");
            onClickIntent.putExtras(bundle);
            remoteViews.setOnClickFillInIntent(R.id.left, onClickIntent);
            onClickIntent = new Intent();
            bundle.putString("StringIntentKey", "com.obnelix.dailysuccess.CLICK_GOAL_RIGHT");
            onClickIntent.putExtras(bundle);
            remoteViews.setOnClickFillInIntent(R.id.right, onClickIntent);
            onClickIntent = new Intent();
            bundle.putString("StringIntentKey", "com.obnelix.dailysuccess.CLICK_EXPANDER");
            bundle.putBoolean("com.obnelix.dailysuccess.EXTRA_GOAL.EXPANDED_STATE", true);
            onClickIntent.putExtras(bundle);
            remoteViews.setOnClickFillInIntent(R.id.goalExpanderTouchView, onClickIntent);
    }

        /**
         * Goal rows get paddingPx at top and bottom and no left or right padding.
         */
        void applyRowPaddingLandscape() {

      remoteViews.setViewPadding(R.id.rowLayout, 0, paddingPx, 0,
                paddingPx);
      remoteViews.setViewPadding(R.id.left, 0, paddingPx, 0,
                paddingPx);
      remoteViews.setViewPadding(R.id.right, 0, paddingPx, 0,
                paddingPx);
    }

        /**
         * Starts a goal row: a new RemoteViews from layoutId replaces remoteViews, showing the
         * color dot, expander and goal text and hiding the checkbox, priority, action text and
         * number. getViewAt's goal branch calls it before every other method that writes to
         * remoteViews.
         */
        void createGroupRow() {

            remoteViews = new RemoteViews(context.getPackageName(), layoutId);

            /*
             * Control Visibility of Complete, Priority, Indent and Expander
             */
            remoteViews.setViewVisibility(R.id.priority, View.INVISIBLE);
      remoteViews.setViewVisibility(R.id.checkBox, View.INVISIBLE);
      remoteViews.setViewVisibility(R.id.statusLayout, View.VISIBLE);
      remoteViews.setViewVisibility(R.id.rightPadding, View.GONE);
      remoteViews.setViewVisibility(R.id.goalColorCode, View.VISIBLE);
      remoteViews.setViewVisibility(R.id.goalExpander, View.VISIBLE);
      remoteViews.setViewVisibility(R.id.goalExpanderTouchView, View.VISIBLE);
      remoteViews.setViewVisibility(R.id.goalText, View.VISIBLE);
      remoteViews.setViewVisibility(R.id.actionText, View.GONE);
      remoteViews.setViewVisibility(R.id.numericalValue, View.GONE);
    }

        void applyNumericalValue(int dataType, int arrayIndex, int status, int[] colors, float sizeFactor) {

        // Only hpEnabled counts here, while applyStatusVisibility also accepts hpStatusEnabled.
        // A yes/no action keeps the checkbox, a count or a time replaces it with a number, and
        // other data types leave the views as they were.
        if (hpEnabled && widgetConfig.showStatus) {
            if (dataType == ActionData.DATA_TYPE_BOOL) {
                remoteViews.setViewVisibility(R.id.checkBox, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.numericalValue, View.GONE);
            } else if (dataType == ActionData.DATA_TYPE_COUNT || dataType == ActionData.DATA_TYPE_TIME) {
                double numberValue = getGoalNumericalValue(arrayIndex);
                // Completed actions show numericalTarget instead of numericalValue.
                if (isGoalCompleted(arrayIndex))
                    numberValue = getGoalNumericalTarget(arrayIndex);
                // A time shows one decimal in the default locale, so 2.75 becomes "2.8" or "2,8".
                // A count truncates, so 7.9 becomes "7".
                SpannableString spannableString = new SpannableString(dataType == ActionData.DATA_TYPE_TIME
                        ? String.format(Locale.getDefault(), "%.1f", numberValue)
                        : String.valueOf((int) numberValue));
        spannableString.setSpan(new StyleSpan(Typeface.NORMAL), 0,
                            spannableString.length(), 0);
        // sizeFactor is the same scale getViewAt applies to the action title, so the number
        // matches the title's size.
        spannableString.setSpan(new RelativeSizeSpan(sizeFactor), 0,
                            spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                remoteViews.setViewVisibility(R.id.checkBox, View.GONE);
                remoteViews.setViewVisibility(R.id.numericalValue, View.VISIBLE);
                remoteViews.setTextViewText(R.id.numericalValue, spannableString);
                // State 1 puts white text on the rounded background; any other state uses a
                // transparent background and the row's text color.
                if (status == 1) {
            remoteViews.setInt(R.id.numericalValue, "setBackgroundResource", R.drawable.rounded_corners_numerical_value);
            remoteViews.setTextColor(R.id.numericalValue, getResources().getColor(R.color.WHITE));
                } else {
                    remoteViews.setInt(R.id.numericalValue, "setBackgroundResource", R.drawable.transparent);
                    remoteViews.setTextColor(R.id.numericalValue, colors[0]);
                }
            }
        }
      }

        /**
         * Refreshes each goal's action map and recomputes its actionCount against goalSource,
         * which getGroupActionCount later reads for the color dot. It walks goalList by index up
         * to goals.size(), so goalList must come from the same goalStore.
         */
        void refreshGroups() {

            for (int i = 0; i < goalStore.goals.size(); i++) {
                Goal goal = (Goal) goalList[i];
                goal.actionMap.refresh();
                goal.updateActionCount(goalSource);
            }
        }

        /**
         * Returns the action's title for an action row, or an empty string when the goal or action
         * is missing.
         */
        public String getGoalText(int position) {

            GoalRow goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int goalId = goalRow.goalId;
            goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int actionId = goalRow.indent;
            Goal cacheGoal = goalStore.goals.get(goalId);
            if (cacheGoal != null) {
                Action cacheAction = cacheGoal.actionMap.actions.get(actionId);
                if (cacheAction != null)
                    return cacheAction.title;
            }
            return "";
        }

        /**
         * The list has as many positions as the filtered layout's rowCount.
         */
        @Override
        public int getCount() {

            return goalStore.filteredLayout.rowCount;
        }

        /**
         * Row type 1 returns the goal id, type 2 the row's indent, types 0 and 3 return 0, and any
         * other type -1. hasStableIds returns true, so the list relies on these ids.
         */
        @Override
        public long getItemId(int position) {

            GoalRow goalRow;
            switch (getRowType(position)) {
                case 0:
                    return 0;
                case 1:
                    goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
                    return goalRow.goalId;
                case 2:
                    goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
                    return goalRow.indent;
                case 3:
                    return 0;
                default:
                    return -1;
            }
        }

        /**
         * A blank row that stands in for a row until getViewAt has returned it.
         */
        @Override
        public RemoteViews getLoadingView() {

            return new RemoteViews(context.getPackageName(), R.layout.blank_nav_layout);
        }

        /**
         * Builds the row at position by its type: 1 gives a goal row, 2 an action row, and any
         * other type null. Each branch gathers the row's data, builds its colors, creates a fresh
         * remoteViews and then applies styling in order, because the create call discards anything
         * set on remoteViews before it.
         */
        @Override
        public RemoteViews getViewAt(int position) {

            final Goal goal;

            switch (getRowType(position)) {
                case 1: {
                    goal = getGroup(position);
                    SpannableString goalText = new SpannableString(goal.goalText);
                    int goalColorCode = getGroupActionCount(position);
                    boolean expanded = isGroupExpanded(position);

                    // Colors are built before createGroupRow; buildColors does not touch
                    // remoteViews.
                    int[] colors = buildColors(ListViewGoalsService.this, position, 1);
                    createGroupRow();
                    applyGoalColor(goalColorCode);

                    float scaleFactor = scaleForTextSize(widgetConfig.textSize);

                    goalText.setSpan(new RelativeSizeSpan(scaleFactor), 0,
                                goalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    applyRowPaddingLandscape();
                    applyExpanderIcon(expanded);
                    applyRowColors(colors, expanded, position);
                    setGoalText(position, goalText);

                    // Goal rows hide the offset and priority-mask views that action rows use.
                    remoteViews.setViewVisibility(R.id.viewOffset, View.GONE);
                    remoteViews.setViewVisibility(R.id.priorityViewMask, View.GONE);

                    bindGroupClicks(goal, position);
                    return remoteViews;
                }
                case 2: {
                    int actionId = getActionId(position);
                    int goalId = getGoalId(position);
                    String actionName = getGoalText(position);
                    SpannableString actionText = new SpannableString(actionName);
                    int status = getGoalStatus(position);
                    int priority = getGoalPriority(position);
                    boolean isFlagged = isGoalFlagged(position);
                    boolean isOnce = isGoalOnce(position);
                    boolean isEnabled = isGoalEnabled(position);
                    int scheduleType = getGoalScheduleType(position);
                    int dataType = getGoalDataType(position);

                    // Row Style
                    int[] colors = buildColors(ListViewGoalsService.this, position, 2);

                    createCompletedRow();

                    // With hideOnceActions on, an action whose schedule type is 2 is hidden by
                    // collapsing its row layout, and the method returns before any styling.
                    if (widgetConfig.hideOnceActions && isOnce) {
                        remoteViews.setViewVisibility(R.id.rowLayout, View.GONE);
                        return remoteViews;
                    }

                    applyStatusVisibility();

                    applyPriority(priority, scheduleType, status);

                    applyStyle(isFlagged, isEnabled, actionText);

                    float scaleFactor = scaleForTextSize(widgetConfig.textSize);

                    actionText.setSpan(new RelativeSizeSpan(scaleFactor), 0,
                            actionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The background uses the resolved color directly; only goal rows take the
                    // expanded shading.
                    applyRowPaddingPortrait();
                    remoteViews.setInt(R.id.rowLayout, "setBackgroundColor", colors[1]);
                    remoteViews.setTextColor(R.id.actionText, colors[0]);
                    applyCheckBoxState(status, actionText, colors);

                    setActionText(position, actionText);

                    // Runs after applyStatusVisibility so that, for count and time actions, it can
                    // hide the checkbox that call showed.
                    applyNumericalValue(dataType, position, status, colors, scaleFactor);

                    applyBackgroundOffset(colors, position);

                    bindRowClicks(actionId, goalId, position);

                    return remoteViews;
                }
                default:
                    return null;
        }
    }

    /**
     * Returns the goal's actionCount for the color dot; requireNonNull throws when the row's goal
     * is not in goalStore.goals.
     */
    int getGroupActionCount(int position) {

            GoalRow goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int goalId = goalRow.goalId;
            Goal goal = Objects.requireNonNull(goalStore.goals.get(goalId));

            return goal.actionCount;
    }

    /**
     * Returns the goal's mediumShade, the shading for raw background values below 10; the goal
     * must exist.
     */
    int getGroupColor(int position) {

            GoalRow goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int goalId = goalRow.goalId;
            Goal goal = Objects.requireNonNull(goalStore.goals.get(goalId));

            return goal.mediumShade;
    }

    /**
     * Returns the goal's expanded flag, which picks the expander icon and the row shading; the
     * goal must exist.
     */
    boolean isGroupExpanded(int position) {

            GoalRow goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int goalId = goalRow.goalId;
            Goal goal = Objects.requireNonNull(goalStore.goals.get(goalId));

            return goal.expanded;
    }

    /**
     * Returns the row's goalId; getActionId below returns the indent.
     */
    int getGoalId(int position) {

            GoalRow goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            return goalRow.goalId;
        }

    /**
     * Returns the goal of a goal row; requireNonNull throws when the id is not in goalStore.goals.
     */
    Goal getGroup(int position) {

            GoalRow goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int goalId = goalRow.goalId;

            return Objects.requireNonNull(goalStore.goals.get(goalId));
        }

        /**
         * Returns the action's state, or 0 when the goal or action is missing, so such a row is
         * drawn unchecked and without the priority mask.
         */
        int getGoalStatus(int position) {

            GoalRow goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int goalId = goalRow.goalId;
            goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            int actionId = goalRow.indent;
            Goal cacheGoal = goalStore.goals.get(goalId);
            if (cacheGoal != null) {
                Action cacheAction = cacheGoal.actionMap.actions.get(actionId);
                if (cacheAction != null)
                    return cacheAction.state;
            }
            return 0;
        }

        /**
         * The row type comes from goalStore.getRowPosition, and getItemId and getViewAt switch on
         * it.
         */
        int getRowType(int position) {

            return goalStore.getRowPosition(position);
        }

        /**
         * With showPriority on, shows the high, medium or low shape for priorities 0, 1 and 2,
         * using the once variant when repeatType is 2; any other priority leaves the layout's
         * image in place. The mask covers the shape unless the state is 0 or 3, so a checked state
         * 1 shows it. With showPriority off, both views are gone.
         */
        void applyPriority(int priority, int repeatType, int status) {

            if (widgetConfig.showPriority) {
                remoteViews.setViewVisibility(R.id.priority, View.VISIBLE);
                if (priority == 0) {
                    if (repeatType == 2)
                        remoteViews.setImageViewResource(R.id.priority,
                    R.drawable.high_priority_once_shape);
          else
                        remoteViews.setImageViewResource(R.id.priority,
                                R.drawable.high_priority_shape);
        }
                else if (priority == 1) {
                    if (repeatType == 2)
                        remoteViews.setImageViewResource(R.id.priority,
                    R.drawable.medium_priority_once_shape);
          else
                        remoteViews.setImageViewResource(R.id.priority,
                                R.drawable.medium_priority_shape);
        }
        else if (priority == 2) {
                    if (repeatType == 2)
                        remoteViews.setImageViewResource(R.id.priority,
                    R.drawable.low_priority_once_shape);
          else
                        remoteViews.setImageViewResource(R.id.priority,
                                R.drawable.low_priority_shape);
        }

          if (status == 0 || status == 3)
                remoteViews.setViewVisibility(R.id.priorityViewMask, View.GONE);
          else
                remoteViews.setViewVisibility(R.id.priorityViewMask, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.priority, View.GONE);
                remoteViews.setViewVisibility(R.id.priorityViewMask, View.GONE);
            }
    }

        @Override
        public int getViewTypeCount() {

            // Only one layout is created and passed to the ListView.
            return 1;
    }

        @Override
        public boolean hasStableIds() {

            return true;
        }

        /**
         * Computes layoutId once for this factory; onDataSetChanged does not compute it again.
         */
        @Override
        public void onCreate() {

            layoutId = layoutForTextSize(ListViewGoalsService.this, (int) widgetConfig.textSize, widgetConfig.multiline);
        }

        @Override
      public void onDataSetChanged() {

            onDataChanged();
        }

        /**
         * Reads UpdateWidgetTypeKey, 4 when unset, and dispatches on it: 5 and 6 go to
         * applyUpdate, 7 toggles a goal, 11 reloads the goal data, and any other value reloads
         * everything. The key is not reset here.
         */
        void onDataChanged() {

            int updateType = AppHelper.getIntPref(context, "UpdateWidgetTypeKey", 4);
            switch (updateType) {
                case 5:
                case 6:
                    applyUpdate(updateType);
                    break;
                case 7:
                    toggleGoalFromIntent();
                    // Need to write group expanded states to persistent store.
                    goalStore.saveExpandedState(context);
          break;
                case 11:
                    loadGoalData();
                    break;
                default:
                    reloadAll();
      }
        }

        @Override
        public void onDestroy() {
            // This method is called when the last remote view is disconnected from the factory.
        }

        void loadGoalData() {

            AppHelper.LogV(getTag(), "F_JSON: Getting GoalMap JSON now.");
            // Each call loads a fresh GoalList, applies the saved expanded states and builds a
            // new cache, replacing the previous goalStore and cache; reloadGoals then rebuilds the
            // layout.
            goalStore = new GoalList(context).load(context);
            // Expanded states must be loaded before reloadGoals, which saves them back and builds
            // the layout from them.
            goalStore.loadExpandedState(context);
            cache = GoalList.buildActionMap(context, goalStore,
            widgetConfig.showStrike);
            reloadGoals();
      }

        /**
         * Attaches fill-in intents to the status area, the left area and the right area of an
         * action row, with the click strings CLICK_CHECKBOX, CLICK_ACTION_LEFT and
         * CLICK_ACTION_RIGHT.
         */
        void bindRowClicks(int actionId, int goalId, int position) {

            Intent onClickIntent;
            // Reuses one bundle the same way as bindGroupClicks. EXTRA_ITEM carries the row's
            // indent and EXTRA_GROUPID its goalId, as returned by getActionId and getGoalId.
            Bundle bundle = new Bundle();

            bundle.putInt("com.obnelix.dailysuccess.EXTRA_ITEM", actionId);
            bundle.putInt("com.obnelix.dailysuccess.EXTRA_GROUPID", goalId);
            bundle.putInt("com.obnelix.dailysuccess.EXTRA_POSITION", position);
            onClickIntent = new Intent();
            bundle.putString("StringIntentKey", "com.obnelix.dailysuccess.CLICK_CHECKBOX");
            onClickIntent.putExtras(bundle);
            remoteViews.setOnClickFillInIntent(R.id.statusLayout, onClickIntent);
            onClickIntent = new Intent();
            bundle.putString("StringIntentKey", "com.obnelix.dailysuccess.CLICK_ACTION_LEFT");
            onClickIntent.putExtras(bundle);
            remoteViews.setOnClickFillInIntent(R.id.left, onClickIntent);
            onClickIntent = new Intent();
            bundle.putString("StringIntentKey", "com.obnelix.dailysuccess.CLICK_ACTION_RIGHT");
            onClickIntent.putExtras(bundle);
            remoteViews.setOnClickFillInIntent(R.id.right, onClickIntent);
    }

        /**
         * The full reload path for applyUpdate and onDataChanged; loadGoalData also rebuilds the
         * cache and the layout.
         */
        private void reloadAll() {

            loadGoalData();
        }

        /**
         * Sets the action text view; the text must already carry its spans.
         */
        void setActionText(int position, SpannableString actionText) {

        remoteViews.setTextViewText(R.id.actionText, actionText);
        }

        /**
         * Sets the goal title view; the text must already carry its size span.
         */
        void setGoalText(int position, SpannableString goalText) {

            remoteViews.setTextViewText(R.id.goalText, goalText);
        }

        /**
         * The row's indent serves as its action id, as in every row getter.
         */
        public int getActionId(int position) {

            GoalRow goalRow = Objects.requireNonNull(goalStore.filteredLayout.rows.get(position));
            return goalRow.indent;
        }
    }
}
