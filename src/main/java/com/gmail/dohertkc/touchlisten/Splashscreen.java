package com.gmail.dohertkc.touchlisten;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the logo for two seconds and then opens AccountActivity, or shows a full-screen error
 * instead when there is no network.
 */
public class Splashscreen extends Activity {
	private static Handler timerHandler = new Handler();
    /**
     * Runs once, 2000 ms after onCreate posts it, unless removed first by onDestroy or the error
     * dialog.
     */
    private Runnable timerRunner = new Runnable() {

        @Override
        public void run() {
        	StartNextActivity();
        }
    };
    private Dialog alert_dialog = null;
	private Boolean dialog_shown = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Activate the splash screen layout
        setContentView(R.layout.splash_screen);
        
        // Create Display metrics variable and get display dimension values
    	DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        
        // Set the maximum and minimum height of the Splash Screen Image
        ((ImageView) findViewById(R.id.SplashScreenLogo)).setMaxHeight((int)(displaymetrics.heightPixels*0.8));
        ((ImageView) findViewById(R.id.SplashScreenLogo)).setMinimumHeight((int)(displaymetrics.heightPixels*0.8));

		//Check to see if there is an active network connection, by calling the isNetworkAvaiable() method below
		if(!isNetworkAvailable()){
			// Launch an error dialog if there is no network connection
			launchErrorDialog("This Application requires a Network Connection to function", "Please check your Network Settings");
		}
		else{
	        
	        //Show the Splash screen and then go to the next activity after a short period of time
	        //by passing this task to a handler
	        // This delay is of 2 seconds
	        timerHandler.postDelayed(timerRunner, 2000);
		}
    }
    
    /**
     * Removing the pending callback stops AccountActivity from opening after the splash screen has
     * been closed.
     */
    @Override
    protected void onDestroy(){
    	// Stop the pending start of the next activity
    	timerHandler.removeCallbacks(timerRunner);
    	// If there is an open dialog, close it
    	if(alert_dialog!=null){
    		alert_dialog.dismiss();
    	}
    	super.onDestroy();
    }
    
    /**
     * finish keeps the splash screen out of the back stack, so back from AccountActivity does not
     * return here.
     */
    public void StartNextActivity(){
        // Finish the splash screen activity so users can't return to it via "Back" button
        finish();
        // Launch account activity
        Intent settings_intent = new Intent(Splashscreen.this, AccountActivity.class);
        startActivity(settings_intent);
    }
    
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) 
		  getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network at all counts as unavailable.
		if (info == null) return false;
		return info.isConnected();
    }
    
    public void launchErrorDialog(String string_one, String string_two){
    	// Open a dialog which I will use to inform the user of any error
		alert_dialog = new Dialog(this);
		// Set the dialog's layout to the alert dialog layout from an XML file
		alert_dialog.setContentView(R.layout.alert_dialog);
		alert_dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
		alert_dialog.setCanceledOnTouchOutside(false);
		
    	// Set the dialog box text
        TextView textview = (TextView) alert_dialog.findViewById(R.id.Alert_Title);
        textview.setText(string_one);
        TextView info_text = (TextView) alert_dialog.findViewById(R.id.Alert_Text);
        info_text.setText(string_two);
        
        // Set the view size of the dialog to full screen
        alert_dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Set the key press behaviour, in this case cancel the dialog if the back button is pressed and 
        // also finish the current activity
		alert_dialog.setOnKeyListener(new OnKeyListener()
		{ 
            @Override 
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
            { 
            	if (keyCode == KeyEvent.KEYCODE_BACK) { 
                     // Cancel the current dialog
            		if(alert_dialog != null && dialog_shown){
            			alert_dialog.dismiss();
            			dialog_shown = false;
            		}
                   // Finish the current activity
                   finish();
                } 
            	return true; 
            } 
        }); 
        // The pending move to AccountActivity is cancelled so the app does not continue while the
        // error is shown.
        timerHandler.removeCallbacks(timerRunner);
        // Open the dialog
        dialog_shown = true;
        alert_dialog.show();
    }
    
    /**
     * The dialog is dismissed and dropped here; the flag lets onRestoreInstanceState or onResume
     * rebuild it.
     */
    @Override
    protected void onSaveInstanceState (Bundle outState){
    	//Save the current state of the dialog
        outState.putBoolean("DialogState", dialog_shown);
        
        // Cancel the dialog if it is active/open
        if(alert_dialog!= null){
        	alert_dialog.dismiss();
        	alert_dialog = null;
        }
    	
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        dialog_shown = savedInstanceState.getBoolean("DialogState");
        // onCreate may have shown the dialog already
        if(dialog_shown == true && alert_dialog == null){
        	launchErrorDialog("This Application requires a Network Connection to function", "Please check your Network Settings");
        }
    }
    
 	@Override 
 	public boolean onKeyDown(int keyCode, KeyEvent event) 
 	{
 		// Back key pressed
         if (keyCode == KeyEvent.KEYCODE_BACK) 
         {
        	// Finish the current activity
 			finish();
             return(true);
         } 
         return(super.onKeyDown(keyCode, event));
 	}
 	
 	@Override
	public void onResume(){
		// Rebuilt only once onSaveInstanceState has dropped it; else it is still up
		if(dialog_shown == true && alert_dialog == null){
			launchErrorDialog("This Application requires a Network Connection to function", "Please check your Network Settings");
		}
		super.onResume();
	}
}
