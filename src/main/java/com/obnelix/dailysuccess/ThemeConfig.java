/*
 * All three final fields point to the one drawable passed in, so they are the same object and
 * share its state.
 */
package com.obnelix.dailysuccess;

import android.graphics.drawable.Drawable;

/**
 * A theme's art on the older screens: the done button's image, under the three names they use.
 */
public class ThemeConfig {
    public final Drawable doneDrawable;
    public final Drawable iconDrawable;
    public final Drawable doneIcon;

    public ThemeConfig(Drawable doneDrawable) {
        this.doneDrawable = this.iconDrawable = this.doneIcon = doneDrawable;
    }
}
