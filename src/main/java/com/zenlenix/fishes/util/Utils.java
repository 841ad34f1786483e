package com.zenlenix.fishes.util;

import java.util.UUID;

public class Utils {

	/**
	 * Splits minutes into days, hours and minutes, e.g. 1500 gives {"1", "1", "0"}.
	 */
	public static String[] convertMinutesToDaysHoursMin(int minutes) {
		int days = minutes / (60 * 24);
		int hours = (minutes % (60 * 24)) / 60;
		int mins = (minutes % (60 * 24)) % 60;
		return new String[] { "" + days, "" + hours, "" + mins };
	}

	public static String makeDayHourMinString(String[] time) {
		return time[0] + " Day(s), " + time[1] + " Hr(s) & " + time[2] + " Min(s)";
	}

	/** A new key for the next sync of the user's data. */
	public static String generateSyncKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
