/*
 * Builds a half-size preview of the player screen from the shared TouchListenSettings singleton
 * and lets the user resize its regions with up to three seek bars. onCreate first hides disabled
 * controls, then turns stored weights into bar positions and applies and saves them again. Each
 * bar's listener then rewrites both the layout params and the settings as it moves, and snaps back
 * on jumps of more than one step. The next and previous buttons and the back key open the
 * neighbouring settings screen and finish this one.
 */
package com.gmail.dohertkc.touchlisten;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SettingsActivityThree extends Activity
{

	private DisplayMetrics displaymetrics;
	private ImageView button_image;
	private Button screen_button;
	private TextView screen_text;
	private LinearLayout inset_screen_layout,
						 screen_button_layout,
						 volume_layout,
						 playpause_layout,
						 goprev_layout,
						 gonext_layout,
						 entire_control_layout,
						 top_control_layout;
	private SeekBar seek_bar_one, seek_bar_two, seek_bar_three;
	
	/**
	 * Last accepted progress of each bar; a listener compares each new value with it and rejects
	 * moves of more than one step.
	 */
	private int old_progress_one = 0,
				old_progress_two = 0,
				old_progress_three = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_three_settings);
		TouchListenSettings.getInstance().setLinkedActivity(this);
		
		// The display size is needed so the preview can be half the screen in each direction.
		displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		screen_button = (Button) findViewById(R.id.FullScreenButton);
		button_image = (ImageView) findViewById(R.id.ButtonImage);
		inset_screen_layout = (LinearLayout) findViewById(R.id.InScreenCopyLayout);
		screen_button_layout = (LinearLayout) findViewById(R.id.RadioScreenLayout);
		volume_layout = (LinearLayout) findViewById(R.id.BottomControlPanelLayout);
		playpause_layout = (LinearLayout) findViewById(R.id.PlayPauseButtonLayout);
		goprev_layout = (LinearLayout) findViewById(R.id.GoPrevButtonLayout);
		gonext_layout = (LinearLayout) findViewById(R.id.GoNextButtonLayout);
		top_control_layout = (LinearLayout) findViewById(R.id.TopControlPanelLayout);
		entire_control_layout = (LinearLayout) findViewById(R.id.EntireControlPanelLayout);
		screen_text = (TextView) findViewById(R.id.FullScreenButtonText);
		
		
		screen_button.setBackgroundColor(TouchListenSettings.getInstance().getColourBasedOnStationName(TouchListenSettings.getInstance().getCurrentStreamName()));
		// For example, a 1080x1920 display gives a 540x960 preview, and the logo is capped at 384
		// pixels high (960 * .4).
		int new_width = (int) (displaymetrics.widthPixels * .5);
	    int new_height =(int) (displaymetrics.heightPixels * .5);
	    inset_screen_layout.setLayoutParams(new LinearLayout.LayoutParams(new_width, new_height));
	    button_image.setMaxHeight((int)(new_height*.4));
	    
	    // A result of -1 means the station has no logo, so its name is shown as text instead; the
	    // lookup runs once for the test and again for the resource.
	    if (TouchListenSettings.getInstance().getLogoBasedOnStationName(TouchListenSettings.getInstance().getCurrentStreamName()) != -1)
	    	button_image.setImageResource(TouchListenSettings.getInstance().getLogoBasedOnStationName(TouchListenSettings.getInstance().getCurrentStreamName()));
	    else
	    {
	    	screen_text.setText(TouchListenSettings.getInstance().getCurrentStreamName());
		    // This one-argument setTextSize uses scaled pixels; when the screen button is on, the
		    // pixel-based size set further down replaces it.
		    screen_text.setTextSize((70*TouchListenSettings.getInstance().getScreenButtonWeight()));
	    }
	    
	    // Disabled parts are hidden before the bars are set up, so the preview shows only what the
	    // player will show.
	    if (TouchListenSettings.getInstance().getScreenButtonState() == false)
	    	screen_button_layout.setVisibility(View.GONE);
	    
	    if (TouchListenSettings.getInstance().getPrevButtonState() == false)
	    {
	    	goprev_layout.setVisibility(View.GONE);
	    	// Called after each hidden control, so the whole top control row disappears once prev,
	    	// play/pause and next are all off.
	    	removeControlLayoutifNecessary();
	    	
	    }
	    if (TouchListenSettings.getInstance().getPlayPauseButtonState() == false)
	    {
	    	playpause_layout.setVisibility(View.GONE);
	    	removeControlLayoutifNecessary();
	    }
	    if (TouchListenSettings.getInstance().getNextButtonState() == false)
	    {
	    	gonext_layout.setVisibility(View.GONE);
	    	removeControlLayoutifNecessary();
	    }
	    if (TouchListenSettings.getInstance().getVolumeButtonState() == false)
	    	volume_layout.setVisibility(View.GONE);
	    
	    seek_bar_one = (SeekBar) findViewById(R.id.SeekBarOne);
	    seek_bar_two = (SeekBar) findViewById(R.id.SeekBarTwo);
	    seek_bar_three = (SeekBar) findViewById(R.id.SeekBarThree);
	    TextView seek_title_one = (TextView) findViewById(R.id.SeekBarOneTitle);
	    TextView seek_title_two = (TextView) findViewById(R.id.SeekBarTwoTitle);
	    TextView seek_title_three = (TextView) findViewById(R.id.SeekBarThreeTitle);
	    
	    // All titles and bars start hidden; each is shown below only when both regions it trades
	    // against each other are visible.
	    seek_title_one.setVisibility(View.GONE);
	    seek_title_two.setVisibility(View.GONE);
	    seek_title_three.setVisibility(View.GONE);
	    
	    seek_bar_one.setVisibility(View.GONE);
	    seek_bar_two.setVisibility(View.GONE);
	    seek_bar_three.setVisibility(View.GONE);
	    
	    // Bar one runs from 0 to 20 and trades the screen button against the whole control panel:
	    // below 10 the screen weight is progress/10, and from 10 up the panel weight is (20 -
	    // progress)/10.
	    if (TouchListenSettings.getInstance().getScreenButtonState() == true)
	    		{
	    			seek_bar_one.setVisibility(View.VISIBLE);
	    			seek_title_one.setVisibility(View.VISIBLE);
	    			seek_bar_one.setMax(20);
	    
	    			// A panel weight of 1 means only the screen has shrunk, so screen weight 0.6
	    			// gives progress 6; otherwise panel weight 0.4 gives progress 20 - 4 = 16.
	    			if (TouchListenSettings.getInstance().getEntireControlWeight() == 1)
	    				seek_bar_one.setProgress((int) (TouchListenSettings.getInstance().getScreenButtonWeight()*10));
	    			else
	    				seek_bar_one.setProgress((int) (20-(TouchListenSettings.getInstance().getEntireControlWeight()*10)));
	    			
	    			// The bar value is applied straight back to the layout and saved, so the
	    			// layout and the settings agree from the start; progress 16 saves panel weight
	    			// 0.4, and a screen weight of 1 gives progress 10, which saves panel weight 1.
	    			if (seek_bar_one.getProgress() < 10)
	    			{
	    				screen_button_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
	    						0, seek_bar_one.getProgress()/10f));
	    				TouchListenSettings.getInstance().setScreenButtonWeight(seek_bar_one.getProgress()/10f);
	    			}
	    			else
	    			{
	    				entire_control_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
		    					0, (20-seek_bar_one.getProgress())/10f));
	    				TouchListenSettings.getInstance().setEntireControlWeight((20-seek_bar_one.getProgress())/10f);
	    			}
	    			// The text size is the giant_text dimension in pixels scaled by the screen
	    			// weight, so the text shrinks with its region.
	    			screen_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.giant_text)*TouchListenSettings.getInstance().getScreenButtonWeight());
	    		}
	    	
	    // Bar two trades play/pause against prev and next, so it appears only if play/pause and at
	    // least one of the others are on.
	    if (TouchListenSettings.getInstance().getPlayPauseButtonState() == true && (TouchListenSettings.getInstance().getPrevButtonState() || TouchListenSettings.getInstance().getNextButtonState()))
		{
			seek_bar_two.setVisibility(View.VISIBLE);
			seek_title_two.setVisibility(View.VISIBLE);
			seek_bar_two.setMax(20);
	    
			// The same mapping as bar one: prev weight 1 means play/pause holds the shrunk side.
			if (TouchListenSettings.getInstance().getPrevWeight() == 1)
				seek_bar_two.setProgress((int) (TouchListenSettings.getInstance().getPlayPauseWeight()*10));
			else
				seek_bar_two.setProgress((int) (20-(TouchListenSettings.getInstance().getPrevWeight()*10)));
			
			if (seek_bar_two.getProgress() < 10)
			{
				playpause_layout.setLayoutParams(new LinearLayout.LayoutParams(0, 
						LinearLayout.LayoutParams.MATCH_PARENT, seek_bar_two.getProgress()/10f));	
				TouchListenSettings.getInstance().setPlayPauseWeight(seek_bar_two.getProgress()/10f);
			}
			else
			{
				// Prev and next always get the same weight, so both shrink together against
				// play/pause.
				goprev_layout.setLayoutParams(new LinearLayout.LayoutParams(0, 
		    					LinearLayout.LayoutParams.MATCH_PARENT, (20-seek_bar_two.getProgress())/10f));
				TouchListenSettings.getInstance().setPrevWeight((20-seek_bar_two.getProgress())/10f);
				gonext_layout.setLayoutParams(new LinearLayout.LayoutParams(0, 
	    					LinearLayout.LayoutParams.MATCH_PARENT, (20-seek_bar_two.getProgress())/10f));
				TouchListenSettings.getInstance().setNextWeight((20-seek_bar_two.getProgress())/10f);
			}			
		}
	    
	    // Bar three trades the volume row against the top control row, so it needs volume on and
	    // at least one top control on.
	    if (TouchListenSettings.getInstance().getVolumeButtonState() == true && (TouchListenSettings.getInstance().getPlayPauseButtonState() || TouchListenSettings.getInstance().getPrevButtonState() || TouchListenSettings.getInstance().getNextButtonState() ))
		{
	    	seek_bar_three.setVisibility(View.VISIBLE);
			seek_title_three.setVisibility(View.VISIBLE);
			seek_bar_three.setMax(20);
			
			if (TouchListenSettings.getInstance().getTopControlWeight() == 1)
				seek_bar_three.setProgress((int) (TouchListenSettings.getInstance().getVolumeWeight()*10));
			else
				seek_bar_three.setProgress((int) (20-(TouchListenSettings.getInstance().getTopControlWeight()*10)));
	    
			if (seek_bar_three.getProgress() < 10)
			{
				volume_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
		    					0, seek_bar_three.getProgress()/10f));
				TouchListenSettings.getInstance().setVolumeWeight(seek_bar_three.getProgress()/10f);
			}
			else
			{
				top_control_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
		    					0, (20-seek_bar_three.getProgress())/10f));
				TouchListenSettings.getInstance().setTopControlWeight((20-seek_bar_three.getProgress())/10f);
			}
		}
	    
	    seek_bar_one.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			    	 
	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) 
	        {
	        	
	        }
	 
	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) 
	        {
	        	// Taking the bar's value as the touch begins makes the first move compare against
	        	// where the drag started.
	        	old_progress_one = seekBar.getProgress();
	        }
	        	        
	        @Override
	        public void onProgressChanged(SeekBar seekBar, int progress,
	                boolean fromUser) 
	        {
	        	// Only accept moves of one step; larger jumps snap back
	        	if (Math.abs(old_progress_one - progress) <= 1)
        		{
	        		// For example, progress 7 gives the screen weight 0.7, while 13 gives the
	        		// screen weight 1 and the panel weight 0.7, so only one side is ever below 1.
	        		if (progress < 10)
	        		{
	        			screen_button_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
	        						0, progress/10f));
	        			TouchListenSettings.getInstance().setScreenButtonWeight(progress/10f);
	        			// Sizes the button text by the new weight; screen_text is set the same way
	        			// below for either branch.
	        			screen_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.giant_text)*TouchListenSettings.getInstance().getScreenButtonWeight());
	        		}
	        		else
	        		{
	        			// From 10 up the screen has its whole weight again
	        			screen_button_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
	        			TouchListenSettings.getInstance().setScreenButtonWeight(1);
	        			entire_control_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
			    					0, (20-progress)/10f));                	     			
	        			TouchListenSettings.getInstance().setEntireControlWeight((20-progress)/10f);
	        			screen_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.giant_text)*TouchListenSettings.getInstance().getScreenButtonWeight());
	        		}
	        
	        		screen_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.giant_text)*TouchListenSettings.getInstance().getScreenButtonWeight());
	        		// Updating the reference on each accepted step lets a slow drag walk along the
	        		// bar one step at a time.
	        		old_progress_one = progress;
        		}
	        	else
	        		seekBar.setProgress(old_progress_one);
	        }
	    });
	    
	    seek_bar_two.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    	 
	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) 
	        {
	        	
	        }
	 
	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) 
	        {
	        	old_progress_two = seekBar.getProgress();
	        }
	        	        
	        @Override
	        public void onProgressChanged(SeekBar seekBar, int progress,
	                boolean fromUser) 
	        {
	        	// Same one-step rule as bar one, using old_progress_two.
	        	if (Math.abs(old_progress_two - progress) <= 1)
        		{
	        		// For example, progress 4 gives play/pause weight 0.4, and 15 gives prev and
	        		// next 0.5 each with play/pause back at 1.
	        		if (progress < 10)
	        		{
	        			playpause_layout.setLayoutParams(new LinearLayout.LayoutParams(0, 
	        						LinearLayout.LayoutParams.MATCH_PARENT, progress/10f));
	        			TouchListenSettings.getInstance().setPlayPauseWeight(progress/10f);
	        		}
	        		else
	        		{
	        			// From 10 up play/pause has its whole weight again
	        			playpause_layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
	        			TouchListenSettings.getInstance().setPlayPauseWeight(1);
	        			goprev_layout.setLayoutParams(new LinearLayout.LayoutParams(0, 
			    					LinearLayout.LayoutParams.MATCH_PARENT, (20-progress)/10f));                	     			
	        			TouchListenSettings.getInstance().setPrevWeight((20-progress)/10f);
	        			gonext_layout.setLayoutParams(new LinearLayout.LayoutParams(0, 
			    					LinearLayout.LayoutParams.MATCH_PARENT, (20-progress)/10f));                	     			
	        			TouchListenSettings.getInstance().setNextWeight((20-progress)/10f);
	        		}
	        		old_progress_two = progress;
        		}
	        	else
	        		seekBar.setProgress(old_progress_two);
	        }
	    });
	    
	    seek_bar_three.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    	 
	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) 
	        {
	        	
	        }
	 
	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) 
	        {
	        	old_progress_three = seekBar.getProgress();
	        }
	        	        
	        @Override
	        public void onProgressChanged(SeekBar seekBar, int progress,
	                boolean fromUser) 
	        {
	        	// Same one-step rule, using old_progress_three.
	        	if (Math.abs(old_progress_three - progress) <= 1)
        		{
	        		// For example, progress 8 gives the volume row weight 0.8, and 12 gives the
	        		// top row 0.8 with volume back at 1.
	        		if (progress < 10)
	        		{
	        			volume_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
        					0, progress/10f));
	        			TouchListenSettings.getInstance().setVolumeWeight(progress/10f);
	        		}
	        		else
	        		{
	        			// From 10 up the volume row has its whole weight again
	        			volume_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
	        			TouchListenSettings.getInstance().setVolumeWeight(1);
	        			top_control_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
			    					0, (20-progress)/10f));                	     			
	        			TouchListenSettings.getInstance().setTopControlWeight((20-progress)/10f);
	        		}
	        		old_progress_three = progress;
        		}
	        	else
	        		seekBar.setProgress(old_progress_three);
	        }
	    });
	    
	    ImageButton next_button = (ImageButton) findViewById(R.id.NextButton);
		next_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
		public void onClick(View v)
			{
				// Weights are already saved in the settings as the bars move, so moving forward
				// only needs to start the next screen and finish this one.
				Intent intent = new Intent(SettingsActivityThree.this, SettingsActivityFour.class);
				startActivity(intent);
				finish();
			}
		});
		
		ImageButton prev_button = (ImageButton) findViewById(R.id.PrevButton);
		prev_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
		public void onClick(View v)
			{
			Intent intent = new Intent(SettingsActivityThree.this, SettingsActivityTwo.class);
			startActivity(intent);
			finish();
			}
		});
	
	}
		
	  /**
	   * Hides the top control row only when all three of its buttons are disabled; if any one is
	   * still on, the row stays visible.
	   */
	  private void removeControlLayoutifNecessary() 
	  {
	    	if (TouchListenSettings.getInstance().getPrevButtonState() == false && TouchListenSettings.getInstance().getPlayPauseButtonState() == false && TouchListenSettings.getInstance().getNextButtonState() == false)
	    		top_control_layout.setVisibility(View.GONE);
	    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // Back goes to SettingsActivityTwo, as the previous button does, instead of the default
	    // behaviour; returning true consumes the key, and all other keys fall through to the
	    // default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
	    	Intent intent = new Intent(SettingsActivityThree.this, SettingsActivityTwo.class);
			startActivity(intent);
			finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

}
