/*
 * Shows a five-page introduction in a ViewPager, with one row of dot images marking the current
 * page. Both the page-change callbacks on this activity and a separately attached
 * TourPageChangeListener react to paging. Back either closes the tour or returns to the first
 * page, depending on whether the agreement preference is set. Animations loaded in onCreate are
 * kept in fields for other code to use.
 */
package com.obnelix.dailysuccess;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class TourActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	ViewPager tourPager;
	TourPagerAdapter pagerAdapter;

	TextView restartButton;
	TextView nextButton;

	ImageView dot1;
	ImageView dot2;
	ImageView dot3;
	ImageView dot4;
	ImageView dot5;

	int pageIndex;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.tour_layout);

		// Only the two slide animations get a fixed 200 ms duration; the others keep the durations
		// from their resources.
		slideUpFromBottom = AnimationUtils.loadAnimation(this, R.anim.slide_up_from_bottom);
		slideUpFromBottom.setDuration(200);
		slideOutToBottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
		slideOutToBottom.setDuration(200);
		fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		bounceIn = AnimationUtils.loadAnimation(this, R.anim.bounce_in);
		slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

		restartButton = (TextView) findViewById(R.id.restartButton);
		restartButton.setVisibility(View.VISIBLE);
		restartButton.setOnClickListener(new RestartClickListener(this));

		nextButton = (TextView) findViewById(R.id.nextButton);
		nextButton.setVisibility(View.VISIBLE);
		nextButton.setOnClickListener(new NextClickListener(this));

		dot1 = (ImageView) findViewById(R.id.dot1);
		dot2 = (ImageView) findViewById(R.id.dot2);
		dot3 = (ImageView) findViewById(R.id.dot3);
		dot4 = (ImageView) findViewById(R.id.dot4);
		dot5 = (ImageView) findViewById(R.id.dot5);
		
		// The buttons were just made visible and clickable, and this call leaves both invisible
		// until other code shows them.
		hideNavigationButtons();

		tourPager = (ViewPager) findViewById(R.id.tourPager);

		// This activity is registered first for the dot updates, and a TourPageChangeListener is
		// added after the adapter is set, so both receive every page event.
		tourPager.addOnPageChangeListener(this);

		pagerAdapter = new TourPagerAdapter(this, getSupportFragmentManager());

		tourPager.setAdapter(pagerAdapter);

		tourPager.setCurrentItem(0);
		updateDots(0);

		tourPager.addOnPageChangeListener(new TourPageChangeListener(this));
	}

	@Override
	public void onBackPressed() {

		// Reads the preference again on every back press, so an agreement accepted during the tour
		// takes effect at once.
		AppGlobals.agreementAccepted = MyApp.getBooleanPreference("AgreementKey", false);

		if (AppGlobals.agreementAccepted) {
			finish();
		} else {
			// Until the agreement is accepted, Back never closes the tour and only rewinds it to
			// the first page.
			tourPager.setCurrentItem(0);
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {

	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		// positionOffset and positionOffsetPixels are ignored; only position picks the highlighted
		// dot.
		updateDots(position);
	}

	@Override
	public final void onPageSelected(int position) {

		updateDots(position);
	}

	/**
	 * Resets all five dots to light gray and then darkens the one for position; a position outside
	 * 0 to 4 leaves every dot light.
	 */
	private void updateDots(int position) {

		dot1.setImageResource(R.drawable.gray_circle_shape);
		dot2.setImageResource(R.drawable.gray_circle_shape);
		dot3.setImageResource(R.drawable.gray_circle_shape);
		dot4.setImageResource(R.drawable.gray_circle_shape);
		dot5.setImageResource(R.drawable.gray_circle_shape);

		switch (position) {
		case 0:
			dot1.setImageResource(R.drawable.dark_gray_circle_shape);
			break;
		case 1:
			dot2.setImageResource(R.drawable.dark_gray_circle_shape);
			break;
		case 2:
			dot3.setImageResource(R.drawable.dark_gray_circle_shape);
			break;
		case 3:
			dot4.setImageResource(R.drawable.dark_gray_circle_shape);
			break;
		case 4:
			dot5.setImageResource(R.drawable.dark_gray_circle_shape);
			break;
		}
	}

	public final void hideNavigationButtons() {

		restartButton.setVisibility(View.INVISIBLE);
		nextButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {

		// Prev and Next move one page; ViewPager keeps the requested index within the adapter's
		// range, so stepping past either end stays on the first or last page.
		switch (v.getId()) {
		case R.id.prevButton:
			tourPager.setCurrentItem(tourPager.getCurrentItem() - 1);
			break;
		case R.id.nextButton:
			tourPager.setCurrentItem(tourPager.getCurrentItem() + 1);
			break;
		case R.id.doneButton:
			finish();
			break;
		}
	}

	// Re-attaches the adapter while staying on the current page
	public final void refreshPager() {

		// setAdapter puts the pager back on page 0, so the position is read first and restored
		// afterwards.
		int position = tourPager.getCurrentItem();
		tourPager.setAdapter(pagerAdapter);
		tourPager.setCurrentItem(position);
		updateDots(position);
	}
	
	/**
	 * Set in onCreate and kept for the lifetime of the activity.
	 */
	Animation bounceIn;
	Animation fadeIn;
	Animation fadeOut;
	Animation slideUpFromBottom;
	Animation slideOutToBottom;
	Animation slideInRight;
	Animation slideOutRight;
}
