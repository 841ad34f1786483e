/*
 * Sends form-encoded POST requests over HTTPS and returns the reply body as one string. Both
 * sendRequest overloads go through callServerAction, which opens a connection from
 * getSecureConnection. It writes the body built by encodeParameters, with the action prefixed, and
 * then reads lines until the stream ends. callAction is a separate GET path. Checked failures are
 * rethrown as FishesException carrying only the original message.
 */
package com.melviren.rpg.bl;

import android.util.Log;

import com.melviren.rpg.exception.FishesException;
import com.melviren.rpg.utils.CoreConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * All network related operations goes down here
 * 
 */

public class ConnectionManager {

	/**
	 * Uses the default CoreConstants.SERVER_URL as the target.
	 */
	public static String sendRequest(String action, HashMap<String, String> data) throws FishesException {
		return callServerAction(CoreConstants.SERVER_URL, action, data);
	}

	public static String sendRequest(String url, String action, HashMap<String, String> data) throws FishesException {
		return callServerAction(url, action, data);
	}

	/**
	 * readLine strips line terminators before lines are joined, so a reply of "a\nb" comes back as
	 * "ab". The reply is decoded with the platform default charset, while the body is written as
	 * UTF-8.
	 */
	private static String callServerAction(String serverUrl, String action, HashMap<String, String> data) throws FishesException {
		URL url = null;
		HttpsURLConnection urlConnection = null;
		BufferedReader reader = null;
		BufferedWriter writer = null;
		String line = "";
		String xmlResponse = "";

		try {
			url = new URL(serverUrl);
			urlConnection = getSecureConnection(url);
			// Method and headers must already be set before this point, because a connected
			// URLConnection no longer accepts request property changes.
			urlConnection.connect();

			writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
			writer.write(encodeParameters(CoreConstants.ACTION_PREFIX + action, data));
			writer.flush();
			// Asking for the input stream sends the written body and waits for the reply. An error
			// status surfaces as an IOException and is wrapped like the other failures.
			reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

			while ((line = reader.readLine()) != null) {
				xmlResponse += line;
			}
		} catch (MalformedURLException e) {
			throw new FishesException(e.getMessage());
		} catch (UnknownHostException e) {
			throw new FishesException(e.getMessage());
		} catch (SocketException e) {
			Log.e("ConnectionManager", "Time out occurred");
			throw new FishesException(e.getMessage());
		} catch (IOException e) {
			throw new FishesException(e.getMessage());
		} catch (Exception e) {
			throw new FishesException(e.getMessage());
		} finally {
			// Cleanup errors are ignored so they do not replace the returned body or the exception
			// already being thrown.
			try {
				writer.close();
				reader.close();
				urlConnection.disconnect();
			} catch (Exception e) {
			}
		}
		Log.d("XMLRESPONCE", xmlResponse);
		return xmlResponse;
	}

	/**
	 * Opens a POST connection to the given HTTPS url with the request headers the server expects.
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	private static HttpsURLConnection getSecureConnection(URL url) throws Exception {

		HttpsURLConnection urlConnection = null;
		
		try {
			urlConnection = (HttpsURLConnection) url.openConnection();

			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Every request carries the verification key and the device identifier as headers.
			urlConnection.addRequestProperty("VerificationKey", CoreConstants.VERIFICATION_KEY);
			urlConnection.addRequestProperty("uniqueIMSI", CoreConstants.DEVICE_IDENTIFIER);
			// Only the connect phase is limited to 8000 ms; reading uses the default timeout.
			urlConnection.setConnectTimeout(8000);
			
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
		} catch (Exception e) {
			throw e;
		}
		return urlConnection;
	}

	/**
	 * Builds "PageName=action&k=v&...", URL-encoding only the values. For example, action "X" with
	 * {u:"a b"} gives "PageName=X&u=a+b". Keys follow HashMap iteration order, not insertion
	 * order. An empty map still leaves the trailing "&", as in "PageName=X&".
	 */
	private static String encodeParameters(String action, HashMap<String, String> data) throws UnsupportedEncodingException {
		StringBuffer qString = new StringBuffer("");

		String[] keys = data.keySet().toArray(new String[0]);

		if (!action.equals("")) {
			qString.append("PageName=" + action + "&");
		}

		for (int i = 0; i < keys.length; i++) {
			String eValue = URLEncoder.encode(data.get(keys[i]), "UTF-8");
			qString.append(keys[i] + "=" + eValue);
			// The separator goes only between pairs, so the last pair ends the string.
			if (i < (keys.length - 1)) {
				qString.append("&");
			}
		}
		return qString.toString();
	}

	/**
	 * Performs a plain GET with a 10000 ms connect timeout, joining the reply lines without
	 * separators, the same way callServerAction does.
	 */
	public static String callAction(String address) throws FishesException {
		String response = "";
		try {
			URL url = new URL(address);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(10000);
			
			BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String inputLine;

			while ((inputLine = in.readLine()) != null) {
				response = response.concat(inputLine);
			}
			in.close();
		} catch (MalformedURLException e) {
			throw new FishesException(e.getMessage());
		} catch (IOException e) {
			throw new FishesException(e.getMessage());
		}
		return response;
	}

}
