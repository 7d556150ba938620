/*
 * Runs the app in the JVM under Robolectric and prints how far it gets: it builds the splash
 * screen, lets two seconds of main-looper time pass, and then either reports the splash as the end
 * point or builds the activity that the splash asked to start.
 */
package com.gmail.dohertkc.touchlisten;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, the phone's stand-in: mvn -B test -Dtest=Start. The phone's
 * part is only storage mounted and the network up; the splash screen then opens what it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// This must come before buildActivity so the splash sees mounted storage while it is being
		// set up.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
		System.out.println("Started: " + splash.getLocalClassName());
		// Moves the main looper's clock forward two seconds so that work the splash posted for
		// that time runs.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// A null intent means the splash started nothing, as on the offline alert, and isFinishing
		// shows whether it closed.
		if (next == null) {
			System.out.println("Reached: " + splash.getLocalClassName() + (splash.isFinishing() ? " (closed)" : ""));
			return;
		}
		// The next activity is built from the class named in the intent's component and is given
		// that same intent; asSubclass throws if the class is not an Activity.
		Activity reached = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("Reached: " + reached.getLocalClassName());
	}
}
