/*
 * Starts the app the way the launcher does and prints what the first screen shows. The splash
 * screen is created with a MAIN intent, and the main looper idles for a second so its delayed
 * start can fire. The recorded intent then builds the main screen. Its short class name and each
 * tab's label are printed.
 */
package com.velrizo.epubreadera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** The README's start command: starts the launcher under Robolectric and prints the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		TestSupport.freshApp();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// The splash start is queued on the main looper, so without idling no next activity would
		// be recorded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainViewController main = Robolectric.buildActivity(MainViewController.class, next).setup().get();
		TestSupport.noCrashExit();
		// The tab list is read by reflection from the TabHost shadow's private tabSpecs field.
		List<TabHost.TabSpec> tabs = ReflectionHelpers.getField(shadowOf((TabHost) main.findViewById(android.R.id.tabhost)), "tabSpecs");
		System.out.println("Started " + next.getComponent().getShortClassName() + ", tabs:");
		for (TabHost.TabSpec tab : tabs) {
			System.out.println("  " + ((TextView) shadowOf(tab).getIndicatorAsView().findViewById(R.id.tabsText)).getText());
		}
	}
}
