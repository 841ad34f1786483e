/*
 * Stand-in for the Flurry analytics SDK, which no registry serves: the calls the game makes, and
 * nothing sent anywhere.
 */
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onEvent(String eventName) {
	}
}
