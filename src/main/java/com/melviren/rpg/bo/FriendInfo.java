package com.melviren.rpg.bo;

/**
 * A friend, or a player who sent an invitation, as the friends list shows them.
 */
public class FriendInfo {
	private String name;
	private int level;
	private int friendID;

	public String getname() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getFriendID() {
		return friendID;
	}

	public void setFriendID(int friendID) {
		this.friendID = friendID;
	}
}
