/*
 * Buys through the store from a freshly registered player's tank and checks each purchase where it
 * lands: the coin balance, the CoreConstants lists, the sprites the tank's panel draws, the saved
 * files and the server. openStore opens the store the way the Store button does and waits for its
 * offers. item expands a category's sub-list and picks a row, and buyItem confirms the purchase
 * and hands the store's result back to the tank, which is where the tank applies it. Every test
 * starts from the 500 coins a new registration gets, so each price can be read off the balance
 * that remains.
 */
package com.zenlenix.fishes.activities;

import static com.zenlenix.fishes.activities.GameHost.graphics;
import static com.zenlenix.fishes.activities.GameHost.launch;
import static com.zenlenix.fishes.activities.GameHost.newName;
import static com.zenlenix.fishes.activities.GameHost.newPhone;
import static com.zenlenix.fishes.activities.GameHost.open;
import static com.zenlenix.fishes.activities.GameHost.press;
import static com.zenlenix.fishes.activities.GameHost.register;
import static com.zenlenix.fishes.activities.GameHost.returnResult;
import static com.zenlenix.fishes.activities.GameHost.row;
import static com.zenlenix.fishes.activities.GameHost.screenFor;
import static com.zenlenix.fishes.activities.GameHost.server;
import static com.zenlenix.fishes.activities.GameHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melviren.rpg.bo.FishInfo;
import com.melviren.rpg.bo.SubItemsInfo;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.bl.DataReaderWriter;
import com.zenlenix.fishes.dto.DatabaseHelper;
import com.zenlenix.fishland.lite.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store, opened with the tank's Store button. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	/**
	 * Opened from the registration intent in setUp, and replaced in the upgrade test after a
	 * reinstall.
	 */
	private Tank tank;
	private String name;

	@Before
	public void setUp() throws Exception {
		newPhone();
		name = newName("shopper");
		tank = open(register(name));
	}

	/** The store as the Store button opens it, its tank offers loaded. */
	private MyStore openStore() throws Exception {
		press(tank.panel, "btnStore");
		// The Store button must start MyStore for a result with request code 1901.
		final MyStore store = screenFor(tank, MyStore.class, 1901);
		// Offers fill in after the store opens, so the test polls until the first row appears.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) store.findViewById(R.id.storeList)).getChildCount() > 0;
			}
		});
		return store;
	}

	/**
	 * A click on the parent row's layout opens its sub-list. The item row is looked up in the same
	 * list afterwards, so it can only be found once the parent is expanded.
	 */
	private static View item(MyStore store, String parent, String item) {
		row((ViewGroup) store.findViewById(R.id.subItemsList), R.id.txtSubItem_Heading, parent).findViewById(R.id.RelativeLayout01).performClick();
		return row((ViewGroup) store.findViewById(R.id.subItemsList), R.id.txtSubItem_Heading, item);
	}

	private void buyItem(MyStore store, View item) {
		item.findViewById(R.id.RelativeLayout01).performClick();
		// The purchase panel must be showing before the buy button is pressed.
		assertEquals(View.VISIBLE, store.findViewById(R.id.purchaseItemDialogue).getVisibility());
		store.findViewById(R.id.btnBuyItem).performClick();
		// The tank changes only once it receives the store's result.
		returnResult(tank, store);
	}

	@Test
	public void buyingANamedFishTakesItsPriceAndAddsItToTheTankUnderItsName() throws Exception {
		MyStore store = openStore();
		store.findViewById(R.id.btnFish_MyStore).performClick();

		// Picking the fish fills the buy panel with its name; the rename and the gender button
		// then change what is bought.
		row((ViewGroup) store.findViewById(R.id.storeList), R.id.productName, "Clownfish").findViewById(R.id.fishImageView).performClick();
		assertEquals("Clownfish", ((TextView) store.findViewById(R.id.lblFishName)).getText().toString());
		store.findViewById(R.id.btnEditName_BuyFishDialogue).performClick();
		((EditText) store.findViewById(R.id.txtFishName_BuyFishDialogue)).setText("Finny");
		store.findViewById(R.id.btnSaveName_BuyFishDialogue).performClick();
		store.findViewById(R.id.btnSelectGender).performClick();
		store.findViewById(R.id.btnBuyFish).performClick();
		returnResult(tank, store);

		// The Clownfish costs 250: 500 - 250 = 250.
		assertEquals(250, CoreConstants.USERINFO.getCoins());
		assertEquals(2, CoreConstants.USERFISHLIST.size());
		FishInfo clownfish = CoreConstants.USERFISHLIST.get(1);
		// The new fish comes second in the list, after the fish every new player gets.
		assertEquals(2, clownfish.getId());
		assertEquals("Finny", clownfish.getName());
		// One press of the gender button gives gender 0. Operation 1 is what a bought fish
		// carries, while a fish sold in TankTest carries 3.
		assertEquals("a girl", 0, clownfish.getGender());
		assertEquals(1, clownfish.getOperation());
		assertEquals(2, graphics(tank.panel, "_graphics").size());
		assertEquals("2/10", ((TextView) tank.findViewById(R.id.txtFish)).getText().toString());
		// After the sync, the server's tank holds the fish under its serial id, with the name
		// given in the store.
		assertTrue(tank.syncToServer());
		assertEquals("Finny", server().user(name).tanks.get(1).fish.get(clownfish.getSerialId()).name);
	}

	@Test
	public void aLockedFishCannotBeBoughtAndGetMoreOpensTheCoins() throws Exception {
		MyStore store = openStore();
		store.findViewById(R.id.btnFish_MyStore).performClick();
		View shark = row((ViewGroup) store.findViewById(R.id.storeList), R.id.productName, "Shark");
		// Both the Shark and the Clownfish rows show a lock.
		assertEquals(View.VISIBLE, shark.findViewById(R.id.img_Lock).getVisibility());
		View clownfish = row((ViewGroup) store.findViewById(R.id.storeList), R.id.productName, "Clownfish");
		assertEquals("level 2, above the player's", View.VISIBLE, clownfish.findViewById(R.id.img_Lock).getVisibility());

		shark.findViewById(R.id.fishImageView).performClick();
		// Pressing buy on the Shark gives the not-enough-coins error instead of a purchase, so the
		// store stays open and the coins and fish are unchanged.
		store.findViewById(R.id.btnBuyFish).performClick();

		assertEquals(View.VISIBLE, store.findViewById(R.id.buyFishErroeDialogue).getVisibility());
		assertEquals(store.getString(R.string.msg_notenough_coins), ((TextView) store.findViewById(R.id.lblError)).getText().toString());
		assertFalse(store.isFinishing());
		assertEquals(500, CoreConstants.USERINFO.getCoins());
		assertEquals(1, CoreConstants.USERFISHLIST.size());
		// Get More must open CoinsAndSeaCash for coins, PointsType 1; the default of -1 makes a
		// missing extra fail.
		store.findViewById(R.id.btnGetMore).performClick();
		Intent getMore = shadowOf(store).getNextStartedActivity();
		assertEquals(CoinsAndSeaCash.class.getName(), getMore.getComponent().getClassName());
		assertEquals("coins", 1, getMore.getByteExtra("PointsType", (byte) -1));
	}

	@Test
	public void buyingDecorPlacesItInTheTank() throws Exception {
		MyStore store = openStore();
		store.findViewById(R.id.btnDecore_MyStore).performClick();

		// Plants is the parent row and Seaweed the item within it.
		buyItem(store, item(store, "Plants", "Seaweed"));

		// Seaweed costs 20 (500 - 480). It is listed as item 101, is drawn among the front items,
		// and adds 1 to the tank's luck.
		assertEquals(480, CoreConstants.USERINFO.getCoins());
		assertEquals(101, CoreConstants.USERITEMSLIST.get(0).getId());
		assertEquals(101, graphics(tank.panel, "_itemsFront").get(0).getId());
		assertEquals("the seaweed's luck", 1, CoreConstants.TANKINFO.getLuck());
	}

	@Test
	public void aBackgroundReplacesTheTanksBackground() throws Exception {
		MyStore store = openStore();
		store.findViewById(R.id.btnAmbiance_MyStore).performClick();

		buyItem(store, item(store, "Backgrounds", "Blue Sea"));

		// Background 201 replaces the tank's background both in TANKINFO and on the panel, for 50
		// coins.
		assertEquals(201, CoreConstants.TANKINFO.getBgImgId());
		assertEquals(201, tank.panel.PanelBackground.getId());
		assertEquals(450, CoreConstants.USERINFO.getCoins());
	}

	@Test
	public void aFeederFeedsTheHungryFish() throws Exception {
		// A new player's fish starts hungry, so the feeder has something to feed.
		assertTrue(CoreConstants.USERFISHLIST.get(0).isHungry());
		MyStore store = openStore();
		store.findViewById(R.id.btnFeatured_MyStore).performClick();

		buyItem(store, item(store, "Feeder", "Feeder"));

		assertTrue(CoreConstants.USERINFO.isFeederActive());
		assertEquals(302, CoreConstants.USERFEATUREDLIST.get(0).getId());
		// The feeder works on its own schedule, so the test polls until the fish is fed.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !CoreConstants.USERFISHLIST.get(0).isHungry();
			}
		});
	}

	@Test
	public void aFasterTreasureReplacesTheOwnedOneForItsPrice() throws Exception {
		// Seeds an owned treasure (id 301, max usage 2880) straight into the featured list before
		// the store opens.
		SubItemsInfo owned = new SubItemsInfo();
		owned.setId(301);
		owned.setItemType(3);
		owned.setSubItemType(1);
		owned.setMaxUsage(2880);
		CoreConstants.USERFEATUREDLIST.add(owned);
		MyStore store = openStore();
		store.findViewById(R.id.btnFeatured_MyStore).performClick();

		buyItem(store, item(store, "Treasure", "Treasure Chest"));

		// The chest costs 200 (500 - 300) and replaces the owned treasure rather than joining it:
		// there is still one entry, its max usage is 1440, and the saved file holds the same
		// value.
		assertEquals(300, CoreConstants.USERINFO.getCoins());
		assertEquals(1, CoreConstants.USERFEATUREDLIST.size());
		assertEquals(1440, CoreConstants.USERFEATUREDLIST.get(0).getMaxUsage());
		assertEquals(1440, DataReaderWriter.readFeaturedItemListFromFile(store).get(0).getMaxUsage());
	}

	@Test
	public void closeAfterAnotherTabClosesTheStoreInsteadOfReturningToTheOldSubList() throws Exception {
		// Opening the Plants sub-list and then switching to Ambiance must not leave Close
		// returning to that sub-list.
		MyStore store = openStore();
		store.findViewById(R.id.btnDecore_MyStore).performClick();
		item(store, "Plants", "Seaweed");
		store.findViewById(R.id.btnAmbiance_MyStore).performClick();

		store.findViewById(R.id.btnCloss_MyStore).performClick();

		assertTrue(store.isFinishing());
	}

	@Test
	public void aTankNameWithAnApostropheIsKeptAsTypedThroughTwoSaves() throws Exception {
		// img_Fish opens the tank details screen.
		tank.findViewById(R.id.img_Fish).performClick();
		MyTankDetails details = open(shadowOf(tank).getNextStartedActivity());
		details.findViewById(R.id.btnEdit_TankName).performClick();
		((EditText) details.findViewById(R.id.txtTankName)).setText("Bob's");
		details.findViewById(R.id.btnSave_TankName).performClick();
		// The second save stores the text as the field then shows it, so any change the first save
		// made around the apostrophe would be saved again and show up here.
		details.findViewById(R.id.btnEdit_TankName).performClick();
		details.findViewById(R.id.btnSave_TankName).performClick();

		assertEquals("Bob's", ((TextView) details.findViewById(R.id.lblTankName)).getText().toString());
		assertEquals("Bob's", CoreConstants.TANKINFO.getName());
		// getUserTanks reloads CoreConstants.TANK_LIST from the database, so the last check reads
		// the stored name rather than the one in memory.
		assertTrue(new DatabaseHelper(RuntimeEnvironment.getApplication()).getUserTanks());
		assertEquals("Bob's", CoreConstants.TANK_LIST.get(0).getName());
	}

	@Test
	public void upgradingTheTankRaisesItsCapacity() throws Exception {
		// The server's balance is raised and the game is installed anew, so the tank opens with
		// the 2000 coins loaded from the server.
		server().user(name).coins = 2000;
		GameHost.reinstall();
		tank = open(launch());
		MyStore store = openStore();

		// The first offer in the tank list must be the upgrade to 15 fish.
		View offer = ((ViewGroup) store.findViewById(R.id.storeList)).getChildAt(0);
		assertEquals("Upgrade tank to 15 fish", ((TextView) offer.findViewById(R.id.txtTank_Heading)).getText().toString());
		offer.findViewById(R.id.img_TankView).performClick();
		assertEquals("Upgrade tank to 15 fish", ((TextView) store.findViewById(R.id.lbl_PurchasedItemName)).getText().toString());
		store.findViewById(R.id.btnBuyItem).performClick();
		returnResult(tank, store);

		// The upgrade costs 1000 (2000 - 1000) and raises the capacity from 10 to 15; the tank
		// shows "1/15" and the database keeps the new capacity.
		assertEquals(15, CoreConstants.TANKINFO.getCapacity());
		assertEquals(1000, CoreConstants.USERINFO.getCoins());
		assertEquals("1/15", ((TextView) tank.findViewById(R.id.txtFish)).getText().toString());
		assertTrue(new DatabaseHelper(RuntimeEnvironment.getApplication()).getUserTanks());
		assertEquals(15, CoreConstants.TANK_LIST.get(0).getCapacity());
	}
}
