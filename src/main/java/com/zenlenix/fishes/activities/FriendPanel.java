/*
 * Renders a visited friend's aquarium on a SurfaceView and lets the visitor feed its hungry fish
 * or scrub away fungus. Background and gravel images come from the local database, and the owning
 * FriendTank activity adds fish, decorations and buttons through the place and animate methods. A
 * ViewFriendsTankThread is started once the surface exists. updatePhysics advances decor, fish,
 * food and fungus, and onDraw paints them from back to front. Physics, scrubbing and food work run
 * on short-lived threads that share the lists and counters by locking on the SurfaceHolder.
 * Destroying the surface stops the thread and wipes all state, unless the visitor has asked to
 * move on to other tanks.
 */
package com.zenlenix.fishes.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.melviren.rpg.dto.EncrypterDecrypter;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.activities.Graphic.Coordinates;
import com.zenlenix.fishes.activities.Graphic.Speed;
import com.zenlenix.fishes.bl.Methods;
import com.zenlenix.fishes.dto.DatabaseHelper;
import com.zenlenix.fishland.lite.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * The Context is cast to FriendTank for navigation and status callbacks, so the panel has to be
 * built by that activity.
 */
public class FriendPanel extends SurfaceView implements SurfaceHolder.Callback {

    //position of the items in the tank like ornaments etc
    private float itemsFrontHeight = 0;
    /**
     * Set in surfaceCreated to the y at which back decor stops sinking; back items are drawn at
     * half size.
     */
    private float itemsBackHeight = 0;

    /**
     * Offline time is divided by this to get the number of fungus patches, so an offline time of
     * 95 gives 3 patches.
     */
    private final int FUNGUS_MAX_WAIT_TIME = 30;//30sec
    /**
     * Caps the patches created in one call, and showUlliOnScreen also stops once fungusCounter
     * reaches it; an offline time of 3000 gives 100 patches, which is cut to 80.
     */
    private final int FUNGUS_MAX_POINTS = 80;

    /**
     * While foodCounter has reached this many live pellets, feed taps are ignored.
     */
    private final int MAX_FOOD_ITEMS = 10;
    /**
     * Milliseconds a pellet lives, counted from its active time, before updatePhysics discards it.
     */
    private final int FOOD_ACTIVE_TIME = 30000;
    /**
     * Pixels a pellet sinks on each updatePhysics pass.
     */
    private final int FOOD_DROP_SPEED = 1;
    /**
     * Pixels a chasing fish moves on each axis per step toward its pellet.
     */
    private final int FISH_SPEED_FOR_FOOD = 2;

    /**
     * Experience added to the visitor when the server accepts a clean award.
     */
    private final int HELP_FRIEND_XP_CLEAN_POINTS = 10;
    /**
     * Created on the thread that builds the panel, so runnables posted to it run on that thread's
     * looper.
     */
    private final Handler UI_HANDLER = new Handler();
    /**
     * Help type sent with the award request.
     */
    private final String HELP_TYPE = "clean";

    public Graphic PanelBackground = null;
    public Graphic PanelGravel = null;
    private Graphic touchedGraphic = null;
    /**
     * Holds a graphic only briefly inside the add methods and is set back to null straight after.
     */
    private Graphic _currentGraphic = null;

    private float touchX, touchY;
    /**
     * Shared by all fish: the last time any fish changed heading or bounced. A fish re-rolls its
     * heading only after a full second has passed since any fish did.
     */
    private long time;

    private Bitmap panelBackground = null;
    /**
     * Both fungus bitmaps are decoded once per panel and shared by every patch.
     */
    private Bitmap fungusType1 = BitmapFactory.decodeResource(getResources(),
            R.drawable.ulli_1);
    private Bitmap fungusType2 = BitmapFactory.decodeResource(getResources(),
            R.drawable.ulli_2);
    private Bitmap btmpGravel = null;

    /**
     * Reused and overwritten by every setBitmapProperties call.
     */
    private BitmapFactory.Options options = new BitmapFactory.Options();
    /**
     * 15 rows by 10 columns of 32 pixel cells. A 1 marks a cell that was already picked for
     * fungus, including one rejected as off screen; clearPanel replaces the grid.
     */
    private int[][] fungusMatrix = new int[15][10];
    /**
     * Decremented when a patch is scrubbed; showUlliOnScreen stops placing patches once it reaches
     * FUNGUS_MAX_POINTS.
     */
    private int fungusCounter;
    public int no_of_deadFish;
    /**
     * Number of live pellets. Dropping a pellet raises it, and eating or expiry lowers it.
     */
    private int foodCounter;
    /**
     * Last pellet reference id handed out; it steps by 10 and wraps, see dropFoodItemInTank.
     */
    private int foodID;
    /**
     * Written by the award thread and read by the toast it posts.
     */
    private int messageId;
    /**
     * Set once fungus has been generated, so updatePhysics does not generate it again until
     * clearPanel.
     */
    private boolean isUlliExist;
    /**
     * Lowered each time a hungry fish eats; at zero or below, the activity is told the feeding
     * help is complete.
     */
    public int hungryFishCounter;
    /**
     * True only while a fungus award is still owed for this visit.
     */
    private boolean isCleanningRequired;

    /**
     * Feed and clean modes are toggled by their buttons, and only one is on at a time.
     */
    private boolean isFeeding;
    private boolean isCleaning;
    /**
     * Set by the Tanks button so that surfaceDestroyed keeps the panel state.
     */
    private boolean isVisitOtherTanks;

    /**
     * Fish list, also returned by getGraphicList and getList. New fish are inserted at index 0.
     */
    private ArrayList<Graphic> _graphics;
    /**
     * Decor is split by its position value: 0 is drawn in front of the fish, and any other value
     * behind them at half size.
     */
    private ArrayList<Graphic> _itemsFront;
    private ArrayList<Graphic> _itemsBack;
    private ArrayList<Graphic> _buttons;
    /**
     * Fungus patches, drawn last so they cover everything else.
     */
    private ArrayList<Graphic> _fungus;
    /**
     * Live pellets, read by onDraw, touch handling and the food threads.
     */
    private ArrayList<Graphic> _foodItems;

    private Context contxt;
    /**
     * Replaced in surfaceCreated when it is not alive, because a Java Thread can be started only
     * once.
     */
    private ViewFriendsTankThread _thread;

    /**
     * Loads the background and the optional gravel from the database. A missing background blob
     * falls back to the bundled default tank image, and a gravel id of 0 means the tank has no
     * gravel.
     */
    public FriendPanel(Context context, int bgId, int gravelId) {
        super(context);
        _graphics = new ArrayList<Graphic>();
        _itemsFront = new ArrayList<Graphic>();
        _itemsBack = new ArrayList<Graphic>();
        _buttons = new ArrayList<Graphic>();
        _fungus = new ArrayList<Graphic>();
        _foodItems = new ArrayList<Graphic>();
        contxt = context;

        Bitmap bmpImgAmbiance;
        try {
            // getAmbianceImage returns null when the id has no blob, which leaves a Graphic with
            // no bitmap; the check below then fills in the fallback.
            PanelBackground = new Graphic(getAmbianceImage(bgId));
            {
                PanelBackground.setId(bgId);
            }
            // Category 10 and type BACKGROUNDS only tag the graphic; this panel uses nothing but
            // its bitmap.
            PanelBackground.setCategory(10);
            PanelBackground.setType("BACKGROUNDS");
            // Falls back to the default tank drawable, decoded with the shared options.
            if (PanelBackground.getBitmap() == null) {
                PanelBackground.setBitmap(setBitmapProperties(R.drawable.bg_default_tank_new));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (gravelId != 0) {
            try {

                bmpImgAmbiance = getAmbianceImage(gravelId);
                // A missing gravel blob leaves PanelGravel null, and onDraw then skips the gravel.
                if (bmpImgAmbiance != null) {
                    PanelGravel = new Graphic(bmpImgAmbiance);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        //adding the callback(this class) to the surface holder to intercept events 
        getHolder().addCallback(this);

        //create the game loop thread
        _thread = new ViewFriendsTankThread(this);

        //make the GamePanel focusable so it can handle events 
        setFocusable(true);
    }

    public ArrayList<Graphic> getGraphicList() {
        return _graphics;
    }

    /**
     * Records x and y as touched coordinates and files the item by its position value. With
     * isUpdate set it also gets a downward speed of 1.2, but updatePhysics sinks decor by changing
     * coordinates directly.
     */
    public void placeItemInTank(Graphic graphic, float x, float y, boolean isUpdate) {

        graphic.setType("Decore");
        graphic.getCoordinates().setTouchedX(x);
        graphic.getCoordinates().setTouchedY(y);

        if (isUpdate) {
            graphic.getSpeed().setX(0f);
            graphic.getSpeed().setY(1.2f);
        }

        //add graphics that will populate the panel
        if (graphic.getPostion() == 0) {
            // Position 0 puts the item in front of the fish.
            _itemsFront.add(graphic);
        } else {
            // Any other position puts the item behind the fish, where it is drawn at half size.
            _itemsBack.add(graphic);
        }
    }

    /**
     * Registers a button for hit testing in onTouchEvent. Buttons react only when their category
     * is 5 and are told apart by name: btnHome, btnFeed, btnClean and btnTanks.
     */
    public void placeButtonsInTank(Graphic buttongraphic, float x, float y) {
        synchronized (getHolder()) {
            //feed and clean buttons
            buttongraphic.setType("Buttons");
            buttongraphic.getCoordinates().setTouchedX(x);
            buttongraphic.getCoordinates().setTouchedY(y);

            _currentGraphic = buttongraphic;
            _buttons.add(_currentGraphic);
            _currentGraphic = null;
        }
    }

    /**
     * Returns the same list as getGraphicList, not a copy.
     */
    public ArrayList<Graphic> getList() {
        return _graphics;
    }

    /**
     * Adds a swimming fish, category 4, with a starting heading and puts it at the front of the
     * list.
     */
    public void animateFish(Graphic graphic, float x, float y) {
        synchronized (getHolder()) {
            //set the type of the graphic
            graphic.setType("Fish");
            graphic.setCategory(4);//swimming

            //set the position of the fish in the tank
            graphic.getCoordinates().setTouchedX(x);
            graphic.getCoordinates().setTouchedY(y);

            _currentGraphic = graphic;

            Random rand = new Random();
            // nextInt(999) returns 0 to 998, so only choices 0 to 6 match a case. For any other
            // roll the speed is left as it was, and the roll is still stored as the direction; a
            // roll of 500, for example, gives direction 500.
            int choice = rand.nextInt(999);

            switch (choice) {
                case 0://LEFT
                    // The left-facing cases flip the bitmap and strip to side 0; the right-facing
                    // cases here leave the bitmap as it is.
                    graphic.flipBitmap(0);
                    graphic.flipStripForViewTank(0);
                    graphic.getSpeed().setX(-1.5f);
                    graphic.getSpeed().setY(0f);
                    break;

                case 1://RIGHT
                    graphic.getSpeed().setX(1.5f);
                    graphic.getSpeed().setY(0f);
                    break;

                case 2://LEFT-UP
                    graphic.flipBitmap(0);
                    graphic.flipStripForViewTank(0);
                    graphic.getSpeed().setX(-1.5f);
                    graphic.getSpeed().setY(-1.5f);
                    break;

                case 3://RIGHT-UP
                    graphic.getSpeed().setX(1.5f);
                    graphic.getSpeed().setY(-1.5f);
                    break;

                case 4://LEFT-DOWN
                    graphic.flipBitmap(0);
                    graphic.flipStripForViewTank(0);
                    graphic.getSpeed().setX(-1.5f);
                    graphic.getSpeed().setY(1.5f);
                    break;

                case 5://RIGHT-DOWN
                    graphic.getSpeed().setX(1.5f);
                    graphic.getSpeed().setY(1.5f);
                    break;

                case 6://STOPED
                    graphic.getSpeed().setX(0f);
                    graphic.getSpeed().setY(0f);
                    break;
            }
            graphic.setDirection(choice);
            // Starts the shared one-second window that must pass before updatePhysics re-rolls any
            // fish's heading.
            time = System.currentTimeMillis();

            //add to the front of the array list so that it is drawn in the back ground.
            _graphics.add(0, _currentGraphic);
            _currentGraphic = null;
        }
    }

    /**
     * Runs one simulation step. It generates fungus once, sinks decor on the caller's thread, then
     * starts one thread for fish movement and, when pellets exist, one for food. These threads,
     * and the per-pellet threads started by moveFishToFood, take turns on the SurfaceHolder lock,
     * so their order within a step is not fixed.
     */
    public void updatePhysics() {

        // Fungus appears only once enough offline time has built up and the friend has no active
        // cleaner; isUlliExist then blocks any repeat.
        if (!isUlliExist) {
            if (CoreConstants.FRIENDTANKINFO.getOfflineTime() >= FUNGUS_MAX_WAIT_TIME) {
                if (!CoreConstants.FRIENDTANKINFO.isCleanerActive()) {
                    isUlliExist = true;
                    isCleanningRequired = true;
                    // Example: an offline time of 240 gives 8 patches.
                    int noOfUlli = CoreConstants.FRIENDTANKINFO.getOfflineTime() / FUNGUS_MAX_WAIT_TIME;
                    if (noOfUlli > FUNGUS_MAX_POINTS) {
                        noOfUlli = FUNGUS_MAX_POINTS;
                    }
                    showUlliOnScreen(noOfUlli);
                }
            }
        }
        int i = 0;

        //for front items
        for (i = 0; i < _itemsFront.size(); i++) {
            // Each call sinks an item 1 pixel until its bitmap's bottom edge reaches the front
            // resting line; for an 800 pixel panel that line is 721.
            Graphic accType = _itemsFront.get(i);
            Coordinates cords = accType.getCoordinates();
            //Check to see if it has not hit the gravel
            //If not then increment the Y axis by 1
            if (cords.getY() + accType.getBitmap().getHeight() < itemsFrontHeight) {
                cords.setY(cords.getY() + 1);
            }
        }
        //for back items
        for (i = 0; i < _itemsBack.size(); i++) {
            // Back items are drawn at half size, so half the bitmap height marks their visible
            // bottom; for an 800 pixel panel the back line is 561.
            Graphic accType = _itemsBack.get(i);
            Coordinates cords = accType.getCoordinates();
            //Check to see if it has not hit the gravel
            //If not then increment the Y axis by 1. Here height is divided by
            //2 compared to the front items
            if (cords.getY() + accType.getBitmap().getHeight() / 2 < itemsBackHeight) {
                cords.setY(cords.getY() + 1);
            }
        }

        // Fish movement runs under the holder lock, so it never overlaps the food or scrub
        // threads, which take the same lock.
        new Thread() {
            @Override
            public void run() {
                synchronized (getHolder()) {
                    for (int i = 0; i < _graphics.size(); i++) {
                        Graphic gr = _graphics.get(i);
                        Coordinates cord = gr.getCoordinates();
                        Speed sped = gr.getSpeed();
                        Random rand;
                        if (gr.getCategory() == 4)//fish is moving in tank (drawn as strip). not stopped
                        {
                            // Dead fish and fish stopped to chase food are skipped here; a chasing
                            // fish is moved only by moveFishToFood.
                            if (!gr.isDead() && !gr.isStop()) {
                                // time is shared and reset below, so normally only the first
                                // eligible fish in a pass re-rolls, and the others wait for the
                                // next window.
                                if (System.currentTimeMillis() - time >= 1000) {

                                    rand = new Random();
                                    // nextInt(1000) % 7 always lands on a case from 0 to 6.
                                    // Because 1000 equals 7 × 142 + 6, choices 0 to 5 each come
                                    // from 143 values and choice 6 from 142.
                                    int choice = rand.nextInt(1000) % 7;
                                    switch (choice) {
                                        case 0://LEFT
                                        {
                                            gr.flipBitmap(0);
                                            gr.flipStripForViewTank(0);
                                            sped.setX(-1.3f);
                                            sped.setY(0);
                                            break;
                                        }
                                        case 1://RIGHT
                                        {
                                            gr.flipBitmap(1);
                                            gr.flipStripForViewTank(1);
                                            sped.setX(1.3f);
                                            sped.setY(0);
                                            break;
                                        }
                                        case 2://LEFT-UP
                                        {
                                            gr.flipBitmap(0);
                                            gr.flipStripForViewTank(0);
                                            gr.getSpeed().setX(-1.3f);
                                            gr.getSpeed().setY(-0.3f);
                                            break;
                                        }
                                        case 3://RIGHT-UP
                                        {
                                            gr.flipBitmap(1);
                                            gr.flipStripForViewTank(1);
                                            gr.getSpeed().setX(1.3f);
                                            gr.getSpeed().setY(-1.3f);
                                            break;
                                        }
                                        case 4://LEFT-DOWN
                                        {
                                            gr.flipBitmap(0);
                                            gr.flipStripForViewTank(0);
                                            gr.getSpeed().setX(-1.3f);
                                            gr.getSpeed().setY(1.3f);
                                            break;
                                        }
                                        case 5://RIGHT-DOWN
                                        {
                                            gr.flipBitmap(1);
                                            gr.flipStripForViewTank(1);
                                            gr.getSpeed().setX(1.3f);
                                            gr.getSpeed().setY(1.3f);
                                            break;
                                        }
                                        case 6://STOPED
                                        {
                                            gr.getSpeed().setX(0f);
                                            gr.getSpeed().setY(0f);
                                            break;
                                        }
                                    }
                                    gr.setDirection(choice);
                                    time = System.currentTimeMillis();
                                }
                                cord = gr.getCoordinates();
                                sped = gr.getSpeed();

                                // The fish moves by its speed once per pass; a fish that rolled 6
                                // has zero speed and stays put.
                                cord.setX(cord.getX() + sped.getX());
                                cord.setY(cord.getY() + sped.getY());
                                rand = new Random();
                                // Left wall: the fish is turned to face right and its horizontal
                                // speed is reversed. A roll of 1, 3 or 5 (3 chances in 7) also
                                // sets a flat, slightly rising or slightly sinking course; any
                                // other roll keeps the current vertical speed.
                                if (cord.getX() <= 0) {
                                    if (gr.isAnimating()) {
                                        gr.flipStripForViewTank(1);
                                    }
                                    // Bouncing off the Left side of screen
                                    gr.flipBitmap(1);
                                    gr.flipStripForViewTank(1);
                                    sped.setX(-sped.getX());

                                    int dir = rand.nextInt(7);
                                    switch (dir) {
                                        case 1:
                                            gr.setDirection(1);
                                            sped.setY(0);
                                            break;
                                        case 3:
                                            gr.setDirection(3);
                                            sped.setY(-0.3f);
                                            break;
                                        case 5:
                                            gr.setDirection(5);
                                            sped.setY(0.3f);
                                            break;
                                    }
                                    // Restarting the shared window holds off the next random
                                    // re-roll for a second after the bounce.
                                    time = System.currentTimeMillis();
                                } else if (cord.getX() + gr.getBitmap()
                                        .getWidth() >= FriendPanel.this.getWidth()) {
                                    // The right wall counts as hit when the bitmap's right edge
                                    // reaches the view width; a roll of 0, 2 or 4 then sets a
                                    // left-facing course.
                                    if (gr.isAnimating()) {
                                        gr.flipStripForViewTank(0);
                                    }
                                    //Bouncing off the Right side of screen
                                    gr.flipBitmap(0);
                                    gr.flipStripForViewTank(0);
                                    sped.setX(-sped.getX());
                                    int dir = rand.nextInt(7);
                                    switch (dir) {
                                        case 0:
                                            gr.setDirection(0);
                                            sped.setY(0);
                                            break;
                                        case 2:
                                            gr.setDirection(2);
                                            sped.setY(-0.3f);
                                            break;
                                        case 4:
                                            gr.setDirection(4);
                                            sped.setY(0.3f);
                                            break;
                                    }
                                    time = System.currentTimeMillis();
                                }

                                // The top bounce mirrors both speed and position, so a y of -2
                                // becomes 2 and the vertical speed flips; a roll of 4 or 5 adds a
                                // slow sideways drift and the matching facing.
                                if (cord.getY() <= 0) {
                                    //Bouncing off the top of the screen
                                    sped.setY(-sped.getY());
                                    cord.setY(-cord.getY());

                                    int dir = rand.nextInt(7);
                                    switch (dir) {
                                        case 4: {
                                            gr.flipBitmap(0);
                                            gr.flipStripForViewTank(0);
                                            gr.setDirection(4);
                                            sped.setX(-0.3f);
                                            break;
                                        }
                                        case 5: {
                                            gr.flipBitmap(1);
                                            gr.flipStripForViewTank(1);
                                            gr.setDirection(5);
                                            sped.setX(0.3f);
                                            break;
                                        }
                                    }
                                    time = System.currentTimeMillis();
                                } else if (cord.getY() + gr.getBitmap().getHeight() >= FriendPanel.this
                                        .getHeight()) {
                                    //Bouncing off the bottom of the screen
                                    sped.setY(-sped.getY());
                                    // y + H - (y + h) simplifies to H - h, which sets the bitmap
                                    // flush with the bottom; a 60 pixel fish in an 800 pixel view
                                    // ends at y 740.
                                    cord.setY(cord.getY() + FriendPanel.this.getHeight() -
                                            (cord.getY() + gr.getBitmap()
                                                    .getHeight()));
                                    // Only rolls 2 and 3, the two upward headings, change the
                                    // sideways drift after a bottom bounce.
                                    int dir = rand.nextInt(7);
                                    switch (dir) {
                                        case 2: {
                                            gr.flipBitmap(0);
                                            gr.flipStripForViewTank(0);
                                            gr.setDirection(2);
                                            sped.setX(-0.3f);
                                            break;
                                        }
                                        case 3: {
                                            gr.flipBitmap(1);
                                            gr.flipStripForViewTank(1);
                                            gr.setDirection(3);
                                            sped.setX(0.3f);
                                            break;
                                        }
                                    }
                                    time = System.currentTimeMillis();
                                }
                            }
                        }
                    }
                }
            }
        }.start();

        // The food thread starts only when at least one pellet exists.
        if (_foodItems != null && _foodItems.size() > 0) {

            new Thread() {
                @Override
                public void run() {
                    synchronized (getHolder()) {
                        for (int i = 0; i < _foodItems.size(); i++) {
                            Graphic gr = _foodItems.get(i);
                            // Example: a pellet created at 10000 ms is discarded on the first pass
                            // at or after 40000 ms.
                            if (System.currentTimeMillis() - gr.getActiveTime() >= FOOD_ACTIVE_TIME) {//30 seconds
                                _foodItems.remove(gr);
                                foodCounter--;

                                // Steps back, so the item shifted into slot i is checked next.
                                i--;
                                // Frees every fish that had claimed this pellet so it can roam
                                // again.
                                removeTheFoodReferenceID(gr.getFoodRefID());
                                continue;
                            }

                            // Only pellets that have not expired sink and attract fish.
                            // moveFishToFood starts its own thread, which waits until this thread
                            // releases the lock.
                            moveFoodItemDown(gr);
                            moveFishToFood(gr);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Places up to range fungus patches on random free cells of the 15 by 10 grid. The row index
     * sets y and the column index sets x, each times 32, so patches can sit at x 0 to 288 and y 0
     * to 448. A cell is marked before the on-screen test, so a rejected cell is never tried again,
     * and the inner loop keeps drawing cells until one is accepted.
     */
    private void showUlliOnScreen(int range) {
        Random randGenerator = new Random();
        Graphic g = null;
        for (int i = 0; (i < range && fungusCounter < FUNGUS_MAX_POINTS); i++) {
            while (true) {
                int randomX = randGenerator.nextInt(15);
                int randomY = randGenerator.nextInt(10);
                if (fungusMatrix[randomX][randomY] != 1) {
                    fungusMatrix[randomX][randomY] = 1;
                    // nextInt(2) yields only 0 or 1, so g is always assigned before it is used.
                    int randomType = randGenerator.nextInt(2);
                    switch (randomType) {
                        case 0:
                            g = new Graphic(fungusType1);
                            break;
                        case 1:
                            g = new Graphic(fungusType2);
                            break;
                        default:
                            break;
                    }
                    g.setDefaultBitMap(g.getBitmap());
                    g.getCoordinates().setX(randomY * 32);
                    g.getCoordinates().setY(randomX * 32);
                    g.getSpeed().setX(0);
                    g.getSpeed().setY(0);

                    Coordinates cords = g.getCoordinates();
                    // The bounds test is inclusive, so a patch whose corner lies exactly on the
                    // view's width or height is kept.
                    if (cords.getX() >= 0 && cords.getX() <= this.getWidth()
                            && cords.getY() >= 0 && cords.getY() <= this.getHeight()) {
                        _fungus.add(g);
                        break;
                    }
                }
            }
        }
    }

    /**
     * For every live swimming fish that holds this pellet id, clears the claim and lets the fish
     * roam again; dead fish and fish holding another id are left as they are.
     */
    private void removeTheFoodReferenceID(int foodRefID) {
        for (Graphic fishGraphic : _graphics) {
            if (fishGraphic.getCategory() == 4) {//forSwimming
                if (!fishGraphic.isDead()) {
                    if (fishGraphic.getFoodRefID() == foodRefID) {
                        fishGraphic.setFoodRefID(0);
                        fishGraphic.setStop(false);
                    }
                }
            }
        }
    }

    /**
     * Sinks a pellet by FOOD_DROP_SPEED until its y reaches the panel height minus the stop
     * distance stored in its direction field, and a stopped pellet stays stopped. With a height of
     * 800 and a stop distance of 100, it sinks until y is 700.
     */
    private void moveFoodItemDown(Graphic gr) {
        float Y = gr.getCoordinates().getY();
        if (gr.isStop()) {
            gr.setStop(true);
        } else {
            if (Y < getHeight() - gr.getDirection()) {
                gr.getCoordinates().setY(Y + FOOD_DROP_SPEED);
                gr.setStop(false);
            } else {
                gr.setStop(true);
            }
        }
    }

    /**
     * Runs on its own thread for each pellet on each step. Every live, hungry swimmer stops
     * roaming and claims this pellet if it holds none, and the first fish that touches the pellet
     * eats it. Fish that hold this pellet's id are moved 2 pixels sideways by the sign of
     * compareTo and 2 pixels toward the pellet's y.
     */
    private void moveFishToFood(final Graphic foodItemGraphic) {

        new Thread() {
            @Override
            public void run() {
                synchronized (getHolder()) {
                    // the food may have been eaten or expired since this thread was started
                    if (!_foodItems.contains(foodItemGraphic))
                        return;
                    // After a removal the break ends this loop at once, so it does not go on past
                    // removedHungryState taking the fish out of _graphics.
                    for (Graphic fishGraphic : _graphics) {
                        if (fishGraphic.getCategory() == 4)//forSwimming
                        {
                            //only a hungry fish swims towards the food
                            if (fishGraphic.isHungry()) {
                                if (!fishGraphic.isDead()) {
                                    // Stopped fish are skipped by the random movement in
                                    // updatePhysics.
                                    fishGraphic.setStop(true);

                                    if (fishGraphic.getFoodRefID() == 0) {
                                        fishGraphic.setFoodRefID(foodItemGraphic.getFoodRefID());
                                    }

                                    // Collision is tested for every hungry fish, including one
                                    // that claimed a different pellet.
                                    if (foodItemGraphic.isCollisionDetected(fishGraphic, FriendPanel.this)) {
                                        removeTheFoodReferenceID(foodItemGraphic.getFoodRefID());
                                        removedHungryState(fishGraphic);
                                        _foodItems.remove(foodItemGraphic);
                                        foodCounter--;
                                        break;
                                    }

                                    if (foodItemGraphic.getFoodRefID() == fishGraphic.getFoodRefID()) {
                                        // A positive result moves the fish left and turns it left,
                                        // a negative one moves it right, and zero moves it only
                                        // vertically.
                                        float comparedData = fishGraphic.compareTo(foodItemGraphic);
                                        if (comparedData > 0) {
                                            fishGraphic.getCoordinates().setX(fishGraphic.getCoordinates()
                                                    .getX() - FISH_SPEED_FOR_FOOD);
                                            fishGraphic.flipStrip(0);
                                            fishGraphic.flipBitmap(0);
                                            updateFishLineForFood(fishGraphic, foodItemGraphic);

                                            // updatePhysics does not move a stopped fish, so these
                                            // speeds take effect only after
                                            // removeTheFoodReferenceID clears the stop, for
                                            // example when the pellet expires.
                                            fishGraphic.getSpeed().setX(FISH_SPEED_FOR_FOOD);
                                            fishGraphic.getSpeed().setY(FISH_SPEED_FOR_FOOD);
                                        } else if (comparedData < 0) {
                                            fishGraphic.getCoordinates().setX(fishGraphic.getCoordinates()
                                                    .getX() + FISH_SPEED_FOR_FOOD);
                                            fishGraphic.flipStrip(1);
                                            fishGraphic.flipBitmap(1);
                                            updateFishLineForFood(fishGraphic, foodItemGraphic);
                                            fishGraphic.getSpeed().setX(FISH_SPEED_FOR_FOOD);
                                            fishGraphic.getSpeed().setY(FISH_SPEED_FOR_FOOD);
                                        } else if (comparedData == 0) {
                                            //in same line. so just Y is move.
                                            updateFishLineForFood(fishGraphic, foodItemGraphic);
                                            fishGraphic.getSpeed().setY(FISH_SPEED_FOR_FOOD);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }.start();


    }

    /**
     * Steps the fish 2 pixels toward the pellet's y, and equal values leave it in place; a fish at
     * y 100 chasing a pellet at 105 moves to 102.
     */
    private void updateFishLineForFood(Graphic fishGraphic, Graphic foodGraphic) {
        if (fishGraphic.getCoordinates().getY() < foodGraphic.getCoordinates().getY()) {
            fishGraphic.getCoordinates().setY(fishGraphic.getCoordinates().getY() + FISH_SPEED_FOR_FOOD);
        } else if (fishGraphic.getCoordinates().getY() > foodGraphic.getCoordinates().getY()) {
            fishGraphic.getCoordinates().setY(fishGraphic.getCoordinates().getY() - FISH_SPEED_FOR_FOOD);
        }
    }

    /**
     * Takes the fed fish out of the list and passes the id found by getFishID, with the fish's
     * current position, to FriendTank.showFishInTank, then lowers the hungry count. Java monitors
     * are reentrant, so this nested lock on the holder does not block when called from
     * moveFishToFood.
     */
    private void removedHungryState(Graphic fishGraphic) {
        synchronized (getHolder()) {
            _graphics.remove(fishGraphic);
        }

        Coordinates cords = fishGraphic.getCoordinates();
        ((FriendTank) contxt).showFishInTank(((FriendTank)
                contxt).getFishID(fishGraphic.getSerialId()), cords.getX(), cords.getY());
        hungryFishCounter--;

        // When no hungry fish remain, the activity is sent FOOD_TYPE as the completed help status.
        if (hungryFishCounter <= 0) {
            ((FriendTank) contxt).showFriendHelpStatus(((FriendTank) contxt).FOOD_TYPE);
        }

    }

    /**
     * Paints from back to front: background, gravel, back decor, buttons, pellets, fish, front
     * decor and then fungus.
     */
    @Override
    public void onDraw(Canvas canvas) {

        // The background is scaled to the canvas once and cached; setFriendTankAssets and
        // clearPanel null the cache to force a new scale.
        if (panelBackground == null) {
            panelBackground = Bitmap.createScaledBitmap(PanelBackground.getBitmap(),
                    canvas.getWidth(), canvas.getHeight(), true);
        }
        canvas.drawBitmap(panelBackground, 0, 0, null);

        if (PanelGravel != null) {
            Coordinates cord = PanelGravel.getCoordinates();
            // Gravel fills the canvas width and 37% of the background height, drawn from 63% of
            // the height downward; for an 800 pixel background that is a 296 pixel band starting
            // at y 504.
            if (btmpGravel == null) {
                btmpGravel = Bitmap.createScaledBitmap(PanelGravel.getBitmap(),
                        canvas.getWidth(), (int) (panelBackground.getHeight() * 0.37), true);
            }
            canvas.drawBitmap(btmpGravel, cord.getX(), (float) (panelBackground.getHeight() * 0.63), null);
        }

        // This local time, separate from the field, is passed to each animated fish's Update.
        long time = System.currentTimeMillis();
        Bitmap bitmap;
        Coordinates cords;
        for (Graphic gr : _itemsBack) {
            bitmap = gr.getBitmap();
            cords = gr.getCoordinates();
            // Back decor is scaled to half size again on every frame, which matches the halved
            // height that updatePhysics uses.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2,
                    bitmap.getHeight() / 2, true);
            canvas.drawBitmap(bitmap, cords.getX(), cords.getY(), null);
        }

        for (Graphic gr : _buttons) {
            bitmap = gr.getBitmap();
            cords = gr.getCoordinates();
            canvas.drawBitmap(bitmap, cords.getX(), cords.getY(), null);
        }
        for (int i = 0; i < _foodItems.size(); i++) {
            // Pellets draw their default bitmap.
            bitmap = _foodItems.get(i).getDefaultBitMap();
            cords = _foodItems.get(i).getCoordinates();
            canvas.drawBitmap(bitmap, cords.getX(), cords.getY(), null);
        }

        for (Graphic gr : _graphics) {
            if (gr.isAnimating()) {
                gr.Update(time);
                cords = gr.getCoordinates();
                gr.draw(canvas, cords);
            } else {
                bitmap = gr.getBitmap();
                cords = gr.getCoordinates();
                // A static fish gets at most one clamp per frame because of the else-if chain: top
                // first, then left, then bottom.
                if (cords.getY() < 0) {
                    cords.setY(0);
                } else if (cords.getX() < 0) {
                    cords.setX(0);
                } else if (getHeight() - cords.getY() < bitmap.getHeight()) {
                    cords.setY(getHeight() - bitmap.getHeight());
                }
                canvas.drawBitmap(bitmap, cords.getX(), cords.getY(), null);
            }
        }

        for (Graphic gr : _itemsFront) {
            bitmap = gr.getBitmap();
            cords = gr.getCoordinates();
            canvas.drawBitmap(bitmap, cords.getX(), cords.getY(), null);
        }

        // With no fungus the method ends here, since the patches are the last layer.
        if (_fungus == null || _fungus.isEmpty()) {
            return;
        }

        for (Graphic g : _fungus) {
            canvas.drawBitmap(g.getBitmap(), g.getCoordinates().getX(),
                    g.getCoordinates().getY(), null);
        }
    }

    /**
     * Size changes are not handled, so the resting lines and scaled bitmaps keep the values
     * computed before.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }


    /* (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        // A new surface starts a fresh visit, and only the Tanks button sets this flag again.
        isVisitOtherTanks = false;
        // A thread that was never started or has finished is replaced, so the start call below
        // runs on a fresh thread; restarting a used Thread would throw.
        if (!_thread.isAlive()) {
            _thread = new ViewFriendsTankThread(this);
        }

        //Resting line for front items at 90% and back items at 70% of the panel height
        itemsFrontHeight = getHeight() - getHeight() * 0.1f + 1;
        // The lines sit at 90% and 70% of the height plus 1; for an 800 pixel view the front line
        // is 721 and the back line is 561.
        itemsBackHeight = getHeight() - getHeight() * 0.3f + 1;

        // The running flag is set before start so the loop sees it from its first check.
        _thread.setRunning(true);
        _thread.start();
    }

    /* (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        // Keeps calling join until the loop thread ends, ignoring interrupts, so panel state is
        // cleared only after that thread has finished.
        boolean retry = true;
        _thread.setRunning(false);

        while (retry) {
            try {
                _thread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }

        // Going to other tanks keeps the panel contents; any other destroy wipes them.
        if (!isVisitOtherTanks) {
            clearPanel();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean retVal = false;
        boolean isButton = false;
        touchedGraphic = null;

        // Buttons are hit tested first, so a tap on a button is never taken as a feed or a scrub.
        for (int i = 0; i < _buttons.size(); i++) {
            if (isCollide((int) event.getX(), (int) event.getY(), _buttons.get(i))) {
                touchedGraphic = _buttons.get(i);
                isButton = true;
                break;
            }
        }

        // In feed mode a tap drops a pellet at the tap's x at the top of the tank. Returning false
        // means Android sends no further events of that gesture, so each tap drops a single
        // pellet.
        if (!isButton && isFeeding) {
            if (foodCounter < MAX_FOOD_ITEMS) {
                dropFoodItemInTank(event.getX(), 0);
            }
            retVal = false;
        } else if (isCleaning && !isButton) {
            // The touch point is copied into fields that the scrub thread reads.
            touchX = event.getX();
            touchY = event.getY();

            if (_fungus != null && !_fungus.isEmpty()) {
                new Thread() {
                    @Override
                    public void run() {
                        ArrayList<Graphic> removeableList = new ArrayList<Graphic>();
                        synchronized (getHolder()) {
                            // Each touch event removes at most one patch. Because this branch
                            // returns true, move events keep arriving, so dragging scrubs one
                            // patch after another.
                            for (Graphic g : _fungus) {
                                if (isCollide((int) touchX, (int) touchY, g)) {
                                    removeableList.add(g);
                                    fungusCounter--;

                                    CoreConstants.USERINFO.isSoundOn();
                                    break;
                                }
                            }
                            if (!removeableList.isEmpty()) {
                                _fungus.removeAll(removeableList);
                            }

                            // The award is given once per visit: isCleanningRequired is checked
                            // and cleared under the lock, and the friend's offline time is reset
                            // to 0.
                            if (_fungus.isEmpty() && isCleaning && isCleanningRequired) {
                                isCleanningRequired = false;

                                CoreConstants.FRIENDTANKINFO.setOfflineTime(0);
                                try {
                                    giveHelpFrndCleanPoints();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }.start();
            }

            retVal = true;
        } else {
            // Other touches act only on a button, and only on ACTION_DOWN when the button's
            // category is 5.
            synchronized (getHolder()) {
                if (touchedGraphic != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (touchedGraphic.getCategory() == 5) {
                            responceToButtonClick(touchedGraphic);
                        }
                        retVal = true;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        retVal = false;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        retVal = false;
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Calls the server on a new thread. On "success" it adds 10 experience and recomputes the
     * level from the new total; otherwise it picks the failure message. Either way, the message is
     * shown as a toast.
     */
    private void giveHelpFrndCleanPoints() {
        new Thread() {
            @Override
            public void run() {
                String status = CoreConstants.FRIENDTANKINFO.doServerCallAwardHelpPoints(HELP_TYPE);
                if (status.equals("success")) {
                    // messageId is a field, so the posted runnable reads whatever value was last
                    // written.
                    messageId = R.string.msg_help_award;
                    CoreConstants.USERINFO.setExpereince(CoreConstants.USERINFO
                            .getExpereince() + HELP_FRIEND_XP_CLEAN_POINTS);
                    CoreConstants.USERINFO.setLevel(Methods.getUserLevel(CoreConstants.USERINFO
                            .getExpereince()));
                } else {
                    messageId = R.string.msg_help_failure;
                }

                // The toast is posted to UI_HANDLER rather than shown from this worker thread.
                UI_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(contxt, contxt.getString(messageId),
                                Toast.LENGTH_SHORT).show();

                    }
                });
            }
        }.start();

    }

    /**
     * Creates a pellet at (xPos, yPos) with a new reference id, a timestamp and a random stop
     * distance, and counts it in foodCounter.
     */
    private void dropFoodItemInTank(float xPos, float yPos) {
        foodCounter++;
        Graphic food = new Graphic(BitmapFactory.decodeResource(getResources(),
                R.drawable.img_food));

        food.setDefaultBitMap(food.getBitmap());
        food.setCategory(6);

        // Names use the live pellet count, so names can repeat after pellets are eaten or expire.
        food.setName("feedCane" + foodCounter);

        // Ids go up by 10, and the counter wraps once 1000 has been handed out: 990 gives 1000,
        // and the next pellet gets 10. Id 0 is never given to a pellet, so it stays free as a
        // fish's "no pellet" value.
        foodID = foodID + 10;
        food.setFoodRefID(foodID);
        if (foodID >= 1000) {
            foodID = 0;
        }

        food.getCoordinates().setX(xPos);
        food.getCoordinates().setY(yPos);

        // A negative vertical speed is stored, but sinking is done by moveFoodItemDown, which
        // changes the coordinates directly.
        food.getSpeed().setY(-FOOD_DROP_SPEED);

        //When the food created. Set the time.
        food.setActiveTime(System.currentTimeMillis());

        //distance above the panel bottom at which the food stops sinking
        Random rand = new Random();
        // The stop distance ranges from 30 to 129 pixels above the bottom and is kept in the
        // direction field, which moveFoodItemDown reads.
        int stopDistance = rand.nextInt(100) + 30;
        food.setDirection(stopDistance);

        _foodItems.add(food);

    }

    /**
     * Looks up an image blob by the hex form of id and returns null when there is none. The
     * database is closed in finally on every path, including the early null return and exceptions.
     */
    private Bitmap getAmbianceImage(int id) throws IOException, Exception {
        DatabaseHelper databaseHelper = new DatabaseHelper(contxt);
        try {
            databaseHelper.createDataBase();
            databaseHelper.openDataBase();

            String hexId = EncrypterDecrypter.getHexId(id);
            byte[] imgBlob = databaseHelper.getAmbianceImage(hexId);
            if (imgBlob == null) {
                return null;
            }
            return databaseHelper.convertBlobToBitmap(imgBlob);
        } finally {
            databaseHelper.close();
        }
    }

    /**
     * Tests an inclusive bounding box of the graphic's full bitmap at its coordinates; a 32 by 32
     * patch at (64, 96) matches x 64 to 96 and y 96 to 128.
     */
    private boolean isCollide(int x, int y, Graphic graphic) {
        boolean flag = false;

        int width = graphic.getBitmap().getWidth();
        int height = graphic.getBitmap().getHeight();

        float left = graphic.getCoordinates().getX();
        float right = left + width;
        float top = graphic.getCoordinates().getY();
        float bottom = top + height;

        if (x >= left && x <= right) {
            if (y >= top && y <= bottom) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * selectionOff runs first, so choosing one mode turns the other one off.
     */
    private void responceToButtonClick(Graphic buttonGraphic) {

        String name = buttonGraphic.getName();
        selectionOff(name);

        // Home finishes FriendTank, which ends the visit.
        if (name.equals("btnHome")) {
            touchedGraphic = null;
            ((FriendTank) contxt).finish();
        } else if (name.equals("btnFeed") && !isCleaning) {
            // selectionOff has already cleared cleaning, so pressing Feed while cleaning switches
            // straight to feeding, and pressing it again turns feeding off.
            isFeeding = !isFeeding;

            buttonGraphic.setBitmap(isFeeding ?
                    buttonGraphic.getSelectedBitmap() : buttonGraphic.getDefaultBitMap());
            buttonGraphic.setSelected(isFeeding);

        } else if (name.equals("btnClean") && !isFeeding) {
            isCleaning = !isCleaning;

            buttonGraphic.setBitmap(isCleaning ?
                    buttonGraphic.getSelectedBitmap() : buttonGraphic.getDefaultBitMap());
            buttonGraphic.setSelected(isCleaning);
        } else if (name.equals("btnTanks") && !isCleaning && !isFeeding) {
            // Both modes are already off at this point, so this branch runs whenever Tanks is
            // pressed.
            isVisitOtherTanks = true;
            touchedGraphic = null;
            ((FriendTank) contxt).startFriendTanks();
        }
    }

    /**
     * Turns off the feed and clean modes and resets their button images, except the mode that
     * belongs to the pressed button; the selected flag on those buttons is left unchanged.
     */
    private void selectionOff(String name) {
        for (Graphic buttonGraphic : _buttons) {
            if (!name.equals("btnFeed") && buttonGraphic.getName().equals("btnFeed")) {
                isFeeding = false;
                buttonGraphic.setBitmap(isFeeding ?
                        buttonGraphic.getSelectedBitmap() : buttonGraphic.getDefaultBitMap());
                continue;
            }
            if (!name.equals("btnClean") && buttonGraphic.getName().equals("btnClean")) {
                isCleaning = false;
                buttonGraphic.setBitmap(isCleaning ?
                        buttonGraphic.getSelectedBitmap() : buttonGraphic.getDefaultBitMap());
            }
        }
    }

    /**
     * Decodes a drawable with the shared options: no dithering, purgeable and input-shareable
     * pixels, and a new 32 KB temporary buffer on every call.
     */
    private Bitmap setBitmapProperties(int bitmap) {
        options.inDither = false; // No Dithering
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[32 * 1024];
        return BitmapFactory.decodeResource(getResources(), bitmap, options);
    }

    /**
     * Returns the panel to its empty state: counters, modes, cached and source images, and every
     * list. onDraw reads PanelBackground's bitmap, so setFriendTankAssets has to run before the
     * next draw.
     */
    public void clearPanel() {

        // A fresh grid frees every fungus cell for the next visit.
        fungusMatrix = new int[15][10];
        fungusCounter = 0;
        no_of_deadFish = 0;
        foodCounter = 0;
        foodID = 0;
        messageId = 0;
        hungryFishCounter = 0;

        isFeeding = false;
        isCleaning = false;
        isCleanningRequired = false;
        isUlliExist = false;
        isVisitOtherTanks = false;


        touchedGraphic = null;
        _currentGraphic = null;
        btmpGravel = null;
        PanelBackground = null;
        panelBackground = null;
        PanelGravel = null;

        _graphics.clear();
        _itemsFront.clear();
        _itemsBack.clear();
        _buttons.clear();
        _fungus.clear();
        _foodItems.clear();
    }

    /**
     * Reloads the background and gravel the way the constructor does, then drops both scaled
     * caches so onDraw scales the new images. With a gravel id of 0 or no gravel blob, the
     * previous PanelGravel is kept.
     */
    public void setFriendTankAssets(int bgId, int gravelId) {
        Bitmap bmpImgAmbiance;
        try {

            PanelBackground = new Graphic(getAmbianceImage(bgId));
            {
                PanelBackground.setId(bgId);
            }
            PanelBackground.setCategory(10);
            PanelBackground.setType("BACKGROUNDS");
            if (PanelBackground.getBitmap() == null) {
                PanelBackground.setBitmap(setBitmapProperties(R.drawable.bg_default_tank_new));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (gravelId != 0) {
            try {

                bmpImgAmbiance = getAmbianceImage(gravelId);
                if (bmpImgAmbiance != null) {
                    PanelGravel = new Graphic(bmpImgAmbiance);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        panelBackground = null;
        btmpGravel = null;

    }
}
