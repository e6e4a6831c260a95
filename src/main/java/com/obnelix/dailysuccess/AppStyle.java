package com.obnelix.dailysuccess;

/**
 * The older screens' styles, as the resources they are drawn from.
 */
public class AppStyle {
    /** A done button's background: white, as the other screens' done buttons. */
    public static final int BUTTON_STYLE = R.color.WHITE;
}
