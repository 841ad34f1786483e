/*
 * Shows one fixed pack, either coins or sea cash, and the current balance. Pressing the pack
 * button asks billing for a product named after the currency and amount. A paid purchase is added
 * to USERINFO, saved to file and marked for sync, and the sync starts on a background thread when
 * the stored tank context is a Tank.
 */
package com.zenlenix.fishes.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.MarketBilling;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.bl.DataReaderWriter;
import com.zenlenix.fishland.lite.R;

/**
 * Buys coins ("PointsType" 1) or sea cash (0) through the app store. A paid purchase is credited
 * and synced.
 */
public class CoinsAndSeaCash extends Activity implements View.OnClickListener {
	private static final int COIN_PACK = 1000;
	private static final int SEA_CASH_PACK = 10;
	private boolean isCoins;
	private int pack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coins_and_sea_cash);

		// A missing extra defaults to 1, so only an explicit value other than 1 selects sea cash.
		isCoins = getIntent().getByteExtra("PointsType", (byte) 1) == 1;
		pack = isCoins ? COIN_PACK : SEA_CASH_PACK;
		((TextView) findViewById(R.id.txtPointsTitle)).setText(isCoins ? "Buy Coins" : "Buy Sea Cash");
		((Button) findViewById(R.id.btnPack)).setText(pack + (isCoins ? " Coins" : " Sea Cash"));
		findViewById(R.id.btnPack).setOnClickListener(this);
		findViewById(R.id.btnCloss_Points).setOnClickListener(this);
		showBalance();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnCloss_Points) {
			finish();
		} else if (v.getId() == R.id.btnPack) {
			buy(pack);
		}
	}

	private void buy(int amount) {
		TextView status = (TextView) findViewById(R.id.txtPurchaseStatus);
		// The product id joins the prefix and the amount, for example "coins_1000" or
		// "seacash_10". A false result returns before any balance changes.
		if (!MarketBilling.purchase(this, (isCoins ? "coins_" : "seacash_") + amount)) {
			status.setText(R.string.msg_purchase_unpaid);
			return;
		}
		if (isCoins) {
			CoreConstants.USERINFO.setCoins(CoreConstants.USERINFO.getCoins() + amount);
		} else {
			CoreConstants.USERINFO.setSeaCash(CoreConstants.USERINFO.getSeaCash() + amount);
			// Only sea cash adds to the sync delta; a coin purchase raises the local balance and
			// sets the changed flag.
			CoreConstants.SYNCDATA.setSeaCashDelta(CoreConstants.SYNCDATA.getSeaCashDelta() + amount);
		}
		CoreConstants.SYNCDATA.setChanged(true);
		// Saving here lets StartGame's readSavedGame pick up the new balance if the app restarts
		// before a sync.
		DataReaderWriter.writeUserInfoInFile(this, CoreConstants.USERINFO);
		status.setText(getString(R.string.msg_purchase_credited, amount + (isCoins ? " Coins" : " Sea Cash")));
		showBalance();

		// The sync is skipped when no tank is open, leaving the change flagged in SYNCDATA.
		if (CoreConstants.tankContextObject instanceof Tank) {
			new Thread() {
				public void run() {
					((Tank) CoreConstants.tankContextObject).syncToServer();
				}
			}.start();
		}
	}

	private void showBalance() {
		((TextView) findViewById(R.id.txtBalance)).setText("" + (isCoins ? CoreConstants.USERINFO.getCoins() : CoreConstants.USERINFO.getSeaCash()));
	}
}
