package com.melviren.rpg.utils;

import com.melviren.rpg.dto.DBManager;
import com.melviren.rpg.exception.FishesException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches an asset image and stores it through the opened DBManager it is given.
 */
public class ImageDownloader {
	private final DBManager dbManager;

	public ImageDownloader(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	/**
	 * Stores the image at url in the row with the given hex id: category "Fish" with slot 0 (still
	 * image) or 1 (animation strip), a sub-item category such as "decor_Subitems", or a parent
	 * table ("Decore", "Ambiance", "Featured").
	 * 
	 * @throws IllegalStateException
	 *             when the image cannot be fetched, so that the caller keeps the assets' version
	 *             at 0 and fetches them again next time
	 */
	public void downloadBitmap(String url, String hexId, int slot, String category) throws FishesException {
		byte[] image = fetch(url);
		if (category.equalsIgnoreCase("Fish")) {
			dbManager.UpdateFishObjInDB(image, hexId, slot);
		} else {
			dbManager.updateDecorSubitemsObjInDB(image, hexId, tableOf(category));
		}
	}

	private static String tableOf(String category) {
		if (category.equalsIgnoreCase("decor_Subitems"))
			return "Decore_SubItems";
		if (category.equalsIgnoreCase("ambiance_Subitems"))
			return "Ambiance_SubItems";
		if (category.equalsIgnoreCase("feature_Subitems"))
			return "Featured_SubItems";
		return category;
	}

	private static byte[] fetch(String url) {
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(8000);
			if (connection instanceof HttpURLConnection
					&& ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IllegalStateException("No image at " + url);
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int length;
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
				if (out.size() == 0)
					throw new IllegalStateException("Empty image at " + url);
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Image not fetched: " + url, e);
		}
	}
}
