/*
 * Edits the player's name. The name is checked locally first, then sent to the server on a
 * background thread while a wait dialog shows. The server's answer is handed back to the UI
 * thread, which either saves the name and finishes with RESULT_OK or shows why the change was
 * refused. newName carries the entered text from the click to the thread and on to the result
 * handler.
 */
package com.zenlenix.fishes.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melviren.rpg.bl.ConnectionManager;
import com.melviren.rpg.bl.XMLResponseParser;
import com.melviren.rpg.exception.FishesException;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishes.bl.DataReaderWriter;
import com.zenlenix.fishes.util.DialogHelper;
import com.zenlenix.fishland.lite.R;

import java.util.HashMap;

/**
 * Changes the player's name on the server. On success the new name is saved and the tank shows
 * it (RESULT_OK).
 */
public class EditAliasDialogue extends Activity implements View.OnClickListener {
	/**
	 * Created on the UI thread with the activity, so the Runnables posted from the worker thread
	 * run there.
	 */
	private final Handler uiHandler = new Handler();
	private ProgressDialog waitDialog;
	private String newName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_alias);
		((EditText) findViewById(R.id.editAlias)).setText(CoreConstants.USERINFO.getName());
		findViewById(R.id.btnSave_Alias).setOnClickListener(this);
		findViewById(R.id.btnCloss_Alias).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnCloss_Alias) {
			finish();
		} else if (v.getId() == R.id.btnSave_Alias) {
			changeAlias();
		}
	}

	/** The name rules of Registration: not empty, no space, <, >, & or ", at most 20 characters. */
	private void changeAlias() {
		// Read again on each save press, so the thread and showResult see the text as it was when
		// Save was pressed.
		newName = ((TextView) findViewById(R.id.editAlias)).getText().toString();
		String errMsg = "";
		if (newName.equals("")) {
			errMsg = getString(R.string.msg_enter_name);
		} else if (newName.contains(" ") || newName.contains("<") || newName.contains(">") || newName.contains("&")
				|| newName.contains("\"")) {
			errMsg = getString(R.string.msg_name_error);
		} else if (newName.length() > 20) {
			errMsg = getString(R.string.msg_name_larger);
		}
		// Only the first failing rule is reported. For example, an empty name never reaches the
		// length check.
		if (!errMsg.equals("")) {
			DialogHelper.createCustomDialog(this, errMsg);
			return;
		}

		// Indeterminate and shown before the thread starts; it is dismissed only in the posted
		// Runnable.
		waitDialog = ProgressDialog.show(this, "", getString(R.string.msg_plz_wait), true);
		new Thread() {
			public void run() {
				final String[] results = sendAlias();
				uiHandler.post(new Runnable() {
					public void run() {
						waitDialog.dismiss();
						showResult(results);
					}
				});
			}
		}.start();
	}

	/** [status, reason], or two empty strings when the server could not be reached. */
	private String[] sendAlias() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("imei_Number", CoreConstants.DEVICE_IDENTIFIER);
		params.put("VerificationKey", CoreConstants.VERIFICATION_KEY);
		params.put("userId", String.valueOf(CoreConstants.USERINFO.getId()));
		// Single quotes are doubled before sending, so O'Neil goes out as O''Neil; the unchanged
		// text is what gets saved locally.
		params.put("name", newName.replace("'", "''"));
		try {
			return XMLResponseParser.getAliasChangeResponse(ConnectionManager.sendRequest("changeAlias.aspx", params));
		} catch (FishesException e) {
			e.printStackTrace();
			// Two empty strings make showResult pick its unreachable-server branch, because the
			// reason is empty.
			return new String[] { "", "" };
		}
	}

	private void showResult(String[] results) {
		// Only the status "success" saves; the rest of the branches read the reason in results[1].
		if (results[0].equals("success")) {
			CoreConstants.USERINFO.setName(newName);
			DataReaderWriter.writeUserInfoInFile(this, CoreConstants.USERINFO);
			setResult(RESULT_OK);
			finish();
		} else if (results[1].equals("duplicate_name")) {
			DialogHelper.createCustomDialog(this, getString(R.string.msg_already_registered, newName));
		} else if (results[1].equals("")) {
			DialogHelper.createCustomDialog(this, getString(R.string.msg_unreachable_server));
		} else {
			// Any other reason from the server is shown to the player exactly as it came.
			DialogHelper.createCustomDialog(this, results[1]);
		}
	}
}
