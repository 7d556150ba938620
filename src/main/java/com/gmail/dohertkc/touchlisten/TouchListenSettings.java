/*
 * Holds the app's shared settings: parallel lists of stream URLs and names, the index of the
 * current stream, on/off flags and layout weights for the on-screen controls, an interaction
 * mechanism with its timing, and the account name. Callers reach one shared instance through
 * getInstance, and initializeInstance must run before any stream-list method, because the lists
 * start null and clearVitalVariables sets them back to null. The linked activity supplies
 * resources for station colours and logos and is handed to AccountReaderWriter when loading or
 * saving. Stepping through streams wraps the current index around both ends of the URL list.
 */
package com.gmail.dohertkc.touchlisten;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;

import java.util.ArrayList;

public class TouchListenSettings extends Application {
    
    private int interaction_mechanism;
    private int mechanism_timing;
    /**
     * URLs and names are parallel lists: index i of each describes the same stream, and
     * current_stream_id indexes both.
     */
    private ArrayList<String> radio_stream_urls = null;
    private ArrayList<String> radio_stream_names = null;
    private int current_stream_id;
    private String current_account_name;
    /**
     * Source of resources for colours and logos and the argument given to AccountReaderWriter;
     * null after clearVitalVariables.
     */
    private Activity linked_activity = null;
    private AccountReaderWriter account_reader_writer;

    /**
     * Show/hide flags for each control, all true after initializeInstance; as Boolean objects they
     * are null before that.
     */
    private Boolean screen_button_state;
    private Boolean prev_button_state;
    private Boolean playpause_button_state;
    private Boolean next_button_state;
    private Boolean volume_buttons_state;

    /**
     * Layout weights, all 1.0 after initializeInstance and stored as given with no range check.
     */
    private float screen_button_weight;
    private float entire_control_weight;
    
    private float playpause_weight;
    private float goprev_weight;
    private float gonext_weight;
    private float volume_weight;
    private float top_control_weight;

    private static TouchListenSettings singleton;

    /**
     * Resets every setting to its default: all controls on, all weights 1.0, mechanism 1 with
     * timing 100, stream 0. Lists that already exist keep their entries, so streams added earlier
     * survive a second call; only null lists are replaced with empty ones.
     */
    public void initializeInstance(Activity linkedActivity) {

        this.linked_activity = linkedActivity;

        if (radio_stream_urls == null) {
            radio_stream_urls = new ArrayList<String>();
        }
        if (radio_stream_names == null) {
            radio_stream_names = new ArrayList<String>();
        }
        current_stream_id = 0;
        screen_button_state = true;
        prev_button_state = true;
        playpause_button_state = true;
        next_button_state = true;
        volume_buttons_state = true;

        screen_button_weight = 1.0f;
        entire_control_weight = 1.0f;

        playpause_weight = 1.0f;
        goprev_weight = 1.0f;
        gonext_weight = 1.0f;
        volume_weight = 1.0f;
        top_control_weight = 1.0f;
        
        interaction_mechanism = 1;
        mechanism_timing = 100;
    }

    /**
     * After this, every stream-list method throws NullPointerException until initializeInstance
     * creates new lists.
     */
    public void clearVitalVariables()
    {
        this.linked_activity = null;
        this.radio_stream_urls = null;
        this.radio_stream_names = null;
        this.current_stream_id = 0;
    }

    /**
     * Always builds a fresh reader-writer from whatever activity is linked at the time of the
     * call, then reads into this instance.
     */
    public void loadAccount()
    {
        account_reader_writer = new AccountReaderWriter(linked_activity);
        account_reader_writer.readAllSettings();
    }

    public void saveAccount()
    {
        // Reuses the reader-writer made by loadAccount when there is one, so it keeps the activity
        // it was built with even after setLinkedActivity.
        if (account_reader_writer == null) {
            account_reader_writer = new AccountReaderWriter(linked_activity);
        }
        account_reader_writer.writeAllSettingstoINI();
    }

    public void setLinkedActivity(Activity linkedActivity)
    {
        this.linked_activity = linkedActivity;
    }

    /**
     * Appends to both lists so their indexes stay aligned; addStreamName and addStreamUrl each
     * touch one list only and need to be paired to keep that alignment.
     */
    public void addStream(String stream_url, String stream_name )
    {
        this.radio_stream_urls.add(stream_url);
        this.radio_stream_names.add(stream_name);
    }
    public void addStreamName(String stream_name )
    {
        this.radio_stream_names.add(stream_name);
    }
    public void addStreamUrl(String stream_url )
    {
        this.radio_stream_urls.add(stream_url);
    }

    /**
     * Creates the shared instance on first call and returns that same one afterwards; until
     * initializeInstance runs, its lists and flags are null and its weights are 0.
     */
    public static TouchListenSettings getInstance(){
        if(singleton == null){
            singleton = new TouchListenSettings();
        }

        return singleton;
    }

    /**
     * Counts URLs only, so this is the stream count only while both lists have the same length.
     */
    public int getNumStreams()
    {
        return this.radio_stream_urls.size();
    }

    /**
     * Returns the live list, not a copy, so a caller's changes change the stored names.
     */
    public ArrayList<String> getRadioStreamNames()
    {
        return this.radio_stream_names;
    }

    public ArrayList<String>  getRadioStreamURLs()
    {
        return this.radio_stream_urls;
    }

    /**
     * No range check; an id outside the lists makes getStreamUrl, getStreamName and
     * getCurrentStreamName throw IndexOutOfBoundsException.
     */
    public void setStreamID(int id) {
        this.current_stream_id = id;
    }
    
    public int getStreamID() {
        return this.current_stream_id;
    }

    public String getStreamUrl(int stream_id) {
        return this.radio_stream_urls.get(stream_id);
    }

    public String getStreamName(int stream_id) {
        return this.radio_stream_names.get(stream_id);
    }

    /**
     * Copies into the existing list instead of keeping new_urls, so later edits to the caller's
     * list do not reach the settings. Passing the list from getRadioStreamURLs itself clears it
     * first and leaves it empty.
     */
    public void setStreamUrls(ArrayList<String> new_urls) {
        this.radio_stream_urls.clear();
        this.radio_stream_urls.addAll(new_urls);
    }

    public void setStreamNames(ArrayList<String> new_names) {
        this.radio_stream_names.clear();
        this.radio_stream_names.addAll(new_names);
    }

    /**
     * Uses the names list with the index also used for URLs, relying on the two lists being
     * parallel.
     */
    public String getCurrentStreamName() {
        return this.radio_stream_names.get( this.current_stream_id );
    }

    public void setScreenButtonState(Boolean state)
    {
        this.screen_button_state = state;
    }

    public void setPrevButtonState(Boolean state)
    {
        this.prev_button_state = state;
    }

    public void setPlayPauseButtonState(Boolean state)
    {
        this.playpause_button_state = state;
    }

    public void setNextButtonState(Boolean state)
    {
        this.next_button_state = state;
    }

    public void setVolumeButtonState(Boolean state)
    {
        this.volume_buttons_state = state;
    }

    public Boolean getScreenButtonState()
    {
        return this.screen_button_state;
    }

    public Boolean getPrevButtonState()
    {
        return this.prev_button_state;
    }

    public Boolean getPlayPauseButtonState()
    {
        return this.playpause_button_state;
    }

    public Boolean getNextButtonState()
    {
        return this.next_button_state;
    }

    public Boolean getVolumeButtonState()
    {
        return this.volume_buttons_state;
    }
    
    public void setScreenButtonWeight(float weight)
    {
        this.screen_button_weight = weight;
    }

    public void setEntireControlWeight(float weight)
    {
        this.entire_control_weight = weight;
    }
    
    public void setPlayPauseWeight(float weight)
    {
        this.playpause_weight = weight;
    }

    public void setPrevWeight(float weight)
    {
        this.goprev_weight = weight;
    }

    public void setNextWeight(float weight)
    {
        this.gonext_weight = weight;
    }

    public void setVolumeWeight(float weight)
    {
        this.volume_weight = weight;
    }

    public void setTopControlWeight(float weight)
    {
        this.top_control_weight = weight;
    }
    
    public float getScreenButtonWeight()
    {
        return this.screen_button_weight;
    }

    public float getEntireControlWeight()
    {
        return this.entire_control_weight;
    }
    
    
    public float getPlayPauseWeight()
    {
        return this.playpause_weight;
    }

    public float getPrevWeight()
    {
        return this.goprev_weight;
    }

    public float getNextWeight()
    {
        return this.gonext_weight;
    }

    public float getVolumeWeight()
    {
        return this.volume_weight;
    }

    public float getTopControlWeight()
    {
        return this.top_control_weight;
    }

    public int getInteractionMechanism()
    {
        return this.interaction_mechanism;
    }
    
    public void setInteractionMechanism(int mechanism)
    {
        this.interaction_mechanism = mechanism;
    }
    
    public int getMechanismTiming()
    {
        return this.mechanism_timing;
    }

    public void setMechanismTiming(int timing)
    {
        this.mechanism_timing = timing;
    }

    public void setAccountName(String account)
    {
        this.current_account_name = account;
    }

    public String getAccountName()
    {
        return this.current_account_name;
    }

    /**
     * Moves to the next stream and wraps to 0 after the last: with three URLs the id goes 0, 1, 2,
     * then back to 0.
     */
    public void increaseStreamNumber()
    {
        if ( this.current_stream_id < (this.radio_stream_urls.size() - 1)) {
            this.current_stream_id++;
        }
        else
        {
            this.current_stream_id = 0;
        }
    }
    /**
     * Moves back and wraps from 0 to the last index: with three URLs, 0 becomes 2.
     */
    public void decreaseStreamNumber()
    {
        if ( this.current_stream_id == 0)
        {
            this.current_stream_id =  this.radio_stream_urls.size() - 1;
        }
        else
        {
            this.current_stream_id--;
        }
    }

    /**
     * Returns a fixed resource colour for nine known station names and otherwise derives one from
     * the name's first three characters, so an unknown name must be at least three characters long
     * for charAt to succeed.
     */
    public int getColourBasedOnStationName(String radio_stream_name)
    {
        // Only a starting value; every branch below overwrites it.
        int resultant_colour = Color.BLACK;

        // Exact, case-sensitive match; a name that differs in case or spacing falls through to the
        // derived colour.
        if ( radio_stream_name.equals("RTE Radio1"))
        {
            resultant_colour = linked_activity.getResources().getColor(R.color.col_radio1);
        } else if ( radio_stream_name.equals("RTE 2FM"))
        {
            resultant_colour = linked_activity.getResources().getColor(R.color.col_2fm);
        } else if ( radio_stream_name.equals("RTE Raidio Na Gaeltachta"))
        {
            resultant_colour = linked_activity.getResources().getColor(R.color.col_rnag);
        } else if ( radio_stream_name.equals("RTE Lyric"))
        {
            resultant_colour = linked_activity.getResources().getColor(R.color.col_lyric);
        } else if ( radio_stream_name.equals("RTE Junior"))
        {
            resultant_colour = linked_activity.getResources().getColor(R.color.col_junior);
        } else if ( radio_stream_name.equals("RTE Pulse"))
        {
            resultant_colour = linked_activity.getResources().getColor(R.color.col_pulse);
        } else if ( radio_stream_name.equals("RTE 2XM"))
        {
            resultant_colour = linked_activity.getResources().getColor(R.color.col_2xm);
        } else if ( radio_stream_name.equals("RTE Gold"))
        {
            resultant_colour = linked_activity.getResources().getColor(R.color.col_gold);
        } else if ( radio_stream_name.equals("RTE Radio1 Extra"))
        {
            resultant_colour = linked_activity.getResources().getColor(R.color.col_radio1extra);
        } else {
            // Upper-cases the first three characters; anything outside A to Z, such as a digit or
            // space, then counts as Z.
            char char_one = Character.toUpperCase(radio_stream_name.charAt(0));
            char char_two = Character.toUpperCase(radio_stream_name.charAt(1));
            char char_three = Character.toUpperCase(radio_stream_name.charAt(2));
            // Each letter is scaled by 12, 7 and 1 and wrapped at 180, 250 and 220 for red, green
            // and blue. For "abc", A=65 gives red 780 mod 180 = 60, B=66 gives green 462 mod 250 =
            // 212, C=67 gives blue 67, so the colour is argb(255, 60, 212, 67); a Z (90) in first
            // place gives red 1080 mod 180 = 0.
            if ((char_one < 'A') || (char_one > 'Z'))
            {
                char_one = 'Z';
            }
            if ((char_two < 'A') || (char_two > 'Z'))
            {
                char_two = 'Z';
            }
            if ((char_three < 'A') || (char_three > 'Z'))
            {
                char_three = 'Z';
            }

            //To make sure that the colour isn't too light on the white background
            //we only allow the red and blue values to go up to 180 and 220 respectively
            resultant_colour = Color.argb(255, ((char_one * 12) % 180), ((char_two *  7) % 250), ((char_three * 1) % 220));
        }
        return resultant_colour;
    }

    /**
     * Looks up, in the linked activity's package, the drawable named for each of the nine known
     * stations; any other name returns -1. Since getIdentifier returns 0 when no drawable has the
     * name, callers can receive either -1 or 0 for a missing logo.
     */
    public int getLogoBasedOnStationName(String radio_station_name) {

        if (radio_station_name.equals("RTE Radio1")) {
            return linked_activity.getResources().getIdentifier("img_radio1", "drawable", linked_activity.getPackageName());
        } else if (radio_station_name.equals("RTE 2FM")) {
            return linked_activity.getResources().getIdentifier("img_2fm", "drawable", linked_activity.getPackageName());
        } else if (radio_station_name.equals("RTE Raidio Na Gaeltachta")) {
            return linked_activity.getResources().getIdentifier("img_rnag", "drawable", linked_activity.getPackageName());
        } else if (radio_station_name.equals("RTE Lyric")) {
            return linked_activity.getResources().getIdentifier("img_lyric", "drawable", linked_activity.getPackageName());
        } else if (radio_station_name.equals("RTE Junior")) {
            return linked_activity.getResources().getIdentifier("img_junior", "drawable", linked_activity.getPackageName());
        } else if (radio_station_name.equals("RTE Pulse")) {
            return linked_activity.getResources().getIdentifier("img_pulse", "drawable", linked_activity.getPackageName());
        } else if (radio_station_name.equals("RTE 2XM")) {
            return linked_activity.getResources().getIdentifier("img_2xm", "drawable", linked_activity.getPackageName());
        } else if (radio_station_name.equals("RTE Gold")) {
            return linked_activity.getResources().getIdentifier("img_gold", "drawable", linked_activity.getPackageName());
        } else if (radio_station_name.equals("RTE Radio1 Extra")) {
            return linked_activity.getResources().getIdentifier("img_radio1extra", "drawable", linked_activity.getPackageName());
        } else {
            return -1;
        }
    }
}
