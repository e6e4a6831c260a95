/*
 * Exposes the palette by passing straight to AppHelper.resolveColor, which treats an unknown index
 * as white.
 */
package app.action;

import android.content.Context;

import app.flutter.AppHelper;

/**
 * Palette colours (0 black ... 7 white ... 20 transparent).
 */
public class Colors {

    // palette index of white
    public static final int defaultColor = 7;

    // ARGB of a palette index; variant 1 is the plain colour
    public static int getColor(Context context, int colorIndex, int variant) {
        return AppHelper.resolveColor(context, colorIndex, variant);
    }
}
