/*
 * Robolectric tests of the splash screen: one reaches the accounts list through Host.start, the
 * other removes the network before the splash is built so its offline alert appears and Back ends
 * the app.
 */
package com.gmail.dohertkc.touchlisten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	@Test
	public void splashOpensTheAccountsAfterTwoSeconds() {
		AccountActivity accounts = Host.start();
		assertTrue(accounts.findViewById(R.id.AccountsListView).isShown());
	}

	@Test
	public void withoutANetworkTheAlertShowsAndBackClosesTheApp() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network before buildActivity means create, start and resume in setup
		// all see the device as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
		assertEquals("This Application requires a Network Connection to function", Host.dialogText(R.id.Alert_Title));
		assertEquals("Please check your Network Settings", Host.dialogText(R.id.Alert_Text));
		// onResume leaves the alert that onCreate showed
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// Even after the 2000 wait the splash has started nothing, so the offline path never moves
		// on to another screen.
		Host.idle(2000);
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Back goes to the alert dialog, not the activity, and that is what finishes the splash.
		Host.dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(splash.isFinishing());
	}
}
