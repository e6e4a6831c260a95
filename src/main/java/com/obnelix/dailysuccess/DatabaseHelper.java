/*
 * Opens actions.db through one shared SQLiteOpenHelper and wraps every read and write the older
 * screens make on it. toActionList turns action rows into ActionItem objects in an ActionList, and
 * getActionList, the per-priority counts and the reset plan build on that. A day reset writes one
 * resets row and one history row per action through insertResetRow; getHistory, getHistoricalStats
 * and the streaks read them back. getInstance must run before the static setters, which write
 * through the shared instance, and before any method that reads the static context. Settings are
 * name/value text rows, updated in place or inserted when missing.
 */
package com.obnelix.dailysuccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The app's database, actions.db, with the tables actions, goals, goals_actions and settings
 * (content_provider.Provider and the older providers serve them), and the older classes' day
 * history: resets (one row per reset day), history (each action's result on that day) and stats.
 * One instance per process, made from the application context.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "actions.db";
    /**
     * With version 1, SQLiteOpenHelper only calls onCreate, on a fresh file; onUpgrade would run
     * only for a higher number.
     */
    private static final int DATABASE_VERSION = 1;

    // The weekday columns of actions, in Calendar.SUNDAY… order.
    private static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

    /**
     * Made once by getInstance; setStatus, updateAction and markAutomaticReset write through it.
     */
    private static DatabaseHelper instance;
    /**
     * The application context kept by getInstance. queryTasks, isAllDone, getHistoricalStats and
     * getResetHour pass it to MyApp to get the app's day or reset hour.
     */
    public static Context context;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls make a single helper. Later calls ignore their
     * context and return the same instance. The application context is kept so that the helper
     * does not hold whichever activity asked first.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            DatabaseHelper.context = context.getApplicationContext();
            instance = new DatabaseHelper(DatabaseHelper.context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // status != 0 marks an action deleted; schedule, the weekdays, floating and enabled are
        // 0/1 flags; ntimes and ncomp the target and completed counts; time the alarm time
        // (HH:mm); my_order the place in the user's list (the older providers sort by it); state
        // the day's check (0 open, 1 done, 2 skipped); priority 0 high, 1 mid, 2 low; type 1 a
        // daily action; streak the resets it has been carried through.
        db.execSQL("CREATE TABLE actions (_id INTEGER PRIMARY KEY AUTOINCREMENT, action TEXT,"
                + " note TEXT, status INTEGER DEFAULT 0, schedule INTEGER DEFAULT 0,"
                + " sunday INTEGER DEFAULT 0, monday INTEGER DEFAULT 0, tuesday INTEGER DEFAULT 0,"
                + " wednesday INTEGER DEFAULT 0, thursday INTEGER DEFAULT 0,"
                + " friday INTEGER DEFAULT 0, saturday INTEGER DEFAULT 0,"
                + " floating INTEGER DEFAULT 0, ntimes INTEGER DEFAULT 0, ncomp INTEGER DEFAULT 0,"
                + " time TEXT, enabled INTEGER DEFAULT 0, my_order INTEGER DEFAULT 0,"
                + " state INTEGER DEFAULT 0, priority INTEGER DEFAULT 0, type INTEGER DEFAULT 1,"
                + " streak INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE goals (_id INTEGER PRIMARY KEY AUTOINCREMENT, goal TEXT)");
        // Links a goal to an action by their _id values, one row per pair.
        db.execSQL("CREATE TABLE goals_actions (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " goal_id INTEGER, action_id INTEGER)");
        db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " value TEXT)");
        // Months as Calendar gives them (0-based); type 1 an empty day, 2 a day with checks.
        db.execSQL("CREATE TABLE resets (_id INTEGER PRIMARY KEY AUTOINCREMENT, month INTEGER,"
                + " day INTEGER, year INTEGER, type INTEGER, hits INTEGER, misses INTEGER)");
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " action_id INTEGER, month INTEGER, day INTEGER, year INTEGER, hit INTEGER)");
        // One row per action, keyed by actionid.
        db.execSQL("CREATE TABLE stats (actionid INTEGER PRIMARY KEY, count INTEGER, hit INTEGER,"
                + " miss INTEGER, percent INTEGER, first_month INTEGER, first_day INTEGER,"
                + " first_year INTEGER, last_month INTEGER, last_day INTEGER, last_year INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * SQLiteOpenHelper opens the writable handle once and reuses it; the first open may run
     * onCreate.
     */
    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    // ---- Actions ----

    public Cursor getRow(int id) {
        // All columns of the action with that _id; the cursor is empty when none matches, and the
        // caller closes it.
        return getReadableDatabase().query("actions", null, "_id = ?", new String[] {String.valueOf(id)}, null, null, null);
    }

    /**
     * Every action's alarm fields in the user's list order, deleted actions included; the caller
     * closes the cursor.
     */
    public Cursor getAlarms() {
        return getReadableDatabase().query("actions", new String[] {"_id", "action", "time", "enabled", "schedule"},
                null, null, null, null, "my_order");
    }

    /**
     * The next time the alarm time (HH:mm) comes: today, or tomorrow once it has passed.
     */
    public static Calendar parseTime(String time) {
        // Expects "HH:mm"; a string without a colon, or with non-digits, throws from the index or
        // from Integer.parseInt.
        String[] hourMinute = time.split(":");
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0].trim()));
        next.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1].trim()));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Seconds and milliseconds are zeroed first, so a time equal to now counts as passed.
        // "07:30" asked at 08:00 gives tomorrow 07:30; asked at 06:00 it gives today 07:30.
        if (!next.after(Calendar.getInstance())) next.add(Calendar.DATE, 1);
        return next;
    }

    /** The action's text; null when no action has the id. */
    public String getTaskName(int id) {
        // The outer SELECT always yields one row, NULL when the inner one finds no action, so
        // stringForQuery returns null instead of throwing on an empty result.
        return DatabaseUtils.stringForQuery(getReadableDatabase(), "SELECT (SELECT action FROM actions WHERE _id = ?)",
                new String[] {String.valueOf(id)});
    }

    /** The action's check state (0 open, 1 done, 2 skipped). */
    public int getStatus(int id) {
        // This query is not wrapped like getTaskName's, so an unknown id makes longForQuery throw
        // instead of returning a value.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT state FROM actions WHERE _id = ?",
                new String[] {String.valueOf(id)});
    }

    /**
     * Another name for getStatus.
     */
    public int getCheckState(int id) {
        return getStatus(id);
    }

    /**
     * Writes through the shared instance, so getInstance must have run first. An unknown id
     * updates no row, and nothing reports it.
     */
    public static void setStatus(int id, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        instance.getWritableDatabase().update("actions", values, "_id = ?", new String[] {String.valueOf(id)});
    }

    /**
     * Another name for setStatus.
     */
    public static void setCheckState(int id, int state) {
        setStatus(id, state);
    }

    /** Writes back what a reset changes on an action: its streak and state. */
    public static void updateAction(ActionItem item) {
        ContentValues values = new ContentValues();
        values.put("streak", item.streak);
        values.put("state", item.status);
        // Only streak and state are written, and actionId picks the row; the item's other fields
        // are not stored.
        instance.getWritableDatabase().update("actions", values, "_id = ?", new String[] {String.valueOf(item.actionId)});
    }

    // ---- Lists ----

    /**
     * The actions in list order, as items keyed by id. With closeCursor the cursor is closed once
     * read.
     */
    public static ActionList toActionList(Cursor cursor, boolean closeCursor) {
        ActionList list = new ActionList();
        while (cursor.moveToNext()) {
            ActionItem item = new ActionItem();
            item.actionId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            item.text = cursor.getString(cursor.getColumnIndexOrThrow("action"));
            item.status = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
            // Done (1) and skipped (2) both count as completed.
            item.completed = item.status != 0;
            item.priority = cursor.getInt(cursor.getColumnIndexOrThrow("priority"));
            item.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            item.streak = cursor.getInt(cursor.getColumnIndexOrThrow("streak"));
            String note = cursor.getString(cursor.getColumnIndexOrThrow("note"));
            // An empty note counts as no note.
            item.infoPlanned = note != null && !note.isEmpty();
            item.titleIsReminder = cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) != 0;
            // Weekday flags are read only when schedule is set, so an unscheduled action keeps
            // days 0 and setDay never marks it active. Schedule 1 with monday 1 sets bit 1 << (1 +
            // 1) = 4, which matches setDay(Calendar.MONDAY).
            if (cursor.getInt(cursor.getColumnIndexOrThrow("schedule")) != 0) {
                for (int d = 0; d < 7; d++) {
                    if (cursor.getInt(cursor.getColumnIndexOrThrow(DAYS[d])) != 0) item.days |= 1 << (Calendar.SUNDAY + d);
                }
            }
            // Keyed by _id in cursor order, which the LinkedHashMap keeps; a repeated id would
            // replace the earlier item.
            list.items.put(item.actionId, item);
        }
        // Without closeCursor, the caller still owns the cursor and must close it.
        if (closeCursor) cursor.close();
        // Counts every row read; pendingCount and doneCount stay 0 here.
        list.totalCount = list.items.size();
        return list;
    }

    /**
     * The actions of the day of the week (Calendar.SUNDAY…), active when scheduled that day. Without
     * withInactive only the active ones; withoutDeleted leaves deleted actions out.
     */
    public ActionList getActionList(boolean withInactive, boolean withoutDeleted, int dayOfWeek) {
        // status = 0 keeps undeleted rows; toActionList closes the cursor.
        ActionList list = toActionList(getReadableDatabase().query("actions", null,
                withoutDeleted ? "status = 0" : null, null, null, null, "my_order"), true);
        list.setDay(dayOfWeek);
        // Filtering after setDay drops the actions not scheduled that day, every unscheduled
        // action among them.
        if (!withInactive) list.items.values().removeIf(item -> !item.active);
        // Recounted, because toActionList counted before the filter.
        list.totalCount = list.items.size();
        return list;
    }

    /** The goals, as items (type 0) in the order they were made. */
    public ActionList getGoals(boolean withInactive, boolean withoutDeleted, int dayOfWeek) {
        ActionList list = new ActionList();
        // Reads columns by position: 0 is _id and 1 the goal text, in the table's column order.
        try (Cursor cursor = getReadableDatabase().query("goals", null, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                ActionItem item = new ActionItem();
                item.actionId = cursor.getInt(0);
                item.text = cursor.getString(1);
                item.type = 0;
                list.items.put(item.actionId, item);
            }
        }
        list.totalCount = list.items.size();
        return list;
    }

    /** The actions the filter lets through, in list order; scheduled means scheduled today. */
    public Cursor queryTasks(TaskFilter filter) {
        // Each flag adds one condition, and the conditions are joined by AND; the three priority
        // flags choose which of 0, 1 and 2 pass.
        List<String> where = new ArrayList<>();
        List<String> priorities = new ArrayList<>();
        if (filter.high) priorities.add("0");
        if (filter.mid) priorities.add("1");
        if (filter.low) priorities.add("2");
        where.add("priority IN (" + String.join(",", priorities) + ")");
        // With completed off, only open actions (state 0) pass; with deleted off, only undeleted
        // ones (status 0).
        if (!filter.completed) where.add("state = 0");
        if (!filter.deleted) where.add("status = 0");
        if (filter.scheduled) {
            where.add("schedule != 0 AND " + DAYS[MyApp.getCalendar(context).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY] + " != 0");
        }
        if (filter.floating) where.add("floating != 0");
        // Every value is a fixed literal, so no selection arguments are needed; the caller closes
        // the cursor.
        return getReadableDatabase().query("actions", null, String.join(" AND ", where), null, null, null, "my_order");
    }

    // ---- Counts ----

    /** Per priority (high, mid, low), the day's actions still open. */
    public int[] getRemainingCounts(int dayOfWeek) {
        // Open means state 0; only undeleted actions scheduled on that day count.
        return countByPriority(dayOfWeek, false);
    }

    /**
     * Another name for getRemainingCounts.
     */
    public int[] getPendingCounts(int dayOfWeek) {
        return getRemainingCounts(dayOfWeek);
    }

    /** Per priority (high, mid, low), the day's actions checked (done or skipped). */
    public int[] getDayCounts(int dayOfWeek) {
        return countByPriority(dayOfWeek, true);
    }

    /**
     * checked true counts completed items and false counts open ones; a priority outside 0–2 is
     * not counted. Items high open, high done and low open give {1, 0, 1} for checked false.
     */
    private int[] countByPriority(int dayOfWeek, boolean checked) {
        int[] counts = new int[3];
        for (ActionItem item : getActionList(false, true, dayOfWeek).items.values()) {
            if (item.completed == checked && item.priority >= 0 && item.priority < 3) counts[item.priority]++;
        }
        return counts;
    }

    /** No action of today is still open. */
    public boolean isAllDone() {
        // Takes the day of the week from MyApp.getCalendar, the same day source that queryTasks
        // uses.
        int[] counts = getRemainingCounts(MyApp.getCalendar(context).get(Calendar.DAY_OF_WEEK));
        return counts[0] + counts[1] + counts[2] == 0;
    }

    // ---- Day reset and history ----

    /** The day's actions by check: completed (done or skipped) and pending. */
    public ResetPlan getResetPlan(int dayOfWeek) {
        // Covers only undeleted actions scheduled that day; each id goes into exactly one of the
        // two lists, in list order.
        ResetPlan plan = new ResetPlan();
        for (ActionItem item : getActionList(false, true, dayOfWeek).items.values()) {
            (item.completed ? plan.completed : plan.pending).add(item.actionId);
        }
        return plan;
    }

    /**
     * Selection arguments for the month = ? AND day = ? AND year = ? clauses, in that order.
     */
    private static String[] date(int month, int day, int year) {
        return new String[] {String.valueOf(month), String.valueOf(day), String.valueOf(year)};
    }

    /**
     * The _id of the first resets row for the date, or -1 when there is none; month is 0-based, as
     * Calendar gives it.
     */
    public int findResetRow(int month, int day, int year) {
        try (Cursor cursor = getReadableDatabase().query("resets", new String[] {"_id"},
                "month = ? AND day = ? AND year = ?", date(month, day, year), null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    public void deleteResetRow(int month, int day, int year) {
        // Clears the day's resets row and its history rows, so the day can be recorded again
        // without doubling its counts.
        for (String table : new String[] {"resets", "history"})
            getWritableDatabase().delete(table, "month = ? AND day = ? AND year = ?", date(month, day, year));
    }

    /** The day's reset row and each action's result that day (hit or miss). */
    public void insertResetRow(int month, int day, int year, int type, List<Integer> hits, List<Integer> misses) {
        // Nothing here removes an earlier row for the same date; deleteResetRow does that.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("month", month);
        values.put("day", day);
        values.put("year", year);
        values.put("type", type);
        // The resets row stores only the sizes of the two lists.
        values.put("hits", hits.size());
        values.put("misses", misses.size());
        db.insert("resets", null, values);
        // Each id gets one history row, and hit is chosen by the list the id came from. hits [3,
        // 5] and misses [7] give a resets row with hits 2 and misses 1, plus history rows 3→1, 5→1
        // and 7→0.
        for (List<Integer> ids : List.of(hits, misses)) {
            for (int id : ids) {
                ContentValues row = new ContentValues();
                row.put("action_id", id);
                row.put("month", month);
                row.put("day", day);
                row.put("year", year);
                row.put("hit", ids == hits ? 1 : 0);
                db.insert("history", null, row);
            }
        }
    }

    /** The actions recorded for the day, with their result (status 1 hit, 0 miss). */
    public ActionList getHistory(int month, int day, int year) {
        // An action recorded twice on the day keeps its last row, since the map is keyed by
        // action_id.
        ActionList list = new ActionList();
        try (Cursor cursor = getReadableDatabase().query("history", new String[] {"action_id", "hit"},
                "month = ? AND day = ? AND year = ?", date(month, day, year), null, null, null)) {
            while (cursor.moveToNext()) {
                ActionItem item = new ActionItem();
                item.actionId = cursor.getInt(0);
                item.status = cursor.getInt(1);
                item.completed = item.status != 0;
                list.items.put(item.actionId, item);
            }
        }
        list.totalCount = list.items.size();
        return list;
    }

    /** Each action's hits and misses over the last days (up to the app's today), oldest first. */
    public HistoricalStats getHistoricalStats(int days) {
        HistoricalStats stats = new HistoricalStats();
        Calendar from = MyApp.getCalendar(context);
        // from is the app's today minus days, at its current time of day.
        from.add(Calendar.DATE, -days);
        try (Cursor cursor = getReadableDatabase().query("history", new String[] {"action_id", "month", "day", "year", "hit"},
                null, null, null, null, "year, month, day")) {
            while (cursor.moveToNext()) {
                Calendar date = Calendar.getInstance();
                // Each row's date is set to the end of its day, with a 0-based month, so a row on
                // the cutoff day passes. With days 7 and the app's today June 10, from is June 3;
                // a June 3 row is kept and a June 2 row skipped.
                date.set(cursor.getInt(3), cursor.getInt(1), cursor.getInt(2), 23, 59, 59);
                if (date.before(from)) continue;
                // One record per action_id, made on the action's first row inside the range.
                ActionRecord record = stats.records.get(cursor.getInt(0));
                if (record == null) {
                    record = new ActionRecord();
                    record.firstMonth = cursor.getInt(1);
                    record.firstDay = cursor.getInt(2);
                    record.firstYear = cursor.getInt(3);
                    stats.records.put(cursor.getInt(0), record);
                }
                record.count++;
                // A non-zero hit counts as a hit and zero as a miss, so count is always hit plus
                // miss.
                if (cursor.getInt(4) != 0) record.hit++;
                else record.miss++;
                record.lastMonth = cursor.getInt(1);
                record.lastDay = cursor.getInt(2);
                record.lastYear = cursor.getInt(3);
            }
        }
        return stats;
    }

    /**
     * The success streaks in reset days: {the current one, the longest}. A success day is one with
     * checks and no miss.
     */
    private int[] streaks() {
        int[] streaks = new int[2];
        boolean current = true;
        int run = 0;
        try (Cursor cursor = getReadableDatabase().query("resets", new String[] {"type", "misses"},
                null, null, null, null, "year DESC, month DESC, day DESC")) {
            while (cursor.moveToNext()) {
                // A success needs type 2, a day with checks, and no misses; an empty day (type 1)
                // breaks the run.
                if (cursor.getInt(0) == 2 && cursor.getInt(1) == 0) {
                    run++;
                } else {
                    current = false;
                    run = 0;
                }
                // current stays true only until the first failing day, which freezes streaks[0].
                // Newest first, success, success, miss, success, success, success gives {2, 3}.
                if (current) streaks[0] = run;
                streaks[1] = Math.max(streaks[1], run);
            }
        }
        return streaks;
    }

    public int getStreak() {
        // Each call runs the whole resets query again.
        return streaks()[0];
    }

    public int getMaxStreak() {
        // Each call runs the whole resets query again.
        return streaks()[1];
    }

    /** Marks that an automatic reset ran (the value given), for the backup. */
    public static void markAutomaticReset(int value) {
        // Stored as text under AutomaticReset in the settings table through the shared instance,
        // so getInstance must have run first.
        instance.putSetting("AutomaticReset", String.valueOf(value));
    }

    /**
     * Writes what the write-ahead log holds into actions.db, so that the file alone holds the data.
     */
    public void flushChanges() {
        DatabaseUtils.stringForQuery(getWritableDatabase(), "PRAGMA wal_checkpoint(FULL)", null);
    }

    public void saveActionStates() {
        // Same as flushChanges.
        flushChanges();
    }

    public void prepareForUpload() {
        // Same as flushChanges, so the file holds all the data before it is copied.
        flushChanges();
    }

    /** Marks the data changed, for the next sync. */
    public void notifyChanged() {
        // Calls MyApp.markChanged with 1 and true; no table is touched.
        MyApp.markChanged(1, true);
    }

    // ---- Settings table ----

    private String getSetting(String name) {
        // The value of the first row with that name, or null when there is none; callers turn null
        // into their default.
        try (Cursor cursor = getReadableDatabase().query("settings", new String[] {"value"}, "name = ?",
                new String[] {name}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private void putSetting(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        // Updates every row that has the name and inserts one only when none was updated, so a
        // name put only through here keeps one row.
        if (getWritableDatabase().update("settings", values, "name = ?", new String[] {name}) == 0)
            getWritableDatabase().insert("settings", null, values);
    }

    /**
     * The default covers only a missing row; stored text that is not an integer makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int getIntPreference(String name, int defValue) {
        String value = getSetting(name);
        return value == null ? defValue : Integer.parseInt(value);
    }

    /**
     * As with getIntPreference, stored text that does not parse makes Double.parseDouble throw
     * NumberFormatException.
     */
    public double getDouble(String name, double defValue) {
        String value = getSetting(name);
        return value == null ? defValue : Double.parseDouble(value);
    }

    /**
     * Read from MyApp with the helper's application context, not from the settings table.
     */
    public int getResetHour() {
        return MyApp.getResetHour(context);
    }
}
