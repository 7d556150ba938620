/*
 * Walks the four settings steps opened from the accounts screen's Settings option and checks what
 * each step refuses, shows and writes. Step one lists stations to tick, and the new stations it
 * adds are checked by a URL test run as an AsyncTask on this class's single-thread executor, so a
 * test can wait for it. Steps two to four choose the shown controls, their slider weights, and the
 * interaction mechanism and its timing; Next on step four saves the account file and starts the
 * player. Each step is opened with Host.follow from the intent the one before started.
 */
package com.gmail.dohertkc.touchlisten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Opens step 1 for the account from the accounts screen's Settings. */
	private static SettingsActivityOne settings(String... account) throws Exception {
		Host.write(Host.accountFile("bob"), account);
		AccountActivity accounts = Host.start();
		Host.choose(accounts, "bob", R.id.MiddleButton);
		return Host.follow(accounts, SettingsActivityOne.class);
	}

	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		from.findViewById(R.id.NextButton).performClick();
		return Host.follow(from, expected);
	}

	/** Next on the last step saves the account and starts the player, which Listen tests open. */
	private static void opens(Activity from, Class<?> expected) {
		from.findViewById(R.id.NextButton).performClick();
		assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Clicking an item toggles its tick, so a station already ticked is unticked.
	 */
	private static void tick(SettingsActivityOne one, String... stations) {
		ListView list = one.findViewById(R.id.StreamsListView);
		for (String station : stations) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (list.getAdapter().getItem(i).equals(station)) {
					list.performItemClick(null, i, i);
				}
			}
		}
	}

	/**
	 * Each box must start checked, since one click must leave it unchecked.
	 */
	private static void untick(Activity two, int... boxes) {
		for (int box : boxes) {
			CheckBox check_box = two.findViewById(box);
			check_box.performClick();
			assertFalse(check_box.isChecked());
		}
	}

	/** Runs the URL checks, so that a test can wait for one. */
	private static final ExecutorService checker = Executors.newSingleThreadExecutor();

	private static void type(SettingsActivityOne one, String name, String url) {
		((EditText) one.findViewById(R.id.NewStreamNameEditText)).setText(name);
		((EditText) one.findViewById(R.id.NewStreamURLEditText)).setText(url);
		one.findViewById(R.id.AddStreamButton).performClick();
	}

	/** Waits for the URL check, and returns the warning that the screen shows then, if any. */
	private static String checked() throws Exception {
		// The empty task waits out the check queued earlier; idle(0) then runs the result posted
		// back to the main looper.
		checker.submit(() -> {}).get();
		Host.idle(0);
		// Null when no dialog was shown or the latest one is closed.
		return Host.dialog() == null || !Host.dialog().isShowing() ? null : Host.dialogText(R.id.Info_Text);
	}

	private static String add(SettingsActivityOne one, String name, String url) throws Exception {
		type(one, name, url);
		return checked();
	}

	@Test
	public void theStepsSaveTheAccountAndOpenThePlayer() throws Exception {
		SettingsActivityOne one = settings("[OtherApp]", "colour=red");
		// Opening step one creates the master settings file.
		assertTrue(Host.file("TouchListenMasterSettings.ini").isFile());
		// The default account ticks four stations: clicking the first two unticks them and the
		// third is added, leaving the last two defaults and Gold.
		tick(one, "RTE Radio1", "RTE 2FM", "RTE Gold");
		SettingsActivityTwo two = next(one, SettingsActivityTwo.class);
		SettingsActivityThree three = next(two, SettingsActivityThree.class);
		SettingsActivityFour four = next(three, SettingsActivityFour.class);
		((RadioGroup) four.findViewById(R.id.TouchOptionsRadioGroup)).check(R.id.TouchOptionsFour);
		opens(four, MainActivity.class);

		String file = Host.read(Host.accountFile("bob"));
		assertTrue(file.startsWith("[OtherApp]\ncolour=red\n"));
		// Saving rewrites the TouchListen section instead of adding a second one.
		assertEquals(file.indexOf("[TouchListen]"), file.lastIndexOf("[TouchListen]"));
		assertTrue(file.contains("[TouchListen]\nstation_name=RTE Raidio Na Gaeltachta\nstation_url=http://av.rasset.ie/av/live/radio/rnag.m3u\n"
				+ "station_name=RTE Lyric\nstation_url=http://av.rasset.ie/av/live/radio/lyric.m3u\n"
				+ "station_name=RTE Gold\nstation_url=http://av.rasset.ie/av/live/radio/gold.m3u\n"));
		// The default account hides the volume buttons, and step two left that unchanged.
		assertTrue(file.contains("volume_buttons_state=false\n"));
		assertTrue(file.contains("interaction_mechanism=4\n"));
	}

	@Test
	public void aNewStationIsCheckedBeforeItIsAdded() throws Exception {
		// Port 0 lets the system pick a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		CountDownLatch answer = new CountDownLatch(1);
		server.createContext("/", exchange -> {
			// Answers 200 only to HEAD requests and 405 to anything else.
			exchange.sendResponseHeaders("HEAD".equals(exchange.getRequestMethod()) ? 200 : 405, -1);
			exchange.close();
		});
		server.createContext("/slow", exchange -> {
			try {
				// Holds the reply until the test counts down, or at most 10 seconds.
				answer.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// AsyncTasks now run on the test's own executor.
		ShadowPausedAsyncTask.overrideExecutor(checker);
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int closed_port = closed.getLocalPort();
		// The port was bound and then closed, so nothing listens on it and a connection to it is
		// refused.
		closed.close();
		try {
			SettingsActivityOne one = settings("[TouchListen]", "station_name=RTE Gold", "station_url=http://127.0.0.1:9/gold");
			ListView list = one.findViewById(R.id.StreamsListView);
			int stations = list.getAdapter().getCount();
			String station = "http://127.0.0.1:" + server.getAddress().getPort() + "/jazz";

			assertEquals("Error : The stream name must contain between 3 and 10 letters", add(one, "FM", station));
			// Twelve characters with the spaces and digit is over the limit, though only nine are
			// letters.
			assertEquals("Error : The stream name must contain between 3 and 10 letters", add(one, "Jazz Radio 1", station));
			assertEquals("Error : The stream URL entered is not valid", add(one, "Jazz", "http://a.b"));
			assertEquals("The stream URL entered is not valid: the characters http:// are required at the start", add(one, "Jazz", "ftp://127.0.0.1/jazz"));
			assertEquals("The entered URL does not appear to exist", add(one, "Jazz", "http://127.0.0.1:" + closed_port + "/jazz"));
			// None of the refused stations was added.
			assertEquals(stations, list.getAdapter().getCount());

			// checked() looks at the latest dialog, so the warning left open must be closed before
			// a success can read as null.
			Host.dialog().dismiss();
			assertEquals(null, add(one, "Jazz", station));
			assertEquals(stations + 1, list.getAdapter().getCount());
			assertEquals("Jazz", list.getAdapter().getItem(stations));
			// A new station goes at the end of both the list and the master file.
			assertTrue(Host.read(Host.file("TouchListenMasterSettings.ini")).endsWith("station_name=Jazz\nstation_url=" + station + "\n"));

			// The screen is not held while a slow server answers
			type(one, "Slow", "http://127.0.0.1:" + server.getAddress().getPort() + "/slow");
			// The click returns before the slow server answers, with nothing added yet.
			assertEquals(stations + 1, list.getAdapter().getCount());
			answer.countDown();
			// Once the server replies, the check ends and the station is added.
			assertEquals(null, checked());
			assertEquals("Slow", list.getAdapter().getItem(stations + 1));

			// The new stations come ticked, next to the account's own
			next(one, SettingsActivityTwo.class);
			// The account's own station comes first, then the new ones in the order added.
			assertEquals(Arrays.asList("RTE Gold", "Jazz", "Slow"), TouchListenSettings.getInstance().getRadioStreamNames());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void stepOneNeedsAStationAndBackAsksFirst() throws Exception {
		SettingsActivityOne one = settings("[TouchListen]", "station_name=RTE Gold", "station_url=http://127.0.0.1:9/gold");
		// Unticking the only station leaves none, so Next is refused and nothing starts.
		tick(one, "RTE Gold");
		one.findViewById(R.id.NextButton).performClick();
		assertEquals("At least one radio stream must be selected", Host.dialogText(R.id.Info_Text));
		assertEquals(null, shadowOf(one).getNextStartedActivity());

		one.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("You are Leaving the Settings Menu", Host.dialogText(R.id.Welcome_Text));
		// LeftButton confirms leaving, which goes back to the accounts screen.
		Host.click(R.id.LeftButton);
		Host.follow(one, AccountActivity.class);
	}

	@Test
	public void aMasterFileThatCannotBeReadIsReportedAndTheScreenTurns() throws Exception {
		// A master file with no valid setting cannot be read.
		Host.write(Host.file("TouchListenMasterSettings.ini"), "no setting here");
		settings("[TouchListen]", "station_name=RTE Gold", "station_url=http://127.0.0.1:9/gold");
		assertEquals("Warning: An error occured in relation to the master settings file", Host.dialogText(R.id.Info_Text));
		// The recreated screen shows the warning again.
		Host.controller.recreate();
		assertEquals("Warning: An error occured in relation to the master settings file", Host.dialogText(R.id.Info_Text));
	}

	@Test
	public void stepTwoWarnsOfUselessControlsAndSkipsStepThreeForOne() throws Exception {
		SettingsActivityOne one = settings("[TouchListen]", "station_name=RTE Gold", "station_url=http://127.0.0.1:9/gold");
		SettingsActivityTwo two = next(one, SettingsActivityTwo.class);
		// With one station only prev and next are left, which cannot change anything.
		untick(two, R.id.ScreenButtonLayoutCheckBox, R.id.PlaypauseButtonLayoutCheckBox, R.id.VolumeLayoutCheckBox);
		two.findViewById(R.id.NextButton).performClick();
		assertEquals("As you have selected only 1 radio stream, the selected controls have no use", Host.dialogText(R.id.Info_Text));

		// With only next left the message is singular.
		untick(two, R.id.PrevButtonLayoutCheckBox);
		two.findViewById(R.id.NextButton).performClick();
		assertEquals("As you have selected only 1 radio stream, the selected control alone has no use", Host.dialogText(R.id.Info_Text));

		untick(two, R.id.NextButtonLayoutCheckBox);
		// Hiding every top button hides the top panel.
		assertEquals(View.GONE, two.findViewById(R.id.TopControlPanelLayout).getVisibility());
		two.findViewById(R.id.NextButton).performClick();
		assertEquals("At least one button must be displayed", Host.dialogText(R.id.Info_Text));
		assertEquals(null, shadowOf(two).getNextStartedActivity());

		two.findViewById(R.id.PlaypauseButtonLayoutCheckBox).performClick();
		assertEquals(View.VISIBLE, two.findViewById(R.id.TopControlPanelLayout).getVisibility());
		// With one station, Next on step two skips step three and opens four.
		SettingsActivityFour four = next(two, SettingsActivityFour.class);
		four.findViewById(R.id.PrevButton).performClick();
		// Prev on step four also skips step three, back to step two.
		Host.follow(four, SettingsActivityTwo.class);
	}

	@Test
	public void withSeveralStationsOneControlMustChangeStation() throws Exception {
		SettingsActivityOne one = settings("[TouchListen]", "station_name=RTE Gold", "station_url=http://127.0.0.1:9/gold");
		// 2FM is not ticked in this account, so this adds a second station.
		tick(one, "RTE 2FM");
		SettingsActivityTwo two = next(one, SettingsActivityTwo.class);
		// Only play/pause and volume are left, none of which changes station.
		untick(two, R.id.ScreenButtonLayoutCheckBox, R.id.PrevButtonLayoutCheckBox, R.id.NextButtonLayoutCheckBox);
		two.findViewById(R.id.NextButton).performClick();
		assertEquals("As you have selected 2 radio streams, at least one button which allows the user to change station must be added", Host.dialogText(R.id.Info_Text));
		Host.click(R.id.OkButton);
		untick(two, R.id.VolumeLayoutCheckBox);
		// Play/pause alone is refused for the same reason.
		two.findViewById(R.id.NextButton).performClick();
		assertEquals("As you have selected 2 radio streams, at least one button which allows the user to change station must be added", Host.dialogText(R.id.Info_Text));
		assertEquals(null, shadowOf(two).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void aSliderMovesOneStepAtATimeAndStoresItsWeights() throws Exception {
		SettingsActivityThree three = next(next(settings("[OtherApp]"), SettingsActivityTwo.class), SettingsActivityThree.class);
		// The default account shows no volume buttons, so their slider is hidden
		assertEquals(View.GONE, three.findViewById(R.id.SeekBarThree).getVisibility());
		SeekBar screen = three.findViewById(R.id.SeekBarOne);
		// The screen slider starts at 19.
		assertEquals(19, screen.getProgress());

		// The drag is started first, as a finger on the slider would start it.
		shadowOf(screen).getOnSeekBarChangeListener().onStartTrackingTouch(screen);
		screen.setProgress(18);
		// One step down, to 18, gives the whole control a weight of 0.2.
		assertEquals(0.2f, TouchListenSettings.getInstance().getEntireControlWeight(), 0.0001);
		screen.setProgress(8);
		// A jump from 18 to 8 is refused and the slider stays at 18.
		assertEquals(18, screen.getProgress());
		assertEquals(0.2f, TouchListenSettings.getInstance().getEntireControlWeight(), 0.0001);

		// Step by step below the middle, where the screen shrinks and its name with it
		for (int progress = 17; progress >= 9; progress--) {
			screen.setProgress(progress);
		}
		// Step by step down to 9, the screen button's weight is 0.9 and the whole control's 1.
		assertEquals(0.9f, TouchListenSettings.getInstance().getScreenButtonWeight(), 0.0001);
		assertEquals(1f, TouchListenSettings.getInstance().getEntireControlWeight(), 0.0001);
		TextView name = three.findViewById(R.id.FullScreenButtonText);
		// The name's size is the giant text dimension times the screen weight of 0.9.
		assertEquals(three.getResources().getDimension(R.dimen.giant_text) * 0.9f, name.getTextSize(), 0.5);
		// and back up, where the screen has its whole weight again
		screen.setProgress(10);
		// At 10 the screen weight is back to 1.
		assertEquals(1f, TouchListenSettings.getInstance().getScreenButtonWeight(), 0.0001);
	}

	@Test
	public void stepFourSetsTheMechanismAndItsTimingOnThePreview() throws Exception {
		SettingsActivityFour four = next(next(next(settings("[OtherApp]"), SettingsActivityTwo.class), SettingsActivityThree.class), SettingsActivityFour.class);
		SeekBar timing = four.findViewById(R.id.TouchSeekBar);
		assertTrue(((RadioButton) four.findViewById(R.id.TouchOptionsOne)).isChecked());
		assertEquals(View.GONE, timing.getVisibility());
		// Mechanism one is the default, with its timing slider hidden at 400.
		assertEquals(400, timing.getProgress());

		((RadioGroup) four.findViewById(R.id.TouchOptionsRadioGroup)).check(R.id.TouchOptionsThree);
		assertEquals(3, TouchListenSettings.getInstance().getInteractionMechanism());
		assertEquals(View.VISIBLE, timing.getVisibility());
		timing.setProgress(300);
		// Both 400 with 600 by default and 300 with 500 here fit a timing of progress plus 200.
		assertEquals(500, TouchListenSettings.getInstance().getMechanismTiming());

		// A touch held on the preview for one step: the screen button, then prev, clicked on lifting
		View preview = four.findViewById(R.id.InScreenCopyLayout);
		long now = SystemClock.uptimeMillis();
		preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// 600 ms covers one 500 ms step, from the screen button to prev.
		Host.idle(600);
		preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, 1, 1, 0));
		// Lifting marks the button reached, prev, in green.
		assertEquals(four.getResources().getColor(R.color.NRH_green), ((ColorDrawable) four.findViewById(R.id.GoPrevButton).getBackground()).getColor());

		opens(four, MainActivity.class);
		// Next on step four writes the mechanism and timing chosen on the preview.
		assertTrue(Host.read(Host.accountFile("bob")).contains("interaction_mechanism=3\nmechanism_timing=500\n"));
	}

	@Test
	public void tapsOnThePreviewHighlightTheirButtonUntilTheModeIsDirect() throws Exception {
		// Focus from taps is checked below and only counts in touch mode.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		SettingsActivityFour four = next(next(next(settings("[OtherApp]"), SettingsActivityTwo.class), SettingsActivityThree.class), SettingsActivityFour.class);
		RadioGroup mechanisms = four.findViewById(R.id.TouchOptionsRadioGroup);
		mechanisms.check(R.id.TouchOptionsTwo);
		View preview = four.findViewById(R.id.InScreenCopyLayout), prev = four.findViewById(R.id.GoPrevButton);
		assertTrue(preview.isInTouchMode());
		preview.performClick();
		preview.performClick();
		// Two taps step from the screen button to prev, which takes focus and is shown in blue.
		assertTrue(prev.hasFocus());
		assertEquals(four.getResources().getColor(R.color.NRH_blue), ((ColorDrawable) prev.getBackground()).getColor());
		// Lets the pending click of prev run before the mode changes.
		Host.idle(1000);

		// Direct touch: a tap on the preview itself clicks no button
		List<View> clicked = new ArrayList<View>();
		// Records every view that performClick runs on from here on.
		ShadowView.addGlobalPerformClickListener(clicked::add);
		mechanisms.check(R.id.TouchOptionsOne);
		preview.performClick();
		Host.idle(1000);
		// In direct mode only the preview itself was clicked, and no button within the following
		// 1000 ms.
		assertEquals(Arrays.asList(preview), clicked);
	}
}
