/*
 * Shows one of the user's fish, picked by the serial id in the launching intent, and lets the user
 * rename, sell, revive or remove it. onCreate wires the buttons to onClick, finds the fish in the
 * shared CoreConstants.USERFISHLIST and fills the screen through displayFishDetails. onClick then
 * dispatches each button to its own action. Sell, revive and remove change the shared fish list,
 * user info and SYNCDATA, write the list and user info to file through DataReaderWriter, and
 * finish with an action extra in the result (0 for removed or sold, 1 for revived). Rename only
 * updates the list and SYNCDATA and sets EditName and fishName. Selling depends on
 * openConfirmationDialogue running first, because it computes the price that sellItem pays out.
 */
package com.zenlenix.fishes.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviren.rpg.bo.FishInfo;
import com.melviren.rpg.bo.SyncInfo;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.UI.UIManager;
import com.zenlenix.fishes.bl.DataReaderWriter;
import com.zenlenix.fishes.bl.Methods;
import com.zenlenix.fishes.dto.DatabaseHelper;
import com.zenlenix.fishes.preferences.Settings;
import com.zenlenix.fishes.util.Utils;
import com.zenlenix.fishland.lite.R;

import java.io.IOException;

public class FishInfoDialogue extends Activity implements View.OnClickListener {

	private DatabaseHelper myDBHelper;
	/**
	 * Recycled and cleared in onStop and onDestroy whenever it is set.
	 */
	private Bitmap staticImageBitmap;
	FishInfo fish;
	/**
	 * Computed by openConfirmationDialogue for a fish older than age 0 and credited by sellItem;
	 * it stays 0 until the confirmation has been opened.
	 */
	private int finalFishSellingPrice;
	/**
	 * Result intent that the actions fill with extras and pass to setResult; each onCreate makes a
	 * fresh one.
	 */
	Intent data = null;
	/**
	 * Guards against a second onCreate on the same instance; it is cleared before each finish()
	 * this class triggers.
	 */
	public boolean isInitialized = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		data = new Intent();

		// An instance that has already run onCreate closes itself, but finish() does not return,
		// so the layout and listeners below are still set up.
		if (isInitialized)
			finish();
		isInitialized = true;
		setContentView(UIManager.getUserInterface().getFishInfoScreen());
		findViewById(R.id.btnCloss_fishInfo).setOnClickListener(this);
		findViewById(R.id.btnCloss_ConfirmationDialogue).setOnClickListener(
				this);
		findViewById(R.id.btnSell_fishInfo).setOnClickListener(this);

		findViewById(R.id.btnYes).setOnClickListener(this);
		findViewById(R.id.btnEdit_FishName).setOnClickListener(this);
		findViewById(R.id.btnSave_FishName).setOnClickListener(this);
		findViewById(R.id.btnRevive).setOnClickListener(this);
		findViewById(R.id.btnRemove).setOnClickListener(this);
		findViewById(R.id.btnEditClose).setOnClickListener(this);

		// Falls back to serial id 1 when the extra is absent, though getExtras() itself must not
		// be null.
		int fishSerialId = getIntent().getExtras().getInt("SelectedFishSerialId", 1);
		fish = getSelectedFish(fishSerialId);
		displayFishDetails(fish);
	}

	/**
	 * Linear search of USERFISHLIST by serial id; it returns the first match, or null when nothing
	 * matches, and in that case displayFishDetails leaves the screen unfilled.
	 */
	private FishInfo getSelectedFish(int id) {
		FishInfo fish = null;
		for (int i = 0; i < CoreConstants.USERFISHLIST.size(); i++) {
			if (id == CoreConstants.USERFISHLIST.get(i).getSerialId()) {
				fish = CoreConstants.USERFISHLIST.get(i);
				break;
			}
		}
		return fish;
	}

	private void displayFishDetails(FishInfo fishInfo) {
		if (fishInfo != null) {
			((TextView) findViewById(R.id.lblFishName)).setText(fishInfo
					.getName());
			// The fish's data is loaded through the database helper before the image is set from
			// the first entry of CoreConstants.FISH_BITMAPS for the fish id. Any failure is only
			// printed, so the rest of the screen still fills.
			try {
				connectToDataBase();

				myDBHelper.loadFish(fishInfo.getId());
				((ImageView) findViewById(R.id.img_fish))
						.setBackgroundDrawable(null);
				((ImageView) findViewById(R.id.img_fish))
						.setImageBitmap(CoreConstants.FISH_BITMAPS
								.get(fishInfo.getId())[0]);

			} catch (Exception ex) {
				ex.printStackTrace();

			} finally {
				myDBHelper.close();
			}
			if (fishInfo.getGender() == 1) {
				((ImageView) findViewById(R.id.img_fishGander))
						.setBackgroundResource(R.drawable.btnboy);
			} else {
				((ImageView) findViewById(R.id.img_fishGander))
						.setBackgroundResource(R.drawable.btngirl);
			}
			// Minutes left to maturity are the total mature time minus the time already lived,
			// counted as age in hunger intervals plus the current counter. For example, mature
			// 600, interval 60, age 5 and counter 30 give 600 - (300 + 30) = 270 minutes.
			int maturtyTimeLeft = fishInfo.getMatureTime()
					- ((fishInfo.getAge() * fishInfo.getHungerTimeInterval()) + fishInfo
							.getAgeTimeCounter());
			findViewById(R.id.matureTimeView).setVisibility(View.VISIBLE);
			if (maturtyTimeLeft <= 0) {
				((TextView) findViewById(R.id.txtMatureTime))
						.setText("Adult");
			} else {
				String[] timeArray = Utils
						.convertMinutesToDaysHoursMin(maturtyTimeLeft);
				((TextView) findViewById(R.id.txtMatureTime))
						.setText("Baby Fish");

				((TextView) findViewById(R.id.lbl_mTimeLeft)).setText(Utils
						.makeDayHourMinString(timeArray));

				findViewById(R.id.fishMatureRamainingTime).setVisibility(
						View.VISIBLE);
			}

			((TextView) findViewById(R.id.txtExp_FishInfo)).setText(""
					+ fishInfo.getExperienceGained());

			// A dead fish hides the normal options and stats and shows the revive offer instead,
			// priced at its selling price, which is the amount reiviveDeadFish charges.
			if (fishInfo.isDead()) {
				((TextView) findViewById(R.id.reviveDescription))
						.setText("Revive fish for "
								+ fishInfo.getSellingPrice() + " coins.");
				findViewById(R.id.allOPtions_fishInfo).setVisibility(View.GONE);

				findViewById(R.id.fishStatsView).setVisibility(View.GONE);
				findViewById(R.id.reviveDescriptionView).setVisibility(
						View.VISIBLE);
				findViewById(R.id.allOptions2_fishInfo).setVisibility(
						View.VISIBLE);

			} else {
				findViewById(R.id.fishStatsView).setVisibility(View.VISIBLE);
				// Hunger and death timers appear only while the tank feeder is off.
				if (!CoreConstants.USERINFO.isFeederActive()) {
					if (!fishInfo.isHungry()) {
						// Minutes until the fish turns hungry; for example, interval 60 and hunger
						// time 45 leave 15.
						int hungerTimeLeft = fishInfo.getHungerTimeInterval()
								- fishInfo.getHungerTime();
						String hungerString = Utils
								.makeDayHourMinString(Utils
										.convertMinutesToDaysHoursMin(hungerTimeLeft));

						findViewById(R.id.fish_hungry_time).setVisibility(
								View.VISIBLE);
						((TextView) findViewById(R.id.txt_hungry_state))
								.setText(hungerString);

					} else {
						// Once the fish is hungry, its hunger time counts toward
						// Settings.DEATHTIME, and the remainder is shown as days, hours and
						// minutes until death.
						int totalDeadTime = Settings.DEATHTIME
								- fishInfo.getHungerTime();
						String[] deadTimeArray = Utils
								.convertMinutesToDaysHoursMin(totalDeadTime);

						findViewById(R.id.fish_dead_status).setVisibility(
								View.VISIBLE);
						((TextView) findViewById(R.id.txt_dead_status))
								.setText(deadTimeArray[0] + " Day(s), "
										+ deadTimeArray[1] + " Hour(s) & "
										+ deadTimeArray[2] + " Min(s)");
					}
				}
			}
		}
	}

	/**
	 * The close check is a separate if, so after finish() the id still runs through the else-if
	 * chain, which matches nothing else for that button.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.btnCloss_fishInfo) {
			isInitialized = false;
			finish();
		}
		if (v.getId() == R.id.btnEdit_FishName) {

			editFishName();

		} else if (v.getId() == R.id.btnSave_FishName) {
			setFishName();

		} else if (v.getId() == R.id.btnSell_fishInfo) {
			openConfirmationDialogue();

		} else if (v.getId() == R.id.btnRemove) {
			removeDeadFish();

		} else if (v.getId() == R.id.btnRevive) {
			reiviveDeadFish();

		} else if (v.getId() == R.id.btnCloss_ConfirmationDialogue)

		{
			findViewById(R.id.confirmDialogue).setVisibility(View.GONE);

		} else if (v.getId() == R.id.btnYes) {

			sellItem();

		}

		else if (v.getId() == R.id.btnEditClose) {

			findViewById(R.id.rl_edit_item_or_fish_name).setVisibility(
					View.GONE);

		}
	}

	private void reiviveDeadFish() {
		if (CoreConstants.SYNCDATA == null)
			CoreConstants.SYNCDATA = new SyncInfo();
		if (fish != null) {
			// Reviving costs the fish's selling price. With too few coins, only an error dialog is
			// shown and nothing changes.
			if (CoreConstants.USERINFO.getCoins() >= fish.getSellingPrice()) {
				// to revive dead fish

				CoreConstants.SYNCDATA.setChanged(true);
				// Clears the dead and hunger state, resets the tank's last fed time and marks the
				// fish as an edit (operation 2) for sync.
				fish.setDead(false);
				fish.setHungry(false);
				fish.setHungerTime(0);
				CoreConstants.TANKINFO.setLastFishFedTime(0);
				fish.setOperation(2);// edit

				CoreConstants.USERINFO.setCoins(CoreConstants.USERINFO
						.getCoins()
						- fish.getSellingPrice());
				DataReaderWriter
						.writeFishListInFile(this, CoreConstants.USERFISHLIST);
				DataReaderWriter
						.writeUserInfoInFile(this, CoreConstants.USERINFO);
				data.putExtra("action", 1);// fish is revived
				// The revived fish goes back to the caller under RevivedFish, together with action
				// 1.
				data.putExtra("RevivedFish", fish);
				setResult(RESULT_OK, data);
				isInitialized = false;
				finish();
			} else { // coins are not enough to revive the fish.
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(getString(R.string.msg_fishrevive_no_coins))
						.setPositiveButton(getString(R.string.txt_ok), null);
				errorDialog.show();

			}
		}

	}

	private void removeDeadFish() {
		if (CoreConstants.SYNCDATA == null)
			CoreConstants.SYNCDATA = new SyncInfo();
		if (fish != null)

		{
			// The fish leaves the local list but is queued in SYNCDATA.tradeFishList as a delete
			// (operation 3, count -1) so the removal can be synced. User info is written back
			// without changes.
			CoreConstants.USERFISHLIST.remove(fish);

			fish.setOperation(3);// delete
			fish.setCount(-1);
			CoreConstants.SYNCDATA.setChanged(true);
			CoreConstants.SYNCDATA.tradeFishList.add(fish);
			DataReaderWriter
					.writeFishListInFile(this, CoreConstants.USERFISHLIST);
			DataReaderWriter.writeUserInfoInFile(this, CoreConstants.USERINFO);

			data.putExtra("action", 0);// remove fish
			setResult(RESULT_OK, data);

			isInitialized = false;
			finish();
		}
	}

	private void openConfirmationDialogue() {

		findViewById(R.id.confirmDialogue).setVisibility(View.VISIBLE);

		// A fish of age 0 always sells for a flat 2 coins, matching sellItem;
		// finalFishSellingPrice is not updated in that case.
		if (fish.getAge() == 0) {
			((TextView) findViewById(R.id.txtSellingPrice))
					.setText("Sell for 2 coins");
		} else {

			int age = fish.getAge();
			// A full interval on the counter counts as one more age step for pricing.
			if (fish.getAgeTimeCounter() >= fish.getHungerTimeInterval())
				age += 1;
			// The number of age steps to maturity uses integer division, and the final price is
			// truncated to an int. For example, age 3 with counter 60 and interval 60 gives age 4;
			// 600 / 60 is 10 steps, so the ratio is 0.4. Luck 50 gives 0.5, so a selling price of
			// 100 yields 1.5 * 0.4 * 100 = 60 coins.
			float fishAgeRatio = (float) age
					/ (float) (fish.getMatureTime() / fish
							.getHungerTimeInterval());
			float satisfactionPercentage = (float) CoreConstants.TANKINFO
					.getLuck() / 100;

			finalFishSellingPrice = (int) ((1 + satisfactionPercentage) * fishAgeRatio * fish.getSellingPrice());

			((TextView) findViewById(R.id.txtSellingPrice))
					.setText("Sell for " + finalFishSellingPrice + " coins");
		}
	}

	private void sellItem() { 
		// make sure there is sync data to record the change
		if (CoreConstants.SYNCDATA == null)
			CoreConstants.SYNCDATA = new SyncInfo();
		// Records the same delete as removeDeadFish, then pays out. Age 0 gives 2 coins; otherwise
		// the user gets finalFishSellingPrice plus the fish's gained experience, and the level is
		// recomputed from the new experience total.
		if (fish != null) {
			CoreConstants.USERFISHLIST.remove(fish);
			fish.setOperation(3);// delete
			fish.setCount(-1);
			CoreConstants.SYNCDATA.setChanged(true);
			CoreConstants.SYNCDATA.tradeFishList.add(fish);

			if (fish.getAge() == 0) {
				CoreConstants.USERINFO.setCoins(CoreConstants.USERINFO
						.getCoins() + 2);
			} else {
				CoreConstants.USERINFO.setCoins(CoreConstants.USERINFO
						.getCoins() + finalFishSellingPrice);
				CoreConstants.USERINFO.setExpereince(CoreConstants.USERINFO
						.getExpereince() + fish.getExperienceGained());

				CoreConstants.USERINFO.setLevel(Methods
						.getUserLevel(CoreConstants.USERINFO.getExpereince()));

			}

			DataReaderWriter
					.writeFishListInFile(this, CoreConstants.USERFISHLIST);
			DataReaderWriter.writeUserInfoInFile(this, CoreConstants.USERINFO);

			data.putExtra("action", 0);// sell fish
			setResult(RESULT_OK, data);

			isInitialized = false;
			finish();
		}
	}

	private void editFishName() {

		findViewById(R.id.rl_edit_item_or_fish_name)
				.setVisibility(View.VISIBLE);
		((EditText) findViewById(R.id.txtFishName))
				.setText(fish.getName());
		((EditText) findViewById(R.id.txtFishName)).selectAll();
	}

	private void setFishName() {
		String newFishName = ((TextView) findViewById(R.id.txtFishName))
				.getText().toString();
		String errorMessage = "";
		// The checks run in order and only the first failure is reported: empty, then a space or
		// any of < > & ", then more than 15 characters.
		if (newFishName.equals("")) {
			errorMessage = getString(R.string.msg_enter_fishname);
		}

		else if (newFishName.contains(" ")) {
			errorMessage = getString(R.string.msg_fishname_error);
		} else if (newFishName.contains("<")) {
			errorMessage = getString(R.string.msg_fishname_error);
		} else if (newFishName.contains(">")) {
			errorMessage = getString(R.string.msg_fishname_error);
		} else if (newFishName.contains("&")) {
			errorMessage = getString(R.string.msg_fishname_error);
		} else if (newFishName.contains("\"")) {
			errorMessage = getString(R.string.msg_fishname_error);
		} else if (newFishName.length() > 15) {
			errorMessage = getString(R.string.msg_fishname_larger);
		}

		if (!errorMessage.equals("")) {
			AlertDialog.Builder errorDialog = new AlertDialog.Builder(FishInfoDialogue.this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(errorMessage)
					.setPositiveButton(getString(R.string.txt_ok), null);
			errorDialog.show();

		} else {
			findViewById(R.id.rl_edit_item_or_fish_name).setVisibility(
					View.GONE);
			((TextView) findViewById(R.id.lblFishName))
					.setText(newFishName);

			// Removing the fish and adding it back means that, after a rename, it sits at the end
			// of USERFISHLIST.
			CoreConstants.USERFISHLIST.remove(fish);
			fish.setName(newFishName);
			
			// a fish still pending as added stays an add, otherwise it becomes an edit
			if (fish.getOperation() != 1)
				fish.setOperation(2);
			CoreConstants.USERFISHLIST.add(fish);

			// make sure there is sync data to record the change
			if (CoreConstants.SYNCDATA == null)
				CoreConstants.SYNCDATA = new SyncInfo();
			CoreConstants.SYNCDATA.setChanged(true);

			// Renaming leaves the dialog open; these result extras are set now and delivered
			// whenever the activity later finishes.
			data.putExtra("EditName", 1);
			data.putExtra("fishName", newFishName);
			setResult(RESULT_OK, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press closes the dialog, not just back, and the key still goes on to the default
		// handling.
		isInitialized = false;
		finish();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		// Clearing the field after recycling keeps onDestroy from recycling the same bitmap a
		// second time.
		if (staticImageBitmap != null) {
			staticImageBitmap.recycle();
			staticImageBitmap = null;
		}
		super.onStop();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {

		if (staticImageBitmap != null) {
			staticImageBitmap.recycle();
			staticImageBitmap = null;
		}
		super.onDestroy();
	}

	/**
	 * Builds a new helper on each call, replacing the field; displayFishDetails closes it after
	 * loading.
	 */
	private void connectToDataBase() throws IOException, Exception {
		myDBHelper = new DatabaseHelper(FishInfoDialogue.this);
		myDBHelper.createDataBase();
		myDBHelper.openDataBase();
	}
}
