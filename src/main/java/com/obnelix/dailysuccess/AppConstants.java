/*
 * Holds the older screens' constants: the default theme key and the two parts that begin an online
 * help page's address.
 */
package com.obnelix.dailysuccess;

/**
 * Constants of the older screens. A help page online is HELP_URL + BASE_URL + "/locale/" + its
 * file; the site is a placeholder, as the code's own ad and container ids are.
 */
public class AppConstants {
    /** The theme the instructions screen shows: the default. */
    public static final int THEME_KEY = 0;
    public static final String HELP_URL = "https://help.example.com";
    public static final String BASE_URL = "/dailysuccess";
}
