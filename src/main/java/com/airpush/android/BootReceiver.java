/*
 * On a broadcast, sends the app's package name to a remote endpoint through HttpPostData.a and
 * reads an app id and an auth key from the JSON reply. It then schedules two broadcasts that carry
 * both values: a one-time alarm for UserDetailsReceiver and an inexact repeating alarm for
 * MessageReceiver. The two parsing helpers each build a new JSONObject from the same reply. Any
 * exception in the sequence is caught, and it is shown only when b.d is true.
 */
package com.airpush.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Class to handle boot action 
 * 
 */

public class BootReceiver extends BroadcastReceiver
{
	private Context context = null;
	private String packageName;
	private String response;
	private JSONObject jsonObject = null;
	
	/**
	 * Returns the "appid" value, or "invalid Id" when the reply is not JSON or has no such key.
	 * That marker is passed on unchanged to both receivers. It also overwrites the shared
	 * jsonObject field.
	 */
	private String getAppId(String result)
	{
		String appId = "";
		try {
			jsonObject = new JSONObject(result);
			appId = jsonObject.getString("appid");

		} catch (JSONException e) {         
			e.printStackTrace();
			appId = "invalid Id";
		}
		return appId;
	}
	
	/**
	 * Works the same way as getAppId for "authkey", falling back to "invalid key". The caller then
	 * maps a value of "0" to a fixed default.
	 */
	private String getAuthKey(String result)
	{
		String authKey = "";
		try {
			jsonObject = new JSONObject(result);
			authKey = jsonObject.getString("authkey");

		} catch (JSONException e) {         
			e.printStackTrace();
			authKey = "invalid key";
		}

		return authKey;
	}
			
	@Override
	public void onReceive(final Context context, final Intent intent) 
	{	
		try
		{
			this.context = context;
			Log.i("AirpushSDK","Fetching user data....");
			packageName = this.context.getPackageName();
			response = HttpPostData.a("https://api.airpush.com/model/user/getappinfo.php?packageName="+packageName, this.context);
			this.context = context;
			String appid = getAppId(response);
			String authkey = getAuthKey(response);
			if(authkey.equals("0"))
				authkey = "airpush";
					
			Intent intentAlarmUserInfo = new Intent(this.context, UserDetailsReceiver.class);
			intentAlarmUserInfo.setAction("SetUserInfo");
			intentAlarmUserInfo.putExtra("appId", appid);
			intentAlarmUserInfo.putExtra("apikey", authkey);
	     	// PendingIntent matching ignores extras, so with flags 0 an existing pending broadcast
	     	// for the same receiver and action is reused with its earlier extras.
	     	PendingIntent senderUserInfo = PendingIntent.getBroadcast(this.context, 0,intentAlarmUserInfo, 0);
			AlarmManager alarmManagerUserInfo = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
			// An RTC_WAKEUP time of now fires at once and wakes the device, and set() delivers the
			// broadcast a single time.
			alarmManagerUserInfo.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), senderUserInfo); //Execute receiver only one time
				         	
			Intent intentAlarmMessage = new Intent(this.context, MessageReceiver.class);
			intentAlarmMessage.setAction("SetMessageReceiver");
			intentAlarmMessage.putExtra("appId", appid);
			intentAlarmMessage.putExtra("apikey", authkey);
		    PendingIntent senderMessage = PendingIntent.getBroadcast(this.context, 0,intentAlarmMessage, 0);
	    	AlarmManager alarmManagerMessage = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);    	
	    	// The first delivery comes b.b.intValue() milliseconds from now, and later ones repeat
	    	// every b.a milliseconds. Being inexact, the system may shift them to batch alarms.
	    	alarmManagerMessage.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + b.b.intValue(), b.a, senderMessage); //Execute receiver repeatedly
	    	   
		}
		 
		    catch(Exception e)
		    {
		    	// Errors are otherwise dropped silently, and nothing is scheduled past the failing
		    	// step.
		    	if(b.d)
		    	{	
		    		e.printStackTrace();
		    		Toast.makeText(this.context, e.toString(), Toast.LENGTH_LONG).show();
		    	}
		    }
	}
}
