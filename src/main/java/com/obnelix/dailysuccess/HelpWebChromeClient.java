/*
 * Receives WebView loading callbacks and passes them to two screens: progress to the window of
 * activity, and titles to the instructions screen's title view.
 */
package com.obnelix.dailysuccess;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A help page loading: the window's progress follows it, and once the page has its title the
 * screen's title shows the topic's help title.
 */
public class HelpWebChromeClient extends WebChromeClient {
    private final Activity activity;
    private final InstructionsActivity instructions;

    public HelpWebChromeClient(Activity activity, InstructionsActivity instructions) {
        this.activity = activity;
        this.instructions = instructions;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // WebView reports progress from 0 to 100, while the window's progress runs from 0 to
        // 10000, so 50 percent becomes 5000.
        activity.setProgress(progress * 100);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // The title from the page is replaced by the instructions screen's helpTitle, which is
        // written each time a title arrives.
        instructions.titleView.setText(instructions.helpTitle);
    }
}
