/*
 * Checks Methods' level rules, with every test starting from a fresh level-1 user and a cleared
 * level-up flag. getUserLevel reads, and as the last test shows can set, static state in
 * CoreConstants.
 */
package com.zenlenix.fishes.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melviren.rpg.bo.SyncInfo;
import com.melviren.rpg.bo.UserInfo;
import com.melviren.rpg.utils.CoreConstants;

import org.junit.Before;
import org.junit.Test;

/** The level rules against CoreConstants' tables: 5 levels of 50 xp, 10 of 100, 15 of 200. */
public class MethodsTest {

	/**
	 * The state is static, so without this reset a level or flag set by one test would carry into
	 * the next.
	 */
	@Before
	public void setUp() {
		CoreConstants.USERINFO = new UserInfo();
		CoreConstants.USERINFO.setLevel(1);
		CoreConstants.SYNCDATA = new SyncInfo();
		CoreConstants.SHOW_LEVEL_UP = false;
	}

	@Test
	public void levelsFollowTheBandsOfTheTable() {
		assertEquals(1, Methods.getUserLevel(1));
		assertEquals(1, Methods.getUserLevel(50));
		assertEquals(2, Methods.getUserLevel(51));
		// 5 levels of 50 end at 250 xp; 250 + 10 × 100 = 1250 ends level 15.
		assertEquals(5, Methods.getUserLevel(250));
		assertEquals("the second band's 100 xp a level", 6, Methods.getUserLevel(251));
		assertEquals(6, Methods.getUserLevel(350));
		assertEquals(15, Methods.getUserLevel(1250));
	}

	@Test
	public void levelsPastTheTableGoOnFromItsLastLevel() {
		// 1250 + 15 × 200 = 4250 ends the table at level 30.
		assertEquals(30, Methods.getUserLevel(4250));
		assertEquals("one point past the table's total, as one past a level's within it", 31, Methods.getUserLevel(4251));
		// Past the table, levels keep the last band's 200 xp: 4251 to 4450 is level 31.
		assertEquals(31, Methods.getUserLevel(4450));
		assertEquals(32, Methods.getUserLevel(4650));
	}

	@Test
	public void theExperienceForTheNextLevelReachesIt() {
		for (int xp : new int[] { 0, 30, 50, 249, 251, 1000, 4000 }) {
			CoreConstants.USERINFO.setExpereince(xp);
			long level = Methods.getUserLevel(xp);
			CoreConstants.USERINFO.setLevel(level);
			long needed = Methods.getReqExpForNextLevel(level);
			// needed is counted from the current xp, so one point short stays on the level.
			assertEquals("from " + xp + " xp", level, Methods.getUserLevel(xp + needed - 1));
			assertEquals("from " + xp + " xp", level + 1, Methods.getUserLevel(xp + needed));
		}
	}

	@Test
	public void reachingAnOddLevelGivesNoSeaCashAndStayingGivesNoLevelUp() {
		CoreConstants.USERINFO.setSeaCash(5);
		CoreConstants.USERINFO.setLevel(2);

		// 60 xp is still level 2, the level already held.
		Methods.getUserLevel(60);
		assertFalse(CoreConstants.SHOW_LEVEL_UP);

		// 110 = 50 + 50 + 10, so level 3.
		assertEquals(3, Methods.getUserLevel(110));
		assertTrue(CoreConstants.SHOW_LEVEL_UP);
		assertEquals(5, CoreConstants.USERINFO.getSeaCash());
	}
}
