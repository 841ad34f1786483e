/*
 * Renders an aquarium on a SurfaceView and simulates its contents: fish in _graphics, decor split
 * into front and back layers, toolbar buttons, sinking food and ulli patches. updatePhysics grows
 * ulli from offline time, lets decor sink, and starts short worker threads that steer fish and age
 * food under the getHolder() lock that guards the lists. onDraw paints the layers back to front.
 * onTouchEvent hit-tests the layers and then feeds, cleans, drags decor or opens screens through
 * the Tank activity. A FishesThread is created in the constructor, started in surfaceCreated and
 * joined in surfaceDestroyed.
 */
package com.zenlenix.fishes.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melviren.rpg.bo.FishInfo;
import com.melviren.rpg.dto.EncrypterDecrypter;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.bl.Methods;
import com.zenlenix.fishes.dto.DatabaseHelper;
import com.zenlenix.fishland.lite.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/*
 * Core panel -- this is where you place the threadloop and do the bulk of your
 * graphics.
 */
public class Panel extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * The loop thread; surfaceCreated replaces it when it is no longer alive, because a Java
	 * Thread can only be started once.
	 */
	private FishesThread _thread;

	/**
	 * Gravel scaled to the canvas width, built once in onDraw while gravelDrawn is false.
	 */
	public Bitmap btmpGravel;

	/**
	 * Drawn in list order, so later entries paint over earlier ones; touches scan from the end so
	 * the topmost fish is hit first. New fish go to index 0.
	 */
	private ArrayList<Graphic> _graphics; // Fishes in Tank.
	private ArrayList<Graphic> _itemsFront; // items below the fishes(Front
											// items)
	private ArrayList<Graphic> _itemsBack; // items above the fishes(Back items)
	private ArrayList<Graphic> _buttons; // Buttons on the tank screen
	/**
	 * Ulli patches created by showUlliOnScreen, removed by cleaning touches and painted last,
	 * above every other layer.
	 */
	private ArrayList<Graphic> _fungus;
	/**
	 * A Vector, so each single call is synchronized; dropFoodItemInTank adds items, and the food
	 * worker in updatePhysics removes them when they expire or are eaten.
	 */
	private List<Graphic> _foodItems;;
	/**
	 * Holds a graphic only while it is being added to a list, and is cleared right after.
	 */
	private Graphic _currentGraphic; // Current selected graphic(on which
										// action is performed).
	private long time; // Used to change the direction of the fish in randomly
						// specific time.
	private MediaPlayer feedDropSound1;
	/**
	 * A second player for the same sound, so a new drop can be heard while the first clip is still
	 * playing.
	 */
	private MediaPlayer feedDropSound2;
	private MediaPlayer fungusRemovedSound;
	private float itemsFrontHeight = 0; // Used to define the height of items in
										// front.
	private float itemsBackHeight = 0; // Used to define the height of items in
										// back.
	Graphic touchedGraphic; // Used to store details of touched
									// graphic.
	private boolean isFeeding; // true :- If user is trying to feed fish.
	/**
	 * Feeding and cleaning exclude each other: responceToButtonClick toggles either one only while
	 * the other is off.
	 */
	private boolean isCleaning; // true :- If user is trying to remove ulli.
	/**
	 * Compared with foodCounter, which rises on each drop and falls when food is eaten or expires.
	 */
	private final int MAX_FOOD_ITEMS = 10; // Maximum limit on Food Items can be
											// show on panel.
	private final int FOOD_ACTIVE_TIME = 30000; // Is time in milliseconds for
												// which food item is active in
												// tank.After that it will be
												// removed automatically.

	private final int FISH_SPEED_FOR_FOOD = 2; // Defines how fast fish will
												// follow food items.

	private final int FOOD_DROP_SPEED = 1; // It a measure of speed of food item
											// in pixels.
	private int foodID;
	/**
	 * Divides the offline time to get the ulli count: for example, 95 offline units give 95 / 30 =
	 * 3 patches.
	 */
	private final int FUNGUS_MAX_WAIT_TIME = 30; // Offline time needed for one
													// ulli to appear
	private final int FUNGUS_MAX_POINTS = 80; // Maximum number of seaweed that
												// can appear
	private final int USER_TANK_CLEANING_XP = 10; // Increase this number to
													// increase the experience
													// of the player for
													// cleaning of the tank
	private int[][] fungusMatrix = new int[15][10];
	/**
	 * Set by a decor drag so that the following ACTION_UP is treated as the end of a drag rather
	 * than as a tap that opens the item dialog.
	 */
	boolean isMoving = false;
	private int foodCounter = 0;
	/**
	 * Decremented for each cleaned ulli and compared with FUNGUS_MAX_POINTS in the
	 * showUlliOnScreen loop condition.
	 */
	private int fungusCounter = 0;
	/**
	 * Set only in updatePhysics and cleared nowhere in this class, so each Panel spawns ulli at
	 * most once.
	 */
	private boolean isUlliExist;
	/**
	 * Decremented when a dead fish is sold or revived, and reset to 0 in surfaceDestroyed.
	 */
	public int no_of_deadFish = 0;
	/**
	 * Set when ulli are spawned; the cleaning thread awards the cleaning XP only while it is true
	 * and then clears it, so the reward is paid once.
	 */
	private boolean isCleanningRequired;
	/**
	 * Records the graphic whose info dialog was opened. The follow-up calls
	 * removeSoldItemFromTank, removeSoldDecoreItemFromTank, setNewFishName and reviveFish act on
	 * it and then null it.
	 */
	private Graphic soldItemGraphic; // On this the buy/sell action is
												// performed
	private Bitmap panelBackground;
	/**
	 * Source for the scaled background; when the database has no image, it gets the default tank
	 * drawable.
	 */
	public Graphic PanelBackground;
	/**
	 * True once panelBackground has been scaled to the canvas; setting it back to false makes
	 * onDraw scale again.
	 */
	public boolean panelBackgroundDrawn;
	public Graphic PanelGravel;
	/**
	 * Field initialisers run after super(context), so getResources() is already usable here.
	 */
	private Bitmap fungusType1 = BitmapFactory.decodeResource(getResources(),
			R.drawable.ulli_1);
	private Bitmap fungusType2 = BitmapFactory.decodeResource(getResources(),
			R.drawable.ulli_2);
	public boolean gravelDrawn;
	/**
	 * Cast to Tank or Activity in many places, so the panel must be hosted by a Tank activity.
	 */
	Context contxt;
	/**
	 * The coordinates are copied into fields so that the cleaning thread started in onTouchEvent
	 * can read them after the event method returns.
	 */
	private float touchX;
	private float touchY;
	/**
	 * Time of the last ACTION_DOWN; drag moves that come less than 150 ms later are ignored.
	 */
	private long touchTime;
	/**
	 * Builds the empty layer lists, loads the sounds, background and optional gravel, registers
	 * for surface callbacks and creates the loop thread without starting it.
	 */
	public Panel(Context context, int ambianceIdBG, int ambianceIdGravel) {
		super(context);
		_graphics = new ArrayList<Graphic>();
		_itemsFront = new ArrayList<Graphic>();
		_itemsBack = new ArrayList<Graphic>();
		_buttons = new ArrayList<Graphic>();
		_fungus = new ArrayList<Graphic>();
		_foodItems = new Vector<Graphic>();

		// touchedGraphic must not be null here because onTouchEvent tests it; the icon bitmap only
		// fills the slot.
		touchedGraphic = new Graphic(BitmapFactory.decodeResource(
				getResources(), R.drawable.icon)); // Giving some bitmap, it
													// will be replaced later on.
		panelBackgroundDrawn = false;
		gravelDrawn = false;
		contxt = context;

		// Must come after contxt is assigned, because MediaPlayer.create uses it.
		setFeedDropSound();
		try {
			// getAmbianceImage returns null when no image is stored for the id, which the check
			// below replaces with the default drawable.
			PanelBackground = new Graphic(getAmbianceImage(ambianceIdBG));
			PanelBackground.setId(ambianceIdBG);
			PanelBackground.setCategory(10);
			PanelBackground.setType("BACKGROUNDS");
			if (PanelBackground.getBitmap() == null) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.bg_default_tank_new);
				PanelBackground.setBitmap(bitmap);
			}
		} catch (Exception err) {

			err.printStackTrace();
		}
		// An id of 0 means no gravel: PanelGravel stays null and onDraw skips the gravel step.
		if (ambianceIdGravel != 0) {
			try {
				Bitmap gravelImage = getAmbianceImage(ambianceIdGravel);

				if (gravelImage != null) {
					PanelGravel = new Graphic(gravelImage);
				}

			} catch (Exception err) {

				err.printStackTrace();
			}
		}

		// Without this registration, surfaceCreated and surfaceDestroyed would never run, and the
		// loop thread would never start or stop.
		getHolder().addCallback(this);
		_thread = new FishesThread(this, contxt); // Create the loop
													// thread.
		setFocusable(true);
	}

	/**
	 * MediaPlayer.create returns null when it cannot prepare the clip, which is why every use of
	 * these players checks for null.
	 */
	private void setFeedDropSound() {

		feedDropSound1 = MediaPlayer.create(contxt, R.raw.feed_drop);
		feedDropSound2 = MediaPlayer.create(contxt, R.raw.feed_drop);
		fungusRemovedSound = MediaPlayer.create(contxt, R.raw.ulli_remove);
	}

	/**
	 * Returns the live fish list, the same one getList returns.
	 */
	public ArrayList<Graphic> getGraphicList() {
		return _graphics;
	}

	/**
	 * Removes the fish whose dialog was last opened and, if it was dead, lowers the dead count so
	 * it stays in step with the tank.
	 */
	public void removeSoldItemFromTank() {
		if (soldItemGraphic != null) {
			synchronized (getHolder()) {
				_graphics.remove(soldItemGraphic);
				if (soldItemGraphic.isDead()) {
					no_of_deadFish--;
				}
				soldItemGraphic = null;
			}
		}
	}
	/**
	 * Finds the graphic by serial id in the front layer first and then in the back layer, removing
	 * each match under the holder lock.
	 */
	public void removeItemFromTank(int serialID, int position) {

		Graphic itemToRemove = null;
		for (Graphic itm : _itemsFront) {
			if (itm.getSerialId() == serialID) {
				itemToRemove = itm;
				break;
			}
		}
		if (itemToRemove != null) {
			synchronized (getHolder()) {
				_itemsFront.remove(itemToRemove);
			}
		}
		for (Graphic itm : _itemsBack) {
			if (itm.getSerialId() == serialID) {
				itemToRemove = itm;
				break;
			}
		}
		if (itemToRemove != null) {
			synchronized (getHolder()) {
				_itemsBack.remove(itemToRemove);
			}
		}
	}
	/**
	 * Position 0 means the front layer; any other value means the back layer.
	 */
	public void removeSoldDecoreItemFromTank() {
		if (soldItemGraphic != null) {
			synchronized (getHolder()) {
				if (soldItemGraphic.getPostion() == 0) {
					_itemsFront.remove(soldItemGraphic);
				} else {
					_itemsBack.remove(soldItemGraphic);
				}

				soldItemGraphic = null;
			}
		}
	}
	/**
	 * Re-adds the renamed fish at index 0, which is drawn first (behind the other fish) and is hit
	 * last by touches.
	 */
	public void setNewFishName(String name) {
		if (soldItemGraphic != null) {
			synchronized (getHolder()) {
				_graphics.remove(soldItemGraphic);
			}
			soldItemGraphic.setName(name);
			_graphics.add(0,soldItemGraphic);
			soldItemGraphic = null;
		}
	}

	/**
	 * selectionOff runs first, so pressing any other button cancels feeding and cleaning.
	 * Navigation and purchase buttons act only when neither mode is on; the request codes 1901,
	 * 2005 and 2003 are what Tank receives back in its activity result.
	 */
	private void responceToButtonClick(Graphic butonGraphic) {

		String btnName = butonGraphic.getName();
		selectionOff(btnName);
		if (btnName.equals("btnStore") && !isFeeding && !isCleaning) {
			touchedGraphic = null;
			// Set before every activity this panel launches.
			Methods.isUpdateTimer = true;
			((Tank) contxt).startActivityForResult(new Intent(contxt,
					MyStore.class), 1901);
		} else if (btnName.equals("btnFeed") && !isCleaning) {
			// For example, if cleaning is off, the first press turns feeding on and shows the
			// selected bitmap; a second press turns it off and restores the default bitmap.
			isFeeding = !isFeeding;
			butonGraphic
					.setBitmap(isFeeding ? butonGraphic.getSelectedBitmap()
							: butonGraphic.getDefaultBitMap());
			butonGraphic.setSelected(isFeeding);
		} else if (btnName.equals("btnClean") && !isFeeding) {
			isCleaning = !isCleaning;
			butonGraphic
					.setBitmap(isCleaning ? butonGraphic.getSelectedBitmap()
							: butonGraphic.getDefaultBitMap());
			butonGraphic.setSelected(isCleaning);
		} else if (btnName.equals("btnInventory") && !isFeeding
				&& !isCleaning) {
			touchedGraphic = null;
			Methods.isUpdateTimer = true;

			((Activity) contxt).startActivityForResult((new Intent(contxt,
					Inventory.class)), 2005);

		} else if (btnName.equals("btnOptions") && !isFeeding && !isCleaning) {
			touchedGraphic = null;
			Methods.isUpdateTimer = true;
			contxt.startActivity(new Intent(contxt.getApplicationContext(),
					MyFriends.class));
		} else if (btnName.equals("btnDollar") && !isFeeding
				&& !isCleaning) {

			((Tank)contxt).openBuyPointsDialogue((byte) 0);
		} else if (btnName.equals("btnCoins") && !isFeeding
				&& !isCleaning) {

			((Tank)contxt).openBuyPointsDialogue((byte) 1);
		}

	}

	/**
	 * Turns off every mode except the one whose button was pressed. For example, pressing btnClean
	 * while feeding clears isFeeding here, so the btnClean branch then sees !isFeeding and
	 * switches cleaning on.
	 */
	private void selectionOff(String buttonName) {

		for (Graphic btn : _buttons) {
			if (!buttonName.equals("btnFeed")
					&& btn.getName().equals("btnFeed")) {
				isFeeding = false;
				btn.setBitmap(isFeeding ? btn.getSelectedBitmap() : btn
						.getDefaultBitMap());
			} else if (!buttonName.equals("btnClean")
					&& btn.getName().equals("btnClean")) {
				isCleaning = false;
				btn.setBitmap(isCleaning ? btn.getSelectedBitmap() : btn
						.getDefaultBitMap());
			}
		}
	}

	/**
	 * Replaces a fish graphic (category 4) with a new one that Tank builds at the same
	 * coordinates, using the fishIndex given by the caller.
	 */
	public void showUpdatedFish(int fishSerialID, int fishIndex) {

		Graphic fsh = null;

		for (Graphic f : _graphics) {
			if (f.getSerialId() == fishSerialID
					&& f.getCategory() == 4) {
				fsh = f;
				break;
			}
		}
		if (fsh != null) {
			synchronized (getHolder()) {
				_graphics.remove(fsh);
			}

			Graphic.Coordinates coordiantes = fsh.getCoordinates();
			((Tank) contxt).showFishInTank(fishIndex, coordiantes.getX(),
					coordiantes.getY());

		}
	}

	/**
	 * Swaps the dead fish from the last dialog for a fresh graphic at the same place and lowers
	 * the dead count.
	 */
	public void reviveFish(int fishIndex) {
		if (soldItemGraphic != null) {
			synchronized (getHolder()) {
				_graphics.remove(soldItemGraphic);
			}

			Graphic.Coordinates coordiantes = soldItemGraphic.getCoordinates();
			((Tank) contxt).showFishInTank(fishIndex, coordiantes.getX(),
					coordiantes.getY());
			no_of_deadFish--;
			soldItemGraphic = null;

		}
	}

	/**
	 * Swaps a fed fish for a fresh graphic built by Tank from its serial id, then adds 1 XP,
	 * recomputes the level from the new XP and refreshes the XP view.
	 */
	private void removedHungryState(Graphic f) {

		synchronized (getHolder()) {
			_graphics.remove(f);
		}
		Graphic.Coordinates coordiantes = f.getCoordinates();
		((Tank) contxt).showFishInTank(((Tank) contxt).getFishID(
				f.getSerialId(), false, 0), coordiantes.getX(), coordiantes
				.getY());

		// Feeding a hungry fish gives one experience point
		CoreConstants.USERINFO.setExpereince(CoreConstants.USERINFO
				.getExpereince()
				+ 1);
		CoreConstants.USERINFO.setLevel(Methods
				.getUserLevel(CoreConstants.USERINFO.getExpereince()));
		((Tank) contxt).refreshXPview();

	}

	private void responceToFishClick(Graphic fsh, float x, float y) {
		// Kept so that the dialog result can act on this fish later.
		soldItemGraphic = fsh;
		Methods.isUpdateTimer = true;
		Intent i = new Intent(contxt, FishInfoDialogue.class);
		i.putExtra(
				"SelectedFishSerialId"

				,
				fsh.getSerialId());
		((Activity) contxt).startActivityForResult(i,
				2003);

	}

	/**
	 * Hit-tests the back items, then the front items, then the fish from topmost down, and checks
	 * the buttons only when none of these was hit, so a button covered by a fish cannot be
	 * pressed. The result then goes to feeding, cleaning or normal handling.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean retValue = false;
		boolean isTouched = false;
		boolean isButtonClick = false;
		for (int i = 0; i < _itemsBack.size(); ++i) {
			if (isCollide((int) event.getX(), (int) event.getY(),
					_itemsBack.get(i))) {
				touchedGraphic = _itemsBack.get(i);
				isTouched = true;
				break;
			}
		}
		if (!isTouched) {
			for (int i = 0; i < _itemsFront.size(); ++i) {
				if (isCollide((int) event.getX(), (int) event.getY(),
						_itemsFront.get(i))) {
					touchedGraphic = _itemsFront.get(i);
					isTouched = true;
					break;
				}
			}
		}
		if (!isTouched) {
			// Scans backwards because later fish are drawn on top.
			for (int i = _graphics.size() - 1; i >= 0; --i) {
				if (isCollide((int) event.getX(), (int) event.getY(),
						_graphics.get(i))) {
					touchedGraphic = _graphics.get(i);
					isTouched = true;
					break;
				}
			}
		}

		if (!isTouched) {
			for (int i = 0; i < _buttons.size(); ++i) {

				if (isCollide((int) event.getX(), (int) event.getY(),
						_buttons.get(i))) {
					touchedGraphic = _buttons.get(i);
					isButtonClick = true;
					break;
				}
			}
		}

		// Check whether user is trying to feed the fishes, if not then rest of
		// the touches are valid
		if (isFeeding && !isButtonClick) {
			// Any non-button event, whether down, move or up, drops a food item at the touched x
			// on the top edge while fewer than 10 are live.
			if (foodCounter < MAX_FOOD_ITEMS) {
				dropFoodItemInTank(event.getX(), 0);
			}
		} else if(isCleaning && !isButtonClick){
			// Copied into fields so the worker thread below reads the values of this event.
			touchX=event.getX();
			touchY=event.getY();
			// With no ulli left there is nothing to clean, and returning true keeps the gesture
			// coming to this view.
			if(_fungus==null || _fungus.isEmpty())
				return true;
			 // The worker takes the holder lock and removes at most one ulli per touch event,
			 // because the loop breaks at the first hit.
			 new Thread() {
			    	public void run() {
			    		ArrayList<Graphic> cleanedFungus = new ArrayList<Graphic>();
			    		synchronized (getHolder()) {
			    			
			    			for (Graphic g : _fungus) {
			    				
			    				if (isCollide((int)touchX, (int)touchY, g)){
			    					
			    					cleanedFungus.add(g);
			    					fungusCounter--;
			    					if (CoreConstants.USERINFO.isSoundOn()) {
			    						fungusRemovedSound.start();
			    					}
			    					break;
			    				}
			    			}

			    			// Removal happens after the loop, because removing from _fungus while
			    			// iterating over it would throw ConcurrentModificationException.
			    			if(!cleanedFungus.isEmpty()){
			    				
			    				_fungus.removeAll(cleanedFungus);
			    			}
			
			    		// The cleaning reward is given once, when the last ulli goes while
			    		// cleaning is on; it is checked and cleared under the lock. Resetting both
			    		// times brings the offline time computed in updatePhysics back to 0, so no
			    		// new ulli appear until a new wait period passes.
			    		if(_fungus.isEmpty() && isCleaning && isCleanningRequired){			       
			    		isCleanningRequired = false;
						CoreConstants.USERINFO.setExpereince(CoreConstants.USERINFO.getExpereince()
								+ USER_TANK_CLEANING_XP);
						CoreConstants.USERINFO.setLevel(Methods.getUserLevel(CoreConstants.USERINFO.getExpereince()));
						CoreConstants.USERINFO.setOffLineTime(0);
						CoreConstants.TANKINFO.setLastTankCleanedTime(0);
			    		((Tank) contxt).refreshXPview();
			    		}
			    		}
			    	};
			 }.start();
			
			// Returning true keeps the following move events coming, so a swipe cleans several
			// patches.
			retValue = true;
		} 
		else {

			// Normal handling runs under the lock, because the drag code moves graphics between
			// the layer lists that the worker threads read.
			synchronized (getHolder()) {
				if (touchedGraphic != null) {
					// Buttons react on ACTION_DOWN; decor and fish react on ACTION_UP.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						touchTime = System.currentTimeMillis();
						if (touchedGraphic.getCategory() == 5) {
							responceToButtonClick(touchedGraphic);
						}
						retValue = true;
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// Code to drag item
						if (System.currentTimeMillis() - touchTime < 150L)
							return retValue;
						// Keeps the item's centre at least half a bitmap from each side. For
						// example, with a width of 100 px in a 480 px view, x must lie between 50
						// and 430.
						if (((int) event.getX()) < touchedGraphic.getBitmap()
								.getWidth() / 2
								|| ((int) event.getX()) > getWidth()
										- touchedGraphic.getBitmap().getWidth()
										/ 2)
							return retValue;

						// Height of buttons and gravel of sea should remain
						// free
						if (((int) event.getY()) < getHeight()
								- getHeight()
								* 0.9F
								|| ((int) event.getY()) > getHeight()
										- touchedGraphic.getBitmap()
												.getHeight()
										/ 2
										- getHeight()
										* 0.06F)
							return retValue;

						// Category 2 is decor. With itemsFrontHeight = 0.9h + 1 and
						// itemsBackHeight = 0.76h + 1, and h = 800, giving 721 and 609: a front
						// item dragged above y = 671 moves to the back layer, and a back item
						// dragged below y = 609 moves to the front.
						if (touchedGraphic.getCategory() == 2) {

							if ((int) event.getY() < itemsFrontHeight
									- 50.0F && touchedGraphic.getPostion() == 0) {
								_itemsFront.remove(touchedGraphic);
								touchedGraphic
										.setPostion(1);
								_itemsBack.add(touchedGraphic);

							} else if ((int) event.getY() > itemsBackHeight
									&& touchedGraphic.getPostion() == 1) {
								_itemsBack.remove(touchedGraphic);
								touchedGraphic
										.setPostion(0);
								_itemsFront.add(touchedGraphic);

							}

							// Move item to new screen location and save its
							// position
							touchedGraphic.getCoordinates().setTouchedX(
									(int) event.getX());
							touchedGraphic.getCoordinates().setTouchedY(
									(int) event.getY());

							((Tank) contxt).saveItemPosition(
									touchedGraphic.getSerialId(), event.getX(),
									event.getY(), touchedGraphic.getPostion());

							isMoving = true;
						}
						retValue = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (touchedGraphic.getCategory() == 2) {
							if (isMoving) {
								isMoving = false;
							} else {
								soldItemGraphic = touchedGraphic;
								Methods.isUpdateTimer = true;
								Intent i = new Intent(contxt,
										ItemInfoDialogue.class);
								i
										.putExtra(
												"SelectedItemSerialId",
												touchedGraphic.getSerialId());
								i.putExtra("ItemType", touchedGraphic
										.getType());
								((Activity) contxt).startActivityForResult(i,
										2002);
							}

						} else if (touchedGraphic.getCategory() == 4) {
							responceToFishClick(touchedGraphic, event.getX(),
									event.getY());
						}

						// Clearing the graphic ends the gesture, so later moves without a new
						// ACTION_DOWN drag nothing.
						touchedGraphic = null;
						retValue = false;
					}

				}
			}
		}

		return retValue;
	}

	/**
	 * foodID steps 10, 20, ..., 1000 and is then reset to 0, so the next food gets 10 again. No
	 * food ever has id 0, which lets fish use 0 to mean that they have no food target.
	 */
	private void dropFoodItemInTank(float x, float y) {
		++foodCounter;
		Graphic newFoodItem = new Graphic(BitmapFactory.decodeResource(
				getResources(), R.drawable.img_food));
		newFoodItem.setDefaultBitMap(newFoodItem.getBitmap());
		newFoodItem.setCategory(6);
		newFoodItem.setName("feedCane" + foodCounter);
		foodID += 10;												
		newFoodItem.setFoodRefID(foodID); 
		if (foodID >= 1000) {
			foodID = 0;
		}
		newFoodItem.getCoordinates().setX(x);
		newFoodItem.getCoordinates().setY(y);

		// The vertical motion is applied by moveFoodItemDown, one pixel per update, which does not
		// read this speed.
		newFoodItem.getSpeed().setY(-1 * FOOD_DROP_SPEED);
		newFoodItem.setActiveTime(System.currentTimeMillis());
		// Reused as the stopping distance above the bottom: nextInt(100) + 30 gives 30 to 129 px.
		newFoodItem.setDirection(new Random().nextInt(100) + 30);
		_foodItems.add(newFoodItem);
		if (CoreConstants.USERINFO.isSoundOn()) {
			// If the first player is busy, the second one plays; if both are busy, the drop is
			// silent.
			if (feedDropSound1 != null && !feedDropSound1.isPlaying()) {
				feedDropSound1.start();
			} else if (feedDropSound2 != null && !feedDropSound2.isPlaying()) {
				feedDropSound2.start();
			}

		}
	}

	/*
	 * Places a decor item in the front or back layer of the tank.
	 */
	public void placeItemInTank(Graphic grph, float x, float y,
			boolean comingFirstTime) {

		synchronized (getHolder()) {
			grph.getCoordinates().setTouchedX(x); // Set coordinates to
													// center of
			grph.getCoordinates().setTouchedY(y); // newly added graphic.
			// Only items placed for the first time get a downward speed; updatePhysics then sinks
			// them one pixel per tick until they reach their layer height.
			if (comingFirstTime) {
				grph.getSpeed().setX(0); // Set its new speed.
				grph.getSpeed().setY(1.2f);
			}
			if (grph.getPostion() == 0) {
				_itemsFront.add(grph);
			} else {
				_itemsBack.add(grph);
			}
		}
	}

	/**
	 * Sets the type but not the category; onTouchEvent treats a graphic as a button only when its
	 * category is 5.
	 */
	public void placeButtonsInTank(Graphic grph, float x, float y) {

		synchronized (getHolder()) {
			grph.setType("Buttons");
			grph.getCoordinates().setTouchedX(x); // Set coordinates to
													// center of
			grph.getCoordinates().setTouchedY(y); // newly added graphic.

			_currentGraphic = grph;

			_buttons.add(_currentGraphic);
			_currentGraphic = null;
		}
	}

	/**
	 * Returns the same live list as getGraphicList.
	 */
	public ArrayList<Graphic> getList() {
		return _graphics;
	}

	/*
	 * Use this when you want to get a different Fish graphic in your tank
	 */

	public void animateFish(Graphic grph, float x, float y) {
		synchronized (getHolder()) {
			grph.setType("Fish");
			grph.setCategory(4);
			grph.getCoordinates().setTouchedX(x); // Set coordinates to
													// center of
			grph.getCoordinates().setTouchedY(y);
			_currentGraphic = grph; // Set current graphic

			// nextInt(999) gives 0 to 998, so only 7 of the 999 values pick a case below; for any
			// other value the fish keeps the speed it already has, and that value is still stored
			// as its direction.
			int direction = (new Random()).nextInt(999);

			switch (direction) {
			case 0:
				grph.flipBitmap(0);
				grph.flipStrip(0);
				grph.getSpeed().setX(-1.5f);
				grph.getSpeed().setY(0);
				break;
			case 1:
				
				grph.getSpeed().setX(1.5f);
				grph.getSpeed().setY(0);
				break;
			case 2:
				grph.flipBitmap(0);
				grph.flipStrip(0);
				grph.getSpeed().setX(-1.5f);
				grph.getSpeed().setY(-1.5f);
				break;
			case 3:
				
				grph.getSpeed().setX(1.5f);
				grph.getSpeed().setY(-1.5f);
				break;
			case 4:
				
				grph.flipBitmap(0);
				grph.flipStrip(0);
				grph.getSpeed().setX(-1.5f);
				grph.getSpeed().setY(1.5f);
				break;
			case 5:
				
				grph.getSpeed().setX(1.5f);
				grph.getSpeed().setY(1.5f);
				break;
			case 6:
				grph.getSpeed().setX(0);
				grph.getSpeed().setY(0);
			}

			grph.setDirection(direction);
			// Resets the timer shared by all fish, which delays the next random turn in
			// updatePhysics.
			time = System.currentTimeMillis();

			// Inserted at index 0, which is drawn first and is therefore behind the existing fish.
			_graphics.add(0,_currentGraphic);

			_currentGraphic = null;
		}
	}

	/**
	 * Spawns ulli once, from the offline time minus the time of the last cleaning. For example,
	 * 250 − 10 = 240 gives 240 / 30 = 8 patches, capped at 80. No ulli appear while the cleaner is
	 * active.
	 */
	public void updatePhysics() {

		
		int calculatedOfflineTime = CoreConstants.USERINFO.getOffLineTime() - CoreConstants.TANKINFO.getLastTankCleanedTime();
		if (!isUlliExist
				&& calculatedOfflineTime >= FUNGUS_MAX_WAIT_TIME
				&& !CoreConstants.USERINFO.isCleanerActive()) {
			isUlliExist = true;
			isCleanningRequired = true;

			int noOfUlli = calculatedOfflineTime / FUNGUS_MAX_WAIT_TIME;

			if (noOfUlli > FUNGUS_MAX_POINTS) {
				noOfUlli = FUNGUS_MAX_POINTS;
			}
			showUlliOnScreen(noOfUlli);
		}

		// Let the front items sink down to the front items height
		for (int i = 0; i < _itemsFront.size(); ++i) {

			Graphic g = _itemsFront.get(i);
			Graphic.Coordinates c = g.getCoordinates();
			// Front items sink one pixel per tick until their bottom edge reaches
			// itemsFrontHeight.
			if (c.getY() + g.getBitmap().getHeight() < itemsFrontHeight) {
				c.setY(c.getY() + 1);
			}
		}
		// Let the back items sink down to the back items height
		for (int i = 0; i < _itemsBack.size(); ++i) {

			Graphic g = _itemsBack.get(i);
			Graphic.Coordinates c = g.getCoordinates();
			// Back items are drawn at half size, so half their bitmap height is used to find their
			// bottom edge.
			if (c.getY() + g.getBitmap().getHeight() / 2 < itemsBackHeight) {
				c.setY(c.getY() + 1);
			}
		}

		// Loop through the list of graphics to position them on screen
		new Thread() {
			public void run() {
				synchronized (getHolder()) {

					for (int i = 0; i < _graphics.size(); ++i) {

						Graphic g = _graphics.get(i);
						Graphic.Coordinates c = g.getCoordinates();
						Graphic.Speed s = g.getSpeed();

						// If its fish
						if (g.getCategory() == 4 && !g.isDead() && !g.isStop()) {

							// The timer is shared, so the first free fish found after a second
							// turns and resets it, and later fish in the same pass see less than a
							// second. In effect, about one fish changes course each second.
							if (System.currentTimeMillis() - time >= 1000L) {
								// Change the direction after every specific time
								int direction = (new Random()).nextInt(1000) % 7;
								switch (direction) {
								case 0:
									g.flipBitmap(0);
									g.flipStrip(0);
									s.setX(-1.3f);
									s.setY(0);
									break;
								case 1:
									g.flipBitmap(1);
									g.flipStrip(1);
									s.setX(1.3f);
									s.setY(0);
									break;
								case 2:
									g.flipBitmap(0);
									g.flipStrip(0);
									g.getSpeed().setX(-1.3f);
									g.getSpeed().setY(-0.3f);
									break;
								case 3:
									g.flipBitmap(1);
									g.flipStrip(1);
									g.getSpeed().setX(1.3f);
									g.getSpeed().setY(-1.3f);
									break;
								case 4:
									g.flipBitmap(0);
									g.flipStrip(0);
									g.getSpeed().setX(-1.3f);
									g.getSpeed().setY(1.3f);
									break;
								case 5:
									g.flipBitmap(1);
									g.flipStrip(1);
									g.getSpeed().setX(1.3f);
									g.getSpeed().setY(1.3f);
									break;
								case 6:
									g.getSpeed().setX(0);
									g.getSpeed().setY(0);
								}
								g.setDirection(direction);
								time = System.currentTimeMillis();

							}

							// Move the fish by its speed
							c = g.getCoordinates();
							s = g.getSpeed();
							c.setX(c.getX() + s.getX());
							c.setY(c.getY() + s.getY());
							// If the graphic has hit the walls/boundaries
							// around the screen
							Random r = new Random();
							// At the left wall the fish faces right and reverses its horizontal
							// speed; three of the seven random outcomes also reset its vertical
							// speed.
							if (c.getX() <= 0) {
								if (g.isAnimating()) {
									g.flipStrip(1);

								}
								g.flipBitmap(1);
								g.flipStrip(1);
								s.setX(-s.getX());
								switch (r.nextInt(7)) {
								case 1:
									g.setDirection(1);
									s.setY(0);
									break;
								case 3:
									g.setDirection(3);
									s.setY(-0.3f);
									break;
								case 5:
									g.setDirection(5);
									s.setY(0.3f);
									break;
								}
								time = System.currentTimeMillis();

							} else if (c.getX()
									+ g.getBitmap().getWidth() >= getWidth()) {
								// Check if its animated then change its strip
								if (g.isAnimating()) {
									g.flipStrip(0);
								}
								g.flipBitmap(0);
								g.flipStrip(0);
								s.setX(-s.getX());
								switch (r.nextInt(7)) {
								case 0:
									g.setDirection(0);
									s.setY(0);
									break;
								case 2:
									g.setDirection(2);
									s.setY(-0.3f);
									break;
								case 4:
									g.setDirection(4);
									s.setY(0.3f);
									break;
								}
								time = System.currentTimeMillis();

							}
							// Mirrors the position back into view: y = −2 becomes 2, and the
							// vertical speed is reversed.
							if (c.getY() <= 0) {

								s.setY(-s.getY());
								c.setY(-c.getY());
								switch (r.nextInt(7)) {
								case 4:
									g.flipBitmap(0);
									g.flipStrip(0);
									g.setDirection(4);
									s.setX(-0.3f);
									break;
								case 5:
									g.flipBitmap(1);
									g.flipStrip(1);
									g.setDirection(5);
									s.setX(0.3f);
									break;
								}
								time = System.currentTimeMillis();

							} else if (c.getY()
									+ g.getBitmap().getHeight() >= getHeight()) {
								s.setY(-s.getY());
								c.setY(c.getY() + getHeight()
										- (c.getY() + g.getBitmap().getHeight()));

								switch (r.nextInt(7)) {
								case 2:
									g.flipBitmap(0);
									g.flipStrip(0);
									g.setDirection(2);
									s.setX(-0.3f);
									break;
								case 3:
									g.flipBitmap(1);
									g.flipStrip(1);
									g.setDirection(3);
									s.setX(0.3f);
									break;
								}
								time = System.currentTimeMillis();

							}

						}

					}

				}
			}
		}.start();

		// Food older than 30000 ms is removed and the fish targeting it are released; other food
		// sinks and draws hungry fish toward it.
		if (_foodItems != null && _foodItems.size() > 0) {
			new Thread() {
				public void run() {
					synchronized (getHolder()) {

						for (int i = 0; i < _foodItems.size(); ++i) {

							Graphic g = _foodItems.get(i);
							// Food item is disposed off due to its age
							if ((System.currentTimeMillis() - g.getActiveTime()) >= FOOD_ACTIVE_TIME) {
								_foodItems.remove(g);
								--foodCounter; // Decrement counter for
												// food items in
												// tank

								i--;
								removeTheFoodReferenceID(g.getFoodRefID());

							} else {
								// Move Food item down on tank surface
								moveFoodItemDown(g);
								// Move hungry fishes to food item
								moveFishToFood(g);
							}
						}
					}

				}
			}.start();
		}

	}

	/**
	 * Each call starts a thread that, under the lock, stops every hungry live fish and gives an
	 * untargeted one this food's id. Fish whose id matches step 2 px per axis toward the food, and
	 * the first one to touch it eats it.
	 */
	private void moveFishToFood(final Graphic foodItem) {
		new Thread() {
			public void run() {
				synchronized (getHolder()) {
					// the food may have been eaten or expired since this thread was started
					if (!_foodItems.contains(foodItem))
						return;

					// Swim towards the food
					for (Graphic g : _graphics) {
						if (g.getCategory() == 4
								&& g.isHungry() && !g.isDead()) {
							g.setStop(true);
							if (g.getFoodRefID() == 0) {
								g.setFoodRefID(foodItem.getFoodRefID());
							}
							// Remove food if fish has eaten it.
							if (foodItem.isCollisionDetected(g, Panel.this)) {
								removeTheFoodReferenceID(foodItem
										.getFoodRefID());
								removedHungryState(g);
								_foodItems.remove(foodItem);
								--foodCounter;
								// removedHungryState has just changed _graphics, and going on with
								// the for-each over it would throw
								// ConcurrentModificationException.
								break;
							} else if (foodItem.getFoodRefID() == g
									.getFoodRefID()) {
								// A positive value sends the fish left and makes it face 0; a
								// negative value sends it right and makes it face 1; 0 moves it
								// only vertically.
								float s = g.compareTo(foodItem);

								if (s > 0) {
									g.getCoordinates().setX(
											g.getCoordinates().getX()
													- FISH_SPEED_FOR_FOOD);
									g.flipStrip(0);
									g.flipBitmap(0);
									updateFishLineForFood(g, foodItem);
									g.getSpeed().setX(FISH_SPEED_FOR_FOOD);
									g.getSpeed().setY(FISH_SPEED_FOR_FOOD);
								} else if (s < 0) {
									g.getCoordinates().setX(
											g.getCoordinates().getX()
													+ FISH_SPEED_FOR_FOOD);
									g.flipStrip(1);
									g.flipBitmap(1);
									updateFishLineForFood(g, foodItem);
									g.getSpeed().setX(FISH_SPEED_FOR_FOOD);
									g.getSpeed().setY(FISH_SPEED_FOR_FOOD);
								} else if (s == 0) {
									updateFishLineForFood(g, foodItem);
									g.getSpeed().setY(FISH_SPEED_FOR_FOOD);
								}
							}
						}
					}
				}

			}
		}.start();
	}

	/**
	 * Releases every live fish that targets this food id, so each one drops its target and swims
	 * randomly again.
	 */
	private void removeTheFoodReferenceID(int id) {

		for (Graphic g : _graphics) {
			if (g.getCategory() == 4 && !g.isDead()
					&& g.getFoodRefID() == id) {
				g.setFoodRefID(0);
				g.setStop(false);

			}
		}

	}

	/**
	 * Sinks one pixel per update until y reaches height − direction, then stays stopped, because
	 * isStop is tested first. For example, h = 800 and direction 50 give a stop at y = 750.
	 */
	private void moveFoodItemDown(Graphic foodItem) {

		float foodLocation = foodItem.getCoordinates().getY();

		// The food item's direction holds the distance above the bottom at
		// which it stops sinking
		if (!foodItem.isStop() && foodLocation < getHeight() - foodItem.getDirection()) {
			foodItem.getCoordinates().setY(foodLocation + 1);
			foodItem.setStop(false);

		} else {
			foodItem.setStop(true);
		}

	}

	/**
	 * Moves the fish 2 px vertically toward the food's y and leaves it alone when the two values
	 * are equal.
	 */
	private void updateFishLineForFood(Graphic fish, Graphic food) {
		if (fish.getCoordinates().getY() < food.getCoordinates().getY()) {
			fish.getCoordinates().setY(
					fish.getCoordinates().getY() + FISH_SPEED_FOR_FOOD);
		} else if (fish.getCoordinates().getY() > food.getCoordinates().getY()) {
			fish.getCoordinates().setY(
					fish.getCoordinates().getY() - FISH_SPEED_FOR_FOOD);
		}
	}

	/*
	 * This methods checks if the user has touched any item in the tank i.e.
	 * 
	 * fish, items(front and back) & buttons in tank. If user has touched
	 * anything on the tank then this method returns true.
	 */
	private boolean isCollide(int userTouchedX, int userTouchedY,
			Graphic graphic) {
		boolean retValue = false;
		int fishWidth = graphic.getBitmap().getWidth();
		int fishHeight = graphic.getBitmap().getHeight();
		// back items are hit where onDraw draws them, at half their bitmap size
		if (_itemsBack.contains(graphic)) {
			fishWidth = fishWidth / 2;
			fishHeight = fishHeight / 2;
		}
		float fishXRangeStart = graphic.getCoordinates().getX();
		float fishXRangeEnd = fishXRangeStart + fishWidth;

		float fishYRangeStart = graphic.getCoordinates().getY();
		float fishYRangeEnd = fishYRangeStart + fishHeight;

		// The bounds are inclusive: a 40×30 graphic at (100, 200) is hit for x from 100 to 140 and
		// y from 200 to 230.
		if (userTouchedX >= fishXRangeStart && userTouchedX <= fishXRangeEnd
				&& userTouchedY >= fishYRangeStart
				&& userTouchedY <= fishYRangeEnd) {
			retValue = true;
		}
		return retValue;
	}

	/**
	 * Paints the background, gravel, back items, buttons, food, fish, front items and finally
	 * ulli, so each layer covers the ones painted before it. Any exception ends only the current
	 * frame.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		try {
			if (!panelBackgroundDrawn) {
				panelBackgroundDrawn = true;
				panelBackground = Bitmap.createScaledBitmap(PanelBackground
						.getBitmap(), canvas.getWidth(), canvas.getHeight(),
						true);

			}
			canvas.drawBitmap(panelBackground, 0, 0, null);

			if (PanelGravel != null) {
				Graphic.Coordinates coordinates = PanelGravel.getCoordinates();

				if (!gravelDrawn) {
					gravelDrawn = true;
					// The gravel is 37% of the background height and starts at 63%, so it fills
					// the bottom: h = 800 gives 296 px starting at y = 504.
					btmpGravel = Bitmap.createScaledBitmap(PanelGravel
							.getBitmap(), canvas.getWidth(),
							(int) (panelBackground.getHeight() * 0.37), true);
				}

				canvas.drawBitmap(btmpGravel, coordinates.getX(), (float) (panelBackground
						.getHeight() * 0.63), null);// draw
																	// gravel
															}
			long timer = System.currentTimeMillis(); // Get
																				// the
																				// time.
			for (Graphic itemBack : _itemsBack) {
				Bitmap bmp = itemBack.getBitmap();
				
				Graphic.Coordinates coordinates = itemBack.getCoordinates();

				// Back items are rescaled to half size on every frame, which matches the half-size
				// hit box in isCollide.
				bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 2,
						bmp.getHeight() / 2, true);

				canvas.drawBitmap(bmp, coordinates.getX(), coordinates.getY(),
						null);

			}

			for (Graphic btn : _buttons) {
				Bitmap bmp = btn.getBitmap();

				Graphic.Coordinates coordinates = btn.getCoordinates();

				canvas.drawBitmap(bmp, coordinates.getX(), coordinates.getY(),
						null);

			}

			for (int i = 0; i < _foodItems.size(); ++i) {
				Bitmap bmp = _foodItems.get(i).getDefaultBitMap();

				Graphic.Coordinates coordinates = _foodItems.get(i)
						.getCoordinates();

				canvas.drawBitmap(bmp, coordinates.getX(), coordinates.getY(),
						null);

			}

			for (Graphic graphic : this._graphics) {

				// If its animated, run its animation

				if (graphic.isAnimating()) {

					// Animated graphics advance their frame from the current time before they are
					// drawn.
					graphic.Update(timer);

					Graphic.Coordinates coordinates = graphic.getCoordinates();
					graphic.draw(canvas, coordinates);

				}

				else {
					Bitmap bmp = graphic.getBitmap();

					Graphic.Coordinates coordinates = graphic.getCoordinates();

					// The checks form an else-if chain, so at most one coordinate is corrected in
					// each frame.
					if (coordinates.getY() < 0) {
						coordinates.setY(0);
					} else if (coordinates.getX() < 0) {
						coordinates.setX(0);
					} else if ((getHeight() - coordinates.getY()) < bmp.getHeight()) {
						coordinates.setY(getHeight() - bmp.getHeight());
					}
					canvas.drawBitmap(bmp, coordinates.getX(), coordinates
							.getY(), null);

				}

			}

			for (Graphic itemFront : _itemsFront) {
				Bitmap bmp = itemFront.getBitmap();

				Graphic.Coordinates coordinates = itemFront.getCoordinates();

				canvas.drawBitmap(bmp, coordinates.getX(), coordinates.getY(),
						null);

			}
			
			if(_fungus!=null && !_fungus.isEmpty()){
				for(Graphic f:_fungus){
					canvas.drawBitmap(f.getBitmap(),f.getCoordinates().getX(),f.getCoordinates().getY(),null);
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A Java Thread cannot be restarted, so a dead loop thread is replaced before start().
		if(!_thread.isAlive())
			_thread = new FishesThread(this, contxt);
		// Computed here because getHeight() is known once the surface exists: 0.9h + 1 for the
		// front layer and 0.76h + 1 for the back layer.
		itemsFrontHeight = getHeight() - getHeight()
		* 0.1F + 1;
		itemsBackHeight = getHeight() - getHeight() * 0.24F
		+ 1; 
		_thread.setRunning(true);
		_thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Setting running to false and then joining, retried on interrupt, makes sure the loop has
		// ended before the surface goes away.
		no_of_deadFish = 0;
		boolean retry = true;
		_thread.setRunning(false);
		while (retry) {
			try {
				_thread.join();
				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
			}
		}
	}

	/**
	 * Places patches in a 15×10 grid of 32 px cells with x = k*32 and y = j*32; for example, j = 3
	 * and k = 5 give (160, 96). A cell is marked used before the bounds check, so cells in row or
	 * column 0, or outside the view, are rejected and never drawn again.
	 */
	private void showUlliOnScreen(int numberOfUlli) {

		Random random = new Random();
		Graphic f = null;
		for (int i = 0; i < numberOfUlli && fungusCounter<FUNGUS_MAX_POINTS; ) {
			
			int j;
			while (true) {
				
				 j = random.nextInt(15);
				 int k = random.nextInt(10);;
					if(fungusMatrix[j][k]!=1){
						
						
						fungusMatrix[j][k]=1;
						switch(random.nextInt(2)){
						case 0:f=new Graphic(fungusType1);
						break;
						case 1:f=new Graphic(fungusType2);
						break;
						}
						f.setDefaultBitMap(f.getBitmap());
						f.getCoordinates().setX(k*32);
						f.getCoordinates().setY(j*32);
						f.getSpeed().setX(0);
						f.getSpeed().setY(0);
						Graphic.Coordinates cord = f.getCoordinates();

						if (cord.getX() <= 0 || cord.getX() >= getWidth()
								|| cord.getY() <= 0
								|| cord.getY() >= getHeight()) {
							continue;
						}
						_fungus.add(f);
						break;
					}
			}
			
			
			++i;
			
		}
	}

	/**
	 * Opens the database, looks up the image blob by the id's hex key and turns it into a bitmap,
	 * returning null when no blob exists. The helper is closed in every case.
	 */
	private Bitmap getAmbianceImage(int id) throws IOException, Exception {
		DatabaseHelper databaseHelper = new DatabaseHelper(contxt);
		try {
			databaseHelper.createDataBase();
			databaseHelper.openDataBase();
			String hexaString = EncrypterDecrypter.getHexId(id);

			byte[] decDataEncoded = databaseHelper.getAmbianceImage(hexaString);
			Bitmap bitmapWall = null;
			if (decDataEncoded == null)
				return bitmapWall;
			bitmapWall = databaseHelper.convertBlobToBitmap(decDataEncoded);

			return bitmapWall;

		} finally {
			databaseHelper.close();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	 /**
	  * For each hungry living fish in the user's list, replaces its matching graphic through
	  * removedHungryState, which also gives 1 XP for each fish.
	  */
	 public void removedAllHungryState() {
      
     	 if(CoreConstants.USERFISHLIST==null || CoreConstants.USERFISHLIST.size()==0) return;
     	
     	 for (int i = 0; i < CoreConstants.USERFISHLIST.size(); ++i) {
     		 FishInfo fish = CoreConstants.USERFISHLIST.get(i);
     		 if(fish.isHungry() && !fish.isDead()){
     		
     		 for (int j = 0; j < _graphics.size(); j++) {

     				Graphic fishG = _graphics.get(j);
     				if (fishG.getSerialId() == fish.getSerialId()) {
     					removedHungryState(fishG);
     				}
     			}
     		 }
     	 }

	}
	 /**
	  * Empties only the list; the cells marked in fungusMatrix stay marked.
	  */
	 public void clearFungus(){
		 _fungus.clear();
	 }
	 public void finishActivity(){
		 ((Tank)contxt).finish();
	 }
	 
	 /**
	  * Releases the three media players and drops the bitmaps and list contents, so the panel is
	  * not meant to be drawn or touched again afterwards.
	  */
	 public void clearPanel(){
		 if (feedDropSound1 != null)
			 feedDropSound1.release();
		 if (feedDropSound2 != null)
			 feedDropSound2.release();
		 if (fungusRemovedSound != null)
			 fungusRemovedSound.release();
		 feedDropSound1 = null;
		 feedDropSound2 = null;
		 fungusRemovedSound = null;
		 touchedGraphic = null;
		 _currentGraphic = null;
		 btmpGravel = null;
		 fungusType1 = null;
		 fungusType2 = null;
		 PanelBackground = null;
		 panelBackground = null;
		 PanelGravel = null;
		 fungusMatrix = null;
		 soldItemGraphic = null;
		 _graphics.clear();
		 _itemsFront.clear();
		 _itemsBack.clear();
		 _buttons.clear();
		 _fungus.clear();
		 _foodItems.clear();
		 
	 }
	 
}
