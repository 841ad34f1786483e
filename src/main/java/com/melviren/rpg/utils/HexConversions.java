package com.melviren.rpg.utils;

/**
 * Hex form of the encrypted database values: two upper-case digits per byte, e.g. {0x0A, 0xFF}
 * gives "0AFF", and hexStringToByteArray reads it back.
 */
public class HexConversions {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	public static String bytesToHex(byte[] bytes) {
		if (bytes == null)
			return null;
		char[] hex = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			hex[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0F];
			hex[i * 2 + 1] = DIGITS[bytes[i] & 0x0F];
		}
		return new String(hex);
	}

	public static byte[] hexStringToByteArray(String hex) {
		if (hex == null)
			return null;
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
