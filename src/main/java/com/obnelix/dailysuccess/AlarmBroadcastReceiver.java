/*
 * Turns a scheduled alarm broadcast into a status-bar notification for one goal row. onReceive
 * reads the row id from the intent, loads that row through DatabaseHelper and checks whether it is
 * still live and due. A row is due when it is active and scheduled for today's weekday, or when it
 * is floating with completions left. Only then does it build a notification on "AlertChannel_1"
 * that opens MainActivity in edit mode for that row, using the sound chosen in preferences. The
 * fields are refilled on every broadcast.
 */
package com.obnelix.dailysuccess;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

import app.flutter.AppHelper;

/**
 * Receives the alarm at designated scheduled times, and puts a notification in the status bar.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver 
{
	/** Handle to the notification manager */
	NotificationManager notificationManager;

	DatabaseHelper databaseHelper; 

	Context context;

	// preferences
	SharedPreferences preferences;
	
	// Allows access to application-specific resources
	MyApp app;

	/**
	 * Fallback notification sound: the bundled bell raw resource, addressed inside this package.
	 */
	Uri defaultSoundUri =  Uri.parse("android.resource://com.obnelix.dailysuccess/" + R.raw.bell);

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// setup notification manager, database object
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.app = new MyApp(context);
		databaseHelper = DatabaseHelper.getInstance(context);

		// get preferences
		preferences = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);

		Uri notificationPrefUri = Uri.parse(preferences.getString
								 ("NotificationPreferenceKey", defaultSoundUri.toString()));
		// A stored preference of "none" means silence, because a null sound URI plays no sound.
		if (notificationPrefUri.equals(Uri.parse("none"))) 
		{
			notificationPrefUri = null;
		}

		String action = context.getString(R.string.dailySuccess_UT);
		// These defaults stand if the row cannot be read; deleted starts true so a failed read
		// posts nothing.
		String note = null;
		boolean deleted = true;
		boolean activeToday = false;
		boolean scheduledToday = false;
		boolean floating = false;
		int ntimes = 0;
		int ncomp = 0;
		
		
		// The intent must carry extras, and a missing key reads as row id 0.
		int id = intent.getExtras().getInt("Row_ID_Intent_Key");
		
		Cursor cursor = null;
		try 
		{
			cursor = databaseHelper.getRow(id);
			cursor.moveToFirst();
			action = cursor.getString(cursor.getColumnIndex("action"));
			note = cursor.getString(cursor.getColumnIndex("note"));
			// A non-zero status marks the row as deleted.
			deleted = (cursor.getInt(cursor.getColumnIndex("status")) != 0);
			activeToday = cursor.getInt(cursor.getColumnIndex("schedule")) != 0;
			
			CalendarHelper cal = new CalendarHelper(this.context);
			cal.calendar = MyApp.getCalendar(this.context);
			cal.refresh();
			// refresh runs after the calendar is assigned so that dayOfWeekValues gives today's
			// value, which is then matched against the weekday columns.
			int day =  cal.dayOfWeekValues.get(Calendar.DAY_OF_WEEK);
			switch (day)
			{
			case Calendar.SUNDAY :
				scheduledToday = cursor.getInt(cursor.getColumnIndex("sunday")) != 0;
				break;
			case Calendar.MONDAY :
				scheduledToday = cursor.getInt(cursor.getColumnIndex("monday")) != 0;
				break;
			case Calendar.TUESDAY :
				scheduledToday = cursor.getInt(cursor.getColumnIndex("tuesday")) != 0;
				break;
			case Calendar.WEDNESDAY :
				scheduledToday = cursor.getInt(cursor.getColumnIndex("wednesday")) != 0;
				break;
			case Calendar.THURSDAY :
				scheduledToday = cursor.getInt(cursor.getColumnIndex("thursday")) != 0;
				break;
			case Calendar.FRIDAY :
				scheduledToday = cursor.getInt(cursor.getColumnIndex("friday")) != 0;
				break;
			case Calendar.SATURDAY :
				scheduledToday = cursor.getInt(cursor.getColumnIndex("saturday")) != 0;
				break;			
			}	
			
			floating = cursor.getInt(cursor.getColumnIndex("floating")) != 0;
			ntimes = cursor.getInt(cursor.getColumnIndex("ntimes"));
			ncomp = cursor.getInt(cursor.getColumnIndex("ncomp"));
			cursor.close();
		} 
		catch (Exception e) 
		{
			// Any failure, such as an empty cursor where reading a column throws, counts as
			// deleted, so no notification is posted.
			e.printStackTrace();
			deleted = true;
			if (cursor != null)
				cursor.close();
		}
		// Example: a floating row with ntimes 3 and ncomp 1 has 2 left and notifies, but with
		// ncomp 3 it does not. A non-floating row needs both its schedule flag and today's weekday
		// column set.
		if ((!deleted) && ((activeToday && scheduledToday) || (floating && (ntimes-ncomp)>0)))
		{
			Intent editIntent = new Intent (context, MainActivity.class);
			editIntent.putExtra("Edit_Key", "EDIT_EXISTING_NOTIF");
			editIntent.putExtra("Row_ID_Intent_Key", id);

			// Rows get distinct PendingIntents through the request code. Without an update flag, an
			// existing matching PendingIntent is returned as it is and keeps its original extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, id, editIntent, PendingIntent.FLAG_IMMUTABLE);

			// Only vibration comes from defaults. Sound is set explicitly so the user's preference
			// applies (on Android 8 and later the channel's sound does). Auto-cancel removes the
			// notification when tapped.
			AppHelper.buildChannel(context, "AlertChannel_1");
			Notification notification = new NotificationCompat.Builder(context, "AlertChannel_1")
					.setSmallIcon(R.drawable.green_check).setTicker(action)
					.setContentTitle(action).setContentText(note).setContentIntent(pendingIntent)
					.setDefaults(Notification.DEFAULT_VIBRATE).setSound(notificationPrefUri)
					.setAutoCancel(true).build();

			// sound+vibration
			for (int i = 1; i <= 1; i++) 
			{
				// The row id is the notification id, so a later alarm for the same row replaces
				// this notification instead of adding another.
				notificationManager.notify(id, notification);
				try 
				{
					Thread.sleep(1000L);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
}
