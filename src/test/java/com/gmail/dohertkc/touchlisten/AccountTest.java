/*
 * Drives the accounts screen as a user would through Host: typing and adding names, then choosing
 * Listen, Settings or Delete from the options dialog. Each test starts from Host.start, which
 * mounts storage and passes the splash, and checks the result in three places: the names the
 * adapter shows, the latest dialog, and the account's ini file. The options dialog reuses the same
 * button ids for other meanings in the delete question, so RightButton is first Delete and then
 * No.
 */
package com.gmail.dohertkc.touchlisten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Clicking the real Add button runs the activity's own handler, empty-name check included.
	 */
	private static void add(AccountActivity accounts, String name) {
		((EditText) accounts.findViewById(R.id.NewAccountNameText)).setText(name);
		accounts.findViewById(R.id.AddAccountButton).performClick();
	}

	/**
	 * Reads the adapter rather than the activity's field, so it sees exactly what the ListView
	 * shows, in order.
	 */
	private static List<String> listed(AccountActivity accounts) {
		ListAdapter adapter = ((ListView) accounts.findViewById(R.id.AccountsListView)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add((String) adapter.getItem(i));
		}
		return names;
	}

	@Test
	public void addedAccountsAreListedWithTheDefaultSection() throws Exception {
		AccountActivity accounts = Host.start();
		add(accounts, "bob");
		add(accounts, "ann");
		// The second bob must not be listed again, and the unsorted order bob, ann shows new names
		// are appended.
		add(accounts, "bob");
		assertEquals(Arrays.asList("bob", "ann"), listed(accounts));
		assertEquals("", ((EditText) accounts.findViewById(R.id.NewAccountNameText)).getText().toString());
		for (String account : listed(accounts)) {
			// accountFile is the account's folder with a file of the same name plus .ini inside
			// it.
			String file = Host.read(Host.accountFile(account));
			// Each new account gets the default section, starting with the first default station.
			assertTrue(file.contains("[TouchListen]\nstation_name=RTE Radio1\nstation_url=http://av.rasset.ie/av/live/radio/radio1.m3u\n"));
			assertTrue(file.contains("interaction_mechanism=1\nmechanism_timing=600\n"));
		}

		// The next start lists the account folders, and not the master settings file
		Host.write(Host.file("TouchListenMasterSettings.ini"), "station_name=Jazz");
		// A new start builds a new activity whose onCreate lists only folders and sorts them, so
		// ann now comes first and the top-level file is left out.
		assertEquals(Arrays.asList("ann", "bob"), listed(Host.start()));
	}

	@Test
	public void anEmptyNameIsRefused() {
		AccountActivity accounts = Host.start();
		add(accounts, "");
		assertEquals("Error : An account name must be entered", Host.dialogText(R.id.Info_Text));
		assertTrue(listed(accounts).isEmpty());
		assertFalse(Host.file("").exists());
	}

	@Test
	public void withoutStorageTheAccountFileErrorIsShown() {
		AccountActivity accounts = Host.start();
		// Storage goes only after the screen has loaded, so the list is read but the writer's
		// write fails and its own error is shown.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		add(accounts, "bob");
		assertEquals("Unable to access the external media storage", Host.dialogText(R.id.Info_Text));
	}

	@Test
	public void deleteRemovesTheAccountOnlyOnYes() throws Exception {
		// Writing the file first creates bob's folder, which is what makes the account listed at
		// start.
		Host.write(Host.accountFile("bob"), "[TouchListen]");
		AccountActivity accounts = Host.start();

		// RightButton in the options dialog is Delete, which opens the question.
		Host.choose(accounts, "bob", R.id.RightButton);
		assertEquals("Are you sure?", Host.dialogText(R.id.Welcome_Text));
		// In the question RightButton is No, so the file and the list entry stay.
		Host.click(R.id.RightButton);
		assertTrue(Host.accountFile("bob").exists());
		assertEquals(Arrays.asList("bob"), listed(accounts));

		Host.choose(accounts, "bob", R.id.RightButton);
		// LeftButton is Yes.
		Host.click(R.id.LeftButton);
		// The whole folder goes, not just the ini file.
		assertFalse(Host.file("bob").exists());
		assertTrue(listed(accounts).isEmpty());
	}

	@Test
	public void listenLoadsTheAccountAndOpensThePlayer() throws Exception {
		// Two stations, a blank line, and settings that differ from the defaults, each checked
		// after loading.
		Host.write(Host.accountFile("bob"), "[TouchListen]", "station_name=Jazz", "station_url=http://127.0.0.1:9/jazz",
				"station_name=RTE Gold", "station_url=http://127.0.0.1:9/gold", "", "volume_buttons_state=false",
				"goprev_weight=0.4", "interaction_mechanism=3", "mechanism_timing=900");
		AccountActivity accounts = Host.start();
		Host.choose(accounts, "bob", R.id.LeftButton);

		TouchListenSettings settings = TouchListenSettings.getInstance();
		assertEquals(Arrays.asList("Jazz", "RTE Gold"), settings.getRadioStreamNames());
		assertEquals(Arrays.asList("http://127.0.0.1:9/jazz", "http://127.0.0.1:9/gold"), settings.getRadioStreamURLs());
		assertFalse(settings.getVolumeButtonState());
		// next_button_state is not in the file, yet it reads true.
		assertTrue(settings.getNextButtonState());
		assertEquals(0.4f, settings.getPrevWeight(), 0);
		assertEquals(3, settings.getInteractionMechanism());
		assertEquals(900, settings.getMechanismTiming());
		assertEquals(MainActivity.class.getName(), shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());
		assertTrue(accounts.isFinishing());
	}

	@Test
	public void listenStaysWithTheAlertWhenLoadingRaisesIt() throws Exception {
		// A line that is not a key=value setting makes the load fail with the format alert.
		Host.write(Host.accountFile("eve"), "[TouchListen]", "no setting here");
		AccountActivity accounts = Host.start();
		Host.choose(accounts, "eve", R.id.LeftButton);

		assertEquals("Error: The user's settings file is not in the correct format", Host.dialogText(R.id.Info_Text));
		assertTrue(Host.dialog().isShowing());
		// Nothing is started and the screen does not finish, because the Listen handler saw the
		// alert still showing.
		assertEquals(null, shadowOf(accounts).getNextStartedActivity());
		assertFalse(accounts.isFinishing());
		Host.click(R.id.OkButton);
		// A failed load does not remove the account.
		assertEquals(Arrays.asList("eve"), listed(accounts));

		// A value that is not a number is reported the same way
		Host.write(Host.accountFile("eve"), "[TouchListen]", "mechanism_timing=fast");
		// The file is rewritten while the screen is open; the next Listen reads it again.
		Host.choose(accounts, "eve", R.id.LeftButton);
		assertEquals("Error: The user's settings file is not in the correct format", Host.dialogText(R.id.Info_Text));
		assertEquals(null, shadowOf(accounts).getNextStartedActivity());
	}

	@Test
	public void aFileWithoutTheSectionGetsTheDefaultOneAndKeepsItsOwn() throws Exception {
		Host.write(Host.accountFile("bob"), "[OtherApp]", "colour=red");
		Host.choose(Host.start(), "bob", R.id.LeftButton);

		// A file with no TouchListen section loads the four default stations.
		assertEquals(Arrays.asList("RTE Radio1", "RTE 2FM", "RTE Raidio Na Gaeltachta", "RTE Lyric"), TouchListenSettings.getInstance().getRadioStreamNames());
		String file = Host.read(Host.accountFile("bob"));
		// The other app's section is kept first, with the default section written after it.
		assertTrue(file.startsWith("[OtherApp]\ncolour=red\n"));
		assertTrue(file.contains("[TouchListen]"));
	}

	@Test
	public void aMalformedLineReachesTheScreensAlert() throws Exception {
		Host.write(Host.accountFile("bob"), "[TouchListen]", "station_name=Jazz", "station_url=http://127.0.0.1:9/jazz", "no setting here");
		AccountActivity accounts = Host.start();
		Host.choose(accounts, "bob", R.id.MiddleButton);
		// Settings does not load the account here, so the alert appears on step one of the
		// settings.
		Host.follow(accounts, SettingsActivityOne.class);
		assertEquals("Error: The user's settings file is not in the correct format", Host.dialogText(R.id.Info_Text));
	}
}
