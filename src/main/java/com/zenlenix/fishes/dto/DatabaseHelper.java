/*
 * Reads the encrypted game database for the screens. Ids and filter values are turned into their
 * hex form to match stored rows, and each query is wrapped in a DecrypterCursor so values come
 * back decrypted. Most methods use myDataBase as already opened by the caller. getUserTanks is the
 * exception: it opens and closes the database itself. Results go either to the caller as lists and
 * single objects, or into the CoreConstants bitmap cache and tank list.
 */
package com.zenlenix.fishes.dto;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melviren.rpg.bo.FishInfo;
import com.melviren.rpg.bo.SubItemsInfo;
import com.melviren.rpg.bo.TankInfo;
import com.melviren.rpg.dto.DBManager;
import com.melviren.rpg.dto.DecrypterCursor;
import com.melviren.rpg.dto.EncryptedContentValues;
import com.melviren.rpg.dto.EncrypterDecrypter;
import com.melviren.rpg.utils.CoreConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The screens' reads of the game database that DBManager keeps: catalog lists, images and tanks.
 * Every value is stored encrypted, so rows are matched by the hex form of their id.
 */
public class DatabaseHelper extends DBManager {

	public DatabaseHelper(Context context) {
		super(context);
	}

	/** Puts the fish's still image and animation strip into CoreConstants.FISH_BITMAPS. */
	public void loadFish(int fishId) {
		// A missing row or image gives a null bitmap, which is still stored in its slot.
		Bitmap still = convertBlobToBitmap(getItemBteArr(fishId, "Fish", "staticImage"));
		Bitmap strip = convertBlobToBitmap(getItemBteArr(fishId, "Fish", "animationImage"));
		// Slot 0 holds the still image and slot 1 the strip, as CoreConstants.FISH_BITMAPS
		// documents.
		CoreConstants.FISH_BITMAPS.put(fishId, new Bitmap[] { still, strip });
	}

	/** The decrypted image in the given column of the row with this id, or null. */
	public byte[] getItemBteArr(int id, String table, String column) {
		// _id is stored encrypted, so the plain id must be converted to the same hex form before
		// matching.
		return getImage(table, column, EncrypterDecrypter.getHexId(id));
	}

	public Bitmap convertBlobToBitmap(byte[] blob) {
		if (blob == null)
			return null;
		// BitmapFactory returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(blob, 0, blob.length);
	}

	/** The image of a placed item of type 1 (ambiance), 2 (decor) or 3 (featured). */
	public byte[] getOldItemByteArray(int itemId, int itemType) {
		switch (itemType) {
		case 1:
			return getItemBteArr(itemId, "Ambiance_SubItems", "img");
		case 2:
			return getItemBteArr(itemId, "Decore_SubItems", "imgDecor");
		case 3:
			return getItemBteArr(itemId, "Featured_SubItems", "image");
		}
		// Any item type other than 1, 2 or 3 has no image table and gives null.
		return null;
	}

	/**
	 * Takes an id already in hex form, unlike getItemBteArr, which converts a plain id.
	 */
	public byte[] getAmbianceImage(String hexId) {
		return getImage("Ambiance_SubItems", "img", hexId);
	}

	private byte[] getImage(String table, String column, String hexId) {
		// Only the one image column is fetched, keeping large blobs of other columns out of the
		// cursor.
		DecrypterCursor cursor = new DecrypterCursor(myDataBase.query(table, new String[] { column }, "_id=?",
				new String[] { hexId }, null, null, null));
		try {
			// Uses the first matching row; no match gives null.
			return cursor.moveToFirst() ? cursor.getBlob(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** The store's active fish. */
	public List<FishInfo> getFishList(Context context, String table) {
		List<FishInfo> fishList = new ArrayList<FishInfo>();
		DecrypterCursor cursor = new DecrypterCursor(myDataBase.query(table, null, null, null, null, null, null));
		try {
			for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
				// Inactive fish are skipped, so the store lists only active ones.
				if (!cursor.getBoolean(cursor.getcolumnIndex("isActive")))
					continue;
				FishInfo fish = new FishInfo();
				fish.setId(cursor.getInt(cursor.getcolumnIndex("_id")));
				fish.setName(cursor.getString(cursor.getcolumnIndex("name")));
				fish.setRequiredLevel(cursor.getInt(cursor.getcolumnIndex("requiredLevel")));
				// Both required-level setters get the same value from the row.
				fish.setRequireLevel(fish.getRequiredLevel());
				fish.setRequiredCoins(cursor.getInt(cursor.getcolumnIndex("requiredCoins")));
				fish.setRequiredSeaPoints(cursor.getInt(cursor.getcolumnIndex("requiredSeaPoints")));
				fish.setMatureTime(cursor.getInt(cursor.getcolumnIndex("matureTime")));
				fish.setSellingPrice(cursor.getInt(cursor.getcolumnIndex("sellingPrice")));
				fish.setExperienceGained(cursor.getInt(cursor.getcolumnIndex("experienceGained")));
				fish.setHungerTimeInterval(cursor.getInt(cursor.getcolumnIndex("hunger_time_interval")));
				fish.setItemType(cursor.getInt(cursor.getcolumnIndex("itemType")));
				fish.setSubItemType(cursor.getInt(cursor.getcolumnIndex("SubItemType")));
				fish.setSubItemTypeName(cursor.getString(cursor.getcolumnIndex("SubItemTypeName")));
				fishList.add(fish);
			}
		} finally {
			cursor.close();
		}
		return fishList;
	}

	/** The store's categories of one kind: parent rows with their id, name and item count. */
	public List<SubItemsInfo> getItems(Context context, String table) {
		List<SubItemsInfo> items = new ArrayList<SubItemsInfo>();
		DecrypterCursor cursor = new DecrypterCursor(myDataBase.query(table, null, null, null, null, null, null));
		try {
			for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
				SubItemsInfo item = new SubItemsInfo();
				item.setId(cursor.getInt(cursor.getcolumnIndex("_id")));
				item.setName(cursor.getString(cursor.getcolumnIndex("name")));
				// count is read as stored in the parent row; this method does not count the
				// sub-items.
				item.setCount(cursor.getInt(cursor.getcolumnIndex("count")));
				items.add(item);
			}
		} finally {
			cursor.close();
		}
		return items;
	}

	/** The active items of one category (parentId is their sub-item type), or all for -1. */
	public List<SubItemsInfo> getSubItems(Context context, String table, int parentId) {
		List<SubItemsInfo> items = new ArrayList<SubItemsInfo>();
		// -1 reads the whole table. Any other value matches subItemType against its hex form, for
		// example parentId 10 against the hex of 10.
		Cursor rows = parentId == -1 ? myDataBase.query(table, null, null, null, null, null, null)
				: myDataBase.query(table, null, "subItemType=?", new String[] { EncrypterDecrypter.getHexId(parentId) }, null, null, null);
		DecrypterCursor cursor = new DecrypterCursor(rows);
		try {
			for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
				// Inactive rows are dropped after the query, so the filter cannot be done in SQL
				// on encrypted values.
				if (!cursor.getBoolean(cursor.getcolumnIndex("isActive")))
					continue;
				SubItemsInfo item = new SubItemsInfo();
				item.setId(cursor.getInt(cursor.getcolumnIndex("_id")));
				item.setName(cursor.getString(cursor.getcolumnIndex("name")));
				item.setItemType(cursor.getInt(cursor.getcolumnIndex("itemType")));
				item.setSubItemType(cursor.getInt(cursor.getcolumnIndex("subItemType")));
				item.setRequiredLevel(cursor.getInt(cursor.getcolumnIndex("requiredLevel")));
				item.setRequiredCoins(cursor.getInt(cursor.getcolumnIndex("requiredCoins")));
				item.setRequiredSeaPoints(cursor.getInt(cursor.getcolumnIndex("requiredSeaPoints")));
				item.setMaxUsage(cursor.getInt(cursor.getcolumnIndex("maxUsage")));
				item.setLuck(cursor.getInt(cursor.getcolumnIndex("luck")));
				item.setExpGained(cursor.getInt(cursor.getcolumnIndex("experienceGained")));
				item.setSellingPrice(cursor.getInt(cursor.getcolumnIndex("sellingPrice")));
				items.add(item);
			}
		} finally {
			cursor.close();
		}
		return items;
	}

	/** The smallest tank upgrade larger than the current capacity. */
	public TankInfo getNextTank(Context context, String table, int currentCapacity) {
		TankInfo next = null;
		DecrypterCursor cursor = new DecrypterCursor(myDataBase.query(table, null, null, null, null, null, null));
		try {
			for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
				int capacity = cursor.getInt(cursor.getcolumnIndex("capacity"));
				// Keeps the smallest capacity strictly above the current one. For stored
				// capacities 30, 20 and 10 with current 10, the 30 is taken, then replaced by 20,
				// and 10 is skipped. No larger tank gives null.
				if (capacity > currentCapacity && (next == null || capacity < next.getCapacity())) {
					next = new TankInfo();
					next.setId(cursor.getInt(cursor.getcolumnIndex("_id")));
					next.setCapacity(capacity);
					next.setRequiredCoins(cursor.getInt(cursor.getcolumnIndex("requiredCoins")));
					next.setRequiredSeaPoints(cursor.getInt(cursor.getcolumnIndex("requiredSeaPoints")));
				}
			}
		} finally {
			cursor.close();
		}
		return next;
	}

	/** Fills CoreConstants.TANK_LIST with the catalog's tanks, ordered by id. */
	public boolean getUserTanks() {
		List<TankInfo> tanks = new ArrayList<TankInfo>();
		try {
			// Opens its own connection and closes it in the finally below, so it can be called
			// without an opened database.
			openDataBase();
			DecrypterCursor cursor = new DecrypterCursor(myDataBase.query("Tank", null, null, null, null, null, null));
			try {
				for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
					TankInfo tank = new TankInfo();
					tank.setId(cursor.getInt(cursor.getcolumnIndex("_id")));
					tank.setName(cursor.getString(cursor.getcolumnIndex("name")));
					tank.setCapacity(cursor.getInt(cursor.getcolumnIndex("capacity")));
					tank.setRequiredLevel(cursor.getInt(cursor.getcolumnIndex("required_level")));
					tank.setRequiredSeaPoints(cursor.getInt(cursor.getcolumnIndex("required_sea_cash")));
					tank.setRequiredCoins(cursor.getInt(cursor.getcolumnIndex("required_gold_coins")));
					tank.setRequiredSatisfaction(cursor.getInt(cursor.getcolumnIndex("required_satisfaction")));
					tank.setActive(cursor.getBoolean(cursor.getcolumnIndex("isActive")));
					tanks.add(tank);
				}
			} finally {
				cursor.close();
				close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure TANK_LIST keeps its previous contents.
			return false;
		}
		// Rows come back in table order, so the list is sorted by id before it replaces the shared
		// one.
		Collections.sort(tanks, new Comparator<TankInfo>() {
			public int compare(TankInfo a, TankInfo b) {
				return a.getId() - b.getId();
			}
		});
		// The shared list is swapped only after it is complete and sorted.
		CoreConstants.TANK_LIST = tanks;
		return true;
	}

	/** Saves a new value of the tank's name or capacity column. */
	public void updateTankDetails(int tankId, String value, String column) {
		EncryptedContentValues values = new EncryptedContentValues();
		values.put(column, value);
		// The value is encrypted through EncryptedContentValues, and the row is found by its hex
		// id; an unknown id updates nothing.
		myDataBase.update("Tank", values.getEncryptedContentValues(), "_id=?", new String[] { EncrypterDecrypter.getHexId(tankId) });
	}
}
