/*
 * Robolectric tests that feed hand-written XML replies to XMLResponseParser and GiftInfo and check
 * the shared static state in CoreConstants that they leave behind. Before each test, setUp resets
 * that state and installs fresh user, tank and application info, because the parsers read and
 * write these fields. TANK, FISH, USER and item() build the reply fragments the tests share.
 */
package com.melviren.rpg.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melviren.rpg.bo.ApplicationInfo;
import com.melviren.rpg.bo.GiftInfo;
import com.melviren.rpg.bo.SyncInfo;
import com.melviren.rpg.bo.TankInfo;
import com.melviren.rpg.bo.UserInfo;
import com.melviren.rpg.utils.CoreConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XMLResponseParserTest {
	private static final String TANK = "<UserTank><TankBO><Id>1</Id><Name>Home</Name><Capacity>10</Capacity><ReqCoins>0</ReqCoins>"
			+ "<ReqLevel>0</ReqLevel><ReqSeaCoins>0</ReqSeaCoins><SellingPrice>0</SellingPrice><Luck>2</Luck>"
			+ "<LastFedTime>0</LastFedTime><LastCleanedTime>0</LastCleanedTime></TankBO></UserTank>";
	private static final String FISH = "<UserFish><FishBO><Id>1</Id><SerialId>4</SerialId><Name>Goldie</Name><ReqCoins>100</ReqCoins>"
			+ "<ReqSeaCoins>0</ReqSeaCoins><ReqLevel>1</ReqLevel><OperationType>2</OperationType><ExperienceGained>5</ExperienceGained>"
			+ "<SellingPrice>50</SellingPrice><Luck>1</Luck><MaturityTimeInterval>1440</MaturityTimeInterval><HungerCounter>0</HungerCounter>"
			+ "<HungerTimeInterval>360</HungerTimeInterval><AgeCounter>0</AgeCounter><HungerStatus>true</HungerStatus><Gender>1</Gender>"
			+ "<Type>4</Type><SubItemType>0</SubItemType><SubItemTypeName>Fish</SubItemTypeName></FishBO></UserFish>";
	private static final String USER = "<UserInfo><UserId>1001</UserId><Name>nemo</Name><TotalMinutes>130</TotalMinutes><Coins>500</Coins>"
			+ "<SeaCoins>5</SeaCoins><Level>1</Level><Experience>0</Experience></UserInfo>";

	/**
	 * Builds one store-item element. The type and subType values decide which list login routes
	 * the item to, and inUse and luck decide placed or inventory and the tank's luck, as the
	 * assertions below expect.
	 */
	private static String item(int id, int serial, boolean inUse, int type, int subType, int luck) {
		return "<AmbDecFeaItemsBO><Id>" + id + "</Id><InUse>" + inUse + "</InUse><SerialId>" + serial + "</SerialId><Name>Item" + id
				+ "</Name><ReqCoins>20</ReqCoins><ReqSeaCoins>0</ReqSeaCoins><ReqLevel>1</ReqLevel><ExperienceGained>2</ExperienceGained>"
				+ "<SellingPrice>10</SellingPrice><Luck>" + luck + "</Luck><OperationType>2</OperationType><Xvalue>50.0</Xvalue>"
				+ "<Yvalue>130.0</Yvalue><CurrentPosition>0</CurrentPosition><MaxUsageTime>0</MaxUsageTime><AgeCounter>0</AgeCounter>"
				+ "<Type>" + type + "</Type><SubItemType>" + subType + "</SubItemType></AmbDecFeaItemsBO>";
	}

	@Before
	public void setUp() {
		// Resets the shared static state first, so no list or info parsed by an earlier test leaks
		// into this one.
		CoreConstants.refresh();
		CoreConstants.USERINFO = new UserInfo();
		CoreConstants.USERINFO.setGamePlayTime(30);
		CoreConstants.TANKINFO = new TankInfo();
		CoreConstants.APPLICATION_INFO = new ApplicationInfo();
	}

	@Test
	public void loginWithDataRebuildsUserTankAndRoutesItems() throws Exception {
		// Keeps the sync object from before login, so the test can check that login replaces it.
		SyncInfo pending = CoreConstants.SYNCDATA;
		// The reply has IsDataRequired true and carries a user, a tank, one fish and three items:
		// 101 is placed decor, 102 is unused decor, and 301 is featured.
		String[] result = XMLResponseParser.login("<FishLand><Status>success</Status><Reason>ok</Reason><IsDataRequired>true</IsDataRequired>"
				+ "<AppInfo><IsUpdateAvailable>true</IsUpdateAvailable><Url>market://details?id=x</Url><AlertMessage>Welcome back</AlertMessage></AppInfo>"
				+ USER + TANK + FISH + "<UserStoreItems>" + item(101, 8, true, 2, 1, 3) + item(102, 9, false, 2, 1, 1)
				+ item(301, 6, false, 3, 2, 0) + "</UserStoreItems></FishLand>");

		assertEquals("success", result[0]);
		assertFalse(pending == CoreConstants.SYNCDATA);
		assertEquals("nemo", CoreConstants.USERINFO.getName());
		assertEquals(1, CoreConstants.USERFISHLIST.size());
		// Only the in-use decor item 101 lands in USERITEMSLIST; the unused 102 goes to the
		// inventory and 301 to the featured list.
		assertEquals(1, CoreConstants.USERITEMSLIST.size());
		assertEquals(101, CoreConstants.USERITEMSLIST.get(0).getId());
		// The tank's Luck of 2 plus placed item 101's luck of 3 gives 5; unused item 102's luck of
		// 1 is not added.
		assertEquals("tank luck plus the placed item's", 5, CoreConstants.TANKINFO.getLuck());
		assertEquals(1, CoreConstants.INVENTORYLIST.size());
		assertEquals(102, CoreConstants.INVENTORYLIST.get(0).getId());
		assertEquals(1, CoreConstants.USERFEATUREDLIST.size());
		assertEquals(301, CoreConstants.USERFEATUREDLIST.get(0).getId());
		// The serial ids are 4 for the fish and 8, 9 and 6 for the items, and the expected
		// SERIAL_ID is the largest of them, 9.
		assertEquals(9, CoreConstants.SERIAL_ID);
		assertTrue(CoreConstants.APPLICATION_INFO.isUpdateAvailable());
		assertEquals("Welcome back", CoreConstants.APPLICATION_INFO.getMessage());
	}

	@Test
	public void aLoginWithoutDataGivesAFreshUserTheBonusOnZeroCoins() throws Exception {
		// Here the user block has no Coins or Level. The expected coins equal DailyGiftCoins (50)
		// and the level stays 0. The expected tank luck of 0 shows the TANK fragment's Luck of 2
		// is not applied on this path.
		XMLResponseParser.login("<FishLand><Status>success</Status><Reason>ok</Reason><IsDataRequired>false</IsDataRequired>"
				+ "<UserInfo><TotalMinutes>130</TotalMinutes><SeaCoins>5</SeaCoins><DailyGiftCoins>50</DailyGiftCoins></UserInfo>" + TANK + "</FishLand>");

		assertEquals(50, CoreConstants.USERINFO.getCoins());
		assertEquals(0, CoreConstants.USERINFO.getLevel());
		assertEquals(0, CoreConstants.TANKINFO.getLuck());
		// copy() must carry the capacity across unchanged.
		assertEquals(CoreConstants.TANKINFO.copy().getCapacity(), CoreConstants.TANKINFO.getCapacity());
	}

	@Test
	public void aFriendsFeederAndCleanerStayActiveWhateverItemFollowsThem() throws Exception {
		// The friend's reply holds a feeder and a cleaner as featured items (type 3, sub types 1
		// and 2), followed by a decor item. Both flags must still be true after that later item is
		// parsed.
		String status = XMLResponseParser.viewFriendsTankParser("<FishLand><Status>success</Status><Reason>ok</Reason>"
				+ "<UserInfo><UserId>7</UserId><Name>coral</Name><Level>2</Level><Experience>10</Experience><TotalMinutes>5</TotalMinutes></UserInfo>"
				+ "<UserTank><TankBO><Capacity>10</Capacity><Luck>2</Luck><IsFeed>false</IsFeed><IsClean>false</IsClean><LikeCount>0</LikeCount>"
				+ "<UserLikeStatus>Like</UserLikeStatus></TankBO></UserTank><UserFish/><UserStoreItems>"
				+ item(301, 6, true, 3, 1, 0).replace("Item301", "Feeder") + item(302, 7, true, 3, 2, 0).replace("Item302", "Cleaner")
				+ item(101, 8, true, 2, 1, 3) + "</UserStoreItems></FishLand>");

		assertEquals("success", status);
		assertTrue(CoreConstants.FRIENDTANKINFO.isFeederActive());
		assertTrue(CoreConstants.FRIENDTANKINFO.isCleanerActive());
	}

	@Test
	public void aGiftReplyWithNoGiftsIsDoneAndAFailureReplyIsNot() {
		// downloadAssets needs a parent context, here Robolectric's application.
		GiftInfo.setParentContext(RuntimeEnvironment.getApplication());

		// A success reply with IsMore "no" and no gifts counts as done (true); a failure status
		// gives false.
		assertTrue(new GiftInfo().downloadAssets("<FishLand><Status>success</Status><IsMore>no</IsMore></FishLand>", null));
		assertFalse(new GiftInfo().downloadAssets("<FishLand><Status>failure</Status><reason>no such user</reason></FishLand>", null));
	}
}
