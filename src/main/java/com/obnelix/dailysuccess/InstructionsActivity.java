package com.obnelix.dailysuccess;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

public class InstructionsActivity extends BaseActivity implements OnClickListener {

	WebView webView;
	TextView titleView, offlineView;
	ImageButton doneButton;
	/**
	 * Filled in by the key chain in onCreate; a key matching none of the listed values leaves all
	 * three null.
	 */
	String onlineUrl, offlineUrl, helpTitle;
	String localizedBaseUrl;
	String localeSegment = "";

	// this class displays a help/instructions screen in the WebView control
	// depending on caller
	// the content is loaded from a web server when online, otherwise from the
	// app's assets
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so these calls come ahead
		// of super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instructions_layout);
		ThemeConfig theme = MyApp.getThemeConfig(AppConstants.THEME_KEY);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
			mToolbar.setBackgroundDrawable(new ColorDrawable(resources.getColor(R.color.ACTION_BAR_COLOR)));
			ActionBar ab = getSupportActionBar();
			titleView = (TextView) mToolbar.findViewById(R.id.title);
			// The action bar's own title is hidden and the page title goes in the toolbar's title
			// view; the up arrow arrives as android.R.id.home in onOptionsItemSelected.
			ab.setDisplayShowTitleEnabled(false);
			ab.setDisplayHomeAsUpEnabled(true);
			Spinner spinner = (Spinner) mToolbar.findViewById(R.id.daySpinner);
			spinner.setVisibility(View.GONE);
		}
		
		//set the base url for localization
		localeSegment = "/" + getResources().getConfiguration().locale.toString() + "/";
	    // For a device locale of en_US the segment is "/en_US/", so the base becomes BASE_URL +
	    // "/en_US/" and each page name is appended after it.
	    localizedBaseUrl = AppConstants.BASE_URL + localeSegment;
				
		// get a handle to the WebView control
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new HelpWebViewClient(this));
		webView.getSettings().setBuiltInZoomControls(true);

		// setDisplayZoomControls exists only from API 11, so older devices keep the on-screen zoom
		// buttons while newer ones keep pinch zoom without them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			webView.getSettings().setDisplayZoomControls(false);

		// offLineView is shown when there is no Internet connection but the
		// required HTML is stored on the app
		offlineView = (TextView) findViewById(R.id.offLineView);

		// get a handle to the Done button
		doneButton = (ImageButton) findViewById(R.id.buttonDone);
		doneButton.setOnClickListener(this);
		doneButton.setBackgroundDrawable(DrawableHelper.createBackground(AppStyle.BUTTON_STYLE, false));
		doneButton.setImageDrawable(theme.doneIcon);

		// The launching intent must carry extras holding this string, or getExtras or equals
		// throws a NullPointerException.
		String key = getIntent().getExtras().getString(
				"StringIntentKey");

		if (key.equals("actions")) {
			onlineUrl = AppConstants.HELP_URL + localizedBaseUrl + "ListActions.html";
			offlineUrl = "file:///android_asset/ListActions.html";
			helpTitle = getString(R.string.help) + " - " + getString(R.string.listActionsText);
		} else if (key.equals("editaction")) {
			onlineUrl = AppConstants.HELP_URL + localizedBaseUrl + "EditAction.html";
			offlineUrl = "file:///android_asset/EditAction.html";
			helpTitle = getString(R.string.help) + " - " + getString(R.string.editAction);
		} else if (key.equals("goals")) {
			onlineUrl = AppConstants.HELP_URL + localizedBaseUrl + "ListGoals.html";
			offlineUrl = "file:///android_asset/ListGoals.html";
			helpTitle = getString(R.string.help) + " - " + getString(R.string.listGoalsText);
		} else if (key.equals("editgoal")) {
			onlineUrl = AppConstants.HELP_URL + localizedBaseUrl + "EditGoal.html";
			offlineUrl = "file:///android_asset/EditGoal.html";
			helpTitle = getString(R.string.help) + " - " + getString(R.string.editGoal);
		} else if (key.equals("calendar")) {
			onlineUrl = AppConstants.HELP_URL + localizedBaseUrl + "Calendar.html";
			offlineUrl = "file:///android_asset/Calendar.html";
			helpTitle = getString(R.string.help) + " - " + getString(R.string.calendar);
		} else if (key.equals("calendaraction")) {
			onlineUrl = AppConstants.HELP_URL + localizedBaseUrl + "CalendarAction.html";
			offlineUrl = "file:///android_asset/CalendarAction.html";
			helpTitle = getString(R.string.help) + " - " + getString(R.string.calendar);
		} else if (key.equals("historydetail")) {
			onlineUrl = AppConstants.HELP_URL + localizedBaseUrl + "HistoryDetail.html";
			offlineUrl = "file:///android_asset/HistoryDetail.html";
			helpTitle = getString(R.string.help) + " - " + getString(R.string.historyDetail);

		}

		// These two checks stand outside the else-if chain, but since every key is a distinct
		// string, at most one branch in the method matches.
		if (key.equals("report")) {
			onlineUrl = AppConstants.HELP_URL + localizedBaseUrl + "Report.html";
			offlineUrl = "file:///android_asset/Report.html";
			helpTitle = getString(R.string.help) + " - " + getString(R.string.report);

		}

		if (key.equals("syncsettings")) {
			onlineUrl = AppConstants.HELP_URL + localizedBaseUrl + "SyncSettings.html";
			offlineUrl = "file:///android_asset/SyncSettings.html";
			helpTitle = getString(R.string.help) + " - " + getString(R.string.syncSettings);

		}

		webView.getSettings().setJavaScriptEnabled(false);

		// set the title of the help page
		webView.setWebChromeClient(new HelpWebChromeClient(this, this));

		// Connectivity is checked once here; onResume does not revisit the choice of online or
		// offline page.
		if (MyApp.isConnected()) {
			webView.loadUrl(onlineUrl);
			offlineView.setVisibility(View.GONE);
		} else {
			webView.loadUrl(offlineUrl);
			offlineView.setVisibility(View.VISIBLE);
		}

		loadBannerAd();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View clickedButton) {
		switch (clickedButton.getId()) {
		case R.id.buttonDone:
			finish();
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added keeps the options menu empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {

		case android.R.id.home:
		    finish();
			break;

		}
		// false is returned even after the up arrow finishes the activity.
		return false;
	}

}
