/*
 * Represents one received gift and also runs the gift requests: listing a page, receiving,
 * accepting or rejecting, and sending. getNewAssetList fetches the user's gifts through
 * receiveGift, and for a usable reply downloadAssets parses it with an XmlPullParser into new
 * GiftInfo objects, which saveAssets writes through DBManager. The static pageCount, isMore and
 * parentContext are shared by all instances: the parser sets isMore from the reply,
 * createServerCall_Gift sends pageCount as the page number, and the save path builds its DBManager
 * from parentContext, so setParentContext must be called first. Every request carries the device
 * identifier and verification key from CoreConstants.
 */
package com.melviren.rpg.bo;

import android.content.Context;
import android.graphics.Bitmap;

import com.melviren.rpg.bl.ConnectionManager;
import com.melviren.rpg.dto.DBManager;
import com.melviren.rpg.exception.FishesException;
import com.melviren.rpg.utils.CoreConstants;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GiftInfo extends BaseGameObject {

	private int giftId_PK;
	private String giftSenderName;
	private String giftItemType;
	private int giftItemId;
	private String giftName;
	private Bitmap giftImage;
	private byte[] arrImgGiftImage;
	/**
	 * Objects the parser puts here carry only gift id, sender name, item type and item id; name
	 * and image stay unset.
	 */
	private List<GiftInfo> list_giftinfo;
	/**
	 * Created on the first save that has gifts while none exists, then kept for later saves;
	 * setdbManager lets a caller supply one.
	 */
	private DBManager dbManager;
	private XmlPullParserFactory xmlPullparserFactory;
	private XmlPullParser xmlPullparser;
	
	/**
	 * Sent as pageNumber by createServerCall_Gift; nothing here advances it, so callers move
	 * between pages through setPageCount.
	 */
	private static int pageCount = 0;
	/**
	 * Set by the parser from the IsMore node: true only for "yes" in any letter case, false for
	 * any other text.
	 */
	private static boolean isMore;
	private static Context parentContext;
	/**
	 * Last reply from receiveGift, as checked by getNewAssetList.
	 */
	private String strResponse = "";
	

	public int getGiftIdPK() {
		return giftId_PK;
	}

	public void setGiftIdPK(int giftId_PK) {
		this.giftId_PK = giftId_PK;
	}

	public String getGiftSenderName() {
		return giftSenderName;
	}

	public void setGiftSenderName(String giftSenderName) {
		this.giftSenderName = giftSenderName;
	}

	public String getGiftItemType() {
		return giftItemType;
	}

	public void setGiftItemType(String giftItemType) {
		this.giftItemType = giftItemType;
	}

	public int getGiftItemId() {
		return giftItemId;
	}

	public void setGiftItemId(int giftItemId) {
		this.giftItemId = giftItemId;
	}

	public DBManager getDbManager() {
		return dbManager;
	}

	public void setdbManager(DBManager dbManager) {

		this.dbManager = dbManager;
	}

	public static int getPageCount() {
		return pageCount;
	}

	public static void setPageCount(int pageCount) {
		GiftInfo.pageCount = pageCount;
	}
	
	
	public static Context getParentContext() {
		return parentContext;
	}

	public static void setParentContext(Context parentContext) {
		GiftInfo.parentContext = parentContext;
	}
	public static boolean isMore() {
		return isMore;
	}

	public static void setMore(boolean isMore) {
		GiftInfo.isMore = isMore;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public Bitmap getgiftImage() {
		return giftImage;
	}

	public void setGiftImage(Bitmap giftImage) {
		this.giftImage = giftImage;
	}
	
	public byte[] getArrImgGiftImage() {
		return arrImgGiftImage;
	}

	public void setArrImgGiftImage(byte[] arrImgGiftImage) {
		this.arrImgGiftImage = arrImgGiftImage;
	}
	@Override
	public List<GiftInfo> getNewAssetList() {
		
		// Parsing is skipped for an empty reply or one holding either failure marker. The method
		// returns null in every case, so the parsed gifts are not handed back; they only go on to
		// saveAssets.
		strResponse =  receiveGift();
		if( !strResponse.equals("") && !strResponse.contains("getGift failed") && !strResponse.contains("BadRequest") ){
		   downloadAssets(strResponse, getParentContext());
		}
		return null;
	}
	
	@Override
	public boolean downloadAssets(String response, Context c){
		
		boolean saved;
		try{
			// The parser gets c, but the save step uses the static parent context instead.
			List<GiftInfo> gifts = initializeXPPAndParse(response, c);
			// null when the reply could not be parsed; nothing is saved then.
			saved = gifts != null && saveAssets(gifts, getParentContext());
		 
		} catch(FishesException fe){
			fe.printStackTrace();
			saved = false;
		}
		return saved;
	}

	@Override
	public boolean saveAssets(Object obj, Context c){
		boolean saved;
		try{
			// The cast assumes a List<GiftInfo>; a manager is built only when there are gifts and
			// none exists yet.
			if (((List<GiftInfo> )obj).size() != 0 && dbManager == null) {
	
				try {
					dbManager = new DBManager(getParentContext());
					setdbManager(dbManager);
				
				} finally {
					dbManager.close();
				}
			}
			
			// With no gifts and no manager there is nothing to save.
			if (dbManager != null) {
				dbManager.saveGiftToDB((List<GiftInfo>) obj);
			}
			
			// Reached also when nothing was written, so true means only that no FishesException
			// was thrown.
			saved = true;
		}catch(FishesException fe){
			fe.printStackTrace();
			saved = false;
		}
			
		return saved;
	}
	
	/**
	 * Requests one page of the user's gifts from Gifts.aspx and returns the raw reply, or null
	 * when the request throws, since response starts as null. With pageCount at 2 the request
	 * carries pageNumber "2".
	 */
	public String createServerCall_Gift(long version) {
		
		// A missing user is replaced by a new UserInfo so the id lookup below has an object to
		// read.
		if (CoreConstants.USERINFO == null)
			CoreConstants.USERINFO = new UserInfo();

		String userId = String.valueOf(CoreConstants.USERINFO.getId());

		String strPageCount = String.valueOf( GiftInfo.getPageCount());
		String response = null;
		HashMap<String,String> serverParams = new HashMap<String,String>();
		serverParams.put("imei_Number", CoreConstants.DEVICE_IDENTIFIER);
		serverParams.put("VerificationKey", CoreConstants.VERIFICATION_KEY+"");
		serverParams.put("assetType", "Gift");
		serverParams.put("userId", userId);
		serverParams.put("pageNumber", strPageCount);
		
		try {
			response = ConnectionManager.sendRequest(
					"Gifts.aspx", serverParams);
		} catch (FishesException fex) {
			fex.printStackTrace();

		}
		return response;
	}
	
	/**
	 * Tabs are removed before parsing. Each run replaces list_giftinfo. A non-success status is
	 * thrown as FishesException; parser errors, and any other exception, are printed and give null
	 * instead of a list.
	 */
	private List<GiftInfo> initializeXPPAndParse(String XMLStream, Context c)throws FishesException {
		list_giftinfo = new ArrayList<GiftInfo>();
		String xmlStream = XMLStream.replaceAll("\t", "");
		try {
			xmlPullparserFactory = XmlPullParserFactory.newInstance();
			xmlPullparserFactory.setNamespaceAware(true);
			xmlPullparser = xmlPullparserFactory.newPullParser(); // here XPP Dependency
			                    // is getting into our class
			xmlPullparser.setInput(new StringReader(xmlStream));
			int eventType = -1;
			// Walks the events once and inspects only start tags; each nextText call moves the
			// parser past the element whose text it reads.
			while ((eventType = xmlPullparser.next()) != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String currentNode = xmlPullparser.getName();
					
					// Status is matched in any letter case, while IsMore and Gift below must match
					// exactly.
					if (currentNode.equalsIgnoreCase("Status")) {
						String status = xmlPullparser.nextText();
						if (!status.equalsIgnoreCase("success")) {
							// Skips to the next start tag after Status; if that tag is reason, the
							// parser steps onto its text, which is added to the exception message.
							do {
								eventType = xmlPullparser.next();

							} while (eventType != XmlPullParser.START_TAG);

							if (xmlPullparser.getName().equalsIgnoreCase(
									"reason"))
								xmlPullparser.next();

							String reason = xmlPullparser.getText();
							FishesException fishExp = new FishesException();
							fishExp
									.setCustomMessage("Exception in reading xml response of Gift, class GiftInfo method initializeXPP_n_Parse() Reason: "
											+ reason);
							throw fishExp;
						}

					}
					if (currentNode.equals("IsMore")) {
						String temp_isMore = xmlPullparser.nextText();
						if (temp_isMore.equalsIgnoreCase("yes")) {
							GiftInfo.setMore(true);
						} else {
							GiftInfo.setMore(false);
						}
					} else if (currentNode.equals("Gift")) {
						// For giftId="12" and itemId="3" the new object gets primary key 12 and
						// item id 3. A missing or non-numeric id makes Integer.valueOf throw
						// NumberFormatException, which the last catch turns into a null result for
						// the whole reply.
						GiftInfo giftInfo = new GiftInfo();
						int temp_giftID = Integer
								.valueOf(xmlPullparser
										.getAttributeValue(null, "giftId"));
						String temp_senderName = xmlPullparser
								.getAttributeValue(null, "senderName");
						String temp_itemType = xmlPullparser
								.getAttributeValue(null, "itemType");
						int temp_itemId = Integer
								.valueOf(xmlPullparser
										.getAttributeValue(null, "itemId"));
						giftInfo.setGiftIdPK(temp_giftID);
						giftInfo.setGiftSenderName(temp_senderName);
						giftInfo.setGiftItemType(temp_itemType);
						giftInfo.setGiftItemId(temp_itemId);
						list_giftinfo.add(giftInfo);
					}
				}
			}
		} catch (XmlPullParserException xmlPullExp) {
			xmlPullExp.printStackTrace();
			return null;
		} catch (java.lang.ClassCastException cce) {
			cce.printStackTrace();
			return null;
		} catch (FishesException fe) {
			throw fe;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return list_giftinfo;
	}
	
	/**
	 * @param accpectORreject
	 *            accept or reject
	 * @param giftID_PK
	 *            This function responsible for fishes Accept or Reject Gift
	 */
	public boolean acceptRejectGift(String accpectORreject, String giftID_PK) {
		String response = "";
		HashMap<String,String> serverParams = new HashMap<String,String>();
		serverParams.put("imei_Number", CoreConstants.DEVICE_IDENTIFIER);
		serverParams.put("VerificationKey", CoreConstants.VERIFICATION_KEY+"");
		serverParams.put("userAction", accpectORreject);
		serverParams.put("giftId", giftID_PK);
		try {
			response = ConnectionManager.sendRequest(
					"acceptRejectGift.aspx", serverParams);
		} catch (FishesException fex) {
			fex.printStackTrace();
			return false;
		}
		// A reply containing "failure", or a request that throws, gives false.
		if (response == null || !response.contains("failure")){//success or xml null
			return true;
		} else
			return false;
	}
	
	/**
	 * This function responsible for Sending gift
	 * 
	 * @param senderID
	 * @param receiverName
	 * @param itemType
	 * @param itemId (fish ID)
	 */
	public boolean sendGift(String senderID, String receiverName, String itemType,String itemId) {
		
		String response ="";
		HashMap<String,String> serverParams = new HashMap<String,String>();
		serverParams.put("imei_Number", CoreConstants.DEVICE_IDENTIFIER);
		serverParams.put("VerificationKey", CoreConstants.VERIFICATION_KEY+"");
		serverParams.put("senderId", senderID);
		serverParams.put("receiverName", receiverName);
		serverParams.put("itemType", itemType);
		serverParams.put("itemId", itemId);
		try {
			
			response = ConnectionManager.sendRequest(
					"sendGift.aspx", serverParams);
			
		} catch (FishesException fex) {
			fex.printStackTrace();
			return false;
		}
		// A null reply, one containing "failure", or a request that throws gives false.
		if (response != null) {
			if (!response.contains("failure")) //success
				return true;
			else
				return false;
		} else
			return false;

	}
	/**
	 * This function responsible for fishes Receiving gift
	 * 
	 */
	public String receiveGift() {
		String response = "";
		HashMap<String,String> serverParams = new HashMap<String,String>();
		serverParams.put("imei_Number", CoreConstants.DEVICE_IDENTIFIER);
		serverParams.put("VerificationKey", CoreConstants.VERIFICATION_KEY+"");
		serverParams.put("userId", String.valueOf(CoreConstants.USERINFO.getId()));
		try {
			response = ConnectionManager.sendRequest(
					"getUserGift.aspx", serverParams);
		} catch (FishesException fex) {
			fex.printStackTrace();
		}
		

		return response;

	}

}
