package com.melviren.rpg.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.PowerManager;

import com.melviren.rpg.bo.ApplicationInfo;
import com.melviren.rpg.bo.FishInfo;
import com.melviren.rpg.bo.FriendTankInfo;
import com.melviren.rpg.bo.GiftInfo;
import com.melviren.rpg.bo.SubItemsInfo;
import com.melviren.rpg.bo.SyncInfo;
import com.melviren.rpg.bo.TankInfo;
import com.melviren.rpg.bo.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's shared state: server settings, the current user, tank and lists, the bitmap caches
 * and the game tables.
 */
public class CoreConstants {

	// ----- server
	/** The game server; a setting that a run points at its own server. */
	public static String SERVER_URL = "https://localhost:8443/FishLand/Service.aspx";
	public static String ACTION_PREFIX = "FishLand/";
	public static String VERIFICATION_KEY = "YOUR_VERIFICATION_KEY";
	public static String DEVICE_IDENTIFIER;
	public static String MARKET_URL = "market://details?id=com.zenlenix.fishland.lite";

	/** XOR key of the anti-cheat copies in UserInfo and TankInfo; the same on every run. */
	public static int encryptionKey = 0x5A3C;

	// ----- game state
	public static int SERIAL_ID = 0;
	public static boolean isSyncActive = false;
	public static boolean SHOW_LEVEL_UP = false;
	public static boolean SHOW_FEATURED_APP = true;

	public static UserInfo USERINFO;
	public static TankInfo TANKINFO;
	public static SyncInfo SYNCDATA = new SyncInfo();
	public static FriendTankInfo FRIENDTANKINFO;
	public static ApplicationInfo APPLICATION_INFO = new ApplicationInfo();

	public static List<FishInfo> USERFISHLIST = new ArrayList<FishInfo>();
	public static List<SubItemsInfo> USERITEMSLIST = new ArrayList<SubItemsInfo>();
	public static List<SubItemsInfo> USERFEATUREDLIST = new ArrayList<SubItemsInfo>();
	public static List<SubItemsInfo> INVENTORYLIST = new ArrayList<SubItemsInfo>();
	public static List<GiftInfo> GIFTLIST = new ArrayList<GiftInfo>();
	public static List<TankInfo> TANK_LIST = new ArrayList<TankInfo>();
	public static List<String> FISHFACTS = new ArrayList<String>();

	// ----- bitmap caches, keyed by item id
	/** Index 0 is the still image of the fish, index 1 its animation strip. */
	public static Map<Integer, Bitmap[]> FISH_BITMAPS = new HashMap<Integer, Bitmap[]>();
	public static Map<Integer, Bitmap> DECOR_BITMAPS = new HashMap<Integer, Bitmap>();
	public static Map<Integer, Bitmap> FEATUREDBITMAPS = new HashMap<Integer, Bitmap>();
	public static Map<Integer, Bitmap> AMBIANCE_BACKGROUND_BITMAPS = new HashMap<Integer, Bitmap>();
	public static Map<Integer, Bitmap> AMBIANCE_GRAVEL_BITMAPS = new HashMap<Integer, Bitmap>();
	public static Map<Integer, Bitmap> AMBIANCEITEMS = new HashMap<Integer, Bitmap>();
	public static Map<Integer, Bitmap> DECOREITEMS = new HashMap<Integer, Bitmap>();
	public static Map<Integer, Bitmap> FEATUREDITEMS = new HashMap<Integer, Bitmap>();

	public static Context tankContextObject;
	public static PowerManager.WakeLock wakelock;

	// ----- game tables
	/** Number of levels in each band, paired by index with experiencePerLevel. */
	public static int[] levels = { 5, 10, 15 };
	public static int[] experiencePerLevel = { 50, 100, 200 };
	/** Scale of a fish at each growth stage. */
	public static float[] fishSize = { 0.6f, 0.7f, 0.85f, 1.0f };
	public static int[] maturityLevel = { 0, 1, 2, 3 };

	/**
	 * Resets the tank's fish and item lists, the serial counter and the pending changes before
	 * they are rebuilt from the server.
	 */
	public static void refresh() {
		SERIAL_ID = 0;
		SYNCDATA = new SyncInfo();
		USERFISHLIST = new ArrayList<FishInfo>();
		USERITEMSLIST = new ArrayList<SubItemsInfo>();
		USERFEATUREDLIST = new ArrayList<SubItemsInfo>();
		INVENTORYLIST = new ArrayList<SubItemsInfo>();
	}

	public static class Ads {
		public static final int NONE = 0;
		public static final int BASIC = 1;
	}

	public static class Typefaces {
		public static Typeface BOLD = Typeface.DEFAULT_BOLD;
		public static Typeface REGULAR = Typeface.DEFAULT;
	}
}
