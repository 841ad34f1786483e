/*
 * Holds one news item or message as plain fields filled through setters. Only the text, the time
 * string and the status have getters, so those three are what a reader of this object can show.
 */
package com.melviren.rpg.bo;

/**
 * One news item or message for the player, as the server lists them.
 */
public class NewsInfo {
	private int newsId;
	private int userId;
	private String event;
	private String newsText;
	/**
	 * The time as the text the setter was given; this class does no date parsing.
	 */
	private String strTime;
	private int initiatorId;
	private String initiatorName;
	private int type;
	/**
	 * Status is kept as text, unlike type, which is a number.
	 */
	private String status;

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public void setNewsText(String newsText) {
		this.newsText = newsText;
	}

	public void setStrTime(String strTime) {
		this.strTime = strTime;
	}

	public void setInitiatorId(int initiatorId) {
		this.initiatorId = initiatorId;
	}

	public void setInitiatorName(String initiatorName) {
		this.initiatorName = initiatorName;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNewsText() {
		return newsText;
	}

	public String getStrTime() {
		return strTime;
	}

	public String getStatus() {
		return status;
	}
}
