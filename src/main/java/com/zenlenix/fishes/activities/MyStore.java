/*
 * Runs the in-game store screen, where the player browses fish, tank upgrades and item categories
 * and spends coins or sea cash on them. onCreate shows the two balances, wires the buttons to
 * onClick and starts a background thread that builds the tank offers, then posts openTankItemsView
 * back to the UI thread through storeHandler. Category buttons fill fishList, tankList, itemsList
 * or subItemsList from a DatabaseHelper that is opened and closed around each query, and the
 * open*View methods inflate one row per entry into the storeList or subItemsList container.
 * Tapping a row stores it in purchasedFish, purchasedItem or purchasedTank and fills an overlay
 * dialogue; the buy methods then check the balance, debit CoreConstants.USERINFO, update the
 * shared CoreConstants lists and sync data, write them through DataReaderWriter and finish with a
 * result whose ProductType is 1, 2 or 3. A price is read as coins unless the coin price is 0, in
 * which case the sea points price applies.
 */
package com.zenlenix.fishes.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.flurry.android.FlurryAgent;
import com.melviren.rpg.bo.FishInfo;
import com.melviren.rpg.bo.SubItemsInfo;
import com.melviren.rpg.bo.SyncInfo;
import com.melviren.rpg.bo.TankInfo;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.UI.UIManager;
import com.zenlenix.fishes.bl.DataReaderWriter;
import com.zenlenix.fishes.bl.Methods;
import com.zenlenix.fishes.dto.DatabaseHelper;
import com.zenlenix.fishes.util.DataBaseHelperUtil;
import com.zenlenix.fishes.util.Utils;
import com.zenlenix.fishland.lite.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class shows all the products on store. the user can select any product and
 * work on that products like FISH, DECORE ITEMS, AMBIANCE ITEMS or can upgrade 
 * his TANK.
 * THE USER's COINS & SEA CASH IS DECREASE AFTER BUYING A PRODUCT.
 * User can know the details of the products like image, price, description etc.
 */
public class MyStore extends Activity implements View.OnClickListener
{
	/**
	 * The five category buttons. changeButtonState tags the selected one with Integer 1 and the
	 * others with 0, and the open*Items methods test that tag so that tapping the category already
	 * shown does not reload it.
	 */
	Button btnFeatured,btnFish,btnTank,btnAmbiance,btnDecore;
	/**
	 * connectDataBase replaces this helper with a new one on each call, while the image loaders
	 * create one only when it is still null; every use here opens it and closes it again before
	 * returning.
	 */
	private DatabaseHelper myDBHelper;
	/**
	 * True while a sub item list is on screen, so the close button goes back to the parent list of
	 * itemType instead of finishing the activity; openSubItemView sets it and loadSubItemsList and
	 * openItemView clear it.
	 */
	private boolean isBackToParent = false;
	/**
	 * Category of the parent list that led to the current sub item list (1 ambiance, 2 decore, 3
	 * featured), used by the close button to rebuild that parent list.
	 */
	private int itemType = 0;
	/**
	 * Parent rows of the current category, filled by loadItemsList and drawn by openItemView.
	 */
	private List<SubItemsInfo> itemsList;
	/**
	 * Rows drawn by openSubItemView; for ambiance, decore and featured these are the children of
	 * one parent row.
	 */
	private List<SubItemsInfo> subItemsList;
	/**
	 * The next tank above the current capacity, as read from the database; tankList holds two
	 * offers built from it.
	 */
	private TankInfo upgradeTank;
	private List<FishInfo> fishList;
	private List<TankInfo> tankList;
	/**
	 * The fish tapped most recently; buyFish and slectGender do nothing while it is null.
	 */
	private FishInfo purchasedFish;
	/**
	 * The sub item tapped most recently, read by buyItem.
	 */
	private SubItemsInfo purchasedItem;
	/**
	 * The tank offer tapped most recently, read by buyTank.
	 */
	private TankInfo purchasedTank;
	/**
	 * Progress dialogue shown by loadItems; the view methods dismiss it when they draw a list.
	 */
	private ProgressDialog waitDialog;
	/**
	 * Built together with the activity on the main thread, so runnables that the loader thread
	 * posts here run on the UI thread, where views may be changed.
	 */
	private final Handler storeHandler = new Handler();
	
	/**
	 * Logs the store view event to Flurry on every start, including when the player comes back
	 * from another screen.
	 */
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onEvent("FishLand MyStore View");

	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		// The layout has to be set before the findViewById calls below, or they would find no
		// views.
		setContentView(UIManager.getUserInterface().getStoreScreen());
		
		btnFeatured = (Button)findViewById(R.id.btnFeatured_MyStore);
		btnFish = (Button)findViewById(R.id.btnFish_MyStore);
		btnTank = (Button)findViewById(R.id.btnTanks_MyStore);
		btnAmbiance = (Button)findViewById(R.id.btnAmbiance_MyStore);
		btnDecore = (Button)findViewById(R.id.btnDecore_MyStore);
		
		TextView txtCoins = (TextView)findViewById(R.id.tv_coins);
		TextView txtSeaPoints = (TextView)findViewById(R.id.tv_sea_cash);
		
		// Concatenating with an empty string passes a String; passing the int alone would make
		// setText look it up as a string resource id.
		txtCoins.setText("" + CoreConstants.USERINFO.getCoins());
		txtSeaPoints.setText("" + CoreConstants.USERINFO.getSeaCash());

		// Starting with empty lists lets the view methods draw nothing, rather than fail, if they
		// run before a load has filled a list.
		subItemsList = new ArrayList<SubItemsInfo>();	
		fishList = new ArrayList<FishInfo>();
		tankList = new ArrayList<TankInfo>();
		// setClickListener also marks btnTank as the selected category, which matches the tank
		// offers that loadItems builds next.
		setClickListener();
		loadItems();
	}
	
	/**
	 * Posted by the loader thread once the tank offers are built, so the tank rows are drawn on
	 * the UI thread.
	 */
	final Runnable displayUI = new Runnable()
	{
		public void run() {
			openTankItemsView();
		}
	};
	
	/**
	 * Makes a fresh helper, lets it create the database, then opens it; an IOException from
	 * createDataBase is only printed and the open is still attempted.
	 */
	private void connectDataBase()
	{
		myDBHelper = new DatabaseHelper(this);
		try {
			myDBHelper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		myDBHelper.openDataBase();
	}
	
	/**
	 * Closes the helper opened by connectDataBase; callers pair the two around each query.
	 */
	private void closeDataBase()
	{
		myDBHelper.close();
	}
	
	/**
	 * Shows an indeterminate wait dialogue and builds the tank offers on a separate thread so the
	 * database reads do not block the UI thread.
	 */
	private void loadItems()
	{
		waitDialog = new ProgressDialog(this);				
		waitDialog.setMessage(getString(R.string.msg_load_store) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		
		Thread t = new Thread()
		{
			public void run() {
				// Code 7 selects the tank branch, and parentId has no effect there.
				loadSubItemsList(7, -1);
				// Posted only after loadSubItemsList returns, so tankList is complete before
				// openTankItemsView reads it.
				storeHandler.post(displayUI);
			}
		};
		
		t.start();
	}
	
	
	/**
	 * Picks the table from itemsType: 1 ambiance, 2 decore and 3 featured sub items filtered by
	 * parentId, 4 the fish list, 7 the tank offers. Other codes change nothing but isBackToParent.
	 */
	private void loadSubItemsList(int itemsType, int parentId)
	{
		// Cleared here because a new load replaces whatever sub list was on screen;
		// openSubItemView sets it again when it draws one.
		isBackToParent = false;
		
		switch(itemsType)
		{
		case 1:	
			connectDataBase();
			// parentId is the id of the parent row that was tapped in openItemView, or -1 from the
			// tab loaders.
			subItemsList = myDBHelper.getSubItems(this, "Ambiance_SubItems", parentId);
			subItemsList = Methods.getSubItemsList(subItemsList);
			closeDataBase();
			
			break;
		case 2:
			connectDataBase();
			subItemsList = myDBHelper.getSubItems(this, "Decore_SubItems", parentId);
			subItemsList = Methods.getSubItemsList(subItemsList);
			closeDataBase();
			
			break;
		case 3:
			connectDataBase();
			subItemsList = myDBHelper.getSubItems(this, "Featured_Subitems", parentId);
			subItemsList = Methods.getSubItemsList(subItemsList);
			closeDataBase();			
			
			break;
		case 4:
			connectDataBase();
			// The fish list is not split by parent, so parentId goes unused in this case.
			fishList = myDBHelper.getFishList(this, "Fish");
			fishList = Methods.getFishList(fishList);
			closeDataBase();
			
			break;
		case 7:
			connectDataBase();
			// A capacity of 20 or more shows the tank message instead of offers, and tankList is
			// not rebuilt in this branch. The message is posted through storeHandler because this
			// method can run on the loader thread.
			if (CoreConstants.TANKINFO.getCapacity() >= 20) {
				storeHandler.post(new Runnable(){
					public void run() {
						LinearLayout layMsg = (LinearLayout)findViewById(R.id.LN_tankMsg);
						layMsg.setVisibility(LinearLayout.VISIBLE);
					}
				});
			} else {
				// Looks up the tank that follows the current capacity in the tank table.
				upgradeTank = myDBHelper.getNextTank(this, "Tank_SubItems", CoreConstants.TANKINFO.getCapacity());
				closeDataBase();
				
				// the next tank is offered once for coins and once for sea cash
				tankList = new ArrayList<TankInfo>();
				TankInfo coinOffer = upgradeTank.copy();
				TankInfo seaCashOffer = upgradeTank.copy();
				
				// Every price check reads coins first and uses sea points
				// only when coins are 0, so zeroing its sea points makes it a coin purchase.
				coinOffer.setPriceImageId(R.drawable.smallcoins);
				coinOffer.setRequiredSeaPoints(0);
				
				// Worked case: with 300 coins and a tank that needs 500 coins, the coin offer is
				// marked locked and shows the coin lock image; buyTank still checks the balance
				// again on purchase.
				if (CoreConstants.USERINFO.getCoins() < coinOffer.getRequiredCoins()) {
					coinOffer.setLocked(true);
					coinOffer.setLockImageId(R.drawable.lock_coins);
				}
				
				// Zeroing the sea cash offer's coins makes the coins-then-sea-points
				// rule pick its sea points.
				seaCashOffer.setPriceImageId(R.drawable.smalldollar);
				seaCashOffer.setRequiredCoins(0);
				
				// The sea cash offer is locked in the same way when the sea cash balance is below
				// its sea points price.
				if (CoreConstants.USERINFO.getSeaCash() < seaCashOffer.getRequiredSeaPoints()) {
					seaCashOffer.setLocked(true);
					seaCashOffer.setLockImageId(R.drawable.lock_seapoints);
				}
				
				// The coin offer is added first, so it is drawn as the first tank row and the sea
				// cash offer as the second.
				tankList.add(coinOffer);
				tankList.add(seaCashOffer);
			}
			closeDataBase();
			
			break;
		}
	}
	
	/**
	 * Reads the parent rows of a category (1 ambiance, 2 decore, 3 featured) into itemsList; other
	 * codes leave itemsList as it was.
	 */
	private void loadItemsList(int itemsType)
	{
		switch(itemsType)
		{
		case 1:	
			connectDataBase();
			itemsList = myDBHelper.getItems(this, "Ambiance");
			closeDataBase();
			
			break;
		case 2:
			connectDataBase();
			itemsList = myDBHelper.getItems(this, "Decore");
			closeDataBase();
			
			break;
		case 3:
			connectDataBase();
			itemsList = myDBHelper.getItems(this, "Featured");
			closeDataBase();
			
			break;
		}
	}
	
	/**
	 * Routes every store button and overlay view to onClick. The purchase dialogue containers and
	 * the error dialogue are registered too, and since no branch in onClick matches their ids,
	 * taps on their background are taken without effect.
	 */
	private void setClickListener()
	{
		findViewById(R.id.btnCloss_MyStore).setOnClickListener(this);
		findViewById(R.id.btnCloss_BuyFishDialogue).setOnClickListener(this);
		findViewById(R.id.btnCloss_BuyItemDialogue).setOnClickListener(this);
		findViewById(R.id.purchaseFishDialogue).setOnClickListener(this);
		findViewById(R.id.purchaseItemDialogue).setOnClickListener(this);
		findViewById(R.id.btnCloss_ErrorDialogue).setOnClickListener(this);
		findViewById(R.id.buyFishErroeDialogue).setOnClickListener(this);
		findViewById(R.id.btnGetMore).setOnClickListener(this);
		findViewById(R.id.btnSelectGender).setOnClickListener(this);
		// Tag "1" stands for baby boy and "0" for baby girl; slectGender and buyFish read this
		// string tag.
		findViewById(R.id.btnSelectGender).setTag("1");
		findViewById(R.id.btnBuyFish).setOnClickListener(this);
		findViewById(R.id.btnBuyItem).setOnClickListener(this);
		findViewById(R.id.btnEditName_BuyFishDialogue).setOnClickListener(this);
		findViewById(R.id.btnSaveName_BuyFishDialogue).setOnClickListener(this);
		
		btnFeatured.setOnClickListener(this);
		btnFish.setOnClickListener(this);
		btnTank.setOnClickListener(this);
		btnAmbiance.setOnClickListener(this);
		btnDecore.setOnClickListener(this);
		findViewById(R.id.btnCoins_MyStore).setOnClickListener(this);
		findViewById(R.id.btnSeaPoints_MyStore).setOnClickListener(this);
		
		TextView txtCoins = (TextView)findViewById(R.id.tv_coins);
		TextView txtSeaPoints = (TextView)findViewById(R.id.tv_sea_cash);
		txtCoins.setOnClickListener(this);
		txtSeaPoints.setOnClickListener(this);

		// Marks the tank tab as selected at start, so openTankItems will not reload while the
		// first tank list is shown.
		changeButtonState(btnTank);
	}
	
	 /**
	  * Clears the five category tags and backgrounds, then marks b as selected and brings the
	  * storeList container back to the front.
	  */
	 private void changeButtonState(Button b)
	 {
		 btnFeatured.setTag(0);
		 btnFish.setTag(0);
		 btnTank.setTag(0);
		 btnAmbiance.setTag(0);			 
		 btnDecore.setTag(0);
		 
		 btnFeatured.setBackgroundResource(R.drawable.btn_transparent);
		 btnFish.setBackgroundResource(R.drawable.btn_transparent);
		 btnTank.setBackgroundResource(R.drawable.btn_transparent);
		 btnAmbiance.setBackgroundResource(R.drawable.btn_transparent);			 
		 btnDecore.setBackgroundResource(R.drawable.btn_transparent);
		 
		 // The tag is an Integer here, not a String as on the gender and buy buttons, because the
		 // open*Items methods compare it with equals(1), which an Integer 1 matches and "1" would
		 // not.
		 b.setTag(1);
		 b.setBackgroundResource(R.drawable.btn_selected);
		 // The open*View method that the caller runs next may swap the two containers again.
		 findViewById(R.id.subItemsList).setVisibility(LinearLayout.GONE);
		 findViewById(R.id.storeList).setVisibility(LinearLayout.VISIBLE);
	 }

	@Override
	public void onClick(View v)
	{
		// Dispatches by the id of the tapped view; the first matching branch handles it.
		if( v.getId() == R.id.btnCloss_MyStore)
		{
			// Inside a sub item list the close button rebuilds the parent list of itemType from
			// the itemsList already loaded; from a top level list it finishes the activity without
			// setting a result.
			if (isBackToParent) {
				isBackToParent = false;
				openItemView(itemType);
			} else {
				finish();
			}
		}
		else if(v.getId() == btnFeatured.getId())
		{
			openFeaturedItems();
		}
		else if(v.getId() == btnFish.getId())
		{
			openFishItems();
		}
		else if(v.getId() == btnDecore.getId())
		{
			openDecoreItems();
		}
		else if(v.getId() == btnAmbiance.getId())
		{
			openAmbianceItems();
		}
		else if(v.getId() == btnTank.getId())
		{
			openTankItems();
		}
		else if (v.getId() == 1000) {
			// nothing to do
		}
		else if (v.getId() == 2001) {
			// Views with this id take the store back from the sub item list to the main list.
			findViewById(R.id.subItemsList).setVisibility(LinearLayout.GONE);
			findViewById(R.id.storeList).setVisibility(LinearLayout.VISIBLE);
		}
		else if(v.getId() == R.id.tv_coins || v.getId() == R.id.btnCoins_MyStore)
		{
			// The coins views open CoinsAndSeaCash with PointsType 1 and the sea cash views below
			// open it with 0; onRestart shows the new balances when the store comes back.
			Intent intent = new Intent(this, CoinsAndSeaCash.class);
			intent.putExtra("PointsType", (byte) 1);
			startActivity(intent);
		}
		else if(v.getId() == R.id.tv_sea_cash || v.getId() == R.id.btnSeaPoints_MyStore)
		{
			Intent intent = new Intent(this, CoinsAndSeaCash.class);
			intent.putExtra("PointsType", (byte) 0);
			startActivity(intent);
		}
		else if(v.getId() == R.id.btnCloss_BuyFishDialogue)
		{
			findViewById(R.id.purchaseFishDialogue).setVisibility(LinearLayout.GONE);
		}
		else if(v.getId() == R.id.btnCloss_BuyItemDialogue)
		{
			findViewById(R.id.purchaseItemDialogue).setVisibility(LinearLayout.GONE);
		}
		else if(v.getId() == R.id.btnCloss_ErrorDialogue)
		{
			findViewById(R.id.buyFishErroeDialogue).setVisibility(LinearLayout.GONE);
		}
		else if(v.getId() == R.id.btnSelectGender)			
		{
			slectGender();
		}
		else if(v.getId() == R.id.btnGetMore)			
		{
			findViewById(R.id.buyFishErroeDialogue).setVisibility(LinearLayout.GONE);
			
			Intent intent = new Intent(this, CoinsAndSeaCash.class);
			// The buy methods set this tag to "0" after a coin shortfall and to "1" after a sea
			// cash shortfall, so the button opens the matching PointsType, 1 or 0.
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
		else if(v.getId() == R.id.btnBuyFish)			
		{
			buyFish();
		}
		else if(v.getId() == R.id.btnBuyItem)			
		{
			// openPurchaseTankDialogue sets this tag to "0" and openPurchaseItemDialogue to "1",
			// so the shared buy button buys whatever its dialogue was last filled with.
			if (findViewById(R.id.btnBuyItem).getTag().equals("0")) {
				buyTank();
			} else {
				buyItem();
			}
		}
		else if(v.getId() == R.id.btnEditName_BuyFishDialogue)			
		{
			editFishName();
		}
		else if(v.getId() == R.id.btnSaveName_BuyFishDialogue)			
		{
			setFishName();
		}
	}

	/**
	 * Flips the gender tag, button image and label between boy and girl and sets the gender on
	 * purchasedFish; it does nothing until a fish has been tapped.
	 */
	private void slectGender()
	{
		if(purchasedFish != null)
		{
			if(findViewById(R.id.btnSelectGender).getTag().equals("1"))//girl to be selected
			{
				findViewById(R.id.btnSelectGender).setTag("0");
				findViewById(R.id.btnSelectGender).setBackgroundResource(R.drawable.btngirl);
				((TextView)findViewById(R.id.txtFishGender)).setText("Baby Girl");				
				purchasedFish.setGender(0);
			}
			else
			{
				findViewById(R.id.btnSelectGender).setTag("1");
				findViewById(R.id.btnSelectGender).setBackgroundResource(R.drawable.btnboy);
				((TextView)findViewById(R.id.txtFishGender)).setText("Baby Boy");				
				purchasedFish.setGender(1);
			}
		}
	}

	/**
	 * Refuses when the tank is full, then checks the balance in the fish's currency, and on
	 * success debits the player, sets up the new fish, adds it to USERFISHLIST, saves and finishes
	 * with ProductType 1.
	 */
	private void buyFish()
	{
		boolean isCoinsType = true;	
		String errMsg = "";
		String errDescrption = "";
		int priceImgId = R.drawable.dollar;
		int getMoreBtnId = R.drawable.coins;
		
		// Worked case: with a capacity of 10 and 10 fish already owned, 10 <= 10 holds and the
		// dialogue asks for a tank upgrade; its button has an empty handler, so it just closes.
		if(CoreConstants.TANKINFO.getCapacity()<=CoreConstants.USERFISHLIST.size()){
			AlertDialog.Builder dialoge = new AlertDialog.Builder(MyStore.this).setTitle(getString(R.string.dialog_title)).setMessage("You Can't buy more fishes. Update your tank first.").setPositiveButton(getString(R.string.txt_yes), new DialogInterface.OnClickListener() 
			{			
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					
				}
			});
			dialoge.show();
		}else{
			
			if(purchasedFish != null)
			{		
				// Coin price first; a coin price of 0 switches the purchase to sea points.
				int price = purchasedFish.getRequiredCoins();
				if(price == 0)
				{
					price = purchasedFish.getRequiredSeaPoints();
					isCoinsType = false;
				}
				
				if(isCoinsType)//Check coins
				{			
					// On a shortfall the error overlay is filled below, and the btnGetMore tag is
					// set so that button leads to buying more of the missing currency.
					if(CoreConstants.USERINFO.getCoins() < purchasedFish.getRequiredCoins())
					{
						errMsg = getString(R.string.msg_notenough_coins);
						errDescrption = getString(R.string.msg_getmore_coins);
						priceImgId = R.drawable.coins;
						getMoreBtnId = R.drawable.btn_getmorecoins;
						findViewById(R.id.btnGetMore).setTag("0");
					}
				}
				else if(!isCoinsType)
				{
					if(CoreConstants.USERINFO.getSeaCash() < purchasedFish.getRequiredSeaPoints())
					{
						errMsg = getString(R.string.msg_notenough_seapoints);
						errDescrption = getString(R.string.msg_getmore_seapoints);
						priceImgId = R.drawable.dollar;
						getMoreBtnId = R.drawable.btn_getmoreseapoints;
						findViewById(R.id.btnGetMore).setTag("1");
					}
				}
				// An empty errMsg means no shortfall was found, so the purchase goes ahead.
				if(!errMsg.equals(""))//error
				{
					findViewById(R.id.buyFishErroeDialogue).setVisibility(LinearLayout.VISIBLE);
					((TextView)findViewById(R.id.lblError)).setText(errMsg);
					findViewById(R.id.imgPrice_ErrorDialogue).setBackgroundResource(priceImgId);
					((TextView)findViewById(R.id.description_ErrorDialogue)).setText(errDescrption);
					findViewById(R.id.btnGetMore).setBackgroundResource(getMoreBtnId);
				}
				else
				{
					// The sync record is created on first need, so the sea cash delta and the
					// changed flag below always have an object to write to.
					if (CoreConstants.SYNCDATA == null) {
						CoreConstants.SYNCDATA = new SyncInfo();
					}
					
					// Coin purchases change only the coin balance; sea cash purchases also lower
					// the sea cash delta kept in SYNCDATA.
					price = purchasedFish.getRequiredCoins();
					if(price != 0)
					{
						CoreConstants.USERINFO.setCoins(CoreConstants.USERINFO.getCoins() - price);
					}
					else
					{
						CoreConstants.USERINFO.setSeaCash(CoreConstants.USERINFO.getSeaCash() - purchasedFish.getRequiredSeaPoints());
						// Update SyncData
						CoreConstants.SYNCDATA.setSeaCashDelta(CoreConstants.SYNCDATA.getSeaCashDelta() - purchasedFish.getRequiredSeaPoints());						
					}
					
					// Gender comes from the button tag, which openPurchaseFishDialogue resets to
					// "1", so a fish bought without toggling is a boy.
					if(findViewById(R.id.btnSelectGender).getTag().equals("1"))
					{
						purchasedFish.setGender(1);
					}
					else
					{
						purchasedFish.setGender(0);
					}
					purchasedFish.setHungry(true);
					// The hunger time is set one above the fish's hunger interval while the fish
					// is marked hungry.
					purchasedFish.setHungerTime(purchasedFish.getHungerTimeInterval()+1);
					purchasedFish.setAdult(false);
					purchasedFish.setDead(false);
					purchasedFish.setAge(0);
					// Takes the name from the dialogue label, which holds the species name set by
					// openPurchaseFishDialogue unless setFishName replaced it.
					purchasedFish.setName(((TextView)findViewById(R.id.lblFishName)).getText().toString());
					purchasedFish.setStage(0);
					purchasedFish.setMatureLevel(CoreConstants.maturityLevel[0]);
					purchasedFish.setOperation(1);
					purchasedFish.setInUse(true);
					// Pre-increments the shared counter, so the fish gets the next serial number
					// and the counter keeps the last one handed out.
					purchasedFish.setSerialId(++CoreConstants.SERIAL_ID);
					CoreConstants.USERINFO.setExpereince(CoreConstants.USERINFO.getExpereince() + purchasedFish.getExperienceGained());
					// The level is recomputed from the new total experience, so buying can raise
					// the level.
					CoreConstants.USERINFO.setLevel(Methods.getUserLevel(CoreConstants.USERINFO.getExpereince()));
					CoreConstants.USERFISHLIST.add(purchasedFish);
					
					// The fish list and the user info are both saved because both changed above.
					DataReaderWriter.writeFishListInFile(this, CoreConstants.USERFISHLIST);	
					DataReaderWriter.writeUserInfoInFile(this, CoreConstants.USERINFO);
					
					CoreConstants.SYNCDATA.setChanged(true);
	
					// The caller receives ProductType 1 and the fish itself; setResult has to run
					// before finish for the result to be delivered.
					Intent data = new Intent();
					data.putExtra("ProductType", 1);
					data.putExtra("PurchasedFish", purchasedFish);
					setResult(RESULT_OK, data);				
					finish();			
				}
			}
		}	
	}
	
	/**
	 * Screens featured purchases against USERFEATUREDLIST, then follows the same balance check as
	 * buyFish, applies the item's experience and luck, places the item in the right list, saves
	 * five files and finishes with ProductType 2.
	 */
	private void buyItem()
	{
		boolean found = false;
		int upgradedIndex = -1;
		if(purchasedItem != null)
		{
			// check if this featured item is already purchased
			if (CoreConstants.USERFEATUREDLIST.size() != 0 && purchasedItem.getItemType() == 3) {			
				for (int i = 0; i < CoreConstants.USERFEATUREDLIST.size(); i++) {
					if (purchasedItem.getSubItemType() == CoreConstants.USERFEATUREDLIST.get(i).getSubItemType()) {
						// Any featured subtype other than 1 may be owned once, so a second
						// purchase of it is refused with a dialogue and found stops the purchase.
						if (purchasedItem.getSubItemType() != 1) { // a feature already purchased
							// The dialogue is posted through storeHandler, so it shows once the
							// current click handling has returned.
							storeHandler.post(new Runnable(){
								public void run() {
									AlertDialog.Builder dialog = new AlertDialog.Builder(MyStore.this)
									.setTitle(getString(R.string.dialog_title))
									.setMessage(R.string.msg_featured_multiple_buy_err)
									.setPositiveButton(getString(R.string.txt_ok), null);
									dialog.show();
								}
							});
							
							found = true;
							break;
						} else {
							if (purchasedItem.getSubItemType() == 1) { // it's a treasure item
								// Worked case: if the owned treasure item has a max usage of 2880
								// and the new one 1440, the purchase is an upgrade of slot i; with
								// 2880 or more it is refused, since equal values do not pass the
								// less-than test.
								if (purchasedItem.getMaxUsage() < CoreConstants.USERFEATUREDLIST.get(i).getMaxUsage()) {
									// The new item takes the old item's place once it is paid
									// for, below.
									upgradedIndex = i;
									break;
								} else {
									storeHandler.post(new Runnable(){
										public void run() {
											AlertDialog.Builder dialog = new AlertDialog.Builder(MyStore.this)
											.setTitle(getString(R.string.dialog_title))
											.setMessage("You can only upgrade your treasure item, downgrading is not allowed.")
											.setPositiveButton(getString(R.string.txt_ok), null);
											dialog.show();
										}
									});
									found = true;
									break;
								}
							}
						}
					}
				}	
			} 
			// Reached when no refusal was found, including a treasure upgrade, which only records
			// upgradedIndex.
			if (!found) {
				boolean isCoinsType = true;	
				String errMsg = "";
				String errDescrption = "";
				int priceImgId = R.drawable.dollar;
				int getMoreBtnId = R.drawable.coins;
				
				// Coin price first; a coin price of 0 switches the purchase to sea points, as in
				// buyFish.
				int price = purchasedItem.getRequiredCoins();
				if(price == 0)
				{
					price = purchasedItem.getRequiredSeaPoints();
					isCoinsType = false;
				}
				
				if(isCoinsType)//Check coins
				{			
					if(CoreConstants.USERINFO.getCoins() < purchasedItem.getRequiredCoins())
					{
						errMsg = getString(R.string.msg_notenough_coins);
						errDescrption = getString(R.string.msg_getmore_coins);
						priceImgId = R.drawable.coins;
						getMoreBtnId = R.drawable.btn_getmorecoins;
						findViewById(R.id.btnGetMore).setTag("0");
					}
				}
				else if(!isCoinsType)
				{
					if(CoreConstants.USERINFO.getSeaCash() < purchasedItem.getRequiredSeaPoints())
					{
						errMsg = getString(R.string.msg_notenough_seapoints);
						errDescrption = getString(R.string.msg_getmore_seapoints);
						priceImgId = R.drawable.dollar;
						getMoreBtnId = R.drawable.btn_getmoreseapoints;
						findViewById(R.id.btnGetMore).setTag("1");
					}
				}
				// An empty errMsg means the balance covers the price.
				if(!errMsg.equals(""))//error
				{
					findViewById(R.id.buyFishErroeDialogue).setVisibility(LinearLayout.VISIBLE);
					((TextView)findViewById(R.id.lblError)).setText(errMsg);
					findViewById(R.id.imgPrice_ErrorDialogue).setBackgroundResource(priceImgId);
					((TextView)findViewById(R.id.description_ErrorDialogue)).setText(errDescrption);
					findViewById(R.id.btnGetMore).setBackgroundResource(getMoreBtnId);
				}
				else
				{
					if (CoreConstants.SYNCDATA == null) {
						CoreConstants.SYNCDATA = new SyncInfo();
					}
					
					// Here price already holds the price in the chosen currency, so it is
					// subtracted as it stands.
					if(isCoinsType)
					{
						CoreConstants.USERINFO.setCoins(CoreConstants.USERINFO.getCoins() - price);
					}
					else
					{
						CoreConstants.USERINFO.setSeaCash(CoreConstants.USERINFO.getSeaCash() - price);
						// Update SyncData
						CoreConstants.SYNCDATA.setSeaCashDelta(CoreConstants.SYNCDATA.getSeaCashDelta() - price);						
					}
					CoreConstants.USERINFO.setExpereince(CoreConstants.USERINFO.getExpereince() + purchasedItem.getExpGained());
					// The item's luck is added to the tank, and replaced items below take theirs
					// back off.
					CoreConstants.TANKINFO.setLuck(CoreConstants.TANKINFO.getLuck() + purchasedItem.getLuck());
					CoreConstants.USERINFO.setLevel(Methods.getUserLevel(CoreConstants.USERINFO.getExpereince()));
					// A newly bought item starts at the fixed position 50, 130.
					purchasedItem.setPosX(50.0F);
					purchasedItem.setPosY(130.0F);
					purchasedItem.setOperation(1);
					purchasedItem.setInUse(true);
					purchasedItem.setItemAgeTimeCounter(0);
					purchasedItem.setSerialId(++CoreConstants.SERIAL_ID);
					// move items of the same sub type out of use and into the inventory
					if (purchasedItem.getSubItemType() == 10) {
						for (int i = 0; i < CoreConstants.USERITEMSLIST.size(); i++) {
							if (CoreConstants.USERITEMSLIST.get(i).getSubItemType() == 10) {
								CoreConstants.USERITEMSLIST.get(i).setInUse(false);
								CoreConstants.INVENTORYLIST.add(CoreConstants.USERITEMSLIST.get(i));
								CoreConstants.TANKINFO.setLuck(CoreConstants.TANKINFO.getLuck() - CoreConstants.USERITEMSLIST.get(i).getLuck());
								CoreConstants.USERITEMSLIST.remove(CoreConstants.USERITEMSLIST.get(i));
								// Stepping back after a removal makes the loop look at the element
								// that moved into slot i. Worked case: in [A10, B10, C5], removing
								// A at 0 leaves [B10, C5], i drops to -1, the loop raises it to 0
								// and B10 is checked.
								i--;
							} 
						}
					} else if (purchasedItem.getSubItemType() == 11) {
						for (int i = 0; i < CoreConstants.USERITEMSLIST.size(); i++) {
							if (CoreConstants.USERITEMSLIST.get(i).getSubItemType() == 11) {
								CoreConstants.USERITEMSLIST.get(i).setInUse(false);
								CoreConstants.INVENTORYLIST.add(CoreConstants.USERITEMSLIST.get(i));
								CoreConstants.TANKINFO.setLuck(CoreConstants.TANKINFO.getLuck() - CoreConstants.USERITEMSLIST.get(i).getLuck());
								CoreConstants.USERITEMSLIST.remove(CoreConstants.USERITEMSLIST.get(i));
								i--;
							}
						}
					}
					if (purchasedItem.getItemType() == 3) {
						if (purchasedItem.getSubItemType() == 1) {
							// A treasure item is saved with its age counter already at its max
							// usage and its payback time marked as reached.
							purchasedItem.setItemAgeTimeCounter(purchasedItem.getMaxUsage());
							purchasedItem.setPaybackTimeReached(true);
						}						
						if (upgradedIndex != -1) {
							// Removing and adding at the same index puts the new treasure item in
							// the old one's place and keeps the list order.
							CoreConstants.USERFEATUREDLIST.remove(upgradedIndex);
							CoreConstants.USERFEATUREDLIST.add(upgradedIndex,purchasedItem);
							CoreConstants.USERFEATUREDLIST.get(upgradedIndex).setMaxUsage(purchasedItem.getMaxUsage());
							storeHandler.post(new Runnable(){
								public void run() {
									AlertDialog.Builder dialog = new AlertDialog.Builder(MyStore.this)
									.setTitle(getString(R.string.dialog_title))
									.setMessage("Your previous treasure item has been upgraded with your purchased item.")
									.setPositiveButton(getString(R.string.txt_ok), null);
									dialog.show();
								}
							});
						} else {
							CoreConstants.USERFEATUREDLIST.add(purchasedItem);
						}
					} else {
						// Featured items are kept in USERFEATUREDLIST and the rest in
						// USERITEMSLIST.
						CoreConstants.USERITEMSLIST.add(purchasedItem);
					}
	
					// All five files are written, since inventory, items, user info, tank luck and
					// featured items may each have changed.
					DataReaderWriter.writeInventListInFile(this, CoreConstants.INVENTORYLIST);	
					DataReaderWriter.writeItemListInFile(this, CoreConstants.USERITEMSLIST);	
					DataReaderWriter.writeUserInfoInFile(this, CoreConstants.USERINFO);
					DataReaderWriter.writeTankInfoInFile(this, CoreConstants.TANKINFO);
					DataReaderWriter.writeFeaturedItemListInFile(this, CoreConstants.USERFEATUREDLIST);
					
					CoreConstants.SYNCDATA.setChanged(true);
									
					// ProductType 2 tells the caller an item was bought.
					Intent data = new Intent();
					data.putExtra("ProductType", 2);
					data.putExtra("PurchasedItem", purchasedItem);
					setResult(RESULT_OK, data);				
					finish();			
				}
			}
		}	
	}

	/**
	 * Checks the balance for the chosen tank offer and on success debits the player, raises the
	 * tank capacity, saves the tank and user files and the database row, and finishes with
	 * ProductType 3.
	 */
	private void buyTank()
	{
		boolean isCoinsType = true;	
		String errMsg = "";
		String errDescrption = "";
		int priceImgId = R.drawable.dollar;
		int getMoreBtnId = R.drawable.coins;
		
		// purchasedTank is read here, so the buy button has to come from the tank dialogue, which
		// sets it before setting the "0" tag.
		int price = purchasedTank.getRequiredCoins();
		if(price == 0)
		{
			price = purchasedTank.getRequiredSeaPoints();
			isCoinsType = false;
		}
		
		if(isCoinsType)//Check coins
		{			
			if(CoreConstants.USERINFO.getCoins() < purchasedTank.getRequiredCoins())
			{
				errMsg = getString(R.string.msg_notenough_coins);
				errDescrption = getString(R.string.msg_getmore_coins);
				priceImgId = R.drawable.coins;
				getMoreBtnId = R.drawable.btn_getmorecoins;
				findViewById(R.id.btnGetMore).setTag("0");
			}
		}
		else if(!isCoinsType)
		{
			if(CoreConstants.USERINFO.getSeaCash() < purchasedTank.getRequiredSeaPoints())
			{
				errMsg = getString(R.string.msg_notenough_seapoints);
				errDescrption = getString(R.string.msg_getmore_seapoints);
				priceImgId = R.drawable.dollar;
				getMoreBtnId = R.drawable.btn_getmoreseapoints;
				findViewById(R.id.btnGetMore).setTag("1");
			}
		}
		
		// On a shortfall the shared error overlay is filled and nothing is bought.
		if(!errMsg.equals(""))//error
		{
			findViewById(R.id.buyFishErroeDialogue).setVisibility(LinearLayout.VISIBLE);
			((TextView)findViewById(R.id.lblError)).setText(errMsg);
			findViewById(R.id.imgPrice_ErrorDialogue).setBackgroundResource(priceImgId);
			((TextView)findViewById(R.id.description_ErrorDialogue)).setText(errDescrption);
			findViewById(R.id.btnGetMore).setBackgroundResource(getMoreBtnId);
		}
		else if(purchasedTank != null)
		{			
			if (CoreConstants.SYNCDATA == null) {
				CoreConstants.SYNCDATA = new SyncInfo();
			}
			if(isCoinsType)
			{
				CoreConstants.USERINFO.setCoins(CoreConstants.USERINFO.getCoins() - price);
			}
			else
			{
				CoreConstants.USERINFO.setSeaCash(CoreConstants.USERINFO.getSeaCash() - purchasedTank.getRequiredSeaPoints());
				// Update SyncData
				CoreConstants.SYNCDATA.setSeaCashDelta(CoreConstants.SYNCDATA.getSeaCashDelta() - purchasedTank.getRequiredSeaPoints());
			}
			CoreConstants.USERINFO.setExpereince(CoreConstants.USERINFO.getExpereince() + purchasedTank.getExperinceGained());
			CoreConstants.USERINFO.setLevel(Methods.getUserLevel(CoreConstants.USERINFO.getExpereince()));
			// The tank takes the capacity of the bought offer and gets operation 2.
			CoreConstants.TANKINFO.setCapacity(purchasedTank.getCapacity());
			CoreConstants.TANKINFO.setOperation(2);

			DataReaderWriter.writeTankInfoInFile(this, CoreConstants.TANKINFO);
			DataReaderWriter.writeUserInfoInFile(this, CoreConstants.USERINFO);
			
			CoreConstants.SYNCDATA.setChanged(true);
			
			Intent data = new Intent();
			data.putExtra("ProductType", 3);
			data.putExtra("PurchasedItem", purchasedTank);
			setResult(RESULT_OK, data);				
			// Besides the files, the new capacity is written as text to the "capacity" column of
			// the current tank's database row.
			DatabaseHelper dbHelper = new DatabaseHelper(this);
			dbHelper.openDataBase();
			dbHelper.updateTankDetails(CoreConstants.TANKINFO.getId(), String.valueOf(CoreConstants.TANKINFO.getCapacity()), "capacity");
			dbHelper.close();
			finish();			
		}
	}
	
	/**
	 * Draws subItemsList into the subItemsList container and records itemType so the close button
	 * can go back to the parent list.
	 */
	private void openSubItemView(int itemType)
	{
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		
		isBackToParent = true;
		this.itemType = itemType;
		// The tank message is hidden because this list takes the place of the tank view.
		LinearLayout layMsg = (LinearLayout)findViewById(R.id.LN_tankMsg);
		layMsg.setVisibility(LinearLayout.GONE);
		
		findViewById(R.id.storeList).setVisibility(LinearLayout.GONE);
		findViewById(R.id.subItemsList).setVisibility(LinearLayout.VISIBLE);
		
		((LinearLayout)findViewById(R.id.subItemsList)).removeAllViews();
		findViewById(R.id.subItemsList).postInvalidate();
		findViewById(R.id.subItemsList).refreshDrawableState();
		
		// An empty or missing list leaves the cleared container empty.
		if(subItemsList ==null || subItemsList.size() == 0)
		{
			return;
		}
		

		for(int i=0; i < subItemsList.size(); i++)
		{
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = vi.inflate(R.layout.subitemview, null);				
			final SubItemsInfo item = subItemsList.get(i);
		
			android.widget.LinearLayout.LayoutParams subItemViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			((LinearLayout)findViewById(R.id.subItemsList)).addView(v, subItemViewParams);
									
			// Looks up the row image by id and type through getItemImages, which returns null for
			// item types other than 1 to 3.
			Bitmap image = getItemImages(subItemsList.get(i).getId(), subItemsList.get(i).getItemType(), subItemsList.get(i).getSubItemType());
			ImageView imgSubItem = (ImageView)v.findViewById(R.id.img_SubItemView);
			imgSubItem.setImageBitmap(image);
			
			int price = subItemsList.get(i).getRequiredCoins();
			// Shows the coin price, or the sea points price when the coin price is 0.
			if(price == 0)
			{
				price = subItemsList.get(i).getRequiredSeaPoints();
			}
			
			((TextView)v.findViewById(R.id.txtSubItem_Heading)).setText(subItemsList.get(i).getName());
			((TextView)v.findViewById(R.id.txt_subItemPrice)).setText("" + price);
			v.findViewById(R.id.img_subItemPrice).setBackgroundResource(subItemsList.get(i).getPriceImageId());
			
			if(subItemsList.get(i).isLocked())
			{
				v.findViewById(R.id.img_Lock_SubItemView).setVisibility(View.VISIBLE);
				v.findViewById(R.id.img_Lock_SubItemView).setBackgroundResource(subItemsList.get(i).getLockImageId());
			}
			// Tapping a row records it as purchasedItem and opens the item dialogue filled from
			// it.
			v.findViewById(R.id.RelativeLayout01).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					purchasedItem = item;
					openPurchaseItemDialogue(item);
				}
			});
		}
	}
	
	/**
	 * Draws the parent rows of a category, each showing its image and child count, and loads that
	 * row's sub items when it is tapped.
	 */
	private void openItemView(final int itemtype)
	{
		isBackToParent = false;
		findViewById(R.id.btnBack).setVisibility(View.GONE);
		
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		
		LinearLayout layMsg = (LinearLayout)findViewById(R.id.LN_tankMsg);
		layMsg.setVisibility(LinearLayout.GONE);
		
		findViewById(R.id.storeList).setVisibility(LinearLayout.GONE);
		findViewById(R.id.subItemsList).setVisibility(LinearLayout.VISIBLE);
		
		((LinearLayout)findViewById(R.id.subItemsList)).removeAllViews();
		findViewById(R.id.subItemsList).postInvalidate();
		findViewById(R.id.subItemsList).refreshDrawableState();
		
		// An empty or missing itemsList leaves the cleared container empty.
		if(itemsList ==null || itemsList.size() == 0)
		{
			return;
		}
		
		for(int i=0; i<itemsList.size(); i++)
		{
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = vi.inflate(R.layout.subitemview, null);
			final SubItemsInfo item = itemsList.get(i);
			
			android.widget.LinearLayout.LayoutParams subItemViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			((LinearLayout)findViewById(R.id.subItemsList)).addView(v, subItemViewParams);
			Bitmap image = getParentImages(itemsList.get(i).getId(), itemtype);
			ImageView imgSubItem = (ImageView)v.findViewById(R.id.img_SubItemView);
			imgSubItem.setImageBitmap(image);
			
			((TextView)v.findViewById(R.id.txtSubItem_Heading)).setText(itemsList.get(i).getName());
			v.findViewById(R.id.txt_subItemPrice).setVisibility(View.VISIBLE);
			// Parent rows show the count of their sub items in place of a price, so the price
			// image is hidden.
			v.findViewById(R.id.img_subItemPrice).setVisibility(View.GONE);
			((TextView)v.findViewById(R.id.txt_subItemPrice)).setText(itemsList.get(i).getCount() + " Items");
			v.findViewById(R.id.RelativeLayout01).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// Loads the children of the tapped parent on the UI thread and then draws
					// them, which also marks the store as being inside a sub list.
					loadSubItemsList(itemtype, item.getId());
					openSubItemView(itemtype);
				}
			});
		}	
	}
	
	/**
	 * Returns a sub item image from the CoreConstants cache through DataBaseHelperUtil, or else
	 * reads its blob from the matching sub item table; a bitmap loaded from the database is
	 * returned without being added to that cache.
	 */
	private Bitmap getItemImages(int id, int itemType, int subItemType) {
		switch (itemType) {
		case 1:
			Bitmap image = DataBaseHelperUtil.getBitmapFrmCoreConstants(id,itemType,subItemType);
			if(image == null)
			{
				if (myDBHelper == null) {
					myDBHelper = new DatabaseHelper(this);
				}
				try {
					myDBHelper.openDataBase();
					byte[] imageByteArray = myDBHelper.getItemBteArr(id, "Ambiance_SubItems", "img");
					image = myDBHelper.convertBlobToBitmap(imageByteArray);
				} finally {
					myDBHelper.close();
				}				
			}
			return image;
		case 2:
			image = DataBaseHelperUtil.getBitmapFrmCoreConstants(id,itemType,subItemType);
			if(image == null)
			{
				if (myDBHelper == null) {
					myDBHelper = new DatabaseHelper(this);
				}
				try {
					myDBHelper.openDataBase();
					byte[] imageByteArray = myDBHelper.getItemBteArr(id, "Decore_SubItems", "imgDecor");
					image = myDBHelper.convertBlobToBitmap(imageByteArray);
				} finally {
					myDBHelper.close();
				}				
			}
			return image;
		case 3:
			image = DataBaseHelperUtil.getBitmapFrmCoreConstants(id,itemType,subItemType);
			if(image == null)
			{
				if (myDBHelper == null) {
					myDBHelper = new DatabaseHelper(this);
				}
				try {
					myDBHelper.openDataBase();
					byte[] imageByteArray = myDBHelper.getItemBteArr(id, "Featured_SubItems", "image");
					image = myDBHelper.convertBlobToBitmap(imageByteArray);
				} finally {
					myDBHelper.close();
				}				
			}
			return image;
		default:
			return null;
		}
	}
	
	/**
	 * Returns a parent row image from the per category CoreConstants map, loading the blob from
	 * the parent table on a miss and storing the bitmap so later calls find it in the map.
	 */
	private Bitmap getParentImages(int id, int itemType) {
		Bitmap image;
		switch (itemType) {
		case 1:
			image = CoreConstants.AMBIANCEITEMS.get(id);
			if (image == null) {
				if (myDBHelper == null) {
					myDBHelper = new DatabaseHelper(this);
				}
				try {
					myDBHelper.openDataBase();
					byte[] imageByteArray = myDBHelper.getItemBteArr(id, "Ambiance", "img");
					image = myDBHelper.convertBlobToBitmap(imageByteArray);
					CoreConstants.AMBIANCEITEMS.put(id, image);
				} finally {
					myDBHelper.close();
				}
			}
			return image;
		case 2:
			image = CoreConstants.DECOREITEMS.get(id);
			if (image == null) {
				if (myDBHelper == null) {
					myDBHelper = new DatabaseHelper(this);
				}
				try {
					myDBHelper.openDataBase();
					byte[] imageByteArray = myDBHelper.getItemBteArr(id, "Decore", "img");
					image = myDBHelper.convertBlobToBitmap(imageByteArray);
					CoreConstants.DECOREITEMS.put(id, image);
				} finally {
					myDBHelper.close();
				}
			}
			return image;
		case 3:
			image = CoreConstants.FEATUREDITEMS.get(id);
			if (image == null) {
				if (myDBHelper == null) {
					myDBHelper = new DatabaseHelper(this);
				}
				try {
					myDBHelper.openDataBase();
					byte[] imageByteArray = myDBHelper.getItemBteArr(id, "Featured", "img");
					image = myDBHelper.convertBlobToBitmap(imageByteArray);
					CoreConstants.FEATUREDITEMS.put(id, image);
				} finally {
					myDBHelper.close();
				}
			}
			return image;
		default:
			return null;
		}
	}
	
	/**
	 * Draws fishList into storeList; each row shows the name, price, price image, a lock when set,
	 * and a picture from the fish bitmap cache or the database.
	 */
	private void openFishItemsView()
	{
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		try
		{
			findViewById(R.id.subItemsList).setVisibility(LinearLayout.GONE);
			findViewById(R.id.storeList).setVisibility(LinearLayout.VISIBLE);
			
			((LinearLayout)findViewById(R.id.storeList)).removeAllViews();
			findViewById(R.id.storeList).postInvalidate();
			findViewById(R.id.storeList).refreshDrawableState();
						
			// An empty or missing fishList leaves the cleared container empty.
			if(fishList ==null || fishList.size() == 0)
			{
				return;
			}
			
			for(int i=0; i < fishList.size(); i++)
			{
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = vi.inflate(R.layout.productview_fish, null);
				final FishInfo fish = fishList.get(i);
				v.setOnClickListener(this);
			
				int price = fishList.get(i).getRequiredCoins();
				if(price == 0)
				{
					price = fishList.get(i).getRequiredSeaPoints();
				}
				((TextView)v.findViewById(R.id.productName)).setText(fishList.get(i).getName());
				((TextView)v.findViewById(R.id.txtProductPrice)).setText("" + price);
				v.findViewById(R.id.priceImg).setBackgroundResource(fishList.get(i).getPriceImageId());
				
				Bitmap tempBitmap;
				// A cached fish keeps an array of bitmaps and its first entry is shown; otherwise
				// the static image is read from the Fish table.
				if (CoreConstants.FISH_BITMAPS.containsKey(fishList.get(i).getId())) {
					Bitmap[] fishBitmaps = CoreConstants.FISH_BITMAPS.get(fishList.get(i).getId());
					tempBitmap = fishBitmaps[0]; 
				} else {
					if (myDBHelper == null) {
						myDBHelper = new DatabaseHelper(this);
					}
					try {
						myDBHelper.openDataBase();
						byte[] imageByteArray = myDBHelper.getItemBteArr(fishList.get(i).getId(), "Fish", "staticImage");
						tempBitmap = myDBHelper.convertBlobToBitmap(imageByteArray);
					} finally {
						myDBHelper.close();
					}
				}
				((ImageView)v.findViewById(R.id.imgFish)).setImageBitmap(tempBitmap);
	
				
				if(fishList.get(i).isLocked())
				{
					v.findViewById(R.id.img_Lock).setVisibility(View.VISIBLE);
					v.findViewById(R.id.img_Lock).setBackgroundResource(fishList.get(i).getLockImageId());
				}
				android.widget.LinearLayout.LayoutParams storeProdParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				((LinearLayout)findViewById(R.id.storeList)).addView(v, storeProdParams);
				
				// A final copy is needed so the click listener below can hand the same bitmap to
				// the purchase dialogue.
				final Bitmap myFishImage = tempBitmap;
				v.findViewById(R.id.fishImageView).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						purchasedFish = fish;
						openPurchaseFishDialogue(fish, myFishImage);
					}
				});
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws tankList into storeList, at most the two offers built by loadSubItemsList, with the
	 * price, price image and lock of each.
	 */
	private void openTankItemsView()
	{
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		
		try
		{
			findViewById(R.id.subItemsList).setVisibility(LinearLayout.GONE);
			findViewById(R.id.storeList).setVisibility(LinearLayout.VISIBLE);
			
			((LinearLayout)findViewById(R.id.storeList)).removeAllViews();
			findViewById(R.id.storeList).postInvalidate();
			findViewById(R.id.storeList).refreshDrawableState();
			
			// An empty or missing tankList leaves the cleared container empty.
			if(tankList ==null || tankList.size() == 0)
			{
				return;
			}
			
			for(int i=0; i < tankList.size(); i++)
			{
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = vi.inflate(R.layout.tankitemview, null);
				final TankInfo tank = tankList.get(i);
							
				int price = tankList.get(i).getRequiredCoins();
				if(price == 0)
				{
					price = tankList.get(i).getRequiredSeaPoints();
				}
				
				// The heading is stored on the offer because openPurchaseTankDialogue shows it as
				// the dialogue title. Worked case: a capacity of 15 gives "Upgrade tank to 15
				// fish".
				tank.setHeading("Upgrade tank to " + tankList.get(i).getCapacity() + " fish");
				((TextView)v.findViewById(R.id.txtTank_Heading)).setText(tank.getHeading());
				((TextView)v.findViewById(R.id.txt_TankItemPrice)).setText("" + price);
				((ImageView)v.findViewById(R.id.img_TankItemPrice)).setImageResource(tank.getPriceImgId());
				
				if(tankList.get(i).isLocked())
				{
					v.findViewById(R.id.img_Lock_TankView).setVisibility(View.VISIBLE);
					v.findViewById(R.id.img_Lock_TankView).setBackgroundResource(tank.getLockImageId());
				}
				
				android.widget.LinearLayout.LayoutParams storeProdParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				((LinearLayout)findViewById(R.id.storeList)).addView(v, storeProdParams);
				
				// Tapping the tank image records the offer as purchasedTank and opens the tank
				// dialogue.
				v.findViewById(R.id.img_TankView).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						purchasedTank = tank;
						openPurchaseTankDialogue(tank);
					}
				});
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the name field and its save button with an empty field; setFishName checks the text
	 * when it is saved.
	 */
	private void editFishName()
	{
		findViewById(R.id.txtFishName_BuyFishDialogue).setVisibility(EditText.VISIBLE);		
		findViewById(R.id.btnSave_FishName).setVisibility(View.VISIBLE);
		((EditText)findViewById(R.id.txtFishName_BuyFishDialogue)).setText("");
	}
	
	/**
	 * The accepted name is shown in lblFishName, and buyFish gives it to the fish.
	 */
	private void setFishName()
	{
		// Rejects an empty name, a space, any of < > & and double quote, or more than 15
		// characters. Worked case: "Nemo Jr" fails on the space, and a 16 letter name fails on
		// length.
		String newFishName = ((TextView)findViewById(R.id.txtFishName_BuyFishDialogue)).getText().toString();
		
		String errMsg = "";
		if (newFishName.equals("")) {
			errMsg = getString(R.string.msg_enter_tankname);
		} else if (newFishName.contains(" ")) {
			errMsg = getString(R.string.msg_tankname_error);
		} else if (newFishName.contains("<")) {
			errMsg = getString(R.string.msg_tankname_error);
		} else if (newFishName.contains(">")) {
			errMsg = getString(R.string.msg_tankname_error);
		}else if (newFishName.contains("&")) {
			errMsg = getString(R.string.msg_tankname_error);
		}else if (newFishName.contains("\"")) {
			errMsg = getString(R.string.msg_tankname_error);
		} else if (newFishName.length() > 15) {
			errMsg = getString(R.string.msg_tankname_larger);
		}
		
		if(!errMsg.equals(""))//error
		{
			// On error the dialogue explains and the edit field stays open for another try.
			AlertDialog.Builder errorDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(errMsg).setPositiveButton(getString(R.string.txt_ok), null);
			errorDialog.show();
		}
		else
		{
			// A valid name hides the field and becomes the lblFishName text that buyFish reads.
			findViewById(R.id.txtFishName_BuyFishDialogue).setVisibility(EditText.GONE);
			findViewById(R.id.btnSave_FishName).setVisibility(View.GONE);
			((TextView)findViewById(R.id.lblFishName)).setText(newFishName);
			
		}
	}
	
	/**
	 * Fills the fish dialogue from the tapped fish and resets the gender control to boy, so each
	 * dialogue starts from the same default.
	 */
	private void openPurchaseFishDialogue(FishInfo fish, Bitmap myFishBitmap)
	{
		if(fish != null)
		{
			int price = fish.getRequiredCoins();
			if(price == 0)
			{
				price = fish.getRequiredSeaPoints();
			}
			
			findViewById(R.id.purchaseFishDialogue).setVisibility(LinearLayout.VISIBLE);
			((TextView)findViewById(R.id.lblFishName)).setText(fish.getName());	
			((TextView)findViewById(R.id.txtLuck_purchaseDialogue)).setText("" + fish.getExperienceGained());

			// The mature time is turned into day, hour and minute parts before being shown.
			String[] timeArray = Utils.convertMinutesToDaysHoursMin(fish.getMatureTime());
			((TextView)findViewById(R.id.txtMatureTime)).setText(Utils.makeDayHourMinString(timeArray));
			
			
			((TextView)findViewById(R.id.txtprice_purchasedFish)).setText(""+price);
			findViewById(R.id.fishPriceImg_purchaseDialogue).setBackgroundResource(fish.getPriceImageId());
			((TextView)findViewById(R.id.txtprice_soldFish)).setText("" + fish.getSellingPrice());
			// Resetting the tag to "1" matters because buyFish reads the gender from this tag.
			findViewById(R.id.btnSelectGender).setBackgroundResource(R.drawable.btnboy);
			findViewById(R.id.btnSelectGender).setTag("1");
			((TextView)findViewById(R.id.txtFishGender)).setText("Baby Boy");
			((ImageView)findViewById(R.id.iv_fish_image)).setImageBitmap(myFishBitmap);
			
		}
	}
	
	/**
	 * Fills the shared item dialogue from a sub item and tags the buy button with "1" so that
	 * onClick calls buyItem.
	 */
	private void openPurchaseItemDialogue(SubItemsInfo item)
	{
		if(item != null)
		{
			int price = item.getRequiredCoins();
			if(price == 0)
			{
				price = item.getRequiredSeaPoints();
			}
			findViewById(R.id.purchaseItemDialogue).setVisibility(LinearLayout.VISIBLE);
			// the tank dialogue hides these views in the shared dialogue
			findViewById(R.id.itemLuckView).setVisibility(View.VISIBLE);
			findViewById(R.id.expGainedView).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.lbl_PurchasedItemName)).setText(item.getName());	
			Bitmap temp_imageItemPurchased = getItemImages(item.getId(), item.getItemType(), item.getSubItemType());
			
			// When getItemImages returns null, the image is read from the decore sub item table by
			// the item's id.
			if(temp_imageItemPurchased == null)
			{
				try {
					if (myDBHelper == null) {
						myDBHelper = new DatabaseHelper(this);
					}
					myDBHelper.openDataBase();
					byte[] imageByteArray = myDBHelper.getItemBteArr(item.getId(), "Decore_SubItems", "imgDecor");
					temp_imageItemPurchased = myDBHelper.convertBlobToBitmap(imageByteArray);
				} finally {
					myDBHelper.close();
				}				
			} 
			((ImageView)findViewById(R.id.img_PurchasedItem)).setImageDrawable(null);
			((ImageView)findViewById(R.id.img_PurchasedItem)).setImageBitmap(temp_imageItemPurchased);
			
			// Max usage is in minutes. Worked case: 1530 minutes gives 1530/1440 = 1 day, 90/60 =
			// 1 hour and 90%60 = 30 minutes.
			int days = item.getMaxUsage()/(60*24);
			int hours = (item.getMaxUsage()%(60*24))/60;
			int minutes = (item.getMaxUsage()%(60*24))%60;
			
			
			// Featured items show this time, labelled as payback or validity, in the place where
			// other items show their luck as satisfaction.
			if (item.getItemType() == 3) {
				if (item.getSubItemType() == 1) { // a treasure chest feature
					((TextView)findViewById(R.id.lblSatisfaction)).setText("Payback Time: ");
				} else {
					((TextView)findViewById(R.id.lblSatisfaction)).setText("Validity Time: ");
				}
				
				((TextView)findViewById(R.id.txtLuck_purchasedItem)).setText(days+" Day(s), "+hours+" Hr(s) & "+minutes+" Min(s)");	
			} else {
				((TextView)findViewById(R.id.txtLuck_purchasedItem)).setText("" + item.getLuck());
				((TextView)findViewById(R.id.lblSatisfaction)).setText("Satisfaction: ");
			}
			
			((TextView)findViewById(R.id.txtExp_PurchasedItem)).setText("" + item.getExpGained());
			((TextView)findViewById(R.id.txtprice_purchasedItem)).setText("" + price);
			findViewById(R.id.itemPriceImg_purchaseDialogue).setBackgroundResource(item.getPriceImageId());
			findViewById(R.id.btnBuyItem).setTag("1");
		}
	}
	
	/**
	 * Fills the same dialogue for a tank offer with the tank picture, hides the luck and
	 * experience rows, and tags the buy button with "0" so that onClick calls buyTank.
	 */
	private void openPurchaseTankDialogue(TankInfo tank)
	{
		if(tank != null)
		{
			int price = tank.getRequiredCoins();
			if(price == 0)
			{
				price = tank.getRequiredSeaPoints();
			}
			
			findViewById(R.id.purchaseItemDialogue).setVisibility(LinearLayout.VISIBLE);
			((TextView)findViewById(R.id.lbl_PurchasedItemName)).setText(tank.getHeading());	
			((ImageView)findViewById(R.id.img_PurchasedItem)).setImageDrawable(null);
			((ImageView)findViewById(R.id.img_PurchasedItem)).setImageResource(R.drawable.img_tank);
			findViewById(R.id.itemLuckView).setVisibility(View.GONE);
			findViewById(R.id.expGainedView).setVisibility(View.GONE);
			((TextView)findViewById(R.id.txtprice_purchasedItem)).setText("" + price);
			findViewById(R.id.itemPriceImg_purchaseDialogue).setBackgroundResource(tank.getPriceImgId());
			findViewById(R.id.btnBuyItem).setTag("0");
		}
	}
	
	/**
	 * Opens the featured category: hides the tank message and fish facts and, unless this tab is
	 * already selected, loads and draws the featured parent rows.
	 */
	private void openFeaturedItems()
	{
		LinearLayout layMsg = (LinearLayout)findViewById(R.id.LN_tankMsg);
		layMsg.setVisibility(LinearLayout.GONE);
		TextView txtFishFacts = (TextView)findViewById(R.id.txtFishFacts);
		txtFishFacts.setVisibility(LinearLayout.GONE);
		
		// equals(1) matches the Integer tag set by changeButtonState, so a second tap on the
		// selected tab does nothing.
		if(!btnFeatured.getTag().equals(1))
		{
			changeButtonState(btnFeatured);
			loadItemsList(3);
			openItemView(3);
		}
	}
	
	/**
	 * Opens the fish tab: shows the fish facts and, unless already selected, loads the fish list
	 * and draws it on the UI thread.
	 */
	private void openFishItems()
	{
		findViewById(R.id.btnBack).setVisibility(View.GONE);
		
		LinearLayout layMsg = (LinearLayout)findViewById(R.id.LN_tankMsg);
		layMsg.setVisibility(LinearLayout.GONE);
		TextView txtFishFacts = (TextView)findViewById(R.id.txtFishFacts);
		txtFishFacts.setVisibility(LinearLayout.VISIBLE);
		
		if(!btnFish.getTag().equals(1))
		{
			changeButtonState(btnFish);
			loadSubItemsList(4, -1);
			openFishItemsView();
		}
	}
	
	/**
	 * Opens the decore category in the same way as the featured one, with code 2.
	 */
	private void openDecoreItems()
	{
		LinearLayout layMsg = (LinearLayout)findViewById(R.id.LN_tankMsg);
		layMsg.setVisibility(LinearLayout.GONE);
		TextView txtFishFacts = (TextView)findViewById(R.id.txtFishFacts);
		txtFishFacts.setVisibility(LinearLayout.GONE);
		
		if(!btnDecore.getTag().equals(1))
		{
			changeButtonState(btnDecore);
			loadItemsList(2);
			openItemView(2);
		}			
	}
	
	/**
	 * Opens the tank tab; the tank message is left as it is, since the tank branch of
	 * loadSubItemsList decides whether it shows.
	 */
	private void openTankItems()
	{
		findViewById(R.id.btnBack).setVisibility(View.GONE);
		
		TextView txtFishFacts = (TextView)findViewById(R.id.txtFishFacts);
		txtFishFacts.setVisibility(LinearLayout.GONE);
		
		if(!btnTank.getTag().equals(1))
		{
			changeButtonState(btnTank);
			loadSubItemsList(7, -1);
			openTankItemsView();
		}
	}

	/**
	 * Opens the ambiance category in the same way as the featured one, with code 1.
	 */
	private void openAmbianceItems()
	{
		LinearLayout layMsg = (LinearLayout)findViewById(R.id.LN_tankMsg);
		layMsg.setVisibility(LinearLayout.GONE);
		TextView txtFishFacts = (TextView)findViewById(R.id.txtFishFacts);
		txtFishFacts.setVisibility(LinearLayout.GONE);
		
		if(!btnAmbiance.getTag().equals(1))
		{
			changeButtonState(btnAmbiance);
			loadItemsList(1);
			openItemView(1);
		}
	}
	
	
	/**
	 * Add Views to linearLayout
	 * 
	 * @param itemName
	 */
	private void updateUI(String itemName)
	{
		try
		{
			((LinearLayout)findViewById(R.id.storeList)).removeAllViews();
			findViewById(R.id.storeList).postInvalidate();
			findViewById(R.id.storeList).refreshDrawableState();
			
			// Fills storeList with 15 rows: fish rows named after itemName when it is "Fish",
			// plain product rows otherwise; exceptions are dropped.
			for(int i=0; i<15; i++)
			{
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = null;
				
				if(itemName.equals("Fish"))
				{
					v = vi.inflate(R.layout.productview_fish, null);
					v.setOnClickListener(this);					
					TextView productName = (TextView)v.findViewById(R.id.productName);
					productName.setText(itemName);
				}				
				else
					v = vi.inflate(R.layout.productview, null);				
							
				android.widget.LinearLayout.LayoutParams storeProdParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				((LinearLayout)findViewById(R.id.storeList)).addView(v, storeProdParams);
			}
		}
		catch(Exception e)
		{
		}
	}
	
	// when backkey is pressed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes the activity for every key code and then passes the event on to the base class.
		finish();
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
	
	/**
	 * Runs when the stopped activity is shown again, so balances changed on another screen appear
	 * before the base class is called.
	 */
	@Override
	public void onRestart()
	{
		// show new values for COINS or SEA POINTS
		((TextView)findViewById(R.id.tv_coins)).setText("" + CoreConstants.USERINFO.getCoins());
		((TextView)findViewById(R.id.tv_sea_cash)).setText("" + CoreConstants.USERINFO.getSeaCash());
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
