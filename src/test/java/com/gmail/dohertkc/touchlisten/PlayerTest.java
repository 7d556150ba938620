/*
 * Tests the player screen and its stream service for an account of two stations, opened by
 * Host.listen just as Listen does, with the shadow player preparing each source 100 ms after it is
 * set. Results are read from Host.played for the sources given, from Host.player for the player
 * state, and from the AudioManager for the volume. The touch tests set interaction_mechanism and
 * rely on the 500 ms mechanism_timing written by open, so every step and timeout below is counted
 * in those 500 ms.
 */
package com.gmail.dohertkc.touchlisten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * Loopback addresses; the shadow player answers for them, so nothing is fetched.
	 */
	private static final String GOLD = "http://127.0.0.1:9/gold", JAZZ = "http://127.0.0.1:9/jazz";
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioManager audio;

	/** Opens the player from the accounts screen for an account of two stations, a logo one first. */
	private MainActivity open(String... settings) throws Exception {
		List<String> lines = new ArrayList<String>(Arrays.asList("[TouchListen]", "station_name=RTE Gold", "station_url=" + GOLD,
				"station_name=Jazz FM", "station_url=" + JAZZ, "mechanism_timing=500"));
		// Extra settings are written after the defaults, so they add to or change them.
		lines.addAll(Arrays.asList(settings));
		Host.write(Host.accountFile("bob"), lines.toArray(new String[0]));
		MainActivity main = Host.listen("bob");
		// Runs tasks already posted, such as the service connection, without the 100 ms that
		// preparing takes.
		Host.idle(0);
		audio = (AudioManager) Host.service.getSystemService(Context.AUDIO_SERVICE);
		// Volume 5 leaves room to step both up and down.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		return main;
	}

	private void assertLeftForTheAccounts(MainActivity main) {
		// Leaving the player both stops the service and starts the accounts screen.
		assertEquals(StreamService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(AccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	private static void touch(MainActivity main, int action) {
		long now = SystemClock.uptimeMillis();
		// A touch at point 1,1 on the main layout, with the same down and event time.
		main.findViewById(R.id.MainLayout).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void thePlayerPlaysTheStationsAndGoesToTheNext() throws Exception {
		MainActivity main = open("interaction_mechanism=1");
		Dialog loading = Host.dialog();
		assertTrue(loading.isShowing());
		// Only the first station has been set so far.
		assertEquals(Arrays.asList(toDataSource(GOLD)), Host.played);
		// After 100 ms the station has prepared, so the loading dialog is gone.
		Host.idle(100);
		assertFalse(loading.isShowing());
		assertEquals(ShadowMediaPlayer.State.STARTED, Host.player.getState());
		// The first station shows an image and hides its name text, while Jazz FM below shows its
		// name instead.
		assertNotNull(((ImageView) main.findViewById(R.id.ButtonImage)).getDrawable());
		assertEquals(View.GONE, main.findViewById(R.id.FullScreenButtonText).getVisibility());
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("TouchListen Radio", shadowOf(notification).getContentTitle());

		main.findViewById(R.id.GoNextButton).performClick();
		assertEquals(toDataSource(JAZZ), Host.played.get(1));
		TextView name = main.findViewById(R.id.FullScreenButtonText);
		assertEquals("Jazz FM", name.getText().toString());
		assertEquals(View.VISIBLE, name.getVisibility());
		// The name's size is the dimension in pixels times the screen button's weight
		assertEquals(main.getResources().getDimension(R.dimen.massive_text) * TouchListenSettings.getInstance().getScreenButtonWeight(),
				name.getTextSize(), 0.5);
		// The screen button's background colour comes from the station's name.
		assertEquals(TouchListenSettings.getInstance().getColourBasedOnStationName("Jazz FM"),
				((ColorDrawable) main.findViewById(R.id.FullScreenButton).getBackground()).getColor());

		// The screen button goes forward too, wrapping to the first station
		main.findViewById(R.id.FullScreenButton).performClick();
		// From the second of two stations, forward goes back to the first, so the third source is
		// Gold again.
		assertEquals(toDataSource(GOLD), Host.played.get(2));
	}

	@Test
	public void prevWrapsBackToTheLastStation() throws Exception {
		MainActivity main = open();
		main.findViewById(R.id.GoPrevButton).performClick();
		// From station 0, previous wraps to 1, the last of two, and plays Jazz.
		assertEquals(1, TouchListenSettings.getInstance().getStreamID());
		assertEquals(toDataSource(JAZZ), Host.played.get(1));
	}

	@Test
	public void playPauseAndVolumeWorkThePlayer() throws Exception {
		MainActivity main = open();
		// Prepared first, so pause acts on a started player.
		Host.idle(100);
		ImageButton play_pause = main.findViewById(R.id.PlayPauseButton);
		play_pause.performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, Host.player.getState());
		// The button shows play while paused and pause while playing.
		assertEquals(R.drawable.play_symbol, shadowOf(play_pause.getDrawable()).getCreatedFromResId());
		play_pause.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, Host.player.getState());
		assertEquals(R.drawable.pause_symbol, shadowOf(play_pause.getDrawable()).getCreatedFromResId());

		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		main.findViewById(R.id.VolumeUpButton).performClick();
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		main.findViewById(R.id.VolumeDownButton).performClick();
		main.findViewById(R.id.VolumeDownButton).performClick();
		// One step up and two down leaves the volume one below where it began.
		assertEquals(volume - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void aPlayerErrorShowsTheAlertAndAKeyReturnsToTheAccounts() throws Exception {
		MainActivity main = open();
		Host.idle(100);
		Host.player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		// Lets the error broadcast reach the screen before the alert is read.
		Host.idle(0);
		assertEquals("An error occured in relation to the radio stream", Host.dialogText(R.id.Alert_Title));
		// A key pressed on the alert is enough to leave.
		Host.dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertLeftForTheAccounts(main);
	}

	@Test
	public void aStationThePlayerRefusesShowsTheAlert() throws Exception {
		MainActivity main = open();
		// Refused only after open, so the first station played and only Jazz fails.
		Host.refused.add(toDataSource(JAZZ));
		main.findViewById(R.id.GoNextButton).performClick();
		Host.idle(0);
		assertEquals("An error occured in relation to the radio stream", Host.dialogText(R.id.Alert_Title));
		assertTrue(Host.dialog().isShowing());
	}

	@Test
	public void afterTheStreamEndsNextPlaysTheNextStation() throws Exception {
		MainActivity main = open();
		Host.idle(100);
		Host.player.invokeCompletionListener();
		main.findViewById(R.id.GoNextButton).performClick();
		Host.idle(100);
		assertEquals(toDataSource(JAZZ), Host.played.get(1));
		assertEquals(ShadowMediaPlayer.State.STARTED, Host.player.getState());
		// The end of a stream is not reported as an error, and next still plays the following
		// station.
		assertFalse(Host.dialog().isShowing());

		// The stream ends again and the service goes: no error is reported
		Host.player.invokeCompletionListener();
		// The service going after a second end shows no error either.
		Host.service.onDestroy();
		Host.idle(0);
		assertFalse(Host.dialog().isShowing());
	}

	@Test
	public void aTapLeftWhenThePlayerClosesIsDropped() throws Exception {
		MainActivity main = open("interaction_mechanism=2");
		// A tap only highlights the screen button; its click waits 500 ms.
		main.findViewById(R.id.MainLayout).performClick();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The screen is left and destroyed before the 500 ms pass.
		Host.controller.pause().stop().destroy();
		Host.idle(500);
		// Only Gold was played, so the pending click of the screen button, which would go to Jazz,
		// never ran.
		assertEquals(Arrays.asList(toDataSource(GOLD)), Host.played);
	}

	@Test
	public void aTurnedPlayerShowsAnErrorOnlyOnItsNewScreen() throws Exception {
		open();
		Host.idle(100);
		// Turning the phone makes the screen anew; the old one must no longer answer
		Host.controller.recreate();
		// Counted first so that exactly one new dialog must appear, from the new screen alone.
		int shown = ShadowDialog.getShownDialogs().size();
		// Sent straight through the local broadcast manager, as the service would send it.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("error"));
		Host.idle(0);
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertEquals("An error occured in relation to the radio stream", Host.dialogText(R.id.Alert_Title));
	}

	@Test
	public void backStopsTheServiceAndReturnsToTheAccounts() throws Exception {
		MainActivity main = open();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertLeftForTheAccounts(main);
		// The player unbinds from the service as it leaves.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void tapsStepThroughTheShownButtonsAndTheLastIsClickedWhenTheTimeRunsOut() throws Exception {
		// Focus moved by taps only counts in touch mode, and the focus is checked below.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// With prev, play/pause and next hidden the top panel goes, leaving the screen button and
		// the two volume buttons.
		MainActivity main = open("interaction_mechanism=2", "prev_button_state=false", "playpause_button_state=false", "next_button_state=false");
		assertEquals(View.GONE, main.findViewById(R.id.TopControlPanelLayout).getVisibility());
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		View screen = main.findViewById(R.id.MainLayout);
		// Screen button, highlighted, then volume down
		screen.performClick();
		assertTrue(main.findViewById(R.id.FullScreenButton).hasFocus());
		// 300 ms is short of 500, so nothing has been clicked yet.
		Host.idle(300);
		screen.performClick();
		// The second tap restarted the timer at 300 ms, so at 799 ms volume down is still waiting.
		Host.idle(499);
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		Host.idle(1);
		// At 800 ms, 500 after the second tap, volume down is clicked.
		assertEquals(volume - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The screen button was passed over without a click, so no new station was played.
		assertEquals(Arrays.asList(toDataSource(GOLD)), Host.played);
	}

	@Test
	public void aHeldTouchScansOnceAndStopsAtTheLastButton() throws Exception {
		MainActivity main = open("interaction_mechanism=3", "prev_button_state=false");
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Screen, play/pause, next, volume down, volume up, and there it stays
		touch(main, MotionEvent.ACTION_DOWN);
		// 4000 ms is eight 500 ms steps, more than the four needed to reach volume up, yet the
		// scan stays there.
		Host.idle(4000);
		touch(main, MotionEvent.ACTION_UP);
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Next was passed during the scan but not clicked, so the station is still 0.
		assertEquals(0, TouchListenSettings.getInstance().getStreamID());
	}

	@Test
	public void aHeldTouchCyclesAndLiftingClicksTheFocusedButton() throws Exception {
		MainActivity main = open("interaction_mechanism=4", "volume_buttons_state=false");
		// With the volume buttons hidden the bottom panel goes, leaving four buttons to cycle.
		assertEquals(View.GONE, main.findViewById(R.id.BottomControlPanelLayout).getVisibility());
		// Screen, prev, play/pause, next, then screen and prev again
		touch(main, MotionEvent.ACTION_DOWN);
		// 2600 ms is five 500 ms steps; five steps round four buttons ends at index 1, prev.
		Host.idle(2600);
		touch(main, MotionEvent.ACTION_UP);
		// Lifting clicks prev, which wraps from station 0 to 1.
		assertEquals(1, TouchListenSettings.getInstance().getStreamID());
		assertEquals(toDataSource(JAZZ), Host.played.get(1));
	}
}
