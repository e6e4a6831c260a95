/*
 * Builds the help menu screen. It has a toolbar with the help title and an up arrow, eleven topic
 * rows, and a done button styled from the theme. Each topic row gets a white background and its
 * own listener object holding this activity. openInstructions starts InstructionsActivity with a
 * topic string in the StringIntentKey extra. Both the done button and the up arrow finish the
 * activity, while the options menu is left empty.
 */
package com.obnelix.dailysuccess;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
		
	TextView titleView;
	TextView listActionsButton;
	TextView editActionButton;
	TextView listGoalsButton;
	TextView editGoalButton;
	
	TextView calendarButton;
	TextView calendarActionButton;
	TextView historyDetailButton;
	
	TextView reportButton;	
	TextView syncSettingsButton;
	TextView welcomeTourButton;
	TextView addWidgetButton;

	ImageButton doneImageButton;
	
	/************* LIFECYCLE ********************************************************************************/
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// requestFeature must run before any content is added, so it comes before super.onCreate
		// and setContentView; calling it later throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helplayout);

		// The theme is chosen by adConfig.themeIndex and used below only for the done button's
		// image.
		ThemeConfig theme = MyApp.getThemeConfig( adConfig.themeIndex );	
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The toolbar is optional. When it is absent, the screen gets no custom title, no up arrow
		// and no spinner hiding.
		if(toolbar!=null){
			setSupportActionBar(toolbar);
			toolbar.setBackgroundDrawable( new ColorDrawable(resources.getColor(R.color.ACTION_BAR_COLOR)) );
			final ActionBar actionBar = getSupportActionBar();
			titleView = (TextView) toolbar.findViewById(R.id.title);
			titleView.setText( getString(R.string.help) );
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);

			Spinner daySpinner = (Spinner)toolbar.findViewById(R.id.daySpinner);
			daySpinner.setVisibility( View.GONE );
		}
		
		// Each topic row takes the same three steps: find the view, give it a white background
		// from app.getDrawable, and attach a listener class built for that topic.
		listActionsButton = (TextView) findViewById(R.id.listActionsButton);
		listActionsButton.setBackgroundDrawable( app.getDrawable(R.color.WHITE, false ) );
		listActionsButton.setOnClickListener( new ListActionsHelpListener(this) );
		
		editActionButton = (TextView) findViewById(R.id.editActionButton);
		editActionButton.setBackgroundDrawable( app.getDrawable(R.color.WHITE, false ) );
		editActionButton.setOnClickListener( new EditActionHelpListener(this) );
		
		listGoalsButton = (TextView) findViewById(R.id.listGoalsButton);
		listGoalsButton.setBackgroundDrawable( app.getDrawable(R.color.WHITE, false ) );
		listGoalsButton.setOnClickListener( new ListGoalsHelpListener(this) );
		
		editGoalButton = (TextView) findViewById(R.id.editGoalButton);
		editGoalButton.setBackgroundDrawable( app.getDrawable(R.color.WHITE, false ) );
		editGoalButton.setOnClickListener( new EditGoalHelpListener(this) );
		
		calendarButton = (TextView) findViewById(R.id.calendarButton);
		calendarButton.setBackgroundDrawable( app.getDrawable(R.color.WHITE, false ) );
		calendarButton.setOnClickListener( new CalendarHelpListener(this) );
		
		calendarActionButton = (TextView) findViewById(R.id.calendarActionButton);
		calendarActionButton.setBackgroundDrawable( app.getDrawable(R.color.WHITE, false ) );
		calendarActionButton.setOnClickListener( new CalendarActionHelpListener(this) );
		
		historyDetailButton = (TextView) findViewById(R.id.historyDetailButton);
		historyDetailButton.setBackgroundDrawable( app.getDrawable(R.color.WHITE, false ) );
		historyDetailButton.setOnClickListener( new HistoryDetailHelpListener(this) );
		
		reportButton = (TextView) findViewById(R.id.reportButton);
		reportButton.setBackgroundDrawable( app.getDrawable(R.color.WHITE, false ) );
		reportButton.setOnClickListener( new ReportHelpListener(this) );
		
		syncSettingsButton = (TextView) findViewById(R.id.syncSettingsButton);
		syncSettingsButton.setBackgroundDrawable( app.getDrawable(R.color.WHITE, false ) );
		syncSettingsButton.setOnClickListener( new SyncSettingsHelpListener(this) );
				
		welcomeTourButton = (TextView) findViewById(R.id.welcomeTourButton);
		welcomeTourButton.setBackgroundDrawable( app.getDrawable(R.color.WHITE, false ) );
		welcomeTourButton.setOnClickListener( new WelcomeTourHelpListener(this) );
		
		addWidgetButton = (TextView) findViewById(R.id.addWidgetButton);
		addWidgetButton.setBackgroundDrawable( app.getDrawable(R.color.WHITE, false ) );
		addWidgetButton.setOnClickListener( new AddWidgetHelpListener(this) );
				
		// Unlike the topic rows, the done button is wired to this activity's own onClick.
		doneImageButton = (ImageButton) this.findViewById(R.id.buttonDone	);		
		doneImageButton.setOnClickListener( this );	
		// The background comes from the themeConfig field, while the image comes from theme looked
		// up above.
		doneImageButton.setBackgroundDrawable(app.getDrawable(themeConfig.buttonBackground, false));
		
		doneImageButton.setImageDrawable( theme.doneDrawable );
		
		loadBannerAd();	
	}
	
	/**
	 * Passes the item string through unchanged as the StringIntentKey extra of a new
	 * InstructionsActivity intent.
	 */
	public final void openInstructions(final String item) {	
		Intent i = new Intent(this, InstructionsActivity.class);			
		i.putExtra("StringIntentKey", item);
		startActivity(i);
	}
	
	/**
	 * Both onResume and onStop only call through to the base class.
	 */
	@Override
	protected void onResume() {super.onResume();}

	@Override
	protected void onStop() { 	super.onStop();	}

	
	@Override
	public void onClick(final View v) {
		// Only buttonDone is handled; clicks from any other view given this listener are ignored.
		switch( v.getId() ) {
			case R.id.buttonDone:
				finish();
				break;
		}
	}

	/************* MENUS ************************************************************************************/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu exists but holds no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The base class runs first and its result is ignored. The method returns false in every
		// case, even after home has called finish.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				break;
				
			default:
				break;
				
		}

		return false;
	}

}
