/*
 * Plain serializable record of a goal's stored fields: text, dates, status, layout flags, colors
 * and tracking. Goal extends it and fills it from JSON.
 */
package app.action;

import java.io.Serializable;

public class GoalData implements Serializable {
    public int goalId;
    public int order;
    public String goalText;
    public boolean status;
    /**
     * After loadFromJson, month and startMonth count from 0.
     */
    public int month;
    public int day;
    public int year;
    public int startMonth;
    public int startDay;
    public int startYear;
    public double progress;
    public String goalContext;
    public String category;
    public boolean hasPicture;
    public String picturePath;
    public boolean hideActions;
    public boolean expanded;
    public int textColor;
    public int backColor;
    /**
     * Chooses which of textColor and backColor are read from JSON rather than from preference
     * defaults.
     */
    public int customColor;
    public int type;
    public boolean privateFlag;
    public boolean trackEnabled;
    public double trackTarget;
    public double trackValue;
    public double trackValuePrev;
    public boolean trackDirection;
    public String trackUnits;
    public String why;
    public String feel;
}
