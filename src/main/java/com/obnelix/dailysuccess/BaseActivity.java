/*
 * Common base for the app's activities. onCreate sets up the shared objects that subclasses read:
 * the database helper, MyApp, preferences, resources, theme settings, ad config, today's
 * day-of-week value and the analytics tracker. It also tints the status bar on Lollipop and later.
 * onResume reconciles the stored Plus flag with the current Plus status before the superclass
 * resumes. Banner and interstitial ads load only when requested, and only for users without Plus
 * when the ad config enables them and Google Play services are available. onDestroy releases the
 * billing binding and the banner view.
 */
package com.obnelix.dailysuccess;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Calendar;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tagmanager.Container;

public class BaseActivity extends AppCompatActivity 
{
	 
	public MyApp app;
	DatabaseHelper databaseHelper;
	
	CalendarHelper calendarSettings;
	
	// Google Analytics tracker
	Tracker analyticsTracker;
	// Google Tag Manager container
	Container tagManagerContainer;

	Resources resources;
	

	int clickColor = R.color.CLICK;	
	/**
	 * Replaced in onCreate by app.getSettings(); subclasses read values such as colorId from it.
	 */
	Settings themeConfig;
	DrawerLayout drawerLayout;
	ListView drawerList;
	
	boolean lollipopOrLater;
	
	/**
	 * Today's weekday value, taken once in onCreate and not updated while the activity lives.
	 */
	int dayOfWeek;
		
	// Access to in-app billing service
	com.inapp.billing.service.BillingService billingService;
	ServiceConnection billingConnection;
	String versionName;
	AppState appState;
	
	boolean featureEnabled = false;
	
	/**
	 * Set to "NoPLUS" or "NewPLUS" by onResume and compared there against the live Plus status.
	 */
	String plusInstallFlag = "NoPLUS";
	boolean isPlusUser = false;
	
	private AdView adView;
	
	// Picks parameters for a given ad
	AdConfig adConfig;	
	
	boolean showAds = true;
	boolean bannerShown = false;
	
	String themeName = "DEFAULT";
	
	InterstitialAd interstitialAd;
	boolean interstitialShown = false;	

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Create global database helper
		databaseHelper = DatabaseHelper.getInstance(this);

		// Allows access to application-specific resources
		app = new MyApp(this);

		// Initialize myApp state
		appState = new AppState();


		calendarSettings = new CalendarHelper(this);

		// Create global shared preferences 
		preferences  = this.getSharedPreferences
		("SharedPreferences", Context.MODE_PRIVATE);

		// Access to the resources
		resources = getResources();

		// Access to the theme settings
		themeConfig = new Settings();
		themeConfig.clickColor = clickColor;

		// Access to the ad config
		adConfig = new AdConfig();
		adConfig.load();

		// Version name of the app
		versionName = getResources().getString(R.string.versionString_UT); 

		// Initialize calendar
		calendarSettings.calendar = MyApp.getCalendar();
		
		// refresh must follow the calendar assignment so that dayOfWeekValues reflects that
		// calendar.
		calendarSettings.refresh();
		dayOfWeek = calendarSettings.dayOfWeekValues.get(Calendar.DAY_OF_WEEK);
		
		// Initialize theme settings from app object
		themeConfig = app.getSettings();
		
		lollipopOrLater = (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP);

		if(lollipopOrLater)
	    {
	        Window window = getWindow();
	        // clear FLAG_TRANSLUCENT_STATUS flag:
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        // Drawing the system bar background and dropping translucency are both needed for
	        // setStatusBarColor to take effect.
	        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        // finally change the color
	        window.setStatusBarColor(resources.getColor(R.color.STATUS_BAR_COLOR));
	    }
		
		// Initialize AppBrain
		AppBrain.init(this);
		
		// Preload the AsyncTask class
		try 
		{
			// Loading the class runs its static initialisation here on the main thread; any
			// failure is ignored so startup goes on.
			Class.forName("android.os.AsyncTask");
		} 
		catch (Throwable ignore) 
		{
			// ignore
		}
				
		// trackEvent and subclasses send through this tracker, so it must be set before they run.
		analyticsTracker = app.getTracker(TrackerType.APP_TRACKER);
		
	}
	
	

	@Override
	protected void onStart() 
	{
		super.onStart();		
	}
	
	@Override
	protected void onResume() 
	{
		plusInstallFlag = MyApp.getStringValue
				("PlusInstallFlagKey", "NoPLUS");
		
		isPlusUser = MyApp.hasPlus();			
		
		if(isPlusUser)
		{
			// On the first resume after Plus appears, the flag moves to "NewPLUS", widget check
			// boxes are turned on and a thank-you dialog is shown. Later resumes find "NewPLUS"
			// and skip this step.
			if(plusInstallFlag.equals("NoPLUS"))
			{
				app.setString("PlusInstallFlagKey",  "NewPLUS");
				app.setBoolean("CheckBoxesInWidgetKey", true);
				
				  Bundle args = new Bundle();
				   args.putString("StringIntentKey", 
						   	getString(R.string.plusThankYouMessage));

			        DialogFragment newFragment = DialogFactory.create
			        		(16, args, this);
			        
			        newFragment.show(getSupportFragmentManager(), "mydialog");
			}
			
			trackEvent("Have Plus", "HavePlus", "Have Plus");
		}
		else 
		{
			// When Plus is lost, the flag returns to "NoPLUS" and sync is switched off, so a later
			// return of Plus shows the thank-you dialog again.
			if(!plusInstallFlag.equals("NoPLUS"))
			{
				app.setString("PlusInstallFlagKey", "NoPLUS");
				app.setBoolean("SyncKey", false);				
			}
		}
		
		super.onResume();		
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	 
	@Override
	protected void onStop() 
	{
		super.onStop();
	}

    @Override
    protected void onDestroy() 
    {
        if (billingService != null) 
        {
        	// Unbinding happens only when a billing service was obtained.
        	unbindService(billingConnection);
        }
        
        if (adView != null) 
        {
            adView.destroy();
        }
        
        super.onDestroy();
    }

	SharedPreferences preferences;
	
	public final void trackEvent(String eventCategory, String eventAction, String eventLabel)
	{
		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();  
       
		// "&ec", "&ea" and "&el" are the Measurement Protocol parameters for event category,
		// action and label.
		eventBuilder.set("&ec", eventCategory);
		eventBuilder.set("&ea", eventAction);
		eventBuilder.set("&el", eventLabel);		       

        analyticsTracker.send(eventBuilder.build());
		
	}
	
	public final AdConfig getConfig()
	{		
		// The config is created lazily, then reloaded on every call so callers get current values.
		if(adConfig == null)
		{
			adConfig = new AdConfig();	
		}
		adConfig.load();
		
		return adConfig;
	}
	
	public final void loadBannerAd() 
	{
		isPlusUser = MyApp.hasPlus();
			
		// isGooglePlayServicesAvailable returns 0 (SUCCESS) when Play services are usable.
		if(!isPlusUser && adConfig.bannerEnabled   && 
		   GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == 0)
		{												
			adView = new AdView(this); 
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdSize(adConfig.adSize);
		    	
			final LinearLayout adLayout = (LinearLayout)findViewById(R.id.adView);
			// The container stays hidden while the ad loads; BannerAdListener receives it to act
			// on the load result.
			adLayout.setVisibility(View.GONE);
			adLayout.addView(adView);
	        
			adView.loadAd(new AdRequest.Builder().build());
	        
			adView.setAdListener(new BannerAdListener(this, adLayout));
		}				
	}
	
	public final void loadInterstitialAd() 
	{
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);		
		
		// isPlusUser is not refreshed here, so it holds the value from the last onResume or
		// loadBannerAd.
		if(!isPlusUser && adConfig.interstitialEnabled
		   && resultCode == 0) 
		{
			 
			// Setup the interstitial ad 
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");            

            // Begin loading your interstitial ad
            interstitialAd.loadAd(new AdRequest.Builder().build());	
											
			interstitialAd.setAdListener(new InterstitialAdListener(this));
		}		
	}
	
	public final void showMessageDialog(String message) 
    {
    	MessageDialogListener messageDialogListener 
    	 = new MessageDialogListener(this);
        
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
		.setNeutralButton("Ok", messageDialogListener);
		
		AlertDialog dialog = builder.create();
		// Clearing dim-behind leaves the activity behind the dialog undimmed.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.show();				
    }
}
