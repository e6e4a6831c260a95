/*
 * Shows a help screen on adding the home-screen widget: an HTML page from the app assets and a
 * video streamed into a VideoView, under a toolbar titled for this help topic. It relies on
 * BaseActivity.onCreate having filled adConfig, themeConfig, app, resources and analyticsTracker,
 * so super.onCreate must stay first in onCreate. The done button and the toolbar's up arrow both
 * just finish the activity.
 */
package com.obnelix.dailysuccess;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.analytics.HitBuilders;

public class AddWidgetInstActivity extends BaseActivity implements View.OnClickListener 
{

	ImageButton doneButton;
	WebView instructionsWebView;
	VideoView videoView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.instlayout);
		// adConfig.themeId picks the ThemeConfig whose icon is put on the done button further
		// down.
		ThemeConfig theme = MyApp.getThemeConfig(adConfig.themeId);
		Toolbar toolbar;

		// Action bar
		if ((toolbar = (Toolbar) findViewById(R.id.toolbar)) != null) 
		{
			setSupportActionBar(toolbar);
			toolbar.setBackgroundDrawable(new ColorDrawable(resources.getColor(R.color.ACTION_BAR_COLOR)));
			
	        ActionBar sab = getSupportActionBar();
	        TextView title = (TextView) toolbar.findViewById(R.id.title);
	        title.setText(getString(R.string.helpAddWidgetText));
	        sab.setDisplayShowTitleEnabled(false);
	        sab.setDisplayHomeAsUpEnabled(true);
	        
	        Spinner dayspinner = (Spinner) toolbar.findViewById(R.id.daySpinner);
	        // The toolbar layout includes a day spinner, which is hidden on this screen.
	        dayspinner.setVisibility(View.GONE);				
		}				

		
		analyticsTracker.setScreenName("AddWidgetInstActivity");		
		analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		instructionsWebView = (WebView) findViewById(R.id.instructionsText);
		videoView = (VideoView) findViewById(R.id.videoView);
		
		// API levels above 8 (Froyo) get the _ics page, while Froyo and older get the plain page.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
		{
			instructionsWebView.loadUrl("file:///android_asset/addwidget_ics.html");
		}
		else
		{
			instructionsWebView.loadUrl("file:///android_asset/addwidget.html");
		}
		
		doneButton = (ImageButton)findViewById(R.id.buttonDone);
		doneButton.setOnClickListener(this);
		
		doneButton.setBackgroundDrawable(app.getDrawable(themeConfig.colorId, false));
		
		doneButton.setImageDrawable(theme.iconDrawable);
		
		// The controller is anchored to the video view so its playback controls appear over it;
		// playback starts as soon as the screen opens.
		MediaController mc = new MediaController(this);
		mc.setAnchorView(videoView);
		Uri uriPath = Uri.parse("https://www.youtube.com/watch?v=W9zHkmcPUUk");
		videoView.setMediaController(mc);
		videoView.setVideoURI(uriPath);
		videoView.requestFocus();
		videoView.start();
		
	}

	@Override
	public void onClick(View view) 
	{
		if (view.getId() == R.id.buttonDone) 
		{
			finish();
		}
	}
	

	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) 
	  {	  
		  // No items are added, but returning true still keeps the options menu enabled.
		  return true;
	  }
	  
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) 
	  {
		  super.onOptionsItemSelected(item);
		  
		  switch(item.getItemId()) 
		  {
			case android.R.id.home:
				finish();
				break;
	    	}
	    
	    // false is returned in every case, even after the home item has finished the activity.
	    return false;
	  }
	
}
