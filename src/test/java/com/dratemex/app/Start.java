package com.dratemex.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: launches MainActivity as Android does and prints what its bridge holds. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Prints one line per plugin: its registered name, then its @PluginMethod names sorted.
		System.out.print(activity.getBridge());
	}
}
