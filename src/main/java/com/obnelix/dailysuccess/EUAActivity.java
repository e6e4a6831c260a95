/*
 * Shows the end-user agreement screen. It has a toolbar with its own title and up arrow, a
 * tappable accept row whose look follows adConfig.euaAccepted, and a web view. When the device is
 * online, a Tag Manager container is requested and EuaContainerCallback receives the result; when
 * offline, a notice replaces the web view. The itemGDEula menu item switches between the web view
 * and a text view holding the Google Play services open-source license text.
 */
package com.obnelix.dailysuccess;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tagmanager.TagManager;

import java.util.concurrent.TimeUnit;

public class EUAActivity extends BaseActivity {

	/************* VARIABLES *****************************************************************************/

	RelativeLayout acceptLayout;
	CheckBox acceptCheckBox;
	TextView offLineView;
	WebView webView;
	TextView agreementView;
	/**
	 * Stays true until the license text is shown. Each itemGDEula press flips it and swaps which
	 * of the two views is visible.
	 */
	boolean showingAgreement = true;
	ImageButton doneButton;

	/************* LIFECYCLE *****************************************************************************/

	@Override
	/** Called when the activity is first created. */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eua_layout);

		// The toolbar is optional in the layout. Without it, no action bar is set up and the
		// title, up arrow and spinner steps are skipped.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);        
        if(toolbar!=null){
        	setSupportActionBar(toolbar);
        	toolbar.setBackgroundDrawable( new ColorDrawable(resources.getColor(R.color.ACTION_BAR_COLOR)) );
        	final ActionBar actionBar = getSupportActionBar();  	     	    
        	TextView titleTv = (TextView) toolbar.findViewById(R.id.title);
        	titleTv.setText( getString(R.string.abTitleEUA) );
        	actionBar.setDisplayShowTitleEnabled(false);
        	actionBar.setDisplayHomeAsUpEnabled(true);        	
        	
        	// The shared toolbar carries a day spinner; GONE hides it so it takes no space on this
        	// screen.
        	Spinner daySpinner = (Spinner) toolbar.findViewById(R.id.daySpinner);
        	daySpinner.setVisibility( View.GONE);
        }
		
		acceptLayout = (RelativeLayout) findViewById(R.id.acceptCheckBoxLayout);
		acceptLayout.setBackgroundDrawable( app.getDrawable(R.drawable.rounded_corners_feather_gray, false) );
		acceptLayout.setOnClickListener( new EuaAcceptClickListener(this) );
		acceptCheckBox = (CheckBox) findViewById(R.id.acceptCheckBox);		
		offLineView = (TextView) findViewById(R.id.offLineView);		
		// Must run after acceptLayout and acceptCheckBox are looked up, since it writes to both.
		// Once the agreement is accepted, it replaces the gray background set just above with
		// green.
		updateAcceptState();
		
		webView = (WebView) findViewById(R.id.webview);
		agreementView = (TextView) findViewById(R.id.geulaView);
			
		if( MyApp.isOnline() ) {
			TagManager.getInstance(this).loadContainerPreferNonDefault("GTM-XXXXXX").setResultCallback(new EuaContainerCallback(this), TimeUnit.SECONDS);
		}	
		else {
			offLineView.setVisibility( View.VISIBLE );
			webView.setVisibility( View.INVISIBLE );
		}
		doneButton = (ImageButton)findViewById(R.id.doneButton);
		doneButton.setBackgroundDrawable(app.getDrawable(R.color.WHITE , false));
		doneButton.setOnClickListener(new EuaDoneClickListener(this));
	}

	/************* UPDATE ********************************************************************************/

	public final void updateAcceptState() {
		// Once accepted, the row turns green and is disabled, so a disabled view no longer fires
		// its click listener. Otherwise it stays gray and clickable. The checkbox mirrors the same
		// flag either way.
		if( adConfig.euaAccepted) {
			acceptLayout.setBackgroundDrawable(app.getDrawable(R.drawable.rounded_corners_green, false));
			acceptLayout.setEnabled(false);
		}
		else
			acceptLayout.setBackgroundDrawable(app.getDrawable(R.drawable.rounded_corners_feather_gray, false));
		
		acceptCheckBox.setChecked( adConfig.euaAccepted );
	}
	
	
	/************* MENUS *********************************************************************************/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.eua_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch( item.getItemId() ) {
		
			case android.R.id.home:
				finish();
				break;

			case R.id.itemGDEula:
				
				// The first press and every odd press show the license text over the web view; the
				// next press hides it again.
				if( showingAgreement ) {												
					MyApp.showToast("Fetching the agreement...");
					agreementView.setVisibility(View.VISIBLE);
					webView.setVisibility( View.INVISIBLE);			
					
					String text = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(this);
					agreementView.setText( text ); 
					showingAgreement = false;
				}
				else {
					agreementView.setVisibility(View.INVISIBLE);
					webView.setVisibility( View.VISIBLE);
					showingAgreement = true;
				}
	
				break;
												
			default:
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
