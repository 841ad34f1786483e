/*
 * Holds one on-screen sprite: a still bitmap, a position and speed, and an animation strip whose
 * frames are stacked top to bottom. applyAnimation must run before Update or draw, since it
 * creates the source rectangle and sets the frame size and count through initialise. On each tick,
 * Update picks a frame by moving that rectangle down the strip, and draw copies the frame to the
 * given position. Collision tests build edge values from each graphic's default bitmap and
 * position. The inner Coordinates and Speed belong to one graphic, and Coordinates uses that
 * graphic's _bitmap for centre-based positions.
 */
package com.zenlenix.fishes.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.SurfaceView;

public class Graphic {

	private Bitmap _bitmap=null;
	private Bitmap defaultBitmap;
	private Bitmap defaultStripBitmap;
	private Coordinates _coordinates;
	private Speed _speed;
	private String _type;
	private int _flipDirection=1;
	/**
	 * Direction mAnimation currently faces; flipStrip and flipStripForViewTank compare against it,
	 * so the strip is mirrored only when the direction actually changes.
	 */
	private int _flipStripDirection=1;
	private boolean isSelected;
	private int _direction;
	private boolean isDead;
	private int category;
	private int id;
	private String name;
	private Bitmap selectedBitmap;
	private int gender;
	private int postion;
	private int serialId;
	private boolean isStop;
	private long activeTime;
	public boolean isMoving;
    private boolean animating;
    /**
     * Strip of frames stacked vertically, each mSpriteHeight tall; draw reads the current frame
     * from it.
     */
    private Bitmap mAnimation;
    /**
     * Source rectangle inside mAnimation for the current frame; it stays null until applyAnimation
     * creates it.
     */
    private Rect mSRectangle;
    private int mFrameInterval;			//how fast our animation is
    private int mCurrentFrame;	//show whats the current image
    private long mFrameTimer;	//timer to switch images
    private int mSpriteHeight;	//the size of our sprite
    private int mSpriteWidth;
    private int mNoOfFrames;	//the number of frames in our animation
	private int foodRefID;
	private int stage;
	public boolean isHungry;
	
	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getSerialId() {
		return serialId;
	}

	public void setSerialId(int serialId) {
		this.serialId = serialId;
	}
	public void setStage(int stage) {
		this.stage=stage;
	}
	public int getFoodRefID() {
		return foodRefID;
	}

	public void setFoodRefID(int foodRefID) {
		this.foodRefID = foodRefID;
	}
	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	public long getActiveTime() {
		return activeTime;
	}

	public void setActiveTime(long activeTime) {
		this.activeTime = activeTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Coordinates and Speed are inner instances tied to this graphic, so their touched positions
	 * use this graphic's _bitmap.
	 */
	public Graphic(Bitmap bitmap) {
		_bitmap = bitmap;
		_flipDirection = 1;
		_flipStripDirection= 1;

		_coordinates = new Coordinates();
		_speed = new Speed();
	}

	/**
	 * Resets to frame 0 with a zero timer, so the first Update whose GameTime exceeds the interval
	 * moves to frame 1. The fixed rate 2 passed to initialise gives a 250 ms frame interval.
	 */
	public void applyAnimation(Bitmap stripBitmap, float x,float y, int Width, int Height, int theFrameCount){

        mSRectangle = new Rect(0, 0, 0,0);
        mFrameTimer = 0;
        mCurrentFrame = 0;
        _coordinates.setX(x);
        _coordinates.setY(y);
        animating = true;
        initialise(stripBitmap,Width,Height,2,theFrameCount);
	}
	
	public boolean isAnimating(){
		return animating;
	}
    public void setHungry(boolean isHugry) {
    	isHungry = isHugry;
    }

    public boolean isHungry() {
        return isHungry;
    }
    
    /**
     * mSRectangle must already exist, and applyAnimation creates it first. The interval is 500
     * divided by theFPS in integer math, so 2 gives 250 ms and 3 gives 166 ms; a theFPS of 0
     * throws ArithmeticException.
     */
    public void initialise(Bitmap stripBitmap, int Width, int Height, int theFPS, int theFrameCount){
        //set which bitmap on our sprite sheet
    	this.mAnimation=stripBitmap;
        mSpriteHeight = Height;
        mSpriteWidth = Width;
        mSRectangle.top = 0;
        mSRectangle.bottom = mSpriteHeight;
        mSRectangle.left = 0;
        mSRectangle.right = mSpriteWidth;
        mFrameInterval = 500/theFPS;
        mNoOfFrames = theFrameCount;
    }
    
    public void setDefaultBitMap(Bitmap bitmap){
        this.defaultBitmap=bitmap;
    }
    public Bitmap getDefaultBitMap(){
    	return defaultBitmap;
    }
    public void setDefaultStripBitmap(Bitmap bm){
    	this.defaultStripBitmap=bm;
    }
    public void setAnimatingStrip(Bitmap animatingStrip){
    	this.mAnimation=animatingStrip;
    }
    public void stopAnimation(){
    	animating=false;
    }
    /**
     * Moves forward at most one frame per call, and only when more than mFrameInterval ms have passed since
     * the last switch. It wraps to 0 at mNoOfFrames, so 4 frames cycle 0, 1, 2, 3, 0.
     */
    public void Update(long GameTime){
        if(GameTime > mFrameTimer + mFrameInterval){
            mFrameTimer = GameTime;
            mCurrentFrame += 1;
            if(mCurrentFrame >= mNoOfFrames){
                mCurrentFrame = 0;
            }
        }
        //define the rectangle to cut out sprite
        mSRectangle.top = mCurrentFrame * mSpriteHeight;
        // The top edge is the frame index times the sprite height, so frame 2 of 40-pixel frames
        // covers rows 80 to 120 of the strip.
        mSRectangle.bottom = mSRectangle.top + mSpriteHeight;
    }
    
    public void draw(Canvas canvas,Coordinates coords) {
     // The destination has the sprite's own size, placed at coords, so the frame is drawn
     // unscaled.
     Rect dest = new Rect((int)coords.getX(), (int)coords.getY(),
							(int)(coords.getX() + mSpriteWidth),
							(int)(coords.getY() + mSpriteHeight));

          canvas.drawBitmap(mAnimation,mSRectangle, dest, null);
        
    }
	public void setBitmap(Bitmap bitmap) {
		_bitmap = bitmap;
	}
	
	public Bitmap getBitmap() {
		return _bitmap;
	}

	public Speed getSpeed() {
		return _speed;
	}

	public Coordinates getCoordinates() {
		return _coordinates;
	}

	public void setType(String type) {
		_type = type;
	}
	
	public String getType() {
		return _type;
	}

	/**
	 * Only records the direction; neither _bitmap nor the strip is changed here.
	 */
	public void flipBitmap(int flipDirection) {
		if(_flipDirection != flipDirection) {
	            _flipDirection = flipDirection;
	    }
	}
	
	/**
	 * Mirrors the whole strip left to right when the requested direction differs from the current
	 * one and the graphic isn't dead. Any exception, such as a null strip, is printed and the old
	 * strip is kept.
	 */
	public void flipStripForViewTank(int flipDirection){
		try {
			if(_flipStripDirection != flipDirection && !isDead()) {
		            Bitmap sprite = mAnimation;
		            Matrix aMatrix = new Matrix();
		            // Mirroring each row keeps vertically stacked frames in the same order, so the
		            // frame offsets from Update still line up.
		            aMatrix.preScale(-1, 1);
		            mAnimation = Bitmap.createBitmap(sprite, 0, 0, sprite.getWidth(), sprite.getHeight(), aMatrix, false);
		            _flipStripDirection = flipDirection;
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}
	/**
	 * Works the same as flipStripForViewTank: repeating the same direction flips nothing, and the
	 * opposite direction flips the strip back.
	 */
	public void flipStrip(int flipDirection) {
		try {
			if(_flipStripDirection != flipDirection && !isDead()) {
		            Bitmap sprite = mAnimation;
		            Matrix aMatrix = new Matrix();
		            aMatrix.preScale(-1, 1);
		            mAnimation = Bitmap.createBitmap(sprite, 0, 0, sprite.getWidth(), sprite.getHeight(), aMatrix, false);
		            
		            _flipStripDirection = flipDirection;
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**Rotates the animation strip
     * @param degrees
     * @param animateScript
     * @param x
     * @param y
     */
    public void rotateFish(int degrees ,Bitmap animateScript, float x, float y) {
    	// Rotates about the pivot (x, y), and the result replaces mAnimation; the frame size
    	// fields keep the values initialise set.
    	Matrix aMatrix = new Matrix();
    	aMatrix.preRotate(degrees,x,y);
    	mAnimation = Bitmap.createBitmap(animateScript, 0 , 0 , animateScript.getWidth(), animateScript.getHeight(), aMatrix, false );
    }
	
    /**
     * to scale bitmap
     * @param bitmap
     * @param x
     * @param y
     * @return
     */
    public Bitmap setScale(Bitmap bitmap,int x,int y){
		// Returns the bitmap scaled to x by y with filtering, without storing it on this graphic.
		return Bitmap.createScaledBitmap(bitmap, x, y, true);
    }
	public void setDirection(int _direction) {
		this._direction = _direction;
	}

	public int getDirection() {
		return _direction;
	}

	public void setSelectedBitmap(Bitmap selectedBitmap) {
		this.selectedBitmap = selectedBitmap;
	}

	public Bitmap getSelectedBitmap() {
		return selectedBitmap;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setDead(boolean isDead){
		this.isDead = isDead;
	}
	
	public boolean isDead(){
		return isDead;
	}

	/**
	 * Every branch yields this x minus the other x, so 30 against 50 gives -20 and equal x gives
	 * 0; y is ignored.
	 */
	public float compareTo(Graphic graphic){
		float distance = 0;
		if(graphic.getCoordinates().getX()==getCoordinates().getX()  ){
			distance=0;
		}else if(graphic.getCoordinates().getX()<getCoordinates().getX()){
			distance=getCoordinates().getX()-graphic.getCoordinates().getX();
		}else if(graphic.getCoordinates().getX()>getCoordinates().getX()){
			distance=getCoordinates().getX()-graphic.getCoordinates().getX();
		}
		return distance;
	}
	
	public boolean isCollisionDetected(Graphic aFish,SurfaceView p){
		boolean collision=false;
		int collisionCheckCounter=0;
		int[] xCoords =getCoordinates(aFish,p,1);
		int[] thisXCoords =getCoordinates(this,p,1);
		int[] yCoords=getCoordinates(aFish,p,0);
		int[] thisYCoords=getCoordinates(this,p,0);

		// Each branch tests whether one of aFish's left or right x values lies inside this
		// graphic's x span, because thisXCoords[0] and [1] are the left edge and [2] and [3] the
		// right edge. The first hit adds 1. For example, if this spans 100 to 160 and aFish spans
		// 150 to 210, then 150 matches.
		if (checkCoordinateMatch(xCoords[0], thisXCoords[0], thisXCoords[2])) {
			collisionCheckCounter++;
		}
		else if (checkCoordinateMatch(xCoords[0], thisXCoords[1], thisXCoords[3])) {
			collisionCheckCounter++;
		} else if (checkCoordinateMatch(xCoords[1], thisXCoords[0], thisXCoords[2])) {
			collisionCheckCounter++;
		} else if (checkCoordinateMatch(xCoords[1], thisXCoords[1], thisXCoords[3])) {
			collisionCheckCounter++;
		} else if (checkCoordinateMatch(xCoords[2], thisXCoords[0], thisXCoords[2])) {
			collisionCheckCounter++;
		} else if (checkCoordinateMatch(xCoords[2], thisXCoords[1], thisXCoords[3])) {
			collisionCheckCounter++;
		} else if (checkCoordinateMatch(xCoords[3], thisXCoords[0], thisXCoords[2])) {
			collisionCheckCounter++;
		}else if (checkCoordinateMatch(xCoords[3], thisXCoords[1], thisXCoords[3])) {
			collisionCheckCounter++;
		}

		// y is tested only after an x hit, and in the same way, against this graphic's top and
		// bottom. The counter reaches 2 only when both axes match. Only aFish's edges are tested
		// against this graphic's span.
		if(collisionCheckCounter > 0){
			
			    if(checkCoordinateMatch(yCoords[0], thisYCoords[0], thisYCoords[1])){
			    	collisionCheckCounter++;
			    }else if(checkCoordinateMatch(yCoords[0], thisYCoords[2], thisYCoords[3])){
			    	collisionCheckCounter++;
			    }else if(checkCoordinateMatch(yCoords[1], thisYCoords[0], thisYCoords[1])){
			    	collisionCheckCounter++;
			    }else if(checkCoordinateMatch(yCoords[1], thisYCoords[2], thisYCoords[3])){
			    	collisionCheckCounter++;
			    }else if(checkCoordinateMatch(yCoords[2], thisYCoords[0], thisYCoords[1])){
			    	collisionCheckCounter++;
			    }else if(checkCoordinateMatch(yCoords[2], thisYCoords[2], thisYCoords[3])){
			    	collisionCheckCounter++;
			    }else if(checkCoordinateMatch(yCoords[3], thisYCoords[0], thisYCoords[1])){
			    	collisionCheckCounter++;
			    }else if(checkCoordinateMatch(yCoords[3], thisYCoords[2], thisYCoords[3])){
			    	collisionCheckCounter++;
			    }
		}
		
		if(collisionCheckCounter == 2)
			collision =true;
		
		return  collision;
	}
	
	/**
	 * The range is inclusive, so touching edges count: 160 against 100 to 160 matches.
	 */
	private boolean checkCoordinateMatch(int x, int val1, int val2){
		return x >= val1 && x <= val2;
	}
	
	
	/**
	 * Returns the corners top left, bottom left, top right and bottom right on one axis, where
	 * xORy 1 means x and anything else means y. For example, start 10, w 60 and h 40 give
	 * {10, 10, 70, 70} on x and {10, 50, 10, 50} on y. The default bitmap must be set.
	 */
	private int[] getCoordinates(Graphic graphic,SurfaceView p,int xORy){
		int corners[]=new int[4];
		
		int startingPoint = 0;
		if(xORy==1){
			startingPoint =(int)graphic.getCoordinates().getX();
		}else{
			startingPoint =(int)graphic.getCoordinates().getY();
		}
		corners[0]=startingPoint; 
		int w;
		int h;
		Bitmap animStrip;
		// category 4 bitmaps hold four frames stacked vertically
		if(graphic.getCategory() == 4){
			animStrip = graphic.getDefaultBitMap();
			// For category 4, the y span is a quarter of the bitmap height, so a height of 160
			// gives 40.
			h = animStrip.getHeight()/4;
			w = animStrip.getWidth();
		}
		else{
			animStrip = graphic.getDefaultBitMap();
			h = animStrip.getHeight();
			w = animStrip.getWidth();
		}
		
		 w = animStrip.getWidth(); 
		// only the size along the asked axis counts
		if(xORy==1){
			h = 0;
		}else{
			w = 0;
		}
		corners[1]=startingPoint+h;
		corners[2]= startingPoint+w;
		corners[3]=startingPoint+h+w;
		return corners;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}

	public int getPostion() {
		return postion;
	}
	/**
	 * Holds the top-left position. The touched variants convert to and from the centre of the
	 * enclosing graphic's _bitmap, which must be set.
	 */
	public class Coordinates {
		
		private float _x=0;
		private float _y=0;
		
		public float getX() {
			return _x;
		}
		public float getTouchedX() {
			// Adds half the width in integer math, so x 10 with width 60 gives 40.
			return _x + (_bitmap.getWidth()/2);
		}
		public void setX(float value) {
			_x = value;
		}
		public void setTouchedX(float value) {
			// Inverse of getTouchedX: a touch at 40 with width 60 stores 10.
			_x = value - (_bitmap.getWidth()/2);
		}
		public float getY() {
			return _y;
		}
		public float getTouchedY() {
			return _y + (_bitmap.getHeight()/2);
		}
		public void setY(float value) {
			_y = value;
		}
		public void setTouchedY(float value) {
			_y = value - (_bitmap.getHeight()/2);
		}
		
		public String toString() {
			return "Coordinates: ("+_x+"/"+_y+")";
		}
	}
	
	/**
	 * Speed on each axis, which is 1 until set.
	 */
	public class Speed {
		private float _x=1;
		private float _y=1;

		public float getX() {
			return _x;
		}
		
		public void setX(float speed) {
			_x = speed;
		}
		public float getY() {
			return _y;
		}
		
		public void setY(float speed) {
			_y = speed;
		}

		public String toString() {
			return "Speed: x: "+_x+" | y: "+_y;
		}		
	}
	
}
