/*
 * Exercises the tank screen itself: its labels, the panel's sprites and touches, feeding,
 * cleaning, selling and reviving, the hunger clock, items loaded from the server, lost database
 * tables, and what leaving the screen saves. setUp registers a new player, and the class keeps the
 * ActivityController, so leave can run the tank through pause, stop and destroy, and other tests
 * can pause and resume it. Time-driven behaviour is pushed forward by idling the main looper or by
 * moving the test server's clock, while work done on the panel's own threads is awaited with
 * waitFor. Sprites are found through graphics by list name, such as "_graphics", "_itemsFront",
 * "_itemsBack" and "_fungus".
 */
package com.zenlenix.fishes.activities;

import static com.zenlenix.fishes.activities.GameHost.graphics;
import static com.zenlenix.fishes.activities.GameHost.launch;
import static com.zenlenix.fishes.activities.GameHost.newName;
import static com.zenlenix.fishes.activities.GameHost.newPhone;
import static com.zenlenix.fishes.activities.GameHost.newProcess;
import static com.zenlenix.fishes.activities.GameHost.press;
import static com.zenlenix.fishes.activities.GameHost.register;
import static com.zenlenix.fishes.activities.GameHost.returnResult;
import static com.zenlenix.fishes.activities.GameHost.screenFor;
import static com.zenlenix.fishes.activities.GameHost.server;
import static com.zenlenix.fishes.activities.GameHost.startServices;
import static com.zenlenix.fishes.activities.GameHost.tap;
import static com.zenlenix.fishes.activities.GameHost.touch;
import static com.zenlenix.fishes.activities.GameHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melviren.rpg.bo.FishInfo;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.bl.DataReaderWriter;
import com.zenlenix.fishes.dto.DatabaseHelper;
import com.zenlenix.fishland.lite.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class TankTest {
	/**
	 * Application context for reading the saved files and the database path.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so tests can drive the tank's lifecycle after opening it.
	 */
	private ActivityController<Tank> controller;
	private Tank tank;
	private String name;

	@Before
	public void setUp() throws Exception {
		newPhone();
		name = newName("tank");
		open(register(name));
	}

	@After
	public void tearDown() {
		// tank holds the tank most recently opened through this class's open, starting with the
		// one setUp opens.
		Device.hideSurfaces(tank);
	}

	/**
	 * setup runs create, start and resume, and the daily bonus is closed before any test acts on
	 * the tank.
	 */
	private void open(Intent intent) {
		controller = Robolectric.buildActivity(Tank.class, intent).setup();
		tank = controller.get();
		GameHost.forgetScreens();
		GameHost.closeDailyBonus(tank);
	}

	/**
	 * Surfaces are hidden before the controller destroys the tank. The destroy is what makes the
	 * tank write its files and sync, as leavingTheTankWritesTheFilesAndSyncs checks.
	 */
	private void leave() {
		Device.hideSurfaces(tank);
		controller.pause().stop().destroy();
	}

	/**
	 * Taps the centre of the sprite's bitmap: its coordinates plus half its width and half its
	 * height.
	 */
	private static void tapGraphic(View panel, Graphic graphic) {
		tap(panel, graphic.getCoordinates().getX() + graphic.getBitmap().getWidth() / 2,
				graphic.getCoordinates().getY() + graphic.getBitmap().getHeight() / 2);
	}

	private String text(int id) {
		return ((TextView) tank.findViewById(id)).getText().toString();
	}

	@Test
	public void theTankShowsTheUsersFishAndLabels() throws Exception {
		assertEquals(1, graphics(tank.panel, "_graphics").size());
		assertEquals("Level 1", text(R.id.txtLevel));
		assertEquals(name, text(R.id.txtName));
		// trim drops any spaces around the balance on the coin button.
		assertEquals("500", text(R.id.btnCoin1).trim());
		assertEquals("1/10", text(R.id.txtFish));
		// On the day of registration the daily bonus is 0 coins.
		assertEquals("You just won 0 coins as your daily bonus. Come back tomorrow and try your luck again.", text(R.id.tv_daily_bonus_coins));
	}

	@Test
	public void feedingClearsAHungryFishAndItsXpRaisesTheLevel() throws Exception {
		final FishInfo fish = CoreConstants.USERFISHLIST.get(0);
		assertTrue(fish.isHungry());
		// At 50 xp, one feeding brings the player to 51, which is exactly what a new player needs
		// for level 2, as the experience panel test reads.
		CoreConstants.USERINFO.setExpereince(50);
		Device.showSurfaces(tank);

		press(tank.panel, "btnFeed");
		tap(tank.panel, 240, 400);

		// The panel's thread feeds the fish, then the tank shows the new xp and level.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(R.id.txtExp).equals("Xp 51") && tank.findViewById(R.id.LevelUp).getVisibility() == View.VISIBLE;
			}
		});
		assertFalse(fish.isHungry());
		assertEquals(51, CoreConstants.USERINFO.getExpereince());
		assertEquals(2, CoreConstants.USERINFO.getLevel());
		// After the level-up the player holds 6 sea cash.
		assertEquals("an even level gives a sea cash", 6, CoreConstants.USERINFO.getSeaCash());
		assertEquals("Level 2", text(R.id.txt_currentLavel));
	}

	@Test
	public void cleaningRemovesTheFungusThatGrewOffline() throws Exception {
		leave();
		newProcess();
		// The server clock moves on 95 minutes while the game is closed; at one spot per 30
		// minutes that grows 3 spots (95 / 30 = 3, remainder 5).
		server().advanceMinutes(95);
		// The screen that launch chooses is opened only for its intent, which then opens the tank
		// through this class's controller.
		open(GameHost.<Activity> open(launch()).getIntent());
		Device.showSurfaces(tank);
		// Returning null while no spot is drawn keeps waitFor polling, and the first non-empty
		// list is what it returns.
		final List<Graphic> fungus = waitFor(new Callable<List<Graphic>>() {
			public List<Graphic> call() throws Exception {
				List<Graphic> fungus = graphics(tank.panel, "_fungus");
				return fungus.isEmpty() ? null : fungus;
			}
		});
		assertEquals("one spot each 30 minutes", 3, fungus.size());

		press(tank.panel, "btnClean");
		for (Graphic spot : fungus) {
			// Each touch lands 16 px inside the spot's top-left corner.
			touch(tank.panel, MotionEvent.ACTION_DOWN, spot.getCoordinates().getX() + 16, spot.getCoordinates().getY() + 16);
			// Each touch is cleaned on a thread of its own that reads the touch point later.
			Thread.sleep(50);
		}

		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return graphics(tank.panel, "_fungus").isEmpty() && text(R.id.txtExp).equals("Xp 10");
			}
		});
		// Once everything is cleaned, the offline time the fungus grew from must be back to 0.
		assertEquals(0, CoreConstants.USERINFO.getOffLineTime());
	}

	@Test
	public void sellingAFishPaysItsPriceAndRemovesIt() throws Exception {
		tapGraphic(tank.panel, graphics(tank.panel, "_graphics").get(0));
		// Tapping a fish must start FishInfoDialogue for a result with request code 2003.
		FishInfoDialogue info = screenFor(tank, FishInfoDialogue.class, 2003);

		info.findViewById(R.id.btnSell_fishInfo).performClick();
		assertEquals("Sell for 2 coins", ((TextView) info.findViewById(R.id.txtSellingPrice)).getText().toString());
		info.findViewById(R.id.btnYes).performClick();
		returnResult(tank, info);

		// The starting fish sells for 2 coins, so 500 becomes 502. The sale leaves both the list
		// and the fish file empty and queues a trade with operation 3.
		assertEquals(502, CoreConstants.USERINFO.getCoins());
		assertTrue(CoreConstants.USERFISHLIST.isEmpty());
		assertTrue(DataReaderWriter.readFishListFromFile(app).isEmpty());
		assertEquals(3, CoreConstants.SYNCDATA.tradeFishList.get(0).getOperation());
		assertTrue(graphics(tank.panel, "_graphics").isEmpty());
	}

	@Test
	public void ticksMakeAFishHungryAndThenDead() throws Exception {
		FishInfo fish = CoreConstants.USERFISHLIST.get(0);
		tank.getFishID(fish.getSerialId(), false, 0);
		startServices();

		// idleFor advances the main looper's clock and runs whatever falls due. At 359 minutes the
		// fish is still fed, at 360 it turns hungry, and at 2880 minutes in total it dies, and so
		// does its sprite.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(359));
		assertFalse(fish.isHungry());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertTrue(fish.isHungry());
		assertFalse(fish.isDead());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2880 - 360));
		assertTrue(fish.isDead());
		assertTrue(graphics(tank.panel, "_graphics").get(0).isDead());
	}

	@Test
	public void aDeadFishIsRevivedForItsPrice() throws Exception {
		startServices();
		// 2880 minutes kill the fish, as in the previous test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2880));
		assertTrue(CoreConstants.USERFISHLIST.get(0).isDead());
		leave();
		// Reopening with the same intent rebuilds the tank, which then draws the fish as dead.
		open(tank.getIntent());

		// The tank draws its first dead fish at (50, 120).
		tap(tank.panel, 50, 120);
		FishInfoDialogue info = screenFor(tank, FishInfoDialogue.class, 2003);
		// A dead fish's info shows the second set of options, which holds Revive.
		assertEquals(View.VISIBLE, info.findViewById(R.id.allOptions2_fishInfo).getVisibility());
		info.findViewById(R.id.btnRevive).performClick();
		returnResult(tank, info);

		assertFalse(CoreConstants.USERFISHLIST.get(0).isDead());
		assertFalse(graphics(tank.panel, "_graphics").get(0).isDead());
		// Reviving costs 50: 500 - 450.
		assertEquals(450, CoreConstants.USERINFO.getCoins());
	}

	/** The server's tank holds a seaweed in front (position 0) or at the back (1), and the game is installed anew to load it. */
	private void seaweedFromTheServer(int position) throws Exception {
		// serverItem places seaweed 101 in the player's server tank, and the next line sets where
		// it is drawn. Leaving first lets the tank save before the reinstall reloads everything
		// from the server.
		GameHost.serverItem(name, 101, 5, true, 2, 1);
		server().user(name).tanks.get(1).items.get(5).currentPosition = position;
		leave();
		GameHost.reinstall();
		open(GameHost.<Activity> open(launch()).getIntent());
		assertEquals(1, CoreConstants.USERITEMSLIST.size());
	}

	@Test
	public void anItemFromTheServerIsSoldFromItsInfo() throws Exception {
		seaweedFromTheServer(0);

		tapGraphic(tank.panel, graphics(tank.panel, "_itemsFront").get(0));
		ItemInfoDialogue info = screenFor(tank, ItemInfoDialogue.class, 2002);
		assertEquals("Seaweed", ((TextView) info.findViewById(R.id.lblFishName)).getText().toString());
		info.findViewById(R.id.btnSell_fishInfo).performClick();
		info.findViewById(R.id.btnYes).performClick();
		returnResult(tank, info);

		// The seaweed sells for 10 coins, so 500 becomes 510, and a trade with operation 3 is
		// queued, as for a sold fish.
		assertEquals(510, CoreConstants.USERINFO.getCoins());
		assertTrue(CoreConstants.USERITEMSLIST.isEmpty());
		assertEquals(3, CoreConstants.SYNCDATA.tradeItemsList.get(0).getOpretaion());
		assertTrue(graphics(tank.panel, "_itemsFront").isEmpty());
	}

	@Test
	public void aBackItemIsTouchedOnlyWhereItIsDrawnAtHalfSize() throws Exception {
		seaweedFromTheServer(1);
		Graphic seaweed = graphics(tank.panel, "_itemsBack").get(0);
		float x = seaweed.getCoordinates().getX();
		float y = seaweed.getCoordinates().getY();
		int width = seaweed.getBitmap().getWidth();
		int height = seaweed.getBitmap().getHeight();

		// A back item is drawn at half size from its coordinates. With a 60 px wide bitmap, the
		// tap at 3/4 lands at 45 px, outside the 30 px drawn, and the tap at 1/4 lands at 15 px,
		// inside it.
		tap(tank.panel, x + width * 3 / 4, y + height * 3 / 4);
		// Drains every started screen; none of them may be the item info.
		for (Intent started; (started = shadowOf(tank).getNextStartedActivity()) != null;) {
			assertFalse("a touch beside the drawn seaweed", started.getComponent().getClassName().equals(ItemInfoDialogue.class.getName()));
		}
		GameHost.forgetScreens();
		tap(tank.panel, x + width / 4, y + height / 4);
		screenFor(tank, ItemInfoDialogue.class, 2002);
	}

	@Test
	public void draggingAnItemSavesItsPosition() throws Exception {
		seaweedFromTheServer(0);
		Graphic seaweed = graphics(tank.panel, "_itemsFront").get(0);

		// The touch lands 10 px inside the seaweed, then moves to (250, 600) and lifts there.
		touch(tank.panel, MotionEvent.ACTION_DOWN, seaweed.getCoordinates().getX() + 10, seaweed.getCoordinates().getY() + 10);
		Thread.sleep(200);
		touch(tank.panel, MotionEvent.ACTION_MOVE, 250, 600);
		touch(tank.panel, MotionEvent.ACTION_UP, 250, 600);

		// The drop point becomes the item's position both in memory and in the saved item file,
		// and the drag must open no info screen.
		assertEquals(250, CoreConstants.USERITEMSLIST.get(0).getPosX(), 0);
		assertEquals(600, DataReaderWriter.readItemListFromFile(app).get(0).getPosY(), 0);
		for (Intent started; (started = shadowOf(tank).getNextStartedActivity()) != null;) {
			assertFalse("a drag opens no item info", started.getComponent().getClassName().equals(ItemInfoDialogue.class.getName()));
		}
	}

	@Test
	public void renamingTheTankIsSaved() throws Exception {
		tank.findViewById(R.id.img_Fish).performClick();
		Intent details = shadowOf(tank).getNextStartedActivity();
		MyTankDetails screen = GameHost.open(details);

		screen.findViewById(R.id.btnEdit_TankName).performClick();
		((EditText) screen.findViewById(R.id.txtTankName)).setText("Lagoon");
		screen.findViewById(R.id.btnSave_TankName).performClick();

		assertEquals("Lagoon", CoreConstants.TANKINFO.getName());
		assertEquals("Lagoon", ((TextView) screen.findViewById(R.id.lblTankName)).getText().toString());
		assertTrue(new DatabaseHelper(app).getUserTanks());
		assertEquals("Lagoon", CoreConstants.TANK_LIST.get(0).getName());
	}

	/** Opens the tank of the game installed anew, its database having lost the table after the start. */
	private void openWithoutTable(String table) throws Exception {
		// launch runs the start and fills a fresh database. Dropping the table between the launch
		// and the opening of the tank makes the tank read a database without that table.
		leave();
		GameHost.reinstall();
		Intent intent = launch();
		// The database file is opened by the same name the game uses.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("Fishes.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("DROP TABLE " + table);
		db.close();
		open(intent);
	}

	@Test
	public void aFishWhoseImagesCannotBeReadGivesTheDatabaseMessage() throws Exception {
		openWithoutTable("Fish");

		// Without the Fish table, the tank shows the database-not-found message and draws no fish.
		assertEquals(app.getString(R.string.txt_database_not_found), GameHost.dialogMessage());
		assertTrue(graphics(tank.panel, "_graphics").isEmpty());
	}

	@Test
	public void aFeaturedItemWhoseImageCannotBeReadIsNotPlaced() throws Exception {
		// Featured item 303 is added on the server before the reinstall, so it is loaded into the
		// featured list but cannot be drawn once its table is gone.
		GameHost.serverItem(name, 303, 6, true, 3, 3);
		openWithoutTable("Featured_SubItems");

		assertEquals(1, CoreConstants.USERFEATUREDLIST.size());
		assertTrue(graphics(tank.panel, "_itemsFront").isEmpty());
		assertEquals("the fish is still shown", 1, graphics(tank.panel, "_graphics").size());
	}

	@Test
	public void leavingTheTankWritesTheFilesAndSyncs() throws Exception {
		// The server is read without polling, so the sync that leaving starts must be finished by
		// the time leave returns.
		CoreConstants.USERINFO.setExpereince(7);

		leave();

		// All seven files must exist after leaving.
		for (String file : new String[] { "UserFile.dat", "FishFile.dat", "ItemsFile.dat", "InventoryFile.dat", "TankFile.dat",
				"SyncDataFile.dat", "FeaturedItemsFile.dat" }) {
			assertTrue(file, app.getFileStreamPath(file).exists());
		}
		assertEquals(7, DataReaderWriter.readUserInfoFromFile(app).getExpereince());
		assertEquals(7, server().user(name).experience);
	}

	@Test
	public void soundIsSwitchedOnAndOff() throws Exception {
		// A new player starts with sound off, so the first click turns it on and saves that in the
		// user file, and the second click turns it off again.
		tank.findViewById(R.id.imgSound).performClick();
		assertTrue(CoreConstants.USERINFO.isSoundOn());
		assertTrue(DataReaderWriter.readUserInfoFromFile(app).isSoundOn());

		tank.findViewById(R.id.imgSound).performClick();
		assertFalse(CoreConstants.USERINFO.isSoundOn());
	}

	@Test
	public void theMusicStopsWhileTheTankIsLeftAndPlaysOnReturn() throws Exception {
		tank.findViewById(R.id.imgSound).performClick();
		// The music player is a private field, so it is read by reflection.
		Field field = Tank.class.getDeclaredField("backgroundSound");
		field.setAccessible(true);
		MediaPlayer music = (MediaPlayer) field.get(tank);
		assertTrue(music.isPlaying());

		// pause and stop must stop the music, and restart and resume must play it again.
		controller.pause().stop();
		assertFalse(music.isPlaying());
		controller.restart().resume();
		assertTrue(music.isPlaying());
	}

	/** A sprite of 60 x 40 px at (x, y). */
	private static Graphic sprite(float x, float y) {
		// setDefaultBitMap is given the same bitmap the sprite shows.
		Graphic sprite = new Graphic(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
		sprite.setDefaultBitMap(sprite.getBitmap());
		sprite.getCoordinates().setX(x);
		sprite.getCoordinates().setY(y);
		return sprite;
	}

	@Test
	public void spritesCollideOnlyWhereTheyOverlap() throws Exception {
		Graphic food = sprite(0, 0);
		// The sprites are 60 x 40 px, and food sits at (0, 0). A sprite at (80, 0) starts 20 px to
		// its right and one at (0, 50) starts 10 px below it, so neither collides. A sprite at
		// (30, 10) overlaps the area from 30 to 60 px across and 10 to 40 px down.
		assertFalse("20 px right of it", food.isCollisionDetected(sprite(80, 0), tank.panel));
		assertFalse("10 px below it", food.isCollisionDetected(sprite(0, 50), tank.panel));
		assertTrue(food.isCollisionDetected(sprite(30, 10), tank.panel));
	}

	@Test
	public void theExperiencePanelShowsWhatTheNextLevelNeeds() throws Exception {
		tank.findViewById(R.id.UserLevel).performClick();

		assertEquals(View.VISIBLE, tank.findViewById(R.id.MyExperienceLayer).getVisibility());
		// A new player at 0 xp needs 51 more to reach level 2.
		assertEquals("You need 51 more Xp to reach", text(R.id.lbl_nextLevel));
		assertEquals("Level 2.", text(R.id.txtNextLevel));
		tank.findViewById(R.id.btnOk_MyExp).performClick();
		assertEquals(View.GONE, tank.findViewById(R.id.MyExperienceLayer).getVisibility());
	}

	@Test
	public void theSideButtonsOpenStoreInventoryAndFriends() throws Exception {
		press(tank.panel, "btnStore");
		// The Store and Inventory buttons start screens for a result, the inventory with request
		// code 2005, while Options starts MyFriends as a plain activity.
		assertEquals(MyStore.class.getName(), shadowOf(tank).getNextStartedActivityForResult().intent.getComponent().getClassName());
		press(tank.panel, "btnInventory");
		assertEquals(2005, shadowOf(tank).getNextStartedActivityForResult().requestCode);
		press(tank.panel, "btnOptions");
		Intent friends = shadowOf(tank).getNextStartedActivity();
		assertNotNull(friends);
		assertEquals(MyFriends.class.getName(), friends.getComponent().getClassName());
	}
}
