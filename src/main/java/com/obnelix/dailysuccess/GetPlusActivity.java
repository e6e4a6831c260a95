/*
 * Shows an upgrade prompt with HTML-formatted call-to-action text and two buttons. Each press is
 * logged through trackEvent, and the activity finishes with a result code that tells the caller
 * which button was pressed.
 */
package com.obnelix.dailysuccess;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class GetPlusActivity extends BaseActivity implements View.OnClickListener {

	/************* VARIABLES ********************************************************************************/

	Button upgradeButton;
	Button laterButton;
	TextView callToActionView;

	/************* LIFECYCLE ********************************************************************************/

	@Override
	/** Called when the activity is first created. */
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.getplus_layout);

		app = new MyApp(this);
	
		callToActionView = (TextView) this.findViewById(R.id.callToAction);		
		// Html.fromHtml turns the markup in the callToAction string into styled text.
		callToActionView.setText( Html.fromHtml(getString(R.string.callToAction)) );
				
		upgradeButton = (Button) this.findViewById(R.id.upgradeButton);
		upgradeButton.setBackgroundDrawable(app.getDrawable(R.color.ACTION_BAR_DARK_BLUE, false));
		
		laterButton = (Button) this.findViewById(R.id.laterButton);
		laterButton.setBackgroundDrawable(app.getDrawable(R.color.GRAY, false));

		getIntent();
		
		setTitle( "" );

		upgradeButton.setOnClickListener(this);
		laterButton.setOnClickListener(this);
	}
	

	/************* CLICKS ***********************************************************************************/

	@Override
	public void onClick(View view) {
		// Upgrade returns result code 1000 and Later returns -1000. The case has no break, but the
		// id check that follows cannot also match, so only one result is set per click.
		switch(view.getId()){
			case R.id.upgradeButton:
				trackEvent( "User Interface", "GetPlus", "Get Plus" );
				setResult(1000);
				finish();
		}

		if( view.getId() == R.id.laterButton) {
			trackEvent( "User Interface", "GetPlus", "Later" );
			setResult(-1000);
			finish();
		}
	}
}
