/*
 * compute turns a streak length into a level by stepping through the day thresholds, then fills
 * the public colour fields for that level.
 */
package com.obnelix.dailysuccess;

/**
 * The level a success streak reaches (0 to 5, at 3, 7, 14, 30 and 60 days, as the all-good
 * screen lists them) and the colours the streak shows in at that level.
 */
public class LevelStats {
    private static final int[] LEVEL_DAYS = {0, 3, 7, 14, 30, 60};
    private static final int[] LEVEL_COLORS = {R.color.DARK_GRAY, R.color.BLUE, R.color.TEAL, R.color.GREEN,
            R.color.ORANGE, R.color.PURPLE};

    public int level;
    public int backgroundColor;
    public int textColor;

    public void compute(int streak) {
        level = 0;
        while (level < 5 && streak >= LEVEL_DAYS[level + 1]) level++;
        backgroundColor = MyApp.appContext.getColor(LEVEL_COLORS[level]);
        textColor = MyApp.appContext.getColor(R.color.WHITE);
    }
}
