/*
 * Renders a friend's aquarium from the shared CoreConstants.FRIENDTANKINFO object onto a
 * FriendPanel hosted in the home-screen layout. onCreate first advances each fish's hunger, death
 * and growth by the tank's offline time. Only then does it draw fish, side buttons and decor,
 * because drawing reads the hungry, dead and stage values just computed. Choosing another tank
 * through startFriendTanks comes back in onActivityResult, which clears the panel and repeats the
 * same setup for the newly loaded tank. Liking the tank and rewarding feeding help make server
 * calls on worker threads and hand their text back to the UI thread through View.post or
 * uiHandler.
 */
package com.zenlenix.fishes.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.melviren.rpg.bo.FriendTankInfo;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.UI.UIManager;
import com.zenlenix.fishes.bl.Methods;
import com.zenlenix.fishes.dto.DatabaseHelper;
import com.zenlenix.fishes.preferences.Settings;
import com.zenlenix.fishes.util.DataBaseHelperUtil;
import com.zenlenix.fishland.lite.R;

import java.util.Hashtable;
import java.util.Random;

/**
 * The activity is its own click listener; only the like-tank view is registered, in
 * setClickListner.
 */
public class FriendTank extends Activity implements View.OnClickListener{

	/**
	 * Drawing surface for fish, items and buttons; created in onCreate before anything is placed,
	 * and cleared on a tank switch and in onDestroy.
	 */
	FriendPanel friendPanel;
	
	/**
	 * Next slot for a dead fish, since dead fish are laid out in rows instead of swimming; reset
	 * to these starting values whenever another tank is loaded.
	 */
	private int deadFishX = 50;
	private int deadFishY = 120;
	/**
	 * Serves both as the right-edge limit that triggers a row wrap and as the row step and new
	 * left offset after a wrap.
	 */
	private final int DEAD_FISH_MARGIN = 60;
	private boolean isPaused = false;
	private boolean isStopped = false;
	/**
	 * Cropped fed-fish bitmaps keyed by "fishID_percent"; kept for the activity's life and set to
	 * null in onDestroy.
	 */
	private Hashtable<String, Bitmap> htTempScaledFish = new Hashtable<String, Bitmap>();
	/**
	 * Full scaled animation sheet of each fish keyed by fish id, overwritten on every
	 * showFishInTank call for that id.
	 */
	private Hashtable<Integer, Bitmap> htTempHungryFish = new Hashtable<Integer, Bitmap>();
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from
	 * worker threads run there.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Only FOOD_TYPE is acted on by showFriendHelpStatus; any other type passes through without
	 * effect.
	 */
	public final int FOOD_TYPE = 1;
	public final int FUNGUS_TYPE = 2;
	/**
	 * Created lazily in showFishInTank and replaced by DataBaseHelperUtil in
	 * displayUserItemsInTank; each read opens and closes it around the query.
	 */
	private DatabaseHelper databaseHelper;
	private TextView tvLeaderBoard; 
	
	/**
	 * Taken from the launching intent and passed unchanged to FriendTanks; tankId is replaced by
	 * the value FriendTanks returns.
	 */
	String friendAlias;
	String friendId;
	String tankId;
	
	 
	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(UIManager.getUserInterface().getHomeScreen());	
		// Launching code must supply all three extras, since getExtras() is used directly.
		friendAlias = getIntent().getExtras().getString("FriendAlia");
		friendId = getIntent().getExtras().getString("FriendId");
		tankId = getIntent().getExtras().getString("TankId");
		
		// Screen metrics are computed here only when no earlier screen has stored them.
		if (Settings.SCREEN_RESOLUTION == null)
			setResolution();		
		
		// The sound toggle from the shared home layout is hidden on a friend's tank.
		ImageView imgButton = (ImageView)findViewById(R.id.imgSound);
		imgButton.setVisibility(View.GONE);

		int backGround = CoreConstants.FRIENDTANKINFO.getBackgroundID();						 
		int gravel = CoreConstants.FRIENDTANKINFO.getGravelID();
		
		// Background and gravel come from the friend's tank info, not the viewer's own tank.
		friendPanel = new FriendPanel(this, backGround, gravel);
				
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.AnimationPanel);
		layout.addView(friendPanel, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		
		// Order matters: fish state must be updated before fish are drawn, and the panel must
		// exist before any placement.
		setFriendTankProperties();
		updateUserLikeStatus();
		loadAndDisplayUserData();
		displayUserFishInTank();
		placeButtons();
		displayUserItemsInTank();
		setClickListner();
	}
	
	/**
	 * Stacks four buttons down the right side: x is 92% of the screen width and the first button
	 * starts below a 28% top band. On an 800 px high screen the separator is 16 and the first y is
	 * 224 + 16 = 240; a 60 px home button puts the tanks button at 240 + 60 + 16 = 316.
	 */
	private void placeButtons() {
		// Get the screen's width and height.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth() - ((int) (display.getWidth() * 0.08));
		int size = (int) (display.getHeight() * 0.28);
		int buttonSeprator = (int) (display.getHeight() * 0.02);
		int ypostion = size + buttonSeprator;
		
		// Home and tanks have no selected image, so 0 is passed as a selected id that is never
		// read.
		ypostion = displayGameButtonInTank(false, R.drawable.btn_home, "btnHome", 0, width, ypostion) + buttonSeprator;
		ypostion = displayGameButtonInTank(false, R.drawable.btn_multi_tank, "btnTanks", 0, width, ypostion) + buttonSeprator;
		ypostion = displayGameButtonInTank(true, R.drawable.btn_feed, "btnFeed", R.drawable.btn_feed_selected ,width, ypostion ) + buttonSeprator;
		displayGameButtonInTank(true, R.drawable.btn_clean, "btnClean", R.drawable.btn_clean_selected ,width, ypostion);
	}

	/**
	 * Decodes the button image, adds a selected-state bitmap when one exists, tags it with
	 * category 5 and its name, places it at the given point and returns the y just below it so
	 * callers can chain the next button.
	 */
	private int displayGameButtonInTank(boolean isSelectedStateExist, int imageID, String buttonName, int imageSelectedID, int xPostion, int yPostion) {
		
		Bitmap buttonImage = BitmapFactory.decodeResource(getResources(), imageID);
		Graphic graphic = new Graphic(buttonImage);
		
		if(isSelectedStateExist)
		{
			Bitmap selectedImage = BitmapFactory.decodeResource(getResources(), imageSelectedID);
			// The default bitmap is kept beside the selected one so the button has both states to
			// switch between.
			graphic.setDefaultBitMap(graphic.getBitmap());
			graphic.setSelectedBitmap(selectedImage);
			
		}
		graphic.setCategory(5);
		graphic.setName(buttonName);
		friendPanel.placeButtonsInTank(graphic, xPostion, yPostion);

		return yPostion + graphic.getBitmap().getHeight();
	}
	
	
	/**
	 * Places every fish at a random start point; returns early when the list is null or empty.
	 */
	private void displayUserFishInTank() 
	{
		
		if(CoreConstants.FRIENDTANKINFO.getFishListFriendTank() == null || CoreConstants.FRIENDTANKINFO.getFishListFriendTank().size() == 0)
			return;
		
		for(int i=0; i<CoreConstants.FRIENDTANKINFO.getFishListFriendTank().size(); i++)
		{
			float x, y;

			int screenWidth = getWindowManager().getDefaultDisplay().getWidth() - 110;
			int screenHeight = getWindowManager().getDefaultDisplay().getHeight() - 110;

			// Draws from [0, width-110) and redraws until at least 110, giving a 110 px margin on
			// each side; on an 800 px wide screen x falls in 110..689. y is drawn the same way.
			x = randomGenerator.nextInt(screenWidth);
			while (x < 110)
				x = randomGenerator.nextInt(screenWidth);

			y = randomGenerator.nextInt(screenHeight);
			while (y < 110)
				y = randomGenerator.nextInt(screenHeight);
			
			showFishInTank(i, x, y);
		}
		
	}

	/**
	 * Builds the graphic for the fish at index i and adds it to the panel; an index of -1, as
	 * getFishID returns on no match, does nothing. x and y are used only for a living fish.
	 */
	public void showFishInTank(int i, float x, float y) {
		if (i != -1) {
			int fishID = CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getId();

			if (databaseHelper == null)
				databaseHelper = new DatabaseHelper(this);
			
			// The helper is opened and closed around each single read.
			databaseHelper.openDataBase();
			
			Bitmap fishAnimation = databaseHelper.convertBlobToBitmap(databaseHelper.getItemBteArr(fishID, "Fish", "animationImage"));
			
			databaseHelper.close();

			boolean isHungry = CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).isHungry();

			// totalHungryFish also counts dead hungry fish and later sets the XP award, while the
			// panel counter counts only living ones; with three hungry fish of which one is dead,
			// the total rises by 3 and the counter by 2.
			if (isHungry) 
			{
				CoreConstants.FRIENDTANKINFO.setTotalHungryFish(CoreConstants.FRIENDTANKINFO.getTotalHungryFish()+1);
				
				if(!CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).isDead())
					friendPanel.hungryFishCounter++;
			}

			int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
			
			// A stage outside fishSize keeps the full 100 percent after the stage, index and name
			// are logged. For a stage whose fishSize is 0.6, percentRatio is 60 and a 200 x 400
			// sheet becomes 120 x 240.
			int percentRatio = 100;
			
			try {
				percentRatio = (int) (CoreConstants.fishSize[CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getStage()] * 100);
			} catch (IndexOutOfBoundsException e) {
				Log.d("fishSize", String.valueOf(CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getStage()));
				Log.d("i", String.valueOf(i));
				Log.d("name", String.valueOf(CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getName()));
				e.printStackTrace();
			}
			
			fishAnimation = Bitmap.createScaledBitmap(fishAnimation, (fishAnimation.getWidth() * percentRatio / 100), (fishAnimation.getHeight() * percentRatio / 100), false);

			// Because the scaled sheet is stored here, the hungry branch below finds it under
			// fishID, so a hungry fish keeps the uncropped sheet with its food strip.
			htTempHungryFish.put(fishID, fishAnimation);

			// The graphic starts from the uncropped sheet; its bitmap is replaced below once the
			// fed or hungry form is chosen.
			Graphic graphic = new Graphic(fishAnimation);
			
			if (!isHungry) 
			{
				// The cache is keyed by fishID and size, so a fish of another stage gets a crop
				// of its own size.
				String scaledKey = fishID + "_" + percentRatio;
				if (htTempScaledFish.containsKey(scaledKey)) {
					fishAnimation = htTempScaledFish.get(scaledKey);
				} else {
					// Trims the right-hand food strip from a fed fish, e.g. at 60% on a 960 px
					// width: 24 * 2 = 48 px. Below 480 px wide, the integer multiplier is 0 and
					// nothing is trimmed.
					int foodSize = (40 * percentRatio / 100)* (windowWidth / 480);

					fishAnimation = Bitmap.createBitmap(fishAnimation, 0, 0, fishAnimation.getWidth() - foodSize, fishAnimation.getHeight());
					htTempScaledFish.put(scaledKey, fishAnimation);
				}
			} 
			else 
			{
				if (htTempHungryFish.containsKey(fishID)) 
				{
					fishAnimation = htTempHungryFish.get(fishID);
				} 
				else 
				{
					databaseHelper.openDataBase();					
					Bitmap tempImg = databaseHelper.convertBlobToBitmap(databaseHelper.getItemBteArr(fishID, "Fish", "animationImage"));
					databaseHelper.close();
					
					htTempHungryFish.put(fishID, tempImg);
					
					fishAnimation = htTempHungryFish.get(fishID);
				}

			}
			
			graphic.setHungry(isHungry);
			graphic.setBitmap(fishAnimation);
			graphic.setDefaultBitMap(fishAnimation);
			graphic.setId(CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getId());
			graphic.setSerialId(CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getSerialId());
			graphic.setCategory(4);
			graphic.setStage(CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getStage());

			graphic.setGender(CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getGender());
			// Dead fish use the static image, scaled by the same ratio and turned 180 degrees, and
			// are lined up at the dead-fish cursor instead of swimming.
			if (CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).isDead()) 
			{
				graphic.setDead(true);
				int rotateAngle = 180;

				databaseHelper.openDataBase();
				Bitmap fishBitmap = databaseHelper.convertBlobToBitmap(databaseHelper.getItemBteArr(fishID, "Fish", "staticImage"));
				databaseHelper.close();
				
				graphic.setBitmap(fishBitmap);

				// Wraps to a new row once the cursor passes the right margin: on a 480 px wide
				// screen a cursor at 430 exceeds 420, so the fish goes to x 60 and y rises by 60.
				if (deadFishX > (windowWidth - DEAD_FISH_MARGIN)) 
				{
					deadFishY += DEAD_FISH_MARGIN;
					deadFishX = DEAD_FISH_MARGIN;
				}

				Matrix matrix = new Matrix();
				matrix.postRotate(rotateAngle);

				Bitmap fishImg = Bitmap.createScaledBitmap(graphic.getBitmap(),
														   (graphic.getBitmap().getWidth() * percentRatio / 100), 
														   (graphic.getBitmap().getHeight() * percentRatio / 100), false);
				
				graphic.setBitmap(Bitmap.createBitmap(fishImg, 0, 0, fishImg.getWidth(), fishImg.getHeight(), matrix, true));

				friendPanel.animateFish(graphic, deadFishX, deadFishY);
				// The cursor advances by the default bitmap's width, which is the animation sheet
				// chosen above rather than the rotated static image.
				deadFishX += graphic.getDefaultBitMap().getWidth();
			} 
			else 
			{				
				// Living fish pass the full sheet width, a quarter of the sheet height and a count
				// of 4 to applyAnimation, then start swimming at the random point.
				graphic.applyAnimation(fishAnimation, x, y, fishAnimation.getWidth(), fishAnimation.getHeight() / 4, 4);
				friendPanel.animateFish(graphic, x, y);
			}
		}
	}
	
	/**
	 * Adds every decor item of the friend's tank as a non-moving category-2 graphic at its saved
	 * position; returns early on a null or empty list.
	 */
	private void displayUserItemsInTank() {
		if (CoreConstants.FRIENDTANKINFO.getSubItemListFriendTank() == null || CoreConstants.FRIENDTANKINFO.getSubItemListFriendTank().size() == 0)
			return;

		for (int i = 0; i < CoreConstants.FRIENDTANKINFO.getSubItemListFriendTank().size(); i++) {
			//Removing Fish from here
			if(CoreConstants.FRIENDTANKINFO.getSubItemListFriendTank().get(i).getSubItemType() == 10
			   || CoreConstants.FRIENDTANKINFO.getSubItemListFriendTank().get(i).getSubItemType() == 11
			   ) continue;

			Bitmap bm = null;
			try {
				// Bitmaps are shared across screens in CoreConstants.DECOR_BITMAPS keyed by item
				// id; items of type 3 are never read from or written to that cache, so they are
				// loaded from the database each time.
				if (CoreConstants.DECOR_BITMAPS.containsKey(CoreConstants.FRIENDTANKINFO.getSubItemListFriendTank().get(i).getId())
					&& CoreConstants.FRIENDTANKINFO.getSubItemListFriendTank().get(i).getItemType() != 3) {
					if (CoreConstants.FRIENDTANKINFO.getSubItemListFriendTank().get(i).getItemType() != 3)
					bm = CoreConstants.DECOR_BITMAPS.get(CoreConstants.FRIENDTANKINFO.getSubItemListFriendTank().get(i).getId());
				} else {
					try {
						
						// The helper returned here replaces the field and is closed in finally
						// even when the read fails.
						databaseHelper = DataBaseHelperUtil.connectAndopenDB(this, databaseHelper);

						byte[] btArImgTemp = databaseHelper.getOldItemByteArray(CoreConstants.FRIENDTANKINFO.getSubItemListFriendTank().get(i).getId(),
								CoreConstants.FRIENDTANKINFO.getSubItemListFriendTank().get(i).getItemType());
						
						bm = databaseHelper.convertBlobToBitmap(btArImgTemp);
						
						if (CoreConstants.FRIENDTANKINFO.getSubItemListFriendTank().get(i).getItemType() != 3)
							CoreConstants.DECOR_BITMAPS.put(CoreConstants.FRIENDTANKINFO.getSubItemListFriendTank().get(i).getId(), bm);
					} finally {
						databaseHelper.close();
					}
				}
			} catch (Exception e) {
				// A failed load is only logged; bm then stays null and the item is still attempted
				// below, where any failure is also logged and the loop moves on.
				e.printStackTrace();
			}

			try {
				Graphic itemImage = new Graphic(bm);

				itemImage.setId(CoreConstants.FRIENDTANKINFO.getSubItemListFriendTank().get(i).getId());
				itemImage.setSerialId(CoreConstants.FRIENDTANKINFO.getSubItemListFriendTank().get(i).getSerialId());
				itemImage.setPostion(CoreConstants.FRIENDTANKINFO.getSubItemListFriendTank().get(i).getCurrentPostion());

				// Keeps the global CoreConstants.SERIAL_ID at least as large as every item serial
				// id seen here.
				if(CoreConstants.FRIENDTANKINFO.getSubItemListFriendTank().get(i).getSerialId() >= CoreConstants.SERIAL_ID)
					CoreConstants.SERIAL_ID =CoreConstants.FRIENDTANKINFO.getSubItemListFriendTank().get(i).getSerialId();				
				
				itemImage.setCategory(2);
				itemImage.isMoving = false;
				friendPanel.placeItemInTank(itemImage, CoreConstants.FRIENDTANKINFO.getSubItemListFriendTank().get(i).getPosX(),
												CoreConstants.FRIENDTANKINFO.getSubItemListFriendTank().get(i).getPosY(), false);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Fills the header: level, XP, name and the fish count as n/capacity come from the friend's
	 * tank, while sea cash and coins are the viewer's own. onResume calls it again, which also
	 * refreshes the header after a tank switch, since Android calls onActivityResult before
	 * onResume.
	 */
	private void loadAndDisplayUserData()
	{
		FriendTankInfo friendTank = CoreConstants.FRIENDTANKINFO;
		((TextView)findViewById(R.id.txtLevel)).setText("Level " + friendTank.getLevel());
		((TextView)findViewById(R.id.txtExp)).setText("Xp " + friendTank.getXp());
		((TextView)findViewById(R.id.txtName)).setText(friendTank.getName());

		((TextView)findViewById(R.id.btnDollar1)).setText(" " + CoreConstants.USERINFO.getSeaCash() + " ");
		((TextView)findViewById(R.id.btnCoin1)).setText(CoreConstants.USERINFO.getCoins() + " ");
		((TextView)findViewById(R.id.txtFish)).setText(CoreConstants.FRIENDTANKINFO.getFishListFriendTank().size() + "/" + CoreConstants.FRIENDTANKINFO.getTankCapacity());
		
	}
	
	
	/**
	 * Stores the display size in the global Settings fields and wraps it as layout params in
	 * Settings.SCREEN_RESOLUTION.
	 */
	public void setResolution() {

		Display display = getWindowManager().getDefaultDisplay();
		Settings.ScreenSize.WIDTH = display.getWidth();
		Settings.ScreenSize.HEIGHT = display.getHeight();

		Settings.SCREEN_RESOLUTION = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(display.getWidth(), display.getHeight()));

		if (Settings.SCREEN_RESOLUTION == null) 
		{
			Settings.SCREEN_RESOLUTION = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(320, 480));
		}
	}

	/**
	 * Opens the tank picker with the current friend and tank extras; the result comes back in
	 * onActivityResult under request code 1001.
	 */
	public void startFriendTanks()
	{				
		Intent i = new Intent(this, FriendTanks.class);
		i.putExtra("FriendAlia", friendAlias);
		i.putExtra("FriendId", friendId);
		i.putExtra("TankId", tankId);		
		startActivityForResult(i,1001);	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		 // Any request code is accepted; only RESULT_OK triggers the rebuild, and any exception
		 // during it is only logged.
		 if (resultCode == RESULT_OK)
		 {			 				
			try
			{
				// Resets the dead-fish cursor and empties the panel so the new tank's rows start
				// from the top and nothing from the old tank remains.
				deadFishX = 50;
				deadFishY = 120;
				friendPanel.clearPanel();
				friendPanel.setFriendTankAssets(CoreConstants.FRIENDTANKINFO.getBackgroundID(), CoreConstants.FRIENDTANKINFO.getGravelID());
				
				tankId = data.getExtras().getString("TankId"); 
				
				// FriendTanks returns RESULT_OK only after loading the chosen tank into a new
				// FRIENDTANKINFO, so offline time is added once to that tank's fresh fish list.
				setFriendTankProperties();
				
				// Buttons were removed with the panel and must be placed again.
				placeButtons();
				
				displayUserFishInTank();
				
				displayUserItemsInTank();

				updateUserLikeStatus();
			}catch(Exception e) {e.printStackTrace();}
		 }
	}
	
	/**
	 * Finds the fish with the given serial id, marks it fed and alive with hunger time 0, and
	 * returns its list index. It returns -1 when the list is null, empty or has no match, and only
	 * the first match is changed.
	 */
	public int getFishID(int serialID)
	{
		int index = -1;
		
		if (CoreConstants.FRIENDTANKINFO.getFishListFriendTank() == null||CoreConstants.FRIENDTANKINFO.getFishListFriendTank().size() == 0)
			return index;
		
		for (int i = 0; i < CoreConstants.FRIENDTANKINFO.getFishListFriendTank().size(); i++) {									
			if (serialID == CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getSerialId())
			{
				CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).setHungry(false);
				CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).setHungerTime(0);
				CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).setDead(false);
				index = i;
				return index;
			}
		}		
		return index;
	}
	

	
	/**
	 * Hides the news and leaderboard views and shows the like control. The stored status is
	 * flipped, "UnLike" to "Like" and back, ignoring case, and then shown; any other value is left
	 * as it is. Calling it twice on the same tank info flips the status back, so onCreate and
	 * onActivityResult each call it once per loaded tank.
	 */
	private void updateUserLikeStatus() {
		
		findViewById(R.id.ivNewsMsgsRight).setVisibility(View.GONE);
		
		tvLeaderBoard = (TextView) findViewById(R.id.tvleaderBoard);
		tvLeaderBoard.setVisibility(View.GONE);
		findViewById(R.id.ivNewsMsgsLeft).setVisibility(View.GONE);
		findViewById(R.id.LikeTank).setVisibility(View.VISIBLE);
		
		if(CoreConstants.FRIENDTANKINFO.getUserLikeStatus().equalsIgnoreCase("UnLike"))
			CoreConstants.FRIENDTANKINFO.setUserLikeStatus("Like");
		else if(CoreConstants.FRIENDTANKINFO.getUserLikeStatus().equalsIgnoreCase("Like"))
			CoreConstants.FRIENDTANKINFO.setUserLikeStatus("UnLike");
			
		((TextView)findViewById(R.id.txtLike)).setText(CoreConstants.FRIENDTANKINFO.getUserLikeStatus());
	}


	@Override
	public  boolean onKeyDown (int keyCode, KeyEvent event) {
	    // Back finishes the activity; the key is still passed to the superclass, whose result is
	    // returned.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	
	    	finish();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onStart()
	{				
		super.onStart();		
		// Begins the analytics session that onEndSession in onStop closes, and logs one view event
		// per start.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onEvent("FishLand Friend's Tank View");
	}
	
	@Override
	public void onPause() {

		// isPaused and isStopped are only set and cleared by these lifecycle callbacks.
		isPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		// Refreshes the header each time the activity returns to the foreground.
		loadAndDisplayUserData();
		if (isPaused)
			isPaused = false;

		super.onResume();
	}

	@Override
	public void onStop() {
		isStopped = true;		
				
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onRestart() {

		if (isStopped)
			isStopped = false;

		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		// Caches are dropped and the panel cleared before the superclass tears down.
		htTempScaledFish = null;
		htTempHungryFish = null;	
		friendPanel.clearPanel();
		super.onDestroy();
	}


	
	/**
	 * Field initializers run when the activity is constructed, so this is ready before onCreate
	 * uses it even though it is declared here.
	 */
	private Random randomGenerator = new Random();
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
			case R.id.LikeTank:				
				// Runs on a worker thread so the server call stays off the main thread. The label
				// change is posted to the view's UI thread first, with its text chosen from the
				// status held before the call.
				Thread th = new Thread() {
					
					public void run() {
						final TextView tvLikeTank = (TextView)findViewById(R.id.txtLike);
						if (CoreConstants.FRIENDTANKINFO.getUserLikeStatus().equalsIgnoreCase("like")) 
						{							
							tvLikeTank.post(new Runnable() 
							{								
								public void run() 
								{									
									tvLikeTank.setText("UnLike");
								}
							});																												
						}
						else
						{							
							tvLikeTank.post(new Runnable() 
							{								
								public void run() 
								{
									tvLikeTank.setText("Like");
								}
							});							
						}
						
						CoreConstants.FRIENDTANKINFO.doServerCallLikeTank();
					}
				};
				th.start();
				break;
	
		default:
			break;
		}
		
	}
	
	private void setClickListner() {
		findViewById(R.id.LikeTank).setOnClickListener(this);
	}
	
	
	/**
	 * Advances each fish by the time the tank was offline. Hunger time becomes lastFishFedTime
	 * when that is positive, otherwise it grows by offlineTime. An active feeder clears hunger and
	 * resets it to 0; otherwise a fish is hungry once hunger time reaches its interval. Fish whose
	 * hunger time reaches Settings.DEATHTIME are marked dead, and nothing here marks one alive
	 * again.
	 */
	private void setFriendTankProperties() 
	{

		for (int i = 0; i < CoreConstants.FRIENDTANKINFO.getFishListFriendTank().size(); i++) 
		{						
			int hungerTime = CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getHungerTime();
				
			if(CoreConstants.FRIENDTANKINFO.getLastFishFedTime() > 0)
				CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).setHungerTime(CoreConstants.FRIENDTANKINFO.getLastFishFedTime());
			else				
				CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).setHungerTime(hungerTime + CoreConstants.FRIENDTANKINFO.getOfflineTime());
			
			if(CoreConstants.FRIENDTANKINFO.isFeederActive())
			{
				CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).setHungry(!CoreConstants.FRIENDTANKINFO.isFeederActive());
				CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).setHungerTime(0);
			}
			else if (CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getHungerTime() >= CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getHungerTimeInterval())
				CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).setHungry(true);
			else
				CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).setHungry(false);						

			if(CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getHungerTime() >= Settings.DEATHTIME){
				CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).setDead(true);
			}
																	
			// ageTimeCounter gains offlineTime. With interval 60, age 1, counter 30 and offline
			// 50, the counter is 80; if matureTime is 300, totalAgeInMin is 60 + 80 = 140, giving
			// stage and age 2 and a counter of 140 - 120 = 20. A counter at or above matureTime
			// jumps straight to Settings.FISHSTAGES.
			CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).setAgeTimeCounter(CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getAgeTimeCounter() + CoreConstants.FRIENDTANKINFO.getOfflineTime());
			if(CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getAgeTimeCounter() >= CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getMatureTime()){
				CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).setAge(Settings.FISHSTAGES);
				CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).setStage(Settings.FISHSTAGES);
				CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).setAgeTimeCounter(CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getHungerTimeInterval());
			}else{
				
				int totalAgeInMin = ((CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getAge() * CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getHungerTimeInterval()) +
									 CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getAgeTimeCounter());
				
				if(totalAgeInMin < CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getMatureTime())
					CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).setStage(totalAgeInMin / CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getHungerTimeInterval());
				else
					CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).setStage(Settings.FISHSTAGES);
				
				CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).setAge(CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getStage());
				CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).setAgeTimeCounter(totalAgeInMin - (CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getHungerTimeInterval() * CoreConstants.FRIENDTANKINFO.getFishListFriendTank().get(i).getAge()));
			}
		}
	}
	
	/**
	 * For FOOD_TYPE, asks the server on a worker thread to award help points for feeding. On
	 * "success" the viewer gains as much XP as the tank's totalHungryFish and the level is
	 * recomputed from the new XP; otherwise a failure string is shown. The toast is shown on the
	 * main thread through uiHandler.
	 */
	public void showFriendHelpStatus(int type)
	{
		if(type == FOOD_TYPE)
		{
			Thread th = new Thread()
			{
				@Override
				public void run() {
					String response;
					
					if(CoreConstants.FRIENDTANKINFO.doServerCallAwardHelpPoints("feed").equals("success"))
					{
						response = "Hurray!!! " +  CoreConstants.FRIENDTANKINFO.getTotalHungryFish() + "XP has been added to your XP for helping your friend.";
						CoreConstants.USERINFO.setExpereince(CoreConstants.USERINFO.getExpereince() + CoreConstants.FRIENDTANKINFO.getTotalHungryFish());
						CoreConstants.USERINFO.setLevel(Methods.getUserLevel(CoreConstants.USERINFO.getExpereince()));
					}
					else
						response = getString(R.string.msg_help_failure);
					
					final String message = response;
					
					uiHandler.post(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(FriendTank.this, message, Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
			th.start();
		}
		
	}
}
