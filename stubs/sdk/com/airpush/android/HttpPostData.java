/*
 * Stand-in for the Airpush ad SDK's request helper: it calls out to nothing and answers the app-info
 * request with the app id the request names and no key of its own ("0").
 */
package com.airpush.android;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostData {

	public static String a(String url, Context context) {
		try {
			JSONObject info = new JSONObject();
			info.put("appid", Uri.parse(url).getQueryParameter("packageName"));
			info.put("authkey", "0");
			return info.toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
