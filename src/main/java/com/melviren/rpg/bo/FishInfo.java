/*
 * FishInfo holds one fish's attributes and also fetches, parses and stores the server's fish asset
 * list. createCall_Fish sends the request. downloadAssets hands the reply to
 * initializeXPPAndParse, which builds a FishInfo for each Fish element and saves each one at once
 * through saveAssets, which writes the row and fetches its two images. After the loop,
 * updateBatchVerion stores the batch version, or "0" if any save failed. The static
 * failedTableName carries that failure flag across instances, is cleared at the start of each
 * parse, and is read back through isExceptionDownloadingImage.
 */
package com.melviren.rpg.bo;

import android.content.Context;

import com.melviren.rpg.bl.ConnectionManager;
import com.melviren.rpg.dto.DBManager;
import com.melviren.rpg.dto.EncrypterDecrypter;
import com.melviren.rpg.exception.FishesException;
import com.melviren.rpg.utils.CoreConstants;
import com.melviren.rpg.utils.ImageDownloader;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The plain fields describe one fish. fishInfo, list_fishInfo, the parser fields and dbHelper are
 * working state for the instance that runs a download.
 */
public class FishInfo extends BaseGameObject implements Serializable {

	private static final long serialVersionUID = -3624704542261833554L;
	private int id;
	private int serialId;
	private String name;
	private int age;
	private int hungerTime;
	private int ageTimeCounter;
	private int matureTime;
	private int matureLevel;
	private int sellingPrice;
	private int experienceGained;
	private int luck;
	private int birthTime;
	private boolean isAdult;
	private boolean isHungry;
	private boolean isDead;

	private int gender;

	private int requiredLevel;
	private int requiredCoins;
	private int requiredSeaPoints;
	private int count;
	private float version;
	private URL imageURL;
	private URL imageAnimationURL;
	private byte[] imgStaticByteArr;
	private byte[] imgAnimationByteArr;

	private int operation;
	private boolean inUse;

	private int stage;
	private int requireLevel;
	private boolean isLocked;
	private int lockImageId;
	private int priceImageId;
	
	private int SubItemType;
	/**
	 * Stays "" unless a failure reply stores the server's reason here.
	 */
	private String fishException = "";
	private boolean isActive;

	/**
	 * Static: "Fish" once a save in the current parse has failed, and the batch version is then
	 * written as "0". Each parse starts it again at "".
	 */
	private static String failedTableName = "";
	/**
	 * The fish being built. It is an instance field, so it keeps its value between parses and a
	 * failure reply attaches its reason to the last fish read.
	 */
	private FishInfo fishInfo;
	/**
	 * Replaced at the start of each parse. Parsed fish are never added to it; it only ever gets
	 * the one entry that carries a failure reason.
	 */
	private List<FishInfo> list_fishInfo;

	private XmlPullParserFactory xmlPullparserFactory;

	private XmlPullParser xmlPullparser;

	/**
	 * Replaced by a new DBManager in each saveAssets and updateBatchVerion call and closed in
	 * their finally blocks.
	 */
	private DBManager dbHelper;
	private int itemType;
	private int hungerTimeInterval;
	private String SubItemTypeName;
	
	
	
	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	
	
	
	
	public String getSubItemTypeName() {
		return SubItemTypeName;
	}

	public void setSubItemTypeName(String subItemTypeName) {
		SubItemTypeName = subItemTypeName;
	}

	public int getSubItemType() {
		return SubItemType;
	}

	public void setSubItemType(int subItemType) {
		SubItemType = subItemType;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setSerialId(int serialId) {
		this.serialId = serialId;
	}

	public int getSerialId() {
		return serialId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getGender() {
		return gender;
	}

	public void setRequiredLevel(int requiredLevel) {
		this.requiredLevel = requiredLevel;
	}

	public int getRequiredLevel() {
		return requiredLevel;
	}

	public void setRequiredCoins(int requiredCoins) {
		this.requiredCoins = requiredCoins;
	}

	public int getRequiredCoins() {
		return requiredCoins;
	}

	public void setRequiredSeaPoints(int requiredSeaPoints) {
		this.requiredSeaPoints = requiredSeaPoints;
	}

	public int getRequiredSeaPoints() {
		return requiredSeaPoints;
	}

	public void setSellingPrice(int sellingPrice) {
		this.sellingPrice = sellingPrice;
	}

	public int getSellingPrice() {
		return sellingPrice;
	}

	public void setMatureTime(int matureTime) {
		this.matureTime = matureTime;
	}

	public int getMatureTime() {
		return matureTime;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getAge() {
		return age;
	}

	public void setHungerTime(int hungerTime) {
		this.hungerTime = hungerTime;
	}

	public int getHungerTime() {
		return hungerTime;
	}

	public void setMatureLevel(int matureLevel) {
		this.matureLevel = matureLevel;
	}

	public int getMatureLevel() {
		return matureLevel;
	}

	public void setExperienceGained(int experienceGained) {
		this.experienceGained = experienceGained;
	}

	public int getExperienceGained() {
		return experienceGained;
	}

	public void setLuck(int luck) {
		this.luck = luck;
	}

	public int getLuck() {
		return luck;
	}

	public void setRequireLevel(int requireLevel) {
		this.requireLevel = requireLevel;
	}

	public int getRequireLevel() {
		return requireLevel;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	public boolean isLocked() {
		return isLocked;
	}

	public void setLockImageId(int lockImageId) {
		this.lockImageId = lockImageId;
	}

	public int getLockImageId() {
		return lockImageId;
	}

	public void setPriceImageId(int priceImageId) {
		this.priceImageId = priceImageId;
	}

	public int getPriceImageId() {
		return priceImageId;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public void setHungry(boolean isHungry) {
		this.isHungry = isHungry;
	}

	public boolean isHungry() {
		return isHungry;
	}

	public void setAgeTimeCounter(int ageCounter) {
		this.ageTimeCounter = ageCounter;
	}

	public int getAgeTimeCounter() {
		return ageTimeCounter;
	}

	public void setBirthTime(int birthTime) {
		this.birthTime = birthTime;
	}

	public int getBirthTime() {
		return birthTime;
	}

	public void setAdult(boolean isAdult) {
		this.isAdult = isAdult;
	}

	public boolean isAdult() {
		return isAdult;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	public boolean isInUse() {
		return inUse;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public int getOperation() {
		return operation;
	}

	public void setDead(boolean isDead) {
		this.isDead = isDead;
	}

	public boolean isDead() {
		return isDead;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public int getStage() {
		return stage;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public String getFishException() {
		return fishException;
	}

	public void setFishException(String fishException) {
		this.fishException = fishException;
	}

	public void setVersion(float version) {
		this.version = version;
	}

	public float getVersion() {
		return this.version;
	}

	public URL getImageURL() {
		return imageURL;
	}

	public void setImageURL(URL imageURL) {
		this.imageURL = imageURL;
	}

	public URL getImageAnimationURL() {
		return imageAnimationURL;
	}

	public void setImageAnimationURL(URL imageAnimationURL) {
		this.imageAnimationURL = imageAnimationURL;
	}

	public byte[] getImgStaticByteArr() {
		return imgStaticByteArr;
	}

	public void setImgStaticByteArr(byte[] imgStaticByteArr) {
		this.imgStaticByteArr = imgStaticByteArr;
	}

	public byte[] getImgAnimationByteArr() {
		return imgAnimationByteArr;
	}

	
	public int getHungerTimeInterval() {
		return hungerTimeInterval;
	}

	public void setHungerTimeInterval(int hungerTimeInterval) {
		this.hungerTimeInterval = hungerTimeInterval;
	}

	public void setImgAnimationByteArr(byte[] imgAnimationByteArr) {
		this.imgAnimationByteArr = imgAnimationByteArr;
	}

	@Override
	public List<FishInfo> getNewAssetList() {
		return null;
	}

	@Override
	public boolean downloadAssets(String response, Context parentContext) {
		// Null means an exception escaped parsing or the version update. A fish that failed to
		// save still leaves the list empty, so this returns true; that failure shows only through
		// isExceptionDownloadingImage.
		List<FishInfo> fishinfo = initializeXPPAndParse(response, parentContext);
		// An empty list means the whole reply was read; a failure reply gives one fish that carries
		// the server's reason.
		if (fishinfo != null && fishinfo.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean saveAssets(Object obj, Context parContext) {
		try {
			// Created before anything else in the try so that the finally block can close it after
			// any later failure.
			dbHelper = new DBManager(parContext);

			// A non-FishInfo argument throws ClassCastException here, which the generic catch
			// turns into false and a failed batch.
			FishInfo localFishInfo = (FishInfo) obj;

			// The database is created and then opened before the row is written, the same order
			// updateBatchVerion uses.
			dbHelper.createDataBase();
			dbHelper.openDataBase();

			// The row is written before the images are fetched, so a failed image download leaves
			// the row stored but still marks the batch as failed.
			dbHelper.saveFishObjInDB(localFishInfo);

			// Both images are filed under the fish id in hex form, with 0 passed for the static
			// image and 1 for the animation.
			String hexFishId = EncrypterDecrypter.getHexId(localFishInfo.getId());
			new ImageDownloader(dbHelper).downloadBitmap(localFishInfo.getImageURL().toExternalForm(), hexFishId, 0, "Fish");
			new ImageDownloader(dbHelper).downloadBitmap(localFishInfo.getImageAnimationURL().toExternalForm(), hexFishId, 1, "Fish");

			return true;
		} catch (IllegalStateException ie) {
			// Each catch prints and swallows the error, flags the batch so its version is written
			// as "0", and returns false. Parsing of the remaining fish goes on.
			failedTableName = "Fish";
			ie.printStackTrace();
			return false;
		} catch (IOException io) {
			failedTableName = "Fish";
			io.printStackTrace();
			return false;
		} catch (FishesException fe) {
			failedTableName = "Fish";
			fe.printStackTrace();
			return false;
		} catch (Exception ex) {
			failedTableName = "Fish";
			ex.printStackTrace();
			return false;
		} finally {
			dbHelper.close();
		}

	}

	/* method to initialize XPP and parse value */

	private List<FishInfo> initializeXPPAndParse(String XMLStream, Context parContext) {
		// Clearing the static flag here means one bad save affects only the version written by
		// this parse.
		list_fishInfo = new ArrayList<FishInfo>();
		failedTableName = "";
		String currentNode;
		// Stays "0" if no Fish element appears; otherwise it holds the version attribute of the
		// last Fish read. For example, fish with versions 4, 4 and 5 leave "5".
		String version = "0";
		// Tabs are stripped from the whole stream, attribute values included, before parsing.
		XMLStream = XMLStream.replaceAll("\t", "");
		try {
			xmlPullparserFactory = XmlPullParserFactory.newInstance();
			// Attributes are then read with a null namespace, which matches unprefixed attributes.
			xmlPullparserFactory.setNamespaceAware(true);
			xmlPullparser = xmlPullparserFactory.newPullParser();
			xmlPullparser.setInput(new StringReader(XMLStream));
			// Starts at -1 so the loop body runs at least once.
			int eventType = -1;

			/* Parse till document is not over */
			while (eventType != XmlPullParser.END_DOCUMENT) {
				eventType = xmlPullparser.next();

				if (eventType == XmlPullParser.START_TAG) {
					currentNode = xmlPullparser.getName();

					if (currentNode.equalsIgnoreCase("Status")) { /*
																	 * Status
																	 * indicates
																	 * whether
																	 * it was
																	 * successful
																	 * or a
																	 * failure
																	 * response
																	 */

						/* Advance to the status text */
						do {
							// eventType still holds START_TAG here, so the while condition is
							// false and next() runs exactly once, landing on the event just after
							// the Status start tag.
							xmlPullparser.next();
						} while (eventType == XmlPullParser.TEXT);

						/* Get the Status and check if success or not */
						if (!xmlPullparser.getText().equalsIgnoreCase("success")) {

							/* It means response not success */
							/* Get the reason for the failed response */
							while (!(xmlPullparser.next() == XmlPullParser.START_TAG)) {
							}

							// If that tag is not "reason", the parser stays on the start tag,
							// where getText returns null, so the stored reason is null.
							if (xmlPullparser.getName().equalsIgnoreCase("reason")) {
								xmlPullparser.next();
							}

							/* Get the reason and return it */
							String reason = xmlPullparser.getText();
							// The only path that returns a list with an entry: fishInfo carrying
							// the failure reason, a new one when no Fish came before.
							if (fishInfo == null) {
								fishInfo = new FishInfo();
							}
							fishInfo.setFishException(reason);
							list_fishInfo.add(fishInfo);
							return list_fishInfo;
						}
					}

					// Matched case-sensitively, unlike Status.
					if (currentNode.equals("Fish")) {
						fishInfo = new FishInfo();

						// A missing isActive attribute makes getAttributeValue return null, and
						// the equals call then throws. Any value other than "1" marks the fish
						// inactive.
						if (xmlPullparser.getAttributeValue(null, "isActive").equals("1")) {
							fishInfo.setActive(true);
						} else {
							fishInfo.setActive(false);
						}

						// Each fish's own version is set to 0; the reply's version is kept only in
						// the local variable for the batch.
						fishInfo.setVersion(0);
						version = xmlPullparser.getAttributeValue(null, "version");

						// A missing or malformed URL throws here, outside saveAssets. The whole
						// parse then returns null without updating the version, while fish saved
						// earlier stay stored.
						URL url = new URL(xmlPullparser.getAttributeValue(null, "image"));
						URL animationURL = new URL(xmlPullparser.getAttributeValue(null, "imageAnimationURL"));

						fishInfo.setImageURL(url);
						fishInfo.setImageAnimationURL(animationURL);

						// Integer.valueOf throws on a missing or non-numeric attribute, with the
						// same result as a bad URL.
						fishInfo.setSellingPrice(Integer.valueOf(xmlPullparser.getAttributeValue(null, "sellingPrice")));
						fishInfo.setMatureTime(Integer.valueOf(xmlPullparser.getAttributeValue(null, "matureTime")));

						fishInfo.setRequiredSeaPoints(Integer.valueOf(xmlPullparser.getAttributeValue(null, "requiredSeaPoints")));
						fishInfo.setRequiredCoins(Integer.valueOf(xmlPullparser.getAttributeValue(null, "requiredCoins")));
						// The requiredLevel attribute goes into requireLevel, not requiredLevel.
						fishInfo.setRequireLevel(Integer.valueOf(xmlPullparser.getAttributeValue(null, "requiredLevel")));

						fishInfo.setName(xmlPullparser.getAttributeValue(null, "name").trim());
						fishInfo.setId(Integer.valueOf(xmlPullparser.getAttributeValue(null, "id")));
						fishInfo.setExperienceGained(Integer.valueOf(xmlPullparser.getAttributeValue(null, "experienceGained")));

						fishInfo.setHungerTimeInterval(Integer.valueOf(xmlPullparser.getAttributeValue(null, "hungerTimeInterval")));
						fishInfo.setItemType(Integer.valueOf(xmlPullparser.getAttributeValue(null, "type")));
						fishInfo.setSubItemType(Integer.valueOf(xmlPullparser.getAttributeValue(null, "subItemType")));
						// A missing subItemTypeName is stored as the text "null", because
						// String.valueOf turns a null object into that string.
						fishInfo.setSubItemTypeName(String.valueOf(xmlPullparser.getAttributeValue(null, "subItemTypeName")));
						

						/* Save fish information info DB */
						saveAssets(fishInfo, parContext);
					}
				}
			}

			/*
			 * if saving a fish or downloading its image failed then reset
			 * the version number in DB to 0
			 */
			if (failedTableName.equals("Fish")) {
				updateBatchVerion(parContext, "0");
			} else {
				updateBatchVerion(parContext, version);
			}
			return list_fishInfo;
		} catch (XmlPullParserException xmlPullExp) {
			xmlPullExp.printStackTrace();
		} catch (ClassCastException cce) {
			cce.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Reached only after a caught exception; downloadAssets treats null as failure.
		return null;
	}

	public String createCall_Fish(long version) throws FishesException {
		HashMap<String, String> serverParams = new HashMap<String, String>();
		serverParams.put("imei_Number", CoreConstants.DEVICE_IDENTIFIER);
		// The empty-string concatenation turns the key into text for the string map.
		serverParams.put("VerificationKey", CoreConstants.VERIFICATION_KEY + "");
		serverParams.put("assetType", "fish");
		serverParams.put("version", String.valueOf(version));

		// Returns the reply as sendRequest gives it; FishesException from the call reaches the
		// caller.
		return ConnectionManager.sendRequest("getNewAssetList.aspx", serverParams);
	}

	/**
	 * Opens its own DBManager, separate from any used by saveAssets, and closes it in finally.
	 * Errors are not caught here, so inside initializeXPPAndParse they make the parse return null.
	 */
	public void updateBatchVerion(Context parContext, String versionNumber) throws IOException, Exception {
		try {
			dbHelper = new DBManager(parContext);
			dbHelper.createDataBase();
			dbHelper.openDataBase();

			dbHelper.updateVersionNumber(versionNumber, "Fish");

		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Returns "Fish" when a save in the last parse failed, otherwise "".
	 */
	public String isExceptionDownloadingImage() {
		return failedTableName;
	}

}
