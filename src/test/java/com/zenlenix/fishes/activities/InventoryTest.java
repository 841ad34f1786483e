/*
 * Tests the inventory screen that the tank opens for a result with request code 2005: using,
 * selling and gifting items, taking a friend's gifts, and switching tanks. Items, gifts, tanks and
 * coins are put on the GameServer for a registered player. The game is then reinstalled and
 * launched so it loads them from the server. Results go back to the tank screen in the tank field,
 * which switchTo replaces with the screen the game restarts with. Tests check both the game's
 * CoreConstants lists and the server.
 */
package com.zenlenix.fishes.activities;

import static com.zenlenix.fishes.activities.GameHost.graphics;
import static com.zenlenix.fishes.activities.GameHost.launch;
import static com.zenlenix.fishes.activities.GameHost.newName;
import static com.zenlenix.fishes.activities.GameHost.newPhone;
import static com.zenlenix.fishes.activities.GameHost.nextScreen;
import static com.zenlenix.fishes.activities.GameHost.open;
import static com.zenlenix.fishes.activities.GameHost.press;
import static com.zenlenix.fishes.activities.GameHost.register;
import static com.zenlenix.fishes.activities.GameHost.reinstall;
import static com.zenlenix.fishes.activities.GameHost.returnResult;
import static com.zenlenix.fishes.activities.GameHost.row;
import static com.zenlenix.fishes.activities.GameHost.screenFor;
import static com.zenlenix.fishes.activities.GameHost.server;
import static com.zenlenix.fishes.activities.GameHost.serverItem;
import static com.zenlenix.fishes.activities.GameHost.startServices;
import static com.zenlenix.fishes.activities.GameHost.usePhone;
import static com.zenlenix.fishes.activities.GameHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishland.lite.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;

/** The inventory, opened with the tank's Inventory button: items, gifts and tanks. */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest {
	/**
	 * The running tank screen. openInventory presses on its panel and results are returned to it,
	 * so it must be replaced whenever the game is launched again.
	 */
	private Tank tank;

	/** A new player whose server tank holds these items in the inventory (id, serial pairs). */
	private String playerWithItems(String prefix, int... items) throws Exception {
		newPhone();
		String name = newName(prefix);
		register(name);
		// items holds flat id and serial pairs: 101, 5, 103, 6 puts item 101 at serial 5 and item
		// 103 at serial 6, so the count must be even. They are stored as not in use, which leaves
		// them in the inventory.
		for (int i = 0; i < items.length; i += 2) {
			serverItem(name, items[i], items[i + 1], false, 2, 1);
		}
		// Reinstalling and relaunching makes the game read the new items from the server.
		reinstall();
		tank = open(launch());
		return name;
	}

	private Inventory openInventory() throws Exception {
		press(tank.panel, "btnInventory");
		final Inventory inventory = screenFor(tank, Inventory.class, 2005);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends when the empty message or a first row shows, so it also serves an
				// empty inventory.
				return inventory.findViewById(R.id.msgView_Inventory).getVisibility() == View.VISIBLE
						|| ((ViewGroup) inventory.findViewById(R.id.inventoryList)).getChildCount() > 0;
			}
		});
		return inventory;
	}

	private static void tapRow(Inventory inventory, String title) {
		// The row is clicked on its layout, and the item info dialogue must show before the caller
		// presses its buttons.
		row((ViewGroup) inventory.findViewById(R.id.inventoryList), R.id.txtSubItem_Heading, title).findViewById(R.id.RelativeLayout01).performClick();
		assertEquals(View.VISIBLE, inventory.findViewById(R.id.itemInfoDialogue).getVisibility());
	}

	@Test
	public void anItemIsUsedInTheTankAndAnotherSold() throws Exception {
		playerWithItems("keeper", 101, 5, 103, 6);
		assertEquals(2, CoreConstants.INVENTORYLIST.size());

		Inventory inventory = openInventory();
		tapRow(inventory, "Seaweed");
		inventory.findViewById(R.id.btnUse_itemInfo).performClick();
		// Use finishes the inventory; the tank places the item only once the result is returned to
		// it.
		returnResult(tank, inventory);

		assertEquals(101, CoreConstants.USERITEMSLIST.get(0).getId());
		assertEquals(101, graphics(tank.panel, "_itemsFront").get(0).getId());
		// The used item moves into the tank's front items, and the inventory keeps only the other
		// one.
		assertEquals(1, CoreConstants.INVENTORYLIST.size());

		inventory = openInventory();
		tapRow(inventory, "Castle");
		inventory.findViewById(R.id.btnSell_itemInfo).performClick();
		assertEquals("Sell for 150 coins", ((TextView) inventory.findViewById(R.id.txtSellingPrice)).getText().toString());
		inventory.findViewById(R.id.btnYes).performClick();

		// 650 after a 150-coin sale means the player had 500 before it.
		assertEquals(650, CoreConstants.USERINFO.getCoins());
		assertTrue(CoreConstants.INVENTORYLIST.isEmpty());
		// The sale is also queued for syncing with operation 3.
		assertEquals(3, CoreConstants.SYNCDATA.tradeItemsList.get(0).getOpretaion());
	}

	@Test
	public void giftsSentByAFriendAreAcceptedAndSold() throws Exception {
		// The friend registers first on a phone of its own; playerWithItems then moves to the
		// sender's new phone.
		String friendPhone = newPhone();
		String friend = newName("friend");
		register(friend);
		String sender = playerWithItems("sender", 101, 5, 102, 6);
		final Inventory inventory = openInventory();
		for (final String gift : new String[] { "Seaweed", "Coral" }) {
			tapRow(inventory, gift);
			inventory.findViewById(R.id.btnSendGift).performClick();
			((EditText) inventory.findViewById(R.id.edtxt_sendGiftFriendAlias)).setText(friend);
			inventory.findViewById(R.id.btnConfirmSendGift).performClick();
			// Each send is waited out until the info dialogue hides, before the next gift is
			// picked.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return inventory.findViewById(R.id.itemInfoDialogue).getVisibility() == View.GONE;
				}
			});
		}
		assertTrue(CoreConstants.INVENTORYLIST.isEmpty());
		// Both gifts left the sender's inventory and reached the friend on the server.
		assertEquals(2, server().user(friend).gifts.size());

		// usePhone reinstalls on the friend's phone, so the new tank and its inventory load the
		// gifts from the server.
		usePhone(friendPhone);
		tank = open(launch());
		final Inventory gifts = openInventory();
		gifts.findViewById(R.id.btnGift_Inventory).performClick();
		View seaweed = row((ViewGroup) gifts.findViewById(R.id.inventoryList), R.id.txtSubItem_Heading, "Seaweed");
		assertEquals("Sent by: " + sender, ((TextView) seaweed.findViewById(R.id.txt_subItemPrice)).getText().toString());
		tapRow(gifts, "Seaweed");
		gifts.findViewById(R.id.btnUse_itemInfo).performClick();
		// Using a gift adds it to the inventory list, here as item 101.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CoreConstants.INVENTORYLIST.size() == 1;
			}
		});
		assertEquals(101, CoreConstants.INVENTORYLIST.get(0).getId());

		tapRow(gifts, "Coral");
		gifts.findViewById(R.id.btnSell_itemInfo).performClick();
		gifts.findViewById(R.id.btnYes).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Selling the second gift must empty the gift list and leave the friend with 520
				// coins.
				return CoreConstants.GIFTLIST.isEmpty() && CoreConstants.USERINFO.getCoins() == 520;
			}
		});
		// Once one gift is used and the other sold, the server holds none for the friend.
		assertTrue(server().user(friend).gifts.isEmpty());
	}

	@Test
	public void aGiftTheServerNeverGotStaysInTheInventory() throws Exception {
		playerWithItems("giver", 101, 5);
		Inventory inventory = openInventory();
		tapRow(inventory, "Seaweed");
		inventory.findViewById(R.id.btnSendGift).performClick();
		((EditText) inventory.findViewById(R.id.edtxt_sendGiftFriendAlias)).setText("someone");
		// With this address the gift request fails.
		CoreConstants.SERVER_URL = "https://127.0.0.1:1/FishLand/Service.aspx";
		try {
			inventory.findViewById(R.id.btnConfirmSendGift).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.getTextOfLatestToast() != null;
				}
			});
		} finally {
			// The finally block puts the server's address back even when the wait times out.
			CoreConstants.SERVER_URL = server().url();
		}
		assertEquals("Send gift failed.", ShadowToast.getTextOfLatestToast());
		// A failed send keeps the item in the inventory.
		assertEquals(1, CoreConstants.INVENTORYLIST.size());
	}

	@Test
	public void aGiftPickedAfterAnInventoryItemIsTheOneUsed() throws Exception {
		newPhone();
		String name = newName("chooser");
		register(name);
		serverItem(name, 101, 5, false, 2, 1);
		GameServer.Gift coral = new GameServer.Gift();
		coral.giftId = 900;
		coral.senderName = "pal";
		coral.itemType = "2";
		coral.itemId = 102;
		// The gift goes on the server directly, as item 102, which the gift tab lists as Coral.
		server().user(name).gifts.add(coral);
		reinstall();
		tank = open(launch());

		Inventory inventory = openInventory();
		tapRow(inventory, "Seaweed");
		// Seaweed is picked and its dialogue closed before Coral is picked from the gift tab.
		inventory.findViewById(R.id.btnCloss_itemInfo).performClick();
		inventory.findViewById(R.id.btnGift_Inventory).performClick();
		tapRow(inventory, "Coral");
		inventory.findViewById(R.id.btnUse_itemInfo).performClick();

		// Using a gift leaves the inventory open.
		assertFalse(inventory.isFinishing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CoreConstants.INVENTORYLIST.size() == 2;
			}
		});
		assertEquals(102, CoreConstants.INVENTORYLIST.get(1).getId());
		// The gift is the second inventory item and Seaweed did not go into the tank, so Use acted
		// on the gift and not on the item picked before it.
		assertTrue(CoreConstants.USERITEMSLIST.isEmpty());
	}

	/** The inventory's tank list, its two tanks shown. */
	private Inventory openTanks() throws Exception {
		final Inventory inventory = openInventory();
		inventory.findViewById(R.id.btnTank_Inventory).performClick();
		// The wait needs exactly two rows, so the player must own two tanks when this is called.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) inventory.findViewById(R.id.inventoryList)).getChildCount() == 2;
			}
		});
		return inventory;
	}

	@Test
	public void aTanksPriceShowsAfterABoughtTanksDialogIsClosed() throws Exception {
		newPhone();
		String name = newName("browser");
		// register returns the tank screen's intent, opened with no reinstall. Reef is added on
		// the server only afterwards, and the tank tab must still list it.
		tank = open(register(name));
		GameServer.TankState reef = new GameServer.TankState();
		reef.id = 2;
		reef.name = "Reef";
		reef.capacity = 15;
		server().user(name).tanks.put(2, reef);
		Inventory inventory = openTanks();
		ViewGroup tanks = (ViewGroup) inventory.findViewById(R.id.inventoryList);

		row(tanks, R.id.txtTank_Heading, "Reef").findViewById(R.id.img_TankView).performClick();
		// The Reef dialogue is closed before Lagoon is picked, and the price views must show again
		// for Lagoon whatever the Reef dialogue did with them.
		inventory.findViewById(R.id.btnCloss_BuyItemDialogue).performClick();
		row(tanks, R.id.txtTank_Heading, "Lagoon").findViewById(R.id.img_TankView).performClick();

		assertEquals(View.VISIBLE, inventory.findViewById(R.id.txtprice_purchasedItem).getVisibility());
		assertEquals("10", ((TextView) inventory.findViewById(R.id.txtprice_purchasedItem)).getText().toString());
		assertEquals(View.VISIBLE, inventory.findViewById(R.id.lblBuyFor).getVisibility());
	}

	/** Takes the tank with that heading in the inventory's tank list; returns the tank screen the game restarts with. */
	private Tank switchTo(String heading, int tankId) throws Exception {
		final Inventory inventory = openTanks();

		row((ViewGroup) inventory.findViewById(R.id.inventoryList), R.id.txtTank_Heading, heading).findViewById(R.id.img_TankView).performClick();
		inventory.findViewById(R.id.btnBuyItem).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return inventory.isFinishing();
			}
		});
		// Forgetting the screens started so far makes the intent read after returnResult the one
		// the tank starts on the result.
		GameHost.forgetScreens();
		returnResult(tank, inventory);
		Intent restart = shadowOf(tank).getNextStartedActivity();
		// The tank starts a screen that carries the new tank id in SwitchTank, and finishes
		// itself. That screen opens the next one, which becomes the new tank screen.
		assertEquals(tankId, restart.getIntExtra("SwitchTank", 0));
		assertTrue(tank.isFinishing());
		return open(nextScreen(open(restart)));
	}

	@Test
	public void aBoughtTankBecomesTheHomeAndAGrownFishKeepsItsStageBackHome() throws Exception {
		newPhone();
		String name = newName("mover");
		register(name);
		// Coins are set on the server before the reinstall, so the game loads 2000.
		server().user(name).coins = 2000;
		reinstall();
		tank = open(launch());
		startServices();
		// 1080 minutes is three times 360, enough for the starter fish to reach stage 3 while the
		// services run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1080));
		assertEquals("grown", 3, CoreConstants.USERFISHLIST.get(0).getStage());
		// The grown fish's bitmap width is kept, to compare after coming home.
		int grownWidth = graphics(tank.panel, "_graphics").get(0).getBitmap().getWidth();

		tank = switchTo("Reef", 2);

		assertEquals(2, CoreConstants.TANKINFO.getId());
		assertEquals("Reef", CoreConstants.TANKINFO.getName());
		assertEquals(15, CoreConstants.TANKINFO.getCapacity());
		assertTrue(CoreConstants.USERFISHLIST.isEmpty());
		// Reef holds no fish, so the count reads 0 of its capacity of 15.
		assertEquals("0/15", ((TextView) tank.findViewById(R.id.txtFish)).getText().toString());
		// 2000 down to 1000 means Reef cost 1000 coins, and the server's current tank is now Reef.
		assertEquals(1000, server().user(name).coins);
		assertEquals(2, server().user(name).currentTankId);

		tank = switchTo("Home", 1);

		// Back home, the fish is still at stage 3 and is drawn with the same width.
		assertEquals(3, CoreConstants.USERFISHLIST.get(0).getStage());
		assertEquals(grownWidth, graphics(tank.panel, "_graphics").get(0).getBitmap().getWidth());
	}
}
