package com.obnelix.dailysuccess;

/**
 * The older widgets' colours: the background as a colour resource, the others as colours.
 */
public class Settings {
    public int backgroundColor;
    public int widgetColor;
    public int highPriorityColor;
    public int midPriorityColor;
    public int lowPriorityColor;
    public int completedTextColor;
    public int textColor;
}
