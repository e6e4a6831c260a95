/*
 * Installed on the help web view; with a WebViewClient set, link navigation stays inside that web
 * view.
 */
package com.obnelix.dailysuccess;

import android.webkit.WebViewClient;

/**
 * The help pages' links open in the help screen's web view, not in a browser.
 */
public class HelpWebViewClient extends WebViewClient {
    public HelpWebViewClient(InstructionsActivity activity) {
    }
}
