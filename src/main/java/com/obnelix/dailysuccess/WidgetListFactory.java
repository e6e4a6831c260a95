/*
 * Feeds a collection widget's rows from the database through the service that hosts it. onCreate
 * fetches the database, and onDataSetChanged reloads the list and stores its keys on the service.
 * getCount, getViewAt and getItemId then index those keys, so a reload must have run before any
 * row is asked for. Each row carries fill-in intents, which complete the widget's click template.
 */
package com.obnelix.dailysuccess;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.Calendar;

/**
 * The rows of the older scrollable widget (UpdateWidgetListViewService): the app day's actions in
 * actions.db, each with its text, check state and priority. The fill-ins are what
 * HandleWidgetClickService reads: a tap on the text opens the app, one on the check toggles it.
 */
public class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory {
    private final UpdateWidgetListViewService service;
    private final Context context;
    /**
     * Replaced as a whole on each reload; getViewAt looks items up in it by key.
     */
    private ActionList actions;

    public WidgetListFactory(UpdateWidgetListViewService service, Context context) {
        this.service = service;
        this.context = context;
    }

    @Override
    public void onCreate() {
        service.database = DatabaseHelper.getInstance(context);
    }

    @Override
    public void onDataSetChanged() {
        // Uses TodayState's today, so the weekday follows the reset hour rather than midnight.
        actions = service.database.getActionList(false, true, MyApp.getToday(context).get(Calendar.DAY_OF_WEEK));
        service.items = actions.getKeys();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        // Zero rows until the first reload fills the keys.
        return service.items == null ? 0 : service.items.length;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // The position indexes the key array and the key fetches the item, so the keys and the map
        // must come from the same reload.
        ActionItem item = actions.items.get(service.items[position]);
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widgetrow_singleline_medium);
        row.setTextViewText(R.id.widgetText, item.text);
        row.setInt(R.id.checkBox, "setBackgroundResource", item.completed ? R.drawable.checkbox_on_background6 : R.drawable.checkbox_off_background7);
        // Priority 0 draws the high shape, 1 the medium shape, and any other value the low shape.
        row.setImageViewResource(R.id.priority, item.priority == 0 ? R.drawable.high_priority_shape
                : item.priority == 1 ? R.drawable.medium_priority_shape : R.drawable.low_priority_shape);

        // The action id and row position travel as extras, which are merged into the widget's
        // click template when the check is tapped.
        Intent check = new Intent().putExtra("StringIntentKey", "com.obnelix.dailysuccess.CLICK_CHECKBOX")
                .putExtra("com.obnelix.dailysuccess.EXTRA_ITEM", item.actionId)
                .putExtra("com.obnelix.dailysuccess.EXTRA_POSITION", position);
        row.setOnClickFillInIntent(R.id.checkBox, check);
        row.setOnClickFillInIntent(R.id.widgetText, new Intent().putExtra("StringIntentKey", "com.obnelix.dailysuccess.CLICK_ACTION"));
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null asks the host to use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The action id doubles as the row id, which matches hasStableIds: the same action keeps
        // its id across reloads.
        return (Integer) service.items[position];
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
