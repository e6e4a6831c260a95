/*
 * Runs the app's start once under Robolectric with native graphics, so views really draw. It
 * launches MainActivity through the package's launch intent, stores goals, places the widget and
 * gives it a width. It then renders every header and list row the widget's collections supply,
 * prints their main texts, stacks the rendered views in one vertical layout and writes that layout
 * as a PNG. The goals come from the goals system property when it is non-empty, else from
 * goals.json.
 */
package com.obnelix.dailysuccess;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start (README): Android's launcher opens MainActivity, the Dart UI's stored goals are in
 * place (-Dgoals=FILE, else the example goals.json), the widget is placed on the home screen,
 * and what it shows is printed and drawn to target/widget.png. Not a test: surefire runs it only
 * when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = Home.context().getPackageManager().getLaunchIntentForPackage(Home.context().getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        // A given file is read whole and decoded with the platform charset, then stored under the
        // same key the example goals would fill.
        String goals = System.getProperty("goals", "");
        if (goals.isEmpty()) Home.storeGoals("goals.json");
        else Home.prefs().edit().putString("DartBackgroundGoalData", new String(Files.readAllBytes(Paths.get(goals)))).commit();
        int widgetId = Home.placeWidget();
        // The launcher gives the placed widget its size, which the header fits its sections to.
        Bundle size = new Bundle();
        // Only the maximum width is given, 320; the other size options stay unset.
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 320);
        AppWidgetManager.getInstance(Home.context()).updateAppWidgetOptions(widgetId, size);

        LinearLayout screen = new LinearLayout(Home.context());
        screen.setOrientation(LinearLayout.VERTICAL);
        for (RemoteViews header : Home.rows(widgetId, R.id.headerListView)) {
            System.out.println("Header: " + Home.text(header, R.id.appTitle)
                    + " | remaining " + Home.text(header, R.id.countRemaining)
                    + " | " + Home.text(header, R.id.percentCompleted)
                    + " | race the day " + Home.text(header, R.id.raceTheDay));
            // Each header is inflated from its RemoteViews and added in order, so the headers sit
            // above the rows.
            screen.addView(Home.apply(header));
        }
        for (RemoteViews row : Home.rows(widgetId, R.id.listViewer)) {
            System.out.println("Row: " + Home.text(row, R.id.actionText)
                    + " [" + Home.resource(row, R.id.checkBox, "setBackgroundResource") + "]");
            screen.addView(Home.apply(row));
        }
        // With no rows, the text of the widget's empty view is printed instead.
        if (Home.rows(widgetId, R.id.listViewer).isEmpty())
            System.out.println("Empty: " + Home.text(Home.widgetViews(widgetId), R.id.emptyView));

        // A white background, so the PNG is not drawn over transparency.
        screen.setBackgroundColor(0xFFFFFFFF);
        // The width is fixed at 480 px and the height is whatever the stacked views need.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        screen.layout(0, 0, 480, screen.getMeasuredHeight());
        // At least 1 px high, since a bitmap of height 0 cannot be created when nothing was
        // measured.
        Bitmap bitmap = Bitmap.createBitmap(480, Math.max(1, screen.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/widget.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn: target/widget.png");
    }
}
