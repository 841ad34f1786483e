/*
 * Shows the user's friends or pending friend invitations as a paged list fetched from the game
 * server, with a tab for each. Each fetch starts in viewFriendsDefaultFun, which shows a progress
 * dialog and starts a worker thread. That thread calls sendServerReq_getFriendlist, which sends
 * the request through ConnectionManager and parses the reply in parserSelector, then posts
 * loadFriends or loadInvitations to bind the result to a FriendsAdapter. The isViewFriends,
 * isViewInvitations and pageCount fields are shared by the click handlers, the worker thread and
 * the adapter, so a click sets them before it starts a fetch. Row buttons start further worker
 * threads to accept or reject an invitation, or to save local game data and open a friend's tank.
 */
package com.zenlenix.fishes.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.melviren.rpg.bl.ConnectionManager;
import com.melviren.rpg.bl.XMLResponseParser;
import com.melviren.rpg.bo.FriendInfo;
import com.melviren.rpg.bo.FriendTankInfo;
import com.melviren.rpg.bo.UserInfo;
import com.melviren.rpg.exception.FishesException;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.UI.UIManager;
import com.zenlenix.fishes.bl.DataReaderWriter;
import com.zenlenix.fishes.preferences.Constants;
import com.zenlenix.fishland.lite.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance listens for every button registered in setClickListener and tells them apart by
 * view ID in onClick.
 */
public class MyFriends extends Activity implements OnClickListener {

	/**
	 * Shared by every fetch and row action: each one replaces it with a new dialog, and
	 * loadFriends and loadInvitations dismiss whichever dialog is current.
	 */
	private ProgressDialog waitDialog;
	private Button btnfriends, btninvitations,btnLookup,sendGift ;
	Button btnTank, btnFish, btnDecore, btnAmbiance, btnFeatured;
	GridView lvSubItems;
	/**
	 * friendsList and invitationList are rebuilt on the worker thread in parserSelector and read
	 * on the UI thread by loadFriends and loadInvitations once the fetch has finished.
	 */
	private ArrayList<FriendInfo> friendsList, invitationList, requestsList;
	/**
	 * isViewFriends picks the request, the parser branch and the row layout. The adapter checks
	 * isViewInvitations only when isViewFriends is false. The tab handlers always set the two
	 * flags together.
	 */
	private boolean isViewFriends,isViewInvitations;
	/**
	 * Zero-based page number sent as pageNumber. It goes back to 0 on a tab change or reload, and
	 * each look-up click adds one.
	 */
	private int pageCount = 0;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout comes from UIManager, and every findViewById below depends on that layout
        // holding the matching IDs.
        setContentView(UIManager.getUserInterface().getMyFriendsScreen());
		this.friendsList = new ArrayList<FriendInfo>();
		this.invitationList = new ArrayList<FriendInfo>();
		this.requestsList = new ArrayList<FriendInfo>();
		
		this.btnfriends = (Button) findViewById(R.id.btnFriendsTab);
		this.btninvitations = (Button) findViewById(R.id.btnInvitationsTab);
		this.btnLookup		=  (Button)findViewById(R.id.btnLookUp);
		this.btnLookup.setEnabled(true);
		this.btnLookup.setVisibility(Button.VISIBLE);
		this.sendGift		=  (Button)findViewById(R.id.btnSendGift);
		// The send-gift button may be missing from the layout in use, so it is only set up when
		// found.
		if(this.sendGift != null)
		{
			this.sendGift.setEnabled(true);
			this.sendGift.setVisibility(Button.VISIBLE);
		}
		this.pageCount = 0;
		setClickListener();
		// The screen opens on the friends tab, so the first fetch asks for page 0 of the friend
		// list.
		isViewFriends=true;
		isViewInvitations = false;
		viewFriendsDefaultFun();
	}
	
	/**
	 * This function creates the wait dialog and viewFriends call is send to server.
	 */
	private void viewFriendsDefaultFun(){
		
		// The dialog is shown on the UI thread before the worker starts, and one of the load
		// runnables dismisses it later.
		this.waitDialog = new ProgressDialog(MyFriends.this);
		this.waitDialog.setMessage(getText(R.string.msg_plz_wait));
		this.waitDialog.setIndeterminate(true);
		this.waitDialog.show();
		// Reload stays disabled until loadFriends or loadInvitations enables it again, so a second
		// reload cannot overlap a fetch that is still running.
		findViewById(R.id.btnReload_MyFriends).setEnabled(false);
		// The network call runs off the UI thread. The list field is assigned here and then read
		// by the posted runnable, which runs after this assignment.
		new Thread() {
			public void run() {
				// The flag is read again inside sendServerReq_getFriendlist, so both reads pick
				// the same request and the same load runnable unless a tab click changes the flag
				// in between.
				if(isViewFriends){
					friendsList = sendServerReq_getFriendlist();
					uiHandler.post(loadFriends);
				}
				else{
					invitationList = sendServerReq_getFriendlist();
					uiHandler.post(loadInvitations);
				}
					
			}
		}.start();
	}

	/**
	 * This function sends a request to Server for accessing the list of friends/invitation of the specifed user.
	 * @return list of friendInfo Objects if the call is successful, else the list held so far.
	 */
	public ArrayList<FriendInfo> sendServerReq_getFriendlist() {

		// An empty UserInfo is created when none exists, so getId below has an object to call on.
		if (CoreConstants.USERINFO == null)
			CoreConstants.USERINFO = new UserInfo();

		// Device ID, key, user ID and page number are the parameters sent with the list request.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("imei_Number", Constants.DEVICE_IDENTIFIER);
		params.put("VerificationKey", "VERIFICATION_KEY_PLACEHOLDER");
		params.put("userId", String.valueOf(CoreConstants.USERINFO.getId()));
		// For example, two look-up clicks after a tab change send pageNumber "2".
		params.put("pageNumber", String.valueOf(this.pageCount));
		ArrayList<FriendInfo> lst = null;
		try {
			String response = "";
			if(this.isViewFriends)
			{
				response = ConnectionManager.sendRequest("getFriends.aspx",params);
				// parserSelector also assigns friendsList itself. The assignment here stores the
				// same list it returns.
				this.friendsList = parserSelector("VIEW_FRIENDS",response);
				// An empty result posts the empty-list dialog, where 0 selects the friends
				// message. The empty list is still returned and bound.
				if(this.friendsList.size() == 0)
					showEmptyFriendORinvitationDialog(0);
				lst = this.friendsList;
			}
			else
			{
				response = ConnectionManager.sendRequest("getInvitations.aspx",params);
				this.invitationList = parserSelector("VIEW_INVITATIONS",response);
				if(this.invitationList.size() == 0)
					showEmptyFriendORinvitationDialog(1);
				lst = this.invitationList;
			}
			
		
		} catch (Exception e) {
			// The list held so far is returned, so the caller keeps a list that a later fetch can
			// fill again.
			lst = this.isViewFriends ? this.friendsList : this.invitationList;
			e.printStackTrace();
		}
		return lst;
	}
	
	/**
	 * This function process the xml response for friends/invitations and returns the respective friends/invitations list.
	 * @param callName VIEW_FRIENDS for the friends list, anything else for the invitations list.
	 * @param response xml file containing the friends/invitations details.
	 * @return friendList/invitationList the required data from xml file.
	 */
	private ArrayList<FriendInfo> parserSelector(String callName,String response){
		
		// Every branch below ends by returning the matching list field, whether or not parsing
		// succeeded.
		ArrayList<FriendInfo> lst = null;
		
		// The comparison ignores case, and any name other than VIEW_FRIENDS takes the invitations
		// branch.
		if(callName.equalsIgnoreCase("VIEW_FRIENDS"))
		{
			// A null or empty reply skips parsing, so the list held so far is returned unchanged.
			if (response != null && !response.equals("")) {
				try {
					// The parser returns a status string at index 0, followed by the row data.
					ArrayList<String> result = XMLResponseParser.viewFriends(response);
					try {
					// An empty result makes get(0) throw. The inner catch only logs it and leaves
					// the button state as it was, and the loop below then adds nothing.
					if (result.get(0).equalsIgnoreCase("lastPage"))
					{
						// This runs on the worker thread, so the button change is posted to run on
						// the UI thread.
						btnLookupHandler.post(new Runnable() {
							
							@Override
							public void run() {
								
								Button btnLookup = (Button) findViewById(R.id.btnLookUp);
								btnLookup.setEnabled(false);
								btnLookup.setVisibility(Button.INVISIBLE);
							}
						});
					
					}
					else
					{
						btnLookupHandler.post(new Runnable() {
							
							@Override
							public void run() {
								
								Button  btnLookup =  (Button)findViewById(R.id.btnLookUp);
								btnLookup.setEnabled(true);
								btnLookup.setVisibility(Button.VISIBLE);
							}
						});
						
					}
					}catch(Exception ex)
					{ex.printStackTrace();}

				
					// Index 0 holds the page status, and the entries after it come in threes:
					// name, level, friend ID. The two ++i steps plus the loop's i++ move one
					// triple per pass. For example, ["lastPage", "x", "5", "42"] gives one
					// FriendInfo with level 5 and ID 42. If a triple is short or has a non-numeric
					// number, an exception stops the loop. Entries added before that point stay in
					// the list. They go into a copy, as this runs on the worker thread and the
					// adapter on screen holds the list until loadFriends hands it the new one.
					this.friendsList = new ArrayList<FriendInfo>(this.friendsList);
					for (int i = 1; i < result.size(); i++) {
						FriendInfo fi = new FriendInfo();
						fi.setName(result.get(i));
						fi.setLevel(Integer.valueOf(result.get(++i)));
						fi.setFriendID(Integer.valueOf(result.get(++i)));
						this.friendsList.add(fi);
					}
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// friendsList holds the earlier rows followed by the rows parsed from this page. For
			// example, page 1 is appended after page 0.
			lst = this.friendsList;
		}
		else
		{
			if (response != null && !response.equals("")) {
				try {
					// The invitations parser yields the same layout: a status first, then name,
					// level and ID triples.
					ArrayList<String> result = XMLResponseParser
					.viewInvitationsParser(response);
					try {
					// As in the friends branch, the look-up button is hidden on the last page and
					// shown again on any other page.
					if(result.get(0).equalsIgnoreCase("lastPage")){
						btnLookupHandler.post(new Runnable() {
							
							@Override
							public void run() {
								
								Button  btnLookup =  (Button)findViewById(R.id.btnLookUp);
								btnLookup.setEnabled(false);
								btnLookup.setVisibility(Button.INVISIBLE);
								// On the last invitation page the send-gift button is also removed
								// from the layout with GONE.
								Button sendgift		=  (Button)findViewById(R.id.btnSendGift);
								if(sendgift != null){
									sendgift.setEnabled(false);
									sendgift.setVisibility(Button.GONE);
								}
							}
						});
						}
						else
						{
							btnLookupHandler.post(new Runnable() {
								
								@Override
								public void run() {
									
									Button  btnLookup =  (Button)findViewById(R.id.btnLookUp);
									btnLookup.setEnabled(true);
									btnLookup.setVisibility(Button.VISIBLE);
								}
							});
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					
					// A copy, as for the friends above.
					this.invitationList = new ArrayList<FriendInfo>(this.invitationList);
					for (int i = 1; i < result.size(); i++) {
						FriendInfo fi = new FriendInfo();
						fi.setName(result.get(i));
						fi.setLevel(Integer.valueOf(result.get(++i)));
						fi.setFriendID(Integer.valueOf(result.get(++i)));
						this.invitationList.add(fi);
					}
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// As in the friends branch, the invitations parsed from this page are appended after
			// those already held.
			lst = this.invitationList;
		}
			return lst;
		}

	/**
	 * This function displays the dialog of the empty list of friend or invitation.
	 * @param friendORinvitationList the list contain friends or invitations.
	 */
	private void showEmptyFriendORinvitationDialog(final int friendORinvitationList){
		// Callers run on the worker thread, so the dialog is posted to the UI thread.
		uiHandler.post(new Runnable() {

			public void run() {
				// A value of 0 selects the empty-friends message, and any other value selects the
				// invitations message.
				if (friendORinvitationList == 0) {
					AlertDialog.Builder errDialog = new AlertDialog.Builder(
							MyFriends.this).setTitle(R.string.dialog_title)
							.setMessage(R.string.msg_empty_friend_list)
							.setPositiveButton(R.string.txt_ok, null);
					errDialog.show();
				} else {
					
					// An empty invitation list has no further page, so the look-up button is
					// hidden along with the message.
					Button	btnLookup =  (Button)findViewById(R.id.btnLookUp);
					btnLookup.setEnabled(false);
					btnLookup.setVisibility(Button.INVISIBLE);
					AlertDialog.Builder errDialog = new AlertDialog.Builder(
							MyFriends.this).setTitle(R.string.dialog_title)
							.setMessage(R.string.msg_empty_invitation_list)
							.setPositiveButton(getString(R.string.txt_ok),
							null);
					errDialog.show();
				}
			}
		});
	}
	/**
	 * This function sends a request to Server for accessing the all invitation sent 
	 * to the specifed user.
	 * @return the invitation list, with the parsed invitations appended to it.
	 */
	public ArrayList<FriendInfo> sendServerReq_viewInvitations() {

		// If the request throws, the response stays empty and the parse below is skipped, so the
		// list is returned unchanged.
		String response = "";
		if (CoreConstants.USERINFO == null)
			CoreConstants.USERINFO = new UserInfo();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("imei_Number", Constants.DEVICE_IDENTIFIER);
		params.put("VerificationKey", "VERIFICATION_KEY_PLACEHOLDER");
		params.put("userId", String.valueOf(CoreConstants.USERINFO.getId()));
		params.put("pageNumber", String.valueOf(pageCount));
		try{
			response = ConnectionManager.sendRequest("getInvitations.aspx",
					params);
		}
		catch (Exception e) {

			e.printStackTrace();
		}

		if (response != null && !response.equals("")) {
			try {
				ArrayList<String> result = XMLResponseParser
						.viewInvitationsParser(response);
				// Unlike parserSelector, this changes the button and shows the dialog directly
				// rather than posting them through a handler.
				if(result.get(0).equalsIgnoreCase("lastPage"))
				{
					((Button)findViewById(R.id.btnLookUp)).setEnabled(false);
				}
				// The status "getInvitation failed" is shown to the user with the
				// empty-invitations message.
				if(result.get(0).equalsIgnoreCase("getInvitation failed"))
				{
					AlertDialog.Builder errDialog =  new AlertDialog.Builder(MyFriends.this)
														.setTitle(R.string.dialog_title)
														.setMessage(R.string.msg_empty_invitation_list)
														.setPositiveButton(getString(R.string.txt_ok), null);
					errDialog.show();
					
				}
				// This loop adds to invitationList itself instead of to a copy, using the same
				// triple stepping as parserSelector.
				for (int i = 1; i < result.size(); i++) {
					FriendInfo fi = new FriendInfo();
					fi.setName(result.get(i));
					fi.setLevel(Integer.valueOf(result.get(++i)));
					fi.setFriendID(Integer.valueOf(result.get(++i)));
					this.invitationList.add(fi);
				}
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// The returned list is the field itself, so the caller and this activity share one list.
		return this.invitationList;
	}

	/**
	 * This function sets the required onClickListeners on the button present on the myfriend screen.
	 */
	private void setClickListener() {
		// If any of the first six IDs is missing, the NullPointerException skips every
		// registration after it.
		try
		{
			findViewById(R.id.btnCloss_MyFriends).setOnClickListener(this);
			findViewById(R.id.btnFriendsTab).setOnClickListener(this);
			findViewById(R.id.btnReload_MyFriends).setOnClickListener(this);
			findViewById(R.id.btnInvitationsTab).setOnClickListener(this);
			findViewById(R.id.btnAddFriend).setOnClickListener(this);
			findViewById(R.id.btnLookUp).setOnClickListener(this);
			// The accept and delete buttons may be missing from the activity layout, so each one
			// is registered only when found.
			Button accepFriendRequest = (Button) findViewById(R.id.btnAcceptFrndReq);
			if(accepFriendRequest != null)
				accepFriendRequest.setOnClickListener(this);
			Button delFriendRequest = (Button) findViewById(R.id.btnDelFrnd);
			if(delFriendRequest != null)
				delFriendRequest.setOnClickListener(this);
		}
		catch(NullPointerException nep)
		{nep.printStackTrace();}
		
		catch(Exception ex)
		{ex.printStackTrace();}

	}

	@Override
	public void onClick(View v) {
		// All registered buttons arrive here and are matched against their IDs in order.
		if (v.getId() == R.id.btnCloss_MyFriends) {
			this.finish();
		} else if (v.getId() == R.id.btnAddFriend) {
			startActivity(new Intent(MyFriends.this, Friend_add_dialog.class));
		} 
		else if (v.getId() == R.id.btnFriendsTab) {
			// The tab background is set to the selected state before the flags change and the new
			// fetch starts.
			toggleSelectTab(1);
			// The friends tab starts again from page 0, as the list is cleared below.
			this.pageCount = 0;
			this.isViewFriends=true;
			this.isViewInvitations = false;
			// The list is cleared so that parserSelector's copy starts empty and page 0 is not
			// appended after old rows.
			if(friendsList !=null)
				friendsList.clear();
			Button sendgift		=  (Button)findViewById(R.id.btnSendGift);
			if(sendgift != null){
				sendgift.setEnabled(true);
				sendgift.setVisibility(Button.VISIBLE);
			}//sendgift has been disabled and made invisible either when Invitation Tab is clicked or when invitations were shown.
			viewFriendsDefaultFun();
		} 
		else if (v.getId() == R.id.btnInvitationsTab) {
			// This mirrors the friends tab: the page goes back to 0, the invitation list is
			// cleared and the flags select invitations.
			toggleSelectTab(2);
			this.pageCount = 0;
			invitationList.clear();
			this.isViewFriends=false;
			this.isViewInvitations = true;
			Button sendgift		=  (Button)findViewById(R.id.btnSendGift);
			if(sendgift != null){
				// Gifts are not offered while invitations are shown, so the button is removed with
				// GONE.
				sendgift.setEnabled(false);
				sendgift.setVisibility(Button.GONE);
			}
			viewFriendsDefaultFun();
		} 
		else if (v.getId() == R.id.btnLookUp) {
			
			// Loads the next page of the current tab. For example, pageCount goes from 0 to 1, and
			// the rows of page 1 are appended after those of page 0.
			pageCount = pageCount+1;
			viewFriendsDefaultFun();
		}
		else if (v.getId() == R.id.btnReload_MyFriends)
		{
			// Both lists are cleared, and the flags left by the last tab click decide which list
			// is fetched again from page 0.
			pageCount = 0;
			if(friendsList != null)
				friendsList.clear();
			if(invitationList != null)
				invitationList.clear();
			viewFriendsDefaultFun();
		}
		else if(v.getId() == R.id.btnDelFrnd || v.getId() == R.id.btnAcceptFrndReq)
		{
			try
			{
				Button btn_AcceptFrndReq = (Button)v.findViewById(R.id.btnAcceptFrndReq);
				Button btn_DelFrnd 		 = (Button)v.findViewById(R.id.btnDelFrnd);
				btn_DelFrnd.setClickable(true);
				btn_AcceptFrndReq.setVisibility(Button.VISIBLE);
				btn_DelFrnd.setVisibility(Button.VISIBLE);
				
				btn_AcceptFrndReq.setOnClickListener( new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
				
	          btn_DelFrnd.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							
						}
					});
			}catch(Exception ex)
			{ex.printStackTrace();}
		}
	}

	/**
	 * This function toggles the tab button between Friends and Invitation for the selected and unselected tab.
	 * @param TabNumber int denoting the current selected tab.
	 */
	private void toggleSelectTab(int TabNumber) {

		// The value 1 selects the friends tab, and any other value selects the invitations tab.
		if (TabNumber == 1) {
			btnfriends.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_selected));
			btninvitations.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_transparent));
		} else {
			btnfriends.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_transparent));
			btninvitations.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_selected));
		}

	}
	/**
	 * Clears the invitation list and reloads it from the server.
	 */
	public void refreshInvitationOnInvitationAccept(){
		
		// Runs on the UI thread through refreshHandler after an accept or reject. pageCount is
		// left as it is, so the current page is fetched again into the emptied list.
		invitationList.clear();
		this.isViewFriends = false;
		this.isViewInvitations = true;
		this.viewFriendsDefaultFun();
		
	}  

	/**
	 * Fills the store list with 15 product views labelled with the given item name.
	 * @param itemName name shown on each product view.
	 */
	private void updateUI(String itemName) {
		try
		{
			((LinearLayout) findViewById(R.id.storeList)).removeAllViews();
			findViewById(R.id.storeList).postInvalidate();
			findViewById(R.id.storeList).refreshDrawableState();
			// Adds fifteen views, each with a fixed height of 190 set through
			// LinearLayout.LayoutParams, which takes pixels.
			for (int i = 0; i < 15; i++) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v;
				if (itemName.equals("Fish")) {
					v = vi.inflate(R.layout.productview_fish, null);
					v.setOnClickListener(this);
					TextView productName = (TextView) v.findViewById(R.id.productName);
					productName.setText(itemName);
				} else {
					v = vi.inflate(R.layout.productview, null);
					// Every view that is not a fish view gets the same ID, 1000.
					v.setId(1000);
					v.setOnClickListener(this);
					TextView productName = (TextView) v.findViewById(R.id.productName);
					productName.setText(itemName);
				}
				LinearLayout.LayoutParams storeProdParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 190);
				((LinearLayout) findViewById(R.id.storeList)).addView(v, storeProdParams);
			}
		}catch(Exception e)
		{}
	}
	
	// //////////// Thread /////////////

	private final Handler uiHandler = new Handler();
	/**
	 * Like uiHandler, each of these handlers is made while the activity is constructed on the main
	 * thread, so the runnables posted to them run on the UI thread.
	 */
	private final Handler messageHandler = new Handler();
	private final Handler refreshHandler = new Handler();
	private final Handler dialogHandler = new Handler();
	private Handler btnLookupHandler = new Handler();
	/**
	 * Dismisses the wait dialog and shows the fetched friends list.
	 */
	final Runnable loadFriends = new Runnable() {
		public void run() {
			try
			{
				// The dialog is dismissed and reload is enabled again only when a dialog exists,
				// which viewFriendsDefaultFun ensures before any post.
				if (waitDialog != null) {
					waitDialog.dismiss();
					findViewById(R.id.btnReload_MyFriends).setEnabled(true);
				}
			
				// A new adapter is made for each load, so the list view shows the whole list, all
				// pages so far, starting from the first row.
				if (friendsList != null) {
					// getView inflates its own row layout, so the ID passed as textViewResourceId
					// is not used by ArrayAdapter's default view.
					FriendsAdapter adapter = new FriendsAdapter(MyFriends.this,
							R.id.listView_Friends, friendsList);
					((ListView) findViewById(R.id.listView_Friends))
							.setAdapter(adapter);
				}
			}catch(Exception e)
			{e.printStackTrace();}
		}

	};
	
	final Runnable loadInvitations = new Runnable() {
		public void run() {
			try
			{
				if (waitDialog != null) {
					waitDialog.dismiss();
					findViewById(R.id.btnReload_MyFriends).setEnabled(true);
				}
			
				if (invitationList != null) {
					FriendsAdapter adapter = new FriendsAdapter(MyFriends.this,
							R.id.listView_Friends, invitationList);
					((ListView) findViewById(R.id.listView_Friends))
							.setAdapter(adapter);
				}
			}catch(Exception e)
			{e.printStackTrace();}
		}

	};

	/**
	 * To populate and display all the friendlist/ invitationlist fetched from the server side.
	 *
	 */
	private class FriendsAdapter extends ArrayAdapter<FriendInfo> {
		/**
		 * Holds the same list object the adapter was given, so getView reads the rows ArrayAdapter
		 * counts.
		 */
		private ArrayList<FriendInfo> friendList;
		private Context aContext;
		private Button btnViewFrndTank,sendGiftItem;
		private int pos; 
		/**
		 * Set on the accept worker thread and read later by the posted dialog runnable, which
		 * shows whichever value was set last.
		 */
		private int messageID;
		private TextView tvFriendName,tvFriendid;
		
		
		public FriendsAdapter(Context context, int textViewResourceId,ArrayList<FriendInfo> objects) {
			super(context, textViewResourceId, objects);
			
			this.friendList = objects;
			this.aContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused when given. Every branch below sets the visibility of the
			// buttons it uses, so a reused row does not keep the other mode's state.
			View v = convertView;
			try{
				
				if (v == null) 	{
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.friend_item, null);
				}
				FriendInfo p = friendList.get(position);
				// Row numbers start at 1. For example, position 0 shows "1".
				pos = position + 1;
				if (p != null)
				{
					((TextView) v.findViewById(R.id.txtIndexNo)).setText(""+ pos);
					tvFriendName = (TextView) v.findViewById(R.id.txtFriendName);
					tvFriendName.setText("" + p.getname());
					
					// The shared friend-tank info is overwritten each time a row is bound, so it
					// holds the name of the row bound last.
					if (CoreConstants.FRIENDTANKINFO == null)
					CoreConstants.FRIENDTANKINFO = new FriendTankInfo();
					CoreConstants.FRIENDTANKINFO.setFrndTankId(1);						
					CoreConstants.FRIENDTANKINFO.setFrndUserName(p.getname());

					btnViewFrndTank = (Button) v.findViewById(R.id.btnViewFriend);
					sendGiftItem =  (Button)v.findViewById(R.id.btnSendGift);
					((TextView) v.findViewById(R.id.txtFriendName))
					.setText("" + p.getname());
					// The tag carries the friend's name to the tank click listener below.
					btnViewFrndTank.setTag(p.getname());
			//getting friend's name in an hidden tag of the Button; so this name can be used in OnClickListener of the Button.
			
					((TextView) v.findViewById(R.id.txtFriendLevel))
					.setText("Level " + p.getLevel());
			tvFriendid = (TextView) v.findViewById(R.id.txtFriendID);
			tvFriendid.setText("" + p.getFriendID());
		}
				// The row mode is read from the activity's flags when the row is bound, not when
				// it is clicked.
				if (isViewFriends) 
		{
					Button btn_AcceptFrndReq = (Button)v.findViewById(R.id.btnAcceptFrndReq);
					Button btn_DelFrnd 		 = (Button)v.findViewById(R.id.btnDelFrnd);
					// In friends mode the accept and delete buttons are removed and the view-tank
					// button is shown.
					btn_AcceptFrndReq.setVisibility(Button.GONE);
					btn_DelFrnd.setVisibility(Button.GONE);
					v.findViewById(R.id.btnViewFriend).setVisibility(Button.VISIBLE);
					
		}
		else if (isViewInvitations) 
		{
					v.findViewById(R.id.btnViewFriend).setVisibility(Button.GONE);
					sendGiftItem =  (Button)v.findViewById(R.id.btnSendGift);
					// This changes the activity's send-gift button, the field sendGift, not the
					// row's button held in sendGiftItem.
					if(sendGift != null){
						sendGift.setEnabled(false); 
						sendGift.setVisibility(Button.GONE);
					}
					Button btn_AcceptFrndReq = (Button)v.findViewById(R.id.btnAcceptFrndReq);
					final Button btn_DelFrnd 		 = (Button)v.findViewById(R.id.btnDelFrnd);
					
					
					// The ID is read back from the TextView set above, so the tag holds the same
					// digits as getFriendID.
					final String FrndID = ((TextView)v.findViewById(R.id.txtFriendID)).getText().toString();
					btn_AcceptFrndReq.setTag(FrndID);
					btn_AcceptFrndReq.setOnClickListener(new OnClickListener() {
					
						
						@Override
						public void onClick(View v) {

							
							// Each click replaces the shared dialog field, which the worker thread
							// then dismisses.
							waitDialog = new ProgressDialog(MyFriends.this);
							waitDialog.setMessage(getText(R.string.msg_plz_wait));
							waitDialog.setIndeterminate(true);
							waitDialog.show();
							final String friendID = (String) v.getTag();
							
							new Thread() {
								
								public void run() 
								{
									if(CoreConstants.USERINFO == null)
										CoreConstants.USERINFO = new UserInfo();
									final String userID		= String.valueOf(CoreConstants.USERINFO.getId());
									// acceptInvitation returns "success", a failure reason sent by
									// the server, or "Exception".
									final String result = acceptInvitation(friendID,userID,"ACCEPT_INVITATION");
									if (waitDialog != null) 
										waitDialog.dismiss();

									// "Already Friend" counts as success, so the invitations list
									// is reloaded in that case too.
									if(result.equals("success")|| result.equals("Already Friend"))
									{
										messageID 	 = R.string.msg_user_add_success;
										refreshHandler.post(new Runnable() {
															public void run() {
																
																refreshInvitationOnInvitationAccept();
																
															}

														});
										}
									else
									{
										
										// On failure the list is not reloaded, and only the
										// failure message is shown.
										messageID = R.string.msg_user_add_failure;
									}
									
									// The message dialog is posted for every outcome, after any
									// reload posted above.
									messageHandler.post(new Runnable() {

										public void run() {
											
											new AlertDialog.Builder(MyFriends.this)
													.setTitle(R.string.dialog_title)
													.setMessage(messageID)
													.setPositiveButton(getString(R.string.txt_ok),null).show();
										
										}
									});
								}
							}.start();
						}
					});
					
					
					btn_DelFrnd.setTag(((TextView)v.findViewById(R.id.txtFriendID)).getText().toString());
					btn_DelFrnd.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							waitDialog = new ProgressDialog(MyFriends.this);
							waitDialog.setMessage(getText(R.string.msg_plz_wait));
							waitDialog.setIndeterminate(true);
							waitDialog.show();
							final String friendID = (String) v.getTag();
							new Thread() {
								
								public void run() 
								{
									if(CoreConstants.USERINFO == null)
										CoreConstants.USERINFO = new UserInfo();
									String userID = String.valueOf(CoreConstants.USERINFO.getId());
									final String result = acceptInvitation(friendID,userID,"REJECT_INVITATION");
									if(waitDialog != null)
										waitDialog.dismiss();
									
									// Both outcomes reload the invitations list, and only the
									// message shown differs.
									if(result.equals("success"))
									{
										refreshHandler.post(new Runnable(){
											public void run(){
												refreshInvitationOnInvitationAccept();
												new AlertDialog.Builder(MyFriends.this).setTitle(R.string.dialog_title)
																						.setMessage(R.string.msg_rej_invitation)
																						.setPositiveButton(getString(R.string.txt_ok),null)
																						.show();
												}
											});
									}
									else
									{
										refreshHandler.post(new Runnable(){
											public void run(){
												refreshInvitationOnInvitationAccept();
												new AlertDialog.Builder(MyFriends.this).setTitle(R.string.dialog_title)
																						.setMessage(R.string.msg_err_rejecting_invitation)
																						.setPositiveButton(getString(R.string.txt_ok),null).show();
												}
											});
									}
								}
							}.start();
						}
					});
					btn_AcceptFrndReq.setVisibility(Button.VISIBLE);
					btn_DelFrnd.setVisibility(Button.VISIBLE);
					
		}	
		// Registered for rows in both modes, and the friend's name is taken from p, the row bound
		// here.
		sendGiftItem.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) { 
						
						// The empty-inventory message appears only when the inventory list exists
						// and is empty. A null list goes on to open the inventory screen.
						if(CoreConstants.INVENTORYLIST != null && CoreConstants.INVENTORYLIST.size() == 0)
							 new AlertDialog.Builder(MyFriends.this)
								.setTitle(R.string.dialog_title)
								.setMessage(R.string.msg_empty_inventory_list)
								.setPositiveButton(R.string.txt_ok, null).show();
						
					  else
					  {	
					  		Intent sendGift_frndLst = new Intent(MyFriends.this,Inventory.class);
					  		// The friend's name is passed to the inventory screen under the key
					  		// SendGift_friendName.
					  		sendGift_frndLst.putExtra("SendGift_friendName", p.getname());//sending the friends Name to the inventory class. 
							startActivity(sendGift_frndLst);
					  }	
						
					 }
				} );
		
				
		btnViewFrndTank.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				final String friendAlias 	 = (String) v.getTag();
				waitDialog = new ProgressDialog(MyFriends.this);
				waitDialog.setMessage(getString(R.string.txt_loading) + " " + friendAlias + "'s tank...");
				waitDialog.setIndeterminate(true);
				waitDialog.show();
				
				new Thread() {
					public void run() 
					{
						// The local game state is written to files before the friend's tank is
						// loaded.
						DataReaderWriter.writeUserInfoInFile(MyFriends.this, CoreConstants.USERINFO);
						DataReaderWriter.writeFishListInFile(MyFriends.this, CoreConstants.USERFISHLIST);
						DataReaderWriter.writeItemListInFile(MyFriends.this, CoreConstants.USERITEMSLIST);
						DataReaderWriter.writeInventListInFile(MyFriends.this,CoreConstants.INVENTORYLIST);
						DataReaderWriter.writeTankInfoInFile(MyFriends.this,CoreConstants.TANKINFO);
						DataReaderWriter.writeSyncDataInFile(MyFriends.this,CoreConstants.SYNCDATA);
						DataReaderWriter.writeFeaturedItemListInFile(MyFriends.this, CoreConstants.USERFEATUREDLIST);

						final FriendTankInfo frndTank= new FriendTankInfo();
						// The friend's tank 1 is requested, and the string "success" is the only
						// result that lets the tank screen open.
						final String resultViewFriendTank = frndTank.friendTankInfo(friendAlias,1);   
						
						CoreConstants.FRIENDTANKINFO.setFrndTankId(1);
						CoreConstants.FRIENDTANKINFO.setFrndUserName(friendAlias);
						
						// The tank screen opens only while the progress dialog is still showing.
						if(resultViewFriendTank != null && resultViewFriendTank.equals("success") && waitDialog.isShowing())
						{
							Intent friendTank = new Intent(MyFriends.this,FriendTank.class);
							friendTank.putExtra("FriendAlia", friendAlias);
							friendTank.putExtra("FriendId", String.valueOf(p.getFriendID()));
							friendTank.putExtra("TankId", "1");
							startActivity(friendTank);
						}
						else 
						{
							if(waitDialog.isShowing())
								dialogHandler.post(new Runnable(){
									public void run()
										{
										new AlertDialog.Builder(MyFriends.this)
										.setTitle(R.string.dialog_title)
										.setMessage(R.string.msg_err_loading_Frndtank)
										.setPositiveButton(R.string.txt_ok, null).show();
									}
								});
						}
						// The dialog is dismissed on every path once the outcome is decided.
						waitDialog.dismiss();
					}
				} .start();
			}
		});

			} catch (Exception e) {
				e.printStackTrace();
			}

			return v;
		}
		/**
		 * A callName of ACCEPT_INVITATION, in any case, calls addFriend.aspx, and any other name
		 * calls rejectInvitation.aspx.
		 */
		private String acceptInvitation(String friendID,String userID,String callName)  {
			try
			{
			if(CoreConstants.USERINFO == null)
				CoreConstants.USERINFO = new UserInfo();
			
			
//			 make the list of parameters as required by the call
				HashMap<String,String> params = new HashMap<String,String>();
					params.put("imei_Number", Constants.DEVICE_IDENTIFIER);
					params.put("VerificationKey", "VERIFICATION_KEY_PLACEHOLDER");
					params.put("userId", userID);
					params.put("friendId",friendID);
					
					String response 		= "";
					if(callName.equalsIgnoreCase("ACCEPT_INVITATION"))		
						response = ConnectionManager.sendRequest("addFriend.aspx",params);
					else
						response = ConnectionManager.sendRequest("rejectInvitation.aspx",params);
					
					if (response != null && !response.equals("")) 
					{
						// Index 0 holds the status, and index 1 holds the reason when the status
						// is failure.
						String[] result		= XMLResponseParser.acceptInvitation_friend_parser(response);
						if(result[0].equalsIgnoreCase("success"))
							return result[0];        // the request succeeded
						else if(result[0].equalsIgnoreCase("failure"))
							return result[1];          // reason of the failure
					}
				}catch(FishesException fe){fe.printStackTrace();}
			// An empty reply, an unknown status or a FishesException all give "Exception". Other
			// exceptions are not caught here and propagate to the caller.
			return "Exception";
		}
		
	
	}
	
	// /////////// activity life cycle ///////////

	private void startPrevActivity() {
		startActivity(new Intent(getApplicationContext(), Tank.class));
		
	}
	
	@Override
	 public void onStart() {
	   super.onStart();
	   // An analytics event is logged each time the screen becomes visible.
	   FlurryAgent.onEvent("FishLand MyFriend View");
	 }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
			this.finish();
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
