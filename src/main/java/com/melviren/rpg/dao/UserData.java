/*
 * Static helpers that read and write single settings in a SharedPreferences file chosen by the
 * caller's filename, opened in private mode. A value is visible only to getters given the same
 * filename. Each getter returns a fixed default when its key is absent or any exception is thrown.
 * Each saver writes synchronously through commit() and reports whether that ran without throwing.
 */
package com.melviren.rpg.dao;

import android.content.Context;
import android.content.SharedPreferences;

public class UserData {
	/**
	 * These are preference keys, and each getter and its saver must use the same one. Renaming a
	 * key makes earlier saved values unreachable, so the getters fall back to their defaults.
	 */
	private final static String INTRODUCTION		            = "introScreen";
	private final static String INTRODUCTIONCOUNTER		        = "introScreenCounter";
	private final static String SOUNDS		              		= "sounds";
	private final static String VERSIONSCREEN		              = "versionscreen";
	private final static String LOCATION		    			= "location";
	private final static String LASTMESSAGEID		    	= "lastMessageId";
	private final static String LASTSELECTEDCOUNT		    	= "lastSelectedCount";

	
	public static boolean getSoundSettings(Context context, String filename) {
		// Sound counts as on (true) both when the key was never saved and when the lookup throws.
		boolean soundEnabled = true;
		try {
			SharedPreferences settings = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
			soundEnabled = settings.getBoolean(SOUNDS, true);
		} catch (Exception e) {
		}
		return soundEnabled;
	}
	
	/**
	 * result turns true once commit() returns without throwing. The boolean that commit() itself
	 * returns is not checked.
	 */
	public static boolean SaveSoundSettings(Context context, String filename, boolean soundenabled) {
		boolean result  = false;
		try {
			SharedPreferences settings = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
	     	SharedPreferences.Editor editor = settings.edit();
	    	editor.putBoolean(SOUNDS, soundenabled);
	    	editor.commit();
	    	result = true;
		} catch (Exception e) {
		}
		return result;
	}
	public static int getIntroScreenCounter(Context context, String filename)
    {
	  // This 1 is returned only if getSharedPreferences or getInt throws. A missing key yields 5
	  // instead, so a fresh install reads 5.
	  int splashcounter  = 1;
	  try {
             SharedPreferences settings = context.getSharedPreferences(filename,Context.MODE_PRIVATE);
             // If the key holds a non-int value, getInt throws ClassCastException, which is
             // caught, and 1 is returned.
             splashcounter =settings.getInt(INTRODUCTIONCOUNTER, 5);
        }
        catch(Exception e) {
        }
        return splashcounter;
    }
	
	public static boolean saveIntroScreenCounter(Context context, String filename, int counter)
    {
        boolean result  = false;
        try {
            SharedPreferences settings = context.getSharedPreferences(filename,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(INTRODUCTIONCOUNTER,counter);
            editor.commit();
            result = true;
        }
        catch(Exception e) {
        }
        return result;
    }
	
	
	public static boolean getVersionScreenFlag(Context context, String filename)
    {
      // A version flag that was never saved reads as false.
      boolean versionFlag  = false;
      try {
	             SharedPreferences settings = context.getSharedPreferences(filename,Context.MODE_PRIVATE);
	             versionFlag =settings.getBoolean(VERSIONSCREEN, false);
	        }
	        catch(Exception e) {
	        }
      return versionFlag;
    }
	
	public static boolean saveVersionScreenFlag(Context context, String filename, boolean versionflag)
    {
        boolean result  = false;
        try {
            SharedPreferences settings = context.getSharedPreferences(filename,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(VERSIONSCREEN,versionflag);
            editor.commit();
            result = true;
        }
        catch(Exception e) {
        }
        return result;
    }
	
	public static boolean getIntroSettings(Context context, String filename) {
		// Intro defaults to true when the key is absent or reading fails.
		boolean introEnabled = true;
		try {
			SharedPreferences settings = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
			introEnabled = settings.getBoolean(INTRODUCTION, true);
		} catch (Exception e) {
		}
		return introEnabled;
	}
	public static boolean SaveIntroSettings(Context context, String filename, boolean introenabled) {
		boolean result  = false;
		try {
			SharedPreferences settings = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
	     	SharedPreferences.Editor editor = settings.edit();
	    	editor.putBoolean(INTRODUCTION, introenabled);
	    	editor.commit();
	    	result = true;
		} catch (Exception e) {
		}
		return result;
	}
	
	public static int getLocationSettings(Context context, String filename)
    {
	  // -1 is both the missing-key default and the failure result, so callers cannot tell those
	  // two cases apart.
	  int locationstatus  =-1; 
	        try {
                SharedPreferences settings = context.getSharedPreferences(filename,Context.MODE_PRIVATE);
                locationstatus =settings.getInt(LOCATION, -1);
            }
            catch(Exception e) {
            }
        return locationstatus;
    }
	
	public static boolean saveLocationSettings(Context context, String filename, int locationStatus)
    {
        boolean result  = false;
        try {
            SharedPreferences settings = context.getSharedPreferences(filename,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(LOCATION,locationStatus);
            editor.commit();
            result = true;
        }
        catch(Exception e) {
        }
        
        return result;
    }
	
	public static long getLastMessageId(Context context, String filename) {
		 // If the key was ever stored as an int, getLong throws ClassCastException, which is
		 // caught, so 0 is returned.
		 long lastmessageid  = 0;
		 try {
	           SharedPreferences settings = context.getSharedPreferences(filename,Context.MODE_PRIVATE);
	           lastmessageid =settings.getLong(LASTMESSAGEID, 0L);
	         }
	           catch(Exception e) {
	          }
	     return lastmessageid;
	}
	
	/**
	 * Stores the id as a long; an int stored under the same key would make getLastMessageId return
	 * 0.
	 */
	public static boolean saveLastMessageId(Context context, String filename, long messageid) {
		boolean result  = false;
        try {
            SharedPreferences settings = context.getSharedPreferences(filename,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(LASTMESSAGEID,messageid);
            editor.commit();
            result = true;
        }
        catch(Exception e) {
        }
        
        return result;
	}
    /**
     * Same commit-then-true pattern as the other savers.
     */
    public static boolean saveLastSelectedCount(Context context, String filename, int selectedcount) {
        boolean result  = false;
        try {
            SharedPreferences settings = context.getSharedPreferences(filename,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(LASTSELECTEDCOUNT,selectedcount);
            editor.commit();
            result = true;
        }
        catch(Exception e) {
        }
        
        return result;
	}
	
	public static int getLastSelectedCount(Context context, String filename)
    {
	  // 0 is returned for a missing key and for any exception alike.
	  int count  = 0; 
	        try {
                SharedPreferences settings = context.getSharedPreferences(filename,Context.MODE_PRIVATE);
                count =settings.getInt(LASTSELECTEDCOUNT, 0);
            }
            catch(Exception e) {
            }
        return count;
    }
}
