/*
 * Stand-in for the Airpush ad SDK, which no registry serves: the game starts it, and it shows no
 * ads and calls out to nothing.
 */
package com.airpush.android;

import android.content.Context;

public class Airpush {

	public Airpush(Context context, String appId, String apiKey) {
	}
}
