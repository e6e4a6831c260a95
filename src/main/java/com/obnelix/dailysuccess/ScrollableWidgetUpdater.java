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
import app.action.GoalList;
import app.action.TodayState;

    /**
     * Builds one shared RemoteViews for the scrollable widget layout and applies it to every id
     * from AppHelper.getWidgetIds. Fields hold per-call state. Because views is reused, each
     * widget's adapters and click intents overwrite the previous widget's, and updateType can
     * change during the loop.
     */
    class ScrollableWidgetUpdater {
        private static final String TAG = "b";
        final boolean active = false;
        AppWidgetManager widgetManager;
        RemoteViews views;
        AppHelper.ColorScheme colorTheme;
        int[] widgetIds;
        int[] backgroundRes;
        int updateType;
        GoalList widgetData;
        Resources resources;
        static Intent currentIntent;
        Intent headerIntent, listIntent;
        boolean showHp;
        boolean showGoals;
        boolean goalsInList;
        boolean useBackground;
        boolean useGlobalColors;
        AppHelper prefs;

        ScrollableWidgetUpdater () {
        }

        private void saveGoalId(Context context) {
            // Precondition: currentIntent has extras containing the Bundle_Intent_Key bundle. A
            // missing one throws NullPointerException. The goal id is stored only for update type
            // 7.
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

                for (int val : widgetIds) {
                    if (val == activeId) {
                        break;
                    }
                }

                // Order matters: the header intent captures updateType before updateEmptyView may
                // reset it to 0. Once reset, the field stays 0 for every later widget in this
                // loop.
                for (int val : widgetIds) {
                    setupHeaderList(context, val);
                    if (setupListView(context, val)) {
                        // Exits the whole loop, not just this widget. setupListView has already
                        // broadcast a full update for all widgets, which re-renders them.
                        return;
                    }
                    handleAutomaticReset(context, val);
                    setupUpdateButton(context, val);
                    applyStrikeThrough(context);
                    updateEmptyView(context);
                    doUpdates2(context, val);
                }
            }
        }

        void applyStrikeThrough (Context context) {
            int targetId;
            int strikeThrough;
            Action action;

            // Both keys are required. The stored status is copied onto the action in the loaded
            // widgetData, so this must run after GoalList.load in onUpdate.
            if (AppHelper.contains(context, "WidgetStrikeThroughIdKey") && AppHelper.contains(context, "WidgetStrikeThroughStatusKey")) {
                targetId = AppHelper.getInt(context, "WidgetStrikeThroughIdKey", 0);
                action = widgetData.globalActions.actions.get(targetId);
                if (action != null) {
                    strikeThrough = AppHelper.getInt(context, "WidgetStrikeThroughStatusKey", 0);
                    action.state = strikeThrough;
                }
            }
        }

        void updateEmptyView(Context context) {
            int etType;

            // Shows all-done only when actions exist but none are visible. An empty list keeps the
            // normal empty text.
            if ((widgetData.globalActions.actions.size() > 0) && (widgetData.globalActions.countVisible() == 0)) {
                if (useGlobalColors) {
                    etType = AppHelper.getInt(context, "DefaultUserTextColorKey", 0);
                    etType = AppHelper.resolveColor(context, etType, 2);
                } else {
                    etType = AppHelper.getInt(context, "DefaultUserWidgetTextColorKey", 0);
                    etType = AppHelper.resolveColor(context, etType, 2);
                }
                views.setTextViewText(R.id.emptyView, context.getString(R.string.allDone));
                views.setTextColor(R.id.emptyView, etType);
                // The all-done text and its color take effect only through a full updateAppWidget,
                // so the update type is switched to 0.
                updateType = 0;
            } else {
                views.setTextViewText(R.id.emptyView, context.getResources().getString(R.string.widgetEmptyText));
            }
        }

        void doUpdates2(Context context, int val) {
            Handler handler = new Handler(Looper.getMainLooper());
            AppHelper.logDebug(TAG, "WIDGET: HEADER: Update Type in doUpdates() is  " + AppHelper.updateTypeName(updateType));

            widgetManager = AppWidgetManager.getInstance(context);

            // Only types 0 and 10 push the rebuilt RemoteViews. Every other type just invalidates
            // collection data, so reset-layout, color and empty-text changes made earlier are not
            // applied. Unlisted types do nothing.
            switch(updateType) {
                case 0:
                    widgetManager.updateAppWidget(val, views);
                    break;
                case 1:
                    widgetManager.notifyAppWidgetViewDataChanged(val, R.id.listViewer);

                    /* Refresh the header list after a short delay */
                    handler.postDelayed(() -> refreshHeaderList(val), 100);
                    break;
                case 2:
                case 8:
                case 9:
                case 3:         /* Refresh Header List */
                    widgetManager.notifyAppWidgetViewDataChanged(val, R.id.headerListView);
                    break;
                case 4:
                case 11:        /* Refresh LogList */
                    widgetManager.notifyAppWidgetViewDataChanged(val, R.id.listViewer);
                    break;
                case 5:         /* Refresh Header List and LogList */
                    widgetManager.notifyAppWidgetViewDataChanged(val, R.id.headerListView);
                    widgetManager.notifyAppWidgetViewDataChanged(val, R.id.listViewer);
                    break;
                case 6:         /* Refresh LogList */
                    widgetManager.notifyAppWidgetViewDataChanged(val, R.id.listViewer);
                    break;
                case 7:         /* Save the selected goal and refresh LogList */
                    saveGoalId(context);
                    widgetManager.notifyAppWidgetViewDataChanged(val, R.id.listViewer);
                    break;
                case 10:        /* Restart */
                    widgetManager.updateAppWidget(val, views);
                    break;
            }
        }

        void readIntent(Intent intent) {
            // Static, so it keeps the last intent across instances when onUpdate is called with
            // null.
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
         * Resets updateType to 0 before readIntent, so an intent without UpdateWidgetTypeKey gives
         * a full update. A new RemoteViews per call keeps earlier calls' settings out.
         * UseGlobalColorsKey defaults to true.
         */
        void loadSettings(Context context) {
            prefs = new AppHelper(context);
            colorTheme = AppHelper.getColorScheme(context);
            showHp = AppHelper.getBoolean(context, "HPKey", false);
            widgetIds = AppHelper.getWidgetIds(context);
            showGoals = AppHelper.getBoolean(context, "GoalsInWidgetKey", false);
            goalsInList = AppHelper.getBoolean(context, "goalsInListFlagKey", false);
            useBackground = AppHelper.getBoolean(context, "UseWidgetBackgroundKey", false);
            useGlobalColors = AppHelper.getBoolean(context, "UseGlobalColorsKey", true);

            views = new RemoteViews(context.getPackageName(), R.layout.widgetlayout_scrollable);
            updateType = 0;
            resources = context.getResources();
        }

        void setupUpdateButton(Context context, int val) {
            if (!AppHelper.getBoolean(context, "Migrated", false)) {
                SharedPreferences prefs2 = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
                // Shown only when not migrated and the legacy preferences file has ThisVersionKey.
                // If not migrated and the key is absent, visibility stays as the layout defines
                // it.
                if (prefs2.contains("ThisVersionKey")) {
                    views.setViewVisibility(R.id.updateViewLayout, View.VISIBLE);
                }
            } else {
                views.setViewVisibility(R.id.updateViewLayout, View.GONE);
            }
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("appWidgetId", val);
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.updateButton, pendingIntent);
        }

        void handleAutomaticReset(Context context, int val) {
            if (!AppHelper.getBoolean(context, "AutomaticResetFlagKey", true)) {
                return;
            }

            CalendarState c = TodayState.getInstance(context, true);
            Calendar resetTime = Calendar.getInstance();
            long startTime, today;

            today = c.today.getTimeInMillis();
            startTime = AppHelper.getLong(context, "ResetTimeStamp", 0);
            resetTime.setTimeInMillis(startTime);
            // 0 means no timestamp has been stored yet. Seeding it with today means the first run
            // never shows the reset prompt.
            if (startTime == 0) {
                startTime = today;
                AppHelper.putLong(context, "ResetTimeStamp", startTime);
            }

            AppHelper.logDebug(TAG, "ResetTimeStamp is " + startTime + ", Today is " + today);
            // Timestamps are compared by exact milliseconds, so any difference shows the prompt,
            // but only when goals exist.
            if ((widgetData.goals.size() > 0) && (today != startTime)) {
                AppHelper.logEvent(context, "Will show start day message (" + resetTime.getTime() + ")");
                // Full weekday, stand-alone short month and unpadded day, for example "Monday, Jan
                // 5" in an English locale.
                String tv = new SimpleDateFormat("EEEE, LLL d", Locale.getDefault()).format(c.today.getTime());
                views.setTextViewText(R.id.dateView, tv);
                views.setViewVisibility(R.id.resetViewLayout, View.VISIBLE);

                // Type 10 shows a spinner and the restarting text in place of the reset icon.
                if (updateType == 10) {
                    views.setViewVisibility(R.id.resetViewSpinner, View.VISIBLE);
                    views.setViewVisibility(R.id.resetImageView, View.INVISIBLE);
                    views.setTextViewText(R.id.resetViewText, context.getString(R.string.restarting));

                } else {
                    views.setViewVisibility(R.id.resetViewSpinner, View.INVISIBLE);
                    views.setViewVisibility(R.id.resetImageView, View.VISIBLE);
                }
                Intent updateintent = new Intent(context, SetRefreshTimeService.class);
                AppHelper.startService(context, updateintent);
            } else {
                views.setViewVisibility(R.id.resetViewLayout, View.GONE);
            }

            // The reset button is bound on every run, even while its layout is hidden.
            Intent intent = new Intent(context, StartRestartService.class);
            intent.putExtra("appWidgetId", val);
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent pendingIntent2 = PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.resetButton, pendingIntent2);
        }

        /**
         * Only backgroundRes[0] is used here; the header shape at index 1 is not applied.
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
            views.setInt(R.id.widgetImageBackground, "setBackgroundResource", backgroundRes[0]);
        }

        void setupHeaderList(Context context, int val) {
            headerIntent = new Intent(context, HeaderService.class);
            headerIntent.putExtra("appWidgetId", val);
            headerIntent.putExtra("UpdateWidgetTypeKey", updateType);
            // A fresh action makes each adapter intent unequal under Intent.filterEquals, so the
            // launcher binds a new RemoteViewsService factory instead of reusing a cached one with
            // stale data.
            headerIntent.setAction("actionString" + System.currentTimeMillis());
            // Encoding the intent, extras included, into its data URI makes intents for different
            // appWidgetIds distinct. Otherwise the shared request code 0 with FLAG_UPDATE_CURRENT
            // would merge them and overwrite one widget's extras with another's.
            headerIntent.setData(Uri.parse(headerIntent.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.headerListView, headerIntent);

            Intent intent3 = new Intent(context, HandleClickService.class);
            intent3.putExtra("appWidgetId", val);
            intent3.setData(Uri.parse(intent3.toUri(Intent.URI_INTENT_SCHEME)));
            // Must be mutable: list rows send fill-in intents that Android merges into this
            // template, and an immutable template would drop them.
            PendingIntent pendingIntent3 = PendingIntent.getForegroundService(context, 0, intent3, PendingIntent.FLAG_MUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
            views.setPendingIntentTemplate(R.id.headerListView, pendingIntent3);
        }

        boolean setupListView(Context context, int val) {
            /* Set remote adapter for the goals view or the log list view */
            if (showGoals && showHp && !goalsInList) {
                listIntent = new Intent(context, ListViewGoalsService.class);
            } else {
                listIntent = new Intent(context, ListViewService.class);
                if (AppHelper.getBoolean(context, "GoalsInWidgetKey", false)) {
                    AppHelper.putBoolean(context, "GoalsInWidgetKey", false);
                    int[] allWidgetsId = AppHelper.getWidgetIds(context);
                    Intent intent2 = new Intent(context, WidgetProvider_res.class);
                    intent2.putExtra("appWidgetIds", allWidgetsId);
                    intent2.putExtra("UpdateWidgetTypeKey", 0);
                    context.sendBroadcast(intent2);

                    // The broadcast re-runs onUpdate with GoalsInWidgetKey now false. showGoals is
                    // read from that key, so the next run takes this branch with the flag already
                    // false and does not broadcast again.
                    return true;
                }
                AppHelper.putBoolean(context, "GoalsInWidgetKey", false);
            }
            listIntent.putExtra("appWidgetId", val);
            listIntent.setAction("actionString" + System.currentTimeMillis());
            listIntent.setData(Uri.parse(listIntent.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.listViewer, listIntent);
            views.setEmptyView(R.id.listViewer, R.id.emptyView);

            Intent intent3 = new Intent(context, HandleClickService.class);
            intent3.putExtra("appWidgetId", val);
            intent3.setData(Uri.parse(intent3.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent pendingIntent3 = PendingIntent.getForegroundService(context, 0, intent3, PendingIntent.FLAG_MUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
            views.setPendingIntentTemplate(R.id.listViewer, pendingIntent3);
            views.setViewVisibility(R.id.progressBar, View.GONE);
            views.setBoolean(R.id.listViewer, "setEnabled", true);
            return false;
        }

        public void onUpdate(Context context, Intent intent) {
            AppHelper.logEvent(context, "WIDGET: Starting Update Scrollable Widget Service");

            // Order: settings before the background because updateBackground needs views and
            // colorTheme. Data is loaded before updateAllWidgets because the per-widget steps read
            // widgetData.
            loadSettings(context);
            if (intent != null) {
                readIntent(intent);
            }

            // The default index 7 selects the white drawables.
            int back = AppHelper.getInt(context, "DefaultUserBackgroundColorKey", 7);
            updateBackground(back);

            widgetData = new GoalList(context).load(context);
            updateAllWidgets(context);

            prefs.commit(context);
            return;
        }

        /* Refreshes the header list separately */
        private void refreshHeaderList(int val) {
            widgetManager.notifyAppWidgetViewDataChanged(val, R.id.headerListView);
        }

        /* Accepts either a color index or a color resource id */
        public int[] getBackgroundDrawables(int colorId) {
            int[] array = {
                    R.drawable.widgetshape_white, R.drawable.widget_header_shape_white};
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
            return array;
        }
    }
