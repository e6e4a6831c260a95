/*
 * Shows a success screen with a bouncing checkmark, today's score percentage on a coloured band,
 * and the current and longest streak coloured by level. The score comes from
 * MyApp.getScorePercent, and the band limits and streaks come from the shared DatabaseHelper.
 * LevelStats turns the displayed streak into a level index, a background colour and a text colour.
 * Everything is computed once in onCreate, and the calendar and done buttons pass their clicks to
 * separate listener classes.
 */
package com.obnelix.dailysuccess;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AllGoodActivity extends BaseActivity
{
	ImageButton doneButton;

	/**
	 * A second MyApp bound to this activity, separate from the base class's app, used here for
	 * button backgrounds.
	 */
	MyApp app2;
	Context context;

	TextView scoreValue, scoreText;
	TextView streakValue, streakText, maxStreakText;
	TextView level0Text, level1Text, level2Text, level3Text, 
			 level4Text, level5Text;
	
	/**
	 * Holds the six level labels in order, so levelStats.level indexes straight into it.
	 */
	TextView[] levelTexts;
	
	Button calendarButton;
	
	LinearLayout scoreLayout;
	RelativeLayout streakLayout;
	
	ImageView checkmarkView;

	boolean shouldAnimate = true;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The no-title feature has to be requested before setContentView, because requesting it
		// afterwards is not allowed.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.allgood_layout);		
		app2 = new MyApp(this);
		context = this;
		scoreLayout = (LinearLayout)findViewById(R.id.scoreLayout);
		scoreText = (TextView)findViewById(R.id.scoreText);
		scoreValue = (TextView)findViewById(R.id.scoreValue);
		streakLayout = (RelativeLayout)findViewById(R.id.streakLayout);
		streakText = (TextView)findViewById(R.id.streakText);
		streakValue = (TextView)findViewById(R.id.streakValue);
		maxStreakText = (TextView)findViewById(R.id.maxStreak);
		levelTexts = new TextView[6];
		levelTexts[0] = level0Text = (TextView)findViewById(R.id.level0);
		levelTexts[1] = level1Text = (TextView)findViewById(R.id.level1);
		levelTexts[2] = level2Text = (TextView)findViewById(R.id.level2);
		levelTexts[3] = level3Text = (TextView)findViewById(R.id.level3);
		levelTexts[4] = level4Text = (TextView)findViewById(R.id.level4);
		levelTexts[5] = level5Text = (TextView)findViewById(R.id.level5);		
		calendarButton = (Button)findViewById(R.id.calendarButton); 
			
		calendarButton.setBackgroundDrawable(app2.getDrawable(R.drawable.rounded_corners_feather_gray, false));
		calendarButton.setOnClickListener(new CalendarClickListener(AllGoodActivity.this));
		
		
		doneButton = (ImageButton)findViewById(R.id.doneButton);
		doneButton.setBackgroundDrawable(app2.getDrawable(R.color.WHITE, false));
				
		doneButton.setOnClickListener(new DoneClickListener(this));		

		Animation bounceAnim ;
		
		// Hide the checkmark, start the bounce animation, then show it
		bounceAnim = AnimationUtils.loadAnimation(context, R.anim.bounce_in);
		checkmarkView = (ImageView) findViewById(R.id.successCheckmark);
		checkmarkView.setVisibility(View.INVISIBLE);
		checkmarkView.startAnimation(bounceAnim);
		checkmarkView.setVisibility(View.VISIBLE);
				
		double scorePct = MyApp.getScorePercent(this);
		
		int streak      = databaseHelper.getStreak();
		int maxStreak   = databaseHelper.getMaxStreak();
		
		// The int cast truncates, so 79.9 shows as "79%", while the colour test below uses the
		// unrounded 79.9.
		scoreValue.setText((int)scorePct+"%");
		
		// The thresholds default to 80 and 60 when none are stored.
		double highPerfPct = databaseHelper.getDouble
		("StatsHighPrefKey", 80);
		
		double lowPerfPct = databaseHelper.getDouble
		("StatsLowPrefKey", 60);
		
		// With the default thresholds, 85 gets the high band, 70 the medium band and 59.9 the low
		// band, whose white text replaces black.
		if (scorePct >= highPerfPct)
		{
			scoreLayout.setBackgroundResource(R.color.HIGH_PERCENT);
			scoreValue.setTextColor(resources.getColor(R.color.BLACK));
			scoreText.setTextColor(resources.getColor(R.color.BLACK));
		}
		else if (scorePct < highPerfPct && scorePct >= lowPerfPct)
		{
			scoreLayout.setBackgroundResource(R.color.MEDIUM_PERCENT);
			scoreValue.setTextColor(resources.getColor(R.color.BLACK));
			scoreText.setTextColor(resources.getColor(R.color.BLACK));			
		}
		else
		{
			scoreLayout.setBackgroundResource(R.color.LOW_PERCENT);
			scoreValue.setTextColor(resources.getColor(R.color.WHITE));
			scoreText.setTextColor(resources.getColor(R.color.WHITE));			
		}
				
		// The streak is shown one above the stored value: a stored streak of 4 displays as 5, and
		// the longest is at least that. LevelStats also gets the incremented streak.
		streak++;
		maxStreak = Math.max(maxStreak, streak);
		
		streakValue.setText(String.valueOf(streak));
		maxStreakText.setText(getString(R.string.longestColon)+" "+maxStreak);
		
		LevelStats levelStats = new LevelStats();
		levelStats.compute(streak);
		
		// The label for the reached level is made bold; compute must yield a level from 0 to 5, or
		// this index throws.
		levelTexts[levelStats.level].setTypeface(null, Typeface.BOLD);
		
		streakLayout.setBackgroundColor(levelStats.backgroundColor);
		streakText.setTextColor(levelStats.textColor);
		streakValue.setTextColor(levelStats.textColor);
		maxStreakText.setTextColor(levelStats.textColor);
	}
	

}
