/*
 * Runs the main tank screen of the game. onCreate loads the home layout, puts a Panel in it and
 * fills the panel with fish, decor items, featured items and game buttons. All of these come from
 * static CoreConstants state: USERINFO, TANKINFO, the item lists, the bitmap caches and SYNCDATA.
 * After that, a background service and a five-minute timer keep ages and server sync going.
 * onActivityResult applies what other screens return, such as bought fish, placed items, sold or
 * revived fish and tank switches. The callResume flag records whether setup finished; on destroy,
 * releaseAppThread stops sound, the timer and the service, syncs, and writes the data files only
 * when that flag is still true.
 */
package com.zenlenix.fishes.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airpush.android.Airpush;
import com.flurry.android.FlurryAgent;
import com.melviren.rpg.bl.Sync;
import com.melviren.rpg.bo.FishInfo;
import com.melviren.rpg.bo.SubItemsInfo;
import com.melviren.rpg.bo.SyncInfo;
import com.melviren.rpg.exception.FishesException;
import com.melviren.rpg.utils.CoreConstants;
import com.tapjoy.TJFAppNotifoer;
import com.zenlenix.fishes.UI.UIManager;
import com.zenlenix.fishes.bl.DataReaderWriter;
import com.zenlenix.fishes.bl.Methods;
import com.zenlenix.fishes.dto.DatabaseHelper;
import com.zenlenix.fishes.news_n_msgs.ViewNewsnMessages;
import com.zenlenix.fishes.preferences.Constants;
import com.zenlenix.fishes.preferences.Settings;
import com.zenlenix.fishes.service.UpdateFishAge;
import com.zenlenix.fishes.util.DataBaseHelperUtil;
import com.zenlenix.fishes.util.Utils;
import com.zenlenix.fishland.lite.R;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * One onClick handles every registered view by comparing view ids, so any new clickable view needs
 * both a registration in setClickListener and a branch in onClick.
 */
public class Tank extends Activity implements View.OnClickListener {
	/**
	 * Both players are released and set to null in releaseAppThread, and MediaPlayer.create can
	 * return null, so every use checks for null first.
	 */
	private MediaPlayer backgroundSound;
	private MediaPlayer fishInsertSound;
	/**
	 * Created in onCreate only after setup has passed its early-return checks, so it stays null
	 * when onCreate quits early.
	 */
	Panel panel;
	/**
	 * isPaused, isStopped and avoidUIUpdation together decide whether the sync timer may post the
	 * sea-cash refresh to the main thread.
	 */
	private boolean isPaused = false;
	private boolean isStopped = false;
	private boolean avoidUIUpdation = false;
	int syncFlag;
	private Intent timeCounter;
	private Timer syncTimer = null;
	private DatabaseHelper dbHelper = null;
	private final Handler fishHandler = new Handler();
	private final Handler uiHandler = new Handler();
	private final Handler levelHandler = new Handler();
	private TextView tvLeaderBoard;
	/**
	 * Wall-clock time in milliseconds saved by onPause; 0 means no pause is waiting to be counted
	 * as sleep time in onResume.
	 */
	private long lastSleepTime = 0;
	/**
	 * Cleared whenever setup fails or fish images are missing; onResume then skips reloading user
	 * data and releaseAppThread skips writing the data files.
	 */
	private boolean callResume = true;
	/**
	 * Next drawing position for a dead fish; dead fish are laid out in rows that start here and
	 * wrap by DEAD_FISH_MARGIN.
	 */
	private int deadFishX = 50;
	private int deadFishY = 120;
	private final int DEAD_FISH_MARGIN = 60;
	private Random randomGenerator = new Random();

	/**
	 * Posted to fishHandler from the timer thread so the button text changes on the main thread;
	 * any failure, such as the view being gone, is ignored.
	 */
	final Runnable updateResults = new Runnable() {
		public void run() {
			try {
				final Button btnSeaCash = (Button) findViewById(R.id.btnDollar1);
				btnSeaCash.setText("" + CoreConstants.USERINFO.getSeaCash());
			} catch (Exception ex) {
			} // do nothing
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Any RuntimeException from building the layout or starting the ad library lands in
			// the catch below, which leaves panel null.
			setContentView(UIManager.getUserInterface().getHomeScreen());

			//initialize airpush ads
			new Airpush(getApplicationContext(), "YOUR_AIRPUSH_APP_ID", "YOUR_AIRPUSH_API_KEY");
		} catch (RuntimeException re) {
			re.printStackTrace();
			callResume = false;
			// The dialog is posted, so it appears after onCreate returns; its OK button is the
			// only path that finishes the activity.
			uiHandler.post(new Runnable() {
				public void run() {
					AlertDialog.Builder dialog = new AlertDialog.Builder(Tank.this)
							.setTitle(R.string.dialog_title)

							.setMessage(R.string.msg_tank_crash).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									finish();
								}
							});
					dialog.show();
				}
			});
			return;

		} // end of try
		// acquire wake lock
		if (CoreConstants.wakelock != null && (!CoreConstants.wakelock.isHeld())) {
			try {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				CoreConstants.wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Partial Wake Lock");
				CoreConstants.wakelock.acquire();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// The static flag is cleared before the notifier starts, so later creations of this
			// screen skip it unless something sets the flag again.
			if (CoreConstants.SHOW_FEATURED_APP) {
				CoreConstants.SHOW_FEATURED_APP = false;
				new TJFAppNotifoer(this).startNotification();
			}
		} catch (Exception ex) {
		} //do nothing

		try {
			// if user does not have sync_key
			if (CoreConstants.USERINFO.getSyncKey() == null
					|| CoreConstants.USERINFO.getSyncKey().equals("")) {
				// A user with a null or empty sync key gets a fresh one here; a failure is
				// reported as an out-of-memory dialog and stops setup.
				CoreConstants.USERINFO.setSyncKey(Utils.generateSyncKey());
			}
		} catch (Exception ex) {
			callResume = false;
			uiHandler.post(new Runnable() {
				public void run() {
					AlertDialog.Builder dialog = new AlertDialog.Builder(Tank.this)
							.setTitle(R.string.dialog_title)

							.setMessage(R.string.msg_out_of_memory_exp).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									finish();
								}
							});
					dialog.show();
				}
			});
			return;
		}

		// Static reference to this activity for other classes; releaseAppThread sets it back to
		// null.
		CoreConstants.tankContextObject = this;
		// Settings.SCREEN_RESOLUTION is static, so the display size is measured only once per
		// process.
		if (Settings.SCREEN_RESOLUTION == null) {
			setResolution();
		}
		// findViewById only works after setContentView, so listeners are attached here rather than
		// before the layout is set.
		setClickListener();
		// Holds null when the key factory fails, because generateSecretKEY swallows the exception.
		Constants.KEY = generateSecretKEY(); // secret key
		setAppBackgroundSound();

		// The panel starts with the background and gravel ids saved in TANKINFO; placeItemInTank
		// can later swap both.
		panel = new Panel(this, CoreConstants.TANKINFO.getBgImgId(), CoreConstants.TANKINFO.getGravelImgId());
		try {
			RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.AnimationPanel);

			contentLayout.addView(panel, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		} catch (NullPointerException npe) {
			npe.printStackTrace();
			callResume = false;
			uiHandler.post(new Runnable() {
				public void run() {
					AlertDialog.Builder dialog = new AlertDialog.Builder(Tank.this)
							.setTitle(R.string.dialog_title)

							.setMessage(R.string.msg_out_of_memory_exp).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									finish();
								}
							});
					dialog.show();
				}
			});
			return;
		} catch (OutOfMemoryError OEE) {
			OEE.printStackTrace();
			callResume = false;
			uiHandler.post(new Runnable() {
				public void run() {
					AlertDialog.Builder dialog = new AlertDialog.Builder(Tank.this)
							.setTitle(R.string.dialog_title)

							.setMessage(R.string.msg_out_of_memory_exp).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									finish();
								}
							});
					dialog.show();
				}
			});
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
			callResume = false;
			// For any other exception the activity stays open with no dialog and no panel in the
			// layout, and callResume blocks later data writes.
			return;
		} // end of try

		// showFedbyCleanedByInfo clears fedBy and cleanedBy after reading them, so each notice is
		// shown once. The display calls that follow add to panel, so panel must already be in the layout.
		showFedbyCleanedByInfo();
		// Posts to uiHandler, so the text views are filled after onCreate finishes, from whatever
		// USERINFO holds at that moment.
		loadAndDisplayUserData();
		// Each display method also raises CoreConstants.SERIAL_ID to the highest serial id it
		// meets, so the value reflects fish, featured items and decor together.
		displayUserFeaturedItemsInTank();
		displayUserFishInTank();
		placeButtons();
		displayUserItemsInTank();

		// Shared context for Methods; cleared in releaseAppThread.
		Methods.context = this;

		// timeCounter is kept so releaseAppThread can stop this same service.
		timeCounter = new Intent(this, UpdateFishAge.class);
		startService(timeCounter);

		scheduleSync();
		// Runs on every creation of this screen and shows the dialog even when the stored bonus is
		// 0.
		showDailyBonusDialog();

		boolean isUpdateAvailable = false;

		try {
			String welcomeMessage = "";
			Bundle b = this.getIntent().getExtras();
			// Both extras are optional; the notice is shown only when the welcome message is
			// present and not empty, and isUpdateAvailable picks which dialog is shown.
			if (b != null && b.containsKey("isUpdateAvailable")) {
				isUpdateAvailable = b.getBoolean("isUpdateAvailable");
			}
			if (b != null && b.containsKey("welcomeMessage")) {
				welcomeMessage = b.getString("welcomeMessage");
			}
			if (!welcomeMessage.equals("")) {
				showOnLoadNotification(isUpdateAvailable, welcomeMessage);
			}
		} catch (Exception be) {
			be.printStackTrace();
		}

	}

	private void setAppBackgroundSound() {
		try {
			// MediaPlayer.create returns null on failure; the resulting exception is swallowed, so
			// one or both players can stay null.
			backgroundSound = MediaPlayer.create(this, R.raw.app_background);
			backgroundSound.setLooping(true);
			fishInsertSound = MediaPlayer.create(this, R.raw.fish_drop);

			// When sound is off, only the icon changes; toggleSound or onResume starts the music
			// later.
			if (CoreConstants.USERINFO != null && CoreConstants.USERINFO.isSoundOn()) {
				backgroundSound.start();
			} else {
				ImageView imgVSound = (ImageView) findViewById(R.id.imgSound);
				imgVSound.setImageResource(R.drawable.sound_disable);
			}
		} catch (Exception ex) {

		}
	}

	private void showOnLoadNotification(boolean isUpdateAvailable, String message) {
		// A plain notice has only OK; an update notice adds Download, which opens MARKET_URL and
		// finishes this screen, and Skip, which just closes the dialog.
		if (!isUpdateAvailable) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))

					.setMessage(message).setPositiveButton(getString(R.string.txt_ok), null);
			dialog.show();
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))

					.setMessage(message).setPositiveButton(getString(R.string.txt_download), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							try {
								Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(CoreConstants.MARKET_URL));
								startActivity(browser);
								finish();
							} catch (Exception ex) {
							} // do nothing
						}
					}).setNegativeButton(getString(R.string.txt_skip), null);
			dialog.show();
		}
	}

	private void scheduleSync() {
		syncTimer = new Timer();
		// Runs on the Timer's own thread, first after 300000 ms (five minutes) and then every five
		// minutes, so syncToServer also runs off the main thread. Only the sea-cash refresh is
		// posted back, and only while the screen is neither paused, stopped nor being left with
		// Back.
		syncTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				syncToServer();
				if (!avoidUIUpdation && !isPaused && !isStopped) {
					fishHandler.post(updateResults);
				}
			}
		}, 300000, 300000);
	}

	/**
	 * Method to sync changed game data to server.
	 */
	public boolean syncToServer() {
		// if synchronized data available.
		if (CoreConstants.SYNCDATA.isChanged()) {
			// if call is successful.
			if (Sync.syncDataToServer("syncUserData.aspx", Constants.DEVICE_IDENTIFIER)) {
				// reset game play time.
				CoreConstants.USERINFO.setGamePlayTime(0);

				// reset operation of all items.
				for (int i = 0; i < CoreConstants.USERFISHLIST.size(); i++) {
					// After a successful upload, every item in all four lists gets operation 2;
					// removeItemFromTank marks removed items with 3 before queuing them.
					CoreConstants.USERFISHLIST.get(i).setOperation(2);
				}
				for (int i = 0; i < CoreConstants.USERITEMSLIST.size(); i++) {
					CoreConstants.USERITEMSLIST.get(i).setOperation(2);
				}
				for (int i = 0; i < CoreConstants.USERFEATUREDLIST.size(); i++) {
					CoreConstants.USERFEATUREDLIST.get(i).setOperation(2);
				}
				for (int i = 0; i < CoreConstants.INVENTORYLIST.size(); i++) {
					CoreConstants.INVENTORYLIST.get(i).setOperation(2);
				}

				// create a new instance of sync-data
				CoreConstants.SYNCDATA = new SyncInfo();

				// write changes in files
				DataReaderWriter.writeSyncDataInFile(this, CoreConstants.SYNCDATA);
				// set sync key
				CoreConstants.USERINFO.setSyncKey(Utils.generateSyncKey());
				// True only when there were changes and the upload succeeded. A failed upload
				// keeps SYNCDATA and saves it to file, and returns false. When nothing changed, it
				// returns false without any I/O.
				return true;
			} else {
				DataReaderWriter.writeSyncDataInFile(this, CoreConstants.SYNCDATA);
			}
		}
		return false;
	}

	/**
	 * functions creates buttons dynamically and place them on screen.
	 */
	private void placeButtons() {

		// Buttons sit in a column 8% in from the right edge. On a 480x800 display, x = 480 - 38 =
		// 442, margin = 8, and the first button's top is 8 + 256 = 264.
		Display display = getWindowManager().getDefaultDisplay();

		int width = display.getWidth() - (int) (display.getWidth() * 0.08);
		int margin = (int) (display.getHeight() * 0.01);
		int height = (int) (display.getHeight() * 0.32);

		int yPosition = displayGameButtonInTank(false, R.drawable.btn_store, "btnStore", 0, width, margin + height);

		// Each call returns the bottom edge of the button it placed, so the next button starts one
		// margin below it.
		yPosition = displayGameButtonInTank(true, R.drawable.btn_feed, "btnFeed", R.drawable.btn_feed_selected, width, yPosition + margin);

		yPosition = displayGameButtonInTank(true, R.drawable.btn_clean, "btnClean", R.drawable.btn_clean_selected, width, yPosition + margin);

		yPosition = displayGameButtonInTank(false, R.drawable.btn_inventory, "btnInventory", 0, width, yPosition + margin);

		// The last button gets three margins of space above it instead of one.
		displayGameButtonInTank(false, R.drawable.btn_main_friends, "btnOptions", 0, width, yPosition + (margin * 2 + margin));
	}

	/**
	 * Returns bitmap height plus y, which is the button's bottom edge, for stacking. Buttons with
	 * a selected state keep both bitmaps so the panel can switch between them; every game button
	 * uses category 5.
	 */
	private int displayGameButtonInTank(boolean isSelectedStateExist, int imageID, String buttonName, int imageSelectedID, int xPostion, int yPostion) {

		Graphic graphic = new Graphic(BitmapFactory.decodeResource(getResources(), imageID));
		if (isSelectedStateExist) {
			Bitmap selectedBmp = BitmapFactory.decodeResource(getResources(), imageSelectedID);
			graphic.setDefaultBitMap(graphic.getBitmap());
			graphic.setSelectedBitmap(selectedBmp);
		}
		graphic.setCategory(5);
		graphic.setName(buttonName);

		panel.placeButtonsInTank(graphic, xPostion, yPostion);

		return (graphic.getBitmap().getHeight() + yPostion);
	}

	/***
	 * method to add fish dynamically in tank.
	 */

	private void displayUserFishInTank() {
		if (CoreConstants.USERFISHLIST != null && CoreConstants.USERFISHLIST.size() != 0) {
			for (int i = 0; i < CoreConstants.USERFISHLIST.size(); i++) {
				// get screen dimensions
				int screenWidth = getWindowManager().getDefaultDisplay().getWidth() - 110;
				// Both dimensions are reduced by 110 and then redrawn until at least 110, so
				// positions fall in [110, size-110). On a 480-wide screen, x is between 110 and
				// 369. The display must be wider and taller than 220 px for these loops to end.
				int screenHeight = getWindowManager().getDefaultDisplay().getHeight() - 110;

				// initialize random position in x- axis
				float x = randomGenerator.nextInt(screenWidth);
				while (x < 110) {
					x = randomGenerator.nextInt(screenWidth);
				}
				// initialize random position in y- axis
				float y = randomGenerator.nextInt(screenHeight);
				while (y < 110) {
					y = randomGenerator.nextInt(screenHeight);
				}
				//call method to show fish in tank
				showFishInTank(i, x, y);
			}
		}
	}

	public void showFishInTank(int i, float x, float y) {
		// Coordinates below 110 are raised to 110. For example, the (110, 100) used after a
		// purchase becomes (110, 110). An index of -1 places nothing.
		int fishID;
		if (!(x >= 110)) {
			x = 110f;
		}
		if (!(y >= 110)) {
			y = 110f;
		}
		if (i != -1) {
			fishID = CoreConstants.USERFISHLIST.get(i).getId();
			// load fish images from db if not cached
			if (!CoreConstants.FISH_BITMAPS.containsKey(fishID)) {
				// The helper is created once per activity and createDataBase runs only then; every
				// use closes the database in finally.
				if (dbHelper == null) {
					dbHelper = new DatabaseHelper(this);
					try {
						dbHelper.createDataBase();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						dbHelper.close();
					}
				}
				try {
					dbHelper.openDataBase();
					dbHelper.loadFish(fishID);
				} catch (Exception ex) {
					ex.printStackTrace();
					uiHandler.post(new Runnable() {
						public void run() {
							AlertDialog.Builder dialog = new AlertDialog.Builder(Tank.this)
									.setTitle(R.string.dialog_title)

									.setMessage(R.string.txt_database_not_found).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											finish();
										}
									});
							dialog.show();
						}
					});
					// On a database failure a dialog finishes the screen and this fish is not
					// drawn.
					return;
				} finally {
					dbHelper.close();
				}
			}
			Bitmap fishAnimation = CoreConstants.FISH_BITMAPS.get(fishID)[1];
			Bitmap fishImg = CoreConstants.FISH_BITMAPS.get(fishID)[0];
			// If either image is missing, the fish list is cleared and callResume is set to false,
			// so nothing is written back on destroy. The dialog's Fix button opens the market page
			// and then the uninstall screen.
			if (fishAnimation == null || fishImg == null) {
				callResume = false;
				CoreConstants.USERFISHLIST.clear();
				uiHandler.post(new Runnable() {
					public void run() {
						AlertDialog.Builder dialog = new AlertDialog.Builder(Tank.this)
								.setTitle(R.string.dialog_title)

								.setMessage(R.string.msg_db_crashed).setPositiveButton(R.string.txt_fix, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(CoreConstants.APPLICATION_INFO.getMarketURL()));
										startActivity(browser);
										Uri packageURI = Uri.parse("package:" + getApplication().getPackageName());
										Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
										startActivity(uninstallIntent);
										finish();
									}
								});
						dialog.show();
					}
				});
				return;
			}

			Graphic graphic = new Graphic(fishImg);

			graphic.setDefaultBitMap(fishImg);
			graphic.setDefaultStripBitmap(fishAnimation);
			graphic.stopAnimation();
			boolean isHungry;

			// While the feeder is active, every fish shown is marked as not hungry and its hunger
			// time is reset to 0.
			if (CoreConstants.USERINFO.isFeederActive()) {
				if (CoreConstants.USERINFO.isFeederActive()) {
					isHungry = false;
				} else {
					isHungry = true;
				}
				CoreConstants.USERFISHLIST.get(i).setHungry(isHungry);
				CoreConstants.USERFISHLIST.get(i).setHungerTime(0);
			} else {
				isHungry = CoreConstants.USERFISHLIST.get(i).isHungry();
			}

			int width = getWindowManager().getDefaultDisplay().getWidth();

			// change fish size.

			int fishStageCalc = Math.abs(CoreConstants.USERFISHLIST.get(i).getStage() > Settings.FISHSTAGES ? Settings.FISHSTAGES : CoreConstants.USERFISHLIST.get(i).getStage());
			// fishSize is a percentage. A factor of 0.6 gives 60, so a 200 px wide strip becomes
			// 120 px.
			int fishSize = (int) (CoreConstants.fishSize[fishStageCalc] * 100);

			//main fish
			fishAnimation = Bitmap.createScaledBitmap(fishAnimation, fishAnimation.getWidth() * fishSize / 100, fishAnimation.getHeight() * fishSize / 100, false);

			graphic.setBitmap(graphic
					.setScale(graphic.getBitmap(), graphic.getBitmap().getWidth() * fishSize / 100, graphic.getBitmap().getHeight() * fishSize / 100));

			// trim the animation strip when the fish is not hungry
			int delStartPoint;
			// When the fish is not hungry, (fishSize*40/100)*(width/480) pixels are cut from the
			// right of the strip, using integer math. With fishSize 60, a 480 px screen cuts 24*1
			// = 24 px, an 800 px screen also cuts 24, a 960 px screen cuts 48, and a 320 px screen
			// cuts nothing because 320/480 is 0.
			if (!isHungry) {
				delStartPoint = ((fishSize * 40) / 100) * (width / 480);
				fishAnimation = Bitmap.createBitmap(fishAnimation, 0, 0, fishAnimation.getWidth() - delStartPoint, fishAnimation.getHeight());
			} else {
				// A hungry fish keeps the whole strip, copied at full size.
				fishAnimation = Bitmap.createBitmap(fishAnimation, 0, 0, fishAnimation.getWidth(), fishAnimation.getHeight());
			}

			graphic.setId(CoreConstants.USERFISHLIST.get(i).getId());
			graphic.setSerialId(CoreConstants.USERFISHLIST.get(i).getSerialId());

			// Keeps SERIAL_ID at the largest serial id loaded so far.
			if (CoreConstants.USERFISHLIST.get(i).getSerialId() >= CoreConstants.SERIAL_ID) {
				CoreConstants.SERIAL_ID = CoreConstants.USERFISHLIST.get(i).getSerialId();
			}

			graphic.setCategory(4);
			graphic.setHungry(CoreConstants.USERFISHLIST.get(i).isHungry());
			graphic.setStage(CoreConstants.USERFISHLIST.get(i).getStage());
			graphic.setGender(CoreConstants.USERFISHLIST.get(i).getGender());

			int rotateAngle = 0;

			// Dead fish are not animated; they are drawn at the next dead-fish slot, which moves
			// right by the fish width and wraps to a new row 60 px lower at x = 60 once x passes
			// width - 60.
			if (CoreConstants.USERFISHLIST.get(i).isDead()) {
				graphic.setDead(true);
				rotateAngle = 180;
				graphic.setAnimatingStrip(fishAnimation);
				if (deadFishX > width - DEAD_FISH_MARGIN) {
					deadFishY += DEAD_FISH_MARGIN;
					deadFishX = DEAD_FISH_MARGIN;
				}
				panel.animateFish(graphic, deadFishX, deadFishY);
				deadFishX += graphic.getDefaultBitMap().getWidth();
			} else {
				// Passes a quarter of the strip height together with 4, which splits the strip
				// into four frames.
				graphic.applyAnimation(fishAnimation, x, y, fishAnimation.getWidth(), (fishAnimation.getHeight() / 4), 4);
				panel.animateFish(graphic, x, y);
			}

			// The still image is scaled and then rotated by 0 or 180 degrees, so a dead fish
			// appears upside down. It is set after animateFish, which already holds this graphic.
			Matrix mtx = new Matrix();
			mtx.postRotate(rotateAngle);

			// to resize image
			Bitmap scaledFishImg = Bitmap.createScaledBitmap(fishImg, fishImg.getWidth() * fishSize / 100, fishImg.getHeight() * fishSize / 100, false);

			graphic.setBitmap(Bitmap.createBitmap(scaledFishImg, 0, 0, scaledFishImg.getWidth(), scaledFishImg.getHeight(), mtx, true));
		}

	}

	/**
	 * Method to show the updated state of a fish in tank.
	 *
	 * @param serialId int, uniquely identifies fish.
	 * @param index    int
	 */

	public void showUpdatedFishInTank(int serialId, int index) {
		// The serial id picks the fish on the panel and index is its position in USERFISHLIST, as
		// returned by getFishID.
		panel.showUpdatedFish(serialId, index);
	}

	/**
	 * method to remove item from Tank.
	 *
	 * @param item SubItemsInfo
	 */
	public void removeItemFromTank(SubItemsInfo item) {
		// Items of sub-type 1 stay in USERFEATUREDLIST and only have their age counter reset.
		// Every other item is removed from the list and the list file is rewritten. Both kinds are
		// queued for sync with operation 3.
		if (item.getSubItemType() != 1) {
			item.setOperation(3);
			CoreConstants.SYNCDATA.tradeItemsList.add(item);
			CoreConstants.USERFEATUREDLIST.remove(item);
			DataReaderWriter.writeFeaturedItemListInFile(this, CoreConstants.USERFEATUREDLIST);
		} else {
			item.setOperation(3);
			CoreConstants.SYNCDATA.tradeItemsList.add(item);
			item.setItemAgeTimeCounter(0);
		}
		panel.removeItemFromTank(item.getSerialId(), item.getCurrentPostion());

	}

	/**
	 * Looks up a fish by serial id and returns its list index, or -1 if none matches. A match also
	 * sets its hunger state, clears its dead flag and resets the tank's last-fed time.
	 */
	public int getFishID(int serialID, boolean isHungry, int hungerTime) {
		int index = -1;
		if (CoreConstants.USERFISHLIST != null && CoreConstants.USERFISHLIST.size() != 0) {
			for (int i = 0; i < CoreConstants.USERFISHLIST.size(); i++) {
				if (serialID == CoreConstants.USERFISHLIST.get(i).getSerialId()) {
					CoreConstants.USERFISHLIST.get(i).setHungry(isHungry);
					CoreConstants.USERFISHLIST.get(i).setHungerTime(hungerTime);
					CoreConstants.TANKINFO.setLastFishFedTime(0);
					CoreConstants.USERFISHLIST.get(i).setDead(false);
					index = i;
					break;
				}
			}
		}
		return index;
	}

	// method to view user-selected decore items in Tank.
	private void displayUserItemsInTank() {
		Bitmap bm;

		// Sub-types 10 and 11 are skipped for drawing; placeItemInTank treats these as backgrounds
		// and gravels, which the panel draws itself. Their serial ids still count towards
		// SERIAL_ID.
		if (CoreConstants.USERITEMSLIST != null && CoreConstants.USERITEMSLIST.size() != 0) {
			for (int i = 0; i < CoreConstants.USERITEMSLIST.size(); i++) {
				if (CoreConstants.USERITEMSLIST.get(i).getSubItemType() == 10 || CoreConstants.USERITEMSLIST.get(i).getSubItemType() == 11) {
				} else {
					try {
						// if the image is not cached, get image byte array from db.
						if (!CoreConstants.DECOR_BITMAPS.containsKey(CoreConstants.USERITEMSLIST.get(i).getId())) {
							try {
								dbHelper = DataBaseHelperUtil.connectAndopenDB(this, dbHelper);
								byte[] imageBytes = dbHelper.getOldItemByteArray(CoreConstants.USERITEMSLIST.get(i).getId(),
										CoreConstants.USERITEMSLIST.get(i).getItemType());
								bm = dbHelper.convertBlobToBitmap(imageBytes);
								CoreConstants.DECOR_BITMAPS.put(CoreConstants.USERITEMSLIST.get(i).getId(), bm);
							} finally {
								dbHelper.close();
							}
						} else {
							bm = CoreConstants.DECOR_BITMAPS.get(CoreConstants.USERITEMSLIST.get(i).getId());
						}

						// A missing image or a database error shows a dialog that finishes the
						// screen and stops placing the remaining items.
						if (bm == null) {
							FishesException fe = new FishesException();
							fe.setCustomMessage("Unable to get Image byte array of old items from db, Tank displayUserItemsInTank()");
							fe.printStackTrace();
							uiHandler.post(new Runnable() {
								public void run() {
									AlertDialog.Builder dialog = new AlertDialog.Builder(Tank.this)
											.setTitle(R.string.dialog_title)

											.setMessage(R.string.txt_database_not_found).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													finish();
												}
											});
									dialog.show();
								}
							});
							return;
						}

					} catch (Exception ex) {
						ex.printStackTrace();
						uiHandler.post(new Runnable() {
							public void run() {
								AlertDialog.Builder dialog = new AlertDialog.Builder(Tank.this)
										.setTitle(R.string.dialog_title)

										.setMessage(R.string.txt_database_not_found).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												finish();
											}
										});
								dialog.show();
							}
						});
						return;
					}

					Graphic graphic = new Graphic(bm);
					/*set item attributes*/
					graphic.setId(CoreConstants.USERITEMSLIST.get(i).getId());
					graphic.setSerialId(CoreConstants.USERITEMSLIST.get(i).getSerialId());
					graphic.setPostion(CoreConstants.USERITEMSLIST.get(i).getCurrentPostion());
					graphic.setCategory(2);
					graphic.setType("DECORE");
					// Saved items are placed at their stored position and are not being dragged,
					// unlike newly bought ones in placeItemInTank.
					graphic.isMoving = false;
					/* place item in tank */
					panel.placeItemInTank(graphic, CoreConstants.USERITEMSLIST.get(i).getPosX(), CoreConstants.USERITEMSLIST.get(i).getPosY(), false);

				}

				if (CoreConstants.USERITEMSLIST.get(i).getSerialId() >= CoreConstants.SERIAL_ID) {
					CoreConstants.SERIAL_ID = CoreConstants.USERITEMSLIST.get(i).getSerialId();
				}

			}
		}
	}

	// method to view user-selected featured items in Tank.
	private void displayUserFeaturedItemsInTank() {
		if (CoreConstants.USERFEATUREDLIST != null && CoreConstants.USERFEATUREDLIST.size() != 0) {
			for (int i = 0; i < CoreConstants.USERFEATUREDLIST.size(); i++) {
				if (CoreConstants.USERFEATUREDLIST.get(i).getSubItemType() == 10 || CoreConstants.USERFEATUREDLIST.get(i).getSubItemType() == 11) {
				} else {
					Bitmap bm = null;
					try {
						// if the image is not cached, get image byte array from db.
						if (!CoreConstants.FEATUREDBITMAPS.containsKey(CoreConstants.USERFEATUREDLIST.get(i).getId())) {
							try {
								dbHelper = DataBaseHelperUtil.connectAndopenDB(this, dbHelper);
								byte[] imageBytes = dbHelper
										.getOldItemByteArray(CoreConstants.USERFEATUREDLIST.get(i).getId(), CoreConstants.USERFEATUREDLIST.get(i).getItemType());
								bm = dbHelper.convertBlobToBitmap(imageBytes);
								CoreConstants.FEATUREDBITMAPS.put(CoreConstants.USERFEATUREDLIST.get(i).getId(), bm);
							} finally {
								dbHelper.close();
							}
						} else {
							bm = CoreConstants.FEATUREDBITMAPS.get(CoreConstants.USERFEATUREDLIST.get(i).getId());
						}

						// Unlike decor, a missing featured image only prints the error and stops
						// the loop without any dialog.
						if (bm == null) {
							FishesException fe = new FishesException();
							fe.setCustomMessage("Unable to get Image byte array of old items from db, Tank displayUserItemsInTank()");
							fe.printStackTrace();
							return;
						}

					} catch (Exception ex) {
						ex.printStackTrace();
						// a failed read stops the loop as a null image does
						return;
					}

					Graphic graphic = new Graphic(bm);
					/*set item attributes*/
					graphic.setId(CoreConstants.USERFEATUREDLIST.get(i).getId());
					graphic.setSerialId(CoreConstants.USERFEATUREDLIST.get(i).getSerialId());
					graphic.setPostion(CoreConstants.USERFEATUREDLIST.get(i).getCurrentPostion());
					graphic.setCategory(2);
					graphic.setType("FEATURED");
					graphic.isMoving = false;
					/* place item in tank */
					if (CoreConstants.USERFEATUREDLIST.get(i).getSubItemType() == 1) {
						if (CoreConstants.USERFEATUREDLIST.get(i).isPaybackTimeReached()) {
							panel.placeItemInTank(graphic, CoreConstants.USERFEATUREDLIST.get(i).getPosX(), CoreConstants.USERFEATUREDLIST.get(i).getPosY(), false);
						}
					} else {
						panel.placeItemInTank(graphic, CoreConstants.USERFEATUREDLIST.get(i).getPosX(), CoreConstants.USERFEATUREDLIST.get(i).getPosY(), false);
					}
				}
				if (CoreConstants.USERFEATUREDLIST.get(i).getSerialId() >= CoreConstants.SERIAL_ID) {
					CoreConstants.SERIAL_ID = CoreConstants.USERFEATUREDLIST.get(i).getSerialId();
				}
			}
		}
	}

	/**
	 * Kept in fields because the posted toast Runnable reads strNotification after this method
	 * returns.
	 */
	private String strNotification = null;
	private String cleanedBy = null;
	private String fedBy = null;

	/**
	 * Four cases, checked in order. The same non-empty name for both gives one combined sentence.
	 * Two different non-empty names name both. A fed-only or cleaned-only name gives a single
	 * clause. Each case clears the fields it read so the notice is not repeated.
	 */
	private void showFedbyCleanedByInfo() {
		if ((CoreConstants.TANKINFO.getFedBy() != null && !CoreConstants.TANKINFO.getFedBy().equals(""))
				|| (CoreConstants.TANKINFO.getCleanedBy() != null && !CoreConstants.TANKINFO.getCleanedBy().equals(""))) {

			if (CoreConstants.TANKINFO.getFedBy() != null && CoreConstants.TANKINFO.getFedBy().equals(CoreConstants.TANKINFO.getCleanedBy())) {
				cleanedBy = CoreConstants.TANKINFO.getCleanedBy();
				CoreConstants.TANKINFO.setCleanedBy(null);
				CoreConstants.TANKINFO.setFedBy(null);

				strNotification = "Your Tank was cleaned and your fish were fed by " + cleanedBy + ".";
			} else if (CoreConstants.TANKINFO.getFedBy() != null && !CoreConstants.TANKINFO.getFedBy().equals("") && CoreConstants.TANKINFO.getCleanedBy() != null
					&& !CoreConstants.TANKINFO.getCleanedBy().equals("")) {
				fedBy = CoreConstants.TANKINFO.getFedBy();
				cleanedBy = CoreConstants.TANKINFO.getCleanedBy();
				CoreConstants.TANKINFO.setFedBy(null);
				CoreConstants.TANKINFO.setCleanedBy(null);
				strNotification = "Your Tank was cleaned by " + cleanedBy + " and you fish were fed by " + fedBy + ".";
			} else if (CoreConstants.TANKINFO.getFedBy() != null && !CoreConstants.TANKINFO.getFedBy().equals("")) {
				fedBy = CoreConstants.TANKINFO.getFedBy();
				CoreConstants.TANKINFO.setFedBy(null);
				strNotification = "Your fish were fed by " + fedBy + ".";
			} else if (CoreConstants.TANKINFO.getCleanedBy() != null && !CoreConstants.TANKINFO.getCleanedBy().equals("")) {
				cleanedBy = CoreConstants.TANKINFO.getCleanedBy();
				CoreConstants.TANKINFO.setCleanedBy(null);
				strNotification = "Your Tank was cleaned by " + cleanedBy + ".";
			}
			// Posted to uiHandler so the toast shows once the screen's setup is complete.
			uiHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(Tank.this, strNotification, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	private void loadAndDisplayUserData() {
		// Called from onCreate, onResume (only when callResume is true), onRestart and
		// onActivityResult. The fish label shows count over capacity, for example 3/10.
		uiHandler.post(new Runnable() {
			public void run() {
				TextView txtLevel = (TextView) findViewById(R.id.txtLevel);
				txtLevel.setText("Level " + CoreConstants.USERINFO.getLevel());

				TextView txtExp = (TextView) findViewById(R.id.txtExp);
				txtExp.setText("Xp " + CoreConstants.USERINFO.getExpereince());

				TextView txtName = (TextView) findViewById(R.id.txtName);
				txtName.setText(CoreConstants.USERINFO.getName());

				TextView txtSeaCash = (TextView) findViewById(R.id.btnDollar1);
				txtSeaCash.setText(" " + CoreConstants.USERINFO.getSeaCash() + " ");

				TextView txtCoins = (TextView) findViewById(R.id.btnCoin1);
				txtCoins.setText(CoreConstants.USERINFO.getCoins() + " ");

				TextView txtFish = (TextView) findViewById(R.id.txtFish);
				txtFish.setText(CoreConstants.USERFISHLIST.size() + "/" + CoreConstants.TANKINFO.getCapacity());

			}
		});

	}

	public void setClickListener() {
		findViewById(R.id.btnCloseDailyBonusDig).setOnClickListener(this);
		findViewById(R.id.btnDollar1).setOnClickListener(this);
		findViewById(R.id.btnCoin1).setOnClickListener(this);
		findViewById(R.id.btnCloss_fishInfo).setOnClickListener(this);
		findViewById(R.id.btnCloss_MyExp).setOnClickListener(this);
		findViewById(R.id.btnOk_MyExp).setOnClickListener(this);
		findViewById(R.id.btnCloss_Level).setOnClickListener(this);
		findViewById(R.id.btnOk_Level).setOnClickListener(this);

		findViewById(R.id.MyExperienceLayer).setOnClickListener(this);
		findViewById(R.id.UserExperience).setOnClickListener(this);
		findViewById(R.id.UserName).setOnClickListener(this);
		findViewById(R.id.UserLevel).setOnClickListener(this);
		findViewById(R.id.FishInfoLayer).setOnClickListener(this);
		findViewById(R.id.Fishes).setOnClickListener(this);
		findViewById(R.id.img_Fish).setOnClickListener(this);
		findViewById(R.id.imgSound).setOnClickListener(this);
		findViewById(R.id.btnTapjoy).setOnClickListener(this);
		// Kept in a field because onClick disables it to stop a second opening and onResume
		// enables it again.
		tvLeaderBoard = (TextView) findViewById(R.id.tvleaderBoard);
		tvLeaderBoard.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.UserName) {
			// isUpdateTimer makes the next onResume skip counting the time away as sleep time,
			// because the player is still in the game on another screen.
			Methods.isUpdateTimer = true;
			// initialize alias change dialog.

			startActivityForResult(new Intent(this, EditAliasDialogue.class), 1801);
		} else if (v.getId() == R.id.btnCoin1) {
			// The byte picks the currency for CoinsAndSeaCash: 1 for coins, 0 for sea cash.
			openBuyPointsDialogue((byte) 1);
		} else if (v.getId() == R.id.btnDollar1) {
			openBuyPointsDialogue((byte) 0);
		} else if (v.getId() == R.id.UserExperience || v.getId() == R.id.UserLevel) {
			openUserExpView();
		} else if (v.getId() == R.id.btnCloss_fishInfo) {
			findViewById(R.id.FishInfoLayer).setVisibility(View.GONE);
		} else if (v.getId() == R.id.btnCloss_MyExp || v.getId() == R.id.btnOk_MyExp) {
			findViewById(R.id.MyExperienceLayer).setVisibility(View.GONE);
		} else if (v.getId() == R.id.btnCloss_Level || v.getId() == R.id.btnOk_Level) {
			findViewById(R.id.LevelUp).setVisibility(View.GONE);
		} else if (v.getId() == R.id.imgSound) {
			toggleSound();
		} else if (v.getId() == R.id.img_Fish) {
			Methods.isUpdateTimer = true;
			startActivity(new Intent(this, MyTankDetails.class));

		} else if (v.getId() == R.id.tvleaderBoard) {
			Methods.isUpdateTimer = true;
			tvLeaderBoard.setEnabled(false);
			startActivity(new Intent(getApplicationContext(), ViewNewsnMessages.class));

		} else if (v.getId() == R.id.btnCloseDailyBonusDig) {
			findViewById(R.id.rl_daily_bonus_dialog).setVisibility(View.GONE);
		}
	}

	private void toggleSound() {
		// Flips the saved setting, switches icon and music, then saves USERINFO so the choice
		// lasts across restarts.
		CoreConstants.USERINFO.setSoundOn(!CoreConstants.USERINFO.isSoundOn());

		if (CoreConstants.USERINFO.isSoundOn()) {
			((ImageView) findViewById(R.id.imgSound)).setImageResource(R.drawable.sound);
			if (backgroundSound != null && !backgroundSound.isPlaying()) {
				backgroundSound.start();
			}
		} else {
			((ImageView) findViewById(R.id.imgSound)).setImageResource(R.drawable.sound_disable);
			if (backgroundSound != null && backgroundSound.isPlaying()) {
				backgroundSound.pause();
			}
		}

		DataReaderWriter.writeUserInfoInFile(this, CoreConstants.USERINFO);

	}

	public void openUserExpView() {
		findViewById(R.id.MyExperienceLayer).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txtLevel_ExpBox)).setText("Level " + CoreConstants.USERINFO.getLevel());
		((TextView) findViewById(R.id.txtExperience)).setText("(" + CoreConstants.USERINFO.getExpereince() + ")");

		// Methods.getReqExpForNextLevel gives the experience figure shown as still needed for the
		// next level.
		long exp = Methods.getReqExpForNextLevel(CoreConstants.USERINFO.getLevel());
		((TextView) findViewById(R.id.lbl_nextLevel)).setText("You need " + exp + " more Xp to reach");
		((TextView) findViewById(R.id.txtNextLevel)).setText("Level " + (CoreConstants.USERINFO.getLevel() + 1) + ".");
	}

	public void openLevelUpView() {
		findViewById(R.id.LevelUp).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txt_currentLavel)).setText("Level " + CoreConstants.USERINFO.getLevel());
		// The reward label is shown only on even levels; for example, level 4 shows it and level 5
		// hides it.
		if ((CoreConstants.USERINFO.getLevel() % 2) != 0) {
			findViewById(R.id.lbl_reward).setVisibility(View.GONE);
		} else {
			findViewById(R.id.lbl_reward).setVisibility(View.VISIBLE);
		}
		long exp = Methods.getReqExpForNextLevel(CoreConstants.USERINFO.getLevel());
		((TextView) findViewById(R.id.txt_LevelUp_Next)).setText("Get " + exp + " more Xp to reach level " + (CoreConstants.USERINFO.getLevel() + 1) + ".");
	}

	public void openBuyPointsDialogue(byte pointsType) {
		// Same flag as in onClick, so the time spent buying is not counted as sleep time.
		Methods.isUpdateTimer = true;
		Intent intent = new Intent(this, CoinsAndSeaCash.class);
		intent.putExtra("PointsType", pointsType);
		startActivity(intent);
	}

	public void setResolution() {
		Display display = getWindowManager().getDefaultDisplay();
		// Stores the display size in static Settings fields that other classes read.
		Settings.ScreenSize.WIDTH = display.getWidth();
		Settings.ScreenSize.HEIGHT = display.getHeight();
		Settings.SCREEN_RESOLUTION = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(display.getWidth(), display.getHeight()));
		if (Settings.SCREEN_RESOLUTION == null) {
			Settings.SCREEN_RESOLUTION = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(320, 480));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The user data labels are refreshed for every result, including canceled ones, before the
		// request code is checked.
		loadAndDisplayUserData();

		// Request codes: 1801 is the alias editor, 1901 a purchase, 2002 a sale of decor, 2003
		// fish actions, and 2005 a tank switch or item selection. With RESULT_OK, data must carry
		// the extras that are read.
		if (requestCode == 1801) {
			if (resultCode == RESULT_OK) {
				((TextView) findViewById(R.id.txtName)).setText(CoreConstants.USERINFO.getName());
			}
		} else if (requestCode == 1901) {
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				int productType = b.getInt("ProductType");
				if (productType == 1) {
					FishInfo purchasedFish = (FishInfo) b.getSerializable("PurchasedFish");
					// getFishID also updates the stored hunger state; the new fish is drawn only
					// when its serial id is found in USERFISHLIST.
					int index = getFishID(purchasedFish.getSerialId(), purchasedFish.isHungry(), purchasedFish.getHungerTime());

					if (index != -1) {
						playFishInsertSound();
						showFishInTank(index, 110, 100);
					}

				} else if (productType == 2) {
					SubItemsInfo purchasedItem = (SubItemsInfo) b.getSerializable("PurchasedItem");
					placeItemInTank(purchasedItem);
					// Item type 3 with sub-type 2 turns on the feeder and clears hunger on every
					// fish. Sub-type 3 turns on the cleaner and clears fungus.
					if (purchasedItem.getItemType() == 3 && purchasedItem.getSubItemType() == 2) {
						panel.removedAllHungryState();
						CoreConstants.USERINFO.setFeederActive(true);
					}

					if (purchasedItem.getItemType() == 3 && purchasedItem.getSubItemType() == 3) {
						panel.clearFungus();
						CoreConstants.USERINFO.setCleanerActive(true);
					}
				}
			}
		} else if (requestCode == 2002) {
			if (resultCode == RESULT_OK) {
				panel.removeSoldDecoreItemFromTank();
			}
		} else if (requestCode == 2003) {
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				int action = b.getInt("action", -1);
				int editName = b.getInt("EditName", -1);
				// action 0 removes a sold fish and 1 revives one; an EditName value of 1 also
				// renames the fish, independent of action.
				if (action == 0) {
					panel.removeSoldItemFromTank();
				} else if (action == 1) {
					FishInfo revivedFish = (FishInfo) b.getSerializable("RevivedFish");
					int index = getFishID(revivedFish.getSerialId(), false, 0);

					if (index != -1) {
						panel.reviveFish(index);
					}
				}

				if (editName == 1) {
					String newFishName = b.getString("fishName");
					panel.setNewFishName(newFishName);
				}

			}
		} else if (requestCode == 2005) {
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				// A tank switch restarts StartGame with the new tank id and finishes this screen;
				// otherwise the chosen inventory item is placed.
				if (b.containsKey("SWITCH-TANK")) {
					int tankID = b.getInt("SWITCH-TANK-ID");
					Intent switchTank = new Intent(this, StartGame.class);
					switchTank.putExtra("SwitchTank", tankID);
					startActivity(switchTank);
					finish();
				} else {
					SubItemsInfo selectedItem = (SubItemsInfo) b.getSerializable("SelectedItem");
					placeItemInTank(selectedItem);
				}

			}
		}

		// A pending level-up is shown once and the static flag is cleared so it does not repeat.
		if (CoreConstants.SHOW_LEVEL_UP) {
			CoreConstants.SHOW_LEVEL_UP = false;
			openLevelUpView();
		}
	}

	private void playFishInsertSound() {
		// Plays only when the player exists and sound is on.
		if (fishInsertSound != null && CoreConstants.USERINFO.isSoundOn()) {
			fishInsertSound.start();
		}
	}

	public void placeItemInTank(SubItemsInfo purchasedItem) {
		if (purchasedItem != null) {
			// dbHelper is replaced by a new helper on every call; getItemImages uses it when the
			// cache has no image.
			dbHelper = new DatabaseHelper(this);
			Bitmap imgDecor = DataBaseHelperUtil.getBitmapFrmCoreConstants(purchasedItem.getId(), purchasedItem.getItemType(), purchasedItem.getSubItemType());
			if (imgDecor == null) {
				imgDecor = getItemImages(purchasedItem.getId(), purchasedItem.getItemType());
			}
			Graphic graphic = new Graphic(imgDecor);

			graphic.setBitmap(graphic.setScale(graphic.getBitmap(), graphic.getBitmap().getWidth(), graphic.getBitmap().getHeight()));

			graphic.setId(purchasedItem.getId());
			graphic.setSerialId(purchasedItem.getSerialId());

			// Item type 2 is decor and 3 is featured; both start at (40, 100) and are movable with
			// position 0. Type 1 is paint, where sub-type 10 replaces the background and 11 the
			// gravel.
			int itemType = purchasedItem.getItemType();
			/* place item in tank according to its type */
			if (itemType == 2) {
				/*type-decore*/
				graphic.setCategory(2);
				graphic.setType("Decore");
				graphic.isMoving = true;
				graphic.setPostion(0);
				panel.placeItemInTank(graphic, 40, 100, true);

			} else if (itemType == 3) {
				/*type-featured*/
				graphic.setCategory(2);
				graphic.setType("FEATURED");
				graphic.isMoving = true;
				graphic.setPostion(0);
				if (purchasedItem.getSubItemType() == 1) {
					// As when loading, sub-type 1 featured items appear only after their payback
					// time is reached.
					if (purchasedItem.isPaybackTimeReached()) {
						panel.placeItemInTank(graphic, 40, 100, true);
					}
				} else {
					panel.placeItemInTank(graphic, 40, 100, true);
				}
			} else if (itemType == 1) {
				/*type-paint*/
				if (purchasedItem.getSubItemType() == 10) {
					graphic.setCategory(10);
					graphic.setType("BACKGROUNDS");
					CoreConstants.TANKINFO.setBgImgId(purchasedItem.getId());
					panel.PanelBackground = graphic;
					// Setting the drawn flag to false makes the panel draw the new background; the
					// new id is stored in TANKINFO so it is kept.
					panel.panelBackgroundDrawn = false;
				} else if (purchasedItem.getSubItemType() == 11) {
					graphic.setCategory(11);
					graphic.setType("GRAVELS");
					CoreConstants.TANKINFO.setGravelImgId(purchasedItem.getId());
					panel.PanelGravel = graphic;
					panel.gravelDrawn = false;
				}
			}
		}
	}

	/**
	 * The id is matched against serial ids. The first match in each list is updated and only that
	 * list is written to file; both lists are searched.
	 */
	public void saveItemPosition(int id, float x, float y, int position) {
		int i;
		for (i = 0; i < CoreConstants.USERITEMSLIST.size(); i++) {
			if (id == CoreConstants.USERITEMSLIST.get(i).getSerialId()) {
				CoreConstants.USERITEMSLIST.get(i).setPosX(x);
				CoreConstants.USERITEMSLIST.get(i).setPosY(y);
				CoreConstants.USERITEMSLIST.get(i).setCurrentPostion(position);
				DataReaderWriter.writeItemListInFile(this, CoreConstants.USERITEMSLIST);
				break;
			}
		}

		for (i = 0; i < CoreConstants.USERFEATUREDLIST.size(); i++) {
			if (id == CoreConstants.USERFEATUREDLIST.get(i).getSerialId()) {
				CoreConstants.USERFEATUREDLIST.get(i).setPosX(x);
				CoreConstants.USERFEATUREDLIST.get(i).setPosY(y);
				CoreConstants.USERFEATUREDLIST.get(i).setCurrentPostion(position);
				DataReaderWriter.writeFeaturedItemListInFile(this, CoreConstants.USERFEATUREDLIST);
				break;
			}
		}
	}

	/**
	 * Method to generate Secret key.
	 *
	 * @return SecretKey object
	 */
	public SecretKey generateSecretKEY() {
		SecretKey key = null;
		// The key is derived from Constants.PASSWORD and Constants.SALT with 100 iterations; the
		// method returns null if the factory or derivation fails.
		PBEKeySpec pbeks = new PBEKeySpec(Constants.PASSWORD.toCharArray(), Constants.SALT, 100);
		try {
			SecretKeyFactory skf = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			key = skf.generateSecret(pbeks);
		} catch (NoSuchAlgorithmException nsa) {
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return key;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home only pauses the music. Back sends the task to the background, makes sure SYNCDATA
		// exists, blocks timer UI posts and finishes. The key is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			if (backgroundSound != null && backgroundSound.isPlaying()) {
				backgroundSound.pause();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			if (CoreConstants.SYNCDATA == null) {
				CoreConstants.SYNCDATA = new SyncInfo();
			}
			avoidUIUpdation = true;
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	private void releaseAppThread() {
		if (backgroundSound != null) {
			if (backgroundSound.isPlaying()) {
				backgroundSound.stop();
			}
			backgroundSound.release();
			backgroundSound = null;
		}

		if (fishInsertSound != null) {
			if (fishInsertSound.isPlaying()) {
				fishInsertSound.stop();
			}
			fishInsertSound.release();
			fishInsertSound = null;
		}

		// The timer is cancelled before the final sync below, so no further scheduled runs start
		// after this point.
		if (syncTimer != null) {
			syncTimer.cancel();
			syncTimer = null;
		}

		// set context to null
		if (Methods.context != null) {
			Methods.context = null;
		}

		// stop timed service.
		try {
			// timeCounter is null when onCreate returned before starting the service; the
			// resulting exception is caught here.
			stopService(timeCounter);
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}

		if (CoreConstants.SYNCDATA == null) {
			CoreConstants.SYNCDATA = new SyncInfo();
		}

		// Marking the data as changed forces one last upload attempt even when nothing changed
		// since the last sync.
		CoreConstants.SYNCDATA.setChanged(true);
		syncToServer();

		// Files are written only when setup finished and fish images were found, so data cleared
		// by a failed start is not saved.
		if (callResume) {
			// write changes in files
			DataReaderWriter.writeUserInfoInFile(this, CoreConstants.USERINFO);
			DataReaderWriter.writeFishListInFile(this, CoreConstants.USERFISHLIST);
			DataReaderWriter.writeItemListInFile(this, CoreConstants.USERITEMSLIST);
			DataReaderWriter.writeInventListInFile(this, CoreConstants.INVENTORYLIST);
			DataReaderWriter.writeTankInfoInFile(this, CoreConstants.TANKINFO);
			DataReaderWriter.writeSyncDataInFile(this, CoreConstants.SYNCDATA);
			DataReaderWriter.writeFeaturedItemListInFile(this, CoreConstants.USERFEATUREDLIST);
		}

		panel.clearPanel();

		if (CoreConstants.tankContextObject != null) {
			CoreConstants.tankContextObject = null;
		}

		// Releases the shared wake lock only if it is currently held.
		if (CoreConstants.wakelock != null && CoreConstants.wakelock.isHeld()) {
			CoreConstants.wakelock.release();

		}
	}

	private Bitmap getItemImages(int id, int itemType) {
		byte[] imgData = null;
		Bitmap imgDecor = null;
		// Paint sub-types 10 and 11 are read as type 1. Types 1, 2 and 3 use the cache first and
		// then their own table and column; any other type returns null.
		if (itemType == 10 || itemType == 11) {
			itemType = 1;
		}

		switch (itemType) {
			// for ambiance item
			case 1:
				imgDecor = DataBaseHelperUtil.getBitmapFrmCoreConstants(id, itemType, -1);
				/* if imgData not found in coreConstants class */
				if (imgDecor == null) {
					if (dbHelper == null) {
						dbHelper = new DatabaseHelper(this);
					}
					try {
						dbHelper.openDataBase();
						imgData = dbHelper.getItemBteArr(id, "Ambiance_SubItems", "img");
						imgDecor = dbHelper.convertBlobToBitmap(imgData);
					} finally {
						dbHelper.close();
					}
				}
				break;
			// for decor item
			case 2:
				imgDecor = DataBaseHelperUtil.getBitmapFrmCoreConstants(id, itemType, -1);
				/* if imgData not found in coreConstants class */
				if (imgDecor == null) {
					if (dbHelper == null) {
						dbHelper = new DatabaseHelper(this);
					}
					try {
						dbHelper.openDataBase();
						imgData = dbHelper.getItemBteArr(id, "Decore_SubItems", "imgDecor");
						imgDecor = dbHelper.convertBlobToBitmap(imgData);
					} finally {
						dbHelper.close();
					}
				}
				break;
			//for featured item
			case 3:
				imgDecor = DataBaseHelperUtil.getBitmapFrmCoreConstants(id, itemType, -1);
				/* if imgData not found in coreConstants class */
				if (imgDecor == null) {
					if (dbHelper == null) {
						dbHelper = new DatabaseHelper(this);
					}
					try {
						dbHelper.openDataBase();
						imgData = dbHelper.getItemBteArr(id, "Featured_SubItems", "image");
						imgDecor = dbHelper.convertBlobToBitmap(imgData);
					} finally {
						dbHelper.close();
					}
				}

				break;
		}
		return imgDecor;
	}

	public void refreshXPview() {
		final TextView txtvXP = (TextView) findViewById(R.id.txtExp);
		// View.post runs each text update on the main thread, so this method can be called from
		// other threads.
		txtvXP.post(new Runnable() {
			public void run() {
				txtvXP.invalidate();
				txtvXP.setText("Xp " + CoreConstants.USERINFO.getExpereince());
			}
		});
		txtvXP.refreshDrawableState();

		final TextView txtvLevel = (TextView) findViewById(R.id.txtLevel);
		txtvLevel.post(new Runnable() {
			public void run() {
				txtvLevel.invalidate();
				txtvLevel.setText("Level " + CoreConstants.USERINFO.getLevel());
			}
		});
		txtvLevel.refreshDrawableState();
		// Shows the level-up panel once when the static flag is set, clearing the flag first.
		levelHandler.post(new Runnable() {
			public void run() {
				if (CoreConstants.SHOW_LEVEL_UP) {
					CoreConstants.SHOW_LEVEL_UP = false;
					openLevelUpView();
				}
			}
		});
	}

	private void showDailyBonusDialog() {
		// The bonus is read and then set to 0, so the same coins are reported only once; the
		// dialog is shown even for 0.
		int dailyCoinsBonus = CoreConstants.USERINFO.getDailyBonusGoldCoins();
		CoreConstants.USERINFO.setDailyBonusGoldCoins(0);
		TextView text = (TextView) findViewById(R.id.tv_daily_bonus_coins);
		text.setText("You just won " + dailyCoinsBonus + " coins as your daily bonus. Come back tomorrow and try your luck again.");
		findViewById(R.id.rl_daily_bonus_dialog).setVisibility(View.VISIBLE);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts an analytics session and logs a view event; onStop ends the session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onEvent("FishLand Tank View");
	}

	@Override
	public void onPause() {
		// The time is saved here so onResume can work out how long the screen was away.
		lastSleepTime = System.currentTimeMillis();
		isPaused = true;
		// the music stops while the screen is left; onResume plays it again
		if (backgroundSound != null && backgroundSound.isPlaying()) {
			backgroundSound.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		try {
			// A null tvLeaderBoard after a failed setup throws here and is caught, which skips the
			// rest of the resume work.
			tvLeaderBoard.setEnabled(true);
			if (!Methods.isUpdateTimer && lastSleepTime > 0) {
				// Whole minutes away, rounded down: 150000 ms gives 2, and anything under 60000 ms
				// gives 0 and is not reported.
				int sleepTime = (int) ((System.currentTimeMillis() - lastSleepTime) / 60000);

				if (sleepTime > 0) {
					Methods.updateSleepTime(sleepTime);
				}
			}
			// The skip flag lasts for one resume only and the pause time is cleared, so the same
			// gap is never counted twice.
			Methods.isUpdateTimer = false;
			lastSleepTime = 0;

			if (callResume) {
				loadAndDisplayUserData();
			}
			if (isPaused) {
				// Music restarts only when this screen was paused and sound is on.
				isPaused = false;
				if (backgroundSound != null && CoreConstants.USERINFO.isSoundOn()) {
					backgroundSound.start();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		// Blocks the timer's UI refresh until onRestart clears the flag.
		isStopped = true;
		super.onStop();
		FlurryAgent.onEndSession(Tank.this);
	}

	@Override
	public void onRestart() {
		// Reloads labels, because other screens may have changed USERINFO or the fish count while
		// this one was stopped.
		loadAndDisplayUserData();
		if (isStopped) {
			isStopped = false;
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		try {
			// Exceptions from releaseAppThread are caught so super.onDestroy always runs. This
			// includes panel being null after an early return from onCreate.
			releaseAppThread();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}
}
