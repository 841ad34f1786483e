/*
 * Stand-in for the Tapjoy featured-app SDK, which no registry serves: instead of fetching an
 * offer it shows one placeholder app on the game's featured-app screen, its icon served by the
 * game's server.
 */
package com.tapjoy;

import android.content.Context;
import android.content.Intent;

import com.melviren.rpg.utils.CoreConstants;

import java.net.URL;

public class TJFAppNotifoer {
	private final Context context;

	public TJFAppNotifoer(Context context) {
		this.context = context;
	}

	public void startNotification() throws Exception {
		URL server = new URL(CoreConstants.SERVER_URL);
		Intent offer = new Intent().setClassName(context, "com.zenlenix.fishes.activities.TJFAppNotifierDisplay");
		offer.putExtra("name", "Ocean Quest");
		offer.putExtra("cost", "Free");
		offer.putExtra("amount", "5");
		offer.putExtra("iconURL", new URL(server, "/img/app/featured.png").toString());
		offer.putExtra("redirectURL", new URL(server, "/app/featured").toString());
		context.startActivity(offer);
	}
}
