package com.gmail.dohertkc.touchlisten;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Reads and writes the touch app category section of the per-account settings file
 * "TouchAppsSettings/<account>/<account>.ini" on external storage. Other sections in that file are
 * left in place.
 */
public class AccountReaderWriter 
{
	 /**
	  * Must not be null. It supplies the category string resource and shows the error dialogues.
	  */
	 private Activity linked_activity;  
	
	 // Constructor - If we are working with an Activity, just pass in a reference to it, and it will assist with error messages
     public AccountReaderWriter(Activity linked_activity)
     {
    	 this.linked_activity = linked_activity;
     }
     
     
     // CheckExternalMedia - Returns false if no suitable Android external storage is found
     public Boolean CheckExternalMedia()
     {
    	 Boolean external_storage_accessible = false;
    	 
    	 String state = Environment.getExternalStorageState();
    	 // Only MEDIA_MOUNTED counts as usable. A read-only mount reports a different state and is
    	 // treated as unavailable.
    	 if (Environment.MEDIA_MOUNTED.equals(state))
    	 {
    	     // external media is available for read/write operations
    		 external_storage_accessible = true;
    	 }
    	 else
    	 { 
    		 launchErrorinRelevantActivity("Unable to access the external media storage");
    	 }     
    	 
    	 return external_storage_accessible;
     }
     
     
     // writeAllSettingstoINI() - Writes the entire contents of TouchListenSettings.getInstance()
     // to the user's preset settings .ini file. 		    	    	 
     
     public void writeAllSettingstoINI()
     {	
	     // Launch a message dialogue if no suitable Android external storage is found
		 CheckExternalMedia();
	    
		 // Navigate the directory and create folders as needed in order to create the settings file
		 File root 	= Environment.getExternalStorageDirectory();	
		 // For account "bob" the file becomes "<external storage>/TouchAppsSettings/bob/bob.ini".
		 File dir 	= new File (root.getAbsolutePath() + "/TouchAppsSettings/" + TouchListenSettings.getInstance().getAccountName() + "/");
		 if(!dir.exists())
		 {
			// mkdirs() also creates a missing TouchAppsSettings parent folder.
			dir.mkdirs();
		 }
		 File file 	= new File(dir, TouchListenSettings.getInstance().getAccountName() + ".ini");
		 
		 // Writing to the file
		    
		 //We have to remove the touch app category in case it already exists, and later add it in new with anything that is different.
		 removeSettingsCategoryFromFile();
		
		 try
		 {
   	 	     // Opened in append mode. The old category section was removed just before, so this
   	 	     // new one replaces it, while other sections in the file are kept. Keep the removal
   	 	     // call ahead of this.
   	 	     BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
   	 	     
   	 	     // The leading blank line keeps this section apart from the previous section's last
   	 	     // line.
   	 	     buf.newLine();
   	 	     // This header must match, character for character, the one searched for in
   	 	     // removeSettingsCategoryFromFile() and readAllSettings().
   	 	     buf.append("[" + linked_activity.getResources().getString(R.string.touch_app_category) + "]");
   	 	     buf.newLine();
   	 	     // Writing stream information
			 for(int i = 0; i < TouchListenSettings.getInstance().getNumStreams(); i++)
			 {
				// Each stream is written as a name line followed by its URL line.
				// readAllSettings() relies on this to pair them by position.
				buf.append("station_name=" + TouchListenSettings.getInstance().getStreamName(i));
   	 	        buf.newLine();
				buf.append("station_url=" + TouchListenSettings.getInstance().getStreamUrl(i));
   	 	        buf.newLine();
			 }
   	 	     // Writing button information
   	 	     buf.newLine();
   	 	     // The boolean is concatenated as "true" or "false", which Boolean.valueOf reads back.
   	 	     buf.append("screen_button_state=" + TouchListenSettings.getInstance().getScreenButtonState());
   	 	     buf.newLine();
   	 	     buf.append("prev_button_state=" + TouchListenSettings.getInstance().getPrevButtonState());
   	 	     buf.newLine();
   	 	     buf.append("playpause_button_state=" + TouchListenSettings.getInstance().getPlayPauseButtonState());
   	 	     buf.newLine();
   	 	     buf.append("next_button_state=" + TouchListenSettings.getInstance().getNextButtonState());
   	 	     buf.newLine();
   	 	     buf.append("volume_buttons_state=" + TouchListenSettings.getInstance().getVolumeButtonState());
   	 	     buf.newLine();
   	 	     // Write the weighting values - How strong or weak should the buttons react
   	 	     buf.newLine();
   	 	     buf.append("screen_button_weight=" + TouchListenSettings.getInstance().getScreenButtonWeight());
   	 	     buf.newLine();
   	 	     buf.append("entire_control_weight=" + TouchListenSettings.getInstance().getEntireControlWeight());
   	 	     buf.newLine();
   	 	     buf.append("playpause_weight=" + TouchListenSettings.getInstance().getPlayPauseWeight());
   	 	     buf.newLine();
   	 	     buf.append("goprev_weight=" + TouchListenSettings.getInstance().getPrevWeight());
   	 	     buf.newLine();
   	 	     buf.append("gonext_weight=" + TouchListenSettings.getInstance().getNextWeight());
   	 	     buf.newLine();
   	 	     buf.append("volume_weight=" + TouchListenSettings.getInstance().getVolumeWeight()); 
   	 	     buf.newLine();
   	 	     buf.append("top_control_weight=" + TouchListenSettings.getInstance().getTopControlWeight());  
   	 	     buf.newLine();
   	 	     // Write the interaction and mechanism - What is going to control the user's touch interactions
   	 	     buf.newLine();
   	 	     buf.append("interaction_mechanism=" + TouchListenSettings.getInstance().getInteractionMechanism());
   	 	     buf.newLine();
   	 	     buf.append("mechanism_timing=" + TouchListenSettings.getInstance().getMechanismTiming());  	 	                          
   	 	     buf.newLine();
   	 	     buf.newLine();

   	 	     // close() flushes the buffer; the appended lines reach the file only once this runs.
   	 	     buf.close();
         
		 } 
		 catch (FileNotFoundException e)
		 {
		     launchErrorinRelevantActivity("Warning: An error occured in relation to the account settings file");
		 } 
		 catch (IOException e)
		 {
		     launchErrorinRelevantActivity("Warning: An error occured in relation to the account settings file");
		 }				     	 
     }
     
     
     // deleteAccount() - Deletes the specified account name from external storage (if found)
     
   public void deleteAccount(String account_name)
   {
	   // Removes the whole account folder, including the .ini file and anything else inside it.
	   File account_path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TouchAppsSettings/" + account_name);
	   DeleteRecursive(account_path);	   	   
   }
   
          
   // DeleteRecursive() - Recursively deletes all files and subfolders specified in parameter value
   
   void DeleteRecursive(File fileOrDirectory) 
   {
        // Children go first because a directory can only be deleted once it is empty.
        if (fileOrDirectory.isDirectory())
        {	
            for (File child : fileOrDirectory.listFiles())
            {
                DeleteRecursive(child);
            }
        }                

        // Runs for both plain files and directories, after any contents are gone.
        fileOrDirectory.delete();
   }
   
   // writeLineToINI() - Appends a line of a string value of method parameter to the setting file
   
   public void writeLineToINI(String line_to_write)
   {
	   // Launch a message dialogue if no suitable Android external storage is found
	   CheckExternalMedia();
	    
	   // Navigate the directory and create folders as needed in order to create the settings file
	   File root 	= Environment.getExternalStorageDirectory();	
	   File dir 	= new File (root.getAbsolutePath() + "/TouchAppsSettings/" + TouchListenSettings.getInstance().getAccountName() + "/");
	   if(!dir.exists())
	   {
		   dir.mkdirs();
	   }
	   File file 	= new File(dir, TouchListenSettings.getInstance().getAccountName() + ".ini");
	 
	   // Writing to the file 
	   
	   try
	   {
   	       // Append mode puts the line at the end of the file, after the last section, not inside
   	       // any particular one.
   	       BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
   	       buf.append(line_to_write);
     	   buf.newLine();
		   
		   buf.close();
         
	   } 
	   catch (FileNotFoundException e)
	   {
		   launchErrorinRelevantActivity("Warning: An error occured in relation to the account settings file");
	   } 
	   catch (IOException e)
	   {
		   launchErrorinRelevantActivity("Warning: An error occured in relation to the account settings file");
	   }				     	 	    
   }
     
     
   //removeSettingsCategoryFromFile() - Removing any section relating to touch application
	 
   public void removeSettingsCategoryFromFile()
   {
	   // Launch a message dialogue if no suitable Android external storage is found
	   CheckExternalMedia();
		  
	   BufferedReader br;
	   PrintWriter pw;
	   try 
	   {
		   String first_key_delimiter = "[" + linked_activity.getResources().getString(R.string.touch_app_category) + "]";
		   Log.v("FKD : ", first_key_delimiter);
		   // Any line containing "[" anywhere, even inside a value, counts as the start of the
		   // next section.
		   String second_key_delimiter = "[";
		   Boolean keep_this_line = true;
		   
		   // Navigate the directory
		   File root 	= Environment.getExternalStorageDirectory();	
		   File dir 	= new File (root.getAbsolutePath() + "/TouchAppsSettings/" + TouchListenSettings.getInstance().getAccountName() + "/");
		   File inFile 	= new File(dir, TouchListenSettings.getInstance().getAccountName() + ".ini");
	   
		   // Nothing is removed when the file doesn't exist yet; the error dialogue is shown
		   // instead.
		   if (inFile.isFile() && dir.exists())
		   {
			   // The temp file sits beside the original, e.g. "bob.ini" is copied to
			   // "bob.ini.tmp".
			   File tempFile = new File(inFile.getAbsolutePath() + ".tmp");

			   br = new BufferedReader(new FileReader(inFile));
			   pw = new PrintWriter(new FileWriter(tempFile));

			   String line = null;
			   
			   //Read each line from the .ini file.
			   while ((line = br.readLine()) != null)
			   {
				   //Writing values if the section exists, otherwise not
				   if (line.trim().contains(first_key_delimiter))
				   {
					   keep_this_line = false;
				   }
				   else if  (line.trim().contains(second_key_delimiter) && keep_this_line == false)
				   {
					   keep_this_line = true;
				   }
				   
				   if (keep_this_line)
				   {
					    pw.println(line);
					    pw.flush();
				   }
			   } 
			   // The writer is closed so all kept lines are on disk before the original is swapped
			   // out.
			   pw.close();
			   br.close();
			
			   // Recreate file as .tmp, delete old file and rename the .tmp
			   if (!inFile.delete())
			   {
					launchErrorinRelevantActivity("Warning: An error occured in relation to the account settings file");
					return;   
			   }
			
	           // If the rename fails after the delete, the remaining settings exist only in the
	           // ".tmp" file.
	           if (!tempFile.renameTo(inFile)) 
	           {
	        	   launchErrorinRelevantActivity("Warning: An error occured in relation to the account settings file");  
	           }	
	       }
		   else
		   {
				launchErrorinRelevantActivity("Warning: An error occured in relation to the account settings file");							
		   }
	   } 
	   catch (FileNotFoundException e) 
	   {
		   launchErrorinRelevantActivity("Warning: An error occured in relation to the account settings file");
	   }
	   catch (IOException e) 
	   {
		   launchErrorinRelevantActivity("Warning: An error occured in relation to the account settings file");
	   } 
   }
	   
   
	// readAllSettings() - Reads and stores all the settings in the account's settings file
		
	public void readAllSettings()
	{		
		// Launch a message dialogue if no suitable Android external storage is found
		CheckExternalMedia();
	
		BufferedReader br;
	
		String line;
		int i;
		String second_key_delimiter = "[";
		Boolean desired_line = false;
		Boolean category_found;
		
		try 
		{
			//Navigate directory
			File root 	= Environment.getExternalStorageDirectory();	
			File dir 	= new File (root.getAbsolutePath() + "/TouchAppsSettings/" + TouchListenSettings.getInstance().getAccountName() + "/");
			File inFile 	= new File(dir, TouchListenSettings.getInstance().getAccountName() + ".ini");
		
			if (inFile.isFile() && dir.exists())
		   	{			    
				br = new BufferedReader(new FileReader(inFile));
			   		    
			   	category_found = false;
			   	while ((line = br.readLine()) != null)
			   	{		
			   		// Matching uses contains() on the trimmed line, so text around the bracketed
			   		// header still counts as our header.
			   		if (line.trim().contains("[" + linked_activity.getResources().getString(R.string.touch_app_category) + "]"))
					{
			   		    desired_line = true;
			   		    category_found = true;
					}
			   		else if (desired_line && line.trim().contains(second_key_delimiter))
			   		{
			   			desired_line = false;
			   			break;
			   		}
			   		else if (!desired_line || line.equals(""))
			   		{
			   		    continue;
			   		}
				   	else
				   	{				   		
						// The key ends at the first '=', so a value may itself contain '='. For
						// example, "station_url=a=b" gives key "station_url" and value "a=b".
						i = 0;									
						while (i < line.length() && line.charAt(i) != '=')
						{	
							i++;									
				        }
				        // If there is no equals sign located, invalid settings have been encountered.
				        if (i >= line.length())
				        {
				        	// Display error that file is not in correct format.
				        	launchErrorinRelevantActivity("Error: The user's settings file is not in the correct format");				        	
				        }
				       
				        // Otherwise match the key before the equals sign to the appropriate setting, and save it to TouchListenSettings
				        else
				        {
				        	// Keys must match exactly and are case-sensitive, with no trimming.
				        	// "station_name =X" has the key "station_name " and is ignored, as is
				        	// any unknown key.
				        	if (line.substring(0, i).equals("station_name"))
				        	{
				        		// Names and URLs are added in file order, so the nth station_name
				        		// pairs with the nth station_url.
				        		TouchListenSettings.getInstance().addStreamName(line.substring(i + 1, line.length()));
				        	}
				        	else if (line.substring(0, i).equals("station_url"))
				        	{
				        		TouchListenSettings.getInstance().addStreamUrl(line.substring(i + 1, line.length()));
				        	}
				        	else if (line.substring(0, i).equals("screen_button_state"))
				        	{
				        		// Boolean.valueOf gives true only for "true" (any case); any other
				        		// text gives false.
				        		TouchListenSettings.getInstance().setScreenButtonState(Boolean.valueOf(line.substring(i + 1, line.length())));
				        	}
				           	else if (line.substring(0, i).equals("prev_button_state"))
				        	{
				               	TouchListenSettings.getInstance().setPrevButtonState(Boolean.valueOf(line.substring(i + 1, line.length())));				           				        		
				        	}
				        	else if (line.substring(0, i).equals("playpause_button_state"))
				        	{
				        	   	TouchListenSettings.getInstance().setPlayPauseButtonState(Boolean.valueOf(line.substring(i + 1, line.length())));
				           	}
				        	else if (line.substring(0, i).equals("next_button_state"))
				        	{
				               	TouchListenSettings.getInstance().setNextButtonState(Boolean.valueOf(line.substring(i + 1, line.length())));
				           	}
				        	else if (line.substring(0, i).equals("volume_buttons_state"))
				        	{
				               	TouchListenSettings.getInstance().setVolumeButtonState(Boolean.valueOf(line.substring(i + 1, line.length())));
				           	}
				        	else if (line.substring(0, i).equals("screen_button_weight"))
				        	{
				               	// Float.valueOf throws NumberFormatException on text that isn't a
				               	// number, reported below as a file not in the correct format.
				               	TouchListenSettings.getInstance().setScreenButtonWeight(Float.valueOf(line.substring(i + 1, line.length())));
				           	}
				        	else if (line.substring(0, i).equals("entire_control_weight"))
				        	{
				               	TouchListenSettings.getInstance().setEntireControlWeight(Float.valueOf(line.substring(i + 1, line.length())));
				           	}
				        	else if (line.substring(0, i).equals("playpause_weight"))
				        	{
				               	TouchListenSettings.getInstance().setPlayPauseWeight(Float.valueOf(line.substring(i + 1, line.length())));
				           	}
				        	else if (line.substring(0, i).equals("goprev_weight"))
				        	{
				               	TouchListenSettings.getInstance().setPrevWeight(Float.valueOf(line.substring(i + 1, line.length())));
				           	}
				        	else if (line.substring(0, i).equals("gonext_weight"))
				        	{
				               	TouchListenSettings.getInstance().setNextWeight(Float.valueOf(line.substring(i + 1, line.length())));
				           	}
				        	else if (line.substring(0, i).equals("volume_weight"))
				        	{
				               	TouchListenSettings.getInstance().setVolumeWeight(Float.valueOf(line.substring(i + 1, line.length())));
				           	}
				        	else if (line.substring(0, i).equals("top_control_weight"))
				        	{
				               	TouchListenSettings.getInstance().setTopControlWeight(Float.valueOf(line.substring(i + 1, line.length())));
				           	}
				        	else if (line.substring(0, i).equals("interaction_mechanism"))
				        	{
				               	// Integer.valueOf throws NumberFormatException on non-integer
				               	// text, including "1.0".
				               	TouchListenSettings.getInstance().setInteractionMechanism(Integer.valueOf(line.substring(i + 1, line.length())));
				           	}
				        	else if (line.substring(0, i).equals("mechanism_timing"))
				        	{
				               	TouchListenSettings.getInstance().setMechanismTiming(Integer.valueOf(line.substring(i + 1, line.length())));
				           	}
				        	
						}
					}
			   		
			   	}
			   	
			   	// This is a failsafe. If the settings .ini file did not contain the touch application category
			   	// then a default category will be written out in standard values, and then the settings will be read again
				if (!category_found)
			   	{
			   		writeDefaultFile(TouchListenSettings.getInstance().getAccountName());
			   		readAllSettings();	
			   	}
				br.close();
			}
			else
			{				
				// Display error that file couldn't be read
				launchErrorinRelevantActivity("Warning: An error occured in relation to the account settings file");		
			}
		}
		catch (FileNotFoundException e)
		{
			launchErrorinRelevantActivity("Warning: An error occured in relation to the account settings file");
		}
		catch (IOException e) 
		{
			launchErrorinRelevantActivity("Warning: An error occured in relation to the account settings file");
		}	
		catch (NumberFormatException e)
		{
			launchErrorinRelevantActivity("Error: The user's settings file is not in the correct format");
		}
	}


  
	public void writeDefaultFile(String account_name)
	{
	 	 // Launch a message dialogue if no suitable Android external storage is found
		 CheckExternalMedia();
	    
		 // Navigate the directory and create folders as needed in order to create the settings file
		 File root 	= Environment.getExternalStorageDirectory();	
		 // The folder and file come from account_name, but removeSettingsCategoryFromFile() works
		 // on the current account's file. Both refer to the same file only when account_name
		 // equals TouchListenSettings' account name.
		 File dir 	= new File (root.getAbsolutePath() + "/TouchAppsSettings/" + account_name + "/");
		 if(!dir.exists())
		 {
			 dir.mkdirs();
		 }
		    
		 //Removing any default settings category from the file already, in case it already exists
		 removeSettingsCategoryFromFile();
		 
		 // Writing default settings to the file
		 File file = new File(dir, account_name + ".ini");
		
		 try
		 {
   	 	 	BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
   	 	 	     
   	 	 	// The default section has the same layout as writeAllSettingstoINI(): header, four
   	 	 	// name/URL pairs, then the button, weight and mechanism keys. The blank lines are
   	 	 	// harmless because the reader skips empty lines.
   	 	 	buf.newLine();
   	 		buf.append("[" + linked_activity.getResources().getString(R.string.touch_app_category) + "]");
   	 	 	buf.newLine();
   	 	 	buf.append("station_name=RTE Radio1");
   	 	 	buf.newLine();
   	 	 	buf.append("station_url=http://av.rasset.ie/av/live/radio/radio1.m3u");
   	 	 	buf.newLine();
   	 	 	buf.append("station_name=RTE 2FM");
   	 	 	buf.newLine();
   	 	 	buf.append("station_url=http://av.rasset.ie/av/live/radio/2fm.m3u");
   	 	 	buf.newLine();
   	 	 	buf.append("station_name=RTE Raidio Na Gaeltachta");
   	 	 	buf.newLine();
   	 	 	buf.append("station_url=http://av.rasset.ie/av/live/radio/rnag.m3u");
   	 	 	buf.newLine();
   	 	 	buf.append("station_name=RTE Lyric");
   	 	 	buf.newLine();
   	 	 	buf.append("station_url=http://av.rasset.ie/av/live/radio/lyric.m3u");
   	 	 	buf.newLine();
   	 	 	buf.append("screen_button_state=true");
   	 	 	buf.newLine();
   	 	 	buf.append("prev_button_state=true");
   	 	 	buf.newLine();
   	 	 	buf.append("playpause_button_state=true");
   	 	 	buf.newLine();
   	 	 	buf.append("next_button_state=true");
   	 	 	buf.newLine();
   	 	 	buf.append("volume_buttons_state=false");
   	 	 	buf.newLine();
   	 	 	buf.newLine();
   	 	 	buf.append("screen_button_weight=0.9");
   	 	 	buf.newLine();
  	 	 	buf.append("entire_control_weight=0.1");
  	 	   	buf.newLine();
   	 	   	buf.append("playpause_weight=0.9");
   	 	   	buf.newLine();
   	 	   	buf.append("goprev_weight=0.3");
   	 	   	buf.newLine();
   	 	 	buf.append("gonext_weight=0.3"); 
   	 	 	buf.newLine();
   	 	 	buf.append("volume_weight=1");
  	 	 	buf.newLine();
   	 	 	buf.append("top_control_weight=1");  	 	                          
   	 	 	buf.newLine();
   	 	 	buf.newLine();
   	 	 	buf.append("interaction_mechanism=1");
   	 	 	buf.newLine();
   	 	 	buf.append("mechanism_timing=600");  	 	                          
   	 	 	buf.newLine();
   	 	 	buf.newLine();   	 	
   	 	 	
   	 	 	buf.close();
         
		 } 
		 catch (FileNotFoundException e)
		 {
			 launchErrorinRelevantActivity("Warning: An error occured in relation to the account settings file");
         
		 } 
		 catch (IOException e)
		 {
			 launchErrorinRelevantActivity("Warning: An error occured in relation to the account settings file");
		 }				    	 	       
	}

	
	
	/**
	 * Shows the error through the linked activity's LaunchErrorAlertDialog. An activity other than
	 * the four listed gets no dialogue.
	 */
	private void launchErrorinRelevantActivity(String error)
	{
		// This is a really nasty way to launch a message from the activity to which this class is returning messages.
		// Just feed in the message to show, and it should launch that method in the relevant class.
		
		if ("MainActivity".equals(linked_activity.getLocalClassName()))
		{
			((MainActivity) linked_activity).LaunchErrorAlertDialog(error);
		}
		else if ("SettingsActivityOne".equals(linked_activity.getLocalClassName()))
		{
			((SettingsActivityOne) linked_activity).LaunchErrorAlertDialog(error);
		}
		else if ("AccountActivity".equals(linked_activity.getLocalClassName()))
		{
			((AccountActivity) linked_activity).LaunchErrorAlertDialog(error);
		}
		else if ("SettingsActivityFour".equals(linked_activity.getLocalClassName()))
		{
			((SettingsActivityFour) linked_activity).LaunchErrorAlertDialog(error);
		}
	}
	
	
}
