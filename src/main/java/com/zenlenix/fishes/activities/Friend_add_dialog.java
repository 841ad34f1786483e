package com.zenlenix.fishes.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melviren.rpg.bl.ConnectionManager;
import com.melviren.rpg.bl.XMLResponseParser;
import com.melviren.rpg.bo.UserInfo;
import com.melviren.rpg.exception.FishesException;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.preferences.Constants;
import com.zenlenix.fishland.lite.R;

import java.util.HashMap;

/**
 * Activity shown as a dialog that checks a friend's alias and sends an invitation. The network
 * call runs on a worker thread, and its result comes back through requestHandler.
 */
public class Friend_add_dialog extends Activity implements View.OnClickListener {

	private Button btn_AddFriendName;
	private EditText txtFriendAlias;
	private Button btn_close;
	private ProgressDialog waitDialog;
	/**
	 * Created along with the activity, so it is bound to the main thread's looper. Runnables
	 * posted to it from the worker thread can therefore touch the views.
	 */
	private final Handler requestHandler = new Handler();

	// this method is used to initialises user interface components of this page
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.friend_add_dialog);

		btn_AddFriendName = (Button) findViewById(R.id.btn_AddFriendName);
		btn_close = (Button) findViewById(R.id.btn_close_addFriend_dialog);
		txtFriendAlias = (EditText) findViewById(R.id.txt_friend_alias);

		btn_AddFriendName.setOnClickListener(this);
		btn_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Makes sure USERINFO exists before the self-add check below calls getName() on it.
		Context ctx = v.getContext();

		// check that user object is allocate or not ,if not allocate it.
		if (CoreConstants.USERINFO == null)
			CoreConstants.USERINFO = new UserInfo();

		// The order of checks matters. Close is handled first, then a tap on the alias field, then
		// the validation messages. Only input that passes all of them reaches the add branch.
		if (v.getId() == btn_close.getId()) {
			finish();
		}

		else if (v.getId() == txtFriendAlias.getId()) {

			// Clears the placeholder text, compared ignoring case, so the user starts typing into
			// an empty field.
			if (txtFriendAlias.getText().toString().equalsIgnoreCase("enter friend's alias"))
				txtFriendAlias.setText("");

		} else if (txtFriendAlias.getText().toString().equals("")) {
			// An empty alias is rejected before any character checks run.
			createCustomDialog(ctx, getString(R.string.msg_invalid_name));
		}

		else if (txtFriendAlias.getText().toString().contains(" ")) {
			createCustomDialog(ctx, getString(R.string.msg_invalid_space));
		} else if (txtFriendAlias.getText().toString().contains("<")) {
			// The characters <, >, & and " are rejected because they have special meaning in XML,
			// and the server reply is parsed as XML.
			createCustomDialog(ctx, getString(R.string.msg_invalid_special_char));
		} else if (txtFriendAlias.getText().toString().contains(">")) {
			createCustomDialog(ctx, getString(R.string.msg_invalid_special_char));
		} else if (txtFriendAlias.getText().toString().contains("&")) {
			createCustomDialog(ctx, getString(R.string.msg_invalid_special_char));
		} else if (txtFriendAlias.getText().toString().contains("\"")) {
			createCustomDialog(ctx, getString(R.string.msg_invalid_special_char));
		}

		else if (v.getId() != btn_close.getId() && txtFriendAlias.getText().toString().equalsIgnoreCase("Enter friend's alias")) {

			AlertDialog.Builder successDialog = new AlertDialog.Builder(ctx).setTitle(getString(R.string.dialog_title)).setMessage(R.string.msg_add_friend_info)
					.setPositiveButton(getString(R.string.txt_ok), null);
			successDialog.show();
		}

		else if (CoreConstants.USERINFO.getName().equalsIgnoreCase(txtFriendAlias.getText().toString())) {
			// The alias is compared to the player's own name ignoring case, so "Bob" and "bob"
			// both count as adding yourself. The inputs are reset afterwards.
			AlertDialog.Builder successDialog = new AlertDialog.Builder(ctx).setTitle(getString(R.string.dialog_title)).setMessage(R.string.msg_add_same_user)
					.setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});

			successDialog.show();
			btn_AddFriendName.setText("Add Friend");
			btn_AddFriendName.setEnabled(true);
			txtFriendAlias.setEnabled(true);
			txtFriendAlias.setText("");
		}

		else if (v.getId() == btn_AddFriendName.getId()) {

			// Only the add button reaches the network call, and only after every validation branch
			// above has passed.
			addAFriend(ctx);
		}
	}

	/**
	 * this method is used to add a friend by its alias
	 * 
	 * @param ctx
	 */
	private void addAFriend(final Context ctx) {

		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_adding_friend) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		// Disabled until the reply is handled, so a second request cannot start while one is
		// pending.
		btn_AddFriendName.setEnabled(false);
		txtFriendAlias.setEnabled(false);

		// Start a new thread that will send the friend request using sendInvitation_friend() method.
		// so that the UI stays responsive.
		new Thread() {
			@Override
			public void run() {
				// Runs on the worker thread, not the main thread.
				final String result = sendInvitation_friend();

				// this Handler used update UI thread with the response value.
				// request post an action to be performed to handler thread form another thread
				requestHandler.post(new Runnable() {

					@Override
					public void run() {

						// Remove modal dialog and reset UI.
						if (waitDialog != null)
							waitDialog.dismiss();

						/*
						 * Here if server is not responding than it sends 'server' keyword. so here if result == 'server' than set 'server not responding'
						 * string to message.
						 */
						String message;
						// "server" is what sendInvitation_friend returns when the request throws,
						// so it becomes the localized not-responding text.
						if (result.equalsIgnoreCase("server"))
							message = getString(R.string.server_not_responding);
						else
							message = result;

						AlertDialog.Builder successDialog = new AlertDialog.Builder(ctx).setTitle(getString(R.string.dialog_title)).setMessage(message)
								.setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
									}
								});

						successDialog.show();
						// The inputs are re-enabled whatever the outcome.
						btn_AddFriendName.setEnabled(true);
						txtFriendAlias.setEnabled(true);
						txtFriendAlias.setText("");
					}
				});
			}
		}.start();
	}

	/**
	 * this method is used to create custom dialogs
	 * 
	 * @param ctx
	 * @param message
	 */
	private void createCustomDialog(Context ctx, String message) {

		AlertDialog.Builder successDialog = new AlertDialog.Builder(ctx).setTitle(getString(R.string.dialog_title)).setMessage(message)
				.setPositiveButton(getString(R.string.txt_ok), null);
		successDialog.show();
	}


    /**
     * this method is used to send the request of adding a friend
     *
     * @return
     */
	public String sendInvitation_friend() {
		// This default is returned unchanged when sendRequest throws FishesException.
		String ret = "server";
		try {

			if (CoreConstants.USERINFO == null)
				CoreConstants.USERINFO = new UserInfo();

			HashMap<String, String> param = new HashMap<String, String>();
			param.put("imei_Number", Constants.DEVICE_IDENTIFIER);
            param.put("VerificationKey", "YOUR_VERIFICATION_KEY");
			param.put("name", txtFriendAlias.getText().toString());
			param.put("userId", String.valueOf(CoreConstants.USERINFO.getId()));


			String url = "sendInvitation.aspx";
			ret = ConnectionManager.sendRequest(url, param);

			// Only a non-empty reply is parsed. An empty string is returned as it is.
			if (ret != null && !ret.equals("")) {
				ret = XMLResponseParser.sendInvitation_friend_parser(ret);
			}

		} catch (FishesException e) {
			e.printStackTrace();
		}

		return ret;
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

}
