package com.gmail.dohertkc.touchlisten;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Second settings step: the user picks which player controls to show, sees them in a half-size
 * preview, and the choices are saved to TouchListenSettings before moving on.
 */
public class SettingsActivityTwo extends Activity {
	private DisplayMetrics displaymetrics;
	
	private Button screen_button;
	private ImageView button_image;
	private LinearLayout inset_screen_layout;
	private LinearLayout top_control_layout;
	private CheckBox screen_button_checkbox;
	private CheckBox prev_button_checkbox;
	private CheckBox playpause_button_checkbox;
	private CheckBox next_button_checkbox;
	private CheckBox volume_buttons_checkbox;
	private String error_message;
	private Dialog media_alert_dialog;
	private Boolean dialog_shown=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Create the View from XML
        setContentView(R.layout.activity_two_settings);
        // Reset on every creation; the dialog only reappears if onRestoreInstanceState or a later
        // launch sets this again.
        dialog_shown=false;
        error_message = "Unfortunately, an error occured";
        
        //Set the Linked Activity instance to the current activity (i.e. this)
        TouchListenSettings.getInstance().setLinkedActivity(this);
        
        // Create A Screen Details object to retrieve display dimensions
        displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        
        // Get variable references for objects on the screen
        screen_button = (Button)findViewById(R.id.FullScreenButton);
        button_image = (ImageView) findViewById(R.id.ButtonImage);
        inset_screen_layout = (LinearLayout)findViewById(R.id.InScreenCopyLayout);
        
        // Set the button text, colour and size
        screen_button.setBackgroundColor(TouchListenSettings.getInstance().getColourBasedOnStationName(TouchListenSettings.getInstance().getCurrentStreamName()));
        // The preview takes half of each screen dimension, e.g. 1080x1920 pixels gives 540x960,
        // and the logo is capped at 40% of that height (384).
        int new_width = (int)(displaymetrics.widthPixels*0.5);
        int new_height =(int)(displaymetrics.heightPixels*0.5);
		inset_screen_layout.setLayoutParams(new LinearLayout.LayoutParams(new_width, new_height));
		button_image.setMaxHeight((int)(new_height*0.4));
		
		// -1 means the station has no logo, so the station name is shown as button text instead.
		if(TouchListenSettings.getInstance().getLogoBasedOnStationName(TouchListenSettings.getInstance().getCurrentStreamName())!=-1){
			button_image.setImageResource(TouchListenSettings.getInstance().getLogoBasedOnStationName(TouchListenSettings.getInstance().getCurrentStreamName()));
        }
        else{
        	screen_button.setText(TouchListenSettings.getInstance().getCurrentStreamName());
        }
        
        top_control_layout = (LinearLayout)findViewById(R.id.TopControlPanelLayout);
        screen_button_checkbox = (CheckBox)findViewById(R.id.ScreenButtonLayoutCheckBox);
		prev_button_checkbox = (CheckBox)findViewById(R.id.PrevButtonLayoutCheckBox);
		playpause_button_checkbox = (CheckBox)findViewById(R.id.PlaypauseButtonLayoutCheckBox);
		next_button_checkbox = (CheckBox)findViewById(R.id.NextButtonLayoutCheckBox);
		volume_buttons_checkbox = (CheckBox)findViewById(R.id.VolumeLayoutCheckBox);
		
		//Also add onclick listeners for the checkboxes to show or hide the buttons
		screen_button_checkbox.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {

		        // Is the button now checked?
		        CheckBox this_checkbox = (CheckBox) v;
		        LinearLayout screen_button_layout = (LinearLayout)findViewById(R.id.RadioScreenLayout);
		        // Show or hide the layout depending on the checked state
		        if (this_checkbox.isChecked()) {
		        	screen_button_layout.setVisibility(View.VISIBLE);
		        }
		        else{
		        	screen_button_layout.setVisibility(View.GONE);
		        }
		        inset_screen_layout.invalidate(); // Force inset_screen_layout to be redrawn
		    }
		});
		// Prev, play/pause and next share top_control_layout: checking any one shows the panel,
		// and unchecking one hides it only once all three are unchecked.
		prev_button_checkbox.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {

		        // Is the button now checked?
		        CheckBox this_checkbox = (CheckBox) v;
		        LinearLayout goprev_layout = (LinearLayout)findViewById(R.id.GoPrevButtonLayout);
		        // Show or hide the layout depending on the checked state
		        if (this_checkbox.isChecked()) {
		        	goprev_layout.setVisibility(View.VISIBLE);
		        	top_control_layout.setVisibility(View.VISIBLE);
		        }
		        else{
		        	goprev_layout.setVisibility(View.GONE);
		        	removeControlLayoutifNecessary();
		        }
		        inset_screen_layout.invalidate(); // Force inset_screen_layout to be redrawn
		    }
		});
		playpause_button_checkbox.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {

		        // Is the button now checked?
		        CheckBox this_checkbox = (CheckBox) v;
		        LinearLayout playpause_layout = (LinearLayout)findViewById(R.id.PlayPauseButtonLayout);
		        // Show or hide the layout depending on the checked state
		        if (this_checkbox.isChecked()) {
		        	playpause_layout.setVisibility(View.VISIBLE);
		        	top_control_layout.setVisibility(View.VISIBLE);
		        }
		        else{
		        	playpause_layout.setVisibility(View.GONE);
		        	removeControlLayoutifNecessary();
		        }
		        inset_screen_layout.invalidate(); // Force inset_screen_layout to be redrawn
		    }
		});
		next_button_checkbox.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {

		        // Is the button now checked?
		        CheckBox this_checkbox = (CheckBox) v;
		        LinearLayout gonext_layout = (LinearLayout)findViewById(R.id.GoNextButtonLayout);
		        // Show or hide the layout depending on the checked state
		        if (this_checkbox.isChecked()) {
		        	gonext_layout.setVisibility(View.VISIBLE);
		        	top_control_layout.setVisibility(View.VISIBLE);
		        }
		        else{
		        	gonext_layout.setVisibility(View.GONE);
		        	removeControlLayoutifNecessary();
		        }
		        inset_screen_layout.invalidate(); // Force inset_screen_layout to be redrawn
		    }
		});
		// The volume checkbox drives the bottom panel alone, so no shared-panel check is needed
		// here.
		volume_buttons_checkbox.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {

		        // Is the button now checked?
		        CheckBox this_checkbox = (CheckBox) v;
		        
		        LinearLayout volume_layout = (LinearLayout)findViewById(R.id.BottomControlPanelLayout);
		        // Show or hide the layout depending on the checked state
		        if (this_checkbox.isChecked()) {
		        	volume_layout.setVisibility(View.VISIBLE);
		        }
		        else{
		        	volume_layout.setVisibility(View.GONE);
		        }
		        inset_screen_layout.invalidate(); // Force inset_screen_layout to be redrawn
		    }
		});
		
		// Check all the checkboxes
		screen_button_checkbox.setChecked(true);
		prev_button_checkbox.setChecked(true);
		playpause_button_checkbox.setChecked(true);
		next_button_checkbox.setChecked(true);
		volume_buttons_checkbox.setChecked(true);
		
		// Code to set the checkboxes with default settings, based on any saved settings
		if(TouchListenSettings.getInstance().getPlayPauseButtonState() != null){
			if(!TouchListenSettings.getInstance().getScreenButtonState()){
				screen_button_checkbox.performClick();
			}
			if(!TouchListenSettings.getInstance().getPrevButtonState()){
				prev_button_checkbox.performClick();
			}
			if(!TouchListenSettings.getInstance().getPlayPauseButtonState()){
				playpause_button_checkbox.performClick();
			}
			if(!TouchListenSettings.getInstance().getNextButtonState()){
				next_button_checkbox.performClick();
			}
			if(!TouchListenSettings.getInstance().getVolumeButtonState()){
				volume_buttons_checkbox.performClick();
			}
		}
		
		//Next button
		ImageButton next_button = (ImageButton)findViewById(R.id.NextButton);
        next_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save the state of the various settings, so that they can be used later on
				//Save Screen button setting
				TouchListenSettings.getInstance().setScreenButtonState(screen_button_checkbox.isChecked());
				TouchListenSettings.getInstance().setPrevButtonState(prev_button_checkbox.isChecked());
				TouchListenSettings.getInstance().setPlayPauseButtonState(playpause_button_checkbox.isChecked());
				TouchListenSettings.getInstance().setNextButtonState(next_button_checkbox.isChecked());
		        TouchListenSettings.getInstance().setVolumeButtonState(volume_buttons_checkbox.isChecked());
		        
				int num_checked = getNumberofCheckedBoxes();
				if(num_checked == 0){
					error_message = "At least one button must be displayed";
					LaunchSingleButtonDialog(error_message);
				}
				else if(num_checked == 1 && TouchListenSettings.getInstance().getNumStreams()==1 
						&& (next_button_checkbox.isChecked() || prev_button_checkbox.isChecked() || screen_button_checkbox.isChecked())){
					error_message = "As you have selected only 1 radio stream, the selected control alone has no use";
					LaunchSingleButtonDialog(error_message);
				}
				else if(num_checked == 2 && TouchListenSettings.getInstance().getNumStreams()==1 
						&& ((next_button_checkbox.isChecked() && prev_button_checkbox.isChecked()) 
								|| (screen_button_checkbox.isChecked() && prev_button_checkbox.isChecked()) 
								|| (next_button_checkbox.isChecked() && screen_button_checkbox.isChecked()))){
					error_message = "As you have selected only 1 radio stream, the selected controls have no use";
					LaunchSingleButtonDialog(error_message);
				}
				else if(TouchListenSettings.getInstance().getNumStreams() > 1
						&& !(next_button_checkbox.isChecked() || prev_button_checkbox.isChecked() || screen_button_checkbox.isChecked())){
					error_message = "As you have selected " + TouchListenSettings.getInstance().getNumStreams() + " radio streams, at least one button which allows the user to change station must be added";
					LaunchSingleButtonDialog(error_message);
				}
				else if(num_checked == 1){
					//Go on to settings activity 4 as there is only one button checked
					// Create the new intent
					Intent intent = new Intent(SettingsActivityTwo.this, SettingsActivityFour.class);
					// Go on to the next activity
					SettingsActivityTwo.this.startActivity(intent);
					// Finish off the current activity
					finish();
				}
				else{
					//Go on to settings activity 3
					// Create the new intent
					Intent intent = new Intent(SettingsActivityTwo.this, SettingsActivityThree.class);
					// Go on to the next activity
					SettingsActivityTwo.this.startActivity(intent);
					// Finish off the current activity
					finish();
				}
			}
		});
        // Back(Prev) Button
        ImageButton prev_button = (ImageButton)findViewById(R.id.PrevButton);
        // Returning goes to step one explicitly and finishes this activity, the same as the
        // hardware back key below.
        prev_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Create the new intent
				Intent intent = new Intent(SettingsActivityTwo.this, SettingsActivityOne.class);
				// Go on to the previous activity
				SettingsActivityTwo.this.startActivity(intent);
				// Finish off the current activity
				finish();
			}
		});
	}
	
	/**
	 * Counts how many of the five controls are checked, from 0 to 5.
	 */
	public int getNumberofCheckedBoxes(){
		int num_checked_boxes = 0;
		if(screen_button_checkbox.isChecked()){
			num_checked_boxes++;
		}
		if(prev_button_checkbox.isChecked()){
			num_checked_boxes++;
		}
		if(playpause_button_checkbox.isChecked()){
			num_checked_boxes++;
		}
		if(next_button_checkbox.isChecked()){
			num_checked_boxes++;
		}
		if(volume_buttons_checkbox.isChecked()){
			num_checked_boxes++;
		}
		return num_checked_boxes;
	}
	
	// Hide the top control panel when none of its buttons are checked
	private void removeControlLayoutifNecessary() {
		if(prev_button_checkbox.isChecked() ||playpause_button_checkbox.isChecked() || next_button_checkbox.isChecked()){
		}
		else{
			top_control_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Keeps the dialog flag and its message across recreation, and pushes the checkbox states into
	 * the settings so the onCreate of the new instance restores them.
	 */
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        //Save the current state of the dialog
        outState.putBoolean("DialogState", dialog_shown);
        
        // Save the current error message so that it can be reloaded
        outState.putString("ErrorMsg", error_message);
        
        // Save the state of the various settings, so that they can be used later on
      //Save Screen button setting
      TouchListenSettings.getInstance().setScreenButtonState(screen_button_checkbox.isChecked());
      TouchListenSettings.getInstance().setPrevButtonState(prev_button_checkbox.isChecked());
      TouchListenSettings.getInstance().setPlayPauseButtonState(playpause_button_checkbox.isChecked());
      TouchListenSettings.getInstance().setNextButtonState(next_button_checkbox.isChecked());
      TouchListenSettings.getInstance().setVolumeButtonState(volume_buttons_checkbox.isChecked());
    }
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        error_message = savedInstanceState.getString("ErrorMsg");
        // If a warning was open when state was saved, it is rebuilt with the restored message.
        if(savedInstanceState.getBoolean("DialogState")){
        	LaunchSingleButtonDialog(error_message);
        }
    }
	
	/**
	 * Back is handled here to return to step one rather than leaving the settings flow; other keys
	 * go to the default handling.
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back key pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	// Create the new intent
			Intent intent = new Intent(SettingsActivityTwo.this, SettingsActivityOne.class);
			// Go on to the previous activity
			SettingsActivityTwo.this.startActivity(intent);
			// Finish off the current activity
			finish();
            return(true);
        } 
        return(super.onKeyDown(keyCode, event));
		}
	
	/**
	 * Any earlier dialog is dismissed first so only one warning is ever open; dialog_shown stays
	 * true until OK is pressed.
	 */
	public void LaunchSingleButtonDialog(String warning_text){
		if(this.media_alert_dialog != null){
			media_alert_dialog.dismiss();
		}
		// Make a new dialog that shows the warning text
		media_alert_dialog = new Dialog(this);
		media_alert_dialog.setContentView(R.layout.single_button_dialog);
		media_alert_dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
		
    	// Set the title text
        TextView textview = (TextView) media_alert_dialog.getWindow().findViewById(R.id.Welcome_Text);
        textview.setText("Warning");
        
        // Set the dialog box text
        TextView info_text = (TextView) media_alert_dialog.getWindow().findViewById(R.id.Info_Text);
        info_text.setText(warning_text);

        Button ok_button = (Button) this.media_alert_dialog.getWindow().findViewById(R.id.OkButton);
		ok_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				media_alert_dialog.dismiss();
				dialog_shown = false;
			}
		});
		dialog_shown = true;
		media_alert_dialog.show();
	}
	
	// The warning closes with the activity, so its window does not outlive it
	@Override
	protected void onDestroy() {
		if(media_alert_dialog != null){
			media_alert_dialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * onResume runs after onRestoreInstanceState, so a restored warning can be launched twice; the
	 * dismiss at the start of LaunchSingleButtonDialog leaves just one showing.
	 */
	@Override
	public void onResume(){
		if(dialog_shown == true){
			LaunchSingleButtonDialog(error_message);
		}
		super.onResume();
	}
}
