/*
 * Sends the locally generated XML data to the server and returns true only when the parsed reply
 * equals "success". The shared CoreConstants.isSyncActive flag makes a call that arrives during a
 * running sync return false without sending anything.
 */
package com.melviren.rpg.bl;

import com.melviren.rpg.exception.FishesException;
import com.melviren.rpg.utils.CoreConstants;

import java.util.HashMap;

public class Sync {
	public static boolean syncDataToServer(String action, String deviceId) {
		boolean status = false;

		if (!CoreConstants.isSyncActive) {
			CoreConstants.isSyncActive = true;
			String response = "";
			HashMap<String, String> params = new HashMap<String, String>();
			String request = XMLSyncRequestBuilder.xmlGenerator(false);
			params.put("userData", request);
			params.put("imeiNumber", deviceId);
			params.put("VerificationKey", CoreConstants.VERIFICATION_KEY);

			try {
				// On a network failure the response stays "", so parsing is skipped and false is
				// returned.
				response = ConnectionManager.sendRequest(action, params);
			} catch (FishesException e) {
				e.printStackTrace();
			}
			// parse xml
			if (!response.equals("")) {
				try {
					if (XMLResponseParser.getSyncResponse(response).equals("success")) {
						status = true;
					} else {
						status = false;
					}
				} catch (FishesException e) {

				}
			}
			// Clearing the flag lets the next call sync again.
			CoreConstants.isSyncActive = false;
		}

		return status;
	}
}
