/*
 * Shows a popup from the widget where the user changes the numeric value of one action and
 * confirms it. onCreate reads the serialized Action from the intent extras and keeps its completed
 * count and value as they were on entry. The minus and plus buttons and the text watcher all write
 * the parsed field into action.numericalValue. For accumulating actions they also rebuild the
 * message from those entry values. Done derives the action's state, writes the result to
 * preferences through AppHelper and asks the widget to update. It then hides the keyboard and
 * finishes after a delay.
 */
package com.obnelix.dailysuccess.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnelix.dailysuccess.R;

import java.util.concurrent.atomic.AtomicReference;

import app.action.Action;
import app.flutter.AppHelper;

public class WidgetNumberPickerPopupActivity extends Activity {

	private static final String TAG = WidgetNumberPickerPopupActivity.class.getSimpleName();

	TextView titleView, messageView;
	EditText numericValueField;
	ImageView minusButton, selectButton, addButton;
	LinearLayout doneButton;
	Action action;
	
	/**
	 * Snapshots taken in onCreate before any edit; buildMessage subtracts initialValue so the
	 * shown total counts only the change from the value the action had on entry.
	 */
	double initialCompleted=0.0,initialValue=0.0;
	
	private void scheduleDismiss() {
		
		hideKeyboard(numericValueField);

		// The keyboard is hidden first; the delay comes from a resource integer, so the popup
		// stays visible briefly before closeWidget refreshes the widget and finishes.
		new Handler().postDelayed(this::closeWidget, getResources().getInteger(R.integer.numericNumberPickerDismissDelay));
	}

	private void closeWidget() {
		
		AppHelper.refreshWidget(this,3);
		finish();

	}
	
	private void onMinusClicked(AtomicReference<String> message,View v) {

		// get input field value; partial input such as "" or "-" keeps the last parsed value
		try {
			// The whole field is parsed rather than trusted from the last value, so a typed number
			// is the base for the step, e.g. typing "7" then minus gives 6.0.
			action.numericalValue = Double.parseDouble(numericValueField.getText().toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		//decrement numerical value
		action.numericalValue -= 1.0;

		// if value is less than zero
		if (action.numericalValue < 0) {
			// Values are clamped at zero, e.g. a field of "0.5" becomes -0.5 after the step and is
			// stored as 0.0.
			action.numericalValue = 0.0;
		}
		// setText fires valueWatcher, which parses the new text again and refreshes the message
		// for accumulating actions, so the explicit refresh below repeats that result.
		numericValueField.setText(String.valueOf(action.numericalValue));
		
		if(action.accumulates()) {
			message.set(buildMessage(action,initialValue,initialCompleted));
			this.messageView.setText(message.get());
		}
	}

	private void onSelectClicked(View v) {

		// Setting select-all-on-focus also makes later focus gains select the whole value, so
		// typing replaces it rather than appending.
		numericValueField.setSelectAllOnFocus(true);
		numericValueField.selectAll();
	}
	
	private void onPlusClicked(AtomicReference<String> message,View v) {

		// get input field value; partial input such as "" or "-" keeps the last parsed value
		try {
			action.numericalValue = Double.parseDouble(numericValueField.getText().toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		//increment numerical value
		action.numericalValue += 1.0;
		// No upper clamp applies here, unlike the zero floor in onMinusClicked.
		numericValueField.setText(String.valueOf(action.numericalValue));
		
		if(action.accumulates()) {
			message.set(buildMessage(action,initialValue,initialCompleted));
			this.messageView.setText(message.get());
		}
	}

	/**
	 * The state is rebuilt from zero each time: 1 when the target is reached, 3 when there is
	 * partial progress, otherwise it stays 0.
	 */
	private void onDoneClicked(View v) {
		
		// [1] reset state
		action.state = 0;
		
		// [2] add incremental progress for accumulating actions
		if(action.accumulates()) {

			// The completed count grows by progressDelta(), which is measured against the
			// markProgress() call made in onCreate; with a target of 10, a count of 8 moves to
			// state 1 only if the delta is at least 2.
			action.numberCompleted += action.progressDelta();

			if (action.numberCompleted >= action.numericalTarget)
				action.state = 1;
			else if ((action.numberCompleted > 0) && (action.numberCompleted < action.numericalTarget))
				action.state = 3;
		}
		else {
			// Non-accumulating actions compare the entered value directly, e.g. with a target of
			// 5, 5.0 gives state 1, 3.0 gives state 3 and 0.0 leaves state 0.
			if (action.numericalValue >= action.numericalTarget)
				action.state = 1;
			else if ((action.numericalValue > 0) && (action.numericalValue < action.numericalTarget))
				action.state = 3;
		}

			AppHelper.log(TAG, "NumberCompleted is now " + action.numberCompleted + ", numericalTarget is " +
				action.numericalTarget+ ", numericalValue is " + action.numericalValue);
		
		AppHelper.log(TAG, "isCompleted is: " +action.isCompleted() + ", state is "+ action.state);
		
		if (action.isCompleted()) {

			// The completion sound preference defaults to true when it has never been set.
			if (AppHelper.getBoolean(this, "CompletionSoundFlagPreferenceKey",true))
				AppHelper.playCompletionSound(this);

			AppHelper.putBoolean(this, "ReReadDbFlag", true);
		}
		
		// The strike-through id, state and value are written only when the
		// "CompletedPreferencesKey" preference is set.
		if (AppHelper.getBoolean(this, "CompletedPreferencesKey", false)) {
			AppHelper.putInt(this,"WidgetStrikeThroughIdKey", action.actionId);
			AppHelper.putInt(this,"WidgetStrikeThroughStatusKey", action.state);
			AppHelper.putDouble(this,"WidgetStrikeThroughValueKey", action.numericalValue);
		}
		
		AppHelper.refreshWidget(this,5);

		// The value is saved as "id:value", e.g. action 12 with 3.0 gives "12:3.0".
		AppHelper.saveWidgetValue(this,action.actionId + ":"+ action.numericalValue);
		AppHelper.sendWidgetUpdate(this, 2, 0);
		
		scheduleDismiss();
	}

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade-out replaces the default exit transition.
        overridePendingTransition(0, R.anim.fade_out_medium);
    }

	public void hideKeyboard(View view) {

		// A null view or a missing input service leaves the keyboard as it is.
		if (view != null) {

			InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
			if(imm!=null)
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
	}

	/**
	 * Worked example: initialCompleted 5, initialValue 2 and a typed value of 4 give a total of 5
	 * - 2 + 4 = 7.0.
	 */
	String buildMessage(Action action,double initialValue,double initialCompleted) {

		// build new total
		double total = initialCompleted - initialValue + action.numericalValue;

		// create info message
		return getResources().getString(R.string.completed) + ": " + total + "\n" +  getResources().getString(R.string.target) + ": " + action.numericalTarget + "\n"+getResources().getString(R.string.today)+":";
	}

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        scheduleDismiss();
    }

	/**
	 * Creates and initializes the Activity object.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window asks for the soft keyboard to be visible, and the transparent background lets
		// the dialog layout float over the home screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.my_number_picker_layout);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			action = (Action) extras.getSerializable("ActionObjectIntentKey");

			// save initialCompleted and value
			initialCompleted = action.numberCompleted;
			// Both values are copied before any listener is attached, so later edits to action
			// never change this baseline.
			initialValue = action.numericalValue;

			// enable title
			titleView = findViewById(R.id.titleText);
			titleView.setText(action.title);

			// set message view
			messageView = findViewById(R.id.messageText);
			// message shown above the input field
			AtomicReference<String> message = new AtomicReference<>("");
			// build string
			if (action.accumulates()) {
				message.set(buildMessage(action, initialValue, initialCompleted));
			} else {
				// Non-accumulating actions show only the target, and neither the watcher nor the
				// buttons update it.
				message.set(getResources().getString(R.string.target) + ": " + action.numericalTarget +"\n");
			}
			// set message
			messageView.setText(message.get());

			// set text for editing field
			numericValueField = findViewById(R.id.numericValue);
			// String.valueOf shows whole numbers with a decimal, e.g. 3 appears as "3.0".
			numericValueField.setText(String.valueOf(action.numericalValue));

			// select and show input field
			numericValueField.selectAll();
			// The watcher is attached after the initial setText, so filling the field does not run
			// it.
			numericValueField.addTextChangedListener(valueWatcher);
			// markProgress() runs once, before the user can change anything; onDoneClicked later
			// reads progressDelta() from this point.
			action.markProgress();

			showKeyboard(numericValueField);

			// enable buttons
			minusButton = findViewById(R.id.minusButton);
			minusButton.setBackground(AppHelper.buildBackground(this, R.drawable.rounded_corners_whisper_gray));
			minusButton.setOnClickListener(view -> onMinusClicked(message, view));

			selectButton=findViewById(R.id.selectButton);
			selectButton.setBackground(AppHelper.buildBackground(this, R.drawable.rounded_corners_whisper_gray));
			selectButton.setOnClickListener(this::onSelectClicked);

			addButton = findViewById(R.id.addButton);
			addButton.setBackground(AppHelper.buildBackground(this, R.drawable.rounded_corners_whisper_gray));
			addButton.setOnClickListener(view -> onPlusClicked(message, view));

			// set background for doneButton
			doneButton = findViewById(R.id.doneButton);
			doneButton.setBackground(AppHelper.buildBackground(this, R.drawable.roundedd_corners_accent));
			doneButton.setOnClickListener(this::onDoneClicked);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Removing the watcher here pairs with onResume, so the field drives action.numericalValue
		// only while the popup is in the foreground.
		numericValueField.removeTextChangedListener(valueWatcher);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// onCreate added it already on the first resume: it is kept once.
		numericValueField.removeTextChangedListener(valueWatcher);
		numericValueField.addTextChangedListener(valueWatcher);
	}

	public void showKeyboard(View v) {
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if(manager!=null)
			manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		v.requestFocus();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	/** updates the numerical value and the message while typing
	 */
	private final TextWatcher valueWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            //update numerical value
            try {

                // set new value
                action.numericalValue = Double.parseDouble(numericValueField.getText().toString());

                // refresh only for accumulating actions
				if (action.accumulates()) {
					// Runs on every keystroke, so the shown total follows the typed value
					// immediately.
					String message = buildMessage(action, initialValue, initialCompleted);
                    messageView.setText(message);
				}
            } catch (NumberFormatException e) {
                // Text that cannot be parsed, such as "" or "-", leaves action.numericalValue at
                // its last good value and the message unchanged.
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
