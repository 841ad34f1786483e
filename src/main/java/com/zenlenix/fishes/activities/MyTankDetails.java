/*
 * Shows the tank's name, fish count against capacity and luck from the shared CoreConstants state,
 * and lets the player rename the tank or go to the store. Renaming opens an edit panel prefilled
 * with the current name. Saving validates the text, then updates the label, the in-memory tank
 * info, the sync flag and the database row.
 */
package com.zenlenix.fishes.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.UI.UIManager;
import com.zenlenix.fishes.dto.DatabaseHelper;
import com.zenlenix.fishland.lite.R;

public class MyTankDetails extends Activity implements View.OnClickListener 
{
	@Override	
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getTankDetailScreen());
		displayUserData();
		setListener();
    }
	
	@Override
	public void onStart()
	{
		super.onStart();
		FlurryAgent.onEvent("FishLand My Tank Details View");
	}

	
	/*
	 * Display Tank details
	 */
	private void displayUserData()
	{
		((TextView)findViewById(R.id.lblTankName)).setText(CoreConstants.TANKINFO.getName());		
		((TextView)findViewById(R.id.txtFishes_TankDetail)).setText(CoreConstants.USERFISHLIST.size()+"/"+CoreConstants.TANKINFO.getCapacity());		
		((TextView)findViewById(R.id.txtLuck_TankDetail)).setText(CoreConstants.TANKINFO.getLuck()+"");
	}
	
	/*
	 * Sets all necessary listeners 
	 */
	private void setListener()
	{
		//to close dialog
		findViewById(R.id.btnCloss_TankDetail).setOnClickListener(this);
		
		//To enable Tank name editing
		findViewById(R.id.btnEdit_TankName).setOnClickListener(this);
		
		//To set changed tank name
		findViewById(R.id.btnSave_TankName).setOnClickListener(this);
		
		//To go to Store to upgrade 
		findViewById(R.id.btnUpgrade_TankDetail).setOnClickListener(this);
		
		//TO close edit dialog
		findViewById(R.id.btnEditClose).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		
		if(v.getId()==R.id.btnSave_TankName)
		{
			setTankName();
		}
		else if(v.getId()==R.id.btnEdit_TankName)
		{
			editTankName();
		}
		else if(v.getId()==R.id.btnCloss_TankDetail)
		{
			finish();
		}
		else if(v.getId()==R.id.btnUpgrade_TankDetail)
		{
			// The store is started before this screen finishes, so leaving the store does not come
			// back to the tank details.
			startActivity(new Intent(this, MyStore.class));
			finish();
		}
		else if(v.getId()==R.id.btnEditClose)
		{
			findViewById(R.id.rl_edit_tank_name).setVisibility(View.GONE);
		}
	}
	
	/*
	 * To enable user to change tank name
	 */
	private void editTankName()
	{
		// selectAll makes the first keystroke replace the old name.
		findViewById(R.id.rl_edit_tank_name).setVisibility(View.VISIBLE);
		
		((EditText)findViewById(R.id.txtTankName)).setText(CoreConstants.TANKINFO.getName());
		((EditText)findViewById(R.id.txtTankName)).selectAll();
	}
	
	/*
	 * To Set changed tank name
	 */
	private void setTankName()
	{
		String newTankName = ((TextView)findViewById(R.id.txtTankName)).getText().toString();
		String errMsg = "";
		
		// An empty name is checked first. After that, space, <, >, & and double quote are tested
		// before length, so "My Tank" gets the character error and a 16-character name such as
		// "CoralReefPalace1" gets the too-long message.
		if(newTankName.equals(""))
		{
			errMsg = getString(R.string.msg_enter_tankname);
		}
		else
		{
			
			if(newTankName.contains(" "))
			{
				errMsg = getString(R.string.msg_tankname_error);
			}
			else if(newTankName.contains("<"))
			{
				errMsg = getString(R.string.msg_tankname_error);
			}
			else if(newTankName.contains(">"))
			{
				errMsg = getString(R.string.msg_tankname_error);
			}
			else if(newTankName.contains("&"))
			{
				errMsg = getString(R.string.msg_tankname_error);
			}
			else if(newTankName.contains("\""))
			{
				errMsg = getString(R.string.msg_tankname_error);
			}
			else if(newTankName.length()>15)
			{
				errMsg = getString(R.string.msg_tankname_larger);
			}			
		}
		
		// Any error shows a dialog and leaves the edit panel open with the typed text, so the
		// player can correct it.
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
			findViewById(R.id.rl_edit_tank_name).setVisibility(View.GONE);
			((TextView)findViewById(R.id.lblTankName)).setText(newTankName);
			CoreConstants.TANKINFO.setName(newTankName);
			
			// SYNCDATA is not created here, so it must already exist when a name is saved.
			CoreConstants.SYNCDATA.setChanged(true);
			// operation 2 = tank name changed
			CoreConstants.TANKINFO.setOperation(2);
						
			// A fresh helper is opened just for this update and closed right after; the last
			// argument names the field being changed.
			DatabaseHelper dbHelper = new DatabaseHelper(this);			
			dbHelper.openDataBase();			
			dbHelper.updateTankDetails(CoreConstants.TANKINFO.getId(), CoreConstants.TANKINFO.getName(), "name");
			dbHelper.close();		
			
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) 
	{
		// Any key closes the screen.
		finish();
		return super.onKeyDown( keyCode, msg );
	}
	@Override
    public void onPause() 
    {
        super.onPause();
    } 

    
    @Override
    public void onResume()	 
    {
        super.onResume();
        
    } 
    
    @Override
	public void onStop() 
	{
		super.onStop();
	}
	
	@Override
	public void onRestart() 	
	{
		super.onRestart();
	} 
}
