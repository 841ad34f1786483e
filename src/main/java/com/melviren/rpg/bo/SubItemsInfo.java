/*
 * Holds one purchasable sub-item's fields and also turns a server XML reply into such items for
 * the item type given to the constructor. downloadAssets hands the reply to initializeXPPAndParse,
 * which builds an item from each matching element and saves it with saveAssets, saves each parent
 * element with saveParent, and at the end writes the batch version through updateBatchVerion. Each
 * of these methods opens its own database connection in the dbHelper field and closes it in a
 * finally block. Save failures are not thrown but recorded in the shared static failedTableName,
 * which the final version write reads. createCallDecor sends the request whose reply is parsed.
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

public class SubItemsInfo extends BaseGameObject implements Serializable {

	private static final long serialVersionUID = -4780428785671034932L;
	private int id;
	private int tankId;
	private int serialId;
	private String name;
	private int count;
	private boolean isActive;
	private int requiredLevel;
	private int requiredCoins;
	private int requiredSeaPoints;
	private int maxUsage;
	private int sellingPrice;
	private int expGained;
	private int luck;
	private int imageId;
	private boolean isLocked;
	private int itemType;
	private float posX;
	private float posY;
	/**
	 * Set to 0 for every item the parser builds; the version attribute read from the XML goes to
	 * the batch version write instead.
	 */
	private float version;
	private boolean isPaybackTimeReached;
	private int itemAgeTimeCounter;
	private URL imageURL;
	private int opretaion;
	private int currentPostion;
	private byte[] imgByteArr;
	private int subItemtype;
	private String subItemName;

	private boolean isInUse;
	private int lockImageId;

	private int priceImageId;

	private Context mContext;
	/**
	 * Rebuilt empty at the start of every parse and returned from it; after a parse exception it
	 * still holds the items added so far.
	 */
	private List<SubItemsInfo> list_subItemInfo;
	private XmlPullParserFactory xmlPullparserFactory;
	private XmlPullParser xmlPullparser;
	/**
	 * The item most recently built by the parser; it is not cleared when a new parse starts.
	 */
	private SubItemsInfo subItemInfo;
	/**
	 * Set only by the one-argument constructor. It names the XML element that marks an item, picks
	 * the parent and version tables by a case-insensitive match against "decor", "ambiance" and
	 * "feature", and prefixes the image table name in saveAssets. Items built by the parser come
	 * from the no-argument constructor and keep the default.
	 */
	private String subItemInfoType = "";
	/**
	 * Carries the reason text from a status reply other than success, set on the item returned in
	 * that case.
	 */
	private String decoreException;
	/**
	 * Replaced by a new DBManager in each save and in updateBatchVerion; each of those methods
	 * closes it in its finally block before returning.
	 */
	private DBManager dbHelper;
	private int categoryType;
	/**
	 * The table of the last save that failed in the current parse, "" when none has; each parse
	 * starts it again at "". Static, so every instance shares it.
	 */
	private static String failedTableName = "";
	private String serverResponse = "";
	/**
	 * Instance state, so its value survives from one saveAssets call to the next.
	 */
	private String tabName = "";
	public SubItemsInfo() {
		
	}

	/**
	 * Used for the parser instance: subiteType becomes the item element name and table selector
	 * described at subItemInfoType.
	 */
	public SubItemsInfo(String subiteType) {
		subItemInfoType = subiteType;
	}
	
	public void setItemAgeTimeCounter(int itemAgeTimeCounter)
	{
		this.itemAgeTimeCounter=itemAgeTimeCounter;
	}
	public int getItemAgeTimeCounter()
	{
		return itemAgeTimeCounter;
	}

	public void setId(int subItemId) {
		this.id = subItemId;
	}

	public int getId() {
		return id;
	}

	public void setTankId(int tankId) {
		this.tankId = tankId;
	}

	public int getTankId() {
		return tankId;
	}
	public void setSerialId(int serialNo) {
		this.serialId = serialNo;
	}

	public int getSerialId() {
		return serialId;
	}
	public void setName(String subItemName) {
		this.name = subItemName;
	}

	public String getName() {
		return name;
	}

	public void setCount(int subItemsCount) {
		this.count = subItemsCount;
	}

	public int getCount() {
		return count;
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

	public void setMaxUsage(int maxUsage) {
		this.maxUsage = maxUsage;
	}

	public int getMaxUsage() {
		return maxUsage;
	}

	public void setSellingPrice(int sellingPrice) {
		this.sellingPrice = sellingPrice;
	}

	public int getSellingPrice() {
		return sellingPrice;
	}

	public void setExpGained(int expGained) {
		this.expGained = expGained;
	}

	public int getExpGained() {
		return expGained;
	}

	public void setLuck(int luck) {
		this.luck = luck;
	}

	public int getLuck() {
		return luck;
	}

	public void setItemImageId(int imageId) {
		this.imageId = imageId;
	}

	public int getItemImageId() {
		return imageId;
	}

	public void setPriceImageId(int priceImageId) {
		this.priceImageId = priceImageId;
	}

	public int getPriceImageId() {
		return priceImageId;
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

	public void setCategoryType(int categoryType) {
		this.categoryType=categoryType;
	}

	public int getCategoryType()
	{
		return categoryType;
	}
	public void setPosX(float posX) {
		this.posX = posX;
	}

	public float getPosX() {
		return posX;
	}

	public void setPosY(float posY) {
		this.posY = posY;
	}

	public float getPosY() {
		return posY;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
	public int getItemType() {
		return itemType;
	}
	public void setSubItemType(int subItemtype) {
		this.subItemtype = subItemtype;
	}
	public int getSubItemType() {
		return subItemtype;
	}
	public void setInUse(boolean isInUse) {
		this.isInUse = isInUse;
	}

	public boolean isInUse() {
		return isInUse;
	}

	public void setOperation(int opretaion) {
		this.opretaion = opretaion;
	}

	public int getOpretaion() {
		return opretaion;
	}

	public void setCurrentPostion(int currentPostion) {
		this.currentPostion = currentPostion;
	}

	public int getCurrentPostion() {
		return currentPostion;
	}
	public String getDecoreException()
	{
		return decoreException;
	}
	public void setDecoreException(String decoreException)
	{
		this.decoreException=decoreException;
	}

	public float getVersion() {
		return version;
	}

	public void setVersion(float version) {
		this.version = version;
	}
	public boolean isActive() {
		return isActive;
	}
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	public URL getImageURL() {
		return imageURL;
	}
	public void setImageURL(URL imageURL) {
		this.imageURL = imageURL;
	}
	
	public String getSubItemName() {
		return subItemName;
	}
	public void setSubItemName(String subItemName) {
		this.subItemName = subItemName;
	}
	public boolean isPaybackTimeReached() {
		return isPaybackTimeReached;
	}

	public void setPaybackTimeReached(boolean isPaybackTimeReached) {
		this.isPaybackTimeReached = isPaybackTimeReached;
	}
	/**
	 * Returns false only when the parse hit an exception and returned null. A reply whose status
	 * is not success still yields a list, so it returns true. A null response throws a
	 * NullPointerException out of this method, since the tab stripping runs before the parser's
	 * try block.
	 */
	@Override
	public boolean downloadAssets(String response, Context parentContext) {
		List<SubItemsInfo> items = initializeXPPAndParse(response, parentContext);
		return (items != null);
	}

	/**
	 * Returns null; nothing in this class fills a list for it.
	 */
	@Override
	public List<?> getNewAssetList() {
		return null;
	}

	/**
	 * obj must be a SubItemsInfo. Any failure, including a bad cast or a null image URL, is
	 * printed and recorded in failedTableName, and the method still returns true.
	 */
	@Override
	public boolean saveAssets(Object obj, Context parContext) {

		try {
			dbHelper = new DBManager(parContext);
			SubItemsInfo localSubItemInfo = (SubItemsInfo)obj;
			// Item types 1, 2 and 3 pick the table name; any other type keeps the previous value.
			// The name is read only in the handlers below.
			if(localSubItemInfo.getItemType()==1)
			{
				tabName="Ambiance_SubItems";
			}
			else if(localSubItemInfo.getItemType()==2)
			{
				tabName="Decore_SubItems";
			}
			else if(localSubItemInfo.getItemType()==3)
			{
				tabName="Featured_SubItems";
			}
			
			// createDataBase and openDataBase run before any write, in that order; the image
			// download below is handed the same open helper.
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			dbHelper.saveDecorSubItemObjInDB(localSubItemInfo, subItemInfoType);
			// The image is keyed by the hex form of the item id produced by
			// EncrypterDecrypter.getHexId.
			String subItemImages=EncrypterDecrypter.getHexId(localSubItemInfo.getId());
			ImageDownloader imageDownloader = new ImageDownloader(dbHelper);
			// The image table is subItemInfoType plus "_Subitems", taken from this instance and
			// not from the item; for a parser built with "decor" that is "decor_Subitems".
			imageDownloader.downloadBitmap(localSubItemInfo.getImageURL().toExternalForm(), subItemImages, 0, subItemInfoType+"_Subitems");
		} catch (IllegalStateException ie) {
			
			failedTableName = tabName;
			ie.printStackTrace();
		} catch (IOException e) {
			failedTableName = tabName;
			e.printStackTrace();
			
		} catch (FishesException e) {
			failedTableName = tabName;
			e.printStackTrace();
			
		} catch (Exception e) {
			failedTableName = tabName;
			e.printStackTrace();
			
		}
		finally
		{
			// Runs on success and failure alike, so each saveAssets call closes the connection it
			// opened.
			dbHelper.close();
		}
		// Always true, even after a failure; callers learn of failures only through
		// failedTableName.
		return true;
	}

	/**
	 * Saves a parent record into tableName with saveParentItem and downloads its image into a
	 * table of the same name. Failures are recorded as tableName, for example "Decore", in
	 * failedTableName and are not thrown.
	 */
	private void saveParent(SubItemsInfo parent, Context parContext, String tableName) {
		
		try {
			dbHelper = new DBManager(parContext);
			SubItemsInfo localSubItemInfo = parent;
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			dbHelper.saveParentItem(localSubItemInfo,tableName);
			String subItemImages=EncrypterDecrypter.getHexId(localSubItemInfo.getId());
			ImageDownloader imageDownloader = new ImageDownloader(dbHelper);
			imageDownloader.downloadBitmap(localSubItemInfo.getImageURL().toExternalForm(), subItemImages, 0, tableName);
		} catch (IllegalStateException ie) {
			
			failedTableName = tableName;
			ie.printStackTrace();
		} catch (IOException e) {
			failedTableName = tableName;
			e.printStackTrace();
			
		} catch (FishesException e) {
			failedTableName = tableName;
			e.printStackTrace();
			
		} catch (Exception e) {
			failedTableName = tableName;
			e.printStackTrace();
			
		}
		finally
		{
			dbHelper.close();
		}
	}
	/**
	 * Returns the parsed items, a one-item list carrying the reason when the status is not
	 * success, or null when any exception escapes the loop or the version write.
	 */
	private List<SubItemsInfo> initializeXPPAndParse(
			String XMLStream, Context parContext) {
		
		String parentType=subItemInfoType;
		list_subItemInfo = new ArrayList<SubItemsInfo>();
		failedTableName = "";
		String version = "0";
		// Tabs are removed from the whole text, inside attribute values too.
		XMLStream = XMLStream.replaceAll("\t", "");
		try {
			xmlPullparserFactory = XmlPullParserFactory.newInstance();
			xmlPullparserFactory.setNamespaceAware(true);
			xmlPullparser = xmlPullparserFactory.newPullParser();
			xmlPullparser.setInput(new StringReader(XMLStream));
			// Starting at -1 skips the tag check on the first pass, so the first next() call moves
			// the parser off the document start.
			int event = -1;
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String currentNode = xmlPullparser.getName();

					// Set the response status
					if (currentNode.equalsIgnoreCase("Status")) {
						// Advances the parser once; event itself stays START_TAG here
						do {
							xmlPullparser.next();
						} while (event == XmlPullParser.TEXT);
						// A status other than "success" ends parsing. The text of a following
						// reason element is attached to the item held in subItemInfo, the last one
						// parsed or a new one when none was, and the list is returned without
						// updating the version.
						if (!(xmlPullparser.getText()
								.equalsIgnoreCase("success"))) {
							do {
								event = xmlPullparser.next();
							} while (event != XmlPullParser.START_TAG);
							if (xmlPullparser.getName().equalsIgnoreCase(
									"reason")) {
								// When the next start tag is not reason, the parser stays on that
								// start tag, and getText on a start tag returns null, so the
								// stored reason is null.
								xmlPullparser.next();
							}
							String reason = xmlPullparser.getText();
							if (subItemInfo == null) {
								subItemInfo = new SubItemsInfo();
							}
							subItemInfo.setDecoreException(reason);
							list_subItemInfo.add(subItemInfo);
							return list_subItemInfo;
						}
					}

					// An item element is one whose name matches subItemInfoType, ignoring case.
					if (currentNode.equalsIgnoreCase(subItemInfoType)) {

						subItemInfo = new SubItemsInfo();
						String isActiveValue = xmlPullparser.getAttributeValue(
								null, "isActive");
						// Only the exact text "1" marks the item active; "true" or "01" leave it
						// inactive. A missing isActive attribute gives null here, and the
						// resulting exception ends the parse with null.
						if (isActiveValue.equals("1")) {
							subItemInfo.setActive(true);
						} else {
							subItemInfo.setActive(false);
						}
						subItemInfo.setVersion(0);
						
						// Each item overwrites this local, so the last item's version is the one
						// written at the end; with no items it stays "0".
						version = xmlPullparser.getAttributeValue(null,
								"version");
						URL url;
						String surl = xmlPullparser.getAttributeValue(null,
								"imageUrl");
						// A malformed imageUrl throws MalformedURLException, caught below as an
						// Exception, which ends the whole parse with null.
						url = new URL(surl);
						subItemInfo.setImageURL(url);
						// Numeric attributes go through Integer.valueOf untrimmed, except luck, so
						// a value such as " 5" or a missing attribute throws and ends the parse
						// with null; luck " 5 " gives 5.
						subItemInfo.setSellingPrice(Integer
								.valueOf(xmlPullparser
										.getAttributeValue(null,
												"sellingPrice")));
						subItemInfo.setMaxUsage(Integer
								.valueOf(xmlPullparser.getAttributeValue(null,
										"maxUsage")));
						subItemInfo
								.setRequiredSeaPoints(Integer
										.valueOf(xmlPullparser
														.getAttributeValue(
																null,
																"requiredSeaPoints")));
						subItemInfo
								.setRequiredCoins(Integer
										.valueOf(xmlPullparser
														.getAttributeValue(
																null,
																"requiredCoins")));
						subItemInfo
								.setRequiredLevel(Integer
										.valueOf(xmlPullparser
												.getAttributeValue(null,
														"requiredLevel")));
						subItemInfo.setName(xmlPullparser.getAttributeValue(
								null, "name").trim());
						subItemInfo
								.setLuck(Integer.valueOf(xmlPullparser
										.getAttributeValue(null, "luck").trim()));
						subItemInfo.setId(Integer.valueOf(xmlPullparser
								.getAttributeValue(null, "id")));
						subItemInfo.setExpGained(Integer
										.valueOf(xmlPullparser
												.getAttributeValue(null,
														"experienceGained")));
						subItemInfo.setSubItemType(Integer
								.valueOf(xmlPullparser.getAttributeValue(null,
										"subItemTypeId")));
						subItemInfo
								.setItemType(Integer.valueOf(xmlPullparser
										.getAttributeValue(null, "type")));
						subItemInfo
								.setSubItemName(xmlPullparser
										.getAttributeValue(null,
												"subItemTypeName"));
						// Saved before it is listed; saveAssets catches its exceptions and returns
						// true, so a failed save still adds the item and only sets
						// failedTableName.
						saveAssets(subItemInfo,parContext);
						list_subItemInfo.add(subItemInfo);
					} else if (currentNode.equalsIgnoreCase("parent")) {
						// Parent elements are saved straight away and are not added to the
						// returned list.
						SubItemsInfo parent = new SubItemsInfo();
						parent.setName(xmlPullparser.getAttributeValue(null,
								"name").trim());
						parent.setId(Integer.valueOf(xmlPullparser
								.getAttributeValue(null, "id")));
						URL parentImageurl;
						String parentSurl = xmlPullparser.getAttributeValue(null,
								"imageUrl");
						parentImageurl = new URL(parentSurl);
						parent.setImageURL(parentImageurl);
						parent.setCount(Integer.valueOf(xmlPullparser
								.getAttributeValue(null, "count")));
						// Types decor, ambiance and feature map to parent tables Decore, Ambiance
						// and Featured; for any other type the parent is parsed but not saved.
						if(parentType.equalsIgnoreCase("decor"))
						{
							
							saveParent(parent,parContext,"Decore");
						}else if(parentType.equalsIgnoreCase("ambiance"))
						{
							saveParent(parent,parContext,"Ambiance");
						}else if(parentType.equalsIgnoreCase("feature"))
						{
							saveParent(parent,parContext,"Featured");
						}
						
						
					}
				}
				event = xmlPullparser.next();
			}
			// Reached only after the whole document parsed without an exception. An exception
			// thrown here also makes the method return null. When a save failed, the version is
			// reset to 0 so that the items are fetched again.
			updateBatchVerion(parContext,failedTableName.equals("") ? version : "0");
		} catch (XmlPullParserException xmlPullExp) {
			xmlPullExp.printStackTrace();
			return null;
		} catch (ClassCastException cce) {
			cce.printStackTrace();
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return list_subItemInfo;
	}
	/**
	 * Builds the request parameters and returns ConnectionManager's reply from
	 * getNewAssetList.aspx; the version is sent as its decimal text, so 12 becomes "12".
	 * Exceptions from the request pass to the caller.
	 */
	public String createCallDecor(long version, String subitemType)
			throws Exception {

		HashMap<String, String> serverParams = new HashMap<String, String>();
		serverParams.put("imei_Number", CoreConstants.DEVICE_IDENTIFIER);
		serverParams.put("VerificationKey", CoreConstants.VERIFICATION_KEY + "");
		serverParams.put("assetType", subitemType);
		serverParams.put("version", version + "");
		return ConnectionManager.sendRequest("getNewAssetList.aspx",
				serverParams);

	}
/**
 * Writes versionNumber into the version record of the sub-item table for subItemInfoType: ambiance
 * to Ambiance_SubItems, decor to Decore_SubItems, feature to Featured_SubItems. Other types write
 * nothing but still open and close the database. Exceptions are not caught here; when called from
 * the parser they make it return null.
 */
public void updateBatchVerion(Context parContext,String versionNumber)throws IOException, Exception{
	
	try{
		
		dbHelper = new DBManager(parContext);
		dbHelper.createDataBase();
		dbHelper.openDataBase();
	if(subItemInfoType.equalsIgnoreCase("ambiance"))
	{
		dbHelper.updateVersionNumber(versionNumber,"Ambiance_SubItems");	
	}
	else if(subItemInfoType.equalsIgnoreCase("decor"))
	{
		dbHelper.updateVersionNumber(versionNumber,"Decore_SubItems");	
	}
	else if(subItemInfoType.equalsIgnoreCase("feature"))
	{
		dbHelper.updateVersionNumber(versionNumber,"Featured_SubItems");	
	}
	
	}finally
	{
		dbHelper.close();
	}
	

}

}
