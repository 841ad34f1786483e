/*
 * Covers the game's start: the first launch, which fills the local database from the catalogue and
 * opens registration; registration itself and its refusals; the second launch, which logs in from
 * the saved files; and the server message and update notice shown on the tank. setUp gives each
 * test a fresh phone, so a launch without an earlier register finds no saved user. launch returns
 * the intent of the screen the start chose, and tests check its class name before opening it. The
 * server's message and update flag are reset in a finally block.
 */
package com.zenlenix.fishes.activities;

import static com.zenlenix.fishes.activities.GameHost.dialogMessage;
import static com.zenlenix.fishes.activities.GameHost.launch;
import static com.zenlenix.fishes.activities.GameHost.newName;
import static com.zenlenix.fishes.activities.GameHost.newProcess;
import static com.zenlenix.fishes.activities.GameHost.newPhone;
import static com.zenlenix.fishes.activities.GameHost.open;
import static com.zenlenix.fishes.activities.GameHost.register;
import static com.zenlenix.fishes.activities.GameHost.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.melviren.rpg.bo.FishInfo;
import com.melviren.rpg.bo.SubItemsInfo;
import com.melviren.rpg.dto.DBManager;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.dto.DatabaseHelper;
import com.zenlenix.fishland.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartGameTest {

	@Before
	public void setUp() throws Exception {
		newPhone();
	}

	@Test
	public void firstStartDownloadsTheCatalogAndOpensRegistration() throws Exception {
		// With no saved user, the start must lead to Registration.
		Intent next = launch();

		assertEquals(Registration.class.getName(), next.getComponent().getClassName());
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		db.openDataBase();
		try {
			// Each count is what the downloaded catalogue must have stored in that table, read
			// through the same DatabaseHelper the game uses.
			assertEquals(4, db.getFishList(null, "Fish").size());
			assertEquals(3, db.getSubItems(null, "Decore_SubItems", -1).size());
			assertEquals(2, db.getSubItems(null, "Ambiance_SubItems", 10).size());
			assertEquals(2, db.getItems(null, "Decore").size());
			// loadFish fills CoreConstants.FISH_BITMAPS for fish 1, and the test expects its
			// second bitmap to be exactly four times as tall as its first.
			db.loadFish(1);
			assertEquals(4 * CoreConstants.FISH_BITMAPS.get(1)[0].getHeight(), CoreConstants.FISH_BITMAPS.get(1)[1].getHeight());
			// Images stored as blobs must decode to bitmaps, both for a featured item and for a
			// decor item.
			assertNotNull(db.convertBlobToBitmap(db.getItemBteArr(303, "Featured_SubItems", "image")));
			assertNotNull(db.convertBlobToBitmap(db.getItemBteArr(1, "Decore", "img")));
		} finally {
			// Closed in finally, so a failed assertion does not leave the database open.
			db.close();
		}
	}

	@Test
	public void theFishListReportsItsSaveAndAFailureReplyItsFailure() throws Exception {
		FishInfo fish = new FishInfo();
		// The reply built from createCall_Fish(0) must be saved and report true. The reply from
		// createCall_Fish(1) must report false, and it is checked on a new FishInfo so nothing
		// from the first call carries over.
		assertTrue(fish.downloadAssets(fish.createCall_Fish(0), RuntimeEnvironment.getApplication()));
		assertFalse(new FishInfo().downloadAssets(fish.createCall_Fish(1), RuntimeEnvironment.getApplication()));
	}

	@Test
	public void aDecorWhoseImageIsNotFetchedIsFetchedAgainNextTime() throws Exception {
		// launch stores the catalogue first, so version 1 of the decor is already in the database.
		launch();
		SubItemsInfo decor = new SubItemsInfo("decor");
		// Raises every version to 2 and points each image at a file that cannot be fetched; "$1"
		// keeps the number, so "/img/decor/7.png" becomes "/img/decor/gone7.png".
		String newer = decor.createCallDecor(0, "decor").replaceAll("version=\"1\"", "version=\"2\"")
				.replaceAll("/img/decor/(\\d+)\\.png", "/img/decor/gone$1.png");

		decor.downloadAssets(newer, RuntimeEnvironment.getApplication());

		DBManager db = DBManager.connectAndopenDB(RuntimeEnvironment.getApplication(), null);
		try {
			// Because the images were not fetched, the stored version must stay below 2, so the
			// next start asks for the decor again.
			assertTrue(db.getMax("Decore_SubItems", "version") < 2);
		} finally {
			db.close();
		}
	}

	@Test
	public void registeringAFreeNameOpensTheTankOfTheNewUser() throws Exception {
		String name = newName("nemo");
		Intent next = register(name);

		assertEquals(Tank.class.getName(), next.getComponent().getClassName());
		// The local user takes the id the server assigned, and starts with 500 coins and one fish
		// that is already hungry.
		assertEquals(server().user(name).id, CoreConstants.USERINFO.getId());
		assertEquals(500, CoreConstants.USERINFO.getCoins());
		assertEquals(1, CoreConstants.USERFISHLIST.size());
		assertTrue(CoreConstants.USERFISHLIST.get(0).isHungry());
		Tank tank = open(next);
		assertEquals(name, ((TextView) tank.findViewById(R.id.txtName)).getText().toString());
	}

	@Test
	public void aTakenNameShowsTheAlreadyRegisteredDialog() throws Exception {
		String name = newName("dory");
		register(name);
		// A new phone has no saved user, so launch opens Registration again and the taken name can
		// be tried there.
		newPhone();
		Registration registration = open(launch());

		((EditText) registration.findViewById(R.id.editGangName)).setText(name);
		registration.findViewById(R.id.btnRegister).performClick();

		assertEquals(registration.getString(R.string.msg_already_registered, name), dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// a second attempt that cannot reach the server says so, not the first attempt's answer
		CoreConstants.SERVER_URL = "https://127.0.0.1:1/";
		// The URL is changed only after the first answer, so both dialogs come from the same
		// screen and the same typed name.
		registration.findViewById(R.id.btnRegister).performClick();

		assertEquals(registration.getString(R.string.msg_unreachable_server), dialogMessage());
	}

	@Test
	public void aBadNameIsRefusedWithoutAServerCall() throws Exception {
		Registration registration = open(launch());

		((EditText) registration.findViewById(R.id.editGangName)).setText("");
		// An empty name is refused with the enter-name message, before any request is made.
		registration.findViewById(R.id.btnRegister).performClick();
		assertEquals(registration.getString(R.string.msg_enter_name), dialogMessage());

		((EditText) registration.findViewById(R.id.editGangName)).setText("two words");
		registration.findViewById(R.id.btnRegister).performClick();
		assertEquals(registration.getString(R.string.msg_name_error), dialogMessage());
		// Neither the name as typed nor the form with the space replaced by two quote marks may
		// have reached the server.
		assertNull(server().user("two words"));
		assertNull(server().user("two''words"));
	}

	@Test
	public void aSecondStartLogsInAndOpensTheTankWithTheSavedUser() throws Exception {
		String name = newName("marlin");
		Intent tankScreen = register(name);
		// Runs the tank through its whole lifecycle, so leaving it writes the user's files as a
		// real exit would.
		Robolectric.buildActivity(Tank.class, tankScreen).setup().pause().stop().destroy();
		String syncKey = CoreConstants.USERINFO.getSyncKey();
		// The sync key taken before is compared afterwards, showing that the user came from the
		// saved files and was not registered again.
		newProcess();

		Intent next = launch();

		assertEquals(Tank.class.getName(), next.getComponent().getClassName());
		assertEquals(name, CoreConstants.USERINFO.getName());
		assertEquals("the user read from the files", syncKey, CoreConstants.USERINFO.getSyncKey());
		assertEquals(1, CoreConstants.USERFISHLIST.size());
		Tank tank = open(next);
		assertEquals(name, ((TextView) tank.findViewById(R.id.txtName)).getText().toString());
	}

	@Test
	public void theServersMessageAndUpdateShowOnTheTankAfterAStart() throws Exception {
		register(newName("pearl"));
		// The message set here must appear as a dialog on the first start after registration.
		server().setMessage("The reef opens on Sunday.");
		try {
			open(launch());
			assertEquals("The reef opens on Sunday.", dialogMessage());

			server().setUpdateAvailable(true);
			Tank tank = open(launch());
			// With an update available, the notice still carries the server's message, and its
			// positive button leads to the market.
			AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("The reef opens on Sunday.", shadowOf(notice).getMessage().toString());
			notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

			// The button must start a view intent on CoreConstants.MARKET_URL and finish the tank.
			Intent market = GameHost.nextScreen(tank);
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertEquals(CoreConstants.MARKET_URL, market.getDataString());
			assertTrue(tank.isFinishing());
		} finally {
			// The server's message and update flag are shared with later tests, so they are
			// cleared even when an assertion fails.
			server().setMessage("");
			server().setUpdateAvailable(false);
		}
	}
}
