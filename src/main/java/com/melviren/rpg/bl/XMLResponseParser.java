/*
 * Turns the game server's XML replies into return values and into the shared state held in the
 * static fields of CoreConstants. Reply-level methods strip tab characters, then parse either with
 * a JDOM builder from newBuilder or with the XmlPull parser kept in a static field. They read the
 * status and reason children and, on success, pass subtrees to private helpers that fill user,
 * tank, fish, item and friend-tank objects. Several helpers read and write the same CoreConstants
 * fields, so the order of calls inside login, registration and viewFriendsTankParser matters. Most
 * JDOM-based methods wrap failures in FishesException, while the pull-based methods report errors
 * through their return value.
 */
package com.melviren.rpg.bl;

import com.melviren.rpg.bo.ApplicationInfo;
import com.melviren.rpg.bo.FishInfo;
import com.melviren.rpg.bo.FriendTankInfo;
import com.melviren.rpg.bo.NewsInfo;
import com.melviren.rpg.bo.SubItemsInfo;
import com.melviren.rpg.bo.TankInfo;
import com.melviren.rpg.bo.UserInfo;
import com.melviren.rpg.exception.FishesException;
import com.melviren.rpg.utils.CoreConstants;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressWarnings("unchecked")
public class XMLResponseParser {
	/**
	 * Shared by every pull-based method: each one assigns a fresh parser here before its loop, so
	 * the field holds the parser of the most recent call.
	 */
	private static XmlPullParser xmlPullParser;

	/**
	 * Creates a builder that resolves external entities to nothing.
	 */
	private static SAXBuilder newBuilder() {
		// A new builder is made for each call. The resolver below answers every external entity
		// lookup with empty input, so external references in a reply resolve to empty content
		// instead of being loaded.
		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return builder;
	}

	/**
	 * 
	 * @param serverResponse
	 * @throws FishesException
	 */
	public static String[] login(String serverResponse) throws FishesException {
		// Slot 0 receives the Status text and slot 1 the Reason text; both are returned whichever
		// branch below runs.
		String[] results = new String[2];
		 
		try {

			SAXBuilder builder = newBuilder();
			
			// Tabs are removed before parsing. A missing Status, Reason or IsDataRequired child
			// makes getChild return null, and the resulting NullPointerException becomes a
			// FishesException in the final catch.
			serverResponse = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(serverResponse);
			Element e = builder.build(r).getRootElement();
			results[0] = e.getChild("Status").getValue();
			results[1] = e.getChild("Reason").getValue();
			// Boolean.parseBoolean yields true only for the text true, in any case, so an empty or
			// other value selects the quick-refresh branch below when the status is success.
			boolean isDataReq = Boolean.parseBoolean(e.getChild("IsDataRequired")
					.getValue());

			Element appInfo = e.getChild("AppInfo");
			// Application info is rebuilt whenever AppInfo is present, unless the reason is
			// exactly User not found; the new object replaces the previous
			// CoreConstants.APPLICATION_INFO.
			if (appInfo != null && !results[1].equals("User not found")) {
				CoreConstants.APPLICATION_INFO = new ApplicationInfo();
				CoreConstants.APPLICATION_INFO.setUpdateAvailable(Boolean
						.parseBoolean(appInfo.getChild("IsUpdateAvailable")
								.getValue()));
				CoreConstants.APPLICATION_INFO.setMarketURL(appInfo
						.getChild("Url").getValue());
                //added for the message the server gives to the user if any updates
				try {
					// AlertMessage is optional, and any failure while reading it is ignored, so
					// the update flag and URL set above are kept.
					if(appInfo.getChild("AlertMessage")!=null)
						CoreConstants.APPLICATION_INFO.setMessage(appInfo.getChild("AlertMessage").getValue());
				} catch (Exception e2) {

				}
				
			}
			// When the server says no full data is needed, only the changing figures are refreshed
			// on the existing CoreConstants objects; otherwise the else-if branch rebuilds them
			// all. A non-success status changes neither.
			if (!isDataReq && results[0].equals("success")) {

				Element elem = (e.getChild("UserInfo"));
				// Offline time is the server's TotalMinutes minus the minutes played locally, e.g.
				// 120 - 30 = 90. The play counter is then reset to 0, so the next login does not
				// subtract the same minutes again.
				CoreConstants.USERINFO.setOffLineTime(Integer.parseInt(elem
						.getChild("TotalMinutes").getValue())
						- CoreConstants.USERINFO.getGamePlayTime());
				CoreConstants.USERINFO.setGamePlayTime(0);
				CoreConstants.USERINFO.setSeaCash(Integer.parseInt(elem
						.getChild("SeaCoins").getValue()));
				// Sea cash now comes straight from the server, so the pending local delta is
				// cleared.
				CoreConstants.SYNCDATA.setSeaCashDelta(0);

				// for Daily Bonus coins
				CoreConstants.USERINFO.setDailyBonusGoldCoins(Integer
						.parseInt(elem.getChild("DailyGiftCoins").getValue()));
				// The daily gift is added on top of the local coin total, e.g. 500 + 50 = 550;
				// this branch does not read the server's coin count.
				CoreConstants.USERINFO.setCoins(CoreConstants.USERINFO
						.getCoins()
						+ CoreConstants.USERINFO.getDailyBonusGoldCoins());

				// Tank updates are best effort: any failure here is printed and skipped, so login
				// still returns its status and reason.
				try {
					Element elemTankBO = e.getChild("UserTank").getChild("TankBO");

					// getChildText returns null when the child is absent, so the cleaner name and
					// time change only when CleanBy exists. The stored time is the server value
					// plus one, e.g. 14 becomes 15.
					if (elemTankBO.getChildText("CleanBy") != null) {
						CoreConstants.TANKINFO
								.setCleanedBy(elemTankBO.getChildText("CleanBy"));
						CoreConstants.TANKINFO.setLastTankCleanedTime(
								Integer.parseInt(elemTankBO
										.getChildText("LastCleanedTime")) + 1);
					}

					// Feeding follows the same rule: FeedBy must exist, and LastFedTime is stored
					// one higher than received.
					if (elemTankBO.getChildText("FeedBy") != null) {
						CoreConstants.TANKINFO.setFedBy(elemTankBO
								.getChildText("FeedBy"));
						CoreConstants.TANKINFO.setLastFishFedTime(Integer
								.parseInt(elemTankBO.getChildText("LastFedTime")) + 1);
					}

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (results[0].equals("success")) {

				// Full reload: shared state is reset first, then each object is replaced. TANKINFO
				// must be assigned before extractItemsFromList runs, because that helper adds the
				// luck of in-use items to CoreConstants.TANKINFO.
				CoreConstants.refresh();

				// parseUserInfo reads the play time from the current USERINFO before this
				// assignment replaces it.
				CoreConstants.USERINFO = parseUserInfo(e.getChild("UserInfo"));
				CoreConstants.TANKINFO = parseTankInfo(e.getChild("UserTank"));
				CoreConstants.USERFISHLIST = extractFishList(e
						.getChild("UserFish"));
				CoreConstants.USERITEMSLIST = extractItemsFromList(e
						.getChild("UserStoreItems"));
			}

		} catch (JDOMException je) {
			// Both catches rethrow only the message text as a FishesException, so callers see a
			// single exception type.
			throw new FishesException(je.getMessage());
		} catch (Exception e) {
			throw new FishesException(e.getMessage());
		}

		return results;
	}

	/**
	 * Method to parse invitation response *
	 * 
	 * @param serverResponse
	 * @return the reason given by the server
	 * @throws FishesException
	 */
	public static String sendInvitation_friend_parser(String serverResponse)
			throws FishesException {
		String reason = null;
		try {

			// This reply uses lowercase status and reason names. The reason text is returned
			// whatever the status, and a missing child ends in a FishesException.
			SAXBuilder builder = newBuilder();
			serverResponse = serverResponse.replaceAll("\t", "");
			StringReader strReader = new StringReader(serverResponse);
			Element objElement = builder.build(strReader).getRootElement();
			objElement.getChild("status").getValue();
			reason = objElement.getChild("reason").getValue();
		} catch (JDOMException je) {
			throw new FishesException(je.getMessage());
		} catch (Exception e) {
			throw new FishesException(e.getMessage());
		}

		return reason;
	}

	/**
	 * Method to parse accept request response
	 */
	public static String[] acceptInvitation_friend_parser(String serverResponse)
			throws FishesException {
		String status = null;
		String[] results = new String[3];
		try {

			// Slot 0 holds the status. Slot 1 holds the fixed token invitation_sent when the
			// status matches success ignoring case, and the server's reason otherwise.
			SAXBuilder builder = newBuilder();
			serverResponse = serverResponse.replaceAll("\t", "");
			StringReader strReader = new StringReader(serverResponse);
			Element objElement = builder.build(strReader).getRootElement();
			status = objElement.getChild("status").getValue();
			String reason = objElement.getChild("reason").getValue();
			results[0] = status;

			if (status.equalsIgnoreCase("success")) {
				results[1] = "invitation_sent";
			} else {
				results[1] = reason;
			}
		} catch (JDOMException je) {
			throw new FishesException(je.getMessage());
		} catch (Exception e) {
			throw new FishesException(e.getMessage());
		}
		return results;

	}

	/**
	 * method for parsing friends list xml response
	 * 
	 * @param response
	 * @return
	 */
	public static ArrayList<String> viewFriends(String response) {
		// The returned list is flat and in document order: three entries (Name, Level, UserId) for
		// each Friend element, plus nextPage or lastPage where IsMore appears. On a non-success
		// status it holds only the reason text, and parse failures append a marker string such as
		// XmlPullParserException.
		ArrayList<String> friendsArray = new ArrayList<String>();
		String xml = response;
		xml = xml.replaceAll("\t", "");

		try {
			// Setup failures are printed, not thrown.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(xml));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		int eventType = -1;
		String strNode = null;
		// Starting at -1 makes the first pass only advance the parser to its first event.
		while (eventType != XmlPullParser.END_DOCUMENT) {

			try {
				if (eventType == XmlPullParser.START_TAG) {
					strNode = xmlPullParser.getName();

					if (strNode.equalsIgnoreCase("Status")) {
						// eventType does not change inside this loop, so its body runs once: a
						// single next() moves from the Status start tag to its text, which getText
						// then reads.
						do {
							// Descend into current child element;
							xmlPullParser.next();
						} while (eventType == XmlPullParser.TEXT);

						if (!xmlPullParser.getText().equalsIgnoreCase(
								"success")) {

							// On failure, the parser skips to the next start tag. If that tag is
							// reason, one more step lands on its text, which becomes the only
							// entry returned.
							do {
								eventType = xmlPullParser.next();
							} while (eventType != XmlPullParser.START_TAG);

							if (xmlPullParser.getName().equalsIgnoreCase(
									"reason")) {
								eventType = xmlPullParser.next();
								// reason is xmlPullParser.getText()
							}
							friendsArray.add(xmlPullParser.getText());
							return friendsArray;
						}

					}

					if (strNode.equals("IsMore")) {
						do {
							// Descend into current child element;
							xmlPullParser.next();
						} while (eventType == XmlPullParser.TEXT);

						// Any value other than yes, in any case, marks the last page: YES gives
						// nextPage and no gives lastPage.
						if (xmlPullParser.getText().equalsIgnoreCase("yes")) {
							friendsArray.add("nextPage");
						} else {
							friendsArray.add("lastPage");
						}
					}
					if (strNode.equals("Friend")) {
						// Attributes are read with a null namespace, so XmlPull matches the local
						// name without checking the namespace. A missing attribute adds null, so
						// each Friend still contributes three entries.
						friendsArray.add(xmlPullParser.getAttributeValue(
								null, "Name"));
						friendsArray.add(xmlPullParser.getAttributeValue(
								null, "Level"));
						friendsArray.add(xmlPullParser.getAttributeValue(
								null, "UserId"));

					}
				}

				// The loop advances here, after handling; the special cases above move the parser
				// only inside their own blocks.
				eventType = xmlPullParser.next();
			} catch (XmlPullParserException xmlPullExp) {
				xmlPullExp.printStackTrace();
				// The exception is recorded as a marker entry instead of being thrown, so callers
				// see failures only through these strings.
				friendsArray.add("XmlPullParserException");
			} catch (IOException ioExp) {
				ioExp.printStackTrace();
				friendsArray.add("IOException");
			} catch (Exception exp) {
				exp.printStackTrace();
				friendsArray.add("Exception");
			}
		}

		return friendsArray;
	}

	/**
	 * method for parsing invitations list xml response
	 * 
	 * @param response
	 * @return
	 */
	public static ArrayList<String> viewInvitationsParser(String response) {
		// Same list layout as viewFriends, except that the triples come from Invitation elements.
		ArrayList<String> friendsArray = new ArrayList<String>();
		String xml = response;
		xml = xml.replaceAll("\t", "");

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(xml));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		int eventType = -1;
		String strNode = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {

			try {
				if (eventType == XmlPullParser.START_TAG) {
					strNode = xmlPullParser.getName();
					// Status handling mirrors viewFriends: one next() reaches the status text, and
					// a non-success reply returns a list holding only the reason text.
					if (strNode.equalsIgnoreCase("Status")) {
						do {
							// Descend into current child element;
							xmlPullParser.next();
						} while (eventType == XmlPullParser.TEXT);

						if (!xmlPullParser.getText().equalsIgnoreCase(
								"success")) {

							do {
								eventType = xmlPullParser.next();
							} while (eventType != XmlPullParser.START_TAG);

							if (xmlPullParser.getName().equalsIgnoreCase(
									"reason")) {
								eventType = xmlPullParser.next();
								// reason is xmlPullParser.getText()
							}
							friendsArray.add(xmlPullParser.getText());
							return friendsArray;
						}

					}

					if (strNode.equals("IsMore")) {
						do {
							// Descend into current child element;
							xmlPullParser.next();
						} while (eventType == XmlPullParser.TEXT);

						if (xmlPullParser.getText().equalsIgnoreCase("yes")) {
							friendsArray.add("nextPage");
						} else {
							friendsArray.add("lastPage");
						}
					}
					if (strNode.equals("Invitation")) {
						friendsArray.add(xmlPullParser.getAttributeValue(
								null, "Name"));
						friendsArray.add(xmlPullParser.getAttributeValue(
								null, "Level"));
						friendsArray.add(xmlPullParser.getAttributeValue(
								null, "UserId"));

					}
				}

				eventType = xmlPullParser.next();
			} catch (XmlPullParserException xmlPullExp) {
				xmlPullExp.printStackTrace();
				// Failures become marker strings in the list, as in viewFriends.
				friendsArray.add("XmlPullParserException");
			} catch (IOException ioExp) {
				ioExp.printStackTrace();
				friendsArray.add("IOException");
			} catch (Exception exp) {
				exp.printStackTrace();
				friendsArray.add("Exception");
			}
		}

		return friendsArray;
	}

	/**
	 * 
	 * @param serverResponse
	 * @throws FishesException
	 */
	public static String[] registration(String serverResponse)
			throws FishesException {

		// Unlike login, a successful registration rebuilds user, tank and fish state but not the
		// item lists, and it does not call CoreConstants.refresh first.
		String[] results = new String[2];
		try {
			SAXBuilder builder = newBuilder();

			serverResponse = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(serverResponse);
			Element e = builder.build(r).getRootElement();
			results[0] = e.getChild("Status").getValue();
			results[1] = e.getChild("Reason").getValue();
			if (results[0].equals("success")) {

				// parseUserInfo creates a USERINFO if none exists yet, so a first registration can
				// still compute offline time before this assignment.
				CoreConstants.USERINFO = parseUserInfo(e.getChild("UserInfo"));
				CoreConstants.TANKINFO = parseTankInfo(e.getChild("UserTank"));
				CoreConstants.USERFISHLIST = extractFishList(e
						.getChild("UserFish"));

			}

		} catch (JDOMException je) {
			throw new FishesException(je.getMessage());
		} catch (Exception e) {
			throw new FishesException(e.getMessage());
		}

		return results;
	}

	private static UserInfo parseUserInfo(Element e) throws FishesException {
		// Builds a new UserInfo but also writes to the one currently in CoreConstants: it resets
		// that object's play time and the sea cash delta, so the call has side effects even if the
		// result were discarded.
		UserInfo user = new UserInfo();
		user.setId(Long.parseLong(e.getChild("UserId").getValue()));
		user.setName(e.getChild("Name").getValue());
		if (CoreConstants.USERINFO == null){
			CoreConstants.USERINFO = new UserInfo();
		}

		// Offline time is TotalMinutes minus locally played minutes, e.g. 200 - 15 = 185. A
		// missing child raises a NullPointerException, which the callers turn into a
		// FishesException.
		user.setOffLineTime(Integer.parseInt(e.getChild("TotalMinutes")
				.getValue())
				- CoreConstants.USERINFO.getGamePlayTime());
		CoreConstants.USERINFO.setGamePlayTime(0);
		user.setCoins(Integer.parseInt(e.getChild("Coins").getValue()));
		user.setSeaCash(Integer.parseInt(e.getChild("SeaCoins").getValue()));
		CoreConstants.SYNCDATA.setSeaCashDelta(0);
		user.setLevel(Long.parseLong(e.getChild("Level").getValue()));
		user.setExpereince(Integer.parseInt(e.getChild("Experience").getValue()));

		return user;
	}

	/**
	 * parses the user's tank from its TankBO child
	 * 
	 * @param e
	 *            element that holds xml
	 * @return
	 */
	private static TankInfo parseTankInfo(Element e) {
		// Every numeric child is required: getChildText returns null for an absent child, and
		// Integer.parseInt(null) throws a NumberFormatException. Fed and cleaned times are stored
		// exactly as received, without the plus one that login's quick refresh applies.
		Element child = e.getChild("TankBO");
		TankInfo tank = new TankInfo();
		tank.setId(Integer.parseInt(child.getChildText("Id")));
		tank.setName(child.getChildText("Name"));
		tank.setCapacity(Integer.parseInt(child.getChildText("Capacity")));
		tank.setRequiredCoins(Integer.parseInt(child.getChildText("ReqCoins")));
		tank.setRequiredLevel(Integer.parseInt(child.getChildText("ReqLevel")));
		tank.setRequiredSeaPoints(Integer.parseInt(child
				.getChildText("ReqSeaCoins")));
		tank.setSellingPrice(Integer.parseInt(child
				.getChildText("SellingPrice")));
		tank.setLuck(Integer.parseInt(child.getChildText("Luck")));
		tank.setLastFishFedTime(Integer.parseInt(child
				.getChildText("LastFedTime")));
		tank.setLastTankCleanedTime(Integer.parseInt(child
				.getChildText("LastCleanedTime")));

		// CleanBy and FeedBy are optional; when absent, the tank keeps its default values for
		// them.
		if (child.getChildText("CleanBy") != null)
			tank.setCleanedBy(child.getChildText("CleanBy"));

		if (child.getChildText("FeedBy") != null)
			tank.setFedBy(child.getChildText("FeedBy"));
		return tank;
	}

	/**
	 * parses the XML and returns the list of fishes
	 * 
	 * @param e
	 *            the element to parse
	 * @return
	 */
	private static List<FishInfo> extractFishList(Element e)
			throws FishesException {
		Element elem = null;

		// Each child of the element is read as one fish, so an element without children gives an
		// empty list.
		List<FishInfo> fishList = new ArrayList<FishInfo>();
		List<?> elements = e.getChildren();
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				try {
					elem = (Element) elements.get(i);

					FishInfo fish = new FishInfo();
					fish.setId(Integer.parseInt(elem.getChild("Id").getValue()));
					fish.setSerialId(Integer.parseInt((elem.getChild("SerialId")
							.getValue())));
					// check for the larger serial id, if larger, update the
					// SERIAL_ID
					if (fish.getSerialId() >= CoreConstants.SERIAL_ID) {
						// SERIAL_ID ends at the largest serial seen, e.g. with SERIAL_ID 5 and
						// fish serials 3, 8 and 6 it becomes 8; an equal serial just reassigns the
						// same value.
						CoreConstants.SERIAL_ID = fish.getSerialId();
					}

					fish.setName(elem.getChild("Name").getValue());
					fish.setRequiredCoins(Integer.parseInt((elem
							.getChild("ReqCoins").getValue())));
					fish.setRequiredSeaPoints(Integer.parseInt((elem
							.getChild("ReqSeaCoins").getValue())));
					fish.setRequiredLevel(Integer.parseInt((elem
							.getChild("ReqLevel").getValue())));

					fish.setOperation(Integer.parseInt((elem.getChild(
							"OperationType").getValue())));

					fish.setExperienceGained(Integer.parseInt((elem
							.getChild("ExperienceGained").getValue())));
					fish.setSellingPrice(Integer.parseInt((elem.getChild(
							"SellingPrice").getValue())));
					fish.setLuck(Integer.parseInt(elem.getChild("Luck")
							.getValue()));
					fish.setMatureTime(Integer
							.parseInt(elem.getChild("MaturityTimeInterval")
									.getValue()));
					fish.setHungerTime(Integer.parseInt(elem.getChild(
							"HungerCounter").getValue()));
					fish.setHungerTimeInterval(Integer.parseInt(elem.getChild(
							"HungerTimeInterval").getValue()));

					fish.setAgeTimeCounter(Integer.parseInt(elem.getChild(
							"AgeCounter").getValue()));
					// For hunger Status
					fish.setHungry(Boolean.parseBoolean(elem.getChild(
							"HungerStatus").getValue()));

					// Gender is optional: an absent element gives 0, while any other absent child
					// raises a NullPointerException.
					fish.setGender(elem.getChild("Gender") == null ? 0 : Integer
							.parseInt(elem.getChild("Gender").getValue()));

					fish.setItemType(Integer.parseInt(elem.getChild("Type")
							.getValue()));
					fish.setSubItemType(Integer.parseInt(elem.getChild(
							"SubItemType").getValue()));

					fish.setSubItemTypeName(elem.getChild("SubItemTypeName")
							.getValue());

					fishList.add(fish);
				} catch (NullPointerException np) {
					// One bad fish aborts the whole list: the error is rethrown as a
					// FishesException and no list is returned.
					throw new FishesException("Null Pinter Exception - "
							+ np.getMessage());
				} catch (Exception e1) {
					throw new FishesException(e1.getMessage());
				}
			}
		}
		return fishList;
	}

	/**
	 * parses the XML and returns the list of items in tank
	 * 
	 * @param e
	 *            the element to parse
	 * @return
	 */
	private static List<SubItemsInfo> extractItemsFromList(Element e)
			throws FishesException {
		Element elem = null;

		// Only in-use items that are not type 3 are returned. The rest are appended to
		// CoreConstants lists, which this method does not clear.
		List<SubItemsInfo> itemsList = new ArrayList<SubItemsInfo>();
		List<?> elements = e.getChildren();
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				try {
					elem = (Element) elements.get(i);

					SubItemsInfo item = new SubItemsInfo();
					item.setId(Integer.parseInt(elem.getChild("Id").getValue()));

					item.setInUse(Boolean.parseBoolean(elem.getChild("InUse")
							.getValue()));
					item.setSerialId(Integer.parseInt((elem.getChild("SerialId")
							.getValue())));
					// check for the larger serial id, if larger, update the
					// SERIAL_ID
					if (item.getSerialId() >= CoreConstants.SERIAL_ID) {
						// SERIAL_ID is shared with extractFishList. Login parses fish first and
						// items after, so the field ends at the largest serial among both.
						CoreConstants.SERIAL_ID = item.getSerialId();
					}
					item.setName(elem.getChild("Name").getValue());
					item.setRequiredCoins(Integer.parseInt((elem
							.getChild("ReqCoins").getValue())));
					item.setRequiredSeaPoints(Integer.parseInt((elem
							.getChild("ReqSeaCoins").getValue())));
					item.setRequiredLevel(Integer.parseInt((elem
							.getChild("ReqLevel").getValue())));

					item.setExpGained(Integer.parseInt((elem.getChild(
							"ExperienceGained").getValue())));
					item.setSellingPrice(Integer.parseInt((elem.getChild(
							"SellingPrice").getValue())));
					item.setLuck(Integer.parseInt(elem.getChild("Luck")
							.getValue()));
					item.setOperation(Integer.parseInt((elem.getChild(
							"OperationType").getValue())));

					item.setPosX(Float
							.parseFloat((elem.getChild("Xvalue").getValue())));
					item.setPosY(Float
							.parseFloat((elem.getChild("Yvalue").getValue())));

					item.setCurrentPostion(Integer.parseInt(elem.getChild(
							"CurrentPosition").getValue()));

					item.setMaxUsage(Integer.parseInt(elem.getChild(
							"MaxUsageTime").getValue()));

					item.setItemAgeTimeCounter(Integer.parseInt(elem.getChild(
							"AgeCounter").getValue()));

					int type = Integer.parseInt(elem.getChild("Type")
							.getValue());
					int subItemType = Integer.parseInt(elem.getChild(
							"SubItemType").getValue());

					item.setItemType(type);
					item.setSubItemType(subItemType);

					// Items are routed as follows. Type 3 goes to USERFEATUREDLIST whether in use
					// or not. An in-use item of any other type is returned and adds its luck to
					// the tank. An unused item that is not type 3 goes to INVENTORYLIST.
					if (item.isInUse() || item.getItemType() == 3) {
						// feature items type list population
						if (item.getItemType() == 3) {
							CoreConstants.USERFEATUREDLIST.add(item);
						} else {
							itemsList.add(item);

							// Luck accumulates on the current TANKINFO, e.g. tank luck 10 plus an
							// in-use item with luck 5 gives 15. TANKINFO must already be set, or
							// the resulting exception aborts the list.
							CoreConstants.TANKINFO.setLuck(CoreConstants.TANKINFO
									.getLuck() + item.getLuck());
						}
					} else {
						CoreConstants.INVENTORYLIST.add(item);
					}
				} catch (NullPointerException np) {
					throw new FishesException("Null Pinter Exception - "
							+ np.getMessage());
				} catch (Exception e1) {
					throw new FishesException(e1.getMessage());
				}
			}
		}
		return itemsList;
	}

	public static String getSyncResponse(String serverResponse)
			throws FishesException {

		// Returns the status text. On success, the server's seaPoints becomes the user's sea cash
		// and the pending delta is cleared. USERINFO must exist, otherwise the
		// NullPointerException is wrapped in a FishesException.
		String result = "";
		try {
			SAXBuilder builder = newBuilder();

			serverResponse = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(serverResponse);
			Element e = builder.build(r).getRootElement();
			result = e.getChild("status").getValue();
			if (result.equals("success")) {
				CoreConstants.USERINFO.setSeaCash(Integer.parseInt(e.getChild(
						"seaPoints").getValue()));
				CoreConstants.SYNCDATA.setSeaCashDelta(0);
			}
		} catch (JDOMException je) {
			throw new FishesException(je.getMessage());
		} catch (Exception e) {
			throw new FishesException(e.getMessage());
		}

		return result;
	}

	public static String[] getAliasChangeResponse(String serverResponse)
			throws FishesException {
		// Status and reason, with lowercase names, go into slots 0 and 1; no shared state changes.
		String[] results = new String[2];
		try {
			SAXBuilder builder = newBuilder();

			serverResponse = serverResponse.replaceAll("\t", "");
			StringReader r = new StringReader(serverResponse);
			Element e = builder.build(r).getRootElement();
			results[0] = e.getChild("status").getValue();
			results[1] = e.getChild("reason").getValue();
		} catch (JDOMException je) {
			throw new FishesException(je.getMessage());
		} catch (Exception e) {
			throw new FishesException(e.getMessage());
		}
		return results;
	}

	/**
	 * Returns success, or the server's reason when the status is anything else. Errors are not
	 * wrapped here: JDOMException, NullPointerException and helper FishesExceptions reach the
	 * caller as thrown.
	 */
	public static String viewFriendsTankParser(String strServerResponce)throws JDOMException,Exception{
		
		String[] status = new String[2];

		SAXBuilder builder = newBuilder();
		strServerResponce = strServerResponce.replaceAll("\t", "");
		StringReader r = new StringReader(strServerResponce);
		Element e = builder.build(r).getRootElement();
		status[0] = e.getChild("Status").getValue();
		status[1] = e.getChild("Reason").getValue();		
		if (status[0].equals("success")) {
			
			// parseViewFriendInfo must run first: it replaces CoreConstants.FRIENDTANKINFO with a
			// new object, and the three calls after it write tank details, fish and items into
			// that object.
			CoreConstants.FRIENDTANKINFO = parseViewFriendInfo(e.getChild("UserInfo"));
			parseFriendsTankInfo(e.getChild("UserTank"));
			parseAndInitializeFriendsFishList(e.getChild("UserFish"));
			parseSubItemsAndinitializeLists(e.getChild("UserStoreItems"));
			return  status[0];
			
		} else {
			
		  // error message
			return  status[1];
		}		
	}
	
	 private static FriendTankInfo parseViewFriendInfo(Element e)throws FishesException{
		
		// Only identity and progress fields are read. TotalMinutes is stored as the friend's
		// offline time without the local play-time subtraction that parseUserInfo applies.
		FriendTankInfo objFrndTankInfo = new FriendTankInfo();
		objFrndTankInfo.setId(Integer.parseInt(e.getChild("UserId").getValue()));
		objFrndTankInfo.setName(e.getChild("Name").getValue());
		objFrndTankInfo.setLevel(Integer.parseInt(e.getChild("Level").getValue()));
		objFrndTankInfo.setXp(Integer.parseInt(e.getChild("Experience").getValue()));
		objFrndTankInfo.setOfflineTime(Integer.parseInt(e.getChild("TotalMinutes").getValue()));
		return objFrndTankInfo;
	}
	
	 private static void parseFriendsTankInfo(Element e){
		
		// Writes into the FRIENDTANKINFO that parseViewFriendInfo created; the tank's Luck is
		// stored as its satisfaction.
		Element child = e.getChild("TankBO");
		
		CoreConstants.FRIENDTANKINFO.setTankCapacity(Integer.parseInt(child.getChildText("Capacity")));	
		CoreConstants.FRIENDTANKINFO.setSatisfaction(Integer.parseInt(child
				.getChildText("Luck")));
		    // Boolean.parseBoolean treats a missing or non-true IsFeed or IsClean as false. The
		    // matching time is read only when the flag is true and is stored plus one, e.g.
		    // LastFedTime 7 becomes 8.
		    CoreConstants.FRIENDTANKINFO.setFed(Boolean.parseBoolean(child
				.getChildText("IsFeed")));
			CoreConstants.FRIENDTANKINFO.setCleaned(Boolean.parseBoolean(child
				.getChildText("IsClean")));
			if(CoreConstants.FRIENDTANKINFO.isFed()){
				CoreConstants.FRIENDTANKINFO.setLastFishFedTime(Integer.parseInt(child.getChildText("LastFedTime"))+1);
			}
			if(CoreConstants.FRIENDTANKINFO.isCleaned()){
					CoreConstants.FRIENDTANKINFO.setLastTankCleaningTime(Integer.parseInt(child.getChildText("LastCleanedTime"))+1);
			}
		
		CoreConstants.FRIENDTANKINFO.setLikeCount(Integer.parseInt(child
				.getChildText("LikeCount")));		
		String likeStatus = child.getChildText("UserLikeStatus");
		// An empty UserLikeStatus is stored as UnLike.
		if(likeStatus.equalsIgnoreCase("")){
			likeStatus ="UnLike";
			System.out.println("USER LIKE STATUS:Empty");
		}
		CoreConstants.FRIENDTANKINFO.setUserLikeStatus(likeStatus);
	}
	
	 private static void parseAndInitializeFriendsFishList(Element e)throws FishesException{

		Element elem = null;

		// The friend's fish list is cleared first, so it holds only the fish from this reply.
		// Fewer fields are read than in extractFishList, and SERIAL_ID is not touched.
		CoreConstants.FRIENDTANKINFO.getFishListFriendTank().clear();
		List<?> elements = e.getChildren();
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				try {
					elem = (Element) elements.get(i);
					FishInfo fish = new FishInfo();

					fish.setId(Integer.parseInt(elem.getChild("Id").getValue()));
					fish.setSerialId(Integer.parseInt((elem.getChild("SerialId").getValue())));
					fish.setName(elem.getChild("Name").getValue());
					fish.setMatureTime(Integer.parseInt(elem.getChild("MaturityTimeInterval").getValue()));
					fish.setHungerTimeInterval(Integer.parseInt(elem.getChild("HungerTimeInterval").getValue()));
					fish.setAgeTimeCounter(Integer.parseInt(elem.getChild("AgeCounter").getValue()));
					fish.setHungerTime(Integer.parseInt(elem.getChild("HungerCounter").getValue()));

					CoreConstants.FRIENDTANKINFO.getFishListFriendTank().add(fish);
				} 
				catch (NullPointerException np) {
					throw new FishesException("Null Pinter Exception - "
							+ np.getMessage());
				} catch (Exception e1) {
					throw new FishesException(e1.getMessage());
				}
			}
		}
		
	}
	
	 private static void parseSubItemsAndinitializeLists(Element e)throws FishesException{
		Element elem = null;

		// The list is cleared first so it reflects only this reply; an item not in use is skipped
		// after its Id and InUse are read.
		CoreConstants.FRIENDTANKINFO.getSubItemListFriendTank().clear();
		List<?> elements = e.getChildren();
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				try {
					elem = (Element) elements.get(i);
					SubItemsInfo item = new SubItemsInfo();

					item.setId(Integer.parseInt(elem.getChild("Id").getValue()));
					item.setInUse(Boolean.parseBoolean(elem.getChild("InUse").getValue()));

					if (item.isInUse()) {

						item.setInUse(true);
						item.setSerialId(Integer.parseInt((elem.getChild("SerialId").getValue())));
						item.setName(elem.getChild("Name").getValue());
						// Both flags start false on the FRIENDTANKINFO made for this reply; any
						// in-use Feeder or Cleaner sets its flag, whatever item follows.
						if (item.getName().equalsIgnoreCase("Feeder")) {
							CoreConstants.FRIENDTANKINFO.setFeederActive(true);
						}

						if (item.getName().equalsIgnoreCase("Cleaner")) {
							CoreConstants.FRIENDTANKINFO.setCleanerActive(true);
						}

						item.setPosX(Float.parseFloat((elem.getChild("Xvalue").getValue())));
						item.setPosY(Float.parseFloat((elem.getChild("Yvalue").getValue())));
						item.setCurrentPostion(Integer.parseInt(elem.getChild("CurrentPosition").getValue()));

						int type = Integer.parseInt(elem.getChild("Type").getValue());
						int subItemType = Integer.parseInt(elem.getChild("SubItemType").getValue());

						// Type 1 with sub type 10 or 11 records the item id as the tank's
						// background or gravel; other in-use items are only added to the list.
						if (type == 1 && subItemType == 10) {
							CoreConstants.FRIENDTANKINFO.setBackgroundID(item.getId());
						} else if (type == 1 && subItemType == 11) {
							CoreConstants.FRIENDTANKINFO.setGravelID(item.getId());
						}
						item.setItemType(type);
						item.setSubItemType(subItemType);

						CoreConstants.FRIENDTANKINFO.getSubItemListFriendTank().add(item);
					}				

				} 
				catch (NullPointerException np) {
					throw new FishesException("Null Pinter Exception - "
							+ np.getMessage());
				}
				catch (Exception e1) {
					throw new FishesException(e1.getMessage());
				}
			}
		}
	
	}
	
	
	// parses the tank list; returns null on any parse error

  public static List<TankInfo> loadORupdateTankParser(String serverResponse)throws FishesException{
	  
	  // Unlike the JDOM-based methods, this one does not remove tab characters. Only start tags
	  // named Tank are read; all other events are stepped over.
	  List<TankInfo> tankList = new ArrayList<TankInfo>();
	  try
      {
              XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
              factory.setNamespaceAware(true);
              xmlPullParser = factory.newPullParser();
              
  xmlPullParser.setInput(new StringReader(serverResponse));
      } catch (Exception ex)
      {
              ex.printStackTrace();
          
      }
      int eventType = -1;
      
      while (eventType != XmlPullParser.END_DOCUMENT)
      {
              
              try
              {
                      if (eventType == XmlPullParser.START_TAG)
                      {
                              
                              
                              if (xmlPullParser.getName().equals("Tank"))
                              {
                            	  TankInfo tank = new TankInfo();
                            	  // All numeric attributes are required: a missing one gives null,
                            	  // and Integer.parseInt then throws, which ends the whole call
                            	  // with null.
                            	  tank.setId(Integer.parseInt(xmlPullParser.getAttributeValue(null,"id")));
                            	  tank.setName(xmlPullParser.getAttributeValue(null,"name"));
                            	  tank.setCapacity(Integer.parseInt(xmlPullParser.getAttributeValue(null,"capacity")));
                            	  tank.setRequiredCoins(Integer.parseInt(xmlPullParser.getAttributeValue(null,"requiredCoins")));
                            	  tank.setRequiredLevel(Integer.parseInt(xmlPullParser.getAttributeValue(null,"requiredLevel")));
                            	  tank.setRequiredSeaPoints(Integer.parseInt(xmlPullParser.getAttributeValue(null,"requiredSeaPoints")));
                            	  tank.setRequiredSatisfaction(Integer.parseInt(xmlPullParser.getAttributeValue(null,"requiredSatisfaction")));
                            	  
                            	  // Only the value 1 marks the tank active; 0 or any other number
                            	  // leaves it inactive.
                            	  int isActiveValue = Integer.parseInt(xmlPullParser.getAttributeValue(null,"isActive"));
                            	  
                            	  if(isActiveValue ==1)
                            		  tank.setActive(true);
                            	  else
                            		  tank.setActive(false);
                            	  tank.setVersion(Integer.parseInt(xmlPullParser.getAttributeValue(null,"version")));
                            	  
                            	  tankList.add(tank);
                              }
                              
                      }
                      
                 
                      eventType = xmlPullParser.next();
              } catch (XmlPullParserException xmlPullExp)
              {
                      xmlPullExp.printStackTrace();
                      return null;
              } catch (IOException ioExp)
              {
                      ioExp.printStackTrace();
                      return null;
              } catch (Exception exp)
              {
                      exp.printStackTrace();
                      return null;
              }
      }
	  
	  	return  tankList;
  }
  
  	/**
  	 * Marks tanks in CoreConstants.TANK_LIST as bought from the Tank elements of the reply,
  	 * updating their fish count, name and capacity. Returns false on any parse or conversion
  	 * error; tanks updated before the error stay updated.
  	 */
  	public static boolean isBoughtTankParser(String serverResponse)throws FishesException{
	  
	  	try
        {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xmlPullParser = factory.newPullParser();
                
    xmlPullParser.setInput(new StringReader(serverResponse));
        } catch (Exception ex)
        {
                ex.printStackTrace();
            
        }
        int eventType = -1;
        
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
                
                try
                {
                        if (eventType == XmlPullParser.START_TAG)
                        {
                                
                                
                                if (xmlPullParser.getName().equals("Tank"))
                                {
                              	  int boughtTankId=Integer.parseInt(xmlPullParser.getAttributeValue(null,"id"));
                              	  int fishCount = Integer.parseInt(xmlPullParser.getAttributeValue(null,"totalFish"));
                              	  String tankName = xmlPullParser.getAttributeValue(null,"name");
                              	  String tankCapacity = xmlPullParser.getAttributeValue(null,"capacity");
                              	// Linear search by id: the first matching tank is updated and the
                              	// search stops. An id with no entry in TANK_LIST changes nothing
                              	// and is not an error.
                              	for(int i = 0; i< CoreConstants.TANK_LIST.size();i++){
                              		
                              		if(CoreConstants.TANK_LIST.get(i).getId() == boughtTankId){
                              			CoreConstants.TANK_LIST.get(i).setBought(true);
                              			CoreConstants.TANK_LIST.get(i).setCurrentFishCount(fishCount);
                              			CoreConstants.TANK_LIST.get(i).setName(tankName);
                              			// A missing or non-numeric capacity throws here, and the
                              			// method then returns false.
                              			CoreConstants.TANK_LIST.get(i).setCapacity(Integer.valueOf(tankCapacity));
                              			break;
                              		}
                              	}
                                   
                                }
                                
                        }
                        
                   
                        eventType = xmlPullParser.next();
                } catch (XmlPullParserException xmlPullExp)
                {
                        xmlPullExp.printStackTrace();
                        return false;
                } catch (IOException ioExp)
                {
                        ioExp.printStackTrace();
                        return false;
                } catch (Exception exp)
                {
                        exp.printStackTrace();
                        return false;
                }
        }
	  
	  return  true;
}
  	// parsing function for news and messages
  	@SuppressWarnings("unchecked")
  	public static List<NewsInfo> newsAndMessagesParser(String serverResponse)throws JDOMException, IOException{
  	
	  List<NewsInfo> listNewsInfo = new ArrayList<NewsInfo>();
	  String[] results = new String[2];

		SAXBuilder builder = newBuilder();

		serverResponse = serverResponse.replaceAll("\t", "");
		StringReader r = new StringReader(serverResponse);
		Document doc = builder.build(r);
		
		// Status and reason sit under the newsUpdates child of the root, not on the root itself as
		// in the other replies.
		Element newsUpdates = doc.getRootElement().getChild("newsUpdates");
		results[0]=  newsUpdates.getChild("status").getValue();		
		results[1] = newsUpdates.getChild("reason").getValue();
		
		// A non-success reply yields a one-item list whose only field set is the status, so
		// callers can tell failure from an empty news list by checking that status.
		if(!(results[0].equalsIgnoreCase("success"))){
			
			NewsInfo newsInfo = new NewsInfo();
			newsInfo.setStatus(results[0]);
			listNewsInfo.add(newsInfo);
			
			return listNewsInfo;
		}
		else{
			Element newsList =   newsUpdates.getChild("newsList");
			// Each child of newsList becomes one NewsInfo. Every field read is required, and a
			// missing one ends the call with an unchecked NullPointerException, since this method
			// has no catch.
			List<?> elements = newsList.getChildren();
			
			if (elements != null) {
				for (int i = 0; i < elements.size(); i++) {

					NewsInfo newsInfo = new NewsInfo();
					
					Element elem = (Element) elements.get(i);
					
					int newsId = Integer.parseInt(elem.getChild("newsId").getValue());
					int userId = Integer.parseInt(elem.getChild("userId").getValue());
					String event = elem.getChild("event").getValue();
					String newsText = elem.getChild("newsText").getValue();
					// The time is kept as raw text, not converted.
					String strTime = (elem.getChild("time").getValue());
					int initiatorId = Integer.parseInt(elem.getChild("initiatorId").getValue());
					String initiatorName = elem.getChild("initiatorName").getValue();
					int type = Integer.parseInt(elem.getChild("type").getValue());
					
					// Now fill the objects
					newsInfo.setNewsId(newsId);
					newsInfo.setUserId(userId);
					newsInfo.setEvent(event);
					newsInfo.setNewsText(newsText);
					newsInfo.setStrTime(strTime);
					
					newsInfo.setInitiatorId(initiatorId);
					newsInfo.setInitiatorName(initiatorName);
					
					newsInfo.setType(type);
					// Each entry also carries the reply's overall status, which equals success on
					// this branch.
					newsInfo.setStatus(results[0]);
					listNewsInfo.add(newsInfo);
					
				}

				return listNewsInfo;
			}
			else{
				
				return listNewsInfo;
			}
		}
   }

}
