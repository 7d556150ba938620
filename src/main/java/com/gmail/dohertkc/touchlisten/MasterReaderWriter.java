package com.gmail.dohertkc.touchlisten;

import android.app.Activity;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class MasterReaderWriter {

	//Declare an activity that this class is being called by - this helps to 
	//direct errors to the correct activity's LaunchErrorAlertDialog method
	private Activity linked_activity; 

	//Class constructor - requires the activity that is calling it
	public MasterReaderWriter(Activity linkedActivity) {
		// Must not be null, because every error report calls getLocalClassName on it.
		linked_activity = linkedActivity;
	}


	//Checks whether there is external media available to write to
	//If not, it returns false and reports an error
	public Boolean CheckExternalMedia(){
		// Check whether external storage is available
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as available. A card mounted read-only is reported as an
		// error, since this class also writes.
		if (Environment.MEDIA_MOUNTED.equals(state)){ 
			// We can read and write the media
			return true;
		}
		else {
			launchErrorinRelevantActivity("Warning: An error occured in relation to the master settings file");
			return false;
		}
	}


	//Call this method to write a new stream into the master settings file
	//Takes in a stream name and url
	public void writeNewStreamToMasterSettings(String stream_name, String stream_url){
		// The name is written before its url, and the reader keeps names and urls in separate
		// lists. The i-th name pairs with the i-th url only while every entry keeps this order.
		writeNewLineToMasterSettings("station_name="+stream_name);
		writeNewLineToMasterSettings("station_url="+stream_url);
	}


	//Takes a string and appends it to the master settings file
	//(the file is created if it does not exist yet)
	private void writeNewLineToMasterSettings(String line_to_write){

		//Check for external media (reports an error if it is unavailable)
		CheckExternalMedia();

		//Declare a file object pointing to the external storage memory
		File root = Environment.getExternalStorageDirectory();

		//Declare a directory path to the file through file objects
		File dir = new File(root.getAbsolutePath() + "/TouchAppsSettings/");


		//If no such directory path exists, create it
		if (!dir.exists()) {
			// mkdirs also creates any missing parent folders along the path.
			dir.mkdirs();
		}

		//Declare a master settings file under the directory just declared
		File file = new File(dir, "TouchListenMasterSettings.ini");

		//Try to create a buffered writer to write to file (inclduing in append mode)
		try {
			// The true flag opens the file in append mode, so each call adds a line after the
			// existing entries instead of replacing them.
			BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));

			//Write the string that was passed in to the file and then produce newline
			buf.append(line_to_write);
			// newLine writes the platform line separator. readLine in the reader accepts \n, \r or
			// \r\n, so the files stay readable either way.
			buf.newLine();

			//Close buffer
			buf.close();

		} catch (FileNotFoundException e) {
			//If an error occurs, report back
			launchErrorinRelevantActivity("Warning: An error occured in relation to the master settings file");
		} catch (IOException e) {
			//If an error occurs, report back
			launchErrorinRelevantActivity("Warning: An error occured in relation to the master settings file");
		} 

	}


	//Returns an array list of all streams in the master settings file
	//To access by name and url, specifiy with obtain string set to 
	//true (name) or false (url)
	//Returns null if the file could not be read or a line could not be parsed
	public ArrayList<String> readAllStreamsFromMasterSettings(Boolean obtain_station_names){

		//Check for external media (reports an error if it is unavailable)
		CheckExternalMedia();

		//Declare an array of strings to store the returned names and urls
		ArrayList<String> stream_names = new ArrayList<String>();
		ArrayList<String> stream_urls = new ArrayList<String>();

		//Try reading from file
		try{

			//Open file to read from
			File root = Environment.getExternalStorageDirectory();
			// This directory and the file name must match the ones used by the writers, or reading
			// would create and read a second file.
			File dir = new File(root.getAbsolutePath() + "/TouchAppsSettings/");
			File inFile = new File(dir, "TouchListenMasterSettings.ini");


			//An string to store each line from the input buffer
			String strLine;

			//If the file or its directory does not exist, make one
			if(inFile.isFile() == false || dir.exists() == false){ 
				// The defaults must exist before the FileReader below opens the file. Otherwise
				// the first run would throw FileNotFoundException and return null.
				createMasterSettingsFile();
			}

			//Create a buffered read class to read from
			BufferedReader br = 
					new BufferedReader(new FileReader(inFile));

			//While there is still input in the file
			while ((strLine = br.readLine()) != null){

				//If it is a blank line
				if(strLine.equals("")){
					//Move along to next line
					continue;
				}

				//Parses the string line by searching for first '=' character
				for(int i=0; i<strLine.length(); i++){
					// Only the first '=' splits a line, so values may hold further '=' characters,
					// such as the query strings in the default urls. For "station_name=RTE Lyric"
					// the '=' is at index 12 and the length is 22, so the value holds 22-12-1 = 9
					// characters, "RTE Lyric".
					if(strLine.charAt(i)=='='){

						//If station name
						if(strLine.substring(0,i).equals("station_name")){
							//Insert string to list
							char[] setting_to_add = new char[strLine.length()-i-1];
							// Copies from just after the '=' to the end of the line. A line ending
							// in '=' gives a zero-length array and adds an empty string.
							strLine.getChars(i+1, strLine.length(), setting_to_add, 0);
							stream_names.add(String.valueOf(setting_to_add));
							break;

						}
						//If station url
						else if(strLine.substring(0,i).equals("station_url")){
							//Insert string to list
							char[] setting_to_add = new char[strLine.length()-i-1];
							strLine.getChars(i+1, strLine.length(), setting_to_add, 0);
							stream_urls.add(String.valueOf(setting_to_add));
							break;
						}
						else{
							// Keys other than station_name and station_url are skipped silently. A
							// line that is just "=" lands here with an empty key.
							break;
						}

					}
					//If no '=' sign found in a non null string, error
					if(i==(strLine.length()-1)){
						launchErrorinRelevantActivity("Warning: An error occured in relation to the master settings file");
						br.close();
						return null;
					}

				}


			}//End while

			//Input read finished - closing input buffered reader
			br.close();

			//So by this point the file has been parsed completely
			//Return relevant list
			if(obtain_station_names){
				// obtain_station_names is unboxed here, so passing null throws
				// NullPointerException.
				return stream_names;
			}
			else return stream_urls;

		} catch (FileNotFoundException e) {
			//If an error occurs, report back
			launchErrorinRelevantActivity("Warning: An error occured in relation to the master settings file");
		} catch (IOException e) {
			//If an error occurs, report back
			launchErrorinRelevantActivity("Warning: An error occured in relation to the master settings file");
		} 

		//Reading failed
		return null;

	}


	//This method will create a file in the external storage
	//called TouchListenMasterSettings.ini and will pre-populate all 
	//those strings that are originally hard-coded into this method
	private void createMasterSettingsFile(){

		//Check for external media (reports an error if it is unavailable)
		CheckExternalMedia();

		//Declare a file object pointing to the external storage memory
		File root = Environment.getExternalStorageDirectory();

		//Declare a directory path to the file through file objects
		File dir = new File(root.getAbsolutePath() + "/TouchAppsSettings/");


		//If no such directory path exists, create it
		if (!dir.exists()) {
			dir.mkdirs();
		}

		//Declare a new file object to the file, passing in the 
		//directory path
		File file = new File(dir, "TouchListenMasterSettings.ini");

		//Try to create a buffered writer to write to file (inclduing in append mode)
		try {
			// Append mode is harmless here because this method is only called when the file is
			// missing, so the defaults are written once into a new file.
			BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));

			//Append the station name and url; repeat for all streams before closing buffer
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

			buf.append("station_name=RTE Junior");
			buf.newLine();
			buf.append("station_url=http://av.rasset.ie/av/live/radio/junior.m3u");
			buf.newLine();

			buf.append("station_name=RTE Pulse");
			buf.newLine();
			buf.append("station_url=http://av.rasset.ie/av/live/radio/pulse.m3u");
			buf.newLine();

			buf.append("station_name=RTE 2XM");
			buf.newLine();
			buf.append("station_url=http://av.rasset.ie/av/live/radio/2xm.m3u");
			buf.newLine();

			buf.append("station_name=RTE Gold");
			buf.newLine();
			buf.append("station_url=http://av.rasset.ie/av/live/radio/gold.m3u");
			buf.newLine();

			buf.append("station_name=RTE Radio1 Extra");
			buf.newLine();
			buf.append("station_url=http://av.rasset.ie/av/live/radio/radio1extra.m3u");
			buf.newLine();

			buf.append("station_name=Q102");
			buf.newLine();
			buf.append("station_url=http://stream3.radiomonitor.com:80/Q102");
			buf.newLine();

			buf.append("station_name=Traxx Soul");
			buf.newLine();
			buf.append("station_url=http://broadcast.infomaniak.net:80/traxx006-low.mp3");
			buf.newLine();

			buf.append("station_name=Chill");
			buf.newLine();
			buf.append("station_url=http://ice-the.musicradio.com:80/ChillMP3");
			buf.newLine();

			buf.append("station_name=Country Power(NL)");
			buf.newLine();
			buf.append("station_url=http://server-10.stream-server.nl:8300/");
			buf.newLine();



			//Absolute
			buf.append("station_name=Absolute 60s");
			buf.newLine();
			buf.append("station_url=http://stream.timlradio.co.uk/ABSOLUTE60SIRMP3?ats=1&aisGetOriginalStream=true");
			buf.newLine();

			buf.append("station_name=Absolute 70s");
			buf.newLine();
			buf.append("station_url=http://stream.timlradio.co.uk/ABSOLUTE70SIRMP3?ats=1&aisGetOriginalStream=true");
			buf.newLine();

			buf.append("station_name=Absolute 80s");
			buf.newLine();
			buf.append("station_url=http://stream.timlradio.co.uk/ABSOLUTE80SIRMP3?ats=1&aisGetOriginalStream=true");
			buf.newLine();

			buf.append("station_name=Absolute 90s");
			buf.newLine();
			buf.append("station_url=http://stream.timlradio.co.uk/ABSOLUTE90SIRMP3?ats=1&aisGetOriginalStream=true");
			buf.newLine();

			//BBC
			buf.append("station_name=BBC Radio 1");
			buf.newLine();
			buf.append("station_url=http://bbcmedia.ic.llnwd.net/stream/bbcmedia_intl_lc_radio1_p?s=1375013481&e=1375027881&h=b2bc221262942ce4ed5f58467399d1a4");
			buf.newLine();

			buf.append("station_name=BBC Radio 2");
			buf.newLine();
			buf.append("station_url=http://bbcmedia.ic.llnwd.net/stream/bbcmedia_intl_lc_radio2_p?s=1375018154&e=1375032554&h=607b172cd142e7b81a26994bfd313f93");
			buf.newLine();

			buf.append("station_name=BBC Radio 3");
			buf.newLine();
			buf.append("station_url=http://bbcmedia.ic.llnwd.net/stream/bbcmedia_intl_lc_radio3_p?s=1375013400&e=1375027800&h=2be823f448446cd0d4234f70b7b6260b");
			buf.newLine();

			buf.append("station_name=BBC Sports");
			buf.newLine();
			buf.append("station_url=http://bbcmedia.ic.llnwd.net/stream/bbcmedia_intl_lc_5sportxtra_p?s=1375013262&e=1375027662&h=6ef10f85607f8eb1ce24dd85e455e40c");
			buf.newLine();

			buf.append("station_name=BBC Music");
			buf.newLine();
			buf.append("station_url=http://bbcmedia.ic.llnwd.net/stream/bbcmedia_intl_lc_6music_p?s=1375013350&e=1375027750&h=635a5e9bce3447660ea4db92975ac23a");
			buf.newLine();


			//France
			buf.append("station_name=LeMouv(FR)");
			buf.newLine();
			buf.append("station_url=http://mp3.live.tv-radio.com/lemouv/all/lemouvhautdebit.mp3");
			buf.newLine();

			buf.append("station_name=FranceInter");
			buf.newLine();
			buf.append("station_url=http://mp3.live.tv-radio.com/franceinter/all/franceinterhautdebit.mp3");
			buf.newLine();

			//Czech
			buf.append("station_name=Radio Beat(CZ)");
			buf.newLine();
			buf.append("station_url=http://icecast2.play.cz/radiobeat128.mp3");
			buf.newLine();


			//Polish Rock
			buf.append("station_name=Polish Rock");
			buf.newLine();
			buf.append("station_url=http://antypl-01.eurozet.pl:8100/");
			buf.newLine();

			//Polish RnB
			buf.append("station_name=Polish RnB");
			buf.newLine();
			buf.append("station_url=http://planetarnb-01.eurozet.pl:8200/");
			buf.newLine();

			//Jazz
			buf.append("station_name=Polish Jazz");
			buf.newLine();
			buf.append("station_url=http://stream.radiojazz.fm:8000/radiojazzfm-hi.mp3");
			buf.newLine();


			buf.append("station_name=Polish Hits");
			buf.newLine();
			buf.append("station_url=http://poznan6.radio.pionier.net.pl:8000/eska-stream9-1.mp3");
			buf.newLine();


			buf.append("station_name=Russian Avto");
			buf.newLine();
			buf.append("station_url=http://81.19.85.204:80/auto128.mp3");
			buf.newLine();


			buf.append("station_name=Polish Country");
			buf.newLine();
			buf.append("station_url=http://91.121.116.107:7300/");
			buf.newLine();

			// Closing flushes the buffer; the lines above may not reach the file until this runs.
			buf.close();


		} catch (FileNotFoundException e) {
			//If an error occurs, report back
			launchErrorinRelevantActivity("Warning: An error occured in relation to the master settings file");
		} catch (IOException e) {
			//If an error occurs, report back
			launchErrorinRelevantActivity("Warning: An error occured in relation to the master settings file");
		} 

	}

	//Launches an error alert dialog with the given
	//text in the activity that this class is linked to
	private void launchErrorinRelevantActivity(String type_of_error){

		// The dialog is chosen by matching the activity's local class name. Renaming one of these
		// activities requires changing its string here. An activity not listed gets no dialog at
		// all.
		if("MainActivity".equals(linked_activity.getLocalClassName())){
			((MainActivity) linked_activity).LaunchErrorAlertDialog(type_of_error);
		}

		else if("SettingsActivityOne".equals(linked_activity.getLocalClassName())){
			((SettingsActivityOne) linked_activity).LaunchErrorAlertDialog(type_of_error);
		}

		else if("AccountActivity".equals(linked_activity.getLocalClassName())){
			((AccountActivity) linked_activity).LaunchErrorAlertDialog(type_of_error);
		}

		else if("SettingsActivityFour".equals(linked_activity.getLocalClassName())){
			((SettingsActivityFour) linked_activity).LaunchErrorAlertDialog(type_of_error);
		}
	}

}
