package com.melviren.rpg.dto;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.melviren.rpg.bo.FishInfo;
import com.melviren.rpg.bo.GiftInfo;
import com.melviren.rpg.bo.SubItemsInfo;
import com.melviren.rpg.bo.TankInfo;
import com.melviren.rpg.exception.FishesException;
import com.melviren.rpg.utils.CoreConstants;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public class DBManager extends SQLiteOpenHelper {
	// The Android's default system path of your application database.
	private static String DB_PATH = "";

	private static String DB_NAME = "Fishes.sqlite";

	protected SQLiteDatabase myDataBase;

	private final Context mContext;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DBManager(Context context) {
		super(context, DB_NAME, null, 1);
		this.mContext = context;
		// DB_PATH is static but set here, so checkDataBase, copyDataBase and openDataBase only
		// work after a DBManager has been constructed.
		DB_PATH = context.getApplicationContext().getDatabasePath(DB_NAME).getParent() + "/";
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {

		boolean dbExist = checkDataBase();

		if (dbExist) {
			// do nothing - database already exist
		} else {

			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.
			this.getReadableDatabase();

			try {

				copyDataBase();

			} catch (IOException e) {
				throw e;

			}
		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			String myPath = DB_PATH + DB_NAME;
			// Opening read-only is only a test for existence; a missing or unreadable file throws
			// SQLiteException, which is treated as "not there yet".
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {

			// database does't exist yet.

		}

		if (checkDB != null) {

			// Only existence matters here, so the handle is closed at once.
			checkDB.close();

		}

		return checkDB != null ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = mContext.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which stops the loop; each pass copies at most 1024
		// bytes.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	public void openDataBase() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DB_NAME;
		// This handle is separate from the one SQLiteOpenHelper manages, which is why close()
		// shuts both; a handle left open by an earlier call is closed first.
		if (myDataBase != null)
			myDataBase.close();
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	@Override
	public void close() {

		if (myDataBase != null)
			myDataBase.close();

		super.close();

	}

	/**
	 * The schema comes from the copied asset file, so there is nothing to create here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * The helper version is fixed at 1, so this is not called.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * This method saves an object of fish to fish table in the Fishes.sqlite
	 * 
	 * @param fishInfo
	 * @throws FishesException
	 */
	public void saveFishObjInDB(FishInfo fishInfo) throws FishesException {
		int _id = fishInfo.getId();
		String name = fishInfo.getName();
		int requiredLevel = fishInfo.getRequireLevel();
		int requiredCoins = fishInfo.getRequiredCoins();
		int requiredSeaPoints = fishInfo.getRequiredSeaPoints();
		int matureTime = fishInfo.getMatureTime();
		int sellingPrice = fishInfo.getSellingPrice();
		// A null image URL throws NullPointerException here, before anything is written.
		String imageURL = fishInfo.getImageURL().toExternalForm();
		float version = fishInfo.getVersion();
		boolean isActive = fishInfo.isActive();
		int experienceGained = fishInfo.getExperienceGained();
		int hungerTimeInterval = fishInfo.getHungerTimeInterval();
		int itemType = fishInfo.getItemType();
		int subItemType = fishInfo.getSubItemType();
		String subItemTypeName = fishInfo.getSubItemTypeName();

		EncryptedContentValues args = new EncryptedContentValues();
		args.put("_id", _id);
		args.put("name", name);
		args.put("requiredLevel", requiredLevel);
		args.put("requiredCoins", requiredCoins);
		args.put("requiredSeaPoints", requiredSeaPoints);
		args.put("matureTime", matureTime);
		args.put("sellingPrice", sellingPrice);
		args.put("imageURL", imageURL);
		args.put("version", version);
		args.put("isActive", isActive);
		args.put("experienceGained", experienceGained);
		args.put("hunger_time_interval", hungerTimeInterval);
		args.put("itemType", itemType);
		args.put("SubItemType", subItemType);
		args.put("SubItemTypeName", subItemTypeName);

		try {
			// insertOrThrow throws SQLException on a conflicting row; the catch then updates the
			// existing row, so this call acts as insert-or-replace keyed on _id.
			myDataBase.insertOrThrow("Fish", null,
					args.getEncryptedContentValues());
		} catch (SQLException sqlexp) {
			// The where clause compares _id against getHexId's form of the id, not the plain int.
			String hexId = EncrypterDecrypter.getHexId(_id);
			long result = myDataBase.update("Fish",
					args.getEncryptedContentValues(), "_id=?",
					new String[] { hexId });
			if (result == 0) {
				sqlexp.printStackTrace();
				throw verifyUpdation("Fish");
			}
		}

	}

	/**
	 * 
	 * @param tableName
	 * @return a FishExcption.class object when Inserting of new record is not
	 *         successfull
	 */
	private FishesException verifyInsertion(String tableName) {
		String customMessage = "Issue while Inserting new Record in "
				+ tableName
				+ " Table, Method: , Class: RPG/DBManager";
		return DBValidation(customMessage);
	}

	/**
	 * 
	 * @param tableName
	 * @return a FishExcption.class object when Update of new record is not
	 *         successfull
	 */
	private FishesException verifyUpdation(String tableName) {
		String customMessage = "Issue while updating new Record in "
				+ tableName
				+ " Table, Method: , Class: RPG/DBManager";
		return DBValidation(customMessage);
	}

	/**
	 * 
	 * @param customMessge
	 * @return a FishException.clas object that provides with information why
	 *         DBoperation failed
	 */
	private FishesException DBValidation(String customMessge) {
		FishesException fishException = new FishesException();
		fishException.setCustomMessage(customMessge);
		return fishException;
	}

	/**
	 * This method Updates an object of fish to fish table in the Fishes.sqlite
	 * 
	 * @param bitMapByteArray
	 * @param id
	 * @param staticORanimationImage
	 * @throws FishesException
	 */
	public void UpdateFishObjInDB(
			byte[] bitMapByteArray
			, String id
			,int staticORanimationImage) throws FishesException {

		EncryptedContentValues args = new EncryptedContentValues();
		// 0 writes the static image and 1 the animation image; any other value puts no column.
		switch (staticORanimationImage) {
		case 0:
			args.put("staticImage", bitMapByteArray);
			break;
		case 1:
			args.put("animationImage", bitMapByteArray);
			break;
		default:
			break;
		}

		if (myDataBase.update("Fish",
				args.getEncryptedContentValues(), "_id=?",
				new String[] { id }) == -1) {
			FishesException fishExp = new FishesException();
			fishExp
					.setCustomMessage("DBManager.class in UpdateFishObjInDB() problem while operating database");
			throw fishExp;
		}
	}

	/**
	 * checks and connects to database
	 * @return a new, opened DBManager
	 * @throws IOException, Exception
	 */
	public static DBManager connectAndopenDB(Context con, DBManager dbMngr)
	        throws IOException, Exception{
	    dbMngr = new DBManager(con);
	    try {
	    	// The asset is copied only when no database file exists yet, then the file is opened
	    	// read-write.
	    	dbMngr.createDataBase();
			dbMngr.openDataBase();
		} catch (IOException ioe) {
			throw ioe;
		}
		return dbMngr;
	}

	/**
	 * to find maximum id of fish inorder to assign next one to new fish
	 * 
	 * @param tableName
	 *            fishes
	 * @param fishIdName
	 *            to find maximum id(_id)
	 * @return maximum Id
	 */
	public long getMax(String tableName, String fishIdName) {
		long id = 0;
		Cursor cursor = null;
		try {
			// Column and table names cannot be bound as query parameters, so both are spliced into
			// the SQL text and must be plain identifiers.
			String query = "SELECT MAX(" + fishIdName + ") "
					+ "AS max_id FROM " + tableName;
			cursor = myDataBase.rawQuery(query, null);
			// MAX is an aggregate, so this query yields a single row.
			if (cursor.getCount() != 0) {
				DecrypterCursor cur = new DecrypterCursor(cursor);
				if (cur.moveToFirst()) {
					do {
						// The value is read as a float and truncated, e.g. 12.0 becomes 12.
						float fl_id = cur.getFloat(0);
						id = (int) fl_id;
					} while (cur.moveToNext());
				}
			}
		} catch (Exception ex) {
			// Any failure is only logged, and the method then returns 0.
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.deactivate();
				cursor.close();
			}
		}
		return id;
	}

	/**
	 * This method saves an object in subitem table [Decor_SubItem]
	 * 
	 * @param subItemInfo
	 * @throws FishesException
	 */
	public void saveDecorSubItemObjInDB(SubItemsInfo subItemInfo,
			String subItemInfoType) throws FishesException {

		// Maps the short type name to its table prefix, e.g. "decor" becomes "Decore_SubItems" and
		// "feature" becomes "Featured_SubItems"; any other value, such as "Ambiance", is used as
		// given. A null type throws NullPointerException.
		if (subItemInfoType.equalsIgnoreCase("decor")) {
			subItemInfoType = "Decore";
		} else if (subItemInfoType.equalsIgnoreCase("feature")) {
			subItemInfoType = "Featured";
		}

		int _id = subItemInfo.getId();
		String name = subItemInfo.getName();
		int requiredLevel = subItemInfo.getRequiredLevel();
		int requiredCoins = subItemInfo.getRequiredCoins();
		int requiredSeaPoints = subItemInfo.getRequiredSeaPoints();
		int maxUsage = subItemInfo.getMaxUsage();
		int luck = subItemInfo.getLuck();
		int sellingPrice = subItemInfo.getSellingPrice();
		// A null image URL throws NullPointerException here, before anything is written.
		String imageURL = subItemInfo
				.getImageURL().toExternalForm();
		float version = subItemInfo.getVersion();
		boolean isActive = subItemInfo.isActive();
		int itemType = subItemInfo.getItemType();
		int subItemType = subItemInfo.getSubItemType();
		int experienceGained = subItemInfo.getExpGained();

		EncryptedContentValues args = new EncryptedContentValues();
		args.put("_id", _id);
		args.put("name", name);
		args.put("requiredLevel", requiredLevel);
		args.put("requiredCoins", requiredCoins);
		args.put("requiredSeaPoints", requiredSeaPoints);
		args.put("maxUsage", maxUsage);
		args.put("luck", luck);
		args.put("sellingPrice", sellingPrice);
		args.put("imgURL", imageURL);
		args.put("version", version);
		args.put("isActive", isActive);
		args.put("subItemType", subItemType);
		args.put("itemType ", itemType);
		args.put("experienceGained ", experienceGained);

		try {
			myDataBase.insertOrThrow(subItemInfoType + "_SubItems", null,
					args.getEncryptedContentValues());
		} catch (SQLException sqlExp) {
			String hexId = EncrypterDecrypter.getHexId(_id);
			long result = myDataBase.update(subItemInfoType + "_SubItems",
					args.getEncryptedContentValues(), "_id=?",
					new String[] { hexId });
			if (result == 0) {
				sqlExp.printStackTrace();
				throw verifyUpdation(subItemInfoType + "_SubItems");
			}
		}
	}

	/**
	 * 
	 * @param subItemInfo
	 * @param subItemInfoType
	 * @throws FishesException
	 */
	public void saveParentItem(SubItemsInfo subItemInfo, String subItemInfoType)
			throws FishesException {
		int _id = subItemInfo.getId();
		int count = subItemInfo.getCount();
		String name = subItemInfo.getName();
		String imageURL = subItemInfo
				.getImageURL().toExternalForm();

		EncryptedContentValues args = new EncryptedContentValues();
		args.put("_id", _id);
		args.put("name", name);
		args.put("imgURL", imageURL);
		args.put("count", count);

		try {
			// subItemInfoType is used directly as the table name, with no "_SubItems" suffix.
			myDataBase.insertOrThrow(subItemInfoType, null,
					args.getEncryptedContentValues());
		} catch (SQLException sqlExp) {
			String hexId = EncrypterDecrypter.getHexId(_id);
			long result = myDataBase.update(subItemInfoType, args
					.getEncryptedContentValues(), "_id=?",
					new String[] { hexId });
			if (result == 0) {
				sqlExp.printStackTrace();
				throw verifyUpdation(subItemInfoType);
			}
		}
	}

	/**
	 * This method updates an object in subitem table [Decor_SubItem]
	 * 
	 * @param bitMapByteArray
	 * @param id
	 * @param subItemInfoType
	 * @throws FishesException
	 */
	public void updateDecorSubitemsObjInDB(
			byte[] bitMapByteArray
			, String id
			,String subItemInfoType) throws FishesException {
		EncryptedContentValues args = new EncryptedContentValues();
		// The image column differs per table: imgDecor for Decore_SubItems, image for
		// Featured_SubItems, img for the others listed. A name matching none of them puts no
		// column.
		if (subItemInfoType.equalsIgnoreCase("Decore_SubItems")) {
			args.put("imgDecor", bitMapByteArray);
		} else if (subItemInfoType.equalsIgnoreCase("decore")) {
			args.put("img", bitMapByteArray);
		} else if (subItemInfoType.equalsIgnoreCase("Ambiance_SubItems")) {
			args.put("img", bitMapByteArray);
		} else if (subItemInfoType.equalsIgnoreCase("Ambiance")) {
			args.put("img", bitMapByteArray);
		} else if (subItemInfoType.equalsIgnoreCase("Featured_SubItems")) {
			args.put("image", bitMapByteArray);
		} else if (subItemInfoType.equalsIgnoreCase("Featured")) {
			args.put("img", bitMapByteArray);
		}

		if (myDataBase
				.update(subItemInfoType, args.getEncryptedContentValues(),
						"_id=?", new String[] { id }) == -1) {
			FishesException fishExp = new FishesException();
			fishExp
					.setCustomMessage("DBManager.class in UpdateDecor_SubitemsObjInDB() problem while operating database");
			throw fishExp;
		}
	}

	/**
	 * Sets the version of all rows once no row is left without its image.
	 * 
	 * @param whereVersion
	 * @param tableName
	 */
	public void updateVersionNumber(String whereVersion, String tableName) {
		// Every row gets the same version; the update below has no where clause.
		EncryptedContentValues args = new EncryptedContentValues();
		Cursor vCur = null;
		args.put("version", whereVersion);
		try {
			// Only these four table names select a cursor, so tableName must be one of them.
			if (tableName.equalsIgnoreCase("Decore_SubItems")) {
				vCur = myDataBase.query(tableName, new String[] { "_id" },
						"imgDecor=?", new String[] { "NA" }, null, null, null);
			} else if (tableName.equalsIgnoreCase("Fish")) {
				// A row whose image column still holds "NA" has no downloaded image yet; any such
				// row keeps the version unchanged.
				vCur = myDataBase.query(tableName, new String[] { "_id" },
						"staticImage=?", new String[] { "NA" }, null, null,
						null);
				// The animation column is checked only when no static image is missing, so the
				// version moves only once both are filled.
				if (vCur.getCount() == 0) {
					vCur.close();
					vCur = myDataBase.query(tableName, new String[] { "_id" },
							"animationImage=?", new String[] { "NA" }, null,
							null, null);
				}
			} else if (tableName.equalsIgnoreCase("Ambiance_SubItems")) {
				// These two tables mark a missing image by a zero-length blob rather than by "NA".
				vCur = myDataBase
						.rawQuery(
								"SELECT  length(img) as l FROM AMbiance_SubItems WHERE l=0",
								null);
			} else if (tableName.equalsIgnoreCase("Featured_SubItems")) {
				vCur = myDataBase
						.rawQuery(
								"SELECT  length(image) as l FROM Featured_SubItems WHERE l=0",
								null);

			}
			// With no row missing its image, the update touches the whole table.
			if (vCur.getCount() == 0) {
				int result = myDataBase.update(tableName, args
						.getEncryptedContentValues(), null, null);
				System.out.println("Version updation Result " + result);
			}
		} finally {
			if (vCur != null) {
				vCur.deactivate();
				vCur.close();
			}
		}

	}

	/**
	 * Method to save the gift list in the database
	 * @param giftInfo
	 * @throws FishesException
	 */
	public void saveGiftToDB(List<GiftInfo> giftInfo)
			throws FishesException {

		Iterator<GiftInfo> itrGftInfo = giftInfo.iterator();
		// This opens its own connection and closes it at the end, so a connection the caller
		// opened before this call is not left open afterwards.
		openDataBase();
		// All gifts go into one transaction: nothing is committed unless the whole list is
		// processed, and an empty list commits an empty transaction.
		myDataBase.beginTransaction();

		while (itrGftInfo.hasNext()) {

			GiftInfo tempGiftInfo = itrGftInfo.next();

			int PK_id = tempGiftInfo.getGiftIdPK();
			int itmID = tempGiftInfo.getGiftItemId();
			String strSenderName = tempGiftInfo.getGiftSenderName();
			String itemTypeName = tempGiftInfo.getGiftItemType();

			EncryptedContentValues args = null;
			try {
				args = new EncryptedContentValues();
				args.put("_id", PK_id);
				args.put("sender_name", strSenderName);
				args.put("item_type", itemTypeName);
				args.put("item_id", itmID);

				myDataBase.insertOrThrow("Gift", null,
						args.getEncryptedContentValues());
			} catch (SQLiteConstraintException e) {
				String hexId = EncrypterDecrypter.getHexId(PK_id);
				long result = myDataBase.update("Gift", args
						.getEncryptedContentValues(), "_id=?",
						new String[] { hexId });
				if (result == -1) {
					verifyUpdation("Gift");
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Ending the transaction without setTransactionSuccessful rolls back every gift
				// written earlier in this call, not only the failing one, and the caller is told.
				myDataBase.endTransaction();
				close();
				throw verifyInsertion("Gift");
			}
		}
		myDataBase.setTransactionSuccessful();
		myDataBase.endTransaction();
		close();

	}

	/**
	 * To the gift related data from the data base and to
	 * create the list of all the gifts
	 * @return List<GiftInfo>
	 */
	public List<GiftInfo> getGiftsFromDB() {
		String giftQueryDecor;
		Cursor curGift_Decor;
		DecrypterCursor decCurGiftDecor;
		String giftQueryAmbiance;
		Cursor curGift_Ambiance;
		DecrypterCursor decCurGiftAmbiance;

		// GIFTLIST is shared, so it is cleared and refilled in place; any caller holding the list
		// from an earlier call sees its contents change.
		CoreConstants.GIFTLIST.clear();
		// Gifts are matched to decor items on both item id and item type, so a gift whose type
		// does not match the item's itemType is left out of the list.
		giftQueryDecor = "select gft._id, gft.item_type, gft.sender_name, gft.item_id, decor.name, decor.imgDecor\t"
				+ "FROM Gift gft, Decore_SubItems decor "
				+ "WHERE gft.item_id = decor._id  AND gft.item_type = decor.itemType";
		giftQueryAmbiance = "select gft._id, gft.item_type, gft.sender_name, gft.item_id, ambiance.name, ambiance.img, ambiance.subItemType "
				+ "FROM Gift gft, Ambiance_SubItems ambiance\t"
				+ "WHERE gft.item_id = ambiance._id  AND gft.item_type = ambiance.itemType";

		// Each query opens the database and the finally block closes it, so myDataBase is closed
		// when this method returns.
		openDataBase();
		curGift_Decor = myDataBase.rawQuery(giftQueryDecor, null);
		decCurGiftDecor = new DecrypterCursor(curGift_Decor);
		try {
			if (decCurGiftDecor.getCount() != 0) {
				decCurGiftDecor.moveToFirst();
				do {

					GiftInfo giftInfo = new GiftInfo();

					int giftId_PK = decCurGiftDecor.getInt(decCurGiftDecor
							.getColumnIndex("_id"));
					String giftSenderName = decCurGiftDecor
							.getString(decCurGiftDecor
									.getColumnIndex("sender_name"));
					String giftName = decCurGiftDecor.getString(decCurGiftDecor
							.getColumnIndex("name"));
					byte[] arrImgGiftImage = decCurGiftDecor
							.getBlob(decCurGiftDecor
									.getColumnIndex("imgDecor"));
					String giftItemType = decCurGiftDecor
							.getString(decCurGiftDecor
									.getColumnIndex("item_type"));
					int giftItemId = decCurGiftDecor.getInt(decCurGiftDecor
							.getColumnIndex("item_id"));

					// Now setting all the values
					giftInfo.setGiftIdPK(giftId_PK);
					giftInfo.setGiftSenderName(giftSenderName);
					giftInfo.setGiftName(giftName);
					giftInfo.setArrImgGiftImage(arrImgGiftImage);
					giftInfo.setGiftItemType(giftItemType);
					giftInfo.setGiftItemId(giftItemId);

					// Now adding this to the gift list
					CoreConstants.GIFTLIST.add(giftInfo);
				} while (curGift_Decor.moveToNext());
			}
		} finally {
			close();
			if (curGift_Decor != null) {
				curGift_Decor.deactivate();
				curGift_Decor.close();
			}
		}

		// Ambiance gifts are appended after all decor gifts, so list order is decor first, then
		// ambiance.
		openDataBase();
		curGift_Ambiance = myDataBase.rawQuery(giftQueryAmbiance, null);
		decCurGiftAmbiance = new DecrypterCursor(curGift_Ambiance);
		try {
			if (decCurGiftAmbiance.getCount() != 0) {
				decCurGiftAmbiance.moveToFirst();
				do {

					GiftInfo giftInfo = new GiftInfo();

					int giftId_PK = decCurGiftAmbiance
							.getInt(decCurGiftAmbiance
									.getColumnIndex("_id"));
					String giftSenderName = decCurGiftAmbiance
							.getString(decCurGiftAmbiance
									.getColumnIndex("sender_name"));
					String giftName = decCurGiftAmbiance
							.getString(decCurGiftAmbiance
									.getColumnIndex("name"));
					byte[] arrImgGiftImage = decCurGiftAmbiance
							.getBlob(decCurGiftAmbiance
									.getColumnIndex("img"));
					String giftItemType = decCurGiftAmbiance
							.getString(decCurGiftAmbiance
									.getColumnIndex("item_type"));
					int giftItemId = decCurGiftAmbiance
							.getInt(decCurGiftAmbiance
									.getColumnIndex("item_id"));

					// Now setting all the values
					giftInfo.setGiftIdPK(giftId_PK);
					giftInfo.setGiftSenderName(giftSenderName);
					giftInfo.setGiftName(giftName);
					giftInfo.setArrImgGiftImage(arrImgGiftImage);
					giftInfo.setGiftItemType(giftItemType);
					giftInfo.setGiftItemId(giftItemId);

					// Now adding this to the gift list
					CoreConstants.GIFTLIST.add(giftInfo);

				} while (curGift_Ambiance.moveToNext());
			}
		} finally {
			close();
			if (curGift_Ambiance != null) {
				curGift_Ambiance.deactivate();
				curGift_Ambiance.close();
			}
		}

		return CoreConstants.GIFTLIST;
	}

	/**
	 * to get the one object from database for id and the
	 * table name specify
	 * @param _id
	 * @param tableName
	 * @return SubItemsInfo
	 */
	public SubItemsInfo getGiftSubItemObject(int _id, String tableName) {
		// The id is compared as getHexId's quoted string form, and the caller must have opened the
		// database first, since this method does not.
		String hexId = EncrypterDecrypter.getHexId(_id);
		SubItemsInfo subItem = null;
		String querySubItem;
		Cursor cur_SubItem;
		DecrypterCursor decCursor;
		int subItemtype, itemType, luck, id, requiredLevel, requiredCoins, requiredSeaPoints, sellingPrice, maxUsage, expGained;
		String name, temp_expGained;
		querySubItem = "Select * from " + tableName + " where _id='" + hexId
				+ "'";

		cur_SubItem = myDataBase.rawQuery(querySubItem, null);
		decCursor = new DecrypterCursor(cur_SubItem);

		try {
			if (decCursor.getCount() != 0) {
				decCursor.moveToFirst();
				// If several rows match, the last one read fills the returned object; with no
				// match the result stays null.
				do {
					subItem = new SubItemsInfo();
					if (tableName.equalsIgnoreCase("Decore_SubItems")) {
						decCursor.getBlob(decCursor
								.getColumnIndex("imgDecor"));
					} else {
						decCursor.getBlob(decCursor
								.getColumnIndex("img"));
					}

					subItemtype = decCursor.getInt(decCursor
							.getColumnIndex("subItemType"));
					itemType = decCursor.getInt(decCursor
							.getColumnIndex("itemType"));
					temp_expGained = decCursor.getString(decCursor
							.getColumnIndex("experienceGained"));
					// experienceGained is read as text: null or empty gives 0, and a non-numeric
					// value throws NumberFormatException, which the catch below turns into
					// returning the object filled so far.
					if (temp_expGained != null && !"".equals(temp_expGained)) {
						expGained = Integer.valueOf(temp_expGained);
					} else {
						expGained = 0;
					}
					luck = decCursor.getInt(decCursor.getColumnIndex("luck"));
					id = decCursor.getInt(decCursor.getColumnIndex("_id"));
					name = decCursor.getString(decCursor
							.getColumnIndex("name"));
					requiredLevel = decCursor.getInt(decCursor
							.getColumnIndex("requiredLevel"));
					requiredCoins = decCursor.getInt(decCursor
							.getColumnIndex("requiredCoins"));
					requiredSeaPoints = decCursor.getInt(decCursor
							.getColumnIndex("requiredSeaPoints"));
					sellingPrice = decCursor.getInt(decCursor
							.getColumnIndex("sellingPrice"));
					maxUsage = decCursor
							.getInt(decCursor.getColumnIndex("maxUsage"));

					// get the values in to SubItemObject
					subItem.setSubItemType(subItemtype);
					subItem.setItemType(itemType);
					subItem.setExpGained(expGained);
					subItem.setLuck(luck);
					subItem.setId(id);
					subItem.setName(name);
					subItem.setRequiredLevel(requiredLevel);
					subItem.setRequiredCoins(requiredCoins);
					subItem.setRequiredSeaPoints(requiredSeaPoints);
					subItem.setSellingPrice(sellingPrice);
					subItem.setMaxUsage(maxUsage);

				} while (decCursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return subItem;
		} finally {
			if (cur_SubItem != null) {
				cur_SubItem.deactivate();
				cur_SubItem.close();
				decCursor.close();
			}
		}
		return subItem;
	}

	/**
	 * to remove trhe accepted gift
	 * @param giftId
	 */
	public void deleteAcceptedGift(String giftId) {
		try {
			// A non-numeric giftId throws NumberFormatException, which is caught and logged, so
			// nothing is deleted.
			String hexID = EncrypterDecrypter.getHexId(Integer
					.parseInt(giftId));
			myDataBase.delete("Gift", "_id=?", new String[] { hexID });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * to return the selling price of to the gift
	 * @param giftId
	 * @param tableName
	 * @return String
	 */
	public String getSellingPrice(int giftId, String tableName) {
		String query;
		String hexID;
		Cursor cur = null;
		DecrypterCursor decCursor;
		// Returns an empty string when no row matches or the query fails.
		String sellingPrice = "";
		hexID = EncrypterDecrypter.getHexId(giftId);
		try {
			// This opens its own connection and closes it in finally, so myDataBase is closed
			// after the call.
			openDataBase();
			query = "Select sellingPrice from " + tableName + " where _id = '"
					+ hexID + "'";
			cur = myDataBase.rawQuery(query, null);
			decCursor = new DecrypterCursor(cur);

			if (decCursor.getCount() != 0) {
				decCursor.moveToFirst();
				sellingPrice = decCursor.getString(cur
						.getColumnIndex("sellingPrice"));

			}
			decCursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cur != null) {
				cur.deactivate();
				cur.close();
			}
			close();
		}

		return sellingPrice;
	}

	/**
	 * Method to save the tank list in the database.
	 * 
	 * @param tankInfo
	 * @throws FishesException
	 */
	public void saveTankToDB(List<TankInfo> tankInfo) throws FishesException {

		Iterator<TankInfo> itrTnkInfo = tankInfo.iterator();
		openDataBase();
		// Same transaction rules as saveGiftToDB: one commit for the whole list, and a
		// non-constraint failure rolls back every tank written so far and reaches the caller.
		myDataBase.beginTransaction();

		while (itrTnkInfo.hasNext()) {

			TankInfo tempTankInfo = itrTnkInfo.next();

			int _id = tempTankInfo.getId();
			String name = tempTankInfo.getName();
			int capacity = tempTankInfo.getCapacity();
			int requiredLevel = tempTankInfo.getRequiredLevel();
			int requiredSeaCash = tempTankInfo.getRequiredSeaPoints();
			int requiredGoldCoins = tempTankInfo.getRequiredCoins();
			int requiredSatisfaction = tempTankInfo.getRequiredSatisfaction();
			int offlineTime = tempTankInfo.getOfflineTime();
			boolean isActive = tempTankInfo.isActive();
			int version = tempTankInfo.getVersion();

			EncryptedContentValues args = null;
			try {
				args = new EncryptedContentValues();
				// The Tank table uses snake_case column names, unlike Fish and the sub-item
				// tables.
				args.put("_id", _id);
				args.put("name", name);
				args.put("capacity", capacity);
				args.put("required_level", requiredLevel);
				args.put("required_sea_cash", requiredSeaCash);
				args.put("required_gold_coins", requiredGoldCoins);
				args.put("required_satisfaction", requiredSatisfaction);
				args.put("offline_time", offlineTime);
				args.put("isActive", isActive);
				args.put("version", version);

				myDataBase.insertOrThrow("Tank", null,
						args.getEncryptedContentValues());
			} catch (SQLiteConstraintException e) {
				String hexId = EncrypterDecrypter.getHexId(_id);
				long result = myDataBase.update("Tank", args
						.getEncryptedContentValues(), "_id=?",
						new String[] { hexId });
				if (result == -1) {
					e.printStackTrace();
					throw new FishesException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				myDataBase.endTransaction();
				close();
				throw verifyInsertion("Tank");
			}
		}
		myDataBase.setTransactionSuccessful();
		myDataBase.endTransaction();
		close();

	}
}
