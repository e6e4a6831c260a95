/*
 * A plain holder filled by MyApp.getSettings. Readers must know which fields still need resolving
 * as resources and which are ready to use.
 */
package com.obnelix.dailysuccess;

/**
 * The older widgets' and screens' colours: the background, the click colour and the done button's
 * background (colorId, buttonBackground: one value) as colour resources, the others as colours.
 */
public class Settings {
    public int backgroundColor;
    public int widgetColor;
    public int highPriorityColor;
    public int midPriorityColor;
    public int lowPriorityColor;
    public int completedTextColor;
    public int textColor;
    public int clickColor;
    public int colorId;
    public int buttonBackground;
}
