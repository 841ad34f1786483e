package com.android.vending.billing;

/** Test code only: the app store's billing stand-in answers every purchase paid, or unpaid again. */
public final class PaidStore {
	private PaidStore() {
	}

	public static void setPaid(boolean paid) {
		MarketBilling.paid = paid;
	}
}
