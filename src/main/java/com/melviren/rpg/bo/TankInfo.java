/*
 * Holds one tank's settings and state: identity, prices, unlock requirements, lock and purchase
 * flags, image ids, feeding and cleaning times, and fish count. Most members are plain accessors.
 * Capacity and luck are each stored twice, as a plain field and an encoded field; their setters
 * keep the two equal while the getters decode. copy builds a partial duplicate carrying only a few
 * of these values.
 */
package com.melviren.rpg.bo;

import com.melviren.rpg.utils.CoreConstants;

import java.io.Serializable;

/**
 * Tank record. Capacity and luck are also kept XOR-encoded with CoreConstants.encryptionKey, and
 * their getters read only the encoded copy, which starts as 0 encoded.
 */
public class TankInfo implements Serializable {

  private static final long serialVersionUID = 8035137076640311861L;

  private int               id;

  private int               serialId;

  private String            name               = "";

  private String            heading;

  private int               capacity;

  /**
   * Decodes to 0 at construction because (0 ^ k) ^ k is 0, matching the plain field's default.
   */
  private int               encCapacity        = 0 ^ CoreConstants.encryptionKey;

  private int               currentFishCount;

  private int               luck;

  private int               encLuck            = 0 ^ CoreConstants.encryptionKey;

  private int               bgImgId;

  private int               requiredCoins;

  private int               requiredSeaPoints;

  private int               requiredSatisfaction;

  private int               priceImageId;

  private int               lockImageId;

  private boolean           isLocked;

  private boolean           isActive;

  private int               requiredLevel;

  private int               lastTankCleanedTime;

  private int               lastFishFedTime;

  private String            cleanedBy;

  private String            fedBy;

  private boolean           isNew;

  private int               gravelImgId;

  private boolean           isBought;

  private int               sellingPrice;

  private int               experinceGained;

  /**
   * Defaults to 2; copy leaves the new tank at this default.
   */
  private int               operation          = 2;

  private int               maxTankCapacity;

  private int               offlineTime;

  private int               version;

  public void setLockImageId(int lockImageId) {
    this.lockImageId = lockImageId;
  }

  public int getLockImageId() {
    return this.lockImageId;
  }

  public void setHeading(String heading) {
    this.heading = heading;
  }

  public String getHeading() {
    return this.heading;
  }

  public void setLocked(boolean isLocked) {
    this.isLocked = isLocked;
  }

  public boolean isLocked() {
    return this.isLocked;
  }

  public void setRequiredCoins(int requiredCoins) {
    this.requiredCoins = requiredCoins;
  }

  public int getRequiredCoins() {
    return this.requiredCoins;
  }

  public void setRequiredSeaPoints(int requiredSeaPoints) {
    this.requiredSeaPoints = requiredSeaPoints;
  }

  public int getRequiredSeaPoints() {
    return this.requiredSeaPoints;
  }

  public void setPriceImageId(int priceImageId) {
    this.priceImageId = priceImageId;
  }

  public int getPriceImgId() {
    return this.priceImageId;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getId() {
    return this.id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  /**
   * Both branches end in the same state: the plain field and the decoded field both hold the new
   * value. Example: setCapacity(12) stores 12 ^ k, and getCapacity returns (12 ^ k) ^ k, which is
   * 12.
   */
  public void setCapacity(int capacity) {
    if (this.capacity == getEncCapacity()) {
      this.capacity = capacity;
      setEncCapacity(capacity);
    } else {
      setEncCapacity(capacity);
      this.capacity = getEncCapacity();
    }
  }

  public int getCapacity() {
    return getEncCapacity();
  }

  public void setCurrentFishCount(int currentFishCount) {
    this.currentFishCount = currentFishCount;
  }

  public int getCurrentFishCount() {
    return this.currentFishCount;
  }

  /**
   * Adds count with no bound check: a negative count lowers the total, which can go below zero.
   */
  public void addToCount(int count) {
    this.currentFishCount += count;
  }

  /**
   * Same scheme as setCapacity: after either branch, luck and the decoded encLuck both equal the
   * argument.
   */
  public void setLuck(int luck) {
    if (this.luck == getEncLuck()) {
      this.luck = luck;
      setEncLuck(luck);
    } else {
      setEncLuck(luck);
      this.luck = getEncLuck();
    }
  }

  public int getLuck() {
    return getEncLuck();
  }

  public void setBgImgId(int bgImgId) {
    this.bgImgId = bgImgId;
  }

  public int getBgImgId() {
    return this.bgImgId;
  }

  public void setGravelImgId(int gravelImgId) {
    this.gravelImgId = gravelImgId;
  }

  public int getGravelImgId() {
    return this.gravelImgId;
  }

  public void setRequiredLevel(int requiredLevel) {
    this.requiredLevel = requiredLevel;
  }

  public int getRequiredLevel() {
    return this.requiredLevel;
  }

  public void setNew(boolean isNew) {
    this.isNew = isNew;
  }

  public boolean isNew() {
    return this.isNew;
  }

  public void setSellingPrice(int sellingPrice) {
    this.sellingPrice = sellingPrice;
  }

  public int getSellingPrice() {
    return this.sellingPrice;
  }

  public void setSerialId(int serialId) {
    this.serialId = serialId;
  }

  public int getSerialId() {
    return this.serialId;
  }

  public void setExperinceGained(int experinceGained) {
    this.experinceGained = experinceGained;
  }

  public int getExperinceGained() {
    return this.experinceGained;
  }

  public void setOperation(int operation) {
    this.operation = operation;
  }

  public int getOperation() {
    return this.operation;
  }

  /**
   * Copies only id, capacity, required coins and required sea points; experience gained is always
   * 5 and maximum capacity always 20, and every other field takes its default, such as an empty
   * name, luck 0 and operation 2. It reads the plain capacity field, which setCapacity keeps equal
   * to the decoded one.
   */
  public TankInfo copy() {
    TankInfo tank = new TankInfo();
    tank.setId(this.id);
    tank.setCapacity(this.capacity);
    tank.setRequiredCoins(this.requiredCoins);
    tank.setRequiredSeaPoints(this.requiredSeaPoints);
    tank.setExperinceGained(5);
    tank.setMaxTankCapacity(20);
    return tank;
  }

  public void setMaxTankCapacity(int maxTankCapacity) {
    this.maxTankCapacity = maxTankCapacity;
  }

  public int getMaxTankCapacity() {
    return this.maxTankCapacity;
  }

  /**
   * XOR with the key is its own inverse, so getEncCapacity returns the value passed here as long
   * as CoreConstants.encryptionKey holds the same value at both calls.
   */
  void setEncCapacity(int val) {
    this.encCapacity = val ^ CoreConstants.encryptionKey;
  }

  int getEncCapacity() {
    return this.encCapacity ^ CoreConstants.encryptionKey;
  }

  /**
   * Same encoding as setEncCapacity, applied to luck.
   */
  void setEncLuck(int val) {
    this.encLuck = val ^ CoreConstants.encryptionKey;
  }

  int getEncLuck() {
    return this.encLuck ^ CoreConstants.encryptionKey;
  }

  public int getRequiredSatisfaction() {
    return requiredSatisfaction;
  }

  public void setRequiredSatisfaction(int requiredSatisfaction) {
    this.requiredSatisfaction = requiredSatisfaction;
  }

  public int getOfflineTime() {
    return offlineTime;
  }

  public void setOfflineTime(int offlineTime) {
    this.offlineTime = offlineTime;
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public boolean isActive() {
    return isActive;
  }

  public void setActive(boolean isActive) {
    this.isActive = isActive;
  }

  public boolean isBought() {
    return isBought;
  }

  public void setBought(boolean isBought) {
    this.isBought = isBought;
  }

  public int getLastFishFedTime() {
    return lastFishFedTime;
  }

  public void setLastFishFedTime(int lastFishFedTime) {
    this.lastFishFedTime = lastFishFedTime;
  }

  public int getLastTankCleanedTime() {
    return lastTankCleanedTime;
  }

  public void setLastTankCleanedTime(int lastTankCleanedTime) {
    this.lastTankCleanedTime = lastTankCleanedTime;
  }

  public String getCleanedBy() {
    return cleanedBy;
  }

  public void setCleanedBy(String cleanedBy) {
    this.cleanedBy = cleanedBy;
  }

  public String getFedBy() {
    return fedBy;
  }

  public void setFedBy(String fedBy) {
    this.fedBy = fedBy;
  }

}
