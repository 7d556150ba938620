package com.gmail.dohertkc.touchlisten;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Checked states are kept in a map keyed by list position, from 0 to the item count minus one, so
 * map and adapter items must stay in the same order.
 */
public class StreamListArrayAdapter extends ArrayAdapter<String> {
    // Activity object
    private Activity list_activity;
    // Stores the checked state from each stream in the list
    private HashMap<Integer, Boolean> checked_hash_map = new HashMap<Integer, Boolean>();

    // Constructor
    public StreamListArrayAdapter(Activity activity, Context context, int resource,
                              int textViewResourceId, List<String> objects)
    {
        // initialise our base class constructor
        super(context, resource, textViewResourceId, objects);
        // Save the link to the parent activity, so that I can inflate new elements at a later date
        list_activity = activity;
        // Initialise the checked state for each item to false and store in hash map
        for(int i=0;i<objects.size();i++)
           checked_hash_map.put(i, false);
        
        notifyDataSetChanged();
    }
    
    // A method which adds a checked entry for a newly inserted stream to the hash map
    public void insertNewStream(String stream_url, String stream_name){
    	// The next free key is the current map size, so the new stream is expected to have been
    	// added at the end of the adapter items, and it starts checked.
    	checked_hash_map.put(checked_hash_map.size(), true);
    	notifyDataSetChanged();
    }
    
    // A method which allows the checked state of an item in the hash map to be set to true in the hash map
    public void setChecked(String stream_name){
    	// Loop through all the adapter items and find matching stream name with what is in the preferences
     	for(int j = 0; j < this.getCount();j++){
     		if(this.getItem(j).equals(stream_name)){
     			// Check it
     			this.checked_hash_map.put(j, true);
     			// Break out of the loop
     			break;
     		}
    	}
    }

    // A method which allows the checked state of an item in the hash map to be toggled in the hash map
    public void toggleChecked(int position)
    {
        // The position must already have an entry; a missing one would fail when unboxed.
        if(checked_hash_map.get(position) == true)
            checked_hash_map.put(position, false);
        else
            checked_hash_map.put(position, true);

        // Notify the parent that the dataset has changed, so that it can update the chkbox display
        notifyDataSetChanged();
    }

    // A method for returning all the stream positions that have been checked
    public ArrayList<Integer> getCheckedItemPositions(){
        ArrayList<Integer> checkedItemPositions = new ArrayList<Integer>();

        // Walks keys 0 to size minus one, which relies on the keys being contiguous.
        for(int i = 0; i < checked_hash_map.size(); i++){
           if(checked_hash_map.get(i) == true)
               checkedItemPositions.add(i);
        }
        return checkedItemPositions;
    }

    // A method for returning all the stream names that have been checked
    public List<String> getCheckedItems()
    {
        List<String> checkedItems = new ArrayList<String>();

        for(int i= 0; i < checked_hash_map.size(); i++){
            // Each key is used as an adapter position, so item i must be the stream whose state is
            // stored at key i.
            if(checked_hash_map.get(i) == true)
                checkedItems.add(this.getItem(i));
        }
        return checkedItems;
    }

    public ArrayList<String> getAllItems()
    {
        ArrayList<String> allItems = new ArrayList<String>();

        for(int i=0; i<this.getCount();i++){
            allItems.add(this.getItem(i));
        }
        return allItems;
    }



    // A method for allowing a new view item to be created the list view adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // Rows are recycled while scrolling, so text, colour and check mark are all reset for the
        // new position.
        View row = convertView;

        // Null object check, as although the convert view passed to this method will initially be null, this method will be called multiple times (i.e. as the list is scrolled up and down)
        if(row == null){
            row = list_activity.getLayoutInflater().inflate(R.layout.streamlist_row,parent, false);
        }
        
        // Set the text for the text view
        CheckedTextView checked_text_view = (CheckedTextView) row.findViewById(R.id.ListRowText);
        checked_text_view.setText(this.getItem(position));
        
        LinearLayout stream_colour_image = (LinearLayout) row.findViewById(R.id.ListRowImageLayout);
        stream_colour_image.setBackgroundColor(TouchListenSettings.getInstance().getColourBasedOnStationName(this.getItem(position)));
        
        // Set the check mark for the checked text_view to on if this view item is in the checked ID list
        Boolean checked = checked_hash_map.get(position);
        if (checked != null) {
        	checked_text_view.setChecked(checked);
        }

        return row;
    }
}
