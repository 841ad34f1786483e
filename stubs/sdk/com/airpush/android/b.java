/*
 * Stand-in for the Airpush ad SDK's settings: how often and how soon its message receiver runs,
 * and whether errors are shown.
 */
package com.airpush.android;

public class b {
	/** Interval of the message alarm: four hours. */
	public static long a = 4 * 60 * 60 * 1000L;
	/** Delay before the first message alarm: one minute. */
	public static Integer b = 60 * 1000;
	/** Debug: print and show errors. */
	public static boolean d = false;
}
