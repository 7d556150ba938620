/*
 * Plays the phone's part around the app's screens under Robolectric: it mounts storage, resets the
 * local broadcast manager, fakes the media player's sources and records what it plays, and opens
 * each screen from the intent the one before it started. The static fields hold what the last
 * start or listen produced; start clears the lists each time, so a test calls start or listen
 * before reading them. The dialog helpers always act on the latest dialog shown, which is how
 * tests reach the buttons inside the app's dialogs.
 */
package com.gmail.dohertkc.touchlisten;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's part in the tests (storage, network, services and the media player), and the steps a
 * user takes from one screen to the next.
 */
final class Host {
	/** The data sources the player was given, in order. */
	static final List<DataSource> played = new ArrayList<DataSource>();
	/** The player the service created last. */
	static ShadowMediaPlayer player;
	/** Data sources the player refuses. */
	static final List<DataSource> refused = new ArrayList<DataSource>();
	/** The controller of the screen that follow() opened last, to close it as the phone would. */
	static ActivityController<? extends Activity> controller;
	/** The service that Listen last started. */
	static StreamService service;

	/** Starts the app from its launcher screen with storage mounted, and waits out the splash. */
	static AccountActivity start() {
		// Mounted on every start, since a test may remove storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each start is a new process, with no receivers left from an earlier one
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		// The lists are static and outlive a test, so each start empties them.
		played.clear();
		refused.clear();
		// Any station that is not refused prepares after 100 ms and plays for an hour
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			// A null media info means the shadow player has no media for that source, which the
			// app meets as a stream error.
			return refused.contains(source) ? null : new ShadowMediaPlayer.MediaInfo(3600000, 100);
		});
		// The player answers a call in a wrong state as the real one does
		ShadowMediaPlayer.setCreateListener((media_player, shadow) -> {
			// Kept so tests can read the state of, or fire listeners on, the newest player.
			player = shadow;
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
		// setup takes the splash through create, start and resume.
		Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
		// Advances the main looper far enough for the splash's delayed start to run; follow then
		// fails if anything but the accounts screen was started.
		idle(2000);
		return follow(splash, AccountActivity.class);
	}

	/** Opens the screen that the given one started last, as the phone would. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each started screen
		// can be followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		ActivityController<T> opened = Robolectric.buildActivity(expected, intent);
		// Kept so a test can recreate or destroy the screen as the phone would.
		controller = opened;
		return opened.setup().get();
	}

	static void idle(long millis) {
		// Moves the looper's clock on by the given time and runs every task due by then.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Chooses the account in the list, then the options dialog button given. */
	static void choose(AccountActivity accounts, String account, int button_id) {
		ListView list = accounts.findViewById(R.id.AccountsListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).equals(account)) {
				// A null view works because the activity's item listener uses only the position;
				// the click below then acts on the options dialog this opened.
				list.performItemClick(null, i, i);
			}
		}
		click(button_id);
	}

	/** Opens the player for the account as Listen does, with the service the phone would run. */
	static MainActivity listen(String account) {
		// Robolectric does not run a bound or started service itself, so one is built here and its
		// binder is handed to any bindService for StreamService.
		service = Robolectric.buildService(StreamService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), StreamService.class), service.onBind(null));
		AccountActivity accounts = start();
		choose(accounts, account, R.id.LeftButton);
		MainActivity main = follow(accounts, MainActivity.class);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(StreamService.class.getName(), started.getComponent().getClassName());
		// The start intent is only recorded by Robolectric, so onStartCommand is called by hand
		// with it.
		service.onStartCommand(started, 0, 1);
		return main;
	}

	static Dialog dialog() {
		// Null until some dialog has been shown.
		return ShadowDialog.getLatestDialog();
	}

	static String dialogText(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	static void click(int id) {
		dialog().findViewById(id).performClick();
	}

	static File file(String path) {
		// The same folder the accounts screen lists.
		return new File(Environment.getExternalStorageDirectory(), "TouchAppsSettings/" + path);
	}

	static File accountFile(String account) {
		return file(account + "/" + account + ".ini");
	}

	static void write(File file, String... lines) throws Exception {
		// Creating the parent folder is what makes a new account appear in the list.
		file.getParentFile().mkdirs();
		// Files.write ends every line, the last included, with a line separator.
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
