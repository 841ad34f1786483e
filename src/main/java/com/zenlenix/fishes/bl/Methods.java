/*
 * Static game logic that works on the CoreConstants globals. A per-tick clock ages featured items
 * and fishes and tells the Tank screen what changed, while a bulk variant advances the same
 * counters by a sleep span without any screen calls. Shop lists get lock and price images by
 * comparing their requirements with the user's coins, sea cash and level. Level maths walks the
 * levels and experiencePerLevel tables as consecutive slots. Server helpers fetch tank assets and
 * purchase state, and clearGameData wipes the local database and save files.
 */
package com.zenlenix.fishes.bl;

import android.content.Context;
import android.content.ContextWrapper;

import com.melviren.rpg.bl.ConnectionManager;
import com.melviren.rpg.bl.XMLResponseParser;
import com.melviren.rpg.bo.FishInfo;
import com.melviren.rpg.bo.SubItemsInfo;
import com.melviren.rpg.bo.TankInfo;
import com.melviren.rpg.dto.DBManager;
import com.melviren.rpg.exception.FishesException;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.activities.Tank;
import com.zenlenix.fishes.preferences.Constants;
import com.zenlenix.fishes.preferences.Settings;
import com.zenlenix.fishland.lite.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class Methods
{
	/**
	 * updateTimer casts this to Tank whenever an item or fish changes, so it must hold the Tank
	 * activity before the timer runs.
	 */
	public static Context context;
	public static boolean isUpdateTimer;

	/**
	 * Runs one clock tick by adding one to play time, then ages items before fishes. A feeder that
	 * expires on this tick has therefore already cleared the feeder flag by the time the fish loop
	 * below reads it.
	 */
	public static void updateTimer()
	{
		CoreConstants.USERINFO.setGamePlayTime(CoreConstants.USERINFO.getGamePlayTime() + 1);

		for (int i = 0; i < CoreConstants.USERFEATUREDLIST.size(); i++)
		{
			SubItemsInfo featuredItemInfo = CoreConstants.USERFEATUREDLIST.get(i);

			// Type 2 sets the feeder flag and type 3 the cleaner flag while the age counter is
			// below max usage. Once the counter reaches max, the flag is cleared and the item is
			// removed from the tank. With max usage 3, the counter goes 1, 2, 3 over three ticks
			// and the fourth tick removes the item.
			if (featuredItemInfo.getSubItemType() == 2)
			{
				if (featuredItemInfo.getMaxUsage() > featuredItemInfo.getItemAgeTimeCounter())
				{
					CoreConstants.USERINFO.setFeederActive(true);
					featuredItemInfo.setItemAgeTimeCounter(featuredItemInfo.getItemAgeTimeCounter() + 1);
				}
				else
				{
					CoreConstants.USERINFO.setFeederActive(false);
					((Tank) context).removeItemFromTank(featuredItemInfo);
				}
			}
			else if (featuredItemInfo.getSubItemType() == 3)
			{
				if (featuredItemInfo.getMaxUsage() > featuredItemInfo.getItemAgeTimeCounter())
				{
					CoreConstants.USERINFO.setCleanerActive(true);
					featuredItemInfo.setItemAgeTimeCounter(featuredItemInfo.getItemAgeTimeCounter() + 1);
				}
				else
				{
					CoreConstants.USERINFO.setCleanerActive(false);
					((Tank) context).removeItemFromTank(featuredItemInfo);
				}
			}
			else if (featuredItemInfo.getSubItemType() == 1)
			{
				// Type 1 counts up to max usage and stops there; a tick that finds the two equal
				// marks payback reached and places the item.
				if (featuredItemInfo.getMaxUsage() > featuredItemInfo.getItemAgeTimeCounter())
					featuredItemInfo.setItemAgeTimeCounter(featuredItemInfo.getItemAgeTimeCounter() + 1);
				else
					if (featuredItemInfo.getMaxUsage() == featuredItemInfo.getItemAgeTimeCounter())
					{
						featuredItemInfo.setPaybackTimeReached(true);
						((Tank) context).placeItemInTank(featuredItemInfo);
					}
			}
		}
		for (int i = 0; i < CoreConstants.USERFISHLIST.size(); i++)
		{
			// Limits each fish to at most one tank update per tick: death takes priority over
			// hunger, and hunger over growth.
			boolean isUpdateShown = false;
			FishInfo fishInfo = CoreConstants.USERFISHLIST.get(i);

			if (!fishInfo.isDead())
			{
				// The age counter only advances while it is at most the hunger interval, so it
				// tops out at the interval plus one.
				if (fishInfo.getStage() <= Settings.FISHSTAGES && fishInfo.getAgeTimeCounter() <= fishInfo.getHungerTimeInterval())
					fishInfo.setAgeTimeCounter(fishInfo.getAgeTimeCounter() + 1);

				// Hunger grows only while no feeder is active.
				if (!CoreConstants.USERINFO.isFeederActive())
					fishInfo.setHungerTime(fishInfo.getHungerTime() + 1);

				if (fishInfo.getHungerTime() >= Settings.DEATHTIME)
				{
					fishInfo.setDead(true);
					((Tank) context).showUpdatedFishInTank(fishInfo.getSerialId(), i);
					isUpdateShown = true;
				}
				if (!isUpdateShown)
					if (!CoreConstants.USERINFO.isFeederActive())
						if (!fishInfo.isHungry())
							if (fishInfo.getHungerTime() >= fishInfo.getHungerTimeInterval())
							{
								fishInfo.setHungry(true);
								((Tank) context).showUpdatedFishInTank(fishInfo.getSerialId(), i);
								isUpdateShown = true;
							}

				// A fish grows a stage when its age counter reaches the hunger interval, after
				// which the counter restarts at 0. Age is set one above the new stage, so a fish
				// moving from stage 1 to stage 2 gets age 3.
				if (!isUpdateShown)
					if (fishInfo.getStage() < Settings.FISHSTAGES)
						if (fishInfo.getAgeTimeCounter() >= fishInfo.getHungerTimeInterval())
						{
							fishInfo.setStage(fishInfo.getStage() + 1);
							fishInfo.setAge(fishInfo.getStage() + 1);
							fishInfo.setAgeTimeCounter(0);
							((Tank) context).showUpdatedFishInTank(fishInfo.getSerialId(), i);
						}
			}
		}

	}

	/**
	 * Adds sleepTime to the same counters that updateTimer steps by one, but changes no flags and
	 * makes no tank calls. Death, hunger, growth and item expiry are left for the next updateTimer
	 * tick to detect. The age guard is checked before adding, so a counter sitting at the interval
	 * still gets the full span.
	 */
	public static void updateSleepTime(int sleepTime)
	{
		CoreConstants.USERINFO.setGamePlayTime(CoreConstants.USERINFO.getGamePlayTime() + sleepTime);

		for (int i = 0; i < CoreConstants.USERFISHLIST.size(); i++)
		{
			FishInfo fishInfo = CoreConstants.USERFISHLIST.get(i);

			if (!fishInfo.isDead())
			{
				if (fishInfo.getStage() <= Settings.FISHSTAGES && fishInfo.getAgeTimeCounter() <= fishInfo.getHungerTimeInterval())
					fishInfo.setAgeTimeCounter(fishInfo.getAgeTimeCounter() + sleepTime);

				if (!CoreConstants.USERINFO.isFeederActive())
					fishInfo.setHungerTime(fishInfo.getHungerTime() + sleepTime);
			}

		}

		// Only feeders and cleaners age here; type 1 item counters are left as they were.
		for (int i = 0; i < CoreConstants.USERFEATUREDLIST.size(); i++)
		{
			SubItemsInfo featuredItemInfo = CoreConstants.USERFEATUREDLIST.get(i);

			if (featuredItemInfo.getSubItemType() == 2)
				featuredItemInfo.setItemAgeTimeCounter(featuredItemInfo.getItemAgeTimeCounter() + sleepTime);
			else if (featuredItemInfo.getSubItemType() == 3)
				featuredItemInfo.setItemAgeTimeCounter(featuredItemInfo.getItemAgeTimeCounter() + sleepTime);
		}
	}

	public static int getItemImageId(int ItemId, int itemType)
	{
		return 1;
	}

	/**
	 * Returns the coin lock if coins fall short, else the sea cash lock, else 0. A requirement of
	 * 0 never locks.
	 */
	public static int getTankLockImageId(TankInfo tank)
	{
		int id = 0;

		if (tank.getRequiredCoins() != 0 && CoreConstants.USERINFO.getCoins() < tank.getRequiredCoins()) // lock_coins
			id = R.drawable.lock_coins;
		else
			if (tank.getRequiredSeaPoints() != 0 && CoreConstants.USERINFO.getSeaCash() < tank.getRequiredSeaPoints()) // lock_seapoints
				id = R.drawable.lock_seapoints;

		return id;
	}

	/**
	 * Uses the same order as the tank check, with a level lock as the last fallback.
	 */
	public static int getItemLockImageId(SubItemsInfo item)
	{
		int id = 0;

		if (item.getRequiredCoins() != 0 && CoreConstants.USERINFO.getCoins() < item.getRequiredCoins()) // lock_coins
			id = R.drawable.lock_coins;
		else
			if (item.getRequiredSeaPoints() != 0 && CoreConstants.USERINFO.getSeaCash() < item.getRequiredSeaPoints()) // lock_seapoints
				id = R.drawable.lock_seapoints;

			else if (CoreConstants.USERINFO.getLevel() < item.getRequiredLevel())
				id = R.drawable.lock_exp; //lock_exp
		return id;
	}

	/**
	 * The checks are independent, so the last one that fails wins: level beats sea cash, which
	 * beats coins. A user short of both coins and level gets the level lock.
	 */
	public static int getFishLockImageId(FishInfo fish)
	{
		int id = 0;
		if (fish.getRequiredCoins() != 0 && CoreConstants.USERINFO.getCoins() < fish.getRequiredCoins()) 
			id = R.drawable.lock_coins;

		if (fish.getRequiredSeaPoints() != 0 && CoreConstants.USERINFO.getSeaCash() < fish.getRequiredSeaPoints()) 
			id = R.drawable.lock_seapoints;

		if (CoreConstants.USERINFO.getLevel() < fish.getRequireLevel())
			id = R.drawable.lock_exp;
		return id;
	}

	/**
	 * Marks each fish in place and returns the same list. Fishes are only ever locked here, never
	 * unlocked, so a flag set earlier stays set.
	 */
	public static List<FishInfo> getFishList(List<FishInfo> fishList)
	{
		for (int i = 0; i < fishList.size(); i++)
		{
			fishList.get(i).setPriceImageId(Methods.getPriceImageId(fishList.get(i).getRequiredCoins()));

			if (fishList.get(i).getRequiredCoins() > CoreConstants.USERINFO.getCoins()
			        || fishList.get(i).getRequiredSeaPoints() > CoreConstants.USERINFO.getSeaCash()
			        || fishList.get(i).getRequiredLevel() > CoreConstants.USERINFO.getLevel())
			{
				fishList.get(i).setLocked(true);
				fishList.get(i).setLockImageId(getFishLockImageId(fishList.get(i)));
			}
		}
		return fishList;
	}

	public static List<SubItemsInfo> getSubItemsList(List<SubItemsInfo> itemsList)
	{

		for (int i = 0; i < itemsList.size(); i++)
		{
			// Applies the same marking as getFishList, plus the item image id.
			itemsList.get(i).setItemImageId(getItemImageId(itemsList.get(i).getId(), itemsList.get(i).getItemType()));
			itemsList.get(i).setPriceImageId(getPriceImageId(itemsList.get(i).getRequiredCoins()));

			if ((itemsList.get(i).getRequiredCoins() > CoreConstants.USERINFO.getCoins())
			        || (itemsList.get(i).getRequiredSeaPoints() > CoreConstants.USERINFO.getSeaCash())
			        || (itemsList.get(i).getRequiredLevel() > CoreConstants.USERINFO.getLevel()))
			{
				itemsList.get(i).setLocked(true);
				itemsList.get(i).setLockImageId(getItemLockImageId(itemsList.get(i)));
			}
		}
		return itemsList;
	}

	/**
	 * A price of zero coins shows the dollar icon; any other price shows the coins icon.
	 */
	public static int getPriceImageId(int reqCoins)
	{
		int id = R.drawable.smallcoins;
		if (reqCoins == 0)
			id = R.drawable.smalldollar;

		return id;
	}

	/**
	 * Walks the slots, where slot i holds levels[i] levels costing experiencePerLevel[i] each,
	 * until the running total passes the points. It then steps back by the whole levels not yet
	 * earned. With a first slot of 5 levels at 100, 300 points leave 200 ahead, which is 2 levels,
	 * so the user is level 3. A result above the stored level raises SHOW_LEVEL_UP, and an even
	 * new level adds one sea cash to both the user and the sync delta. The stored level is not
	 * changed here, so that reward repeats on each call until it is.
	 */
	public static long getUserLevel(long experiencePoints)
	{
		long cummulativeExperience = 0;
		long cummulativeLevel = 0;
		long userLevel = -1;

		for (int i = 0; i < CoreConstants.levels.length; i++)
		{
			cummulativeExperience += CoreConstants.levels[i] * CoreConstants.experiencePerLevel[i];
			cummulativeLevel += CoreConstants.levels[i];

			if (cummulativeExperience > experiencePoints)
			{
				long experienceAhead = cummulativeExperience - experiencePoints;
				long levelsAhead = (long) Math.ceil(experienceAhead / CoreConstants.experiencePerLevel[i]);
				userLevel = (int) (cummulativeLevel - levelsAhead);
				break;
			}
		}

		if (userLevel == -1)
		{
			// A level is reached one point past its last one's total, as within the table
			long additionalLevel = (long) Math.ceil((double) (experiencePoints - cummulativeExperience)
			        / CoreConstants.experiencePerLevel[CoreConstants.levels.length - 1]);
			userLevel = (int) (additionalLevel + cummulativeLevel);
		}
		if (userLevel > CoreConstants.USERINFO.getLevel())
		{
			CoreConstants.SHOW_LEVEL_UP = true;
			if (userLevel % 2 == 0)
			{
				System.out.println("USERLEVEL IN METHODS=" + userLevel);
				CoreConstants.USERINFO.setSeaCash(CoreConstants.USERINFO.getSeaCash() + 1);
				CoreConstants.SYNCDATA.setSeaCashDelta(CoreConstants.SYNCDATA.getSeaCashDelta() + 1);

			}
		}
		return userLevel;
	}

	/**
	 * Sums whole slots until reaching the slot that holds the given level, then adds that slot's
	 * partial share. It returns how much more experience the user needs, plus one. With a first
	 * slot of 5 levels at 100, level 3 costs 300, so a user at 250 gets 51.
	 */
	public static long getReqExpForNextLevel(long level)
	{
		long cummulativeExperience = 0;
		long cummulativeLevel = 0;
		boolean found = false;
		for (int i = 0; i < CoreConstants.levels.length; i++)
		{
			int levelToAdd = CoreConstants.levels[i];
			long experienceToAdd = CoreConstants.levels[i] * CoreConstants.experiencePerLevel[i];

			if ((levelToAdd + cummulativeLevel) >= level)
			{
				long levelsAhead = level - cummulativeLevel;

				cummulativeExperience += (levelsAhead * CoreConstants.experiencePerLevel[i]);
				found = true;
				break;
			}
			else
			{
				cummulativeExperience += experienceToAdd;
				cummulativeLevel += levelToAdd;
			}
		}
		// Levels past the table use the last slot's experience per level
		if (!found && level > CoreConstants.levels[CoreConstants.levels.length - 1])
		{
			// found stays false only when the level lies beyond every slot, so cummulativeLevel
			// then holds the table's total.
			long levelAhead = level - cummulativeLevel;

			cummulativeExperience += (levelAhead * CoreConstants.experiencePerLevel[CoreConstants.experiencePerLevel.length - 1]);
		}

		return (cummulativeExperience - CoreConstants.USERINFO.getExpereince()) + 1;

	}

	/**
	 * Asks the server for tank assets newer than maxVersion and saves them; -1 skips the request.
	 * Returns true only when a non-empty tank list was parsed and saved. Returns false when the
	 * reply is empty, contains Failure or yields no tanks, or when the request throws
	 * FishesException.
	 */
	public static boolean createCallDownloadORupdateTank(Context contxt, int maxVersion)
	{
		DBManager dbManager = new DBManager(contxt);

		if (maxVersion != -1)
		{
			// Get the Tank Data from server And save into database
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("imei_Number", Constants.DEVICE_IDENTIFIER);
			params.put("VerificationKey", "YOUR_VERIFICATION_KEY");
			params.put("assetType", "tank");
			params.put("version", String.valueOf(maxVersion));

			try
			{
				String response = ConnectionManager.sendRequest("getNewAssetList.aspx", params);

				if (!response.equals("") && !response.contains("Failure"))
				{
					List<TankInfo> listTankInfo = XMLResponseParser.loadORupdateTankParser(response);
					if (listTankInfo != null && listTankInfo.size() != 0)
					{
						dbManager.saveTankToDB(listTankInfo);
						return true;
					}
				}
			}
			catch (FishesException e)
			{
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/** To check whether the tank is already bought or not (server call) */
	public static boolean createCallgetTankBuyStatus(Context contxt)
	{
		boolean result = false;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("imei_Number", Constants.DEVICE_IDENTIFIER);
		params.put("VerificationKey", "YOUR_VERIFICATION_KEY");
		params.put("userId", String.valueOf(CoreConstants.USERINFO.getId()));

		try
		{
			// The result stays false only when the request throws FishesException or the parser
			// reports the tank as not bought.
			String response = ConnectionManager.sendRequest("getTankMetaData.aspx", params);
			// An empty or failed response still counts as bought
			if (!response.equals("") && (!response.contains("Failure")))
				result = XMLResponseParser.isBoughtTankParser(response);
			else
			{
				// Both branches set true, so this message text does not change the result.
				if (response.contains("user has no tank"))
				{
					result = true;
				}
				else
					result = true;
			}
		}
		catch (FishesException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Removes the game database, then each save file in the app's private files directory. A
	 * database error is caught so the files are still removed, and absent files are skipped.
	 */
	public static void clearGameData(Context ctx)
	{
		try
		{
			ContextWrapper cw = new ContextWrapper(ctx);
			boolean result = cw.deleteDatabase("Fishes.sqlite");
			System.out.println("db deletion " + result);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		File userFile = ctx.getFileStreamPath("UserFile.dat");
		if (userFile.exists())
			userFile.delete();

		File fishFile = ctx.getFileStreamPath("FishFile.dat");
		if (fishFile.exists())
		{
			fishFile.delete();
		}

		File itemsFile = ctx.getFileStreamPath("ItemsFile.dat");
		if (itemsFile.exists())
			itemsFile.delete();

		File inventoryFile = ctx.getFileStreamPath("InventoryFile.dat");
		if (inventoryFile.exists())
			inventoryFile.delete();

		File tankFile = ctx.getFileStreamPath("TankFile.dat");
		if (tankFile.exists())
			tankFile.delete();

		File syncFile = ctx.getFileStreamPath("SyncDataFile.dat");
		if (syncFile.exists())
		{
			syncFile.delete();
		}
		
		File featuredFile = ctx.getFileStreamPath("FeaturedItemsFile.dat");
		if(featuredFile.exists())
		{
			featuredFile.delete();
		}
	}
	
	 /**
	  * Only type 4 picks a random entry from FISHFACTS, and any other type returns null. An empty
	  * list makes nextInt throw, which is caught and turned into an empty string.
	  */
	 public static String getFact(int type)
	{
		try
	    {
	    	 String fact=null;
	    	 Random rand=new Random();
	    	 int index=0;
	    	 switch(type)
	    	 {
	    	 case 4:
	    		  index=rand.nextInt((CoreConstants.FISHFACTS.size()));
		          fact = CoreConstants.FISHFACTS.get(index);
		          break;
	    	 }
	    	return fact; 
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
		return "";
	}
}
