/*
 * Holds what is known about one friend's tank and sends the requests a player makes there: viewing
 * it, helping it, and liking or unliking it. Each request builds a parameter map with the device
 * identifier and verification key from CoreConstants and passes it to
 * ConnectionManager.sendRequest. friendTankInfo runs the view request, which leaves the reply in
 * strServerResponce, then hands that reply to XMLResponseParser. The help and like calls read the
 * friend's name, tank id and like status from the shared CoreConstants.FRIENDTANKINFO object
 * rather than from the instance they are called on, and report plain "success" or "failure"
 * strings.
 */
package com.melviren.rpg.bo;

import com.melviren.rpg.bl.ConnectionManager;
import com.melviren.rpg.bl.XMLResponseParser;
import com.melviren.rpg.exception.FishesException;
import com.melviren.rpg.utils.CoreConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.JDOMException;

public class FriendTankInfo{

	/**
	 * Sent as friendId by doServerCallLikeTank, which reads it from the shared
	 * CoreConstants.FRIENDTANKINFO object.
	 */
	private int id;
	private int level;
	private int xp;
	private int satisfaction;
	private int tankCapacity;
	private int offlineTime;
	private String name;
	private int backgroundID;
	private int gravelID;
	/**
	 * Sent as friendTankId, with frndUserName as friendName, by both the help call and the like
	 * call.
	 */
	private int frndTankId;
	private String frndUserName;
	private int lastFishFedTime;
	private int lastTankCleaningTime;

	private boolean isFeederActive;
	private boolean isCleanerActive;
	private boolean isFed;
	private boolean isCleaned;
	/**
	 * Compared case-insensitively with "like" by doServerCallLikeTank, which flips it between
	 * "Like" and "UnLike"; on the shared object it must not be null when that call runs.
	 */
	private String userLikeStatus;
	private int likeCount;
	private int totalFshInTank;
	private int totalHungryFish;

	/**
	 * Starts empty and has no setter; the getter returns this list object itself, not a copy, so
	 * changes made through it show up here.
	 */
	private List<FishInfo> fishListFriendTank = new ArrayList<FishInfo>();
	/**
	 * Also starts empty, but unlike the fish list it can be replaced through
	 * setSubItemListFriendTank.
	 */
	private List<SubItemsInfo> subItemListFriendTank = new ArrayList<SubItemsInfo>();

	/**
	 * Only the view call writes this field. If a request throws, it is emptied, so no earlier
	 * reply is parsed again.
	 */
	private String strServerResponce = "";

	public FriendTankInfo() {
	}

	/**
	 * Returns the parser's result for the tank reply, "exception" if parsing throws, or an empty
	 * string when there is no reply to parse. The view call must run first because it fills
	 * strServerResponce.
	 */
	public String friendTankInfo(String friendAlias, int tankid) {

		String strVviewFrndTankStatus = "";

		// server call to view friends tank
		doServerCallViewFriendsTank(friendAlias, tankid);

		// Guards against a null reply from sendRequest; an empty reply skips parsing and keeps the
		// empty status.
		if (strServerResponce != null && !strServerResponce.equals("")) {
			try {
				strVviewFrndTankStatus = XMLResponseParser.viewFriendsTankParser(strServerResponce);
			} catch (JDOMException jdome) {

				jdome.printStackTrace();
				strVviewFrndTankStatus = "exception";

			} catch (Exception ex) {
				ex.printStackTrace();
				strVviewFrndTankStatus = "exception";

			}
		}

		return strVviewFrndTankStatus;

	}

	public List<FishInfo> getFishListFriendTank() {
		return fishListFriendTank;
	}

	public List<SubItemsInfo> getSubItemListFriendTank() {
		return subItemListFriendTank;
	}

	public void setSubItemListFriendTank(List<SubItemsInfo> subItemListFriendTank) {
		this.subItemListFriendTank = subItemListFriendTank;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getXp() {
		return xp;
	}

	public void setXp(int xp) {
		this.xp = xp;
	}

	public int getTotalFshInTank() {
		return totalFshInTank;
	}

	public void setTotalFshInTank(int totalFshInTank) {
		this.totalFshInTank = totalFshInTank;
	}

	public int getSatisfaction() {
		return satisfaction;
	}

	public void setSatisfaction(int satisfaction) {
		this.satisfaction = satisfaction;
	}

	public int getTankCapacity() {
		return tankCapacity;
	}

	public void setTankCapacity(int tankCapacity) {
		this.tankCapacity = tankCapacity;
	}

	public int getOfflineTime() {
		return offlineTime;
	}

	public void setOfflineTime(int offlineTime) {
		this.offlineTime = offlineTime;
	}

	public int getBackgroundID() {
		return backgroundID;
	}

	public void setBackgroundID(int backgroundID) {
		this.backgroundID = backgroundID;
	}

	public int getGravelID() {
		return gravelID;
	}

	public void setGravelID(int gravelID) {
		this.gravelID = gravelID;
	}

	public int getTotalHungryFish() {
		return totalHungryFish;
	}

	public void setTotalHungryFish(int totalHungryFish) {
		this.totalHungryFish = totalHungryFish;
	}

	public int getFrndTankId() {
		return frndTankId;
	}

	public void setFrndTankId(int frndTankId) {
		this.frndTankId = frndTankId;
	}

	public String getFrndUserName() {
		return frndUserName;
	}

	public void setFrndUserName(String frndUserName) {
		this.frndUserName = frndUserName;
	}

	public boolean isFeederActive() {
		return isFeederActive;
	}

	public void setFeederActive(boolean isFeederActive) {
		this.isFeederActive = isFeederActive;
	}

	public boolean isCleanerActive() {
		return isCleanerActive;
	}

	public void setCleanerActive(boolean isCleanerActive) {
		this.isCleanerActive = isCleanerActive;
	}

	public boolean isFed() {
		return isFed;
	}

	public void setFed(boolean isFed) {
		this.isFed = isFed;
	}

	public boolean isCleaned() {
		return isCleaned;
	}

	public void setCleaned(boolean isCleaned) {
		this.isCleaned = isCleaned;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public String getUserLikeStatus() {
		return userLikeStatus;
	}

	public void setUserLikeStatus(String userLikeStatus) {
		this.userLikeStatus = userLikeStatus;
	}

	public int getLastFishFedTime() {
		return lastFishFedTime;
	}

	public void setLastFishFedTime(int lastFishFedTime) {
		this.lastFishFedTime = lastFishFedTime;
	}

	public void setLastTankCleaningTime(int lastTankCleaningTime) {
		this.lastTankCleaningTime = lastTankCleaningTime;
	}

	public int getLastTankCleaningTime() {
		return lastTankCleaningTime;
	}

	/**
	 * Server call for viewing a friend's tank
	 * 
	 * @param friendAlias
	 * @param tankId
	 */
	private void doServerCallViewFriendsTank(String friendAlias, int tankId) {
		HashMap<String,String> serverParams = new HashMap<String,String>();
		// The +"" turns the verification key into a string whatever its type.
		serverParams.put("imei_Number", CoreConstants.DEVICE_IDENTIFIER);
		serverParams.put("VerificationKey", CoreConstants.VERIFICATION_KEY+"");
		// Identifies the viewer through the shared CoreConstants.USERINFO, which must be set
		// before this call.
		serverParams.put("userId", String.valueOf(CoreConstants.USERINFO.getId()));
		serverParams.put("tankId", String.valueOf(tankId));
		serverParams.put("friendName", friendAlias);

		try {
			// The reply is kept in the field rather than returned, which is why friendTankInfo
			// reads it after this call.
			strServerResponce = ConnectionManager.sendRequest("viewFriendTank.aspx", serverParams);
		} catch (FishesException e) {
			strServerResponce = "";
			e.printStackTrace();
		}
	}

	/**
	 * Sends the help type for the friend tank held in CoreConstants.FRIENDTANKINFO. Returns
	 * "success" if the reply contains that word anywhere, otherwise "failure", and an empty string
	 * when the request throws, because the result is then never assigned.
	 */
	public String doServerCallAwardHelpPoints(String helpType) {
		String strHelpResponse="";
		HashMap<String,String> serverParams = new HashMap<String,String>();
		serverParams.put("imei_Number", CoreConstants.DEVICE_IDENTIFIER);
		serverParams.put("VerificationKey", CoreConstants.VERIFICATION_KEY+"");
		serverParams.put("helpType", helpType);
		serverParams.put("userName", CoreConstants.USERINFO.getName());
		serverParams.put("friendName", CoreConstants.FRIENDTANKINFO.getFrndUserName());
		serverParams.put("friendTankId", String.valueOf(CoreConstants.FRIENDTANKINFO.getFrndTankId()));
		try {
			strHelpResponse = ConnectionManager.sendRequest("helpFriend.aspx", serverParams);
			// A substring test: a reply such as <Status>success</Status> passes, and so does any
			// reply that mentions success anywhere in its text.
			if(strHelpResponse.contains("success")){
				strHelpResponse="success";
			}
			else{
				strHelpResponse="failure";
			}
		} catch (FishesException e) {
			e.printStackTrace();
		}
		return strHelpResponse;
	}

	/* Sending like from the user */
	public String doServerCallLikeTank() {
		String strHelpResponse="";
		HashMap<String,String> serverParams = new HashMap<String,String>();
		serverParams.put("imei_Number", CoreConstants.DEVICE_IDENTIFIER);
		serverParams.put("VerificationKey", CoreConstants.VERIFICATION_KEY+"");
		// The like status goes into the map before it is toggled below, so the server gets the old
		// value: with "Like" stored, helpType is "Like" and the object then holds "UnLike".
		serverParams.put("helpType", CoreConstants.FRIENDTANKINFO.getUserLikeStatus());
		serverParams.put("userName", CoreConstants.USERINFO.getName());
		serverParams.put("friendName", CoreConstants.FRIENDTANKINFO.getFrndUserName());
		serverParams.put("friendTankId", String.valueOf(CoreConstants.FRIENDTANKINFO.getFrndTankId()));
		serverParams.put("friendId", String.valueOf(CoreConstants.FRIENDTANKINFO.getId()));
		try {
			// The stored status flips before the request is sent and stays flipped whatever the
			// reply; any value other than "like", in any letter case, becomes "Like".
			if(CoreConstants.FRIENDTANKINFO.getUserLikeStatus().equalsIgnoreCase("like")){
				CoreConstants.FRIENDTANKINFO.setUserLikeStatus("UnLike");
			}
			else{
				CoreConstants.FRIENDTANKINFO.setUserLikeStatus("Like");
			}
			// Result handling matches the help call: "success" or "failure" from a substring test,
			// or an empty string if the request throws.
			strHelpResponse = ConnectionManager.sendRequest("likeFriend.aspx", serverParams);
			
			if(strHelpResponse.contains("success")){
				strHelpResponse="success";
			}
			else{
				strHelpResponse="failure";
			}
		} catch (FishesException e) {
			e.printStackTrace();
		}
		return strHelpResponse;
	
	}
}
