/*
 * Runs as a short-lived foreground service that handles taps from the home-screen widget.
 * onStartCommand reads a command string from the "StringIntentKey" extra and passes the intent to
 * the matching handler, then stops the service. Most handlers start MainActivity with its task
 * cleared and leave ids and flags in shared preferences through AppHelper for the app to read.
 * Others broadcast to WidgetProvider_res so the widget redraws. Checkbox taps on yes/no actions
 * are settled here directly, while numeric actions are passed to WidgetNumberPickerPopupActivity.
 */
package com.obnelix.dailysuccess.app_widgets;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.obnelix.dailysuccess.MainActivity;
import com.obnelix.dailysuccess.R;
import com.obnelix.dailysuccess.WidgetProvider_res;
import com.obnelix.dailysuccess.activities.WidgetNumberPickerPopupActivity;

import app.action.Action;
import app.action.GoalList;
import app.flutter.AppHelper;

public class HandleClickService extends Service {

	private static final String TAG=HandleClickService.class.getSimpleName();
	String currentAction;
	AppHelper helper;
	boolean completionSoundEnabled=true;
	String widgetClickTag="widgetClick";
	void openAction(Intent intent) {

		// Bundle.getInt returns 0 for a missing key, so an intent without these extras opens id 0.
		int actionId= intent.getExtras().getInt("com.obnelix.dailysuccess.EXTRA_ITEM");
		int goalId = intent.getExtras().getInt("com.obnelix.dailysuccess.EXTRA_GROUPID");

		final Intent toActivity = new Intent(this, MainActivity.class);
		// NEW_TASK is needed to start an activity from a Service context; CLEAR_TOP and CLEAR_TASK
		// make MainActivity start in a fresh task.
		toActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		toActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		toActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// put details in shared preferences
		AppHelper.putInt(this,"NewActionIdKey", actionId);
		AppHelper.putInt(this,"GoalIdIntentKey", goalId);
		// False marks a plain open; the edit handlers set this flag to true instead.
		AppHelper.putBoolean(this, "WidgetClickedKey",false);

		startActivity(toActivity);
	}

	/**
	 * Performs the same steps as openAction for taps on the left side of an action row.
	 */
	void openActionLeft(Intent intent) {

		int actionId= intent.getExtras().getInt("com.obnelix.dailysuccess.EXTRA_ITEM");
		int goalId = intent.getExtras().getInt("com.obnelix.dailysuccess.EXTRA_GROUPID");

		final Intent toActivity = new Intent(this, MainActivity.class);
		toActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		toActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		toActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// put details in shared preferences
		AppHelper.putInt(this,"NewActionIdKey", actionId);
		AppHelper.putInt(this,"GoalIdIntentKey", goalId);
		AppHelper.putBoolean(this, "WidgetClickedKey",false);

		startActivity(toActivity);
	}

	/**
	 * Open MainActivity with EDIT_ACTION "mode"
	 */
	void editActionFromWidget(Intent intent) {

		int actionId= intent.getExtras().getInt("com.obnelix.dailysuccess.EXTRA_ITEM");
		int goalId = intent.getExtras().getInt("com.obnelix.dailysuccess.EXTRA_GROUPID");

		final Intent toActivity = new Intent(this, MainActivity.class);
		toActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		toActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		toActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// The ids go both into the intent extras and into preferences, so MainActivity can read
		// them from either place.
		toActivity.putExtra("Edit_Key", "EDIT_ACTION_FROM_WIDGET");
		toActivity.putExtra("Row_ID_Intent_Key", actionId);
		toActivity.putExtra("GoalIdIntentKey", goalId);

		// put details in shared preferences
		AppHelper.putInt(this,"NewActionIdKey", actionId);
		AppHelper.putInt(this,"GoalIdIntentKey", goalId);
		AppHelper.putBoolean(this, "WidgetClickedKey",true);
		AppHelper.putInt(this, "EditActionIdKey",actionId);

		startActivity(toActivity);
	}

	void openMainApp() {
		
		final Intent toActivity = new Intent(this, MainActivity.class);
		toActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Unlike the other launchers this neither clears the task nor writes any preference.
		startActivity(toActivity);
	}

	void openHomeTab() {
		
		final Intent toActivity = new Intent(this, MainActivity.class);
		toActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		toActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		toActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Tab 0 is requested here and tab 1 in openListTab; MainActivity reads "StartWithTabKey"
		// from preferences.
		AppHelper.putInt(this,"StartWithTabKey",0);
		startActivity(toActivity);
	}

	void openListTab() {
		
		final Intent toActivity = new Intent(this, MainActivity.class);
		toActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		toActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		toActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		AppHelper.putInt(this,"StartWithTabKey",1);
		startActivity(toActivity);
	}

	void toggleActionCheckbox(Intent intent) {
		
		// The widget is refreshed before the action is loaded, so the refresh happens even when
		// the action id is not found.
		AppHelper.refreshWidget(this, 5);
		
		//get actionId from intent
		int actionId= intent.getExtras().getInt("com.obnelix.dailysuccess.EXTRA_ITEM");
		int position= intent.getExtras().getInt("com.obnelix.dailysuccess.EXTRA_POSITION");

		// log the click
		AppHelper.logMessage(this, "HandleClickService: Clicked id " +actionId);

		//save widgetId
		AppHelper.putInt(this, "ActvieWidgetIdKey", intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));

		//save position
		AppHelper.putInt(this, "com.obnelix.dailysuccess.EXTRA_POSITION", position);

		// load action object
		Action action=new GoalList(this).load(this).globalActions.actions.get(actionId);
		// An id missing from the loaded action map ends the tap with no further change.
		if(action==null) return;

		if(action.isBoolType()) {

			// read completion sound preference
			completionSoundEnabled= AppHelper.getBoolean(this, "CompletionSoundFlagPreferenceKey",completionSoundEnabled);

			int status;
			// if action is not in state 0
			if(action.state!=0) {
				// Any non-zero state is cleared, so a tap on a done action undoes it: state 1
				// gives status 0, and state 0 gives status 1.
				status=0;
			} else {

				// play  sound
				if(completionSoundEnabled)
					AppHelper.playCompletionSound(this);

				// cancel notification for completed actions
				NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
				if(nm!=null)
					nm.cancel(actionId);
				status = 1;
			}
			//send widget update
			AppHelper.sendWidgetUpdate(this, 1, actionId);

			// store strike through id in shared preferences
			AppHelper.putInt(this,"WidgetStrikeThroughIdKey", actionId);
			AppHelper.putInt(this,"WidgetStrikeThroughStatusKey", status);
			// Any open indicator is hidden after a checkbox tap.
			AppHelper.putBoolean(this, "ShowIndicatorCommandKey",false);

			// save clicked value
			AppHelper.saveWidgetValue(this,actionId + ":"+ status);
		}
		else {
			
			// open dialog
			AppHelper.log(TAG,"Action Object is " + action.actionId + "," + action.numberCompleted);
			Intent popup = new Intent(this, WidgetNumberPickerPopupActivity.class);

			// CLEAR_TASK and EXCLUDE_FROM_RECENTS open the popup in its own task that does not
			// appear in the recents list.
			popup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// The Action is passed as a Serializable extra, which the popup reads back with
			// getSerializable under the same key.
			popup.putExtra("ActionObjectIntentKey", action);
			popup.setData(Uri.parse(popup.toUri(Intent.URI_INTENT_SCHEME)));
			
			startActivity(popup);
		}
	}

	/**
	 * Asks the widget to expand a goal
	 */
	void expandGoal(Intent intent) {

		//get goalId from intent
		int goalId= intent.getExtras().getInt("com.obnelix.dailysuccess.EXTRA_GROUPID");

		Bundle data = new Bundle();
		data.putInt("GoalIdIntentKey", goalId);
		//send update
		AppHelper.sendMessage(this, 7,data);
	}

	void openGoal(Intent intent) {

		int goalId = intent.getExtras().getInt("com.obnelix.dailysuccess.EXTRA_GROUPID");

		final Intent toActivity = new Intent(this, MainActivity.class);
		toActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		toActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		toActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// "NewGoalIdKey" tells MainActivity which goal to open, and the false flag marks this as a
		// plain open rather than an edit.
		AppHelper.putInt(this,"NewGoalIdKey", goalId );
		AppHelper.putBoolean(this, "WidgetClickedKey",false);

		startActivity(toActivity);
	}

	/**
	 * Open MainActivity with EDIT_GOAL "mode"
	 */
	void editGoalFromWidget(Intent intent) {

		//get goalId from intent
		int goalId= intent.getExtras().getInt("com.obnelix.dailysuccess.EXTRA_GROUPID");

		final Intent toActivity = new Intent(this, MainActivity.class);
		toActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		toActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		toActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// The goal id goes both into the intent extras and into preferences, matching
		// editActionFromWidget.
		toActivity.putExtra("Edit_Key", "EDIT_GOAL_FROM_WIDGET");
		toActivity.putExtra("GoalIdIntentKey",goalId);


		// put details in shared preferences
		AppHelper.putInt(this,"NewGoalIdKey", goalId);
		AppHelper.putInt(this,"GoalIdIntentKey", goalId);
		AppHelper.putBoolean(this, "WidgetClickedKey",true);
		AppHelper.putInt(this, "EditGoalIdKey",goalId);


		startActivity(toActivity);
	}

	/**
	 * Toggle the indicator in the widget
	 */
	void toggleIndicator(Intent intent) {

		//[1] toggle the indicator
		AppHelper.putBoolean(this, "ShowIndicatorCommandKey", !AppHelper.getBoolean(this, "ShowIndicatorCommandKey",false));
		AppHelper.putBoolean(this, "ShowIndicatorSourceKey", true);

		//[2] Get all ids
		int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

		//[3] Build the intent to update the widget
		Intent changeIndicatorIntent = new Intent(this, WidgetProvider_res.class);
		changeIndicatorIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		// Update type 2 is what the provider receives for an indicator change, together with the
		// ids of the widgets to update.
		changeIndicatorIntent.putExtra("UpdateWidgetTypeKey", 2);
		sendBroadcast(changeIndicatorIntent); // send the broadcast
	}

	void toggleCompletedActions(Intent intent) {

		//[1] Toggle it
		boolean showCompleted = !AppHelper.getBoolean(this, "ShowCompletedActionsKey", true);
		AppHelper.putBoolean(this, "ShowCompletedActionsKey", showCompleted);
		if(showCompleted) {
			AppHelper.showToast(this, R.string.showingCompletedActions);
		} else {
			AppHelper.showToast(this, R.string.hidingCompletedActions);
		}

		// [2] hide indicator
		AppHelper.putBoolean(this, "ShowIndicatorCommandKey", false);

		int position= intent.getExtras().getInt("com.obnelix.dailysuccess.EXTRA_POSITION");

		//[3] Get all ids
		int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

		//[4] ask the widget provider to update
		Intent toggleCompletedActionsIntent = new Intent(this, WidgetProvider_res.class);
		toggleCompletedActionsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		// The clicked position is forwarded so the provider can keep the list at that row.
		toggleCompletedActionsIntent.putExtra("PositionIntentKey", position);
		sendBroadcast(toggleCompletedActionsIntent); // send the broadcast
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {

		NotificationManager nm=(NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
		// The channel has to exist before a notification posted on it can be shown on Android 8
		// and later.
		if(nm!=null)
			nm.createNotificationChannel(AppHelper.createChannel(this, "BackgroundChannel"));

		Notification note=AppHelper.buildNotification(this, "BackgroundChannel");
		// Entering the foreground comes first, before any command is handled.
		startForeground(1,note);

		//[0] create instance for helper
		helper = new AppHelper(this);

		// [1] get bundle
		if(intent!=null && intent.getExtras()!=null) {

			// A null command, or a string that matches no case, runs no handler and only stops the
			// service.
			currentAction = intent.getExtras().getString("StringIntentKey");

			//[3] Verify intent action
			if(currentAction!=null) {
				switch (currentAction) {
					case "com.obnelix.dailysuccess.CLICK_EXPANDER":
						expandGoal(intent);
						break;
					case "com.obnelix.dailysuccess.CLICK_CHECKBOX":
						toggleActionCheckbox(intent);
						break;
					case "com.obnelix.dailysuccess.START_APP":
						openMainApp();
						break;
					case "com.obnelix.dailysuccess.START_APP_HOME":
						openHomeTab();
						break;
					case "com.obnelix.dailysuccess.START_APP_LIST":
						openListTab();
						break;
					case "com.obnelix.dailysuccess.MENU_BUTTON":
						toggleIndicator(intent);
						break;
					case "com.obnelix.dailysuccess.CLICK_ACTION":
						openAction(intent);
						break;
					case "com.obnelix.dailysuccess.CLICK_ACTION_LEFT":
						openActionLeft(intent);
						break;
					case "com.obnelix.dailysuccess.CLICK_ACTION_RIGHT":
						editActionFromWidget(intent);
						break;
					case "com.obnelix.dailysuccess.CLICK_GOAL_RIGHT":
						editGoalFromWidget(intent);
						break;
					case "com.obnelix.dailysuccess.SHOW_COMPLETED_ACTION":
						toggleCompletedActions(intent);
						break;
					// refresh widget display
					case "com.obnelix.dailysuccess.REFRESH_WIDGET":
						// Refresh type 0 is sent directly, with no preference changes.
						AppHelper.refreshWidget(this, 0);
						break;
					case "com.obnelix.dailysuccess.REFRESH_ACTION":
						// Data is reloaded only when AppHelper.shouldRefresh reports that it is
						// needed.
						if (AppHelper.shouldRefresh(this))
							AppHelper.refreshData(this);
						break;
					case "com.obnelix.dailysuccess.UNDO_ACTION":
						//get actionId from intent
						int actionId= intent.getExtras().getInt("com.obnelix.dailysuccess.EXTRA_ITEM");
						// The indicator is closed before the undo work is handed to
						// UndoLastClickService.
						AppHelper.putBoolean(this, "ShowIndicatorCommandKey", false);
						AppHelper.startBackgroundService(this,new Intent(this, UndoLastClickService.class));
						break;
					case "com.obnelix.dailysuccess.CLICK_GOAL_LEFT":
						openGoal(intent);
						break;
				}
			}
		}
		// Stop Service when job is done
		stopSelf();

		// stopSelf() has already been called after the dispatch on every path, whether or not a
		// case matched, so each start handles a single command.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		// Returns null because the service is only started, never bound.
		return null;
	}
}
