/*
 * Carries one user's state for synchronisation: id, name, sea points, coins, level, experience, a
 * tank, a sea cash delta, and lists of fish and sub-items to trade. It is a plain serializable
 * holder; every setter stores the reference or value it is given, and no method sets the changed
 * flag on its own.
 */
package com.melviren.rpg.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SyncInfo implements Serializable {

  private static final long serialVersionUID = 4396662962820508174L;

  /**
   * Starts false; only setChanged alters it.
   */
  private boolean isChanged = false;

  private long userId = 0;

  private String userName = "";

  private int seaPoints = 0;

  private int coins = 0;

  private int level = 0;

  private int experience = 0;

  /**
   * Public and also reached through getFishList and setFishList, which read and replace this same
   * field; the getter returns the live list, not a copy.
   */
  public List<FishInfo>     tradeFishList   = new ArrayList<FishInfo>();

  /**
   * Same arrangement as tradeFishList, through getSubItemsList and setSubItemsList.
   */
  public List<SubItemsInfo> tradeItemsList  = new ArrayList<SubItemsInfo>();

  /**
   * Starts as a new TankInfo, so getTank returns an object until setTank stores another value.
   */
  private TankInfo          tank            = new TankInfo();

  private int               seaCashDelta;

  public void setChanged(boolean isChanged) {
    this.isChanged = isChanged;
  }

  public boolean isChanged() {
    return this.isChanged;
  }

  public void setUserId(long userId) {
    this.userId = userId;
  }

  public long getUserId() {
    return this.userId;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getUserName() {
    return this.userName;
  }

  public void setSeaPoints(int seaPoints) {
    this.seaPoints = seaPoints;
  }

  public int getSeaPoints() {
    return this.seaPoints;
  }

  public void setCoins(int coins) {
    this.coins = coins;
  }

  public int getCoins() {
    return this.coins;
  }

  public void setExperience(int experience) {
    this.experience = experience;
  }

  public int getExperience() {
    return this.experience;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public int getLevel() {
    return this.level;
  }

  public void setFishList(List<FishInfo> fishList) {
    this.tradeFishList = fishList;
  }

  public List<FishInfo> getFishList() {
    return this.tradeFishList;
  }

  public void setSubItemsList(List<SubItemsInfo> subItemsList) {
    this.tradeItemsList = subItemsList;
  }

  public List<SubItemsInfo> getSubItemsList() {
    return this.tradeItemsList;
  }

  public void setTank(TankInfo tank) {
    this.tank = tank;
  }

  public TankInfo getTank() {
    return this.tank;
  }

  public void setSeaCashDelta(int seaPointsDelta) {
    this.seaCashDelta = seaPointsDelta;
  }

  public int getSeaCashDelta() {
    return this.seaCashDelta;
  }

}
