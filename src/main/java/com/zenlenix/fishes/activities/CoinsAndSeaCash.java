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
	private static final int[] COIN_PACKS = { 1000, 5000, 12000 };
	private static final int[] SEA_CASH_PACKS = { 10, 50, 120 };
	private static final int[] PACK_BUTTONS = { R.id.btnPack1, R.id.btnPack2, R.id.btnPack3 };
	private boolean isCoins;
	private int[] packs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coins_and_sea_cash);

		isCoins = getIntent().getByteExtra("PointsType", (byte) 1) == 1;
		packs = isCoins ? COIN_PACKS : SEA_CASH_PACKS;
		((TextView) findViewById(R.id.txtPointsTitle)).setText(isCoins ? "Buy Coins" : "Buy Sea Cash");
		for (int i = 0; i < PACK_BUTTONS.length; i++) {
			Button pack = (Button) findViewById(PACK_BUTTONS[i]);
			pack.setText(packs[i] + (isCoins ? " Coins" : " Sea Cash"));
			pack.setOnClickListener(this);
		}
		findViewById(R.id.btnCloss_Points).setOnClickListener(this);
		showBalance();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnCloss_Points) {
			finish();
			return;
		}
		for (int i = 0; i < PACK_BUTTONS.length; i++) {
			if (v.getId() == PACK_BUTTONS[i])
				buy(packs[i]);
		}
	}

	private void buy(int amount) {
		TextView status = (TextView) findViewById(R.id.txtPurchaseStatus);
		if (!MarketBilling.purchase(this, (isCoins ? "coins_" : "seacash_") + amount)) {
			status.setText(R.string.msg_purchase_unpaid);
			return;
		}
		if (isCoins) {
			CoreConstants.USERINFO.setCoins(CoreConstants.USERINFO.getCoins() + amount);
		} else {
			CoreConstants.USERINFO.setSeaCash(CoreConstants.USERINFO.getSeaCash() + amount);
			CoreConstants.SYNCDATA.setSeaCashDelta(CoreConstants.SYNCDATA.getSeaCashDelta() + amount);
		}
		CoreConstants.SYNCDATA.setChanged(true);
		DataReaderWriter.writeUserInfoInFile(this, CoreConstants.USERINFO);
		status.setText(getString(R.string.msg_purchase_credited, amount + (isCoins ? " Coins" : " Sea Cash")));
		showBalance();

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
