package com.zenlenix.fishes.preferences;

import com.melviren.rpg.dto.EncrypterDecrypter;

import javax.crypto.SecretKey;

/**
 * The device id this screen layer sends, and the secrets of the game's PBE key, which are
 * EncrypterDecrypter's own.
 */
public class Constants {
	public static String DEVICE_IDENTIFIER;
	public static SecretKey KEY = null;
	public static String PASSWORD = EncrypterDecrypter.PASSWORD;
	public static byte[] SALT = EncrypterDecrypter.SALT;
}
