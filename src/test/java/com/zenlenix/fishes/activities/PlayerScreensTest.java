/*
 * Drives the screens a registered player reaches from the tank's labels: renaming through the
 * alias dialogue, buying coins and sea cash, and reading the news a friend's action produced. Each
 * test registers a fresh player on a fresh phone, clicks views by id, and checks the outcome in up
 * to three places: the tank's labels, the saved files or CoreConstants state, and the test server.
 * Work that finishes after the click, such as the server sync and the loading of the news list, is
 * awaited with waitFor polls. PaidStore's paid flag is static, so it is switched off after every
 * test.
 */
package com.zenlenix.fishes.activities;

import static com.zenlenix.fishes.activities.GameHost.dialogMessage;
import static com.zenlenix.fishes.activities.GameHost.launch;
import static com.zenlenix.fishes.activities.GameHost.newName;
import static com.zenlenix.fishes.activities.GameHost.newPhone;
import static com.zenlenix.fishes.activities.GameHost.open;
import static com.zenlenix.fishes.activities.GameHost.register;
import static com.zenlenix.fishes.activities.GameHost.server;
import static com.zenlenix.fishes.activities.GameHost.usePhone;
import static com.zenlenix.fishes.activities.GameHost.visit;
import static com.zenlenix.fishes.activities.GameHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PaidStore;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.bl.DataReaderWriter;
import com.zenlenix.fishes.news_n_msgs.ViewNewsnMessages;
import com.zenlenix.fishland.lite.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The alias, buy-points and news screens, opened from the tank's labels. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {
	/**
	 * Application context used to read the files the game writes.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private Tank tank;
	private String name;

	/**
	 * Sets name and tank for the test; newName gives the name its "alias" prefix, and the tank is
	 * opened from the intent that registration returns.
	 */
	private void newPlayer() throws Exception {
		newPhone();
		name = newName("alias");
		tank = open(register(name));
	}

	/**
	 * Without this reset, a test that switched paying on would leave later tests buying as paid.
	 */
	@After
	public void unpaid() {
		PaidStore.setPaid(false);
	}

	/**
	 * Clicking the user name must start the alias dialogue for a result with request code 1801;
	 * any other code fails here, before the dialogue is opened.
	 */
	private EditAliasDialogue openAlias() {
		tank.findViewById(R.id.UserName).performClick();
		ShadowActivity.IntentForResult started = shadowOf(tank).getNextStartedActivityForResult();
		assertEquals(1801, started.requestCode);
		return open(started.intent);
	}

	/**
	 * Because it is declared here, this open hides the statically imported GameHost.open
	 * throughout the class, so every open call in this file comes through it. Checked exceptions
	 * become AssertionError, so helpers such as openAlias need no throws clause.
	 */
	private static <A extends Activity> A open(Intent intent) {
		try {
			return GameHost.open(intent);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aNewNameIsSavedAndShownOnTheTank() throws Exception {
		newPlayer();
		final EditAliasDialogue alias = openAlias();
		String newName = name + "x";

		((EditText) alias.findViewById(R.id.editAlias)).setText(newName);
		alias.findViewById(R.id.btnSave_Alias).performClick();
		// The save completes after the click, so the test polls until the dialogue is finishing.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return alias.isFinishing();
			}
		});
		// Robolectric does not hand a finished activity's result back to the activity that started
		// it, so the dialogue's result code and intent are delivered to the tank by hand.
		shadowOf(tank).receiveResult(alias.getIntent(), shadowOf(alias).getResultCode(), shadowOf(alias).getResultIntent());

		assertEquals(newName, ((TextView) tank.findViewById(R.id.txtName)).getText().toString());
		assertEquals(newName, DataReaderWriter.readUserInfoFromFile(app).getName());
		// The server must hold the same user id under the new name and nothing under the old one,
		// so a rename is not a second registration.
		assertEquals(CoreConstants.USERINFO.getId(), server().user(newName).id);
		assertNull(server().user(name));
	}

	@Test
	public void aTakenOrBadNameIsRefused() throws Exception {
		// The taken name is registered from a separate phone first, so it belongs to another user
		// when this player tries it.
		newPhone();
		String taken = newName("taken");
		register(taken);
		newPlayer();
		EditAliasDialogue alias = openAlias();

		((EditText) alias.findViewById(R.id.editAlias)).setText(taken);
		alias.findViewById(R.id.btnSave_Alias).performClick();
		assertEquals(alias.getString(R.string.msg_already_registered, taken), dialogMessage());

		((EditText) alias.findViewById(R.id.editAlias)).setText("a<b");
		// A name containing "<" is refused by the name check with the name error, not the
		// already-registered message.
		alias.findViewById(R.id.btnSave_Alias).performClick();
		assertEquals(alias.getString(R.string.msg_name_error), dialogMessage());
		// After both refusals the dialogue stays open, and the player's name is unchanged both
		// locally and on the server.
		assertFalse(alias.isFinishing());
		assertEquals(name, CoreConstants.USERINFO.getName());
		assertNotNull(server().user(name));
	}

	@Test
	public void anUnpaidPurchaseCreditsNothingAndAPaidOneCreditsTheCoins() throws Exception {
		newPlayer();
		tank.findViewById(R.id.btnCoin1).performClick();
		Intent started = shadowOf(tank).getNextStartedActivity();
		// The coins button marks the screen it starts with PointsType 1; the sea cash test opens
		// the same screen from btnDollar1.
		assertEquals(1, started.getByteExtra("PointsType", (byte) 0));
		CoinsAndSeaCash points = open(started);
		TextView status = (TextView) points.findViewById(R.id.txtPurchaseStatus);

		points.findViewById(R.id.btnPack).performClick();
		assertEquals(points.getString(R.string.msg_purchase_unpaid), status.getText().toString());
		// The balance is still the 500 coins a new registration starts with.
		assertEquals(500, CoreConstants.USERINFO.getCoins());

		PaidStore.setPaid(true);
		points.findViewById(R.id.btnPack).performClick();
		// 500 plus the pack's 1000 coins gives 1500, and the balance label shows it at once.
		assertEquals(1500, CoreConstants.USERINFO.getCoins());
		assertEquals("1500", ((TextView) points.findViewById(R.id.txtBalance)).getText().toString());
		// The server is updated by a background sync, so its balance is polled.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server().user(name).coins == 1500;
			}
		});
	}

	@Test
	public void aPaidSeaCashPurchaseReachesTheServerAsADelta() throws Exception {
		newPlayer();
		PaidStore.setPaid(true);
		tank.findViewById(R.id.btnDollar1).performClick();
		CoinsAndSeaCash points = open(shadowOf(tank).getNextStartedActivity());

		points.findViewById(R.id.btnPack).performClick();

		// The purchase goes to the server as a pending sea cash delta. Once the delta reads 0 it
		// has been sent, and both the server and the phone must then hold 15, so the delta is
		// neither lost nor counted twice.
		assertEquals(15, CoreConstants.USERINFO.getSeaCash());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CoreConstants.SYNCDATA.getSeaCashDelta() == 0;
			}
		});
		assertEquals(15, server().user(name).seaCash);
		assertEquals(15, CoreConstants.USERINFO.getSeaCash());
	}

	@Test
	public void theNewsListWhatAFriendDid() throws Exception {
		String ownerPhone = newPhone();
		String owner = newName("owner");
		register(owner);
		newPhone();
		String liker = newName("liker");
		register(liker);
		// The liker, on the second phone, visits the owner's tank and likes it. The test then
		// waits for the server to record news for the owner before switching phones.
		visit(owner).findViewById(R.id.LikeTank).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !server().news(owner).isEmpty();
			}
		});
		// Back on the owner's phone, a fresh launch opens the owner's own tank.
		usePhone(ownerPhone);
		tank = open(launch());

		tank.findViewById(R.id.tvleaderBoard).performClick();
		final ViewNewsnMessages news = open(shadowOf(tank).getNextStartedActivity());

		// The news list gets its adapter only after loading, so the test polls for it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) news.findViewById(R.id.listView_News)).getAdapter() != null;
			}
		});
		ListView list = (ListView) news.findViewById(R.id.listView_News);
		assertEquals(1, list.getAdapter().getCount());
		// There must be exactly one entry, and its text must end with the liker's name followed by
		// "liked your tank".
		assertTrue(list.getAdapter().getItem(0).toString().endsWith(liker + " liked your tank"));
	}
}
