package com.zenlenix.fishes.preferences;

import android.widget.LinearLayout;

/**
 * Game rules and the display size measured once per process.
 */
public class Settings {
	/** Minutes of hunger after which a fish dies. */
	public static int DEATHTIME = 2880;
	/** The final growth stage of a fish. */
	public static int FISHSTAGES = 3;
	public static LinearLayout.LayoutParams SCREEN_RESOLUTION;

	public static class ScreenSize {
		public static int WIDTH;
		public static int HEIGHT;
	}
}
