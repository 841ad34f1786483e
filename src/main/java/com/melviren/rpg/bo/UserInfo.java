/*
 * Serializable player profile holding id, name, four game counters (coins, experience, sea cash,
 * level), play and offline times, sound, feeder and cleaner flags, a daily bonus and a sync key.
 * Each counter lives in two fields: a plain one and a copy XORed with CoreConstants.encryptionKey.
 * The public getters read only the decoded copy, and the public setters leave both fields equal to
 * the new value. The package-private Enc accessors do the XOR in each direction.
 */
package com.melviren.rpg.bo;

import com.melviren.rpg.utils.CoreConstants;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 2245938930269678614L;
	long id;
	public String name;
	/**
	 * A direct write to seaCash, level, expereince or coins from this package is not seen by the
	 * public getters, which read only the encoded copies, so go through the setters.
	 */
	int seaCash;
	long level;
	int expereince;
	int coins;
	private int gamePlayTime;
	private boolean soundOn;

	private int offLineTime;

	private int dailyBonusGoldCoins;
	
	//CHEATING START
	// Each starts as 0 encoded, so a new user reads 0 until its setter runs.
	private int encCoins = 0 ^ CoreConstants.encryptionKey;
    private int encExperience = 0 ^ CoreConstants.encryptionKey;
    private int encSeaCash = 0 ^ CoreConstants.encryptionKey;
    private long encLevel = 0 ^ CoreConstants.encryptionKey;
	//CHEATING END
    private String syncKey;
   
    private boolean isFishfed;
    
    private boolean isFeederActive = false;
    
    private boolean isCleanerActive = false;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSeaCash(int seaCash) {

		
		// Either branch ends with the plain field and the decoded copy both equal to the argument.
		// For example, setSeaCash(50) leaves seaCash == 50 and getEncSeaCash() == 50 whether or
		// not the two matched before.
		if(this.seaCash == getEncSeaCash()){
			this.seaCash = seaCash;
			this.setEncSeaCash(seaCash);
		}
		else{
			this.setEncSeaCash(seaCash);
			this.seaCash = this.getEncSeaCash();
		}		
	}

	public int getSeaCash() {
		
		// Returns the decoded copy, so a value written straight into the seaCash field does not
		// show up here.
		return getEncSeaCash();
	}

	public void setLevel(long level) {
		
		if(this.level == getEncLevel()){
			this.level = level;
			this.setEncLevel(level);
		}
		else{
			this.setEncLevel(level);
			this.level = getEncLevel();
		}	
	}

	public long getLevel() {
		return getEncLevel();
	}

	public void setExpereince(int expereince) {
		
		if(this.expereince == getEncExperience()){
			this.expereince = expereince;
			this.setEncExperience(expereince);
		}
		else{
			this.setEncExperience(expereince);
			this.expereince = this.getEncExperience();
		}	
	}

	public int getExpereince() {
		
		return getEncExperience();
	}

	public void setCoins(int coins) {
		
		if(this.coins == getEncCoins()){
			this.coins = coins;
			this.setEncCoins(coins);
		}
		else{
			this.setEncCoins(coins);
			// getCoins() decodes the copy set just above, so coins ends equal to the argument, as
			// in the other branch.
			this.coins = this.getCoins();
		}	
	}

	public int getCoins() {
		
		return getEncCoins();
	}
	
	public void setOffLineTime(int time) {
	  this.offLineTime = time;
	}
	
  public int getOffLineTime() {
    return offLineTime;
  }

  public void setGamePlayTime(int gamePlayTime) {
    this.gamePlayTime = gamePlayTime;
  }

  public int getGamePlayTime() {
    return gamePlayTime;
  }

  public void setSoundOn(boolean soundOn) {
    this.soundOn = soundOn;
  }

  public boolean isSoundOn() {
    return soundOn;
  }
  
  //CHEATING FUNCTIONS START
  void setEncCoins(int coins){
	  // XOR with the same key undoes itself: setEncCoins(x) followed by getEncCoins() gives back x
	  // for any int x.
	  this.encCoins = coins ^ CoreConstants.encryptionKey;
  }
  
  int getEncCoins(){
	  return this.encCoins ^ CoreConstants.encryptionKey;
  }
  
  void setEncExperience(int experience){
	  this.encExperience = experience ^ CoreConstants.encryptionKey;
  }
    
  int getEncExperience(){
	  return this.encExperience ^ CoreConstants.encryptionKey;
  }
  
  void setEncSeaCash(int seacash){
	  this.encSeaCash = seacash ^ CoreConstants.encryptionKey;
  }

  int getEncSeaCash(){
	  return this.encSeaCash ^ CoreConstants.encryptionKey;
  }
  
  void setEncLevel(long level){
	  this.encLevel = level ^ CoreConstants.encryptionKey;
  }
  
  long getEncLevel(){
	  // The same round trip holds for the long level: (level ^ key) ^ key == level.
	  return this.encLevel ^ CoreConstants.encryptionKey;
  }
  //CHEATING FUNCTION END

  public int getDailyBonusGoldCoins() {
    return dailyBonusGoldCoins;
  }

  public void setDailyBonusGoldCoins(int dailyBonusGoldCoins) {
    this.dailyBonusGoldCoins = dailyBonusGoldCoins;
  }
  
  public void setCleanerActive(boolean active){
	  this.isCleanerActive = active;
  }
  public boolean isCleanerActive(){
	  return this.isCleanerActive ;
  }
  
  public void setFeederActive(boolean active){
	  this.isFeederActive = active;
  }
  public boolean isFeederActive(){
	  return this.isFeederActive;
  }

/**
 * Stored as plain text, without the encoding used for the four counters.
 */
public String getSyncKey() {
	return syncKey;
}

public void setSyncKey(String syncKey) {
	this.syncKey = syncKey;
}


}
