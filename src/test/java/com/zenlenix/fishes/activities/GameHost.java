package com.zenlenix.fishes.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melviren.rpg.bo.ApplicationInfo;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.bl.Methods;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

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
		Device.setPhoneId(phoneId);
		CoreConstants.SERVER_URL = server.url();
		newProcess();
		return phoneId;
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

	/** Launches the game as the launcher would; returns the screen it opens. */
	public static Intent launch() throws Exception {
		return nextScreen(Robolectric.buildActivity(StartGame.class).setup().get());
	}

	/** Opens the screen the intent names. */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A open(Intent intent) throws Exception {
		assertNotNull(intent);
		Class<A> screen = (Class<A>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
