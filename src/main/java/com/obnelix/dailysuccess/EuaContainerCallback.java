/*
 * Runs once the Tag Manager container request finishes, and sets two of the screen's views from
 * the result's status.
 */
package com.obnelix.dailysuccess;

import android.view.View;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * The agreement's Tag Manager container has loaded or not: loaded, the web view shows; not
 * loaded, the offline note shows in its place.
 */
public class EuaContainerCallback implements ResultCallback<ContainerHolder> {
    private final EUAActivity activity;

    public EuaContainerCallback(EUAActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ContainerHolder result) {
        boolean loaded = result.getStatus().isSuccess();
        // The two visibilities are always opposite, so exactly one of the offline note and the web
        // view shows. On a failed load the web view becomes INVISIBLE rather than GONE, so it
        // still takes up its space.
        activity.offLineView.setVisibility(loaded ? View.GONE : View.VISIBLE);
        activity.webView.setVisibility(loaded ? View.VISIBLE : View.INVISIBLE);
    }
}
