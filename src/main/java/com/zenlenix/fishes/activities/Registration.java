/*
 * Registers a new player name with the server and, on success, sets up the starting fish and opens
 * the Tank screen. registerUser validates the typed name, then starts a background thread. That
 * thread posts updateUI to show the waiting message, calls register to send the request and parse
 * the reply into results, and posts continueWithResult to act on it on the UI thread. The shared
 * sync data is reset when the screen is created. Pressing Back sets avoidUIUpdation, so the thread
 * skips any posts it has not yet made.
 */
package com.zenlenix.fishes.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.melviren.rpg.bl.ConnectionManager;
import com.melviren.rpg.bl.XMLResponseParser;
import com.melviren.rpg.bo.SyncInfo;
import com.melviren.rpg.exception.FishesException;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.UI.UIManager;
import com.zenlenix.fishes.bl.Methods;
import com.zenlenix.fishes.preferences.Constants;
import com.zenlenix.fishland.lite.R;

import java.util.HashMap;

public class Registration extends Activity implements View.OnClickListener 
{
	private String userName;
	/**
	 * Volatile because the registration thread reads it while the Back key handler on the UI
	 * thread sets it.
	 */
	private volatile boolean avoidUIUpdation = false;
	/**
	 * Filled by register on the background thread and read by continueWithResult. Index 0 holds
	 * the status, and index 1 holds the failure reason or error text.
	 */
	private String[] results = null;
	
	/**
	 * Created during construction on the UI thread, so runnables posted to it from the
	 * registration thread run there.
	 */
	private final Handler uiHandler = new Handler(); 
	
	final Runnable updateUIThread = new Runnable() 
	{
        public void run()
        {
        	updateUI();
        }
    };
    
	final Runnable updateResults = new Runnable() 
	{
        public void run()
        {
        	continueWithResult();
        }
    };
    
	@Override	
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getRegisterationScreen());	
		
		Display display = getWindowManager().getDefaultDisplay(); 
        // Stretches the background view to the full display width and height.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(display.getWidth(),display.getHeight())); 
        findViewById(R.id.BG_Screen_Register).setLayoutParams(layout);
        
        TextView txtMessage = (TextView)findViewById(R.id.txtRegisterationMessage);
 		txtMessage.setTypeface(CoreConstants.Typefaces.BOLD);
 		txtMessage.setTextSize(12);
 		
 		EditText txtGangName = (EditText)findViewById(R.id.editGangName);
 		txtGangName.setTypeface(CoreConstants.Typefaces.REGULAR);
 		txtGangName.setTextSize(16);
        
        setOnClickListeners();
        resetAllLists();        
    }
	
	private void setOnClickListeners() 
	{
		findViewById(R.id.txtRegisterationMessage).setOnClickListener(this);
		
		findViewById(R.id.btnRegister).setOnClickListener(this);
	}
	
	private void resetAllLists()
	{
		// A fresh SyncInfo replaces any earlier one, so a new registration starts with no pending
		// changes.
		CoreConstants.SYNCDATA = new SyncInfo();
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.btnRegister: 
			{
				registerUser();
				break;
			}
		}
	}
	
	/* Register User */
	private void registerUser() 
	{
		userName = ((TextView)findViewById(R.id.editGangName)).getText().toString();
		
		String errMsg = "";
		// Same rules as for tank names but with a 20-character limit. A name containing a space,
		// <, >, & or double quote gets the character error.
		if(userName.equals(""))
		{
			errMsg = getString(R.string.msg_enter_name);
			AlertDialog.Builder errorDialog = new AlertDialog.Builder(this)
												.setTitle(getString(R.string.dialog_title))
												.setMessage(errMsg)
												.setPositiveButton(getString(R.string.txt_ok), null);
			errorDialog.show();
		}
		else
		{
			if(userName.contains(" "))
			{
				errMsg = getString(R.string.msg_name_error);
			}
			else if(userName.contains("<"))
			{
				errMsg = getString(R.string.msg_name_error);
			}
			else if(userName.contains(">"))
			{
				errMsg = getString(R.string.msg_name_error);
			}
			else if(userName.contains("&"))
			{
				errMsg = getString(R.string.msg_name_error);
			}
			else if(userName.contains("\""))
			{
				errMsg = getString(R.string.msg_name_error);
			}
			else if(userName.length()>20)
			{
				errMsg = getString(R.string.msg_name_larger);
			}
			// Single quotes are doubled, so O'Neil becomes O''Neil. This doubled form is what the
			// request sends, and register restores the original after the request returns.
			userName = userName.replace("'", "''");
			
			if(!errMsg.equals(""))
			{
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(this)
													.setTitle(getString(R.string.dialog_title))
													.setMessage(errMsg)
													.setPositiveButton(getString(R.string.txt_ok), null);
		    	errorDialog.show();
		    	
		    	return;
			}
			else
			{
				// The order inside the thread matters: the waiting message is posted first,
				// register blocks on the network, and only then is continueWithResult posted to
				// read results.
				Thread t = new Thread() 
				{					
		            public void run() 
			    	{		            	
		            	if(!avoidUIUpdation) uiHandler.post(updateUIThread);
		            	register();
		            	if(!avoidUIUpdation) uiHandler.post(updateResults);
		            }
				}; 
				t.start();
			}
		}	
	}
	
	/* Creates loading screen for progress */
	private void updateUI()
	{
		try
        {
	 		findViewById(R.id.txtRegisterationMessage).setVisibility(View.VISIBLE);
			findViewById(R.id.btnRegister).setVisibility(View.INVISIBLE);
				
        }catch(Exception e){}
		
	}

	
	
	/**
	 * to register user on server.
	 */	
	private void register()	
    {
    	// A failed request leaves the response empty and skips parsing, so an earlier attempt's
    	// results are cleared first.
    	String response = "";
    	results = null;
    	try 
    	{
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("imei_Number", Constants.DEVICE_IDENTIFIER);
    		params.put("name", userName.trim());
    		params.put("appType", "1");
    		params.put("buildType", "3");
    		
    		params.put("VerificationKey", "YOUR_VERIFICATION_KEY");
    		
    		response = ConnectionManager.sendRequest("registerUser.aspx", params);
    		
    		// Restored so the duplicate-name dialog shows the name as typed. A thrown
    		// FishesException skips this line and leaves response empty.
    		userName = userName.replace("''", "'");
    	}
    	catch (FishesException e)
    	{
    	}
    	
    	if(!response.equals(""))
    	{
    		try
    		{
    			results = XMLResponseParser.registration(response);
    		}
    		catch (FishesException e) 
    		{
    			// A reply that fails to parse becomes two empty strings, which continueWithResult
    			// reports with the unreachable-server message.
    			results = new String[2];
    			results[0]="";
    			results[1]="";
    		}
    	}
    }
	
    /**
     * Displays service response to the Screen.
     */
    private void continueWithResult()
    {    	
    	boolean showError=false;
    	// results is null when the request returned nothing. A status of "failure" with reason
    	// "duplicate_name" gets its own dialog; any other outcome shows results[1], or the
    	// unreachable-server text when that is empty.
    	if(results==null)
    	{
    		showError = true;
    	}
    	else if(results[0].equals("success"))
    	{
    		setFishProperties();
    		
    		// The default tank background is set before the Tank screen opens.
    		CoreConstants.TANKINFO.setBgImgId(R.drawable.bg_default_tank_new);
    		
    		Intent dashboard = new Intent(this, Tank.class);
	    			
	    	startActivity(dashboard);
	    	finish();
    	}
    	else if(results[0].equals("failure") && results[1].equals("duplicate_name"))
    	{
    		try
	        {
    			findViewById(R.id.txtRegisterationMessage).setVisibility(TextView.INVISIBLE);
    			findViewById(R.id.btnRegister).setVisibility(View.VISIBLE);
	        }catch(Exception e){}
	    	    	
	    	// The restored name is formatted into the duplicate-name message.
	    	String msg = getString(R.string.msg_already_registered, userName);
            AlertDialog.Builder errorDialog = new AlertDialog.Builder(this)
            									.setTitle(getString(R.string.dialog_title))
            									.setMessage(msg)
            									.setPositiveButton(getString(R.string.txt_ok), null);
            errorDialog.show();
    	}
    	else
    	{
    		showError = true;
    	}
    	
    	if(showError)
    	{
    		try
	        {
    			findViewById(R.id.txtRegisterationMessage).setVisibility(TextView.INVISIBLE);
    			findViewById(R.id.btnRegister).setVisibility(View.VISIBLE);
    			
    			String errorMsg="";
    			if(results!=null)
    			{
    				errorMsg= results[1];
    			}
    			if(errorMsg.equals(""))
    			{
    				errorMsg=getString(R.string.msg_unreachable_server);
    			}
    			
            	AlertDialog.Builder errorDialog = new AlertDialog.Builder(this)
            										.setTitle(getString(R.string.dialog_title))
            										.setMessage(errorMsg)
            										.setPositiveButton(getString(R.string.txt_ok), null);
            	errorDialog.show();
	        }catch(Exception e){}
    	}
	}
    
    /**
     * Used to add initial fishes with their generated properties.
     */
    private void setFishProperties()
    {
    	// Methods.getFishList builds the list from the current one, and every fish in the result
    	// is then marked hungry.
    	CoreConstants.USERFISHLIST = Methods.getFishList(CoreConstants.USERFISHLIST);
    	
    	for(int i=0;i<CoreConstants.USERFISHLIST.size();i++)
    	{
    		CoreConstants.USERFISHLIST.get(i).setHungry(true);
    	}    	
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) 
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// Stops the registration thread from posting updateUI or continueWithResult once this
			// screen is finishing.
			this.avoidUIUpdation = true;
			finish();
		}
		return super.onKeyDown( keyCode, msg );
	}
	
     
    @Override
	public void onStart()
    {
        super.onStart();
        // The analytics session started here is ended in onStop, giving one session per visible
        // period.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onEvent("FishLand Registration View");
    }

    
    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

}
