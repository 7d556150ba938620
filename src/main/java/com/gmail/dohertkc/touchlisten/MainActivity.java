/*
 * Runs a radio-player screen with a station button, a previous/play-pause/next row and a volume
 * row, each shown or hidden by TouchListenSettings, and drives a bound StreamService. onCreate
 * builds the layout, wires click and focus listeners, binds and starts the service, registers
 * local receivers for "stream_ready" and "error", then installs the input scheme numbered 0 to 4
 * from getInteractionMechanism. The tap and press schemes move focus through activated_buttons by
 * the 1-based index num_clicks and then performClick the chosen button. dialog_shown and
 * error_dialog_shown go into the saved state, and onRestoreInstanceState and onResume use them to
 * show the dialogs again. The back key, or any key on either dialog, stops the service, unbinds
 * and opens AccountActivity.
 */
package com.gmail.dohertkc.touchlisten;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MainActivity extends Activity {

	private LinearLayout screen_button_layout, top_control_layout, volume_layout, playpause_layout, goprev_layout, gonext_layout, entire_control_layout, main_layout;
	/**
	 * Enabled buttons in the order onCreate adds them: screen, previous, play/pause, next, volume
	 * down, volume up. The tap and press schemes read it at num_clicks - 1, so it must hold at
	 * least one button before any of them selects one.
	 */
	private ArrayList<ImageButton> activated_buttons;
	private ImageButton screen_button, prev_button, playpause_button, next_button, volume_up_button, volume_down_button;
	private ImageView button_image;
	private TextView screen_text;
	/**
	 * Time in ms of the previous tap in the two-tap scheme. Setting it to minus the mechanism
	 * timing makes any real tap's gap larger than the timing, so no tap counts as a quick
	 * follow-up to it.
	 */
	private long last_touch_time;
	/**
	 * 1-based position in activated_buttons of the button currently selected; 0 means no tap or
	 * press selection is in progress.
	 */
	private int num_clicks;
	/**
	 * Delay in ms passed with imageButtonColourStateRunner, which repaints buttons after their
	 * green press flash.
	 */
	private int button_colour_state_time;
	private DisplayMetrics displaymetrics;
	private Dialog loading_dialog = null, media_alert_dialog = null;
	/**
	 * dialog_shown and error_dialog_shown record which dialogs are up so they can be shown again
	 * after recreation or resume. mIsBound guards bind and unbind. activity_started stays false
	 * until the first onResume and keeps the error dialog from showing before then.
	 */
	private Boolean dialog_shown = false, error_dialog_shown = false, mIsBound = false, activity_started = false;
	private BroadcastReceiver StreamReadyReceiver = null, ErrorReceiver = null;
	private StreamService mBoundService = null;
	private ServiceConnection mConnection = null;
	/**
	 * The activity itself; the error receiver and LaunchErrorAlertDialog cast it back to Activity
	 * to check isFinishing.
	 */
	private final Context mcontext = this;
	
	
	/**
	 * Static handlers: touchHandler runs the hold cycling, clickHandler the two-tap confirmation,
	 * and imageButtonColourStateHandler the delayed colour resets. Being static, they can hold
	 * posts that outlive this instance, which is why onDestroy removes the scheme runners.
	 */
	private static Handler touchHandler = new Handler(){}, clickHandler = new Handler(){}, imageButtonColourStateHandler = new Handler(){};
	
	/**
	 * Runs once no tap has come within the mechanism timing: it clicks the selected button, makes
	 * main_layout focusable again so it takes the next tap, and clears the gesture. With six
	 * enabled buttons, three quick taps leave num_clicks at 3, so this clicks play/pause.
	 */
	private Runnable clickTrackingRunner = new Runnable() {
        @Override
        public void run() {
        	activated_buttons.get(num_clicks - 1).performClick();
        	main_layout.setFocusable(true);
    		main_layout.setFocusableInTouchMode(true);
        	main_layout.requestFocus();
        	num_clicks = 0;
        	// Same reset as in onCreate, so the next tap is measured as the start of a new
        	// gesture.
        	last_touch_time = -TouchListenSettings.getInstance().getMechanismTiming(); 
        }
    };
    
    /**
     * Undoes the green flash. In the touch schemes every button goes back to its resting colour:
     * the station colour for the screen button, gray for the rest. In scheme 0 only the focused
     * button is repainted blue; the others keep what their focus listeners set.
     */
    private Runnable imageButtonColourStateRunner = new Runnable(){
		@Override
		public void run() {
			if(TouchListenSettings.getInstance().getInteractionMechanism() != 0){ // non-Keyboard interaction mechanisms
				screen_button.setBackgroundColor(TouchListenSettings.getInstance().getColourBasedOnStationName(TouchListenSettings.getInstance().getCurrentStreamName())); // Station brand colour.
				prev_button.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
				playpause_button.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
				next_button.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
				volume_up_button.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
				volume_down_button.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
			} else{ // Keyboard Interaction mechanism
				if(screen_button.hasFocus())
					screen_button.setBackgroundColor(getResources().getColor(R.color.NRH_blue));
				else if(prev_button.hasFocus())
					prev_button.setBackgroundColor(getResources().getColor(R.color.NRH_blue));
				else if(playpause_button.hasFocus())
					playpause_button.setBackgroundColor(getResources().getColor(R.color.NRH_blue));
				else if(next_button.hasFocus())
					next_button.setBackgroundColor(getResources().getColor(R.color.NRH_blue));
				else if(volume_up_button.hasFocus())
					volume_up_button.setBackgroundColor(getResources().getColor(R.color.NRH_blue));
				else if(volume_down_button.hasFocus())
					volume_down_button.setBackgroundColor(getResources().getColor(R.color.NRH_blue));
			}
		}
    };
    
    /**
     * Stepping for scheme 4: it advances num_clicks, focuses that button and reposts itself after
     * the mechanism timing until ACTION_UP removes it. With four buttons, successive steps select
     * 1, 2, 3, 4, 1, 2 and so on.
     */
    private Runnable touchTrackingRunner = new Runnable(){
		@Override
		public void run() {
			num_clicks++;
			// Wraps past the last button; with six buttons the seventh step returns to 1.
			if(num_clicks == activated_buttons.size() + 1)
				num_clicks = 1;
			activated_buttons.get(num_clicks - 1).requestFocus(); // Focus the element below the finger
			touchHandler.postDelayed(this, TouchListenSettings.getInstance().getMechanismTiming());
		}
    };
    
    /**
     * Stepping for scheme 3: like touchTrackingRunner but it stops reposting at the last button,
     * so a long hold stays there. With four buttons, steps select 1, 2, 3, 4, and the fifth step
     * puts num_clicks back to 4 and ends.
     */
    private Runnable touchTrackingRunnerforInteractionMechanismThree = new Runnable(){
		@Override
		public void run() {
			num_clicks++;
			if(num_clicks == activated_buttons.size() + 1){ // Past the last button: stay on the last one and stop cycling
				num_clicks--;
				activated_buttons.get(num_clicks - 1).requestFocus(); // Focus the element below the finger
			} else{
				activated_buttons.get(num_clicks - 1).requestFocus(); // Focus the element below the finger
				touchHandler.postDelayed(this, TouchListenSettings.getInstance().getMechanismTiming());
			}
		}
    };

	@SuppressWarnings("deprecation") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main); // Our screen, to be designed with XML
		
		// Only a fresh start shows the loading dialog, which stays up until "stream_ready"
		// arrives. After recreation, onRestoreInstanceState shows it again only if it was up when
		// the state was saved.
		if(savedInstanceState == null){ // This activity was started for the first time
			createLoadingDialog();
			TouchListenSettings.getInstance().setLinkedActivity(this);
		}
		
		// No tap is in progress at start; see last_touch_time.
		last_touch_time = -TouchListenSettings.getInstance().getMechanismTiming();
		num_clicks = 0;
		
		// Give the rows the same initial weight; the configured weights are applied further below.
		LinearLayout.LayoutParams screen, volume, top_control;
		
		screen_button_layout = (LinearLayout) findViewById(R.id.RadioScreenLayout);
		// All three rows start with weight 1; the configured weights replace these params further
		// down.
		screen = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		screen_button_layout.setLayoutParams(screen);
		
		top_control_layout = (LinearLayout) findViewById(R.id.TopControlPanelLayout);
		top_control = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		top_control_layout.setLayoutParams(top_control);
		
		volume_layout = (LinearLayout) findViewById(R.id.BottomControlPanelLayout);
		volume = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		volume_layout.setLayoutParams(volume);
		
		playpause_layout = (LinearLayout) findViewById(R.id.PlayPauseButtonLayout);
		
		goprev_layout = (LinearLayout) findViewById(R.id.GoPrevButtonLayout);
		
		gonext_layout = (LinearLayout) findViewById(R.id.GoNextButtonLayout);
				
		entire_control_layout = (LinearLayout) findViewById(R.id.EntireControlPanelLayout);
		
		main_layout = (LinearLayout) findViewById(R.id.MainLayout);
		
		// Make these buttons accessible to the entirety of the class
		screen_text = (TextView) findViewById(R.id.FullScreenButtonText);
		activated_buttons = new ArrayList<ImageButton>();
		screen_button = (ImageButton) findViewById(R.id.FullScreenButton);
		prev_button = (ImageButton) findViewById(R.id.GoPrevButton);
		playpause_button = (ImageButton) findViewById(R.id.PlayPauseButton);
		next_button = (ImageButton) findViewById(R.id.GoNextButton);
		volume_up_button = (ImageButton) findViewById(R.id.VolumeUpButton);
		volume_down_button = (ImageButton) findViewById(R.id.VolumeDownButton);
		displaymetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    button_image = (ImageView) findViewById(R.id.ButtonImage);

		/**
		 * 
		 *  Assign older radio interface hardware functionality to on-screen buttons.
		 *  
		 */
	    
	    // Skip through station list, and display station name in the center of the layout
	    if(!TouchListenSettings.getInstance().getScreenButtonState()){
	    	// A disabled button loses its layout and focusability, and it is never added to
	    	// activated_buttons. The tap and press schemes therefore never select it.
	    	screen_button_layout.setVisibility(View.GONE);
	    	screen_button.setFocusable(false);
	    	screen_button.setFocusableInTouchMode(false);
	    } else{
		    // Advances to the next station, as next_button does: shows the loading dialog, flashes
		    // green, schedules the colour reset, raises the stream number, calls play on the
		    // service and redraws the station display.
		    screen_button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					createLoadingDialog();
					v.setBackgroundColor(getResources().getColor(R.color.NRH_green));
					imageButtonColourStateHandler.postDelayed(imageButtonColourStateRunner, button_colour_state_time);
					// The stream number changes before changeStreamDisplay, so restoreLayout reads
					// the new station's name, logo and colour.
					TouchListenSettings.getInstance().increaseStreamNumber();
					mBoundService.play();
					changeStreamDisplay();
				}
		    });
		    // On losing focus the screen button goes back to the current station's colour rather
		    // than gray, matching restoreLayout.
		    screen_button.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus)
						 v.setBackgroundColor(getResources().getColor(R.color.NRH_blue));
					 else
						 v.setBackgroundColor(TouchListenSettings.getInstance().getColourBasedOnStationName(TouchListenSettings.getInstance().getCurrentStreamName()));
				}
		    });
		    screen_button.setClickable(true);
		    activated_buttons.add(screen_button);
	    }
	    
	    if(!TouchListenSettings.getInstance().getPrevButtonState()){
	    	goprev_layout.setVisibility(View.GONE);
	    	prev_button.setFocusable(false);
	    	prev_button.setFocusableInTouchMode(false);
	    	// The top row is hidden only when prev, play/pause and next are all disabled. Each
	    	// disabled one makes this call, and the check reads the settings, not the views.
	    	removeControlLayoutifNecessary();
	    } else{
		    prev_button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					createLoadingDialog();
					v.setBackgroundColor(getResources().getColor(R.color.NRH_green));
					imageButtonColourStateHandler.postDelayed(imageButtonColourStateRunner, button_colour_state_time);
					// Same flow as next_button, but the stream number goes down.
					TouchListenSettings.getInstance().decreaseStreamNumber();
					mBoundService.play();
					changeStreamDisplay();
				}
		    });
		    prev_button.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus)
						 v.setBackgroundColor(getResources().getColor(R.color.NRH_blue));
					 else
						 v.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
				}
		    });
		    prev_button.setClickable(true);
		    activated_buttons.add(prev_button);
	    }
	    
	    if(!TouchListenSettings.getInstance().getPlayPauseButtonState()){
	    	playpause_layout.setVisibility(View.GONE);
	    	playpause_button.setFocusable(false);
	    	playpause_button.setFocusableInTouchMode(false);
	    	removeControlLayoutifNecessary();
	    }else{
		    playpause_button.setOnClickListener(new View.OnClickListener(){
				@SuppressWarnings("deprecation") @Override
				public void onClick(View v) {
					// The service's play state chooses the action. The icon then shows what the
					// next press will do: the play symbol after pausing, the pause symbol after
					// resuming.
					if(mBoundService.getPlayState()){
						mBoundService.pauseStream();
						playpause_button.setBackgroundColor(getResources().getColor(R.color.NRH_green));
						playpause_button.setImageResource(R.drawable.play_symbol);
						imageButtonColourStateHandler.postDelayed(imageButtonColourStateRunner, button_colour_state_time);
					}
					else{
						mBoundService.resumeStream();
						playpause_button.setBackgroundColor(getResources().getColor(R.color.NRH_green));
						playpause_button.setImageResource(R.drawable.pause_symbol);
						imageButtonColourStateHandler.postDelayed(imageButtonColourStateRunner, button_colour_state_time);
					}
				}
		    });
		    playpause_button.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@SuppressWarnings("deprecation") @Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus)
						 v.setBackgroundColor(getResources().getColor(R.color.NRH_blue));
					 else
						 v.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
				}
		    });
		    playpause_button.setClickable(true);
		    activated_buttons.add(playpause_button);
	    }
	    
	    if(!TouchListenSettings.getInstance().getNextButtonState()){
	    	gonext_layout.setVisibility(View.GONE);
	    	next_button.setFocusable(false);
	    	next_button.setFocusableInTouchMode(false);
	    	
	    	removeControlLayoutifNecessary();
	    } else{
		    next_button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					createLoadingDialog();
					v.setBackgroundColor(getResources().getColor(R.color.NRH_green));
					imageButtonColourStateHandler.postDelayed(imageButtonColourStateRunner, button_colour_state_time);
					TouchListenSettings.getInstance().increaseStreamNumber();
					mBoundService.play();
					changeStreamDisplay();
				}
		    });
		    next_button.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus){
					if(hasFocus)
						 v.setBackgroundColor(getResources().getColor(R.color.NRH_blue));
					 else
						 v.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
				}
		    });
		    next_button.setClickable(true);
		    activated_buttons.add(next_button);
	    }

	    // Decrease volume
	    if(!TouchListenSettings.getInstance().getVolumeButtonState()){
	    	// One setting controls both volume buttons and their shared row.
	    	volume_layout.setVisibility(View.GONE);
	    	volume_down_button.setFocusable(false);
	    	volume_down_button.setFocusableInTouchMode(false);
	    	volume_up_button.setFocusable(false);
	    	volume_up_button.setFocusableInTouchMode(false);
	    } else{
		    // The volume buttons neither show the loading dialog nor change the station; they only
		    // flash and adjust volume through the service.
		    volume_down_button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					v.setBackgroundColor(getResources().getColor(R.color.NRH_green));
					imageButtonColourStateHandler.postDelayed(imageButtonColourStateRunner, button_colour_state_time);
					mBoundService.lowerVolume();
				}
		    });
		    volume_down_button.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus)
						 v.setBackgroundColor(getResources().getColor(R.color.NRH_blue));
					 else
						 v.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
				}
		    });
		    volume_down_button.setClickable(true);
		    // Volume down is added before volume up, so cycling reaches it first.
		    activated_buttons.add(volume_down_button);

		    // Increase volume
		    volume_up_button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					v.setBackgroundColor(getResources().getColor(R.color.NRH_green));
					imageButtonColourStateHandler.postDelayed(imageButtonColourStateRunner, button_colour_state_time);
					mBoundService.raiseVolume();
				}
		    });
		    volume_up_button.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus)
						 v.setBackgroundColor(getResources().getColor(R.color.NRH_blue));
					 else
						 v.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
				}
		    });
		    volume_up_button.setClickable(true);
		    activated_buttons.add(volume_up_button);
	    }

		// Rows get height 0 and a weight, so the parent splits its height by weight. If the screen
		// row (weight 3) and the control block (weight 1) are the only weighted children, the
		// screen row gets three quarters of the height.
		screen_button_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,
				TouchListenSettings.getInstance().getScreenButtonWeight()));
		entire_control_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,
				TouchListenSettings.getInstance().getEntireControlWeight()));
	    // The top-row columns get width 0, so prev, play/pause and next share the row's width by
	    // their weights.
	    playpause_layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
				TouchListenSettings.getInstance().getPlayPauseWeight()));
	    goprev_layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
				TouchListenSettings.getInstance().getPrevWeight()));
	    gonext_layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
				TouchListenSettings.getInstance().getNextWeight()));
	    volume_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,
				TouchListenSettings.getInstance().getVolumeWeight()));
		top_control_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,
				TouchListenSettings.getInstance().getTopControlWeight()));
		
		// BroadcastReceiver for this activity. When it receives a local broadcast saying that a stream is ready, dismisses the loading dialog.
		StreamReadyReceiver = new BroadcastReceiver() {
			// Clearing dialog_shown keeps onResume and state restore from showing the loading
			// dialog again after the stream is ready.
			public void onReceive(Context context, Intent intent) {
				if(loading_dialog != null)
					loading_dialog.dismiss();
				 dialog_shown = false;
			}
		};
		
		// BroadcastReceiver for this activity. When it receives a local broadcast pertaining to an error with a live media stream, opens up an alert dialog asking the user to manually take action.
		ErrorReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// The dialog is raised only while the screen is not finishing and has been resumed
				// at least once, so it never attaches to a window that is going away.
				if(mcontext != null && !((Activity) mcontext).isFinishing() && activity_started)
					LaunchErrorAlertDialog("An error occured in relation to the radio stream");
			}
		};
		
        // mBoundService is non-null only between onServiceConnected and onServiceDisconnected;
        // onSaveInstanceState checks for null before reading the play state.
        mConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                mBoundService = ((StreamService.LocalBinder)service).getService();
            }

            public void onServiceDisconnected(ComponentName className) {
                mBoundService = null;
            }
        };
        // BIND_AUTO_CREATE creates the service on bind. The startService call below runs only on a
        // fresh start and keeps the service running on its own, so a recreated activity binds to
        // the instance already playing.
        doBindService();
        
		// Start up the audio service
		if(savedInstanceState == null)
			startService(new Intent(this, StreamService.class));
		
		// Register the stream ready/error receiver using the Local Broadcast Manager
		LocalBroadcastManager.getInstance(this).registerReceiver(StreamReadyReceiver, new IntentFilter("stream_ready"));
		// Any local broadcast with action "stream_ready" or "error" reaches these receivers until
		// onDestroy unregisters them.
		LocalBroadcastManager.getInstance(this).registerReceiver(ErrorReceiver, new IntentFilter("error"));
		
		// Set up the listeners for various interaction mechanisms. Focus -change listeners are already set.
		if (TouchListenSettings.getInstance().getInteractionMechanism() == 0){
			// Default/Keyboard interaction
			screen_button.setClickable(true);
			prev_button.setClickable(true);
			playpause_button.setClickable(true);
			next_button.setClickable(true);
			volume_up_button.setClickable(true);
			volume_down_button.setClickable(true);
			
			// In scheme 0 every button can take focus, so focus keys move between them and the
			// focus listeners paint the highlight.
			screen_button.setFocusable(true);
			prev_button.setFocusable(true);
			playpause_button.setFocusable(true);
			next_button.setFocusable(true);
			volume_up_button.setFocusable(true);
			volume_down_button.setFocusable(true);
			
			screen_button.setFocusableInTouchMode(true);
			prev_button.setFocusableInTouchMode(true);
			playpause_button.setFocusableInTouchMode(true);
			next_button.setFocusableInTouchMode(true);
			volume_up_button.setFocusableInTouchMode(true);
			volume_down_button.setFocusableInTouchMode(true);
			
			// main_layout gives up focusability so focus stays among the buttons.
			main_layout.setFocusable(false);
    		main_layout.setFocusableInTouchMode(false);
			
			// requestFocusFromTouch leaves touch mode before focusing, so the screen button's blue
			// highlight shows at once.
			screen_button.requestFocusFromTouch();
		} else if (TouchListenSettings.getInstance().getInteractionMechanism() == 1){
			// TV remote-style interaction
			screen_button.setClickable(true);
			prev_button.setClickable(true);
			playpause_button.setClickable(true);
			next_button.setClickable(true);
			volume_up_button.setClickable(true);
			volume_down_button.setClickable(true);
			
			screen_button.setFocusable(false);
			prev_button.setFocusableInTouchMode(false);
			playpause_button.setFocusableInTouchMode(false);
			next_button.setFocusableInTouchMode(false);
			volume_up_button.setFocusableInTouchMode(false);
			volume_down_button.setFocusableInTouchMode(false);
    		
    		// Repaints every button to its resting colour before focus goes to main_layout.
    		restoreLayout();
    		main_layout.requestFocus();
			
		} else if (TouchListenSettings.getInstance().getInteractionMechanism() == 2){
			// Two Tap interaction
			View.OnClickListener ClickAnywhereListener = new View.OnClickListener() {
			    // First tap selects button 1 and arms clickTrackingRunner. Each later tap within
			    // the timing of the one before steps to the next button, wrapping, and restarts
			    // the timer. A tap after a longer gap while num_clicks is non-zero only updates
			    // last_touch_time. With a timing of 1000 ms and taps at 0, 400 and 900 ms, buttons
			    // 1, 2, 3 are focused and button 3 is clicked at 1900 ms.
			    public void onClick(View view) {
			        long this_touch_time = System.currentTimeMillis();
			                    
			        if(num_clicks == 0){
			            num_clicks ++;
			            activated_buttons.get(num_clicks - 1).requestFocus();
			    		main_layout.setFocusable(false);
			    		main_layout.setFocusableInTouchMode(false);
			            // Removing before posting keeps a single pending confirmation and restarts
			            // its delay from this tap.
			            clickHandler.removeCallbacks(clickTrackingRunner);
			            clickHandler.postDelayed(clickTrackingRunner, TouchListenSettings.getInstance().getMechanismTiming());
			        } else if(this_touch_time - last_touch_time < TouchListenSettings.getInstance().getMechanismTiming()){
			            num_clicks ++;
			            if(num_clicks == activated_buttons.size() + 1)
			                num_clicks = 1;
			            activated_buttons.get(num_clicks - 1).requestFocus();
			            clickHandler.removeCallbacks(clickTrackingRunner);
			            clickHandler.postDelayed(clickTrackingRunner, TouchListenSettings.getInstance().getMechanismTiming());
			        }
			                    
			        last_touch_time = this_touch_time;
			    }
			};
			main_layout.setOnClickListener(ClickAnywhereListener);
			
			View.OnTouchListener IgnoreTouches = new View.OnTouchListener() {
				// Returning false leaves the event unconsumed, so main_layout's own touch handling
				// still produces the click that ClickAnywhereListener needs.
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			};
			main_layout.setOnTouchListener(IgnoreTouches);
			
			// Non-clickable buttons do not consume touches, so taps reach the enclosing layout.
			// performClick from the runners still calls their click listeners.
			screen_button.setClickable(false);
			prev_button.setClickable(false);
			playpause_button.setClickable(false);
			next_button.setClickable(false);
			volume_up_button.setClickable(false);
			volume_down_button.setClickable(false);
			
			// Focusable in touch mode, so that each tap's requestFocus shows its highlight
			screen_button.setFocusableInTouchMode(true);
			prev_button.setFocusableInTouchMode(true);
			playpause_button.setFocusableInTouchMode(true);
			next_button.setFocusableInTouchMode(true);
			volume_up_button.setFocusableInTouchMode(true);
			volume_down_button.setFocusableInTouchMode(true);
    		
    		restoreLayout();
    		main_layout.requestFocus();
		} else if (TouchListenSettings.getInstance().getInteractionMechanism() == 3){
			// Press interaction, stopping at the last button
			View.OnTouchListener TouchAnywhereListener = new View.OnTouchListener(){
				// Press scheme: ACTION_DOWN starts stepping at once, and each timing period moves
				// on until the last button. ACTION_UP cancels stepping and clicks the selected
				// button. Returning true keeps the rest of the gesture coming to this listener.
				// With a timing of 500 ms and three buttons, release at 1700 ms clicks button 3.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						num_clicks = 0;
						screen_button.requestFocus();
						
						// While the finger is down, main_layout can neither click nor hold focus,
						// leaving focus on the stepped buttons; ACTION_UP restores both.
						main_layout.setClickable(false);
						main_layout.setFocusable(false);
						main_layout.setFocusableInTouchMode(false);
						
						touchHandler.postDelayed(touchTrackingRunnerforInteractionMechanismThree, 0);
					} else if (event.getAction() == MotionEvent.ACTION_UP){
						// A release before the zero-delay step has run leaves num_clicks at 0.
						// Raising it to 1 clicks the first button and avoids reading index -1.
						if(num_clicks == 0)
	            			num_clicks ++;
						touchHandler.removeCallbacks(touchTrackingRunnerforInteractionMechanismThree);
						
						main_layout.setFocusable(true);
						main_layout.setFocusableInTouchMode(true);
						main_layout.requestFocus();
						main_layout.setClickable(true);
						
						activated_buttons.get(num_clicks - 1).performClick();
						
						num_clicks = 0;
					}
					return true;
				}
			};
			main_layout.setOnTouchListener(TouchAnywhereListener);
			
			screen_button.setClickable(false);
			prev_button.setClickable(false);
			playpause_button.setClickable(false);
			next_button.setClickable(false);
			volume_up_button.setClickable(false);
			volume_down_button.setClickable(false);
			
			screen_button.setFocusableInTouchMode(true);
			prev_button.setFocusableInTouchMode(true);
			playpause_button.setFocusableInTouchMode(true);
			next_button.setFocusableInTouchMode(true);
			volume_up_button.setFocusableInTouchMode(true);
			volume_down_button.setFocusableInTouchMode(true);
			
    		restoreLayout();
    		main_layout.requestFocus();
		} else if (TouchListenSettings.getInstance().getInteractionMechanism() == 4){
			// Press interaction, cycling through the buttons while held
			View.OnTouchListener TouchAnywhereListener = new View.OnTouchListener(){
				// Same as scheme 3, except stepping wraps, so release clicks the button of the
				// latest step. With a timing of 500 ms and three buttons, steps at 0, 500, 1000
				// and 1500 ms select 1, 2, 3, 1, so release at 1700 ms clicks button 1.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						num_clicks = 0;
						screen_button.requestFocus();
						
						main_layout.setClickable(false);
						main_layout.setFocusable(false);
						main_layout.setFocusableInTouchMode(false);
						
						touchHandler.postDelayed(touchTrackingRunner, 0);
					} else if (event.getAction() == MotionEvent.ACTION_UP){
						// Covers a release before the first step, as in scheme 3.
						if(num_clicks == 0)
	            			num_clicks ++;
						touchHandler.removeCallbacks(touchTrackingRunner);
						
						main_layout.setFocusable(true);
						main_layout.setFocusableInTouchMode(true);
						main_layout.requestFocus();
						main_layout.setClickable(true);
						
						activated_buttons.get(num_clicks - 1).performClick();
						
						num_clicks = 0;
					}
					return true;
				}
			};
			main_layout.setOnTouchListener(TouchAnywhereListener);
			
			screen_button.setClickable(false);
			prev_button.setClickable(false);
			playpause_button.setClickable(false);
			next_button.setClickable(false);
			volume_up_button.setClickable(false);
			volume_down_button.setClickable(false);
			
			screen_button.setFocusableInTouchMode(true);
			prev_button.setFocusableInTouchMode(true);
			playpause_button.setFocusableInTouchMode(true);
			next_button.setFocusableInTouchMode(true);
			volume_up_button.setFocusableInTouchMode(true);
			volume_down_button.setFocusableInTouchMode(true);

    		restoreLayout();
    		main_layout.requestFocus();
		}
		
		// The stream starts playing, so show the pause icon
		playpause_button.setImageResource(R.drawable.pause_symbol);
	}
	
	/** Hides the top control row when none of its buttons is enabled.	*/
	private void removeControlLayoutifNecessary(){
		// Reads the three settings, not view visibility, so the outcome is the same whichever
		// disabled button calls it.
		if(!TouchListenSettings.getInstance().getPrevButtonState() && !TouchListenSettings.getInstance().getPlayPauseButtonState() && !TouchListenSettings.getInstance().getNextButtonState())
			top_control_layout.setVisibility(View.GONE);
	}

	/**
	 * After a station change the stream is starting, so the icon resets to pause and restoreLayout
	 * redraws the new station's logo or name and colours.
	 */
	private void changeStreamDisplay(){
    	// We must update the icon to denote a pause action, instead of its current play action
    	playpause_button.setImageResource(R.drawable.pause_symbol);
			restoreLayout();
	}
	
	/** Displays a loading alert dialog			*/
	private void createLoadingDialog(){
		
		// Built once per instance and reused. onSaveInstanceState sets it to null, so a recreated
		// activity builds a new one for its own window.
		if(loading_dialog == null){
			loading_dialog = new Dialog(this);
			loading_dialog.setContentView(R.layout.loading_dialog);
			// A transparent window background leaves only the dialog's layout visible over the
			// full screen.
			loading_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			loading_dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			
			// Any key event on the loading dialog, down or up, gives up on the stream: it stops
			// the service, unbinds, opens AccountActivity and finishes. It returns false.
			loading_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
			    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			        loading_dialog.dismiss();
					stopService(new Intent(MainActivity.this, StreamService.class));
					doUnbindService();
					Intent intent = new Intent(MainActivity.this, AccountActivity.class);
					startActivity(intent);
					finish();
			        return false;
			    }
			});
		}
		
		// A dialog already up is dismissed before show(), and dialog_shown ends true only once the
		// show has been requested.
		if(dialog_shown){
			loading_dialog.dismiss();
			dialog_shown = false;
		}
		
		loading_dialog.show();
		dialog_shown = true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState){
		// Save the state of the dialog.
		savedInstanceState.putBoolean("DialogState", dialog_shown);
		savedInstanceState.putBoolean("ErrorDialogState", error_dialog_shown);
		// Saved as false when the service is not yet bound, so the restored icon becomes the play
		// symbol.
		savedInstanceState.putBoolean("PlayState", mBoundService != null && mBoundService.getPlayState());
		savedInstanceState.putBoolean("IsBound", mIsBound);
		
		// Lastly, get rid of all dialogs
		if(loading_dialog != null){
			loading_dialog.dismiss();
			loading_dialog = null;
		}
		
		if(media_alert_dialog != null){
			media_alert_dialog.dismiss();
			media_alert_dialog = null;
		}
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate and before onResume. If the loading dialog was up, it is shown here,
		// and onResume then dismisses and shows the same dialog again, leaving one visible.
		super.onRestoreInstanceState(savedInstanceState);

		dialog_shown = savedInstanceState.getBoolean("DialogState");
		error_dialog_shown = savedInstanceState.getBoolean("ErrorDialogState");
		mIsBound = savedInstanceState.getBoolean("IsBound");
		
		if(dialog_shown)
			createLoadingDialog();
		// In a recreated instance activity_started is still false, so this call builds the error
		// dialog but does not show it.
		if(error_dialog_shown)
			LaunchErrorAlertDialog("An error occured in relation to the radio stream");
		
		// Redraws the station display and resting colours for the current stream before the
		// play-state icon is set.
		restoreLayout();
		
		// Restore the play/pause icon to match the saved play state
		if(savedInstanceState.getBoolean("PlayState"))
			playpause_button.setImageResource(R.drawable.pause_symbol);
		else
			playpause_button.setImageResource(R.drawable.play_symbol);
	}
    
    /** This method restores the screen_image or screen_text depending on the stream which is playing.
     * 	Also, it resets all the button colours.	     		*/
    public void restoreLayout(){
    	// Caps the logo at 70% of the screen height; a 1920 px display allows 1344 px.
    	button_image.setMaxHeight((int) (displaymetrics.heightPixels *.7));
    	// A logo id of -1 means the station has no logo, so its name is shown as text instead and
    	// the image is cleared.
    	if(TouchListenSettings.getInstance().getLogoBasedOnStationName(TouchListenSettings.getInstance().getCurrentStreamName()) != -1){
    		screen_text.setVisibility(View.GONE);
 		   	button_image.setImageResource(TouchListenSettings.getInstance().getLogoBasedOnStationName(TouchListenSettings.getInstance().getCurrentStreamName()));
    	} else{
    		button_image.setImageDrawable(null);
    		screen_text.setText(TouchListenSettings.getInstance().getCurrentStreamName());
    		// Text size grows with the screen button's weight, e.g. a dimension of 40 px and a
    		// weight of 3 give 120 px.
    		screen_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.massive_text) * TouchListenSettings.getInstance().getScreenButtonWeight());
    		screen_text.setVisibility(View.VISIBLE);
    	}
    	prev_button.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
    	playpause_button.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
    	next_button.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
    	volume_up_button.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
    	volume_down_button.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
    	// The screen button is painted last, with the current station's colour, as
    	// imageButtonColourStateRunner does.
    	screen_button.setBackgroundColor(TouchListenSettings.getInstance().getColourBasedOnStationName(TouchListenSettings.getInstance().getCurrentStreamName()));
    }
	
    /**
     * mIsBound is set as soon as bindService is called, before the connection arrives, so repeat
     * calls do not bind twice.
     */
    void doBindService() {
        if(!mIsBound){
            bindService(new Intent(MainActivity.this, StreamService.class), mConnection, Context.BIND_AUTO_CREATE);
            mIsBound = true;
        }
    }

    /**
     * Unbinds only when a bind was made, so the dialogs, the back key and onDestroy can all call
     * this safely in any order.
     */
    void doUnbindService() {
        if (mIsBound){
             // Detach our existing connection.
             unbindService(mConnection);
             mIsBound = false;
        }
    }


    @Override
    protected void onDestroy() {
        // Removing the scheme runners keeps the static handlers from running them against this
        // destroyed screen.
        doUnbindService();
        // Pending taps and holds, and the receivers, end with this screen
        clickHandler.removeCallbacks(clickTrackingRunner);
        touchHandler.removeCallbacks(touchTrackingRunner);
        touchHandler.removeCallbacks(touchTrackingRunnerforInteractionMechanismThree);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(StreamReadyReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ErrorReceiver);
        if(media_alert_dialog != null && dialog_shown)
			media_alert_dialog.dismiss();
        super.onDestroy();
    }
	
	// Raises an alert from a Receiver which is fed a particular String.
	public void LaunchErrorAlertDialog(final String alert) {
		// The loading dialog is hidden but dialog_shown is left as it is.
		if(loading_dialog != null && loading_dialog.isShowing())
			loading_dialog.hide();
		
		// Built once per instance. The alert text is set only here, so a later call with a
		// different string keeps the first text.
		if(media_alert_dialog == null){
			media_alert_dialog = new Dialog(this);
			media_alert_dialog.setContentView(R.layout.error_alert_dialog);
			media_alert_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			TextView error_text_view = (TextView) media_alert_dialog.getWindow().findViewById(R.id.Alert_Title);
			error_text_view.setText(alert);
			
			media_alert_dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			
			// Any key on the error dialog clears both flags, dismisses both dialogs, stops the
			// service, unbinds and returns to AccountActivity. Returning true consumes the key.
			media_alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
			    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(loading_dialog != null){
						dialog_shown = false;
						loading_dialog.dismiss();
					}
					
					if(media_alert_dialog != null){
						error_dialog_shown = false;
						media_alert_dialog.dismiss();
					}
					stopService(new Intent(MainActivity.this, StreamService.class));
        			doUnbindService();
        			Intent intent = new Intent(MainActivity.this, AccountActivity.class);
        	    	startActivity(intent);
        	    	finish();
			        return true;
			    }
			});
		}
		
		// When the screen is finishing or has not yet been resumed, the dialog is built but not
		// shown, and error_dialog_shown keeps its earlier value.
		if(mcontext != null && !   ((Activity) mcontext).isFinishing() && activity_started){
			// An exception from dismiss or show is swallowed, and the method returns normally.
			try {
				if(error_dialog_shown){
					media_alert_dialog.dismiss();
					error_dialog_shown = false;
				}
				media_alert_dialog.show();
				error_dialog_shown = true;
			} catch (Exception e) {
				// Failures while showing the dialog are ignored
			}
		}
	}
	

	/** The back button closes the dialogs, stops the stream and returns to the account screen.	*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		
		// The back key follows the same steps as the dialogs' key handlers. Returning true keeps
		// the default back handling from also running.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(loading_dialog != null){
				dialog_shown = false;
				loading_dialog.dismiss();
			}
			if(media_alert_dialog != null){
				error_dialog_shown = false;
				media_alert_dialog.dismiss();
			}
			stopService(new Intent(MainActivity.this, StreamService.class));
			doUnbindService();
			Intent intent = new Intent(MainActivity.this, AccountActivity.class);
			startActivity(intent);
			finish();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);

		return result;
	}
	
	/** Used to determine if alert dialogs are to be instantiated		*/
	@Override
	public void onResume(){
		// activity_started becomes true only after these calls. Here the error dialog therefore
		// shows only when this instance has been resumed before, for example when coming back from
		// another screen.
		if(dialog_shown)
			createLoadingDialog();
		if(error_dialog_shown)
			LaunchErrorAlertDialog("An error occured in relation to the radio stream");
		
		activity_started = true;
		
		super.onResume();
	}

}
