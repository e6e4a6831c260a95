/*
 * Builds and pushes the scrollable home-screen widget for every widget id the app has stored.
 * onUpdate reads settings and the incoming intent, picks a background, loads the goal list, then
 * works through each widget. For each one it wires the header and list collections to their
 * services and sets up the reset and update buttons. It then refreshes either the whole widget or
 * only its collection data, depending on the update type. The fields carry state between these
 * steps, so the call order inside onUpdate matters.
 */
package com.obnelix.dailysuccess;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import com.obnelix.dailysuccess.app_widgets.HandleClickService;
import com.obnelix.dailysuccess.app_widgets.HeaderService;
import com.obnelix.dailysuccess.app_widgets.ListViewGoalsService;
import com.obnelix.dailysuccess.app_widgets.ListViewService;
import com.obnelix.dailysuccess.services.SetRefreshTimeService;
import com.obnelix.dailysuccess.services.StartRestartService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.flutter.AppHelper;

import app.action.Action;
import app.action.CalendarState;
import app.action.Colors;
import app.action.GoalList;
import app.action.TodayState;

    /**
     * Holds one update pass in fields: loadSettings fills them, readIntent may override the update
     * type, and the per-widget setup methods all write into the same RemoteViews object before
     * doUpdates sends it.
     */
    class ScrollableWidgetUpdater {
        private static final String TAG = ScrollableWidgetUpdater.class.getSimpleName();
        final boolean active = false;
        AppWidgetManager widgetManager;
        RemoteViews views;
        AppHelper.ColorScheme colorTheme;
        int[] widgetIds;
        /**
         * Two drawable resource ids from getBackgroundDrawables: index 0 is the body shape and
         * index 1 the header shape; only index 0 is applied here.
         */
        int[] backgroundRes;
        /**
         * Chooses the branch in doUpdates. It is reset to 0 in loadSettings, replaced by the
         * intent's value in readIntent, and can be forced back to 0 by updateEmptyView.
         */
        int updateType;
        GoalList widgetData;
        Resources resources;
        /**
         * Static, so the last intent read by any instance is the one saveGoalId later inspects.
         */
        static Intent currentIntent;
        Intent headerIntent, listIntent;
        boolean showHp;
        boolean showGoals;
        boolean goalsInList;
        boolean useBackground;
        boolean useGlobalColors;
        /**
         * Created in loadSettings and committed at the end of onUpdate.
         */
        AppHelper prefs;

        ScrollableWidgetUpdater () {
        }

        /**
         * Stores the selected goal id only for update type 7 and only when the nested bundle holds
         * GoalIdIntentKey. It expects currentIntent to carry extras containing Bundle_Intent_Key.
         */
        private void saveGoalId(Context context) {
            Bundle bundle = currentIntent.getExtras().getBundle("Bundle_Intent_Key");
            int goalId;
            if ((updateType == 7) && bundle.containsKey("GoalIdIntentKey")) {
                goalId = bundle.getInt("GoalIdIntentKey");
                AppHelper.putInt(context, "GoalIdIntentKey", goalId);
            }
        }

        private void updateAllWidgets(Context context) {
            int activeId;

            if (widgetIds != null && (widgetIds.length > 0)) {
                activeId = AppHelper.getInt(context, "ActvieWidgetIdKey", AppWidgetManager.INVALID_APPWIDGET_ID);

                for (int widgetId : widgetIds) {
                    if (widgetId == activeId) {
                        break;
                    }
                }

                // The same views object is reused for every widget, so anything a step sets for
                // one widget stays for the next unless it is overwritten. A 0 written to
                // updateType by updateEmptyView also carries forward.
                for (int widgetId : widgetIds) {
                    setupHeaderList(context, widgetId);
                    // A true result means a full update broadcast has just been sent, so this pass
                    // stops. Neither this widget nor any later one gets doUpdates.
                    if (setupListView(context, widgetId)) {
                        return;
                    }
                    handleAutomaticReset(context, widgetId);
                    setupUpdateButton(context, widgetId);
                    // The strike-through state must be applied before updateEmptyView counts
                    // visible actions. Both must run before doUpdates, because updateEmptyView can
                    // change the update type.
                    applyStrikeThrough(context);
                    updateEmptyView(context);
                    doUpdates(context, widgetId);
                }
            }
        }

        /**
         * Copies a pending strike-through status from preferences onto the matching action in the
         * loaded widgetData. It runs only when both the target id key and the status key are
         * stored.
         */
        void applyStrikeThrough (Context context) {
            int targetId;
            int strikeThrough;
            Action action;

            if (AppHelper.contains(context, "WidgetStrikeThroughIdKey") && AppHelper.contains(context, "WidgetStrikeThroughStatusKey")) {
                targetId = AppHelper.getInt(context, "WidgetStrikeThroughIdKey", 0);
                // The lookup result is null-checked, so an id with no matching action changes
                // nothing.
                action = widgetData.globalActions.actions.get(targetId);
                if (action != null) {
                    strikeThrough = AppHelper.getInt(context, "WidgetStrikeThroughStatusKey", 0);
                    action.state = strikeThrough;
                }
            }
        }

        /**
         * Shows the all-done message when actions exist but none are visible, and shows the normal
         * empty text otherwise.
         */
        void updateEmptyView(Context context) {
            int textColor;

            // Example: 3 actions with 0 visible gives all-done; 0 actions falls through to the
            // empty-widget text.
            if ((widgetData.globalActions.actions.size() > 0) && (widgetData.globalActions.countVisible() == 0)) {
                if (useGlobalColors) {
                    textColor = AppHelper.getInt(context, "DefaultUserTextColorKey", 0);
                    textColor = AppHelper.resolveColor(context, textColor, 2);
                } else {
                    textColor = AppHelper.getInt(context, "DefaultUserWidgetTextColorKey", 0);
                    textColor = AppHelper.resolveColor(context, textColor, 2);
                }
                views.setTextViewText(R.id.emptyView, context.getString(R.string.allDone));
                views.setTextColor(R.id.emptyView, textColor);
                // Forces a full updateAppWidget in doUpdates, because the new text and colour live
                // in the RemoteViews rather than in the collection data.
                updateType = 0;
            } else {
                views.setTextViewText(R.id.emptyView, context.getResources().getString(R.string.widgetEmptyText));
            }
        }

        /**
         * Type 0 and type 10 push the whole RemoteViews. The other listed types only notify the
         * header list, the log list, or both, that their data changed. Any value not listed does
         * nothing.
         */
        void doUpdates(Context context, int widgetId) {
            // Bound to the main looper, so the delayed header refresh for type 1 runs on the main
            // thread.
            Handler handler = new Handler(Looper.getMainLooper());
            AppHelper.logDebug(TAG, "WIDGET: HEADER: Update Type in doUpdates() is  " + AppHelper.updateTypeName(updateType));

            // Stored in the field because refreshHeaderList uses it later from the delayed
            // callback.
            widgetManager = AppWidgetManager.getInstance(context);

            switch(updateType) {
                case 0:
                    widgetManager.updateAppWidget(widgetId, views);
                    break;
                case 1:
                    // The log list is refreshed first. The header list follows 100 ms later
                    // through refreshHeaderList.
                    widgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.listViewer);

                    /* Refresh the header list after a short delay */
                    handler.postDelayed(() -> refreshHeaderList(widgetId), 100);
                    break;
                case 2:
                case 8:
                case 9:
                case 3:         /* Refresh Header List */
                    widgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.headerListView);
                    break;
                case 4:
                case 11:        /* Refresh LogList */
                    widgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.listViewer);
                    break;
                case 5:         /* Refresh Header List and LogList */
                    widgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.headerListView);
                    widgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.listViewer);
                    break;
                case 6:         /* Refresh LogList */
                    widgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.listViewer);
                    break;
                case 7:         /* Save the selected goal and refresh LogList */
                    saveGoalId(context);
                    widgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.listViewer);
                    break;
                case 10:        /* Restart */
                    widgetManager.updateAppWidget(widgetId, views);
                    break;
            }
        }

        /**
         * Takes the update type from UpdateWidgetTypeKey when present. Without it, the 0 set by
         * loadSettings stays.
         */
        void readIntent(Intent intent) {
            currentIntent = intent;

            if (intent.getExtras() != null) {
                if (intent.hasExtra("UpdateWidgetTypeKey")) {
                    updateType = intent.getExtras().getInt("UpdateWidgetTypeKey");
                }
                if (intent.hasExtra("Bundle_Intent_Key")) {
                    Bundle bundle = intent.getExtras().getBundle("Bundle_Intent_Key");

                }
            }
        }

        /**
         * Must run before readIntent, since it resets updateType to 0 and creates a fresh
         * RemoteViews for this pass.
         */
        void loadSettings(Context context) {
            prefs = new AppHelper(context);
            colorTheme = AppHelper.getColorScheme(context);
            showHp = AppHelper.getBoolean(context, "HPKey", false);
            widgetIds = AppHelper.getWidgetIds(context);
            showGoals = AppHelper.getBoolean(context, "GoalsInWidgetKey", false);
            goalsInList = AppHelper.getBoolean(context, "goalsInListFlagKey", false);
            useBackground = AppHelper.getBoolean(context, "UseWidgetBackgroundKey", false);
            // Unlike the other flags, global colours default to true when the key is absent.
            useGlobalColors = AppHelper.getBoolean(context, "UseGlobalColorsKey", true);

            views = new RemoteViews(context.getPackageName(), R.layout.widgetlayout_scrollable);
            updateType = 0;
            resources = context.getResources();
        }

        /**
         * The update banner is made visible only when migration has not happened and the legacy
         * preference file still holds ThisVersionKey. If not migrated and that key is missing, the
         * layout's own visibility is left as is.
         */
        void setupUpdateButton(Context context, int widgetId) {
            if (!AppHelper.getBoolean(context, "Migrated", false)) {
                SharedPreferences legacyPrefs = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
                if (legacyPrefs.contains("ThisVersionKey")) {
                    views.setViewVisibility(R.id.updateViewLayout, View.VISIBLE);
                }
            } else {
                views.setViewVisibility(R.id.updateViewLayout, View.GONE);
            }
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            // Turning the intent into its own data URI makes intents for different widget ids
            // unequal. Otherwise PendingIntents with request code 0 would replace one another
            // across widgets.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.updateButton, pendingIntent);
        }

        /**
         * Shows the start-of-day banner when goals exist and the stored reset stamp differs from
         * today. It is skipped entirely when automatic reset is turned off.
         */
        void handleAutomaticReset(Context context, int widgetId) {
            if (!AppHelper.getBoolean(context, "AutomaticResetFlagKey", true)) {
                return;
            }

            CalendarState calendarState = TodayState.getInstance(context, true);
            Calendar resetTime = Calendar.getInstance();
            long startTime, today;

            today = calendarState.today.getTimeInMillis();
            // resetTime is set from the stored value before the zero check, so a first run logs
            // the epoch time rather than today.
            startTime = AppHelper.getLong(context, "ResetTimeStamp", 0);
            resetTime.setTimeInMillis(startTime);
            // On first run the stamp is set to today. The check below then sees equal values and
            // hides the banner. Example: stored 0 becomes today's millis, and today != startTime
            // is false.
            if (startTime == 0) {
                startTime = today;
                AppHelper.putLong(context, "ResetTimeStamp", startTime);
            }

            AppHelper.logDebug(TAG, "ResetTimeStamp is " + startTime + ", Today is " + today);
            if ((widgetData.goals.size() > 0) && (today != startTime)) {
                AppHelper.logEvent(context, "Will show start day message (" + resetTime.getTime() + ")");
                String dateText = new SimpleDateFormat("EEEE, LLL d", Locale.getDefault()).format(calendarState.today.getTime());
                views.setTextViewText(R.id.dateView, dateText);
                views.setViewVisibility(R.id.resetViewLayout, View.VISIBLE);

                // A restart update (type 10) shows the spinner and the restarting text instead of
                // the reset icon.
                if (updateType == 10) {
                    views.setViewVisibility(R.id.resetViewSpinner, View.VISIBLE);
                    views.setViewVisibility(R.id.resetImageView, View.INVISIBLE);
                    views.setTextViewText(R.id.resetViewText, context.getString(R.string.restarting));

                } else {
                    views.setViewVisibility(R.id.resetViewSpinner, View.INVISIBLE);
                    views.setViewVisibility(R.id.resetImageView, View.VISIBLE);
                }
                // Starts the service that sets the refresh time each time the banner is shown.
                Intent refreshTimeIntent = new Intent(context, SetRefreshTimeService.class);
                AppHelper.startService(context, refreshTimeIntent);
            } else {
                views.setViewVisibility(R.id.resetViewLayout, View.GONE);
            }

            // The reset button is wired even when the banner is hidden.
            Intent intent = new Intent(context, StartRestartService.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            // getForegroundService means the target service has to promote itself to the
            // foreground once started.
            PendingIntent resetPendingIntent = PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.resetButton, resetPendingIntent);
        }

        /**
         * bColor is a stored colour index here; getBackgroundDrawables also accepts resource ids.
         */
        void updateBackground(int bColor) {
            if (useGlobalColors) {
                backgroundRes = getBackgroundDrawables(bColor);
            } else {
                // Without global colors, indices 10 and above become the TRANSPARENT resource id,
                // and lower indices are ignored in favor of the theme background.
                if (bColor >= 10) {
                    bColor = R.color.TRANSPARENT;
                    backgroundRes = getBackgroundDrawables(bColor);
                } else {
                    backgroundRes = getBackgroundDrawables(colorTheme.backgroundColor);
                }
            }
            // Only the body shape is applied. Since views is shared, this background applies to
            // every widget in the pass.
            views.setInt(R.id.widgetImageBackground, "setBackgroundResource", backgroundRes[0]);
        }

        /**
         * Binds the header list to HeaderService and passes the current update type, so the
         * service can see why it is being refreshed.
         */
        void setupHeaderList(Context context, int widgetId) {
            headerIntent = new Intent(context, HeaderService.class);
            headerIntent.putExtra("appWidgetId", widgetId);
            headerIntent.putExtra("UpdateWidgetTypeKey", updateType);
            // A time-based action makes each adapter intent distinct, so the system binds a new
            // collection factory instead of reusing a cached one.
            headerIntent.setAction("actionString" + System.currentTimeMillis());
            headerIntent.setData(Uri.parse(headerIntent.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.headerListView, headerIntent);

            Intent clickIntent = new Intent(context, HandleClickService.class);
            clickIntent.putExtra("appWidgetId", widgetId);
            clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // FLAG_MUTABLE is needed for a collection template, so each row's fill-in intent can
            // add its extras when clicked.
            PendingIntent clickPendingIntent = PendingIntent.getForegroundService(context, 0, clickIntent, PendingIntent.FLAG_MUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
            views.setPendingIntentTemplate(R.id.headerListView, clickPendingIntent);
        }

        /**
         * Returns true only when it has turned off a stale goals flag and broadcast a full update
         * to all widgets. The caller must then stop.
         */
        boolean setupListView(Context context, int widgetId) {
            /* Set remote adapter for the goals view or the log list view */
            if (showGoals && showHp && !goalsInList) {
                // Goals are listed only when goals and HP are both enabled and goals are not shown
                // inside the log list.
                listIntent = new Intent(context, ListViewGoalsService.class);
            } else {
                listIntent = new Intent(context, ListViewService.class);
                // showGoals was read from this same key. Example: goals on but HP off lands here
                // with the key still true. The key is cleared, a type 0 update is broadcast for
                // all widgets, and the next pass reads false.
                if (AppHelper.getBoolean(context, "GoalsInWidgetKey", false)) {
                    AppHelper.putBoolean(context, "GoalsInWidgetKey", false);
                    int[] allWidgetsId = AppHelper.getWidgetIds(context);
                    Intent updateIntent = new Intent(context, WidgetProvider_res.class);
                    updateIntent.putExtra("appWidgetIds", allWidgetsId);
                    updateIntent.putExtra("UpdateWidgetTypeKey", 0);
                    context.sendBroadcast(updateIntent);

                    return true;
                }
                // Rewritten to false here so the goals flag stays off whenever the log list is in
                // use.
                AppHelper.putBoolean(context, "GoalsInWidgetKey", false);
            }
            listIntent.putExtra("appWidgetId", widgetId);
            listIntent.setAction("actionString" + System.currentTimeMillis());
            listIntent.setData(Uri.parse(listIntent.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.listViewer, listIntent);
            // The system shows emptyView whenever the list adapter reports no items.
            views.setEmptyView(R.id.listViewer, R.id.emptyView);

            Intent clickIntent = new Intent(context, HandleClickService.class);
            clickIntent.putExtra("appWidgetId", widgetId);
            clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent clickPendingIntent = PendingIntent.getForegroundService(context, 0, clickIntent, PendingIntent.FLAG_MUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
            views.setPendingIntentTemplate(R.id.listViewer, clickPendingIntent);
            // Hides the loading indicator and re-enables the list once the adapter is attached.
            views.setViewVisibility(R.id.progressBar, View.GONE);
            views.setBoolean(R.id.listViewer, "setEnabled", true);
            return false;
        }

        /**
         * Entry point. It reads settings, takes the intent, sets the background, loads goal data,
         * updates the widgets, then commits preferences.
         */
        public void onUpdate(Context context, Intent intent) {
            AppHelper.logEvent(context, "WIDGET: Starting Update Scrollable Widget Service");

            loadSettings(context);
            // With a null intent the update type stays 0, which means a full widget update.
            if (intent != null) {
                readIntent(intent);
            }

            // Falls back to the library's default colour when no background has been saved.
            int backgroundColor = AppHelper.getInt(context, "DefaultUserBackgroundColorKey", Colors.defaultColor);
            updateBackground(backgroundColor);

            // Must be loaded before updateAllWidgets, since the strike-through, empty-view and
            // reset steps all read widgetData.
            widgetData = new GoalList(context).load(context);
            updateAllWidgets(context);

            // Runs even after setupListView stops the pass early, because that case returns only
            // from updateAllWidgets.
            prefs.commit(context);
            return;
        }

        /* Refreshes the header list separately */
        private void refreshHeaderList(int widgetId) {
            // Uses the manager set by the most recent doUpdates call.
            widgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.headerListView);
        }

        /* Accepts either a color index or a color resource id */
        public int[] getBackgroundDrawables(int colorId) {
            int[] array = {
                    R.drawable.widgetshape_white, R.drawable.widget_header_shape_white};
            // Each branch matches a small colour index (0 to 20) or the matching colour resource
            // id. Example: 6 or R.color.RED both give the red shapes.
            switch (colorId) {
                case 0:
                case R.color.BACK_BLACK:
                case R.color.BLACK:
                    array[0] = R.drawable.widgetshape_black;
                    array[1] = R.drawable.widget_header_shape_black;
                    break;
                case 4:
                case R.color.ORANGE:
                    array[0] = R.drawable.widgetshape_orange;
                    array[1] = R.drawable.widget_header_shape_orange;
                    break;
                case 5:
                case R.color.PURPLE:
                    array[0] = R.drawable.widgetshape_purple;
                    array[1] = R.drawable.widget_header_shape_purple;
                    break;
                case 6:
                case R.color.RED:
                    array[0] = R.drawable.widgetshape_red;
                    array[1] = R.drawable.widget_header_shape_red;
                    break;
                case 9:
                case R.color.TEAL:
                    array[0] = R.drawable.widgetshape_teal;
                    array[1] = R.drawable.widget_header_shape_teal;
                    break;
                case 1:
                case R.color.BLUE:
                    array[0] = R.drawable.widgetshape_blue;
                    array[1] = R.drawable.widget_header_shape_blue;
                    break;
                case 2:
                case R.color.GRAY:
                    array[0] = R.drawable.widgetshape_gray;
                    array[1] = R.drawable.widget_header_shape_gray;
                    break;
                case 3:
                case R.color.GREEN:
                    array[0] = R.drawable.widgetshape_green;
                    array[1] = R.drawable.widget_header_shape_green;
                    break;
                case 7:
                case R.color.WHITE:
                    array[0] = R.drawable.widgetshape_white;
                    array[1] = R.drawable.widget_header_shape_white;
                    break;
                case 8:
                case R.color.YELLOW:
                    array[0] = R.drawable.widgetshape_yellow;
                    array[1] = R.drawable.widget_header_shape_yellow;
                    break;
                // Index 20 is transparent, while 10 to 19 are the semi-transparent variants.
                case 20:
                case R.color.TRANSPARENT:
                    array[0] = R.drawable.widgetshape_transparent;
                    array[1] = R.drawable.widget_header_shape_transparent;
                    break;
                case 10:
                case R.color.SEMI_BLACK:
                    array[0] = R.drawable.widgetshape_semi_black;
                    array[1] = R.drawable.widget_header_shape_semi_black;
                    break;
                case 18:
                case R.color.SEMI_YELLOW:
                    array[0] = R.drawable.widgetshape_semi_yellow;
                    array[1] = R.drawable.widget_header_shape_semi_yellow;
                    break;
                case 14:
                case R.color.SEMI_ORANGE:
                    array[0] = R.drawable.widgetshape_semi_orange;
                    array[1] = R.drawable.widget_header_shape_semi_orange;
                    break;
                case 15:
                case R.color.SEMI_PURPLE:
                    array[0] = R.drawable.widgetshape_semi_purple;
                    array[1] = R.drawable.widget_header_shape_semi_purple;
                    break;
                case 16:
                case R.color.SEMI_RED:
                    array[0] = R.drawable.widgetshape_semi_red;
                    array[1] = R.drawable.widget_header_shape_semi_red;
                    break;
                case 19:
                case R.color.SEMI_TEAL:
                    array[0] = R.drawable.widgetshape_semi_teal;
                    array[1] = R.drawable.widget_header_shape_semi_teal;
                    break;
                case 11:
                case R.color.SEMI_BLUE:
                    array[0] = R.drawable.widgetshape_semi_blue;
                    array[1] = R.drawable.widget_header_shape_semi_blue;
                    break;
                case 13:
                case R.color.SEMI_GREEN:
                    array[0] = R.drawable.widgetshape_semi_green;
                    array[1] = R.drawable.widget_header_shape_semi_green;
                    break;
                case 17:
                case R.color.SEMI_WHITE:
                    array[0] = R.drawable.widgetshape_semi_white;
                    array[1] = R.drawable.widget_header_shape_semi_white;
                    break;
                case 12:
                case R.color.SEMI_GRAY:
                    array[0] = R.drawable.widgetshape_semi_gray;
                    array[1] = R.drawable.widget_header_shape_semi_gray;
                    break;
            }
            // An unmatched value keeps the white shapes set when the array was created, so index 7
            // and unknown ids look the same.
            return array;
        }
    }
