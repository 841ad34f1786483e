/*
 * Stand-in for the app store's in-app billing service, which cannot be had here: every purchase
 * answers unpaid, and nothing is charged.
 */
package com.android.vending.billing;

import android.content.Context;

public class MarketBilling {

	/** The store's answer to one purchase: true when it is paid. */
	public interface Store {
		boolean purchase(Context context, String productId);
	}

	private static Store store = new Store() {
		public boolean purchase(Context context, String productId) {
			return false;
		}
	};

	public static boolean purchase(Context context, String productId) {
		return store.purchase(context, productId);
	}

	/** The store the purchases go to. */
	public static void setStore(Store newStore) {
		store = newStore;
	}
}
