/*
 * Stand-in for the Tapjoy featured-app SDK, which no registry serves: it fetches no offers.
 */
package com.tapjoy;

import android.content.Context;

public class TJFAppNotifoer {
	private final Context context;

	public TJFAppNotifoer(Context context) {
		this.context = context;
	}

	public void startNotification() {
	}
}
