package com.gmail.dohertkc.touchlisten;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SettingsActivityOne extends Activity {
	
	// List view of all the different streams in the master settings file
	private ListView stream_list_view;
	
	// User input variables which can be edited to add new streams
	private EditText stream_url_edit_text;
	private EditText stream_name_edit_text;
	
	// General purpose dialog for showing any messages or notifications
	private Dialog media_alert_dialog;
	
	// dialog shown properties, used for configuration changes
	private Boolean back_dialog_shown = false;
	private Boolean warning_dialog_shown = false;
	
	// Array adapters for easy management of the stream lists
	private StreamListArrayAdapter stream_list_array_adapter;
	
	
	/**
	 * Called when the activity is starting up, resuming here will result in a fresh start
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_settings);
		
		TouchListenSettings.getInstance().setLinkedActivity(this);
		
		// Create a new reader writer for the settings file, and two arrays to store a list of the first and second columns of the file
		master_reader_writer = new MasterReaderWriter(this); 
		
		// The flag picks the column, names with true and URLs with false. Entry i of each list
		// describes the same stream.
		master_radio_stream_names = master_reader_writer.readAllStreamsFromMasterSettings(true);
		master_radio_stream_urls = master_reader_writer.readAllStreamsFromMasterSettings(false);
		
		// Load the instance of TouchListen 
		if (savedInstanceState == null){ // Do not need to load again if it's just configuration changing
			// This is skipped on recreation so the settings instance keeps the selection saved in
			// onSaveInstanceState.
			TouchListenSettings.getInstance().initializeInstance(this);
			TouchListenSettings.getInstance().loadAccount();
		}
		
		// Fill the stream list view based on the user's settings file
		stream_list_view = (ListView) findViewById(R.id.StreamsListView);
		
		// Handle the variables that will have streams input, make sure master settings file can be accessed in the process
		if (master_radio_stream_names != null) {
			
			// A method of filling the list
			stream_list_array_adapter = new StreamListArrayAdapter(this, this, R.layout.streamlist_row, android.R.id.text1, master_radio_stream_names); 

			// Saved streams are matched by name, not position, to tick rows in the full list.
			for (int i = 0; i < TouchListenSettings.getInstance().getNumStreams(); i++) {
				stream_list_array_adapter.setChecked(TouchListenSettings.getInstance().getStreamName(i));
			}
			
			stream_list_array_adapter.notifyDataSetChanged();
			stream_list_view.setAdapter(stream_list_array_adapter);
			stream_list_view.setOnItemClickListener(stream_on_item_click_listener);
			
			// Get the edit texts from the view 
			stream_url_edit_text = (EditText) findViewById(R.id.NewStreamURLEditText);
			stream_name_edit_text = (EditText) findViewById(R.id.NewStreamNameEditText);
			
			Button add_stream_button = (Button) findViewById(R.id.AddStreamButton);
			add_stream_button.setOnClickListener(new View.OnClickListener(){
				
				// executed when button is pressed
				@Override
				public void onClick(View v) {
					
					String input_url = stream_url_edit_text.getText().toString();
					String input_name = stream_name_edit_text.getText().toString();
					
					// Only want between 3 and 10 characters
					if (input_name.length() < 3 || input_name.length() > 10 ){ 
						LaunchErrorAlertDialog("Error : The stream name must contain between 3 and 10 letters");
					}
					else if (input_url.length() < 12){
						LaunchErrorAlertDialog("Error : The stream URL entered is not valid");
					}
					else if (!(input_url.substring(0, 7).equals("http://"))){
						LaunchErrorAlertDialog("The stream URL entered is not valid: the characters http:// are required at the start");
					}
					else {
						// The check runs on a background thread, and its result comes back to
						// this thread in onPostExecute, so the screen never waits on the server.
						new StreamURLChecker(SettingsActivityOne.this){ /* Use asynctask class for result */
							@Override
							protected void onPostExecute(Integer check_result) {
								// This screen may have closed while the server answered
								if (stream_list_array_adapter == null)
									return;
								super.onPostExecute(check_result);
								
								// -1 means the check failed or threw. Any other result is accepted as a
								// usable URL.
								if(check_result != -1){	/* Write the new stream to the settings file and update the lists */
									
									// The adapter rows, the names list and the URLs list must stay aligned
									// by index, because checked positions are later used to index both
									// master lists.
									stream_list_array_adapter.insertNewStream(input_url, input_name);
									
									master_radio_stream_names.add(input_name);
									master_radio_stream_urls.add(input_url);
									
									master_reader_writer.writeNewStreamToMasterSettings(input_name, input_url);
									
									stream_name_edit_text.setText("");
									stream_url_edit_text.setText("");
									stream_list_array_adapter.notifyDataSetChanged();
								}					
							}
						}.execute(input_url);
					}
				}
			});
			
			// Left button, back and leave with no saving
			ImageButton prev_button = (ImageButton) findViewById(R.id.PrevButton);
			prev_button.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					LaunchAreYouSureDialog("Continue", "Cancel");
				}
				
			});
			
			// Save the settings to the current device instance of touch listen
			ImageButton next_button = (ImageButton) findViewById(R.id.NextButton);
			next_button.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					
					// Moving on requires at least one ticked stream.
					if (stream_list_array_adapter.getCheckedItemPositions().size() < 1) {
						LaunchSingleButtonDialog("At least one radio stream must be selected");
					}
					else {
					
						// Move data to TouchListenInstance
						updateStreamsInTouchListenInstance();
						
						// move to activity two 
						Intent intent = new Intent(SettingsActivityOne.this, SettingsActivityTwo.class); // create new intent to move to activity two
						startActivity(intent);
						// Finishing here keeps Back from returning to this screen.
						finish();
					
					}

				}
					
			});
			
		}
		else{ // Error finding the master settings file
			// On this path the list has no adapter and the buttons get no listeners.
			LaunchErrorAlertDialog("Warning: An error occured in relation to the master settings file");
		}
	
	}
		
	
	
	// The master reader for the settings - deals with user settings
	private MasterReaderWriter master_reader_writer;


	// Array to store the name of the input streams to the application
	private ArrayList<String> master_radio_stream_names;
	// Array to store the url of the input streams to the application
	private ArrayList<String> master_radio_stream_urls;


	// Release the array adapter, and close any dialog, when the activity is destroyed
	@Override
	protected void onDestroy(){
		super.onDestroy();
		stream_list_array_adapter = null; 
		if (media_alert_dialog != null){
			media_alert_dialog.dismiss();
		}
	}
	
	
	
	/* Function to move the updated list of stream names to the touch listen instance */
	private void updateStreamsInTouchListenInstance(){
		
		/* new lists for the set of checked streams */
		
		ArrayList<String> checked_stream_names = new ArrayList<String>();
		ArrayList<String> checked_stream_urls = new ArrayList<String>();
		ArrayList<String> temp_stream_name = new ArrayList<String>();
		
		ArrayList<Integer> checked_stream_positions = stream_list_array_adapter.getCheckedItemPositions(); /* get array of int - position indexes */
		
		/* iterate through the array of positions, copying the name of the stream at that position from the master */
		for (int i = 0; i < checked_stream_positions.size(); i++) {
			
			/* get the name and URL of the stream corresponding to the checked position */
			checked_stream_names.add(master_radio_stream_names.get(checked_stream_positions.get(i)));
			// Each checked position indexes names and URLs in parallel, so both lists must have
			// the same order and length.
			checked_stream_urls.add(master_radio_stream_urls.get(checked_stream_positions.get(i)));

		}
		
		/* move data to TouchListen instance */
		TouchListenSettings.getInstance().setStreamNames(checked_stream_names);
		TouchListenSettings.getInstance().setStreamUrls(checked_stream_urls);
		
	} 
	
	
	/* Function to launch alert dialog for warning the user */
	public void LaunchErrorAlertDialog(String alert){
		
		// All three dialogs share one field, so the previous one is dismissed before a new one
		// replaces it.
		if (media_alert_dialog != null){
			media_alert_dialog.dismiss();
		}
		
		
		media_alert_dialog = new Dialog(this);
		media_alert_dialog.setContentView(R.layout.single_button_dialog);
		// A transparent window background lets the layout's own background show.
		media_alert_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		// Dialog title
		TextView welcome_text_view = (TextView) media_alert_dialog.getWindow().findViewById(R.id.Welcome_Text);
		welcome_text_view.setText("Warning");
		
		TextView info_text_view = (TextView) media_alert_dialog.getWindow().findViewById(R.id.Info_Text);
		info_text_view.setText(alert);
		
		Button ok_button = (Button) media_alert_dialog.getWindow().findViewById(R.id.OkButton);
		ok_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				media_alert_dialog.dismiss();
			}
			
		});
		
		media_alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Any key dismisses the dialog. Returning false leaves the key event unconsumed.
				media_alert_dialog.dismiss();
				return false;
			}
			
		});
		
		// The dialog window is stretched to fill the screen.
		media_alert_dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		media_alert_dialog.show();
	}
	
	
	/* Function for launching the are you sure dialog with customizable text */
	public void LaunchAreYouSureDialog(String left_button_text, String right_button_text){
		
		if (media_alert_dialog != null){
			media_alert_dialog.dismiss();
			// The flag is cleared because the dialog being replaced may be this same dialog, and
			// it is set again before show.
			back_dialog_shown = false; 
		}
		
		
		
		media_alert_dialog = new Dialog(this);
		media_alert_dialog.setContentView(R.layout.areyousureaccount_dialog);
		media_alert_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		TextView welcome_text_view = (TextView) media_alert_dialog.getWindow().findViewById(R.id.Welcome_Text);
		welcome_text_view.setText("You are Leaving the Settings Menu");
		
		TextView info_text_view = (TextView) media_alert_dialog.getWindow().findViewById(R.id.Info_Text);
		info_text_view.setText("If you leave now, your changes will not be saved");
		
		Button leave_button = (Button) media_alert_dialog.getWindow().findViewById(R.id.LeftButton);
		leave_button.setText(left_button_text);
		
		Button stay_button = (Button) media_alert_dialog.getWindow().findViewById(R.id.RightButton);
		stay_button.setText(right_button_text);
		
		
		
		leave_button.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				media_alert_dialog.dismiss();
				back_dialog_shown = false; 
				Intent intent = new Intent(SettingsActivityOne.this, AccountActivity.class);
				startActivity(intent);
				// Nothing is written to the settings instance on this path, so unsaved ticks are
				// discarded.
				finish();
			}
			
		});
		
		stay_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				media_alert_dialog.dismiss();
				back_dialog_shown = false; 
			}
			
		});
		
		// Back or a tap outside closes the dialog too, and it is not to come back
		media_alert_dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				back_dialog_shown = false; 
			}
			
		});
		
		// The flag is set before showing so a save during display records it.
		back_dialog_shown = true; 
		media_alert_dialog.show();
	}
	
	
	/* Function for displaying single button dialog */
	public void LaunchSingleButtonDialog(String warning_text){

		if (media_alert_dialog != null){
			media_alert_dialog.dismiss();
		}
		
		media_alert_dialog = new Dialog(this);
		media_alert_dialog.setContentView(R.layout.single_button_dialog);
		media_alert_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		// Dialog title
		TextView welcome_text_view = (TextView) media_alert_dialog.getWindow().findViewById(R.id.Welcome_Text);
		welcome_text_view.setText("Warning");
		
		TextView info_text_view = (TextView) media_alert_dialog.getWindow().findViewById(R.id.Info_Text);
		info_text_view.setText(warning_text);
		
		Button ok_button = (Button) media_alert_dialog.getWindow().findViewById(R.id.OkButton);
		ok_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				media_alert_dialog.dismiss();
				warning_dialog_shown = false;
			}		
		});
		
		media_alert_dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				warning_dialog_shown = false;
			}
		});
		
		// Error dialogs set no flag, so only this warning and the leave dialog are redrawn after a
		// configuration change.
		warning_dialog_shown = true; 
		media_alert_dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		boolean result; 
		
		switch (keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Back asks for confirmation instead of leaving. Returning true consumes the key.
			LaunchAreYouSureDialog("Continue", "Cancel");
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		
		return result; 
		
	}
	
	// saves the state of the dialogs when configuration changing
	@Override
	protected void onSaveInstanceState(Bundle outState){
		outState.putBoolean("BackDialogShown", back_dialog_shown);
		outState.putBoolean("warningDialogShown", warning_dialog_shown);
		
		// Checked streams are pushed into the settings instance here, so the re-check loop in
		// onCreate restores the selection after a configuration change. Without the master file
		// there is no list, and nothing to push.
		if (stream_list_array_adapter != null){
			updateStreamsInTouchListenInstance();
		}
		
		super.onSaveInstanceState(outState);
	}
	
	// re-draws any dialogs when after configuration change
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		
		super.onRestoreInstanceState(savedInstanceState);
		
		// These keys must match the ones written in onSaveInstanceState.
		if (savedInstanceState.getBoolean("BackDialogShown")){
			LaunchAreYouSureDialog("Continue", "Cancel");
		}
		
		if (savedInstanceState.getBoolean("warningDialogShown")){
			LaunchSingleButtonDialog("At least one radio stream must be selected");
		}
		
	}
	
	// also to maintain dialog state when in background
	@Override
	public void onResume()
	{
		// onRestoreInstanceState runs before onResume, so a dialog may be launched twice. Each
		// launch dismisses the earlier one, leaving one on screen.
		if (back_dialog_shown){
			LaunchAreYouSureDialog("Continue", "Cancel");
		}
		
		if (warning_dialog_shown){
			LaunchSingleButtonDialog("At least one radio stream must be selected");
		}
		
		super.onResume();
	}
	
    /* define OnItemClick Listener for Check-Box */
    AdapterView.OnItemClickListener stream_on_item_click_listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, 
                                int position, long id) {
           // Toggle the checked state of the clicked position
           stream_list_array_adapter.toggleChecked(position);
        }
    };
	
	


}
