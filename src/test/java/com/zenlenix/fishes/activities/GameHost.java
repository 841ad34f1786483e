package com.zenlenix.fishes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melviren.rpg.bo.ApplicationInfo;
import com.melviren.rpg.bo.FriendTankInfo;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.bl.Methods;
import com.zenlenix.fishland.lite.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Device;
import standin.GameServer;

/**
 * Runs the game as a device would for the tests: one stand-in server for the whole run, a new
 * phone (own id) and fresh game state for each test.
 */
public class GameHost {
	private static GameServer server;
	private static int phones;

	public static GameServer server() {
		return server;
	}

	/** A new phone with no game on it; returns its id. */
	public static String newPhone() throws Exception {
		if (server == null) {
			server = GameServer.start();
		}
		Device.setUp();
		Device.trust(server.certificate());
		String phoneId = "35470704" + (1000000 + ++phones);
		CoreConstants.SERVER_URL = server.url();
		usePhone(phoneId);
		return phoneId;
	}

	/** Goes on with that phone, the game installed on it anew. */
	public static void usePhone(String phoneId) {
		Device.setPhoneId(phoneId);
		reinstall();
	}

	/** The game's memory as a new process of the app finds it; files and database stay. */
	public static void newProcess() {
		CoreConstants.USERINFO = null;
		CoreConstants.TANKINFO = null;
		CoreConstants.APPLICATION_INFO = new ApplicationInfo();
		CoreConstants.refresh();
		CoreConstants.GIFTLIST.clear();
		CoreConstants.TANK_LIST.clear();
		CoreConstants.FISH_BITMAPS.clear();
		CoreConstants.DECOR_BITMAPS.clear();
		CoreConstants.FEATUREDBITMAPS.clear();
		CoreConstants.SHOW_LEVEL_UP = false;
		CoreConstants.SHOW_FEATURED_APP = true;
		CoreConstants.tankContextObject = null;
		CoreConstants.wakelock = null;
		Methods.context = null;
	}

	/** A name no other test uses. */
	public static String newName(String prefix) {
		return prefix + phones;
	}

	/** Lets the main looper run until the condition holds, as the device's main thread would. */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	/** The screen the activity opens next. */
	public static Intent nextScreen(final Activity activity) throws Exception {
		return waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		});
	}

	/** Forgets the screens started so far, so that the next one started is the one looked for. */
	public static void forgetScreens() {
		ShadowActivity screens = shadowOf(Robolectric.buildActivity(Activity.class).get());
		while (screens.getNextStartedActivity() != null || screens.getNextStartedActivityForResult() != null) {
			// forgotten
		}
	}

	/** Launches the game as the launcher would; returns the screen it opens. */
	public static Intent launch() throws Exception {
		forgetScreens();
		return nextScreen(Robolectric.buildActivity(StartGame.class).setup().get());
	}

	/**
	 * Opens the screen the intent names. What it starts while opening (the tank's featured-app
	 * offer) is left unopened, and the tank's daily bonus is closed.
	 */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A open(Intent intent) throws Exception {
		assertNotNull(intent);
		Class<A> screen = (Class<A>) Class.forName(intent.getComponent().getClassName());
		A activity = Robolectric.buildActivity(screen, intent).setup().get();
		forgetScreens();
		if (activity instanceof Tank)
			closeDailyBonus(activity);
		return activity;
	}

	/** The tank shows its daily bonus over the whole screen each time it opens: the player closes it to play. */
	public static void closeDailyBonus(Activity tank) {
		tank.findViewById(R.id.btnCloseDailyBonusDig).performClick();
	}

	/** Registers the name from a new start of the game; returns the tank screen it opens. */
	public static Intent register(String name) throws Exception {
		Registration registration = open(launch());
		((EditText) registration.findViewById(R.id.editGangName)).setText(name);
		registration.findViewById(R.id.btnRegister).performClick();
		return nextScreen(registration);
	}

	/** Deletes the game's files and database, as a reinstall does. */
	public static void reinstall() {
		File[] files = RuntimeEnvironment.getApplication().getFilesDir().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		RuntimeEnvironment.getApplication().deleteDatabase("Fishes.sqlite");
		newProcess();
	}

	/** Starts the services the game asked for, as the system does. */
	public static void startServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(service, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * A touch at the view's point (x, y), as the finger gives it: to the window's root view, so
	 * whatever lies over the view there takes it.
	 */
	public static void touch(View view, int action, float x, float y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0));
	}

	public static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** The button the panel draws under that name (btnStore, btnFeed, btnClean, ...). */
	public static Graphic button(View panel, String name) throws Exception {
		for (Graphic button : graphics(panel, "_buttons")) {
			if (button.getName().equals(name))
				return button;
		}
		throw new AssertionError(name);
	}

	/** Presses the button near its top left corner, where it shows. */
	public static void press(View panel, String name) throws Exception {
		Graphic button = button(panel, name);
		touch(panel, MotionEvent.ACTION_DOWN, button.getCoordinates().getX() + 5, button.getCoordinates().getY() + 5);
	}

	/** What a list of the panel's graphics holds, e.g. "_graphics" (the fish) or "_fungus". */
	@SuppressWarnings("unchecked")
	public static List<Graphic> graphics(View panel, String list) throws Exception {
		Field field = panel.getClass().getDeclaredField(list);
		field.setAccessible(true);
		synchronized (((SurfaceView) panel).getHolder()) {
			return new ArrayList<Graphic>((List<Graphic>) field.get(panel));
		}
	}

	/** Visits the player's home tank, as the friends list's View button does; returns that screen. */
	public static FriendTank visit(String friendName) throws Exception {
		assertTrue(new FriendTankInfo().friendTankInfo(friendName, 1).equals("success"));
		CoreConstants.FRIENDTANKINFO.setFrndTankId(1);
		CoreConstants.FRIENDTANKINFO.setFrndUserName(friendName);
		Intent friendTank = new Intent(RuntimeEnvironment.getApplication(), FriendTank.class);
		friendTank.putExtra("FriendAlia", friendName);
		friendTank.putExtra("FriendId", String.valueOf(server.user(friendName).id));
		friendTank.putExtra("TankId", "1");
		return open(friendTank);
	}

	/** Puts an item in the player's home tank on the server, as a game on another phone would. */
	public static void serverItem(String player, int id, int serialId, boolean inUse, int type, int subItemType) {
		GameServer.Item item = new GameServer.Item();
		item.id = id;
		item.serialId = serialId;
		item.inUse = inUse;
		item.x = 200;
		item.y = 300;
		item.type = type;
		item.subItemType = subItemType;
		server.user(player).tanks.get(1).items.put(serialId, item);
	}

	/** The row of a list screen whose text view shows the text. */
	public static View row(ViewGroup list, int textId, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(textId);
			if (title != null && title.getText().toString().equals(text))
				return list.getChildAt(i);
		}
		throw new AssertionError("no row " + text);
	}

	/** Opens the screen the activity started for the result with that request code. */
	public static <A extends Activity> A screenFor(Activity from, Class<A> screen, int requestCode) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(screen, started.intent).setup().get();
	}

	/** Gives the finished screen's result back to the activity that asked for it. */
	public static void returnResult(Activity to, Activity screen) {
		assertTrue(screen.isFinishing());
		shadowOf(to).receiveResult(new Intent(to, screen.getClass()), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the dialog the game shows, once one shows (progress dialogs aside). */
	public static String dialogMessage() throws Exception {
		return waitFor(new Callable<String>() {
			public String call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				if (dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing())
					return null;
				return shadowOf(dialog).getMessage().toString();
			}
		});
	}

	/** Waits until the game has shown a dialog with this message, whatever it showed after it. */
	public static void dialogShown(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog dialog : ShadowDialog.getShownDialogs()) {
					if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
							&& message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
						return true;
				}
				return false;
			}
		});
	}
}
