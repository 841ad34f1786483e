/*
 * Static getters that take no input and read no state, each returning either
 * CoreConstants.Ads.BASIC or CoreConstants.Ads.NONE. Changing where a level applies means editing
 * the single return in the matching getter.
 */
package com.melviren.rpg.bl;

import com.melviren.rpg.utils.CoreConstants;

public class AdsConfiguration {

	public static int getDashBoardConfig() {
		return CoreConstants.Ads.BASIC;
		}
	
	public static int getJobsConfig() {
		return CoreConstants.Ads.BASIC;
	}
	
	public static int getWeaponsConfig() {
		return CoreConstants.Ads.BASIC;
	}
	
	public static int getFightConfig() {
		return CoreConstants.Ads.BASIC;
	}
	
	public static int getPropertiesConfig() {
		return CoreConstants.Ads.BASIC;
	}
	
	public static int getHitlistConfig() {
		return CoreConstants.Ads.BASIC;
	}
	
	public static int getInvitationsConfig() {
		return CoreConstants.Ads.BASIC;
	}
	
	/**
	 * From here the gang, godfather, doctor, bank, options, recruit, upgrade and post-message
	 * getters return NONE. The news, leaderboard, wall and shout-out getters return BASIC, except
	 * getShoutOutMessageConfig.
	 */
	public static int getMyGangConfig() {
		return CoreConstants.Ads.NONE;
	}
	
	public static int getGodfatherConfig() {
		return CoreConstants.Ads.NONE;
	}
	
	
	public static int getDoctorConfig() {
		return CoreConstants.Ads.NONE;
	}
	
	
	public static int getBankConfig() {
		return CoreConstants.Ads.NONE;
	}
	
	public static int getNewsConfig() {
		return CoreConstants.Ads.BASIC;
	}
	
	public static int getLeaderBoardConfig() {
		return CoreConstants.Ads.BASIC;
	}
	
	public static int getOptionsConfig() {
		return CoreConstants.Ads.NONE;
	}
	public static int getRecruitConfig() {
		return CoreConstants.Ads.NONE;
	}
	public static int getUpgradeSPConfig() {
		return CoreConstants.Ads.NONE;
	}
	public static int getPostMessageConfig() {
		return CoreConstants.Ads.NONE;
	}
	public static int getMyWallConfig() {
		return CoreConstants.Ads.BASIC;
	}
	public static int getShoutOutConfig() {
		return CoreConstants.Ads.BASIC;
	}
	public static int getShoutOutMessageConfig() {
		return CoreConstants.Ads.NONE;
	}
}
