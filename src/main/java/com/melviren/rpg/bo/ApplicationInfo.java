/*
 * Mutable holder with one getter and one setter per field. Nothing is checked, so any value, null
 * included, is stored as given and read back unchanged.
 */
package com.melviren.rpg.bo;

public class ApplicationInfo {

	private boolean isUpdateAvailable;
	private boolean isResetLocalLists;
	private int appId;
	private int appType;
	private long latestBuildNumber;
	private String message;
	private String marketURL;

	public boolean isUpdateAvailable() {
		return isUpdateAvailable;
	}

	public void setUpdateAvailable(boolean isUpdateAvailable) {
		this.isUpdateAvailable = isUpdateAvailable;
	}

	/**
	 * isResetLists and setResetLists read and write the isResetLocalLists field.
	 */
	public boolean isResetLists() {
		return isResetLocalLists;
	}

	public void setResetLists(boolean isReset) {
		this.isResetLocalLists = isReset;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public long getLatestBuildNumber() {
		return latestBuildNumber;
	}

	public void setLatestBuildNumber(long latestBuildNumber) {
		this.latestBuildNumber = latestBuildNumber;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMarketURL() {
		return marketURL;
	}

	public void setMarketURL(String marketURL) {
		this.marketURL = marketURL;
	}

}
