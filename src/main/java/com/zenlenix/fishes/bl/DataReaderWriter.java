/*
 * Each state object is written with Java serialization to its own private file and read back by
 * the matching typed reader. Writers overwrite the whole file, and a read of a missing or
 * unreadable file yields null rather than an exception. StartGame reads these files at launch and
 * replaces a null list with an empty one.
 */
package com.zenlenix.fishes.bl;

import android.content.Context;

import com.melviren.rpg.bo.FishInfo;
import com.melviren.rpg.bo.SubItemsInfo;
import com.melviren.rpg.bo.SyncInfo;
import com.melviren.rpg.bo.TankInfo;
import com.melviren.rpg.bo.UserInfo;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Saves the player's state in the app's private files, one serialized object per file, and
 * reads it back on the next start. Methods.clearGameData deletes the same files.
 */
@SuppressWarnings("unchecked")
public class DataReaderWriter
{
	/**
	 * The file names are fixed per kind of data; changing one makes previously saved games
	 * unreadable, since read looks only for this name.
	 */
	private static final String USER_FILE = "UserFile.dat";
	private static final String FISH_FILE = "FishFile.dat";
	private static final String ITEMS_FILE = "ItemsFile.dat";
	private static final String INVENTORY_FILE = "InventoryFile.dat";
	private static final String TANK_FILE = "TankFile.dat";
	private static final String SYNC_FILE = "SyncDataFile.dat";
	private static final String FEATURED_FILE = "FeaturedItemsFile.dat";

	public static void writeUserInfoInFile(Context context, UserInfo user)
	{
		write(context, USER_FILE, user);
	}

	public static void writeFishListInFile(Context context, List<FishInfo> fishList)
	{
		write(context, FISH_FILE, fishList);
	}

	public static void writeItemListInFile(Context context, List<SubItemsInfo> itemList)
	{
		write(context, ITEMS_FILE, itemList);
	}

	public static void writeInventListInFile(Context context, List<SubItemsInfo> inventoryList)
	{
		write(context, INVENTORY_FILE, inventoryList);
	}

	public static void writeTankInfoInFile(Context context, TankInfo tank)
	{
		write(context, TANK_FILE, tank);
	}

	public static void writeSyncDataInFile(Context context, SyncInfo syncData)
	{
		write(context, SYNC_FILE, syncData);
	}

	public static void writeFeaturedItemListInFile(Context context, List<SubItemsInfo> featuredList)
	{
		write(context, FEATURED_FILE, featuredList);
	}

	/** The saved user, or null when none is saved. */
	public static UserInfo readUserInfoFromFile(Context context)
	{
		return (UserInfo) read(context, USER_FILE);
	}

	public static List<FishInfo> readFishListFromFile(Context context)
	{
		return (List<FishInfo>) read(context, FISH_FILE);
	}

	public static List<SubItemsInfo> readItemListFromFile(Context context)
	{
		return (List<SubItemsInfo>) read(context, ITEMS_FILE);
	}

	public static List<SubItemsInfo> readInventListFromFile(Context context)
	{
		return (List<SubItemsInfo>) read(context, INVENTORY_FILE);
	}

	public static TankInfo readTankInfoFromFile(Context context)
	{
		return (TankInfo) read(context, TANK_FILE);
	}

	public static SyncInfo readSyncDataFromFile(Context context)
	{
		return (SyncInfo) read(context, SYNC_FILE);
	}

	public static List<SubItemsInfo> readFeaturedItemListFromFile(Context context)
	{
		return (List<SubItemsInfo>) read(context, FEATURED_FILE);
	}

	private static void write(Context context, String fileName, Object data)
	{
		try
		{
			// MODE_PRIVATE replaces any existing file of that name, so each write stores only the
			// latest object.
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
			try
			{
				out.writeObject(data);
			}
			finally
			{
				// Closing in finally releases the file even when writeObject throws, for example
				// on a non-serializable member.
				out.close();
			}
		}
		catch (Exception e)
		{
			// Failures are only logged; callers get no signal and the previous contents may
			// already be truncated.
			e.printStackTrace();
		}
	}

	private static Object read(Context context, String fileName)
	{
		File file = context.getFileStreamPath(fileName);
		// A file that was never written, or was deleted, gives null at once without opening a
		// stream.
		if (!file.exists())
			return null;
		try
		{
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName));
			try
			{
				// Returns whatever object was stored; the typed reader casts it, and list element
				// types are not checked.
				return in.readObject();
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			// A corrupt file or a changed serialized class also ends as null, which StartGame
			// treats like no saved game.
			e.printStackTrace();
			return null;
		}
	}
}
