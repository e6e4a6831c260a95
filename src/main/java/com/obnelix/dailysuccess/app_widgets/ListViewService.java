/*
 * Supplies the rows of a home-screen collection widget that lists actions. The service hands out a
 * WidgetViewsFactory, which loads settings and the action list when it is built, picks a row
 * layout from the text size in onCreate, and builds one RemoteViews per row in getViewAt. Working
 * state lives in fields of the outer service: the action array, settings, layout id, colors,
 * padding and the RemoteViews being filled. Every factory the service creates therefore shares
 * those fields. On a data change, an update type read from preferences chooses between a full
 * reload and applying a pending strike-through change.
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

import app.action.Action;
import app.action.ActionData;
import app.action.ActionMap;
import app.action.Colors;
import app.action.DayStatus;
import app.action.GoalList;
import app.action.TodayState;
import app.flutter.AppHelper;

/**
 * Summary: our list. provides the data in an adapter format
 */

public class ListViewService extends RemoteViewsService {

    /**
     * Log tag passed to AppHelper.log in handleDataChange.
     */
    private static final String TAG = ListViewService.class.getSimpleName();
    static boolean debug = false;
    GoalList repository;
    /**
     * Actions currently shown, chosen by loadTasks. getCount uses its length, and every
     * per-position getter casts its entries to Action, so positions must stay below items.length.
     */
    Object[] items;
    /**
     * Read from ShowCompletedActionsKey (default true) on each loadTasks; false swaps items for
     * the uncompleted actions.
     */
    boolean showCompleted = true;
    Intent intent;
    AppHelper preferences;
    Resources resources;
    /**
     * Display settings shared by all rows. They are loaded in loadSettings, partly overwritten
     * there from preferences, and reloaded again in applyStrikeThrough.
     */
    DayStatus settings;
    AppHelper.ColorScheme widgetStyle;
    TodayState themeManager;
    int themeId;
    int[] colorPalette;
    /**
     * Starts from the widget color keys in loadSettings, then is replaced by the user color keys
     * whenever getColors takes its per-item branch.
     */
    int defaultTextColor;
    int defaultBackgroundColor;
    /**
     * Row layout resource chosen once in onCreate from the text size and multiline setting;
     * initRemoteViews inflates it for every row.
     */
    int layoutId;
    /**
     * Read from HPKey (default false). Together with HPSKey and settings.showStatus it decides
     * whether rows show the status column, see updateStatusLayout and updateNumericalValue.
     */
    boolean highPriority = false;
    boolean highPrioritySecondary = false;
    /**
     * Vertical row padding in pixels, converted in loadSettings from paddingSize, which is in dp.
     */
    int paddingPx;
    int paddingSize;
    /**
     * Set in loadSettings to the size resource value from textSizeResource. updateNumericalValue
     * has a parameter of the same name that shadows this field.
     */
    float textScale;
    final boolean enabledFlag = false;
    /**
     * RemoteViews of the row being built. initRemoteViews replaces it at the start of each
     * getViewAt, and the helper methods that follow fill it, so they must run after
     * initRemoteViews for the same row.
     */
    RemoteViews remoteViews;

    /**
     * Adapter the widget host calls to count rows, get ids and build each row view. Apart from
     * context and tasks, it reads and writes the outer service's fields rather than its own.
     */
    class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {

        private final Context context;
        /**
         * Map built by reloadTasks. loadTasks picks items from it, and applyStrikeThrough looks
         * actions up by id in its actions map.
         */
        ActionMap tasks;

        /**
         * Settings are loaded before the tasks because reloadTasks reads settings.showStrike
         * and onCreate reads settings.textSize.
         */
        WidgetViewsFactory(Context context, Intent intent) {
            // Stored on the outer service, so a factory built later overwrites the intent of an
            // earlier one.
            ListViewService.this.intent = intent;
            this.context = context;
            loadSettings(context);
            reloadTasks();
        }

        @Override
        public int getCount() {
            // Counts the filtered rows in items, which getViewAt indexes; 0 before they load.
            return items == null ? 0 : items.length;
        }

        @Override
        public int getViewTypeCount() {
            // Every row inflates the same layoutId, so one view type is declared.
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            // Row ids are the actions' actionId values from getItemKey.
            return true;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Empty placeholder layout shown while rows load; getViewAt also returns it for
            // positions past the end.
            return new RemoteViews(context.getPackageName(), R.layout.blank_nav_layout);
        }

        @Override
        public long getItemId(int position) {
            // Positions at or past getCount map to id 0 instead of indexing items out of bounds.
            if (position >= getCount()) return 0L;
            else {
                return getItemKey(position);
            }
        }

        @Override
        public void onCreate() {
            // The float size is truncated to int for the layout lookup, so 3.0f becomes 3 and
            // selects the medium layouts.
            layoutId = layoutForTextSize((int) settings.textSize, settings.multiline);
        }

        @Override
        public void onDataSetChanged() {
            // The host calls this when the widget's data is marked changed; the path chosen in
            // handleDataChange updates the loaded state before rows are fetched again.
            handleDataChange();
        }

        /**
         * Nothing is released here; the loaded state stays in the outer service's fields.
         */
        @Override
        public void onDestroy() {
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // Out-of-range positions get the placeholder, so the getters below never index past
            // items.
            if (position >= getCount()) return getLoadingView();

            // All per-row values are read up front from items[position].
            final int actionId = getItemKey(position);
            String actionText = getTitle(position);
            final int state = getState(position);
            final int priority = getPriority(position);
            final int goalId = getGoalId(position);
            final boolean bold = isBold(position);
            final boolean privateFlag = isPrivate(position);
            final boolean imperativeToday = isImperativeToday(position);
            final int[] colors = getColors(ListViewService.this, position);
            final int separatorFlag = getSeparatorFlag(position);
            final int dataType = getDataType(position);
            final SpannableString label = new SpannableString(actionText);
            final int scheduleType = getScheduleType(position);

            // Must precede every helper below, because they all write into the fresh remoteViews
            // field.
            initRemoteViews();

            // With hideOnceActions on, a private action still takes a position but collapses to a
            // hidden row. That row is returned before any styling.
            if (settings.hideOnceActions && privateFlag) {
                remoteViews.setViewVisibility(R.id.rowLayout, View.GONE);
                return remoteViews;
            }

            // Status column visibility is set first, since updateNumericalValue later switches
            // between checkbox and number inside that column.
            updateStatusLayout();
            updatePriority(priority, scheduleType, state);
            applyStyle(bold, imperativeToday, label);

            // Scales the whole label relative to the layout's text size. For a size that matches
            // no entry, the factor is 12 / 10 = 1.2, which makes the label 20% larger.
            final float relativeTextSize = relativeTextSize(settings.textSize);
            label.setSpan(new RelativeSizeSpan(relativeTextSize), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // colors comes from getColors: index 0 is text, 1 is background and 2 is dimmed text.
            // updateActionButtons may override the text color set here.
            remoteViews.setInt(R.id.rowLayout, "setBackgroundColor", colors[1]);
            remoteViews.setTextColor(R.id.actionText, colors[0]);

            updateNumericalValue(dataType, position, state, colors, relativeTextSize);
            updateActionButtons(state, label, colors, separatorFlag, position);
            // The label is set after applyStyle, the size span and updateActionButtons, so it
            // carries the style, size and strike-through spans.
            setActionText(imperativeToday, label);
            // Only top and bottom padding are applied, with the same paddingPx for every row.
            remoteViews.setViewPadding(R.id.rowLayout, 0, paddingPx, 0, paddingPx);
            remoteViews.setViewVisibility(R.id.viewOffset, View.GONE);

            // Click targets are set last, using the row's action id, goal id and position.
            setClickIntents(actionId, goalId, position);
            return remoteViews;
        }

        /**
         * Priority 0, 1 and 2 pick the high, medium and low shapes, and scheduleType 2 picks the
         * once variant of each; any other priority leaves the layout's own image. The mask over
         * the marker shows for every state except 0 and 3. Both views are hidden when showPriority
         * is off.
         */
        void updatePriority(int priority, int scheduleType, int state) {
            if (settings.showPriority) {

                remoteViews.setViewVisibility(R.id.priority, View.VISIBLE);

                if (priority == 0) {
                    if (scheduleType == 2) {
                        remoteViews.setImageViewResource(R.id.priority, R.drawable.high_priority_once_shape);
                    } else {
                        remoteViews.setImageViewResource(R.id.priority, R.drawable.high_priority_shape);
                    }
                } else if (priority == 1) {
                    if (scheduleType == 2) {
                        remoteViews.setImageViewResource(R.id.priority, R.drawable.medium_priority_once_shape);
                    } else {
                        remoteViews.setImageViewResource(R.id.priority, R.drawable.medium_priority_shape);
                    }
                } else if (priority == 2) {
                    if (scheduleType == 2) {
                        remoteViews.setImageViewResource(R.id.priority, R.drawable.low_priority_once_shape);
                    } else {
                        remoteViews.setImageViewResource(R.id.priority, R.drawable.low_priority_shape);
                    }
                }

                if (state != 0 && state != 3) {
                    remoteViews.setViewVisibility(R.id.priorityViewMask, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.priorityViewMask, View.GONE);
                }
            } else {
                remoteViews.setViewVisibility(R.id.priority, View.GONE);
                remoteViews.setViewVisibility(R.id.priorityViewMask, View.GONE);
            }
        }

        /**
         * Load the correct view factory data or strike through according to which action we need to accomplish
         */
        void handleDataChange() {
            // Defaults to 4 when the key is absent, which leads to a full reload.
            final int updateType = AppHelper.getInt(context, "UpdateWidgetTypeKey", 4);

            AppHelper.log(TAG, "WIDGET: F_JSON: onDataSetChanged() fired. UpdateType: " + AppHelper.describeUpdateType(updateType));

            // Types 5 and 6 go to applyStrikeThrough; every other value, including the default 4,
            // rebuilds the list.
            switch (updateType) {
                case 5:
                case 6:
                    applyStrikeThrough(updateType);
                    break;
                default:
                    reloadTasks();
                    break;
            }
        }


        /**
         * Grab the new set of tasks, adhering to latest rules
         */
        void reloadTasks() {
            // A new GoalList is loaded from storage each time, replacing the repository that
            // applyStrikeThrough writes changes to.
            repository = new GoalList(context).load(context);
            // settings.showStrike is passed into the map build, which is why the constructor loads
            // settings before calling this.
            tasks = GoalList.buildActionMap(this.context, repository, settings.showStrike);
            loadTasks();
        }

        /**
         * Selects the actions the widget shows.
         */
        private void loadTasks() {
            // Each branch replaces items with a fresh list from tasks rather than narrowing the
            // previous one. When completed actions are hidden, the uncompleted list therefore
            // replaces the high-priority list as well.
            items = tasks.getAllActions();

            if (settings.hideOnceActions) {
                items = tasks.getHighPriorityActions();
            }

            // Read on every load, so a changed preference takes effect at the next reload.
            showCompleted = AppHelper.getBoolean(context, "ShowCompletedActionsKey", true);

            if (!showCompleted) {
                items = tasks.getUncompletedActions();
            }
        }

        /**
         * Applies the bold/italic style of the action text.
         */
        void applyStyle(boolean bold, boolean imperativeToday, SpannableString label) {
            // Actions marked bold are bold, and actions not marked imperativeToday are italic. Both
            // together give bold italic.
            if (bold) {
                if (!imperativeToday) {
                    label.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, label.length(), 0);
                } else {
                    label.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), 0);
                }
            } else if (!imperativeToday) {
                label.setSpan(new StyleSpan(Typeface.ITALIC), 0, label.length(), 0);
            } else {
                label.setSpan(new StyleSpan(Typeface.NORMAL), 0, label.length(), 0);
            }
        }

        /**
         * Show or hide the status column depending on user preferences.
         */
        void updateStatusLayout() {
            // && binds tighter than ||. The column hides when HPKey and HPSKey are both false, or
            // when showStatus is off. For example, highPriority true with showStatus true shows
            // it.
            if (!highPriority && !highPrioritySecondary || !settings.showStatus) {
                remoteViews.setViewVisibility(R.id.statusLayout, View.GONE);
                remoteViews.setViewVisibility(R.id.rightPadding, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.checkBox, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.statusLayout, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.rightPadding, View.GONE);
                remoteViews.setViewVisibility(R.id.checkBox, View.VISIBLE);
            }
        }

        /**
         * Shows the separator and styles the row for the action's state.
         */
        void updateActionButtons(int state, SpannableString label, int[] colors, int separatorFlag, int position) {
            // Rows with separatorFlag 1 (the first action of a goal's run) get a separator line,
            // except the first row.
            if (separatorFlag == 1 && position != 0) {
                remoteViews.setViewVisibility(R.id.separator, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.separator, View.GONE);
            }

            // State 0 keeps the normal text color. State 1 strikes the label through and dims the
            // text and separator to colors[2]. State 2 dims them without striking. Any other state
            // leaves the text at colors[0], the separator color unset and the layout's checkbox
            // background.
            switch (state) {
                case 0:
                    remoteViews.setTextColor(R.id.actionText, colors[0]);
                    remoteViews.setInt(R.id.separator, "setBackgroundColor", colors[0]);
                    remoteViews.setInt(R.id.checkBox, "setBackgroundResource", R.drawable.checkbox_off_background7);
                    break;
                case 1:
                    label.setSpan(new StrikethroughSpan(), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    remoteViews.setTextColor(R.id.actionText, colors[2]);
                    remoteViews.setInt(R.id.separator, "setBackgroundColor", colors[2]);
                    remoteViews.setInt(R.id.checkBox, "setBackgroundResource", R.drawable.checkbox_on_background6);
                    break;
                case 2:
                    remoteViews.setTextColor(R.id.actionText, colors[2]);
                    remoteViews.setInt(R.id.separator, "setBackgroundColor", colors[2]);
                    remoteViews.setInt(R.id.checkBox, "setBackgroundResource", R.drawable.checkbox_x_background6);
                    break;
            }
        }

        /**
         * Registers the fill-in intents for the row's click targets.
         */
        void setClickIntents(int actionId, int goalId, int position) {
            // One Bundle is reused for all three intents. Each putString overwrites
            // StringIntentKey before putExtras copies the bundle into the next intent, so the
            // intents carry the same ids but different click strings. Moving a putString after its
            // putExtras would give that intent the wrong string.
            final Bundle extras = new Bundle();
            extras.putInt("com.obnelix.dailysuccess.EXTRA_ITEM", actionId);
            extras.putInt("com.obnelix.dailysuccess.EXTRA_GROUPID", goalId);
            extras.putInt("com.obnelix.dailysuccess.EXTRA_POSITION", position);
            final Intent checkboxIntent = new Intent();
            extras.putString("StringIntentKey", "com.obnelix.dailysuccess.CLICK_CHECKBOX");
            checkboxIntent.putExtras(extras);

            final Intent actionLeft = new Intent();
            extras.putString("StringIntentKey", "com.obnelix.dailysuccess.CLICK_ACTION_LEFT");
            actionLeft.putExtras(extras);

            final Intent actionRight = new Intent();
            extras.putString("StringIntentKey", "com.obnelix.dailysuccess.CLICK_ACTION_RIGHT");
            actionRight.putExtras(extras);

            // Android merges these fill-in intents into the pending intent template set on the
            // collection view.
            remoteViews.setOnClickFillInIntent(R.id.left, actionLeft);
            remoteViews.setOnClickFillInIntent(R.id.right, actionRight);

            // Tapping the status area or the numerical value sends the same checkbox click.
            remoteViews.setOnClickFillInIntent(R.id.statusGroup, checkboxIntent);
            remoteViews.setOnClickFillInIntent(R.id.numericalValue, checkboxIntent);
        }

        /**
         * Full reload, used by applyStrikeThrough when no strike-through change is pending.
         */
        private void refresh() {
            reloadTasks();
        }

        /**
         * The getters below each cast items[position] to Action and read one member; callers
         * bound-check position first.
         */
        private double getNumericalValue(int position) {
            return ((Action) items[position]).numericalValue;
        }

        private double getAmount(int position) {
            return ((Action) items[position]).numberCompleted;
        }

        private boolean isPrivate(int position) {
            return ((Action) items[position]).isPrivate;
        }

        private int getPriority(int position) {
            return ((Action) items[position]).priority;
        }

        private int getDataType(int position) {
            return ((Action) items[position]).dataType;
        }

        private boolean isBold(int position) {
            return ((Action) items[position]).bold;
        }

        /**
         * Decides in updateNumericalValue whether numberCompleted replaces numericalValue as the
         * shown number.
         */
        private boolean accumulates(int position) {
            return ((Action) items[position]).accumulates();
        }

        /**
         * Returns streakLength; updateActionButtons compares it with 1 to decide whether to show
         * the separator.
         */
        private int getSeparatorFlag(int position) {
            return ((Action) items[position]).streakLength;
        }

        String getTitle(int position) {
            return ((Action) items[position]).title;
        }

        /**
         * Action id, used as the row id and as EXTRA_ITEM in the click intents.
         */
        int getItemKey(int position) {
            return ((Action) items[position]).actionId;
        }

        private int getScheduleType(int position) {
            return ((Action) items[position]).scheduleType;
        }

        private boolean isImperativeToday(int position) {
            return ((Action) items[position]).imperativeToday;
        }

        int getGoalId(int position) {
            return ((Action) items[position]).goalId;
        }

        int getState(int position) {
            return ((Action) items[position]).state;
        }

        /**
         * Gives every row the same starting state before the helpers adjust it. Checkbox, status
         * column and action text are shown; the number, goal text and right padding are hidden;
         * the goal color code and expander are invisible but still take space.
         */
        void initRemoteViews() {
            remoteViews = new RemoteViews(context.getPackageName(), layoutId);

            remoteViews.setViewVisibility(R.id.goalColorCode, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.checkBox, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.statusLayout, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.rightPadding, View.GONE);
            remoteViews.setViewVisibility(R.id.goalExpander, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.goalText, View.GONE);
            remoteViews.setViewVisibility(R.id.actionText, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.numericalValue, View.GONE);
        }

        /**
         * Shows either the checkbox or the action's numerical value in the status column.
         */
        void updateNumericalValue(int dataType, int position, int state, int[] colors, float textScale) {
            // Uses the same condition under which updateStatusLayout shows the column. Otherwise
            // the number stays hidden, as initRemoteViews left it.
            if ((highPriority || highPrioritySecondary) && settings.showStatus) {
                switch (dataType) {

                    case ActionData.DATA_TYPE_BOOL:
                        remoteViews.setViewVisibility(R.id.checkBox, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.numericalValue, View.GONE);
                        break;

                    // Count and time actions replace the checkbox with their number. Data types
                    // other than these and bool leave the views as earlier steps set them.
                    case ActionData.DATA_TYPE_COUNT:
                    case ActionData.DATA_TYPE_TIME:
                        double value = getNumericalValue(position);
                        if (accumulates(position)) value = getAmount(position);
                        // A time shows one decimal in the device locale, for example 2.5 as "2.5",
                        // or "2,5" in a comma-decimal locale. A count truncates, so 2.9 shows as
                        // "2".
                        SpannableString numericalValue = new SpannableString((dataType == ActionData.DATA_TYPE_TIME) ? String.format(Locale.getDefault(), "%.1f", value) : String.valueOf((int) value));

                        // textScale here is the relativeTextSize value from getViewAt, so the
                        // number scales like the label.
                        numericalValue.setSpan(new StyleSpan(Typeface.NORMAL), 0, numericalValue.length(), 0);
                        numericalValue.setSpan(new RelativeSizeSpan(textScale), 0, numericalValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        remoteViews.setViewVisibility(R.id.checkBox, View.GONE);
                        remoteViews.setViewVisibility(R.id.numericalValue, View.VISIBLE);
                        remoteViews.setTextViewText(R.id.numericalValue, numericalValue);

                        // A state 1 number gets a rounded background with white text; other states
                        // show it in colors[0] on a transparent background.
                        if (state == 1) {
                            remoteViews.setInt(R.id.numericalValue, "setBackgroundResource", R.drawable.rounded_corners_numerical_value);
                            remoteViews.setTextColor(R.id.numericalValue, getResources().getColor(R.color.WHITE));
                        } else {
                            remoteViews.setInt(R.id.numericalValue, "setBackgroundResource", R.drawable.transparent);
                            remoteViews.setTextColor(R.id.numericalValue, colors[0]);
                        }

                        break;
                }
            }
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }

        /**
         * Returns the text, background and dimmed text colors for the row.
         */
        private int[] getColors(Context context, int position) {
            // Used if no branch assigns: text Colors.defaultColor and background 0, for example
            // when customColor is outside 0 to 3.
            int textColor = Colors.defaultColor, backColor = 0;
            int[] retColors = new int[3];

            Action action = (Action) items[position];

            // A null entry yields three zero colors.
            if (action == null) return retColors;

            // There are three color sources. Per-action colors apply when useCustomColors and
            // itemColors are both true, the user default keys when only useCustomColors is true,
            // and the widget default keys otherwise.
            if (settings.useCustomColors) {
                if (!settings.itemColors) {
                    // get the default global colors for user and use them
                    textColor = AppHelper.getInt(context, "DefaultUserTextColorKey", 0);
                    backColor = AppHelper.getInt(context, "DefaultUserBackgroundColorKey", Colors.defaultColor);
                } else {
                    // customColor chooses per channel: 0 uses both defaults, 1 the action's text
                    // color, 2 its background, 3 both of its own colors.
                    final int colorMode = action.customColor;

                    // These writes replace the outer default colors that loadSettings read from
                    // the widget keys.
                    defaultTextColor = AppHelper.getInt(context, "DefaultUserTextColorKey", 0);
                    defaultBackgroundColor = AppHelper.getInt(context, "DefaultUserBackgroundColorKey", Colors.defaultColor);

                    switch (colorMode) {
                        case 0:
                            textColor = defaultTextColor;
                            backColor = defaultBackgroundColor;
                            break;

                        case 1:
                            textColor = action.textColor;
                            backColor = defaultBackgroundColor;
                            break;

                        case 2:
                            textColor = defaultTextColor;
                            backColor = action.backColor;
                            break;

                        case 3:
                            textColor = action.textColor;
                            backColor = action.backColor;
                            break;
                    }
                }
            } else {
                textColor = AppHelper.getInt(context, "DefaultUserWidgetTextColorKey", 0);
                backColor = AppHelper.getInt(context, "DefaultUserWidgetBackgroundColorKey", Colors.defaultColor);
            }

            // Variants 2 and 4 give the text and background colors. Variant 5 of the text color
            // fills slot 2, which completed and failed rows use.
            retColors[0] = AppHelper.getColorVariant(context, textColor, 2);
            retColors[1] = AppHelper.getColorVariant(context, backColor, 4);
            retColors[2] = AppHelper.getColorVariant(context, textColor, 5);

            return retColors;
        }

        /**
         * Applies a pending strike-through stored in the preferences, or reloads the tasks when none is pending.
         */
        private void applyStrikeThrough(int updateType) {
            // Reloads the settings before acting on the pending change.
            settings.load(context);

            // A change is pending only when both the id and the status keys exist. The value key
            // may be missing, in which case it reads as 0.0.
            if (AppHelper.contains(context, "WidgetStrikeThroughIdKey") && AppHelper.contains(context, "WidgetStrikeThroughStatusKey")) {
                Action action;
                final int actionId = AppHelper.getInt(context, "WidgetStrikeThroughIdKey", 0);
                final int status = AppHelper.getInt(context, "WidgetStrikeThroughStatusKey", 0);
                final double value = AppHelper.getDouble(context, "WidgetStrikeThroughValueKey", 0.0d);

                // Type 5 edits one action in place; types 6 and 11 re-sort and rebuild the list.
                switch (updateType) {
                    case 5:
                        // Fall back to a freshly loaded list when the action is not in the current map
                        action = tasks.actions.get(actionId);
                        if (action == null) {
                            action = new GoalList(context).load(context).globalActions.actions.get(actionId);
                        }

                        // Only count-type actions take the stored value. For example, status 1
                        // with value 3.0 sets state 1 and numericalValue 3.0 on a count action,
                        // and only state 1 on any other action.
                        action.state = status;
                        if (action.isCountData()) action.numericalValue = value;

                        // persist the change in the repository as well
                        repository.setActionTarget(actionId, status);
                        if (action.isCountData()) repository.setActionValue(actionId, value);

                        // clearStrikeThrough is not called on this branch, so the pending keys
                        // stay stored after a type 5 update.
                        AppHelper.putBoolean(context, "ReReadDbFlag", true);
                        break;

                    case 6:
                    case 11:
                        // With showStrike on, the current repository's global actions are sorted
                        // before reloadTasks replaces the repository.
                        if (settings.showStrike) {
                            repository.globalActions.sortMap(ListViewService.this, 0, "showStrike");
                        }
                        reloadTasks();
                        // Clearing after the reload removes the pending change, so a later type 6
                        // update finds no keys and falls back to refresh.
                        clearStrikeThrough();
                        break;
                }
            } else {
                // No pending change, so the list is simply reloaded.
                refresh();
            }
        }

        /**
         * Removes all three pending strike-through keys, including the optional value.
         */
        void clearStrikeThrough() {
            AppHelper.remove(context, "WidgetStrikeThroughIdKey");
            AppHelper.remove(context, "WidgetStrikeThroughStatusKey");
            AppHelper.remove(context, "WidgetStrikeThroughValueKey");
        }

        void setActionText(boolean imperativeToday, SpannableString label) {
            // Sets the fully styled label as the row text.
            remoteViews.setTextViewText(R.id.actionText, label);
        }
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each call builds a new factory, which reloads settings and tasks into the service's
        // shared fields.
        return new WidgetViewsFactory(this, intent);
    }

    /**
     * compute an appropriate layout for the specified text size
     *
     * @return layout resource id
     */
    private int layoutForTextSize(int textSize, boolean multiline) {
        // Each size matches either its integer resource or a fixed index, from 6 for xx-small
        // through 0 for xx-large; for example, 4 picks the small layouts. multiline chooses
        // between the multiline and single-line variants.
        if (textSize == resources.getInteger(R.integer.xxSmallTextSize) || textSize == 6) {
            return multiline ? R.layout.widgetrow_multiline_xxsmall : R.layout.widgetrow_singleline_xxsmall;
        }

        if (textSize == resources.getInteger(R.integer.extraSmallTextSize) || textSize == 5) {
            return multiline ? R.layout.widgetrow_multiline_extrasmall : R.layout.widgetrow_singleline_extrasmall;
        }

        if (textSize == resources.getInteger(R.integer.smallTextSize) || textSize == 4) {
            return multiline ? R.layout.widgetrow_multiline_small  : R.layout.widgetrow_singleline_small;
        }
        if (textSize == resources.getInteger(R.integer.normalTextSize) || textSize == 3) {
            return multiline ? R.layout.widgetrow_multiline_medium : R.layout.widgetrow_singleline_medium;
        }

        if (textSize == resources.getInteger(R.integer.largeTextSize) || textSize == 2) {
            return multiline ? R.layout.widgetrow_multiline_large : R.layout.widgetrow_singleline_large;
        }

        if (textSize == resources.getInteger(R.integer.extraLargeTextSize) || textSize == 1) {
            return multiline ? R.layout.widgetrow_multiline_extralarge : R.layout.widgetrow_singleline_extralarge;
        }

        if (textSize == resources.getInteger(R.integer.xxLargeTextSize) || textSize == 0) {
            return multiline ? R.layout.widgetrow_multiline_xxlarge : R.layout.widgetrow_singleline_xxlarge;
        }

        // A size that matches nothing, such as 9 when no resource equals 9, resets
        // WidgetTextSizeKey to 3. The medium layouts are used, which index 3 also selects.
        AppHelper.putFloatPref(this, "WidgetTextSizeKey", 3f);
        return multiline ? R.layout.widgetrow_multiline_medium : R.layout.widgetrow_singleline_medium;
    }

    /**
     * Load user settings
     */
    private void loadSettings(Context context) {
        resources = getResources();
        preferences = new AppHelper(context);
        colorPalette = AppHelper.loadColorPalette(context);
        widgetStyle = AppHelper.loadWidgetStyle(context);
        themeManager = TodayState.getInstance(context, true);
        settings = DayStatus.getInstance(context);
        settings.load(context);
        defaultTextColor = AppHelper.getInt(context, "DefaultUserWidgetTextColorKey", 0);
        defaultBackgroundColor = AppHelper.getInt(context, "DefaultUserWidgetBackgroundColorKey", Colors.defaultColor);
        paddingSize = AppHelper.getInt(context, "WidgetPaddingSizeKey", 4);
        // Converts dp to px with rounding: 4 dp at density 2.75 gives 4 * 2.75 + 0.5 = 11.5, which
        // truncates to 11 px.
        paddingPx = (int) (paddingSize * getResources().getDisplayMetrics().density + 0.5f);
        // These preference reads come after settings.load, so they replace whatever load loaded
        // for the same fields.
        settings.showStrike = AppHelper.getBoolean(context, "CompletedPreferencesKey", false);
        settings.itemColors = AppHelper.getBoolean(context, "IndividualListColors", true);
        settings.useCustomColors = AppHelper.getBoolean(context, "UseGlobalColorsKey", true);
        settings.textSize = AppHelper.getFloat(context, "WidgetTextSizeKey", 3.0f);
        // textScale keeps the absolute size resource, not the relative factor that rows use for
        // their spans.
        textScale = textSizeResource(settings.textSize);
        highPriority = AppHelper.getBoolean(context, "HPKey", false);
        highPrioritySecondary = AppHelper.getBoolean(context, "HPSKey", false);
    }

    /**
     * Matches a size the same way layoutForTextSize does and returns its relative resource in
     * tenths. The float is compared exactly, so 3.5 matches no index.
     */
    public float relativeTextSize(float textSizeResource) {
        int sizeValue;

        if(textSizeResource == resources.getInteger(R.integer.xxSmallTextSize) || textSizeResource== 6 ) {
            sizeValue = resources.getInteger(R.integer.xxSmallTextSizeRelative);
        } else if(textSizeResource == resources.getInteger(R.integer.extraSmallTextSize) || textSizeResource == 5 ) {
            sizeValue = resources.getInteger(R.integer.extraSmallTextSizeRelative);
        } else if(textSizeResource == resources.getInteger(R.integer.smallTextSize) || textSizeResource == 4 ) {
            sizeValue = resources.getInteger(R.integer.smallTextSizeRelative);
        } else if(textSizeResource == resources.getInteger(R.integer.normalTextSize) || textSizeResource == 3 ) {
            sizeValue = resources.getInteger(R.integer.normalTextSizeRelative);
        } else if(textSizeResource == resources.getInteger(R.integer.largeTextSize) || textSizeResource == 2 ) {
            sizeValue = resources.getInteger(R.integer.largeTextSizeRelative);
        } else if(textSizeResource == resources.getInteger(R.integer.extraLargeTextSize) || textSizeResource == 1 ) {
            sizeValue = resources.getInteger(R.integer.extraLargeTextSizeRelative);
        } else if(textSizeResource == resources.getInteger(R.integer.xxLargeTextSize) || textSizeResource == 0 ) {
            sizeValue = resources.getInteger(R.integer.xxLargeTextSizeRelative);
        } else {
            sizeValue = 12;
        }

        // The relative resources hold tenths, so the fallback 12 becomes 1.2f.
        return (float)sizeValue/10f;
    }

    /**
     * Same matching as relativeTextSize, but returns the absolute size resource. An unmatched size
     * keeps the normal size resource it starts with.
     */
    public float textSizeResource(float textSize) {
        int sizeValue = resources.getInteger(R.integer.normalTextSize);

        if(textSize == resources.getInteger(R.integer.xxSmallTextSize) || textSize== 6 ) {
            sizeValue = resources.getInteger(R.integer.xxSmallTextSize);
        } else if(textSize == resources.getInteger(R.integer.extraSmallTextSize) || textSize == 5 ) {
            sizeValue = resources.getInteger(R.integer.extraSmallTextSize);
        } else if(textSize == resources.getInteger(R.integer.smallTextSize)|| textSize == 4 ) {
            sizeValue = resources.getInteger(R.integer.smallTextSize);
        } else if(textSize == resources.getInteger(R.integer.normalTextSize) || textSize == 3 ) {
            sizeValue = resources.getInteger(R.integer.normalTextSize);
        } else if(textSize == resources.getInteger(R.integer.largeTextSize) || textSize == 2 ) {
            sizeValue = resources.getInteger(R.integer.largeTextSize);
        } else if(textSize == resources.getInteger(R.integer.extraLargeTextSize) || textSize == 1 ) {
            sizeValue = resources.getInteger(R.integer.extraLargeTextSize);
        } else if(textSize == resources.getInteger(R.integer.xxLargeTextSize) || textSize == 0 ) {
            sizeValue = resources.getInteger(R.integer.xxLargeTextSize);
        }

        return sizeValue;
    }
}
