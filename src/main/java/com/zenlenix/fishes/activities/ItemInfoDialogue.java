/*
 * Shows the details of one decor or featured item chosen by serial id, and lets the player sell it
 * or move it out of the tank. onCreate reads the id and type from the launching intent and finds
 * the item in one of two shared lists in CoreConstants. displayItemDetails then fills the screen,
 * loading the image from a bitmap cache or the database. Sell first opens a confirmation panel,
 * and only its Yes button calls sellItem, while transfer acts at once. Both change the shared
 * lists, tank luck and saved files, then return RESULT_OK and finish.
 */
package com.zenlenix.fishes.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviren.rpg.bo.SubItemsInfo;
import com.melviren.rpg.bo.SyncInfo;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.UI.UIManager;
import com.zenlenix.fishes.bl.DataReaderWriter;
import com.zenlenix.fishes.dto.DatabaseHelper;
import com.zenlenix.fishes.util.DataBaseHelperUtil;
import com.zenlenix.fishland.lite.R;

import java.io.IOException;

public class ItemInfoDialogue extends Activity implements View.OnClickListener {

	public boolean isInitialized = false;
	/**
	 * The item being shown. It stays null when the type extra matches neither value or no serial
	 * id matches; the screen is then left unfilled, and transferItem and sellItem skip their work.
	 */
	SubItemsInfo item;
	private DatabaseHelper myDBHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isInitialized) {
			finish();
		}

		isInitialized = true;
		setContentView(UIManager.getUserInterface().getFishInfoScreen());

		findViewById(R.id.btnCloss_fishInfo).setOnClickListener(this);
		findViewById(R.id.btnCloss_ConfirmationDialogue)
				.setOnClickListener(this);

		findViewById(R.id.btnSell_fishInfo).setOnClickListener(this);
		findViewById(R.id.btnTransfer_fishInfo).setOnClickListener(this);
		findViewById(R.id.btnYes).setOnClickListener(this);

		// Made visible before displayItemDetails runs, so the featured branch there can hide it
		// again. Reordering these calls would leave transfer showing for featured items.
		findViewById(R.id.btnTransfer_fishInfo).setVisibility(Button.VISIBLE);

		findViewById(R.id.btnEdit_FishName).setVisibility(Button.GONE);
		findViewById(R.id.btnTrain_fishInfo).setVisibility(Button.GONE);
		findViewById(R.id.btnMate_fishInfo).setVisibility(Button.GONE);
		findViewById(R.id.btnSave_FishName).setVisibility(Button.GONE);

		Bundle b = getIntent().getExtras();

		// Defaults to 1 when the extra is absent. The extras bundle and the ItemType string must
		// both be present, or these lookups throw.
		int itemSerialId = b.getInt("SelectedItemSerialId", 1);

		String itemType = b.getString("ItemType");

		// The comparison ignores case, so "decore" or "featured" also match. Any other type leaves
		// item null.
		if (itemType.equalsIgnoreCase("Decore")) {
			item = getSelectedItem(itemSerialId);
		} else if (itemType.equalsIgnoreCase("FEATURED")) {

			item = getFeaturedItem(itemSerialId);
		}

		displayItemDetails(item);
	}

	private SubItemsInfo getFeaturedItem(int id) {

		SubItemsInfo item = null;
		// A linear scan that returns the first entry whose serial id matches, or null when none
		// does. getSelectedItem does the same over the decor list.
		for (int i = 0; i < CoreConstants.USERFEATUREDLIST.size(); i++) {

			if (id == CoreConstants.USERFEATUREDLIST.get(i).getSerialId()) {
				item = CoreConstants.USERFEATUREDLIST.get(i);
				break;
			}
		}

		return item;
	}

	private SubItemsInfo getSelectedItem(int id) {

		SubItemsInfo item = null;
		for (int i = 0; i < CoreConstants.USERITEMSLIST.size(); i++) {

			if (id == CoreConstants.USERITEMSLIST.get(i).getSerialId()) {
				item = CoreConstants.USERITEMSLIST.get(i);
				break;
			}
		}

		return item;
	}

	private void displayItemDetails(SubItemsInfo item) {

		if (item != null) {
			TextView tv_itemName = (TextView) findViewById(R.id.lblFishName);
			tv_itemName.setText(item.getName());

			if (myDBHelper == null) {
				connectToDataBase();
			}

			try {

				Bitmap itemImage = null;

				// Cached bitmaps are tried first. Only on a miss is the image blob read from the
				// database, and the result goes into the matching cache map under the item id so
				// the next opening skips the query. A type other than 2 or 3 leaves the image
				// null.
				itemImage = DataBaseHelperUtil.getBitmapFrmCoreConstants(
						item.getId(), item.getItemType(), item.getSubItemType());

				if (itemImage == null) {

					byte[] imageBytes = null;

					// item type 2 = decor, 3 = featured
					if (item.getItemType() == 2) {
						imageBytes = myDBHelper.getItemBteArr(item.getId(),
								"Decore_SubItems", "imgDecor");
						itemImage = myDBHelper
								.convertBlobToBitmap(imageBytes);
						CoreConstants.DECOR_BITMAPS.put(item.getId(),
								itemImage);
					} else if (item.getItemType() == 3) {
						imageBytes = myDBHelper.getItemBteArr(item.getId(),
								"Featured_SubItems", "image");
						itemImage = myDBHelper
								.convertBlobToBitmap(imageBytes);

						CoreConstants.FEATUREDBITMAPS.put(item.getId(),
								itemImage);
					}
				}

				// This has its own try block so that a failure while filling the labels still lets
				// the image below be set.
				try {
					if (item.getItemType() == 3) {

						Button btnSell = (Button) findViewById(R.id.btnSell_fishInfo);
						btnSell.setVisibility(Button.GONE);

						Button btnTrasnfer = (Button) findViewById(R.id.btnTransfer_fishInfo);
						btnTrasnfer.setVisibility(Button.GONE);

						// sub item type 1 = payback item
						if (item.getSubItemType() != 1) {
							TextView lblExp = (TextView) findViewById(R.id.lblFishExp);
							lblExp.setText("Time Remaining: ");
						} else if (item.getSubItemType() == 1) {

							TextView lblExp = (TextView) findViewById(R.id.lblFishExp);
							lblExp.setVisibility(TextView.VISIBLE);
							lblExp.setText("Payback Time: ");

							TextView tv_msg_treasure = (TextView) findViewById(R.id.lbl_mTimeLeftLable);

							findViewById(R.id.fishMatureRamainingTime)
									.setVisibility(TextView.VISIBLE);
							tv_msg_treasure.setText(item.getSellingPrice()
									+ " coins has beed added to your coins, come back after payback time to get more coins.");

							((Tank) CoreConstants.tankContextObject)
									.removeItemFromTank(item);

							// update user Coins
							CoreConstants.USERINFO.setCoins(CoreConstants.USERINFO
									.getCoins() + item.getSellingPrice());

							item.setPaybackTimeReached(false);

						}
						TextView tv_expPoint = (TextView) findViewById(R.id.txtExp_FishInfo);
						// Remaining time is max usage minus the age counter, split as minutes. For
						// a difference of 3000, days = 3000 / 1440 = 2, and the remainder of 120
						// gives 2 hours and 0 minutes.
						int days = (item.getMaxUsage() - item
								.getItemAgeTimeCounter()) / 1440;
						int hours = ((item.getMaxUsage() - item
								.getItemAgeTimeCounter()) % 1440) / 60;
						int minutes = (((item.getMaxUsage() - item
								.getItemAgeTimeCounter()) % 1440) % 60);
						tv_expPoint.setText(days + " Day(s), " + hours
								+ " Hr(s) & " + minutes + " Min(s)");
					} else {
						TextView tv_expPoint = (TextView) findViewById(R.id.txtExp_FishInfo);
						tv_expPoint.setText((item.getExpGained()) + "");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Clearing the background leaves only the loaded bitmap, so the view is empty when
				// no image was found.
				ImageView imgVitemClicked = (ImageView) findViewById(R.id.img_fish);
				imgVitemClicked.setBackgroundDrawable(null);
				imgVitemClicked.setImageBitmap(itemImage);

				myDBHelper.close();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Sell only shows the confirmation panel. The Yes button inside it is what calls sellItem,
		// and the panel's close button hides it without selling.
		if (v.getId() == R.id.btnCloss_fishInfo) {

			isInitialized = false;
			finish();

		} 
		else if (v.getId() == R.id.btnSell_fishInfo) {
			openConfirmationDialogue();

		} 
		else if (v.getId() == R.id.btnTransfer_fishInfo) {
			transferItem();

		} 
		else if (v.getId() == R.id.btnCloss_ConfirmationDialogue) {
			findViewById(R.id.confirmDialogue).setVisibility(View.GONE);

		} 
		else if (v.getId() == R.id.btnYes) {
			sellItem();			
		}
	}

	private void openConfirmationDialogue() {

		findViewById(R.id.confirmDialogue).setVisibility(View.VISIBLE);
		TextView tv_SellinPrice_msg = (TextView) findViewById(R.id.txtSellingPrice);
		tv_SellinPrice_msg.setText("Sell for " + item.getSellingPrice() + " coins");
	}

	/**
	 * 
	 * Set item as not used
	 */
	private void transferItem() {

		if (item != null) {
			
			// Moves the item from the tank list to the inventory and takes its luck off the tank,
			// then saves the three changed collections. Coins and sync data are left untouched,
			// unlike in sellItem.
			item.setInUse(false);

			CoreConstants.USERITEMSLIST.remove(item);

			CoreConstants.TANKINFO.setLuck(CoreConstants.TANKINFO.getLuck()
					- item.getLuck());

			CoreConstants.INVENTORYLIST.add(item);

			// Write Changes in file

			DataReaderWriter.writeItemListInFile(this,
					CoreConstants.USERITEMSLIST);
			DataReaderWriter.writeInventListInFile(this,
					CoreConstants.INVENTORYLIST);
			DataReaderWriter.writeTankInfoInFile(this, CoreConstants.TANKINFO);

			// An empty intent with RESULT_OK reports the change back to the launching activity.
			Intent data = new Intent();

			setResult(RESULT_OK, data);
			isInitialized = false;
			finish();

		}
	}

	/**
	 * 1). remove item from item list 
	 * 2). update tank luck
	 * 3). add sell item into sync trade list  
	 * 4). set changed to true in sync data
	 * 5). update coins in userInfo and write changes in files
	 */
	private void sellItem() {

		// check for sync data
		if (CoreConstants.SYNCDATA == null) {
			// Created on demand so the trade list below has a container even when no sync data has
			// been loaded yet.
			CoreConstants.SYNCDATA = new SyncInfo();
		}

		if (item != null) {

			// remove from list
			CoreConstants.USERITEMSLIST.remove(item);
			// update board luck
			CoreConstants.TANKINFO.setLuck(CoreConstants.TANKINFO.getLuck()
					- item.getLuck());
			
			item.setOperation(3);
			item.setCount(-1);
			
			// update sync trade list
			CoreConstants.SYNCDATA.tradeItemsList.add(item);

			
			// update sync data
			CoreConstants.SYNCDATA.setChanged(true);

			// update coins
			CoreConstants.USERINFO.setCoins(CoreConstants.USERINFO.getCoins()	+ item.getSellingPrice());

			// Only the item list, user info and tank info are written to files; the sync trade
			// list stays in memory in SYNCDATA.
			DataReaderWriter.writeItemListInFile(this,
					CoreConstants.USERITEMSLIST);
			DataReaderWriter.writeUserInfoInFile(this, CoreConstants.USERINFO);

			DataReaderWriter.writeTankInfoInFile(this, CoreConstants.TANKINFO);
			
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			
			isInitialized = false;
			finish();	
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		// Any key, not only Back, closes the dialogue.
		isInitialized = false;
		finish();

		return super.onKeyDown(keyCode, msg);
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
		super.onStop();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	private void connectToDataBase() {

		myDBHelper = new DatabaseHelper(this);
		try {
			// A failed createDataBase is only logged, and openDataBase is still attempted on the
			// same helper. displayItemDetails closes the helper once the image is set.
			myDBHelper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		myDBHelper.openDataBase();
	}
}
