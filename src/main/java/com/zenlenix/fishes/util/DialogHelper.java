package com.zenlenix.fishes.util;

import android.app.AlertDialog;
import android.content.Context;

import com.zenlenix.fishland.lite.R;

public class DialogHelper {

	/** Shows the message in the game's dialog, with an OK button. */
	public static AlertDialog createCustomDialog(Context context, String message) {
		return new AlertDialog.Builder(context).setTitle(R.string.dialog_title).setMessage(message)
				.setPositiveButton(R.string.txt_ok, null).show();
	}
}
