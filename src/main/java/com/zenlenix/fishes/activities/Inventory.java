/*
 * Shows the player's owned items, received gifts and tanks as rows in one shared list container,
 * switched by three tab buttons. Rows are built from global CoreConstants lists, and each change
 * is saved through DataReaderWriter and flagged in SYNCDATA. Tapping a row stores it as the
 * current selection and opens an overlay; the overlay's buttons come back through onClick to use,
 * sell, send, accept, buy or switch. Database and network work runs on plain threads, which post
 * UI updates back through storeHandler or giftHandler. Using or selling an inventory item, or
 * buying or switching a tank, ends the activity with a result intent for the caller.
 */
package com.zenlenix.fishes.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.melviren.rpg.bo.GiftInfo;
import com.melviren.rpg.bo.ItemInfo;
import com.melviren.rpg.bo.SubItemsInfo;
import com.melviren.rpg.bo.SyncInfo;
import com.melviren.rpg.bo.TankInfo;
import com.melviren.rpg.dto.DBManager;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.UI.UIManager;
import com.zenlenix.fishes.bl.DataReaderWriter;
import com.zenlenix.fishes.bl.Methods;
import com.zenlenix.fishes.dto.DatabaseHelper;
import com.zenlenix.fishes.util.DialogHelper;
import com.zenlenix.fishland.lite.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Inventory extends Activity implements View.OnClickListener
{
	/**
	 * Shared progress dialog. Each long action replaces it, and the completion runnable of that
	 * action dismisses it and sets it to null, so later paths check it for null before dismissing.
	 */
	private ProgressDialog waitDialog;
	/**
	 * Created while the activity is constructed on the main thread, so any runnable posted here
	 * from a worker thread runs on the UI thread.
	 */
	private final Handler storeHandler = new Handler();

	/**
	 * The selected tab carries the Integer tag 1 and the others 0, as set by changeButtonState.
	 * The open methods compare against 1 so they can skip rebuilding a tab that is already shown.
	 */
	Button btnInventory,btnGift,btnTank;

	/**
	 * Created lazily by whichever method needs it first, and opened and closed around each image
	 * lookup.
	 */
	private DatabaseHelper myDBHelper;
	private List<ItemInfo> itemsList;
	
	/**
	 * The last inventory row tapped. Use, sell and send-gift all act on it.
	 */
	private SubItemsInfo selectedItem;
	private GiftInfo selectedGiftItem;
	/**
	 * Index into both GIFTLIST and the container's children. Accepting or selling a gift removes
	 * the same index from each, so the two must stay in the same order. The value is -1 until a
	 * gift row is tapped.
	 */
	private int selectedGiftItemIndex = -1;
	/**
	 * Index of the tapped inventory row among the container's children; a successful gift send
	 * removes that child. The value -1 means no row is removed.
	 */
	private int selectedInventoryItemIndex = -1;
	/**
	 * True while the gift tab is active. It decides whether use and sell act on selectedGiftItem
	 * or on selectedItem.
	 */
	private boolean isGiftItem = false;
	private final Handler giftHandler = new Handler();
	/**
	 * Stays empty unless the launching intent carries extras. When it is non-empty, tapping an
	 * item prefills the send-gift alias field with it.
	 */
	private String sendgift_friendAlias = "";
	/**
	 * The tank whose dialog was opened last. The buy button and buyTank both read its price and
	 * ownership from here.
	 */
	private TankInfo purchasedTank;
	/**
	 * isDialogVisible stops a second tank tap while a tank dialog is up, and isPurchaseDialogOpen
	 * stops tab switching while the purchase dialog is up. The dialog close buttons and btnGetMore
	 * reset them.
	 */
	private boolean isDialogVisible = false, isPurchaseDialogOpen = false;
	//DB code
	DBManager dbManager;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The layout comes from UIManager, not from a fixed resource id, so every view id looked
		// up below must exist in whatever screen it returns.
		setContentView(UIManager.getUserInterface().getInventoryScreen());
		dbManager = new DBManager(Inventory.this);
		//get value from activitiy generated intent
		Bundle bundleSendGift = getIntent().getExtras();
		// Any extras bundle switches the screen into send-gift mode by reading the friend alias.
		if(bundleSendGift!=null) //it means send gift is being used
		{
			sendgift_friendAlias = bundleSendGift.getString("SendGift_friendName");
		}
		btnInventory = (Button) findViewById(R.id.btnInventory_Inventory);
		btnGift = (Button) findViewById(R.id.btnGift_Inventory);
		btnTank = (Button) findViewById(R.id.btnTank_Inventory);
		
		itemsList=new ArrayList<ItemInfo>();
		// This must run after the three tab buttons are found, because it registers them and tags
		// the inventory tab as selected.
		setClickListener();
		
		// Shown before the list is built; openSubItemView dismisses it when the rows are in place.
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_load_store)+"...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		
		// The thread only posts displayUI back to the main thread. The list is therefore built
		// after onCreate returns, which lets the progress dialog appear first.
		Thread t = new Thread()
		{
			public void run() 
			{
				storeHandler.post(displayUI);
			}
		};
		t.start();
	}

	/**
	 * One listener, this activity, serves every overlay and tab button. The method finishes by
	 * marking the inventory tab selected, so the tab tags are set before any click compares them.
	 */
	private void setClickListener()
	{
		findViewById(R.id.btnCloss_Inventory).setOnClickListener(this);
		findViewById(R.id.btnCloss_ConfirmationDialogue).setOnClickListener(this);
		findViewById(R.id.itemInfoDialogue).setOnClickListener(this);
		findViewById(R.id.btnCloss_itemInfo).setOnClickListener(this);
		findViewById(R.id.btnUse_itemInfo).setOnClickListener(this);
		findViewById(R.id.btnSell_itemInfo).setOnClickListener(this);
		findViewById(R.id.btnYes).setOnClickListener(this);
		findViewById(R.id.btnSendGift).setOnClickListener(this);
		findViewById(R.id.btnConfirmSendGift).setOnClickListener(this);
		findViewById(R.id.btnClose_sendGiftConfirmDig).setOnClickListener(this);
		findViewById(R.id.btnBuyItem).setOnClickListener(this);
		findViewById(R.id.btnCloss_BuyItemDialogue).setOnClickListener(this);
		findViewById(R.id.btnCloss_ErrorDialogue).setOnClickListener(this);
		findViewById(R.id.btnGetMore).setOnClickListener(this);

		btnInventory.setOnClickListener(this);
		btnGift.setOnClickListener(this);
		btnTank.setOnClickListener(this);

		changeButtonState(btnInventory);
	}

	/**
	 * Resets every tab to tag 0 and a transparent background, then marks the given button with tag
	 * 1 and the selected background.
	 */
	private void changeButtonState(Button selectedButton)
	{
		btnInventory.setTag(0);
		btnGift.setTag(0);
		btnTank.setTag(0);

		btnInventory.setBackgroundResource(R.drawable.btn_transparent);
		btnGift.setBackgroundResource(R.drawable.btn_transparent);
		btnTank.setBackgroundResource(R.drawable.btn_transparent);
		btnTank.setBackgroundResource(R.drawable.btn_transparent);

		selectedButton.setTag(1);
		selectedButton.setBackgroundResource(R.drawable.btn_selected);

		// Makes the container visible again, because accepting or selling the last gift hides it.
		findViewById(R.id.inventoryList).setVisibility(View.VISIBLE);
	}

	/**
	 * Dispatches by view id. Each overlay close button hides its overlay and clears the flags that
	 * block other input.
	 */
	public void onClick(View v)
	{
		int id = v.getId();

		if(id == R.id.btnCloss_Inventory)
		{
			finish();
		}
		else if(id == btnInventory.getId())
		{
			// Tab switches are ignored while the tank purchase dialog is open.
			if(!isPurchaseDialogOpen)
			{
				isGiftItem = false;
				// The send-gift button is only offered on the inventory tab; openGiftItems hides
				// it.
				findViewById(R.id.btnSendGift).setVisibility(View.VISIBLE);
				openInventoryItems();
			}
		}
		else if(id == btnGift.getId())
		{
			if(!isPurchaseDialogOpen)
			{
				isGiftItem = true;
				//load gifts from db
				if(dbManager==null)
					dbManager = new DBManager(Inventory.this);
				// The gift data is reloaded through DBManager, and the finally block closes the
				// manager even if the load throws.
				try
				{
					dbManager.getGiftsFromDB();
				}
				finally
				{
					dbManager.close();
				}
				// openGiftItems only rebuilds the list when the gift tab was not already selected.
				openGiftItems();
			}
		}
		else if(id == btnTank.getId())
		{
			if(!isPurchaseDialogOpen)
			{
				waitDialog = new ProgressDialog(Inventory.this);
				waitDialog.setMessage(getString(R.string.msg_loading_tank));
				waitDialog.setIndeterminate(true);
				waitDialog.show();
				// The tag is set before the thread starts. openTankItemsView, posted later, builds
				// rows only while btnTank still has tag 1, so switching tabs during the load stops
				// the tank rows from replacing the new tab.
				changeButtonState(btnTank);
				Thread t = new Thread()
				{
					@Override
					public void run() 
					{
						// This does database and server work on the worker thread, then posts the
						// UI work back.
						openTanksView();
					}				
				};
				t.start();
			}
		}
		else if(id == R.id.btnUse_itemInfo)
		{
			useItemInTank();
		}
		else if(id == R.id.btnSell_itemInfo)
		{
			// The sale is not made here. This only shows the price; btnYes performs the sale.
			openConfirmDialogue();
		}
		else if(id == R.id.btnYes)
		{
			sellItem();
		}
		else if(id == R.id.btnCloss_itemInfo)
		{
			findViewById(R.id.itemInfoDialogue).setVisibility(View.GONE);
			isPurchaseDialogOpen = false;
		}
		else if(id == R.id.btnCloss_ConfirmationDialogue)
		{
			findViewById(R.id.confirmDialogue).setVisibility(View.GONE);
			isPurchaseDialogOpen = false;
		}
		else if(id == R.id.btnSendGift)
		{
			findViewById(R.id.SendGift_confirmDialogue).setVisibility(View.VISIBLE);
		}
		else if(id == R.id.btnClose_sendGiftConfirmDig)
		{
			findViewById(R.id.SendGift_confirmDialogue).setVisibility(View.GONE);
			isPurchaseDialogOpen = false;
		}
		else if(id == R.id.btnConfirmSendGift)
		{
			// An exact, case-sensitive match against the player's own name is refused with an
			// alert, and nothing is sent.
			final String str = ((EditText) findViewById(R.id.edtxt_sendGiftFriendAlias)).getText().toString();
			if(str.equals(CoreConstants.USERINFO.getName()))
			{
				giftHandler.post(new Runnable() 
				{
					@Override
					public void run() 
					{
						new AlertDialog.Builder(Inventory.this)
							.setTitle(R.string.dialog_title)
							.setMessage(R.string.msg_gift_self_gift_sent)
							.setPositiveButton(R.string.txt_ok, null)
							.show();
					}
				});
			}
			else
			{
				// Replaces the shared wait dialog, which whichever posted outcome runs next will
				// dismiss.
				waitDialog = new ProgressDialog(Inventory.this);
				waitDialog.setMessage(getString(R.string.msg_plz_wait));
				waitDialog.setIndeterminate(true);
				waitDialog.show();
				
				Thread t = new Thread()
				{
					@Override
					public void run() 
					{
						GiftInfo gift = new GiftInfo();
						// Runs on the worker thread. The sender id, friend alias, item type and
						// item id are all passed as strings, and the returned boolean picks which
						// runnable is posted.
						boolean giftSent = gift.sendGift(String.valueOf(CoreConstants.USERINFO.getId()), 
								((EditText) findViewById(R.id.edtxt_sendGiftFriendAlias)).getText().toString(), 
								String.valueOf(selectedItem.getItemType()), String.valueOf(selectedItem.getId()));
						if(giftSent)
						{
							giftHandler.post(new Runnable() 
							{
								@Override
								public void run()
								{
									// On success the item leaves the inventory and the files are
									// rewritten. The item is queued in tradeItemsList with the
									// same operation code that sellItem uses.
									CoreConstants.INVENTORYLIST.remove(selectedItem);
									DataReaderWriter.writeInventListInFile(Inventory.this, CoreConstants.INVENTORYLIST);
									DataReaderWriter.writeTankInfoInFile(Inventory.this, CoreConstants.TANKINFO);
									selectedItem.setOperation(3);
									CoreConstants.SYNCDATA.tradeItemsList.add(selectedItem);
									CoreConstants.SYNCDATA.setChanged(true);
									
									LinearLayout inv = ((LinearLayout) findViewById(R.id.inventoryList));
									// Removes the tapped row when an index was recorded.
									if(selectedInventoryItemIndex!=-1)
										inv.removeViewAt(selectedInventoryItemIndex);
									
									if(CoreConstants.INVENTORYLIST.size()==0)
									{
					    				((TextView) findViewById(R.id.tv_emptyInventoryMsg)).setText(R.string.msg_empty_inventory_list);
					    				findViewById(R.id.msgView_Inventory).setVisibility(View.VISIBLE);
									}
									
									inv.refreshDrawableState();
									findViewById(R.id.SendGift_confirmDialogue).setVisibility(View.GONE);
									findViewById(R.id.itemInfoDialogue).setVisibility(View.GONE);
									waitDialog.dismiss();
									waitDialog = null;
									Toast.makeText(Inventory.this, "Gift sent successfully.", Toast.LENGTH_LONG).show();
									// Rebuilds every row from INVENTORYLIST. Once one row is
									// removed, the indexes captured by the remaining rows'
									// listeners would otherwise be off by one.
									openSubItemView();
								}
							});
						}
						else
						{
							giftHandler.post(new Runnable() 
							{
								@Override
								public void run()
								{
									waitDialog.dismiss();
									waitDialog = null;
									Toast.makeText(Inventory.this, "Send gift failed.", Toast.LENGTH_LONG).show();
								}
							});
							
						}
					}
				};
				
				t.start();
			}
		}
		else if(id == R.id.btnCloss_BuyItemDialogue)
		{
			// Clearing both flags lets tanks be tapped and tabs be switched again.
			findViewById(R.id.purchaseItemDialogue).setVisibility(View.GONE);
			isDialogVisible = false;
			isPurchaseDialogOpen = false;
		}
		else if(id == R.id.btnCloss_ErrorDialogue)
		{
			findViewById(R.id.buyTankErrorDialog).setVisibility(View.GONE);
			isDialogVisible = false;
			isPurchaseDialogOpen = false;
		}
		else if(id == R.id.btnBuyItem)
		{
			// The currency is coins unless the coin price is 0, in which case it is sea points.
			// For example, coins 0 and sea points 50 give isCoinsType false; with 30 sea cash the
			// error reads not enough sea points and btnGetMore gets tag "1".
			boolean isCoinsType = true;
			String errMsg = "", errDescrption = "";
			int ErrorPriceImgId = R.drawable.dollar, btnGetMoreId = R.drawable.coins;

			int price = purchasedTank.getRequiredCoins();
			if(price==0)
			{
				price = purchasedTank.getRequiredSeaPoints();
				isCoinsType = false;
			}
			if(isCoinsType)
			{
				if(CoreConstants.USERINFO.getCoins()<purchasedTank.getRequiredCoins())
				{
					errMsg = getString(R.string.msg_notenough_coins);
					errDescrption = getString(R.string.msg_getmore_coins);
					ErrorPriceImgId = R.drawable.coins;
					btnGetMoreId = R.drawable.btn_getmorecoins;
					findViewById(R.id.btnGetMore).setTag("0");
				}
			}
			else
			{
				if(CoreConstants.USERINFO.getSeaCash()<purchasedTank.getRequiredSeaPoints())
				{
					errMsg = getString(R.string.msg_notenough_seapoints);
					errDescrption = getString(R.string.msg_getmore_seapoints);
					ErrorPriceImgId = R.drawable.dollar;
					btnGetMoreId = R.drawable.btn_getmoreseapoints;
					findViewById(R.id.btnGetMore).setTag("1");
				}
			}

			// errMsg stays empty when the balance covers the price. Owned tanks skip the balance
			// check entirely, since the button then means switch.
			if(purchasedTank.isBought()|| errMsg.equals(""))
			{
				buyTank();
			}
			else
			{
				// The error dialog is shown only in this branch, after the shortfall branch above
				// has set btnGetMore's tag.
				findViewById(R.id.buyTankErrorDialog).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.lblError)).setText(errMsg);
				findViewById(R.id.imgPrice_ErrorDialogue).setBackgroundResource(ErrorPriceImgId);
				((TextView) findViewById(R.id.description_ErrorDialogue)).setText(errDescrption);
				findViewById(R.id.btnGetMore).setBackgroundResource(btnGetMoreId);
			}
		}
		else if(id == R.id.btnGetMore)
		{
			isPurchaseDialogOpen = false;
			isDialogVisible = false;
			findViewById(R.id.buyTankErrorDialog).setVisibility(View.GONE);

			Intent intent = new Intent(Inventory.this, CoinsAndSeaCash.class);
			// Tag "0", a coin shortfall, opens the coin shop with PointsType 1; otherwise
			// PointsType 0 is passed.
			if(findViewById(R.id.btnGetMore).getTag().equals("0"))
			{
				intent.putExtra("PointsType", (byte) 1);
				startActivity(intent);
			}
			else
			{
				intent.putExtra("PointsType", (byte) 0);
				startActivity(intent);
			}
		}
	}

	/**
	 * Deducts the price locally, syncs, and on a failed sync refunds exactly what was deducted.
	 * The dialog cannot be cancelled, so the user cannot act mid-sync.
	 */
	private void buyTank()
	{
		waitDialog = new ProgressDialog(Inventory.this);
		waitDialog.setMessage(getString(R.string.msg_loading_txt, purchasedTank.getName()));
		waitDialog.setIndeterminate(true);
		waitDialog.setCancelable(false);
		waitDialog.show();
		
		Thread t = new Thread()
		{
			public void run() 
			{
				boolean isPurchased = true;
				
				if(!purchasedTank.isBought())
				{
					// Coins take precedence over sea points, matching the currency choice in the
					// btnBuyItem handler.
					if(purchasedTank.getRequiredCoins()!=0)
					{
						CoreConstants.USERINFO.setCoins((CoreConstants.USERINFO.getCoins()-purchasedTank.getRequiredCoins()));
					}
					else if(purchasedTank.getRequiredSeaPoints()!=0)
					{
						CoreConstants.USERINFO.setSeaCash(CoreConstants.USERINFO.getSeaCash()-purchasedTank.getRequiredSeaPoints());
						// Sea-point purchases also move the sync delta; coin purchases change only
						// the balance here.
						CoreConstants.SYNCDATA.setSeaCashDelta((CoreConstants.SYNCDATA.getSeaCashDelta()-purchasedTank.getRequiredSeaPoints()));
					}
				}
				CoreConstants.SYNCDATA.setChanged(true);

				// The shared tank context is cast to the Tank activity, and its syncToServer runs
				// on this worker thread.
				if(((Tank) CoreConstants.tankContextObject).syncToServer())
				{
					if(waitDialog!=null)
						waitDialog.dismiss();

					// The caller receives SWITCH-TANK, always true here, and the tank id, and is
					// expected to switch to that tank.
					Intent data = new Intent();
					data.putExtra("SWITCH-TANK", isPurchased);
					data.putExtra("SWITCH-TANK-ID", purchasedTank.getId());
					setResult(RESULT_OK, data);
					finish();
				}
				else
				{
					if(waitDialog!=null)
						waitDialog.dismiss();

					// The refund mirrors the deduction branch for branch, restoring both the
					// balance and the sea-cash delta. For example, 500 coins minus 200 is 300, and
					// the refund brings it back to 500.
					if(!purchasedTank.isBought())
					{
						if(purchasedTank.getRequiredCoins()!=0)
						{
							CoreConstants.USERINFO.setCoins((CoreConstants.USERINFO.getCoins()+purchasedTank.getRequiredCoins()));
						}
						else if(purchasedTank.getRequiredSeaPoints()!=0)
						{
							CoreConstants.USERINFO.setSeaCash(CoreConstants.USERINFO.getSeaCash()+purchasedTank.getRequiredSeaPoints());
							CoreConstants.SYNCDATA.setSeaCashDelta((CoreConstants.SYNCDATA.getSeaCashDelta()+purchasedTank.getRequiredSeaPoints()));
						}
					}
					
					// Posted because this code runs on the worker thread and the alert must be
					// built on the UI thread.
					giftHandler.post(new Runnable() 
					{
						public void run() 
						{
							new AlertDialog.Builder(Inventory.this)
							.setTitle(R.string.dialog_title)
							.setMessage(R.string.msg_unreachable_server)
							.setPositiveButton(R.string.txt_ok, null)
							.show();
						}
					});
				}
			}
		};
		t.start();
	}


	/**
	 * Posted from the onCreate thread so the first inventory list is built on the UI thread.
	 */
	final Runnable displayUI = new Runnable()
	{
		public void run() 
		{
			openSubItemView();
		}
	};

	/**
	 * Runs on a worker thread. The server buy status is fetched only if the local tank load
	 * succeeds, so both failures leave serverResult false and end in the same error alert.
	 */
	private void openTanksView()
	{
		if(myDBHelper==null)
			myDBHelper = new DatabaseHelper(Inventory.this);
		boolean result,serverResult=false;
		
		result = myDBHelper.getUserTanks();
		if(result)
			serverResult = Methods.createCallgetTankBuyStatus(this);
		if(serverResult)
		{
			storeHandler.post(new Runnable()
			{
				public void run() 
				{
					openTankItemsView();
				}
			});
		}
		else
		{
			if(waitDialog!=null)
				waitDialog.dismiss();
			storeHandler.post(new Runnable()
			{
				public void run() 
				{
					AlertDialog.Builder dialoge = new AlertDialog.Builder(Inventory.this)
					.setTitle(R.string.dialog_title)
					.setMessage(R.string.msg_err_loading_tank)
					.setPositiveButton(R.string.txt_ok, null);
					dialoge.show();
				}
			});
		}
		
	}

	/**
	 * For inventory items, this marks the item in use and moves it from INVENTORYLIST to
	 * USERITEMSLIST. Tank luck changes by the difference between the new item and any replaced
	 * one: with luck 12, an old background of 3 and a new one of 5, the result is 12 - 3 + 5 = 14.
	 */
	private void useItemInTank()
	{
		if(!isGiftItem && selectedItem!=null)
		{
			selectedItem.setInUse(true);
			//code for manupulating inUse attrubite of sunItemInfo objects 
			if(selectedItem.getSubItemType() == 10)  //AMBIANCE BG
			{
				for(int i=0;i<CoreConstants.USERITEMSLIST.size();i++)
				{
					if(CoreConstants.USERITEMSLIST.get(i).getSubItemType()==10)
					{
						CoreConstants.USERITEMSLIST.get(i).setInUse(false);
						CoreConstants.INVENTORYLIST.add(CoreConstants.USERITEMSLIST.get(i));
						CoreConstants.TANKINFO.setLuck(CoreConstants.TANKINFO.getLuck()-CoreConstants.USERITEMSLIST.get(i).getLuck());
						CoreConstants.USERITEMSLIST.remove(CoreConstants.USERITEMSLIST.get(i));
					}
				}
			}
			else if(selectedItem.getSubItemType() == 11) //AMBIANCE GRAVEL
			{
				for(int i=0;i<CoreConstants.USERITEMSLIST.size();i++)
				{
					if(CoreConstants.USERITEMSLIST.get(i).getSubItemType()==11)
					{
						CoreConstants.USERITEMSLIST.get(i).setInUse(false);
						CoreConstants.INVENTORYLIST.add(CoreConstants.USERITEMSLIST.get(i));
						CoreConstants.TANKINFO.setLuck(CoreConstants.TANKINFO.getLuck()-CoreConstants.USERITEMSLIST.get(i).getLuck());
						CoreConstants.USERITEMSLIST.remove(CoreConstants.USERITEMSLIST.get(i));
					}
				}
			}

			// Raises SERIAL_ID to at least this item's serial. Gift transfers pre-increment it, so
			// for example SERIAL_ID 7 with an item serial of 9 becomes 9, and the next accepted
			// gift gets 10.
			if(selectedItem.getSerialId() >= CoreConstants.SERIAL_ID)
				CoreConstants.SERIAL_ID = selectedItem.getSerialId();

			CoreConstants.INVENTORYLIST.remove(selectedItem);
			CoreConstants.USERITEMSLIST.add(selectedItem);
			CoreConstants.TANKINFO.setLuck(CoreConstants.TANKINFO.getLuck()+selectedItem.getLuck());
			
			// All three files are written before finish, so the caller reads the updated state.
			DataReaderWriter.writeItemListInFile(this, CoreConstants.USERITEMSLIST);
			DataReaderWriter.writeInventListInFile(this, CoreConstants.INVENTORYLIST);
			DataReaderWriter.writeTankInfoInFile(this, CoreConstants.TANKINFO);

			
			// The caller receives the placed item through the SelectedItem extra.
			Intent data = new Intent();
			data.putExtra("SelectedItem", selectedItem);
			setResult(RESULT_OK, data);
			finish();
		}
		else if(selectedGiftItem!=null)
		{
			waitDialog = new ProgressDialog(Inventory.this);
			waitDialog.setMessage(getString(R.string.msg_plz_wait));
			waitDialog.setIndeterminate(true);
			waitDialog.show();
			
			Thread t = new Thread()
			{
				public void run() 
				{
					try
					{
						GiftInfo giftInfo = new GiftInfo();
						boolean decision = giftInfo.acceptRejectGift("accept", selectedGiftItem.getGiftIdPK() + "");
						
						if(decision)
						{
							// Also posts its own UI update that removes the accepted row.
							transferGiftToInventory(selectedGiftItem);
							
							giftHandler.post(new Runnable()
							{
								public void run() 
								{
									waitDialog.dismiss();
									waitDialog = null;
									// This rebuild runs after the transfer's posted update,
									// because it is queued later on the same handler.
									openSubItemGiftView();
								}
							});
						}
						else
							giftHandler.post(new Runnable()
							{
								public void run() 
								{
									waitDialog.dismiss();
									waitDialog = null;
									// openGiftItems returns early here, because the gift tab is
									// already selected.
									DialogHelper.createCustomDialog(Inventory.this, getString(R.string.msg_gift_use_failure));
									openGiftItems();
								}
							});
					}
					catch (IOException e) 
					{
						e.printStackTrace();
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			};
			
			t.start();
		}
		// Hides the sell-confirmation overlay on every path.
		findViewById(R.id.confirmDialogue).setVisibility(View.GONE);
	}

	//forwarding toconfirmation dialog
	private void openConfirmDialogue()
	{
		// A gift's price comes from DBManager by gift item id. Item type "1" maps to the
		// Ambiance_SubItems table and anything else to Decore_SubItems, the same mapping used when
		// a gift is transferred or sold.
		findViewById(R.id.confirmDialogue).setVisibility(View.VISIBLE);
		if(isGiftItem)
		{
			if(selectedGiftItem.getGiftItemType().equals("1"))
			{
				((TextView) findViewById(R.id.txtSellingPrice)).setText("Sell for "+dbManager.getSellingPrice(selectedGiftItem.getGiftItemId(), "Ambiance_SubItems") +" coins");
				dbManager.close();
			}
			else
			{
				((TextView) findViewById(R.id.txtSellingPrice)).setText("Sell for "+dbManager.getSellingPrice(selectedGiftItem.getGiftItemId(), "Decore_SubItems") +" coins");
				dbManager.close();
			}
		}
		else
			((TextView) findViewById(R.id.txtSellingPrice)).setText("Sell for "+selectedItem.getSellingPrice() + " coins");
	}
	//selling the item that is selected
	private void sellItem()
	{
		// Selling an inventory item removes it, queues it with operation 3 and count -1, and adds
		// its selling price. For example, 200 coins plus a price of 15 gives 215. It then finishes
		// with a null SelectedItem, so the caller knows nothing was placed.
		if(!isGiftItem)
		{
			// SYNCDATA is created on demand so the trade queue below always exists.
			if(CoreConstants.SYNCDATA==null)
				CoreConstants.SYNCDATA = new SyncInfo();
			if(selectedItem!=null)
			{
				CoreConstants.INVENTORYLIST.remove(selectedItem);

				selectedItem.setOperation(3);
				selectedItem.setCount(-1);
				CoreConstants.SYNCDATA.tradeItemsList.add(selectedItem);
				CoreConstants.SYNCDATA.setChanged(true);
				
				CoreConstants.USERINFO.setCoins(CoreConstants.USERINFO.getCoins()+selectedItem.getSellingPrice());
				DataReaderWriter.writeInventListInFile(this, CoreConstants.INVENTORYLIST);
				DataReaderWriter.writeUserInfoInFile(this, CoreConstants.USERINFO);
				DataReaderWriter.writeTankInfoInFile(this, CoreConstants.TANKINFO);
				
				Intent data = new Intent();
				data.putExtra("SelectedItem", (SubItemsInfo)null);
				setResult(RESULT_OK, data);
				finish();
			}
		}
		else
		{
			// The wait-dialog runnable is queued before sellGiftItem starts its thread, so it runs
			// before any runnable that thread posts and the dialog exists when they dismiss it.
			giftHandler.post(new Runnable()
			{
				public void run() {
					waitDialog = new ProgressDialog(Inventory.this);
					waitDialog.setMessage((getText(R.string.msg_plz_wait)));
					waitDialog.setIndeterminate(true);
					waitDialog.show();
				}
			});
			sellGiftItem(selectedGiftItem);
		}
	}
	
	/**
	 * Dismisses any wait dialog, clears the container and inflates one row per INVENTORYLIST
	 * entry. An empty or null list shows the empty-inventory message instead.
	 */
	private void openSubItemView()
    {
    	if(waitDialog!=null)
    	{
    		waitDialog.dismiss();
    		waitDialog = null;
    	}
    	
    	// Failures while clearing the container are ignored so the rows are still rebuilt.
    	try
    	{
    		findViewById(R.id.inventoryList).setVisibility(View.VISIBLE);
    		((LinearLayout) findViewById(R.id.inventoryList)).removeAllViews();
	    	findViewById(R.id.inventoryList).postInvalidate();
			findViewById(R.id.inventoryList).refreshDrawableState();
    	}
    	catch (Exception e) { }
    	
		if(CoreConstants.INVENTORYLIST!=null && CoreConstants.INVENTORYLIST.size()!=0)
		{
			findViewById(R.id.msgView_Inventory).setVisibility(View.GONE);
			for(int i=0;i<CoreConstants.INVENTORYLIST.size();i++)
			{
				View v = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.subitemview, null);
				final SubItemsInfo item = CoreConstants.INVENTORYLIST.get(i);
				// The captured index is the row's child position. It stays valid only until the
				// list changes, which is why the send-gift success path rebuilds.
				final int no = i;
				
				TextView lbl_ItemName = ((TextView) v.findViewById(R.id.txtSubItem_Heading));
				lbl_ItemName.setText(CoreConstants.INVENTORYLIST.get(i).getName());

				ImageView imgSubItem = (ImageView) v.findViewById(R.id.img_SubItemView);

				Bitmap temp_bitmapInventoryImg = getItemImage(CoreConstants.INVENTORYLIST.get(i).getId(), CoreConstants.INVENTORYLIST.get(i).getItemType(), CoreConstants.INVENTORYLIST.get(i).getSubItemType());

				imgSubItem.setImageBitmap(temp_bitmapInventoryImg);

				// Owned items show no price.
				v.findViewById(R.id.lyt_subItemPrice).setVisibility(View.INVISIBLE);

				v.findViewById(R.id.RelativeLayout01).setOnClickListener(new Button.OnClickListener()
				{
					public void onClick(View view)
					{
						selectedItem = item;
						selectedInventoryItemIndex = no;
						openSelectedItemDialogue(item);
					}
				});

				((LinearLayout) findViewById(R.id.inventoryList)).addView(v);
			}
			
		}
		else
		{
			//set item info for display in empty screen
			((TextView) findViewById(R.id.tv_emptyInventoryMsg)).setText(R.string.msg_empty_inventory_list);
			findViewById(R.id.msgView_Inventory).setVisibility(View.VISIBLE);
		}
    }

	/**
	 * Builds gift rows from GIFTLIST the same way as openSubItemView. Each row is added to the
	 * container before it is filled, and a row's index matches the gift's index in GIFTLIST.
	 */
	private void openSubItemGiftView()
	{
		if(waitDialog!=null)
		{
			waitDialog.dismiss();
			waitDialog = null;
		}
		
		((LinearLayout) findViewById(R.id.inventoryList)).removeAllViews();
    	findViewById(R.id.inventoryList).postInvalidate();
		findViewById(R.id.inventoryList).refreshDrawableState();

		if(CoreConstants.GIFTLIST!=null && CoreConstants.GIFTLIST.size()!=0)
		{
			findViewById(R.id.msgView_Inventory).setVisibility(View.GONE);
			for(int i=0;i<CoreConstants.GIFTLIST.size();i++)
			{
				View v = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.subitemview, null);
				final int no = i;
				final GiftInfo item = CoreConstants.GIFTLIST.get(i);

				LinearLayout.LayoutParams subItemViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				((LinearLayout) findViewById(R.id.inventoryList)).addView(v, subItemViewParams);

				try
				{
					v.findViewById(R.id.img_subItemPrice).setVisibility(View.GONE);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				((TextView) v.findViewById(R.id.txt_subItemPrice)).setText("Sent by: "+item.getGiftSenderName());
				((TextView) v.findViewById(R.id.txtSubItem_Heading)).setText(item.getGiftName());

				// connectToDataBase replaces myDBHelper with a new, opened helper. The helper is
				// closed after each image, and later rows reuse it without reopening.
				if(myDBHelper==null)
				{
					myDBHelper = new DatabaseHelper(this);
					connectToDataBase();
				}
				Bitmap temp_bitmapGiftImg = myDBHelper.convertBlobToBitmap(item.getArrImgGiftImage());
				myDBHelper.close();

				((ImageView) v.findViewById(R.id.img_SubItemView)).setImageBitmap(temp_bitmapGiftImg);

				v.findViewById(R.id.RelativeLayout01).setOnClickListener(new Button.OnClickListener()
				{
					public void onClick(View view)
					{
						selectedGiftItem = item;
						selectedGiftItemIndex= no;
						openSelectedItemDialogue(item);
					}
				});
			}

		}
		else
		{
			((TextView) findViewById(R.id.tv_emptyInventoryMsg)).setText(R.string.msg_empty_gift_list_short);
			findViewById(R.id.msgView_Inventory).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Takes Object so that inventory rows and gift rows can share one detail overlay, branching on
	 * the runtime type.
	 */
	private void openSelectedItemDialogue(Object item)
	{
		if(item instanceof SubItemsInfo)
		{
			SubItemsInfo itemSubItem = (SubItemsInfo) item;
			selectedItem = itemSubItem;
			// In send-gift mode, an inventory item opens the send-gift confirmation over the item
			// info, with the alias prefilled.
			if(!sendgift_friendAlias.equals(""))
			{
				findViewById(R.id.SendGift_confirmDialogue).setVisibility(View.VISIBLE);
				findViewById(R.id.itemInfoDialogue).setVisibility(View.VISIBLE);
				((EditText) findViewById(R.id.edtxt_sendGiftFriendAlias)).setText(sendgift_friendAlias);
				((TextView) findViewById(R.id.lblItemName)).setText(itemSubItem.getName());
				Bitmap tempBitmap = getItemImage(itemSubItem.getId(), itemSubItem.getItemType(), itemSubItem.getSubItemType());
				((ImageView) findViewById(R.id.img_Item)).setImageBitmap(tempBitmap);
			}
			else if(itemSubItem!=null)
			{
				findViewById(R.id.itemInfoDialogue).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.lblItemName)).setText(itemSubItem.getName());
				Bitmap temp_bitmapInventoryImg = getItemImage(itemSubItem.getId(), itemSubItem.getItemType(), itemSubItem.getSubItemType());
				((ImageView) findViewById(R.id.img_Item)).setImageBitmap(temp_bitmapInventoryImg);
			}
		}
		else if(item instanceof GiftInfo)
		{
			GiftInfo itemGiftSubItem = (GiftInfo) item;
			// In send-gift mode, a gift only gets the alias prefilled; the send-gift confirmation
			// is not opened.
			if(!sendgift_friendAlias.equals(""))
			{
				findViewById(R.id.itemInfoDialogue).setVisibility(View.VISIBLE);
				((EditText) findViewById(R.id.edtxt_sendGiftFriendAlias)).setText(sendgift_friendAlias);
				((TextView) findViewById(R.id.lblItemName)).setText(itemGiftSubItem.getGiftName());
				if(myDBHelper==null)
				{
					myDBHelper = new DatabaseHelper(Inventory.this);
				}
				// The finally block closes the helper even if opening or decoding throws.
				try
				{
					myDBHelper.openDataBase();
					Bitmap imageGift = myDBHelper.convertBlobToBitmap(itemGiftSubItem.getArrImgGiftImage());
					((ImageView) findViewById(R.id.img_Item)).setImageBitmap(imageGift);
				}
				finally
				{
					myDBHelper.close();
				}
			}
			else if(itemGiftSubItem!=null)
			{
				findViewById(R.id.itemInfoDialogue).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.lblItemName)).setText(itemGiftSubItem.getGiftName());
				if(myDBHelper==null)
				{
					myDBHelper = new DatabaseHelper(Inventory.this);
				}
				myDBHelper.openDataBase();
				Bitmap temp_bitmapInventoryImg = myDBHelper.convertBlobToBitmap(itemGiftSubItem.getArrImgGiftImage());
				myDBHelper.close();
				((ImageView) findViewById(R.id.img_Item)).setImageBitmap(temp_bitmapInventoryImg);
			}
		}
	}
	
    //Display the user's inventory items
    private void openInventoryItems()
    {
    	// The Integer tag is compared against 1, so reselecting the current tab does not rebuild
    	// its rows.
    	if(!btnInventory.getTag().equals(1))
    	{
    		changeButtonState(btnInventory);

    		openSubItemView();
    	}
    }
    //Display the gifts the user has received
    private void openGiftItems()
    {
    	if(!btnGift.getTag().equals(1))//for not repeatatively creating the list if toggling with the heading button
		{
			changeButtonState(btnGift);
			//Set init state of the controls
			findViewById(R.id.btnSendGift).setVisibility(View.GONE);
			findViewById(R.id.SendGift_confirmDialogue).setVisibility(View.GONE);

			openSubItemGiftView();
		}
    }
	//Flurry event for this screen
  	@Override
  	public void onStart()
  	{
  		super.onStart();
		// Logs an analytics event each time the screen becomes visible.
		FlurryAgent.onEvent("FishLand Inventory View");
  	}
  	//any key press closes the screen
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		// The screen finishes first, and the default key handling still runs and supplies the
		// return value.
		this.finish();
		return super.onKeyDown(keyCode, event);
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
	
	/**
	 * Always builds a fresh helper. If createDataBase throws IOException, the trace is printed and
	 * openDataBase is still attempted.
	 */
	private void connectToDataBase()
    {
    	myDBHelper = new DatabaseHelper(this);
    	try 
    	{
            myDBHelper.createDataBase();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
		myDBHelper.openDataBase();
    }

	/**
	 * Called on the worker thread of useItemInTank after the server accepts the gift. The gift is
	 * turned into a sub item, the local gift row is deleted, the item is added to the inventory
	 * and saved, and the screen is updated.
	 */
	private void transferGiftToInventory(final GiftInfo gift)
	throws IOException , Exception 
	{
		if(gift !=null)
		{
			if(dbManager==null)
				dbManager = new DBManager(Inventory.this);

			// Closing before opening starts from a freshly opened connection, even if one was left
			// open.
			dbManager.close();
			dbManager.openDataBase();

			try
			{
				String temp_itemType = gift.getGiftItemType();
				SubItemsInfo item;

				if(temp_itemType.equals("1"))
				{
					item = dbManager.getGiftSubItemObject(gift.getGiftItemId(), "Ambiance_SubItems");
				}
				else
				{
					item = dbManager.getGiftSubItemObject(gift.getGiftItemId(), "Decore_SubItems");
				}
				
				// When no sub item matches, nothing changes, and the finally block still closes
				// the manager.
				if(item !=null)
				{
					item.setInUse(false);
					
					dbManager.deleteAcceptedGift(String.valueOf(gift.getGiftIdPK()));
					
					// Pre-increment, so for example SERIAL_ID 9 gives the item 10 and leaves 10
					// stored.
					item.setSerialId(++CoreConstants.SERIAL_ID);
					CoreConstants.INVENTORYLIST.add(item);
					
					item.setOperation(1);
					CoreConstants.SYNCDATA.setChanged(true);	
					
					DataReaderWriter.writeInventListInFile(this, CoreConstants.INVENTORYLIST);
					DataReaderWriter.writeTankInfoInFile(this, CoreConstants.TANKINFO);
					dbManager.close();
					// The row view and the GIFTLIST entry are removed at the same index on the UI
					// thread. The container is hidden once no gifts remain.
					giftHandler.post(new Runnable()
					{
						public void run()
						{
							try 
							{
								findViewById(R.id.itemInfoDialogue).setVisibility(View.GONE);
								LinearLayout inv = ((LinearLayout) findViewById( R.id.inventoryList ));
								inv.removeViewAt( Inventory.this.selectedGiftItemIndex );
								CoreConstants.GIFTLIST.remove(Inventory.this.selectedGiftItemIndex);
								inv.refreshDrawableState();

								if(CoreConstants.GIFTLIST.size() == 0)
								{
									inv.setVisibility( LinearLayout.GONE );
									((TextView) findViewById(R.id.tv_emptyInventoryMsg)).setText(R.string.msg_empty_gift_list_short);
									findViewById(R.id.msgView_Inventory).setVisibility(View.VISIBLE);
								}
								
								// The gift tab is still selected here, so this returns without
								// rebuilding the list; openSubItemGiftView rebuilds it once the
								// accept's wait dialog closes.
								openGiftItems();
							} 
							catch (Exception ex) 
							{
								// A failure while updating the screen is only printed, and the
								// data already saved stays saved.
								ex.printStackTrace();
							}
						}
					});
				}
			}
			finally
			{
				dbManager.close();
			}
		}
	}
	
	//sells a received gift for coins
	private void sellGiftItem(final GiftInfo gift)
    {
    	// The whole sale runs on this thread. A new DBManager replaces the field, and if opening
    	// it throws, the trace is printed and the lookup is still tried.
    	Thread t = new Thread()
    	{
    		public void run() 
    		{
    			if(gift !=null)
    			{
    				dbManager = new DBManager(Inventory.this);
    				try
    				{
						dbManager.close();
    					dbManager.openDataBase();
    				}
    				catch (Exception e)
    				{
    					e.printStackTrace();
    				}
    				
    				try
    				{
	    				String temp_itemType = gift.getGiftItemType();
	    				SubItemsInfo item;
	    				
	    				if(temp_itemType.equals("1"))
	    				{
	    					item = dbManager.getGiftSubItemObject(gift.getGiftItemId(), "Ambiance_SubItems");
	    				}
	    				else
	    				{
	    					item = dbManager.getGiftSubItemObject(gift.getGiftItemId(), "Decore_SubItems");
	    				}

	    				if(item !=null)
	    				{
			                // The gift is accepted on the server before anything is credited. The
			                // coins added are the selling price of the looked-up sub item.
			                if(gift.acceptRejectGift("accept", String.valueOf(gift.getGiftIdPK())))
			                {
			                	item.setInUse(false);
			                	
			                	dbManager.deleteAcceptedGift(String.valueOf(gift.getGiftIdPK()));
								CoreConstants.SYNCDATA.setChanged(true);	
								
								CoreConstants.USERINFO.setCoins(CoreConstants.USERINFO.getCoins() + item.getSellingPrice());
								DataReaderWriter.writeUserInfoInFile(Inventory.this, CoreConstants.USERINFO);
			                	// The GIFTLIST entry is removed here on the worker thread. The
			                	// matching row is removed later on the UI thread at the same
			                	// index.
			                	CoreConstants.GIFTLIST.remove(Inventory.this.selectedGiftItemIndex);
			                	dbManager.close();
			                	giftHandler.post(new Runnable()
								{
		    						public void run() 
		    						{
		    							findViewById(R.id.itemInfoDialogue).setVisibility(View.GONE);
		    							LinearLayout inv = ((LinearLayout) findViewById(R.id.inventoryList));
		    							inv.removeViewAt( Inventory.this.selectedGiftItemIndex );
		    							inv.refreshDrawableState();
		    							if(CoreConstants.GIFTLIST.size() == 0)
		    							{
		    								inv.setVisibility( LinearLayout.GONE );
		    								((TextView) findViewById(R.id.tv_emptyInventoryMsg)).setText(R.string.msg_empty_gift_list_short);
		    								findViewById(R.id.msgView_Inventory).setVisibility(View.VISIBLE);
		    							}

		    							// Dismisses the dialog created by the runnable posted in
		    							// sellItem.
		    							waitDialog.dismiss();
		    							waitDialog = null;
		    							openSubItemGiftView();
		    						}
		    					});
			                }
			                else
			                {
			                	giftHandler.post(new Runnable()
								{
		    						public void run() 
		    						{
		    							waitDialog.dismiss();
		    							waitDialog = null;
		    							DialogHelper.createCustomDialog(Inventory.this, getString(R.string.msg_gift_sell_failure));
		    						}
		    					});
			                }
	    				}
    				}
    				finally
    				{
    					dbManager.close();
    				}
    			}
    		}
    	};
    	t.start();
    	// Runs on the UI thread right after the thread starts, without waiting for the sale.
    	findViewById(R.id.confirmDialogue).setVisibility(View.GONE);
    }
    
    //fetch SubitemImage
	private Bitmap getItemImage(int itemID, int itemTypeID, int subItemType)
	{
		Bitmap temp_bitmapInventoryImg = null;
		
		if(subItemType == 10)
		{
			itemTypeID = 10;
		}
		else if(subItemType == 11)
		{
			itemTypeID = 11;
		}

		switch(itemTypeID)
		{
		case 2:
			if(CoreConstants.DECOR_BITMAPS.containsKey(itemID))
			{
				temp_bitmapInventoryImg = CoreConstants.DECOR_BITMAPS.get(itemID);
			}
			else
			{
				if(myDBHelper==null)
				{
					myDBHelper = new DatabaseHelper(this);
				}
				try
				{
					myDBHelper.openDataBase();
					temp_bitmapInventoryImg = myDBHelper.convertBlobToBitmap(myDBHelper.getItemBteArr(itemID, "Decore_SubItems", "imgDecor"));
				}
				finally
				{
					myDBHelper.close();
				}
			}
			break;
		case 10:
			if(CoreConstants.AMBIANCE_BACKGROUND_BITMAPS.containsKey(itemID))
			{
				temp_bitmapInventoryImg = CoreConstants.AMBIANCE_BACKGROUND_BITMAPS.get(itemID);
			}
			else
			{
				if(myDBHelper==null)
				{
					myDBHelper = new DatabaseHelper(this);
				}
				try
				{
					myDBHelper.openDataBase();
					temp_bitmapInventoryImg = myDBHelper.convertBlobToBitmap((myDBHelper.getItemBteArr(itemID, "Ambiance_SubItems", "img")));
				}
				finally
				{
					myDBHelper.close();
				}
			}
			break;
		case 11:
			if(CoreConstants.AMBIANCE_GRAVEL_BITMAPS.containsKey(itemID))
			{
				temp_bitmapInventoryImg = CoreConstants.AMBIANCE_GRAVEL_BITMAPS.get(itemID);
			}
			else
			{
				if(myDBHelper==null)
				{
					myDBHelper = new DatabaseHelper(this);
				}
				try
				{
					myDBHelper.openDataBase();
					temp_bitmapInventoryImg = myDBHelper.convertBlobToBitmap((myDBHelper.getItemBteArr(itemID, "Ambiance_SubItems", "img")));
				}
				finally
				{
					myDBHelper.close();
				}
			}
			break;
		default:
			break;
		}
		return temp_bitmapInventoryImg;
	}
	
	/**
	 * Runs on the UI thread after the tank load. It always dismisses the wait dialog, but builds
	 * rows only while the tank tab is still selected.
	 */
	private void openTankItemsView()
	{
		if(waitDialog!=null)
		{
			waitDialog.dismiss();
			waitDialog = null;
		}
		if((Integer) btnTank.getTag()==1)
		{
			try
			{
				findViewById(R.id.inventoryList).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.inventoryList)).removeAllViews();
    			findViewById(R.id.inventoryList).postInvalidate();
    			findViewById(R.id.inventoryList).refreshDrawableState();
    			findViewById(R.id.msgView_Inventory).setVisibility(View.GONE);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			try
			{
				if(CoreConstants.TANK_LIST!=null && CoreConstants.TANK_LIST.size()!=0)
				{
					for(int i=0;i<CoreConstants.TANK_LIST.size();i++)
					{
						// This assumes the list position is the tank id minus one, so for example
						// current tank id 3 skips index 2.
						if(i != (CoreConstants.TANKINFO.getId() - 1)) //don't show current tank
						{
							
							View v = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tankitemview, null);
							v.findViewById(R.id.img_arrow_TankView).setVisibility(View.GONE);
							final TankInfo tank = CoreConstants.TANK_LIST.get(i);

							int price = tank.getRequiredCoins();
							if(price==0)
							{
								price = tank.getRequiredSeaPoints();
							}

							// Tanks priced only in sea points get the sea-point image id on their
							// shared TankInfo.
							if((tank.getRequiredCoins()==0) && (tank.getRequiredSeaPoints()!=0))
							{
								tank.setBgImgId(R.drawable.smalldollar);
							}

							// Tank id 1 is home and is shown without a price.
							if(tank.getId()==1) //is home
							{
								v.findViewById(R.id.img_TankView).setBackgroundResource(R.drawable.btn_home);
								((TextView) v.findViewById(R.id.txtTank_Heading)).setText("Home");
								v.findViewById(R.id.txt_TankItemPrice).setVisibility(View.INVISIBLE);
								v.findViewById(R.id.img_TankItemPrice).setVisibility(View.GONE);

							}
							else
							{
								((TextView) v.findViewById(R.id.txtTank_Heading)).setText(tank.getName());
								if(tank.isBought())
								{
									v.findViewById(R.id.txt_TankItemPrice).setVisibility(View.VISIBLE);
									v.findViewById(R.id.img_TankItemPrice).setVisibility(View.GONE);
									TextView tv = ((TextView) v.findViewById(R.id.txt_TankItemPrice));
									tv.setText("Switch");
								}
							}

							// Unowned tanks show their price with the icon of the currency that is
							// not zero.
							if(!tank.isBought())
							{
								if(tank.getRequiredCoins()!=0)
								{
									((ImageView) v.findViewById(R.id.img_TankItemPrice)).setImageResource(R.drawable.smallcoins);
								}
								else if(tank.getRequiredSeaPoints()!=0)
								{
									((ImageView) v.findViewById(R.id.img_TankItemPrice)).setImageResource(R.drawable.smalldollar);
								}
								((TextView) v.findViewById(R.id.txt_TankItemPrice)).setText(""+price+"");
							}

							// A tank locks when either balance is below its requirement. A zero
							// requirement can only lock it if that balance is negative.
							if(!tank.isBought())
							{
								if(CoreConstants.USERINFO.getCoins()<tank.getRequiredCoins())
								{
									tank.setLocked(true);
									tank.setLockImageId(R.drawable.lock_coins);
								}
								if(CoreConstants.USERINFO.getSeaCash()<tank.getRequiredSeaPoints())
								{
									tank.setLocked(true);
									tank.setLockImageId(R.drawable.lock_seapoints);
								}
							}
							if(tank.isLocked())
							{
								v.findViewById(R.id.img_Lock_TankView).setVisibility(View.VISIBLE);
								v.findViewById(R.id.img_Lock_TankView).setBackgroundResource(tank.getLockImageId());
							}

							v.findViewById(R.id.img_TankView).setOnClickListener(new Button.OnClickListener()
							{
								@SuppressWarnings("synthetic-access")
								public void onClick(View view)
								{
									// Further taps are ignored while a tank dialog is up. Home
									// opens the switch-only dialog and every other tank the
									// purchase dialog, and purchasedTank is recorded for the buy
									// button.
									if(!isDialogVisible)
									{
										if(tank.getId()==1)
										{
											isDialogVisible = true;
											purchasedTank = tank;
											openHomeTankDialog(tank);
										}
										else
										{
											isDialogVisible = true;
											purchasedTank = tank;
											openPurchaseTankDialogue(tank);
										}
									}
								}
							});
					
							((LinearLayout) findViewById(R.id.inventoryList)).addView(v);
						}
					}
					
				}
				else
				{
					// Shown when no tank list is loaded or it is empty.
					findViewById(R.id.msgView_Inventory).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.tv_emptyInventoryMsg)).setText(R.string.msg_no_tank_available);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Fills the shared purchase overlay. Owned tanks get a switch button with the price hidden;
	 * unowned tanks show the price and its currency icon. The open flag blocks tab switches until
	 * the overlay closes.
	 */
	private void openPurchaseTankDialogue(TankInfo tank)
	{
		isPurchaseDialogOpen = true;
		if(tank!=null)
		{
			int price = tank.getRequiredCoins();
			if(price==0)
			{
				price = tank.getRequiredSeaPoints();
			}
			if(tank.isBought())
			{
				findViewById(R.id.btnBuyItem).setBackgroundResource(R.drawable.btn_switch);
				findViewById(R.id.txtprice_purchasedItem).setVisibility(View.GONE);
				findViewById(R.id.lblBuyFor).setVisibility(View.GONE);
			}
			else
				findViewById(R.id.btnBuyItem).setBackgroundResource(R.drawable.btnbuy);

			isPurchaseDialogOpen = true;
			findViewById(R.id.purchaseItemDialogue).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.lbl_PurchasedItemName)).setText(tank.getName());
			findViewById(R.id.img_PurchasedItem).setBackgroundResource(R.drawable.img_tank);
			findViewById(R.id.expGainedView).setVisibility(View.GONE);
			((TextView) findViewById(R.id.lblLuck)).setText("Fish: ");
			((TextView) findViewById(R.id.txtLuck_purchasedItem)).setText(tank.getCurrentFishCount()+"/"+tank.getCapacity());

			if(tank.isBought())
			{
				findViewById(R.id.txtprice_purchasedItem).setVisibility(View.GONE);
				findViewById(R.id.itemPriceImg_purchaseDialogue).setVisibility(View.GONE);
			}
			else
			{
				findViewById(R.id.lblBuyFor).setVisibility(View.VISIBLE);
				findViewById(R.id.txtprice_purchasedItem).setVisibility(View.VISIBLE);
				findViewById(R.id.itemPriceImg_purchaseDialogue).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtprice_purchasedItem)).setText(""+price);
				if(tank.getRequiredCoins()!=0)
				{
					findViewById(R.id.itemPriceImg_purchaseDialogue).setBackgroundResource(R.drawable.smallcoins);
				}
				else if(tank.getRequiredSeaPoints()!=0)
				{
					findViewById(R.id.itemPriceImg_purchaseDialogue).setBackgroundResource(R.drawable.smalldollar);
				}
			}
			findViewById(R.id.btnBuyItem).setTag("0");
		}
	}
	
	/**
	 * Reuses the purchase overlay as a switch-only dialog with no price. Unlike the purchase
	 * dialog, it does not set isPurchaseDialogOpen, so tabs stay switchable.
	 */
	private void openHomeTankDialog(TankInfo tank)
	{
		findViewById(R.id.purchaseItemDialogue).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.lbl_PurchasedItemName)).setText("Home");
		findViewById(R.id.img_PurchasedItem).setBackgroundResource(R.drawable.btn_home);
		findViewById(R.id.expGainedView).setVisibility(View.GONE);
		((TextView) findViewById(R.id.lblLuck)).setText("Fish: ");
		findViewById(R.id.lblBuyFor).setVisibility(View.GONE);
		findViewById(R.id.txtprice_purchasedItem).setVisibility(View.GONE);
		findViewById(R.id.itemPriceImg_purchaseDialogue).setVisibility(View.GONE);
		((TextView) findViewById(R.id.txtLuck_purchasedItem)).setText(tank.getCurrentFishCount()+"/"+tank.getCapacity());
		findViewById(R.id.btnBuyItem).setBackgroundResource(R.drawable.btn_switch);
	}
}
