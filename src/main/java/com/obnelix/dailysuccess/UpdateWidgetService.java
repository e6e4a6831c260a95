/*
 * Renders the home-screen widget's task list. Each start reads the display preferences and loads
 * either goals or filtered tasks for the current day. It then rebuilds the RemoteViews of every
 * requested widget, hands them to AppWidgetManager and stops the service. onStart fills the shared
 * fields (settings, list, key array, day of week, preference flags) that updateWidget reads, so
 * updateWidget must run only after that setup. The intent action chooses between an array of
 * widget IDs and a single ID; any other action, or a null intent, renders nothing.
 */
package com.obnelix.dailysuccess;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

public class UpdateWidgetService extends Service
{

	/**
	 * Holds the current day; each start refreshes its dayStart and calls update() before dayOfWeek
	 * and currentDay are read from it.
	 */
	CalendarHelper widgetState;
	DatabaseHelper database;
	MyApp app;
	ActionList taskList;
	Settings settings;
	
	/**
	 * Set true here, but each start replaces it with the stored preference, which defaults to
	 * false.
	 */
	boolean multiLine;
	
	int 
	priorityColor ,
	color = R.color.WHITE,
	remainingCount ,
	dayOfWeek,
	priorityFilter;
	
	float textSize;
	
	boolean 
	showPriority = true,
	goalsInList = false,
	ovalIndicator;
	
	/**
	 * Keys of taskList in the order getKeys returns them; that order becomes the row order in the
	 * widget.
	 */
	Object[] taskIds;
	
	public UpdateWidgetService()
	{
		widgetState = new CalendarHelper(this);
		multiLine = true;
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	 @Override 
	    public void onStart(Intent intent, int startId) 
	    { 
	        super.onStart(intent, startId);
	        
	        // Database, settings, list and keys must all be loaded before updateWidget runs,
	        // because it reads them only from fields.
	        database = DatabaseHelper.getInstance(this);
			app = new MyApp(this);
	        widgetState.dayStart = MyApp.getDayStart();
	        widgetState.update();
	        
			settings = app.getSettings();
			SharedPreferences sp = getSharedPreferences("SharedPreferences" , Context.MODE_PRIVATE);
			showPriority = sp.getBoolean("ShowPriorityKey", true);
			priorityFilter = sp.getInt("PrioirityKey" , 0);
			multiLine = sp.getBoolean("MultiLineKey", false);
			textSize = sp.getFloat("WidgetTextSizeKey", 20f);
			ovalIndicator = sp.getBoolean("OvalIndicatorModePreferenceKey" , false);
			dayOfWeek = widgetState.calendar.get(Calendar.DAY_OF_WEEK);
			goalsInList = sp.getBoolean("goalsInListFlagKey", false);
			// The flag picks the data source: goals for this weekday, or tasks passed through the
			// widget filter and converted to an action list.
			if(goalsInList){
				taskList = database.getGoals(false, true, dayOfWeek);
			}else{
				// Filters for widget :
				final TaskFilter filter = new TaskFilter(true, true, true, true, false, true, false);
				taskList = 
					DatabaseHelper.toActionList(database.queryTasks(filter), true);
			}
			taskIds = taskList.getKeys();
			taskList.setDay(widgetState.currentDay);
			
			// String.valueOf turns a missing action into the text "null", which matches no branch,
			// so nothing is rendered but the service still stops.
			String action = intent != null ? String.valueOf(intent.getAction()) : "";
			
			if (action.equals("UPDATE_WIDGET")
					|| action
							.equals("BUTTON_UPDATE_LAUNCHER"))
			{

				int[] widgetIds = intent
						.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				// Both launcher update actions carry an ID array; a missing or empty array updates
				// no widget.
				if (widgetIds != null && widgetIds.length > 0)
				{
					for (int widgetId : widgetIds)
					{
							// Trigger to Update the Widget
						updateWidget(widgetId); 

					}

				}
			}else if (action.equals("BUTTON_UPDATE_WIDGET"))
			{
				// The single-widget action reads one ID from the extras; Bundle.getInt yields 0
				// when the key is absent.
				final Bundle extras = intent.getExtras();
				int widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

					// Trigger to Update the Widget
				updateWidget(widgetId);

			}
			// One pass per start: the service stops itself once every requested widget has been
			// pushed.
			this.stopSelf();
	    } 

	
	/**
	 * Builds the whole widget for one ID from the fields set in onStart: background from the
	 * colour setting, header and counter, one row per list item, and a tap target that opens the
	 * app.
	 */
	private void updateWidget(int widgetId){

		RemoteViews rViews = new RemoteViews(this.getPackageName(),
				R.layout.widgetlayout);

		int widgetBackgroundResourceId = R.drawable.widgetshape_white;
		// Maps the chosen colour resource to its background drawable; BACK_BLACK and BLACK share
		// one shape, and an unlisted colour keeps the white default.
		switch(settings.widgetColor){
		case R.color.WHITE:
			widgetBackgroundResourceId = R.drawable.widgetshape_white;
			break;
		case R.color.BACK_BLACK:
		case R.color.BLACK:
			widgetBackgroundResourceId = R.drawable.widgetshape_black;
			break;
		case R.color.BLUE:
			widgetBackgroundResourceId = R.drawable.widgetshape_blue;
			break;
		case R.color.GRAY:
			widgetBackgroundResourceId = R.drawable.widgetshape_gray;
			break;
		case R.color.GREEN:
			widgetBackgroundResourceId = R.drawable.widgetshape_green;
			break;
		case R.color.ORANGE:
			widgetBackgroundResourceId = R.drawable.widgetshape_orange;
			break;
		case R.color.PURPLE:
			widgetBackgroundResourceId = R.drawable.widgetshape_purple;
			break;
		case R.color.RED:
			widgetBackgroundResourceId = R.drawable.widgetshape_red;
			break;
		case R.color.SEMI_BLACK:
			widgetBackgroundResourceId = R.drawable.widgetshape_semi_black;
			break;
		case R.color.SEMI_BLUE:
			widgetBackgroundResourceId = R.drawable.widgetshape_semi_blue;
			break;
		case R.color.SEMI_GRAY:
			widgetBackgroundResourceId = R.drawable.widgetshape_semi_gray;
			break;
		case R.color.SEMI_GREEN:
			widgetBackgroundResourceId = R.drawable.widgetshape_semi_green;
			break;
		case R.color.SEMI_ORANGE:
			widgetBackgroundResourceId = R.drawable.widgetshape_semi_orange;
			break;
		case R.color.SEMI_PURPLE:
			widgetBackgroundResourceId = R.drawable.widgetshape_semi_purple;
			break;
		case R.color.SEMI_RED:
			widgetBackgroundResourceId = R.drawable.widgetshape_semi_red;
			break;
		case R.color.SEMI_WHITE:
			widgetBackgroundResourceId = R.drawable.widgetshape_semi_white;
			break;
		case R.color.SEMI_YELLOW:
			widgetBackgroundResourceId = R.drawable.widgetshape_semi_yellow;
			break;
		case R.color.TRANSPARENT:
			widgetBackgroundResourceId = R.drawable.widgetshape_transparent;
			break;
		case R.color.YELLOW:
			widgetBackgroundResourceId = R.drawable.widgetshape_yellow;
			break;
		default:
			break;
		}
		rViews.setInt(R.id.widgetImageBackground, "setBackgroundResource" , widgetBackgroundResourceId);	
		// Header, counter and rows all use the stored size minus 4, so the default 20 gives 16.
		rViews.setFloat( R.id.appTitle, "setTextSize", textSize -4 );
		if(database.isAllDone()){
			// "Completed all daily actions !" message.
			rViews.setInt(R.id.appTitle, "setBackgroundResource", R.drawable.all_done_widget_header_shape);
			// There is no remaining action
			remainingCount = 0;
		}else{
			// [0] = high prio , [1] = mid prio , [2] = low prio tasks.
			int[] actionListCounts = database.getPendingCounts(dayOfWeek);
			// The filter widens the count: 0 counts only high, 1 adds mid, 2 or more adds low as
			// well. With counts {2,3,4} and filter 1 the counter shows 5.
			remainingCount = actionListCounts[0];
			priorityColor = settings.highPriorityColor;
			if(priorityFilter > 0){
				remainingCount += actionListCounts[1];
				priorityColor = settings.midPriorityColor;
			}
			if(priorityFilter >= 2){
				remainingCount += actionListCounts[2];
				priorityColor = settings.lowPriorityColor;
			}
			// Display color for the pending actions.
			if(actionListCounts[0] > 0){
				rViews.setInt(R.id.appTitle, "setBackgroundResource", R.drawable.high_priority_widget_header_shape);
				rViews.setTextColor(R.id.appTitle, getResources().getColor(R.color.WHITE));
			}else if(actionListCounts[1] > 0){
				rViews.setInt(R.id.appTitle, "setBackgroundResource", R.drawable.mid_priority_widget_header_shape);
				rViews.setTextColor(R.id.appTitle, getResources().getColor(R.color.WHITE));
			}else if(actionListCounts[2] > 0) {
				rViews.setInt(R.id.appTitle, "setBackgroundResource", R.drawable.low_priority_widget_header_shape);
				rViews.setTextColor(R.id.appTitle, getResources().getColor(R.color.BLACK));
			}
		}
		
		// Oval mode shows completion instead of a count: 3 completed and 1 pending give 75%. With
		// no items, 0.0/0.0 is NaN, and the int cast turns that into 0%.
		if(ovalIndicator){
			ResetPlan resetPlan = database.getResetPlan(dayOfWeek);
			int completedCount = resetPlan.completed.size();
			int allCount = completedCount + resetPlan.pending.size();
			int percentage = (int) (((double) completedCount / (double)allCount) * 100.0);
			rViews.setTextViewText(R.id.remainingCount, percentage + "%");
		}else{
			rViews.setTextViewText(R.id.remainingCount, Integer.toString(remainingCount));
		}
		rViews.setFloat(R.id.remainingCount, "setTextSize" , textSize -4 );
		
		// Rows are built only for a non-empty list, which lets the do-while read taskIds[0] safely
		// on its first pass; removeAllViews first empties the container so only the rows added
		// here remain.
		if (taskList.items.size() > 0) {
			rViews.removeAllViews(R.id.widgetll);
			int i = 0;
			do {
				boolean rowCompleted = taskList.items.get(taskIds[i]).completed;
				String rowCleartext = taskList.items
						.get(taskIds[i]).text;
				// 0 = high priority 1 = mid , 2= low
				int rowPriority = taskList.items.get(taskIds[i]).priority;
				boolean isInfoPlannedThere = taskList.items.get(taskIds[i]).infoPlanned;
				boolean rowTitleIsReminder = taskList.items.get(taskIds[i]).titleIsReminder;
				SpannableString rowString = new SpannableString(
						rowCleartext);
				// Planned info selects bold and a non-reminder title selects italic. Both together
				// give BOLD_ITALIC.
				if(isInfoPlannedThere && !rowTitleIsReminder){
					rowString.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, rowString.length(), 0);
				}else if(isInfoPlannedThere){
					rowString.setSpan(new StyleSpan(Typeface.BOLD), 0, rowString.length(), 0);
				}else if(!rowTitleIsReminder){
					rowString.setSpan(new StyleSpan(Typeface.ITALIC), 0, rowString.length(), 0);
				}else{
					rowString.setSpan(new StyleSpan(Typeface.NORMAL), 0, rowString.length(), 0);
				}
				int rowColor;

				
				RemoteViews rowRemoteView;

				// Both row layouts must provide the widgetText, checkBox and priority views that
				// are set below.
				if(multiLine){
					rowRemoteView = new RemoteViews(this.getPackageName(),
							R.layout.widgetrow_multiline_medium);
					
				}else{
					rowRemoteView = new RemoteViews(this.getPackageName(),
							R.layout.widgetrow_singleline_medium);
					
				}
				rowRemoteView.setTextViewText(R.id.widgetText, rowString);
				rowRemoteView.setFloat(R.id.widgetText, "setTextSize",  textSize -4 );
				// Widget rows never show the checkbox.
				rowRemoteView.setViewVisibility(R.id.checkBox, View.GONE);
				if(showPriority){
					if(!rowCompleted){
						if (rowPriority == 0) {
	
							rowRemoteView.setInt(R.id.priority,
									"setBackgroundColor", settings.highPriorityColor );
						} else if (rowPriority == 1) {
							rowRemoteView.setInt(R.id.priority,
									"setBackgroundColor", settings.midPriorityColor );
						} else if (rowPriority == 2) {
							rowRemoteView.setInt(R.id.priority,
									"setBackgroundColor", settings.lowPriorityColor );
						}
					}else{
						// INVISIBLE keeps the indicator's space so completed rows
						// stay aligned with pending ones. A priority outside 0–2 keeps the
						// layout's colour.
						rowRemoteView.setViewVisibility(R.id.priority, View.INVISIBLE);
					}
				}else{
					// GONE, unlike INVISIBLE, frees the indicator's space when priority display is
					// switched off.
					rowRemoteView.setViewVisibility(R.id.priority, View.GONE);
				}
				
				// Completed rows take the separate completed text colour from settings so they
				// stand apart from pending ones.
				if(rowCompleted){
					rowColor = settings.completedTextColor;	
				}else{
					rowColor = settings.textColor;
				}
				rowRemoteView.setTextColor(R.id.widgetText, rowColor);
				
				// Add the newly created row to the widget
				rViews.addView(R.id.widgetll, rowRemoteView);
				// Increment for looping.
				i++;
			} while (i < taskList.items.size());
		}
		
		// An Intent for Launching the App.
		Intent launchApp = new Intent(this, MainActivity.class);
		launchApp.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetId);
		// Putting the intent's own URI in its data makes each widget's launch intent distinct,
		// since extras alone do not tell PendingIntents apart; without it every widget would share
		// one PendingIntent.
		launchApp.setData(Uri.parse(launchApp.toUri(Intent.URI_INTENT_SCHEME)));
		PendingIntent pendingLaunch = PendingIntent.getActivity(this, 0,
				launchApp, PendingIntent.FLAG_IMMUTABLE);
		
		rViews.setOnClickPendingIntent(R.id.widgetLayout, pendingLaunch);
		
		final Intent buttonClickIntent = new Intent();
		buttonClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

		// Replaces this widget's entire content with the views built above.
		AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(
				widgetId, rViews);
		
	}
}
