package com.zenlenix.fishes.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.melviren.rpg.bl.ConnectionManager;
import com.melviren.rpg.bl.XMLResponseParser;
import com.melviren.rpg.bl.XMLSyncRequestBuilder;
import com.melviren.rpg.bo.FishInfo;
import com.melviren.rpg.bo.GiftInfo;
import com.melviren.rpg.bo.SubItemsInfo;
import com.melviren.rpg.bo.SyncInfo;
import com.melviren.rpg.dto.DBManager;
import com.melviren.rpg.exception.FishesException;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.bl.DataReaderWriter;
import com.zenlenix.fishes.bl.Methods;
import com.zenlenix.fishes.preferences.Constants;
import com.zenlenix.fishes.preferences.Settings;
import com.zenlenix.fishland.lite.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The launcher: prepares the device's part of the game, brings the local catalog up to date,
 * logs the player in, then opens the tank, or Registration for a device the server does not
 * know. With the "SwitchTank" extra it reloads the game for that tank.
 */
public class StartGame extends Activity {
	private static final String[] SUB_ITEM_TYPES = { "decor", "ambiance", "feature" };
	private static final String[] SUB_ITEM_TABLES = { "Decore_SubItems", "Ambiance_SubItems", "Featured_SubItems" };
	private final Handler uiHandler = new Handler();
	private int switchTankId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_game);

		switchTankId = getIntent().getIntExtra("SwitchTank", 0);

		String deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		CoreConstants.DEVICE_IDENTIFIER = deviceId;
		Constants.DEVICE_IDENTIFIER = deviceId;

		// The tank acquires the lock once it exists.
		if (CoreConstants.wakelock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			CoreConstants.wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Partial Wake Lock");
		}

		new Thread() {
			public void run() {
				loadGame();
			}
		}.start();
	}

	private void loadGame() {
		long[] versions = new long[SUB_ITEM_TABLES.length];
		long fishVersion;
		int tankVersion;
		try {
			DBManager dbManager = DBManager.connectAndopenDB(this, null);
			try {
				fishVersion = dbManager.getMax("Fish", "version");
				tankVersion = (int) dbManager.getMax("Tank", "version");
				for (int i = 0; i < SUB_ITEM_TABLES.length; i++) {
					versions[i] = dbManager.getMax(SUB_ITEM_TABLES[i], "version");
				}
			} finally {
				dbManager.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			showError(getString(R.string.txt_database_not_found));
			return;
		}

		boolean isDataRequired = switchTankId != 0 || !readSavedGame();

		// The catalog: every failure here is logged by the asset classes, and the game goes on
		// with what the database already holds.
		try {
			FishInfo fishInfo = new FishInfo();
			fishInfo.downloadAssets(fishInfo.createCall_Fish(fishVersion), this);
			for (int i = 0; i < SUB_ITEM_TYPES.length; i++) {
				SubItemsInfo subItemsInfo = new SubItemsInfo(SUB_ITEM_TYPES[i]);
				subItemsInfo.downloadAssets(subItemsInfo.createCallDecor(versions[i], SUB_ITEM_TYPES[i]), this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Methods.createCallDownloadORupdateTank(this, tankVersion);

		String[] results;
		try {
			results = XMLResponseParser.login(login(isDataRequired));
		} catch (FishesException e) {
			e.printStackTrace();
			showError(getString(R.string.msg_unreachable_server));
			return;
		}

		if (results[1].equals("User not found")) {
			uiHandler.post(new Runnable() {
				public void run() {
					startActivity(new Intent(StartGame.this, Registration.class));
					finish();
				}
			});
			return;
		}
		if (!results[0].equals("success")) {
			showError(results[1]);
			return;
		}
		// The pending changes went with the login.
		CoreConstants.SYNCDATA = new SyncInfo();
		if (isDataRequired) {
			setAmbiance();
			setFishAges();
		}

		GiftInfo.setParentContext(this);
		new GiftInfo().getNewAssetList();

		uiHandler.post(new Runnable() {
			public void run() {
				Intent tank = new Intent(StartGame.this, Tank.class);
				tank.putExtra("isUpdateAvailable", CoreConstants.APPLICATION_INFO.isUpdateAvailable());
				String message = CoreConstants.APPLICATION_INFO.getMessage();
				tank.putExtra("welcomeMessage", message == null ? "" : message);
				startActivity(tank);
				finish();
			}
		});
	}

	/**
	 * Reads the game the tank saved last time into CoreConstants; false when there is none.
	 */
	private boolean readSavedGame() {
		CoreConstants.USERINFO = DataReaderWriter.readUserInfoFromFile(this);
		CoreConstants.TANKINFO = DataReaderWriter.readTankInfoFromFile(this);
		if (CoreConstants.USERINFO == null || CoreConstants.TANKINFO == null)
			return false;

		CoreConstants.USERFISHLIST = DataReaderWriter.readFishListFromFile(this);
		CoreConstants.USERITEMSLIST = DataReaderWriter.readItemListFromFile(this);
		CoreConstants.INVENTORYLIST = DataReaderWriter.readInventListFromFile(this);
		CoreConstants.USERFEATUREDLIST = DataReaderWriter.readFeaturedItemListFromFile(this);
		CoreConstants.SYNCDATA = DataReaderWriter.readSyncDataFromFile(this);
		if (CoreConstants.USERFISHLIST == null)
			CoreConstants.USERFISHLIST = new ArrayList<FishInfo>();
		if (CoreConstants.USERITEMSLIST == null)
			CoreConstants.USERITEMSLIST = new ArrayList<SubItemsInfo>();
		if (CoreConstants.INVENTORYLIST == null)
			CoreConstants.INVENTORYLIST = new ArrayList<SubItemsInfo>();
		if (CoreConstants.USERFEATUREDLIST == null)
			CoreConstants.USERFEATUREDLIST = new ArrayList<SubItemsInfo>();
		if (CoreConstants.SYNCDATA == null)
			CoreConstants.SYNCDATA = new SyncInfo();
		return true;
	}

	/**
	 * Sends the login with the changes not yet synced. An empty answer means the server could not
	 * be reached.
	 */
	private String login(boolean isDataRequired) throws FishesException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("imei_Number", CoreConstants.DEVICE_IDENTIFIER);
		params.put("VerificationKey", CoreConstants.VERIFICATION_KEY);
		params.put("tankId", String.valueOf(switchTankId));
		params.put("isDataRequired", String.valueOf(isDataRequired));
		params.put("userData", XMLSyncRequestBuilder.xmlGenerator(true));
		return ConnectionManager.sendRequest("login.aspx", params);
	}

	/** The tank's background and gravel are the placed ambiance items of those sub-types. */
	private void setAmbiance() {
		CoreConstants.TANKINFO.setBgImgId(R.drawable.bg_default_tank_new);
		for (SubItemsInfo item : CoreConstants.USERITEMSLIST) {
			if (item.getItemType() == 1 && item.getSubItemType() == 10)
				CoreConstants.TANKINFO.setBgImgId(item.getId());
			else if (item.getItemType() == 1 && item.getSubItemType() == 11)
				CoreConstants.TANKINFO.setGravelImgId(item.getId());
		}
	}

	/**
	 * The login answer gives each fish's age as one counter, age x hunger interval + age timer, as
	 * the sync sends it. As FriendTank reads a friend's fish, the stage and age are the whole
	 * intervals (the last stage once mature) and the timer is the rest.
	 */
	private void setFishAges() {
		for (FishInfo fish : CoreConstants.USERFISHLIST) {
			int totalAgeInMin = fish.getAgeTimeCounter();
			if (totalAgeInMin >= fish.getMatureTime()) {
				fish.setStage(Settings.FISHSTAGES);
				fish.setAgeTimeCounter(fish.getHungerTimeInterval());
			} else {
				fish.setStage(totalAgeInMin / fish.getHungerTimeInterval());
				fish.setAgeTimeCounter(totalAgeInMin % fish.getHungerTimeInterval());
			}
			fish.setAge(fish.getStage());
		}
	}

	private void showError(final String message) {
		uiHandler.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(StartGame.this).setTitle(R.string.dialog_title).setMessage(message)
						.setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								finish();
							}
						}).show();
			}
		});
	}
}
