package com.zenlenix.fishes.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.dto.DatabaseHelper;

import java.io.IOException;
import java.util.Map;

public class DataBaseHelperUtil {

	/**
	 * checks and connects to database
	 * @return a new, opened DatabaseHelper
	 * @throws IOException, Exception
	 */
	public static DatabaseHelper connectAndopenDB(Context con, DatabaseHelper dbHelper) throws IOException, Exception {
		dbHelper = new DatabaseHelper(con);
		dbHelper.createDataBase();
		dbHelper.openDataBase();
		return dbHelper;
	}

	/**
	 * The cached image of an item: decor (type 2), featured (3), or an ambiance (1) background
	 * (sub-item type 10) or gravel (11); null when it is not cached.
	 */
	public static Bitmap getBitmapFrmCoreConstants(int id, int itemType, int subItemType) {
		Map<Integer, Bitmap> cache = null;
		if (itemType == 2)
			cache = CoreConstants.DECOR_BITMAPS;
		else if (itemType == 3)
			cache = CoreConstants.FEATUREDBITMAPS;
		else if (itemType == 1 && subItemType == 10)
			cache = CoreConstants.AMBIANCE_BACKGROUND_BITMAPS;
		else if (itemType == 1 && subItemType == 11)
			cache = CoreConstants.AMBIANCE_GRAVEL_BITMAPS;
		return cache == null ? null : cache.get(id);
	}
}
