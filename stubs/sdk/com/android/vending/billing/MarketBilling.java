/*
 * Stand-in for the app store's in-app billing service, which cannot be had here: every purchase
 * answers unpaid, and nothing is charged.
 */
package com.android.vending.billing;

import android.content.Context;

public class MarketBilling {

	/** Whether the store answers paid: only test code sets it, through PaidStore beside the tests. */
	static boolean paid;

	public static boolean purchase(Context context, String productId) {
		return paid;
	}
}
