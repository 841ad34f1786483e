/*
 * Drives two registered players through the friends screens and a visit to a friend's tank. Each
 * test sets friendships, invitations, fish or tanks straight on the GameServer, then checks what
 * the screens show and what the server records. Moving between the players goes through usePhone,
 * which reinstalls the game, so every openFriends call launches afresh and loads its lists from
 * the server. The helpers take the reload button becoming enabled again as the sign that a list
 * load has finished. A visit keeps its FriendTank in a field, so tearDown can hide that screen's
 * surfaces even when the test fails first.
 */
package com.zenlenix.fishes.activities;

import static com.zenlenix.fishes.activities.GameHost.dialogMessage;
import static com.zenlenix.fishes.activities.GameHost.dialogShown;
import static com.zenlenix.fishes.activities.GameHost.graphics;
import static com.zenlenix.fishes.activities.GameHost.launch;
import static com.zenlenix.fishes.activities.GameHost.newName;
import static com.zenlenix.fishes.activities.GameHost.newPhone;
import static com.zenlenix.fishes.activities.GameHost.open;
import static com.zenlenix.fishes.activities.GameHost.press;
import static com.zenlenix.fishes.activities.GameHost.register;
import static com.zenlenix.fishes.activities.GameHost.returnResult;
import static com.zenlenix.fishes.activities.GameHost.screenFor;
import static com.zenlenix.fishes.activities.GameHost.server;
import static com.zenlenix.fishes.activities.GameHost.tap;
import static com.zenlenix.fishes.activities.GameHost.touch;
import static com.zenlenix.fishes.activities.GameHost.usePhone;
import static com.zenlenix.fishes.activities.GameHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melviren.rpg.bl.ConnectionManager;
import com.melviren.rpg.bo.FriendInfo;
import com.melviren.rpg.bo.FriendTankInfo;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishland.lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Device;
import standin.GameServer;

/** Two players on the stand-in server: the friends screens and visiting a friend's tank. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	/**
	 * Phone ids from newPhone; passing one to usePhone moves the game to that player's phone and
	 * reinstalls it there.
	 */
	private String ownerPhone;
	private String owner;
	private String visitorPhone;
	private String visitor;
	/**
	 * Set only by visitOwner; it stays null when no tank was visited, and then tearDown has
	 * nothing to hide.
	 */
	private FriendTank friendTank;

	@Before
	public void setUp() throws Exception {
		// Each player is registered right after its own newPhone call, because register launches
		// the game on whichever phone is current. newName appends the run's phone count, so the
		// names differ: if ownerPhone is the fifth phone of the run, they are anemone5 and
		// barnacle6.
		ownerPhone = newPhone();
		owner = newName("anemone");
		register(owner);
		visitorPhone = newPhone();
		visitor = newName("barnacle");
		register(visitor);
	}

	@After
	public void tearDown() {
		if (friendTank != null)
			Device.hideSurfaces(friendTank);
	}

	/** The friends screen, as the tank's Friends button opens it, its list loaded. */
	private static MyFriends openFriends(String phone) throws Exception {
		// usePhone reinstalls the game, so the launch starts from an empty device and the tank
		// loads its state from the server.
		usePhone(phone);
		Tank tank = open(launch());
		// Pressing the panel's btnOptions graphic starts the friends screen, which is taken from
		// the tank's started activities and opened.
		press(tank.panel, "btnOptions");
		final MyFriends friends = open(shadowOf(tank).getNextStartedActivity());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return friends.findViewById(R.id.btnReload_MyFriends).isEnabled();
			}
		});
		return friends;
	}

	private static List<String> names(MyFriends friends) {
		// Reads the names from the adapter the list view holds now; with no adapter yet, the
		// result is an empty list.
		List<String> names = new ArrayList<String>();
		ListAdapter rows = ((ListView) friends.findViewById(R.id.listView_Friends)).getAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			names.add(((FriendInfo) rows.getItem(i)).getname());
		}
		return names;
	}

	private static View row(MyFriends friends, String name) {
		ListView list = (ListView) friends.findViewById(R.id.listView_Friends);
		// Builds a fresh row view for that name from the adapter instead of using the row on
		// screen. The name must be in the list, or the position passed is -1.
		return list.getAdapter().getView(names(friends).indexOf(name), null, list);
	}

	private static void showInvitations(final MyFriends friends) throws Exception {
		// The tab switch starts a new load, and the wait lets it finish before the caller reads
		// the rows.
		friends.findViewById(R.id.btnInvitationsTab).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return friends.findViewById(R.id.btnReload_MyFriends).isEnabled();
			}
		});
	}

	private static void showFriendsTab(final MyFriends friends) throws Exception {
		friends.findViewById(R.id.btnFriendsTab).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return friends.findViewById(R.id.btnReload_MyFriends).isEnabled();
			}
		});
	}

	/** Players registered from other phones, as many as asked; returns their ids. */
	private List<Long> newPlayers(int count) throws Exception {
		// Registers through ConnectionManager.sendRequest, with no screens, and reads each id from
		// the server right afterwards, so the user must exist there once the request returns. With
		// visitor barnacle6 and a count of 2, the players are barnacle6p0 and barnacle6p1.
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < count; i++) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("name", visitor + "p" + i);
			params.put("imei_Number", visitorPhone + "p" + i);
			ConnectionManager.sendRequest("registerUser.aspx", params);
			ids.add(server().user(visitor + "p" + i).id);
		}
		return ids;
	}

	/** The friends screen showing its first page of the visitor's eleven friends, the owner first. */
	private MyFriends elevenFriends() throws Exception {
		// The owner's id goes in first so it heads the list; the ten new players make eleven
		// friends in all.
		server().user(visitor).friends.add(server().user(owner).id);
		server().user(visitor).friends.addAll(newPlayers(10));
		MyFriends friends = openFriends(visitorPhone);
		// Only ten of the eleven show, so the eleventh needs btnLookUp.
		assertEquals(10, names(friends).size());
		return friends;
	}

	private static void lookUp(final MyFriends friends, final int rows) throws Exception {
		// rows is the count the list must reach; a load ending with any other count keeps the wait
		// going until it times out.
		friends.findViewById(R.id.btnLookUp).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return friends.findViewById(R.id.btnReload_MyFriends).isEnabled() && names(friends).size() == rows;
			}
		});
	}

	private void invite() throws Exception {
		MyFriends friends = openFriends(visitorPhone);
		friends.findViewById(R.id.btnAddFriend).performClick();
		Friend_add_dialog add = open(shadowOf(friends).getNextStartedActivity());
		((EditText) add.findViewById(R.id.txt_friend_alias)).setText(owner);
		add.findViewById(R.id.btn_AddFriendName).performClick();
		// dialogMessage waits until a non-progress alert dialog shows, so this waits for the
		// server's answer to the invitation.
		assertEquals("Invitation sent to " + owner + ".", dialogMessage());
	}

	/** The two players are friends, and the visitor opens the owner's tank from the list. */
	private FriendTank visitOwner() throws Exception {
		// Friendship is set on both sides on the server, with no invitation, before the visitor's
		// list loads.
		server().user(owner).friends.add(server().user(visitor).id);
		server().user(visitor).friends.add(server().user(owner).id);
		MyFriends friends = openFriends(visitorPhone);
		// The View button of the owner's row starts the friend's tank, and nextScreen waits for
		// it.
		row(friends, owner).findViewById(R.id.btnViewFriend).performClick();
		friendTank = open(GameHost.nextScreen(friends));
		return friendTank;
	}

	@Test
	public void anAcceptedInvitationMakesBothFriends() throws Exception {
		invite();
		MyFriends friends = openFriends(ownerPhone);
		showInvitations(friends);
		assertEquals(visitor, names(friends).get(0));

		row(friends, visitor).findViewById(R.id.btnAcceptFrndReq).performClick();
		// dialogShown looks through every dialog shown so far, so a later dialog does not hide the
		// success message.
		dialogShown(friends.getString(R.string.msg_user_add_success));

		// Both lists come from fresh launches, so the friendship must be stored on the server for
		// each player.
		assertTrue(names(openFriends(ownerPhone)).contains(visitor));
		assertTrue(names(openFriends(visitorPhone)).contains(owner));
	}

	@Test
	public void aRejectedInvitationDisappears() throws Exception {
		invite();
		MyFriends friends = openFriends(ownerPhone);
		showInvitations(friends);

		row(friends, visitor).findViewById(R.id.btnDelFrnd).performClick();

		dialogShown(friends.getString(R.string.msg_rej_invitation));
		assertTrue(server().user(owner).invitations.isEmpty());
		assertFalse(server().user(owner).friends.contains(server().user(visitor).id));
		// Reloading the tab shows the server's list again, now with no rows.
		showInvitations(friends);
		assertTrue(names(friends).isEmpty());
	}

	@Test
	public void theListLoadsAgainAfterAFailedFetch() throws Exception {
		server().user(visitor).friends.add(server().user(owner).id);
		MyFriends friends = openFriends(visitorPhone);
		// The finally block puts the old address back even if the wait fails, so later loads in
		// this test and in other tests reach the server.
		String url = CoreConstants.SERVER_URL;
		// With this address the reload's request fails, and the wait still needs the reload button
		// enabled again afterwards.
		CoreConstants.SERVER_URL = "https://127.0.0.1:1/FishLand/Service.aspx";
		try {
			showFriendsTab(friends);
		} finally {
			CoreConstants.SERVER_URL = url;
		}

		// Back on the server's address, the same tab must load the owner again.
		showFriendsTab(friends);
		assertTrue(names(friends).contains(owner));
	}

	@Test
	public void theNextPageLeavesTheShownListAlone() throws Exception {
		MyFriends friends = elevenFriends();
		ListAdapter shown = ((ListView) friends.findViewById(R.id.listView_Friends)).getAdapter();

		lookUp(friends, 11);
		// names now reads eleven rows from the list view's adapter. The adapter kept from before
		// paging must still hold ten, so the next page must not add rows to the adapter already
		// shown.
		assertEquals("the rows the list view was given", 10, shown.getCount());
	}

	@Test
	public void theFriendsTabStartsAgainFromTheFirstPage() throws Exception {
		MyFriends friends = elevenFriends();
		lookUp(friends, 11);

		// Clicking the tab after the next page must go back to the first ten, with the owner,
		// added first, at the top again.
		showFriendsTab(friends);
		assertEquals(10, names(friends).size());
		assertEquals(owner, names(friends).get(0));
	}

	@Test
	public void invitationsPastTheFriendsLastPageCanBePaged() throws Exception {
		server().user(visitor).invitations.addAll(newPlayers(11));
		MyFriends friends = openFriends(visitorPhone);
		// With no friends there is no next page, so btnLookUp stays invisible on the friends tab.
		assertEquals(View.INVISIBLE, friends.findViewById(R.id.btnLookUp).getVisibility());

		showInvitations(friends);
		// The invitations tab shows btnLookUp for its eleven invitations, and the next page brings
		// the list to eleven.
		assertEquals(View.VISIBLE, friends.findViewById(R.id.btnLookUp).getVisibility());
		lookUp(friends, 11);
	}

	@Test
	public void visitingATankShowsTheFriendsFish() throws Exception {
		FriendTank tank = visitOwner();

		// The screen names the owner, draws the one starter fish and shows the Like control.
		assertEquals(owner, ((TextView) tank.findViewById(R.id.txtName)).getText().toString());
		assertEquals(1, graphics(tank.friendPanel, "_graphics").size());
		assertEquals(View.VISIBLE, tank.findViewById(R.id.LikeTank).getVisibility());
	}

	@Test
	public void fedFishOfOneKindAreDrawnAtTheirOwnStage() throws Exception {
		GameServer.Fish older = new GameServer.Fish();
		older.id = 1;
		older.serialId = 2;
		older.name = "Goldie";
		// 400 minutes of age in 360-minute stages: stage 1, where the starter goldie is at stage 0.
		older.ageCounter = 400;
		server().user(owner).tanks.get(1).fish.put(2, older);
		FriendTank tank = visitOwner();

		// Widths are indexed by serial id, so the array covers serials 0 to 2: the starter fish at
		// 1 and the older one at 2.
		int[] widths = new int[3];
		for (Graphic fish : graphics(tank.friendPanel, "_graphics")) {
			widths[fish.getSerialId()] = fish.getDefaultBitMap().getWidth();
		}
		assertTrue(widths[1] + " < " + widths[2], widths[1] < widths[2]);
	}

	@Test
	public void feedingAFriendsFishEarnsXpAndTheFriendIsTold() throws Exception {
		server().advanceMinutes(400);
		final FriendTank tank = visitOwner();
		Device.showSurfaces(tank);
		press(tank.friendPanel, "btnFeed");
		// With Feed chosen, a tap at panel point (240, 400) gives the food; the wait then sees one
		// XP for the visitor.
		tap(tank.friendPanel, 240, 400);

		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CoreConstants.USERINFO.getExpereince() == 1;
			}
		});
		// The server records the visitor as the one who fed the owner's home tank.
		assertEquals(visitor, server().user(owner).tanks.get(1).fed.userName);
		Device.hideSurfaces(tank);
		usePhone(ownerPhone);
		open(launch());
		// Idling the main looper runs the launch's posted work, so the toast is shown before it is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Your fish were fed by " + visitor + ".", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLikeIsCounted() throws Exception {
		final FriendTank tank = visitOwner();
		assertEquals("Like", ((TextView) tank.findViewById(R.id.txtLike)).getText().toString());

		tank.findViewById(R.id.LikeTank).performClick();

		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server().user(owner).tanks.get(1).likes.size() == 1;
			}
		});
		assertEquals("UnLike", ((TextView) tank.findViewById(R.id.txtLike)).getText().toString());
		// The tank info is fetched from the server again before the like count is read from
		// CoreConstants.FRIENDTANKINFO.
		assertEquals("success", new FriendTankInfo().friendTankInfo(owner, 1));
		assertEquals(1, CoreConstants.FRIENDTANKINFO.getLikeCount());
	}

	@Test
	public void cleaningTheFungusOfAFriendsTankEarnsXp() throws Exception {
		// The 35 minutes count only for the owner, because the visitor launches after them and is
		// away only the 60 minutes that follow.
		server().advanceMinutes(35);
		// The visitor plays in between: away 60 minutes when visiting, the friend 95.
		usePhone(visitorPhone);
		launch();
		server().advanceMinutes(60);
		final FriendTank tank = visitOwner();
		Device.showSurfaces(tank);
		// The wait returns null while no fungus is drawn, so it polls until the spots appear and
		// then returns them.
		List<Graphic> fungus = waitFor(new Callable<List<Graphic>>() {
			public List<Graphic> call() throws Exception {
				List<Graphic> fungus = graphics(tank.friendPanel, "_fungus");
				return fungus.isEmpty() ? null : fungus;
			}
		});
		// 35 plus 60 gives 95 minutes, and 95 divided by 30 is 3 with 5 left over, so three spots.
		assertEquals("one spot each 30 minutes the friend was away", 3, fungus.size());

		press(tank.friendPanel, "btnClean");
		for (Graphic spot : fungus) {
			// Each touch lands 16 pixels right of and below a spot's corner, inside the spot.
			touch(tank.friendPanel, MotionEvent.ACTION_DOWN, spot.getCoordinates().getX() + 16, spot.getCoordinates().getY() + 16);
			// Each touch is cleaned on a thread of its own that reads the touch point later.
			Thread.sleep(50);
		}

		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CoreConstants.USERINFO.getExpereince() == 10;
			}
		});
		assertEquals(visitor, server().user(owner).tanks.get(1).cleaned.userName);
	}

	@Test
	public void aFriendsOtherTankIsListedAndVisited() throws Exception {
		GameServer.TankState reef = new GameServer.TankState();
		reef.id = 2;
		reef.name = "Reef";
		reef.capacity = 15;
		server().user(owner).tanks.put(2, reef);
		FriendTank tank = visitOwner();

		press(tank.friendPanel, "btnTanks");
		// btnTanks starts FriendTanks for a result with request code 1001, and screenFor checks
		// both before opening it.
		final FriendTanks tanks = screenFor(tank, FriendTanks.class, 1001);
		View row = waitFor(new Callable<View>() {
			public View call() {
				return ((ViewGroup) tanks.findViewById(R.id.friendTankList)).getChildAt(0);
			}
		});
		assertEquals("Reef", ((TextView) row.findViewById(R.id.txtTank_Heading)).getText().toString());
		row.findViewById(R.id.img_TankView).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tanks.isFinishing();
			}
		});
		// Choosing the tank finishes the screen, and its result reaches the friend's tank only
		// through returnResult.
		returnResult(tank, tanks);

		assertEquals(2, CoreConstants.FRIENDTANKINFO.getFrndTankId());
		// Reef holds no fish, so after the switch to tank 2 none are drawn.
		assertTrue(graphics(tank.friendPanel, "_graphics").isEmpty());
	}

	@Test
	public void theFriendTanksScreenOpensWhileTheServerAnswers() throws Exception {
		FriendTank tank = visitOwner();
		// held tells the test that the busy thread has the server's lock; opened is counted down
		// once the tanks screen has opened.
		final CountDownLatch held = new CountDownLatch(1);
		final CountDownLatch opened = new CountDownLatch(1);
		final boolean[] openedFirst = new boolean[1];
		// The stand-in answers each request under its own lock: held, the tanks request waits.
		Thread busy = new Thread() {
			public void run() {
				synchronized (server()) {
					held.countDown();
					try {
						// The lock is held until the screen opens or ten seconds pass; openedFirst
						// is true only if the screen opened within that time.
						openedFirst[0] = opened.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
		};
		busy.start();
		// Waiting here makes sure the lock is taken before btnTanks sends its request.
		held.await();

		press(tank.friendPanel, "btnTanks");
		final FriendTanks tanks = screenFor(tank, FriendTanks.class, 1001);
		// The screen opened while the lock was held; releasing it lets the busy thread end and the
		// tanks request be answered.
		opened.countDown();
		busy.join();

		assertTrue("the screen opened before the server answered", openedFirst[0]);
		// Once the answer comes, the screen shows msg_noFriendsMultiTank, since this test gives
		// the owner no second tank.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tanks.findViewById(R.id.msg_noFriendsMultiTank).getVisibility() == View.VISIBLE;
			}
		});
	}
}
