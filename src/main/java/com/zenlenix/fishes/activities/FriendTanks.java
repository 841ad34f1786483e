/*
 * Lists a friend's other tanks and, when one is tapped, loads it and returns its id to the caller.
 * onCreate reads the friend alias, friend id and current tank id from the intent extras and shows
 * a wait dialog. A worker thread then fetches tank metadata from getTankMetaData.aspx and parses
 * it into friendTanksList. The result reaches the main thread through tanksHandler, where
 * openTankItemsView builds one inflated row per tank except the current one. Tapping a row loads
 * that tank through FriendTankInfo on another thread and records it in
 * CoreConstants.FRIENDTANKINFO. It then either finishes with TankId in the result or posts an
 * error dialog through dialogHandler.
 */
package com.zenlenix.fishes.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melviren.rpg.bl.ConnectionManager;
import com.melviren.rpg.bo.FriendTankInfo;
import com.melviren.rpg.bo.TankInfo;
import com.melviren.rpg.exception.FishesException;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.UI.UIManager;
import com.zenlenix.fishland.lite.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FriendTanks extends Activity implements View.OnClickListener {
	private ProgressDialog waitDialog;
	/**
	 * Both handlers are created while the activity is constructed, so runnables that worker
	 * threads post to them run on that thread.
	 */
	private final Handler tanksHandler = new Handler();
	/**
	 * The worker thread in onCreate replaces this list as a whole, and it becomes null when
	 * parsing fails.
	 */
	ArrayList<TankInfo> friendTanksList = new ArrayList<TankInfo>();
	private final Handler dialogHandler = new Handler();
	String friendAlias;
	String friendId;
	/**
	 * Id of the tank being viewed, kept as a string; openTankItemsView parses it to skip that
	 * tank.
	 */
	String tankId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getFriendTanksScreen());
		// The extra key is spelled FriendAlia, so the sender must use exactly that key.
		this.friendAlias = getIntent().getExtras().getString("FriendAlia");
		this.friendId = getIntent().getExtras().getString("FriendId");
		this.tankId = getIntent().getExtras().getString("TankId");
		setClickListner();

		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_load_store) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		// The metadata request and parse run on this thread, which then posts displayUI back to
		// tanksHandler, so the list views are built on the main thread.
		Thread t = new Thread() {
			public void run() {
				String response = doServerCall_FriendTanksMetaData(friendId);
				friendTanksList = initializeXPP_n_Parse(response);
				tanksHandler.post(displayUI);
			}
		};
		t.start();

	}

	final Runnable displayUI = new Runnable() {
		public void run() {
			openTankItemsView();
		}
	};

	private void openTankItemsView() {
		// The load dialog is dismissed and dropped before the rows are rebuilt, and the container
		// is emptied so that a repeat call does not duplicate rows.
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
		try {
			findViewById(R.id.friendTankList).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.friendTankList))
					.removeAllViews();
			findViewById(R.id.friendTankList).postInvalidate();
			findViewById(R.id.friendTankList).refreshDrawableState();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {

			// A null list (parse failure), an empty one (no reply) or a list holding a single tank
			// shows the no-tanks message instead.
			if (friendTanksList == null || friendTanksList.size() <= 1) {
				findViewById(R.id.msg_noFriendsMultiTank).setVisibility(
						View.VISIBLE);
				return;
			}

			for (int i = 0; i < friendTanksList.size(); i++) {

				View v = ((LayoutInflater) this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.tankitemview, null);

				v.findViewById(R.id.img_arrow_TankView).setVisibility(
						View.GONE);
				final TankInfo tank;

				tank = friendTanksList.get(i);
				// the tank currently shown is not offered again
				if (Integer.valueOf(tankId) == tank.getId()) {
					continue;
				}
				v.findViewById(R.id.lyt_TankItemPrice).setVisibility(
						View.INVISIBLE);
				((TextView) v.findViewById(R.id.txtTank_Heading)).setText(tank
						.getName());
				v.findViewById(R.id.img_TankView).setOnClickListener(
						new View.OnClickListener() {

							public void onClick(View arg0) {
								// Each tap creates a new wait dialog that cannot be cancelled,
								// replacing the field, and loads the tank off the main thread.
								waitDialog = new ProgressDialog(FriendTanks.this);
								waitDialog
										.setMessage(getString(
												R.string.msg_loading_txt,
												tank.getName()));
								waitDialog.setIndeterminate(true);
								waitDialog.setCancelable(false);
								waitDialog.show();

								Thread t = new Thread() {
									public void run() {
										FriendTankInfo fTankHelper = new FriendTankInfo();
										String status = fTankHelper.friendTankInfo(friendAlias, tank.getId());
										// The tank id and alias are stored in FRIENDTANKINFO
										// whether or not loading succeeded.
										CoreConstants.FRIENDTANKINFO.setFrndTankId(tank.getId());
										CoreConstants.FRIENDTANKINFO.setFrndUserName(friendAlias);
										// Only the exact status string success counts as loaded;
										// null or anything else posts the error dialog to the main
										// thread through dialogHandler.
										if (status != null && status.equals("success")) {
											Intent curTank = new Intent();
											curTank.putExtra("TankId", String.valueOf(tank.getId()));
											setResult(RESULT_OK, curTank);
											finish();
										} 
										else {
											dialogHandler.post(new Runnable() {
												public void run() {
													new AlertDialog.Builder(
															FriendTanks.this)
															.setTitle(
																	R.string.dialog_title)
															.setMessage(
																	R.string.msg_err_loading_Frndtank)
															.setPositiveButton(
																	R.string.txt_ok,
																	null)
															.show();
												}
											});
										}
										waitDialog.dismiss();
									}
								};
								t.start();
							}
						});
				((LinearLayout) findViewById(R.id.friendTankList))
						.addView(v);
			}

		} catch (Exception ex) {
			ex.printStackTrace();

		}

	}

	private void setClickListner() {
		findViewById(R.id.btnCloss_FriendTanks).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnCloss_FriendTanks) {
			finish();
		}
	}

	/**
	 * Sends the device identifier, the verification key and the friend's user id. On
	 * FishesException the error is printed and an empty string is returned.
	 */
	private String doServerCall_FriendTanksMetaData(String friendIdStr) {
		String strServerResponce = "";

		HashMap<String, String> serverParams = new HashMap<String, String>();

		serverParams.put("imei_Number", CoreConstants.DEVICE_IDENTIFIER);
		serverParams.put("VerificationKey",
				String.valueOf(CoreConstants.VERIFICATION_KEY));
		serverParams.put("userId", friendIdStr);
		try {
			strServerResponce = ConnectionManager.sendRequest(
					"getTankMetaData.aspx", serverParams);
		} catch (FishesException e) {
			e.printStackTrace();
		}
		return strServerResponce;
	}

	/**
	 * Tabs are stripped before parsing. Each Tank start tag becomes a TankInfo built from its id,
	 * capacity, name and offlineTime attributes and is added in document order. Any parser, cast
	 * or other exception, such as a missing numeric attribute, makes the method return null.
	 */
	private ArrayList<TankInfo> initializeXPP_n_Parse(String XMLStream) {

		String xmlStream = XMLStream.replaceAll("\t", "");

		ArrayList<TankInfo> list_TankInfo = new ArrayList<TankInfo>();
		try {
			XmlPullParserFactory xmlPullparserFactory = XmlPullParserFactory
					.newInstance();
			xmlPullparserFactory.setNamespaceAware(true);
			XmlPullParser xmlPullparser = xmlPullparserFactory.newPullParser();
			xmlPullparser.setInput(new StringReader(xmlStream));
			String currentNode;
			// Starts at -1 so that the first pass skips the tag checks and only advances to the
			// first event.
			int eventType = -1;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					currentNode = xmlPullparser.getName();

					if (currentNode.equalsIgnoreCase("Status")) {
						do {

							xmlPullparser.next();
						} while (eventType == XmlPullParser.TEXT);

						String strResult = xmlPullparser.getText();

						if (!strResult.equalsIgnoreCase("success")) {
							do {

								eventType = xmlPullparser.next();
							} while (eventType != XmlPullParser.START_TAG);

							if (xmlPullparser.getName().equalsIgnoreCase(
									"reason")) {

								xmlPullparser.next();

							}
						}
					}

					if (currentNode.equalsIgnoreCase("Tank")) {

						TankInfo tankInfo = new TankInfo();

						tankInfo.setId(Integer.valueOf(xmlPullparser
								.getAttributeValue(null, "id")));
						tankInfo.setCapacity(Integer.valueOf(xmlPullparser
								.getAttributeValue(null, "capacity")));

						tankInfo.setName(xmlPullparser.getAttributeValue(null,
								"name"));
						tankInfo.setOfflineTime(Integer
								.valueOf(xmlPullparser.getAttributeValue(null,
										"offlineTime")));

						list_TankInfo.add(tankInfo);

					}

				}
				eventType = xmlPullparser.next();
			}

		} catch (XmlPullParserException xmlPullExp) {
			list_TankInfo = null;
			xmlPullExp.printStackTrace();
		} catch (ClassCastException cce) {
			cce.printStackTrace();
			list_TankInfo = null;
		} catch (Exception ex) {
			list_TankInfo = null;
			ex.printStackTrace();
		}
		return list_TankInfo;
	}
}
