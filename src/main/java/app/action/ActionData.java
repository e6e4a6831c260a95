/*
 * Holds the serialisable fields of an action together with the integer codes those fields take.
 * dataType uses the DATA_TYPE values, floatType the FLT values and scheduleType the SCHED values,
 * while Action fills the fields from JSON and interprets them.
 */
package app.action;

import java.io.Serializable;

public class ActionData implements Serializable
{

   public static final int DATA_TYPE_BOOL = 0;
   public static final int DATA_TYPE_COUNT = 1;
   public static final int DATA_TYPE_TIME = 2;


 public static final int FLT_FIXED_CYCLE = 0;
 public static final int FLT_PER_WEEK = 1;
 public static final int FLT_DESIRED_DAYS = 2;

 /**
  * scheduleType codes; 2 has no constant here, yet isFloatingDue treats it as never due.
  */
 public static final int SCHED_DAYS_WEEK_PER = 1;
 public static final int SCHED_FIXED_WKDAY = 3;
 public static final int SCHED_ALT_DAYS = 4;
 static final int SCHED_FIXED_DATE = 5;
 public static final int SCHED_ONCE = 6;

 public int actionId;

 public int deleted;
 public String title;
 public String note;
 public String alarmName;
 public boolean isScheduled;
 public boolean isSunday;
 public boolean isMonday;
 public boolean isTuesday;
 public boolean isWednesday;
 public boolean isThursday;
 public boolean isFriday;
 public boolean isSaturday;

 public String alarmTime;
 public int priority;
 public int numberMax;
 /**
  * A double, compared against the integer numberMax.
  */
 public double numberCompleted;
 public int alertActive;
 /**
  * 0 pending, 1 completed, 2 skipped, 3 done, as read by Action's state checks; any non-zero value
  * counts as started.
  */
 public int state;
 public int scheduleType;

 public boolean floating;
 public boolean alarmEnabled;

 public String alarmFile;
 public boolean isPrivate;
 public int order;
 public boolean bold;

 int altDaysParity;
 int  repeatOption;
 int  repeatMonth;
 int repeatDate;
 int repeatOrdinal;
 int repeatOrdinalDay;
 public int dataType;
 public double numericalValue;
 public double numericalTarget;
 boolean saveValues;
 int floatType;
 boolean vacationSelected;
 int perNumDays;

 int numFrameDaysLeft;
 public int customColor;
 public int textColor;
 public int backColor;
 public long goalStartDate;
 public long goalDueDate;

}
