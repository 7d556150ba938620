/*
 * Lets the user pick one of five interaction modes stored in the TouchListenSettings singleton,
 * tune the timing that modes 2 to 4 use, and try the choice on a copy of the player controls.
 * onCreate reads the settings to show only the enabled controls, collects them in
 * activated_buttons in a fixed order, sizes the panels from stored weights and calls
 * setUpTouchMode, which installs the listeners for the current mode. Modes 2 to 4 move a shared
 * 1-based cursor, num_clicks, from tap or hold events on the inset layout and from Runnables
 * posted to static Handlers. The cursor moves focus through activated_buttons, and a final
 * performClick flashes the chosen button. Every change of mode or timing calls setUpTouchMode
 * again, which resets colours and the play/pause icon, while the corner buttons and the back key
 * either save the account and open the main screen or go back to an earlier settings screen.
 */
package com.gmail.dohertkc.touchlisten;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class SettingsActivityFour extends Activity {

    /**
     * Tracks which icon the play/pause button shows: true while the pause icon is shown, false
     * after a click has switched it to the play icon. It is saved and restored across recreation.
     */
    private Boolean play_pause_tracker;
    SeekBar seek_bar_one;
    SeekBar seek_bar_two;
    SeekBar seek_bar_three;
    /**
     * Time in milliseconds of the last tap in mode 2; a new tap continues the sequence only if it
     * comes less than the mechanism timing after this one.
     */
    private long last_touch_time;
    /**
     * Enabled preview buttons in the order onCreate adds them: screen, previous, play/pause, next,
     * volume down, volume up. Modes 2 to 4 move focus through this list, so its order is the
     * cycling order. It needs at least one entry before any of those modes runs, since index
     * num_clicks - 1 is read from it.
     */
    private ArrayList<ImageButton> activated_buttons;
    /**
     * 1-based position of the focused entry in activated_buttons during a mode 2, 3 or 4 sequence;
     * 0 means no sequence is in progress. Example: with three buttons, num_clicks 2 points at the
     * second.
     */
    private int num_clicks;
    /**
     * Runs clickTrackingRunner for mode 2. It is static and so shared by every instance; onDestroy
     * removes this activity's runner from it.
     */
    private static Handler clickHandler = new Handler(){};
    /**
     * Runs the hold runners for modes 3 and 4, which repost themselves until the finger is lifted.
     */
    private static Handler touchHandler = new Handler();
    private DisplayMetrics displaymetrics ;
    private ImageView button_image;
    /**
     * True while the account error dialog is showing; it is saved in the bundle and checked on
     * restore and on resume so the dialog comes back after recreation.
     */
    private Boolean error_dialog_shown = false;
    /**
     * Built on the first call to LaunchErrorAlertDialog and reused by later calls; dismissed in
     * onDestroy.
     */
    private Dialog media_alert_dialog = null;
    private RadioGroup options_radiogroup;
    private RadioButton option_zero_radiobutton;
    private RadioButton option_one_radiobutton;
    private RadioButton option_two_radiobutton;
    private RadioButton option_three_radiobutton;
    private RadioButton option_four_radiobutton;
    private SeekBar timing_seek_bar;
    private LinearLayout top_control_layout;
    private TextView screen_text;
    private TextView seekbar_text;
    private LinearLayout seekbar_legend_text;
    private LinearLayout entire_control_layout;
    private LinearLayout screen_button_layout;
    private LinearLayout volume_layout;
    private LinearLayout inset_screen_layout;
    private LinearLayout playpause_layout;
    private LinearLayout goprev_layout;
    private LinearLayout gonext_layout;
    private ImageButton screen_button;
    private ImageButton prev_button;
    private ImageButton playpause_button;
    private ImageButton next_button;
    private ImageButton volume_down_button;
    private ImageButton volume_up_button;
    /**
     * Milliseconds a clicked button stays green before imageButtonColourStateRunner puts the
     * normal colours back.
     */
    private int button_colour_state_time = 300;
    /**
     * Shared handler that runs the colour reset after each preview click.
     */
    private static Handler imageButtonColourStateHandler = new Handler(){};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_four_settings);

        // Registers this activity with the settings singleton before any setting is read.
        TouchListenSettings.getInstance().setLinkedActivity(this);

        options_radiogroup = (RadioGroup)findViewById(R.id.TouchOptionsRadioGroup);
        option_zero_radiobutton = (RadioButton)findViewById(R.id.TouchOptionsZero);
        option_one_radiobutton = (RadioButton)findViewById(R.id.TouchOptionsOne);
        option_two_radiobutton = (RadioButton)findViewById(R.id.TouchOptionsTwo);
        option_three_radiobutton = (RadioButton)findViewById(R.id.TouchOptionsThree);
        option_four_radiobutton = (RadioButton)findViewById(R.id.TouchOptionsFour);

        timing_seek_bar = (SeekBar)findViewById(R.id.TouchSeekBar);
        seekbar_text = (TextView)findViewById(R.id.SeekBarText);
        seekbar_legend_text = (LinearLayout)findViewById(R.id.SeekBarLegendTextLayout);

        // Selects the saved mode's radio button before the change listener is attached, so this
        // first check neither writes the mode back nor calls setUpTouchMode. Modes 0 and 1 use no
        // timing, so the seek bar, its label and its legend are hidden for them.
        if (TouchListenSettings.getInstance().getInteractionMechanism() == 0)
        {
            options_radiogroup.check(R.id.TouchOptionsZero);
            seekbar_text.setVisibility(View.GONE);
            timing_seek_bar.setVisibility(View.GONE);
            seekbar_legend_text.setVisibility(View.GONE);
        }
        else if (TouchListenSettings.getInstance().getInteractionMechanism() == 1)
        {
            options_radiogroup.check(R.id.TouchOptionsOne);
            seekbar_text.setVisibility(View.GONE);
            timing_seek_bar.setVisibility(View.GONE);
            seekbar_legend_text.setVisibility(View.GONE);
        }
        else if (TouchListenSettings.getInstance().getInteractionMechanism() == 2)
        {
            options_radiogroup.check(R.id.TouchOptionsTwo);
        }
        if (TouchListenSettings.getInstance().getInteractionMechanism() == 3)
        {
            options_radiogroup.check(R.id.TouchOptionsThree);
        }
        else if (TouchListenSettings.getInstance().getInteractionMechanism() == 4)
        {
            options_radiogroup.check(R.id.TouchOptionsFour);
        }

        // Each choice stores the new mode, shows the timing controls only for modes 2 to 4 with a
        // label saying what the timing means in that mode, and rebuilds the touch handling through
        // setUpTouchMode.
        options_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                if (id == option_zero_radiobutton.getId())
                {
                    TouchListenSettings.getInstance().setInteractionMechanism(0);
                    seekbar_text.setVisibility(View.GONE);
                    timing_seek_bar.setVisibility(View.GONE);
                    seekbar_legend_text.setVisibility(View.GONE);
                    setUpTouchMode();
                }
                else if (id == option_one_radiobutton.getId())
                {
                    TouchListenSettings.getInstance().setInteractionMechanism(1);
                    seekbar_text.setVisibility(View.GONE);
                    timing_seek_bar.setVisibility(View.GONE);
                    seekbar_legend_text.setVisibility(View.GONE);
                    setUpTouchMode();
                }
                else if (id == option_two_radiobutton.getId())
                {
                    TouchListenSettings.getInstance().setInteractionMechanism(2);
                    seekbar_text.setVisibility(View.VISIBLE);
                    timing_seek_bar.setVisibility(View.VISIBLE);
                    seekbar_legend_text.setVisibility(View.VISIBLE);
                    seekbar_text.setText("Maximum Time Between Clicks");
                    setUpTouchMode();

                }
                else if (id == option_three_radiobutton.getId())
                {
                    TouchListenSettings.getInstance().setInteractionMechanism(3);
                    seekbar_text.setVisibility(View.VISIBLE);
                    timing_seek_bar.setVisibility(View.VISIBLE);
                    seekbar_legend_text.setVisibility(View.VISIBLE);
                    seekbar_text.setText("Time Before Refocusing on the Next Button");
                    setUpTouchMode();

                }
                else if (id == option_four_radiobutton.getId())
                {
                    TouchListenSettings.getInstance().setInteractionMechanism(4);
                    seekbar_text.setVisibility(View.VISIBLE);
                    timing_seek_bar.setVisibility(View.VISIBLE);
                    seekbar_legend_text.setVisibility(View.VISIBLE);
                    seekbar_text.setText("Speed of Alternation");
                    setUpTouchMode();




                }
            }

        });

        // The bar's range of 0 to 1800 maps to timings of 200 to 2000 ms through an offset of 200.
        // Example: a stored timing of 700 ms puts the bar at 500. The progress is set before the
        // listener is attached, so nothing is written back here.
        timing_seek_bar.setMax(1800);
        timing_seek_bar.setProgress(TouchListenSettings.getInstance().getMechanismTiming() - 200);

        timing_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Fires for every progress change, including each step of a drag, and each one
                // rebuilds the current mode with the new timing. Example: progress 1300 stores
                // 1500 ms.
                TouchListenSettings.getInstance().setMechanismTiming(progress + 200);
                setUpTouchMode();


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same value that clickTrackingRunner writes when a mode 2 sequence ends.
        last_touch_time = -TouchListenSettings.getInstance().getMechanismTiming();
        num_clicks = 0;

        // These weight-1 layout params are replaced further down by params built from the stored
        // weights.
        screen_button_layout = (LinearLayout)findViewById(R.id.RadioScreenLayout);
        screen_button_layout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1
        ));

        top_control_layout = (LinearLayout)findViewById(R.id.TopControlPanelLayout);
        top_control_layout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1
        ));

        volume_layout = (LinearLayout)findViewById(R.id.BottomControlPanelLayout);
        volume_layout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1
        ));




        inset_screen_layout = (LinearLayout)findViewById(R.id.InScreenCopyLayout);
        playpause_layout = (LinearLayout)findViewById(R.id.PlayPauseButtonLayout);
        goprev_layout = (LinearLayout)findViewById(R.id.GoPrevButtonLayout);
        gonext_layout = (LinearLayout)findViewById(R.id.GoNextButtonLayout);
        entire_control_layout = (LinearLayout)findViewById(R.id.EntireControlPanelLayout);
        screen_text = (TextView)findViewById(R.id.FullScreenButtonText);

        // Each enabled control is appended in turn below, which fixes the cycling order for modes
        // 2 to 4. Disabled controls are hidden with GONE and left out of the list.
        activated_buttons = new ArrayList<ImageButton>();
        screen_button = (ImageButton)findViewById(R.id.FullScreenButton);
        prev_button = (ImageButton)findViewById(R.id.GoPrevButton);
        playpause_button = (ImageButton)findViewById(R.id.PlayPauseButton);
        next_button = (ImageButton)findViewById(R.id.GoNextButton);
        volume_up_button = (ImageButton)findViewById(R.id.VolumeUpButton);
        volume_down_button = (ImageButton)findViewById(R.id.VolumeDownButton);



        if (!TouchListenSettings.getInstance().getScreenButtonState()) // Control if full screen button is active
        {
            screen_button_layout.setVisibility(View.GONE);

            screen_button.setFocusable(false);
            screen_button.setFocusableInTouchMode(false);
        }
        else
        {
            // A click turns the button green and posts the colour reset after
            // button_colour_state_time, so each click shows as a 300 ms flash.
            screen_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setBackgroundColor(getResources().getColor(R.color.NRH_green));

                    // Revert the button colours after a short delay
                    imageButtonColourStateHandler.postDelayed(imageButtonColourStateRunner,button_colour_state_time);
                }
            });

            // Focus is shown in blue. Losing focus puts back the current station's colour, the
            // same one restoreLayout uses, rather than the gray of the other buttons.
            screen_button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        v.setBackgroundColor(getResources().getColor(R.color.NRH_blue));
                    else
                        v.setBackgroundColor(TouchListenSettings.getInstance().getColourBasedOnStationName(TouchListenSettings.getInstance().getCurrentStreamName()));
                }
            });

            screen_button.setClickable(true);

            activated_buttons.add(screen_button);
        }

        if (!TouchListenSettings.getInstance().getPrevButtonState()) // Control if the prev button is active
        {
            goprev_layout.setVisibility(View.GONE);

            prev_button.setFocusable(false);
            prev_button.setFocusableInTouchMode(false);

            // Called from each disabled branch of the top row. It hides the row only once
            // previous, play/pause and next are all disabled, and calling it again changes
            // nothing.
            removeControlLayoutifNecessary();


        }
        else
        {
            prev_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setBackgroundColor(getResources().getColor(R.color.NRH_green));

                    // Revert the button colours after a short delay
                    imageButtonColourStateHandler.postDelayed(imageButtonColourStateRunner,button_colour_state_time);
                }
            });

            prev_button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        v.setBackgroundColor(getResources().getColor(R.color.NRH_blue));
                    else
                        v.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
                }
            });

            prev_button.setClickable(true);
            activated_buttons.add(prev_button);
        }

        play_pause_tracker = true;

        if (!TouchListenSettings.getInstance().getPlayPauseButtonState()) // Control if the play pause button is active
        {
            playpause_layout.setVisibility(View.GONE);

            playpause_button.setFocusable(false);
            playpause_button.setFocusableInTouchMode(false);

            removeControlLayoutifNecessary();
        }
        else
        {
            // Switches between the play and pause icons on each click, with the same green flash
            // as the other buttons; play_pause_tracker records which icon is now shown.
            playpause_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (play_pause_tracker)
                    {
                        playpause_button.setBackgroundColor(getResources().getColor(R.color.NRH_green));
                        playpause_button.setImageResource(R.drawable.play_symbol);

                        // Revert the button colours after a short delay
                        imageButtonColourStateHandler.postDelayed(imageButtonColourStateRunner,button_colour_state_time);

                        play_pause_tracker = !play_pause_tracker;}
                    else
                    {
                        playpause_button.setBackgroundColor(getResources().getColor(R.color.NRH_green));
                        playpause_button.setImageResource(R.drawable.pause_symbol);

                        // Revert the button colours after a short delay
                        imageButtonColourStateHandler.postDelayed(imageButtonColourStateRunner,button_colour_state_time);

                        play_pause_tracker = !play_pause_tracker;
                    }
                }
            });

            playpause_button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        v.setBackgroundColor(getResources().getColor(R.color.NRH_blue));
                    else
                        v.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
                }
            });

            playpause_button.setClickable(true);
            activated_buttons.add(playpause_button);
        }

        if (!TouchListenSettings.getInstance().getNextButtonState()) // Control if the next button is active
        {
            gonext_layout.setVisibility(View.GONE);

            next_button.setFocusable(false);
            next_button.setFocusableInTouchMode(false);

            removeControlLayoutifNecessary();
        }
        else
        {
            next_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setBackgroundColor(getResources().getColor(R.color.NRH_green));

                    // Revert the button colours after a short delay
                    imageButtonColourStateHandler.postDelayed(imageButtonColourStateRunner,button_colour_state_time);
                }
            });

            next_button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        v.setBackgroundColor(getResources().getColor(R.color.NRH_blue));
                    else
                        v.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
                }
            });

            next_button.setClickable(true);
            activated_buttons.add(next_button);
        }

        if (!TouchListenSettings.getInstance().getVolumeButtonState()) // Control if the volume buttons are active
        {
            volume_layout.setVisibility(View.GONE);

            volume_down_button.setFocusable(false);
            volume_down_button.setFocusableInTouchMode(false);

            volume_up_button.setFocusable(false);
            volume_up_button.setFocusableInTouchMode(false);

        }
        else
        {
            // One setting controls both volume buttons, so enabling it adds two entries to
            // activated_buttons, down before up.
            volume_down_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setBackgroundColor(getResources().getColor(R.color.NRH_green));

                    // Revert the button colours after a short delay
                    imageButtonColourStateHandler.postDelayed(imageButtonColourStateRunner,button_colour_state_time);
                }
            });

            volume_down_button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        v.setBackgroundColor(getResources().getColor(R.color.NRH_blue));
                    else
                        v.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
                }
            });

            volume_down_button.setClickable(true);
            activated_buttons.add(volume_down_button);

            volume_up_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setBackgroundColor(getResources().getColor(R.color.NRH_green));

                    // Revert the button colours after a short delay
                    imageButtonColourStateHandler.postDelayed(imageButtonColourStateRunner,button_colour_state_time);
                }
            });

            volume_up_button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        v.setBackgroundColor(getResources().getColor(R.color.NRH_blue));
                    else
                        v.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
                }
            });

            volume_up_button.setClickable(true);
            activated_buttons.add(volume_up_button);
        }

        // Each panel gets zero size along its parent's axis and a stored weight, so sibling panels
        // share the free space in proportion to their weights. Example: weights 2 and 1 give two
        // thirds and one third.
        screen_button_layout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                TouchListenSettings.getInstance().getScreenButtonWeight()
        ));

        entire_control_layout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                TouchListenSettings.getInstance().getEntireControlWeight()
        ));

        // Play/pause, previous and next use width 0 instead, so they split their row horizontally
        // by their weights.
        playpause_layout.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                TouchListenSettings.getInstance().getPlayPauseWeight()
        ));

        goprev_layout.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                TouchListenSettings.getInstance().getPrevWeight()
        ));

        gonext_layout.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                TouchListenSettings.getInstance().getNextWeight()
        ));

        volume_layout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                TouchListenSettings.getInstance().getVolumeWeight()
        ));

        top_control_layout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                TouchListenSettings.getInstance().getTopControlWeight()
        ));

        displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        button_image = (ImageView)findViewById(R.id.ButtonImage);

        // The inset preview is half the screen in each direction. Example: a 1080 x 1920 display
        // gives a 540 x 960 layout.
        int new_width = (int)(0.5*displaymetrics.widthPixels);
        int new_height = (int)(0.5*displaymetrics.heightPixels);
        inset_screen_layout.setLayoutParams(new LinearLayout.LayoutParams(new_width, new_height));

        // setUpTouchMode already ends by calling restoreLayout, setting the pause icon and
        // focusing the inset layout; the three steps below apply the same state again.
        setUpTouchMode(); // Controls the various control mechanisms

        restoreLayout();

        playpause_button.setImageResource(R.drawable.pause_symbol);

        inset_screen_layout.requestFocus();



        // The following are to control what happens when each of the corner buttons are clicked
        ImageButton next_button = (ImageButton)findViewById(R.id.NextButton);
        // The next_button declared just above is a local for the corner button with its own id,
        // and it hides the field of the same name for the rest of onCreate. The account is saved
        // before the main screen is opened.
        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Do the following before finishing
                TouchListenSettings.getInstance().saveAccount();
                Intent intent = new Intent(SettingsActivityFour.this, MainActivity.class); // Go to main activity
                startActivity(intent);
                finish();
            }
        });

        // This local also hides the prev_button field for the rest of onCreate; restoreLayout and
        // the runners still use the fields.
        ImageButton prev_button = (ImageButton)findViewById(R.id.PrevButton);
        prev_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts enabled settings, not buttons: the volume setting counts once although it
                // adds two buttons. Exactly one enabled control goes back to the second settings
                // screen and any other count goes to the third. Example: only volume enabled gives
                // 1 and opens SettingsActivityTwo.
                int num_buttons = 0;
                if (TouchListenSettings.getInstance().getScreenButtonState())
                    num_buttons++;
                if (TouchListenSettings.getInstance().getPrevButtonState())
                    num_buttons++;
                if (TouchListenSettings.getInstance().getPlayPauseButtonState())
                    num_buttons++;
                if (TouchListenSettings.getInstance().getNextButtonState())
                    num_buttons++;

                if (TouchListenSettings.getInstance().getVolumeButtonState())
                    num_buttons++;
                if (num_buttons == 1)
                {
                    Intent intent = new Intent(SettingsActivityFour.this, SettingsActivityTwo.class); // Go to the second settings screen
                    startActivity(intent);
                    finish();
                }
                else
                {
                    Intent intent = new Intent(SettingsActivityFour.this, SettingsActivityThree.class); // Go to the third settings screen
                    startActivity(intent);
                    finish();
                }
            }
        });


    }

    /**
     * Hides the whole top control row when none of previous, play/pause or next is enabled; the
     * screen and volume settings play no part in this.
     */
    private void removeControlLayoutifNecessary()
    {
        if (!(TouchListenSettings.getInstance().getPrevButtonState() || TouchListenSettings.getInstance().getPlayPauseButtonState() ||TouchListenSettings.getInstance().getNextButtonState()))
        {
            top_control_layout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the icon flag and the dialog flag so onRestoreInstanceState can rebuild both
        // after recreation.
        outState.putBoolean("PlayState",play_pause_tracker);
        outState.putBoolean("ErrorDialogState", error_dialog_shown);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        error_dialog_shown = savedInstanceState.getBoolean("ErrorDialogState");
        // getBoolean returns false for a missing key, so a bundle without these keys brings back
        // the play icon and no dialog.
        play_pause_tracker = savedInstanceState.getBoolean("PlayState");


        // Applies the icon that matches the saved flag, overriding the pause icon that onCreate
        // set.
        if (play_pause_tracker)
        {
            playpause_button.setImageResource(R.drawable.pause_symbol);
        }
        else
        {
            playpause_button.setImageResource(R.drawable.play_symbol);
        }

        // This runs before onResume, which also shows the dialog again when the flag is set. The
        // dialog is built once and cached, so the second call only shows the same dialog again.
        if (error_dialog_shown)
        {
            LaunchErrorAlertDialog("Warning: An error occured in relation to the account settings file");
        }
    }

    /**
     * Puts the preview back to its idle look: logo or stream name in the screen area, every
     * control button gray and the screen button in the current station's colour.
     */
    private void restoreLayout()
    {

        // Example: a display 1920 pixels high caps the image at 1344 pixels.
        button_image.setMaxHeight((int) (displaymetrics.heightPixels * 0.7));


        // A result of -1 means there is no logo for the station, so the stream name is shown as
        // text instead, scaled by the screen button weight. Example: weight 2 doubles the
        // giant_text size.
        if (TouchListenSettings.getInstance().getLogoBasedOnStationName(TouchListenSettings.getInstance().getCurrentStreamName()) != -1) {

            button_image.setImageResource(TouchListenSettings.getInstance().getLogoBasedOnStationName(TouchListenSettings.getInstance().getCurrentStreamName()));
        }
        else
        {
            screen_text.setText(TouchListenSettings.getInstance().getCurrentStreamName());
            screen_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.giant_text) * TouchListenSettings.getInstance().getScreenButtonWeight());
        }

        prev_button.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
        playpause_button.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
        next_button.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
        volume_up_button.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
        volume_down_button.setBackgroundColor(getResources().getColor(R.color.NRH_gray));

        screen_button.setBackgroundColor(TouchListenSettings.getInstance().getColourBasedOnStationName(TouchListenSettings.getInstance().getCurrentStreamName()));
    }

    @Override
    protected void onDestroy() {

        if (media_alert_dialog != null) // Make sure media_alert_dialog is dismissed when the activity is destroyed
            media_alert_dialog.dismiss();
        // Pending taps and holds end with the activity too
        clickHandler.removeCallbacks(clickTrackingRunner);
        touchHandler.removeCallbacks(touchTrackingRunner);
        touchHandler.removeCallbacks(touchTrackingRunnerforInteractionMechanismThree);

        super.onDestroy();
    }

    /**
     * Installs the input handling for the current mode. It runs from onCreate and on every change
     * of mode or timing, and each time it replaces the inset layout's touch listener (modes 0 and
     * 1 clear it).
     */
    private void setUpTouchMode()
    {
        // In modes 0 and 1 the buttons take taps directly and are not focusable in touch mode. In
        // these modes the timing bar is hidden, and the inset layout keeps no listener of modes
        // 2, 3 or 4.
        if ((TouchListenSettings.getInstance().getInteractionMechanism() == 0) || (TouchListenSettings.getInstance().getInteractionMechanism() == 1))
        {
            inset_screen_layout.setOnClickListener(null);
            inset_screen_layout.setOnTouchListener(null);

            screen_button.setClickable(true);
            prev_button.setClickable(true);
            playpause_button.setClickable(true);
            next_button.setClickable(true);
            volume_up_button.setClickable(true);
            volume_down_button.setClickable(true);

            screen_button.setFocusableInTouchMode(false);
            prev_button.setFocusableInTouchMode(false);
            playpause_button.setFocusableInTouchMode(false);
            next_button.setFocusableInTouchMode(false);
            volume_up_button.setFocusableInTouchMode(false);
            volume_down_button.setFocusableInTouchMode(false);
        }
        else if (TouchListenSettings.getInstance().getInteractionMechanism() == 2)
        {
            // Mode 2: taps anywhere on the inset layout step focus through activated_buttons. When
            // no further tap comes within the mechanism timing, clickTrackingRunner clicks the
            // focused button.
            View.OnClickListener ClickAnywhereListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long this_touch_time = System.currentTimeMillis();

                    // The first tap starts a sequence on the first button, and the inset layout
                    // stays unfocusable until clickTrackingRunner makes it focusable again.
                    if (num_clicks == 0)
                    {
                        num_clicks++;

                        activated_buttons.get(num_clicks - 1).requestFocus();
                        inset_screen_layout.setFocusable(false);

                        inset_screen_layout.setFocusableInTouchMode(false);
                        // Removing before posting keeps exactly one runner pending, so the timeout
                        // always counts from the latest counted tap.
                        clickHandler.removeCallbacks(clickTrackingRunner);
                        clickHandler.postDelayed(clickTrackingRunner, TouchListenSettings.getInstance().getMechanismTiming());
                    }
                    else if (this_touch_time - last_touch_time < TouchListenSettings.getInstance().getMechanismTiming())
                    {
                        num_clicks++;
                        if (num_clicks == activated_buttons.size() + 1) // Wrap around to the first button
                            num_clicks = 1;

                        activated_buttons.get(num_clicks - 1).requestFocus();

                        clickHandler.removeCallbacks(clickTrackingRunner);
                        clickHandler.postDelayed(clickTrackingRunner, TouchListenSettings.getInstance().getMechanismTiming());

                    }

                    // Updated for every tap, counted or not, so the gap is always measured from
                    // the most recent tap.
                    last_touch_time = this_touch_time;

                }
            };

            inset_screen_layout.setOnClickListener(ClickAnywhereListener);
            // Returning false leaves the touch unconsumed, so the layout's click listener still
            // gets the tap. This also replaces any hold listener left from modes 3 or 4.
            inset_screen_layout.setOnTouchListener(new View.OnTouchListener(){

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }

            });

            // The buttons no longer take taps themselves; performClick from the runners still
            // calls their click listeners.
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

        }
        else if (TouchListenSettings.getInstance().getInteractionMechanism() == 3)
        {
            // Mode 3: holding anywhere steps focus through the buttons once, stopping on the last,
            // and releasing clicks the button in focus.
            View.OnTouchListener TouchAnywhereListener = new View.OnTouchListener(){

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // A press starts a new sequence. The runner is posted with no delay, so it
                    // counts the first button on a later pass of the message loop rather than
                    // inside this call.
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        num_clicks = 0; // At beginning of each sequence reset num_clicks

                        screen_button.requestFocus(); // By default make the full screen button as the first button in the cyling to change its colour as soon as the touch is instantiated

                        inset_screen_layout.setClickable(false);
                        inset_screen_layout.setFocusable(false);
                        inset_screen_layout.setFocusableInTouchMode(false);
                        touchHandler.postDelayed(touchTrackingRunnerforInteractionMechanismThree, 0);

                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        if (num_clicks == 0)
                        {
                            num_clicks = 1; // A press and not a hold has occured, so the first activated button will be clicked

                        }
                        // Stops the stepping, gives focusability and focus back to the inset
                        // layout, then clicks the chosen button. Example: with three buttons and
                        // 1000 ms timing, the runner counts 1 at 0 ms, 2 at 1000 ms and 3 at 2000
                        // ms; a release at 1500 ms clicks button 2.
                        touchHandler.removeCallbacks(touchTrackingRunnerforInteractionMechanismThree);

                        inset_screen_layout.setFocusable(true);

                        inset_screen_layout.setFocusableInTouchMode(true);
                        inset_screen_layout.requestFocus();

                        inset_screen_layout.setClickable(true);

                        activated_buttons.get(num_clicks - 1).performClick();
                        num_clicks = 0;
                    }

                    // Returning true consumes the whole gesture, so the layout's own click
                    // handling does not run in this mode.
                    return true;
                }

            };

            inset_screen_layout.setOnTouchListener(TouchAnywhereListener);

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
        }
        else if (TouchListenSettings.getInstance().getInteractionMechanism() == 4)
        {
            // Mode 4: like mode 3, but touchTrackingRunner keeps going through the buttons while
            // the finger is held, wrapping from the last back to the first, and releasing clicks
            // the one in focus.
            View.OnTouchListener TouchAnywhereListener = new View.OnTouchListener(){

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        num_clicks = 0; // At beginning of each sequence reset num_clicks

                        screen_button.requestFocus(); // By default make the full screen button as the first button in the cyling to change its colour as soon as the touch is instantiated

                        inset_screen_layout.setClickable(false);
                        inset_screen_layout.setFocusable(false);
                        inset_screen_layout.setFocusableInTouchMode(false);
                        touchHandler.postDelayed(touchTrackingRunner, 0);

                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        // Example: with three buttons and 500 ms timing, the runner counts 1 at 0
                        // ms, 2 at 500 ms, 3 at 1000 ms and wraps to 1 at 1500 ms; a release at
                        // 1700 ms clicks button 1.
                        touchHandler.removeCallbacks(touchTrackingRunner);

                        inset_screen_layout.setFocusable(true);

                        inset_screen_layout.setFocusableInTouchMode(true);
                        inset_screen_layout.requestFocus();

                        inset_screen_layout.setClickable(true);

                        activated_buttons.get(num_clicks - 1).performClick();
                        num_clicks = 0; // Finish sequence cycle by reseting num_clicks to 0
                    }

                    return true;
                }

            };

            inset_screen_layout.setOnTouchListener(TouchAnywhereListener);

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

        }

        restoreLayout();
        // Rebuilding the mode resets colours and shows the pause icon again, with its flag, then
        // gives focus back to the inset layout.
        playpause_button.setImageResource(R.drawable.pause_symbol);
        play_pause_tracker = true;

        inset_screen_layout.requestFocus();
    }


    /**
     * Ends a mode 2 sequence once the timing has passed since the last counted tap: clicks the
     * focused button, lets the inset layout take focus again and resets both the cursor and
     * last_touch_time.
     */
    private Runnable clickTrackingRunner = new Runnable() {

        @Override
        public void run() {

            activated_buttons.get(num_clicks - 1).performClick();

            inset_screen_layout.setFocusable(true);

            inset_screen_layout.setFocusableInTouchMode(true);
            inset_screen_layout.requestFocus();

            num_clicks = 0; // Finish sequence cycle by reseting num_clicks to 0
            last_touch_time = -TouchListenSettings.getInstance().getMechanismTiming();

        }
    };

    /**
     * Posted 300 ms after each preview click; it sets every control back to gray and the screen
     * button to the station colour, the same colours restoreLayout uses.
     */
    private Runnable imageButtonColourStateRunner = new Runnable() {
        @Override
        public void run() {

            screen_button.setBackgroundColor(TouchListenSettings.getInstance().getColourBasedOnStationName(TouchListenSettings.getInstance().getCurrentStreamName()));
            prev_button.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
            playpause_button.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
            next_button.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
            volume_up_button.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
            volume_down_button.setBackgroundColor(getResources().getColor(R.color.NRH_gray));
        }
    };

    /**
     * Mode 4 stepping: moves the cursor on with wraparound, focuses that button and reposts itself
     * after the mechanism timing until ACTION_UP removes it.
     */
    private Runnable touchTrackingRunner = new Runnable()
    {

        @Override
        public void run() {

            num_clicks++;
            // Example: with four buttons, num_clicks reaching 5 becomes 1.
            if (num_clicks == activated_buttons.size() + 1) // Wrap around to the first button
                num_clicks = 1;

            activated_buttons.get(num_clicks - 1).requestFocus();
            touchHandler.postDelayed(this, TouchListenSettings.getInstance().getMechanismTiming());
        }
    };

    /**
     * Mode 3 stepping: moves through the buttons once and stops reposting after the last one.
     */
    private Runnable touchTrackingRunnerforInteractionMechanismThree = new Runnable()
    {

        @Override
        public void run() {

            num_clicks++;


            if (num_clicks != activated_buttons.size()+1)
            {
                activated_buttons.get(num_clicks - 1).requestFocus();
                touchHandler.postDelayed(this, TouchListenSettings.getInstance().getMechanismTiming());
            }
            else
            {
                // Past the end the count steps back to the last button and nothing is reposted, so
                // focus stays there until release. Example: with three buttons the fourth pass
                // sets num_clicks to 4, then back to 3.
                num_clicks--;
                activated_buttons.get(num_clicks - 1).requestFocus();
            }
        }
    };


    /**
     * Handles the back key the same way as the corner previous button, choosing the second or
     * third settings screen from the count of enabled controls, and returns true so the default
     * back handling does not also run. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // If back button is pressed while on this screen, go to appropriately previous screen
            int num_buttons = 0;
            if (TouchListenSettings.getInstance().getScreenButtonState())
                num_buttons++;
            if (TouchListenSettings.getInstance().getPrevButtonState())
                num_buttons++;
            if (TouchListenSettings.getInstance().getPlayPauseButtonState())
                num_buttons++;
            if (TouchListenSettings.getInstance().getNextButtonState())
                num_buttons++;
            if (TouchListenSettings.getInstance().getVolumeButtonState())
                num_buttons++;

            if (num_buttons == 1)
            {
                Intent intent = new Intent(SettingsActivityFour.this, SettingsActivityTwo.class); // Go to the second settings screen
                startActivity(intent);
                finish();
            }
            else
            {
                Intent intent = new Intent(SettingsActivityFour.this, SettingsActivityThree.class); // Go to the third settings screen
                startActivity(intent);
                finish();
            }
            result = true;
        }
        else
            result = super.onKeyDown(keyCode, event);

        return result;
    }




    /**
     * Builds the error dialog on the first call and reuses it afterwards. The text is set only
     * when the dialog is built, so later calls show the first message. Either way the dialog is
     * shown and the flag is set so it can be restored.
     */
    public void LaunchErrorAlertDialog(String alert) // Shows an error dialog with the given text
    {

        if (media_alert_dialog == null) // Only create the media alert dialog if it has not been already created
        {
            media_alert_dialog = new Dialog(this);
            media_alert_dialog.setContentView(R.layout.error_alert_dialog);

            media_alert_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); // Make the dialog transparent

            TextView error_text_view = (TextView)(media_alert_dialog.getWindow().findViewById(R.id.Alert_Title));
            error_text_view.setText(alert); // set the text.


            media_alert_dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT); // Fill the screen

            // Cancelling, for example with the back key, clears the flag, opens the account screen
            // and closes this activity.
            media_alert_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    media_alert_dialog.dismiss();
                    error_dialog_shown = false;
                    Intent intent = new Intent(SettingsActivityFour.this, AccountActivity.class); // Go to the account screen upon closing the dialog
                    startActivity(intent);
                    finish();
                }
            });

        }

        media_alert_dialog.show(); // Launch the dialog as an alert
        error_dialog_shown = true;

    }

    /**
     * Shows the dialog again whenever the activity resumes with the flag still set, such as after
     * coming back from another app.
     */
    @Override
    public void onResume() // Show the error dialog again if it was showing
    {
        if (error_dialog_shown)
            LaunchErrorAlertDialog("Warning: An error occured in relation to the account settings file");

        super.onResume();
    }
}
