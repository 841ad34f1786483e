/*
 * Cursor wrapper for rows whose columns hold hex text of encrypted values, as written by
 * EncryptedContentValues. Each typed getter reads the column as a string, hex-decodes it, decrypts
 * it with EncrypterDecrypter.decryptValue, and builds a String with the platform default charset.
 * It then parses that string into the requested type. Blobs are decrypted straight from raw bytes,
 * and moving and counting go to the wrapped cursor.
 */
package com.melviren.rpg.dto;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.melviren.rpg.utils.HexConversions;

public class DecrypterCursor extends CursorWrapper{
	/**
	 * The same cursor passed to super. The getters read the stored encrypted text from it
	 * directly.
	 */
	Cursor _cursor = null;

	public DecrypterCursor(Cursor cursor) {
		super(cursor);
		_cursor = cursor;
	}
	
	@Override
	public int getInt(int columnIndex) {
		// A SQL NULL gives 0. Decrypted text that is not an integer makes new Integer throw
		// NumberFormatException, and a failed decryption returns null, so new String throws
		// NullPointerException.
		String encrypted_string = _cursor.getString(columnIndex);
		if (encrypted_string == null)
			return 0;
    	byte[] encrypted_value = HexConversions.hexStringToByteArray(encrypted_string);
    	byte[] decryptedValue = EncrypterDecrypter.decryptValue(encrypted_value);  	
    	String temp = new String(decryptedValue);
    	Integer value = new Integer(temp);
		return value;
	}
	
	@Override
	public float getFloat(int columnIndex) {
		// NULL maps to 0.0f. Otherwise the decrypted text is parsed as a float, for example "2.5"
		// gives 2.5f.
		float f = 0;
		String encrypted_string = _cursor.getString(columnIndex);
		if(encrypted_string != null){
	    	byte[] encrypted_value = HexConversions.hexStringToByteArray(encrypted_string);
	    	byte[] decryptedValue = EncrypterDecrypter.decryptValue(encrypted_value);  	
	    	String temp = new String(decryptedValue);
	    	Float value = new Float(temp);
			f = value;
		}
		else{
			f = 0.0f;
		}
    	
		return f;
	}
	
	@Override
	public double getDouble(int columnIndex) {
		String encrypted_string = _cursor.getString(columnIndex);
		if (encrypted_string == null)
			return 0;
    	byte[] encrypted_value = HexConversions.hexStringToByteArray(encrypted_string);
    	byte[] decryptedValue = EncrypterDecrypter.decryptValue(encrypted_value);
    	String temp = new String(decryptedValue);
    	Double value = new Double(temp);
		return value;
	}
	
	@Override
	public long getLong(int columnIndex) {
		// This reads through getDouble, so both "12" and "12.0" decode to 12. The cast truncates
		// toward zero, so "7.9" gives 7.
		return (long) getDouble(columnIndex);
	}
	
	@Override
	public String getString(int columnIndex) {
    	String encrypted_string = _cursor.getString(columnIndex);
    	if (encrypted_string == null)
    		return null;
    	byte[] encrypted_value = HexConversions.hexStringToByteArray(encrypted_string);
    	byte[] decryptedValue = EncrypterDecrypter.decryptValue(encrypted_value);    	
    	String val = new String(decryptedValue);
		return val;
	}
	
	/**
	 * Boolean(String) is true only for "true", ignoring case. Any other decrypted text, such as
	 * "1", gives false, and NULL also gives false.
	 */
	public boolean getBoolean(int columnIndex) {
    	String encrypted_string = _cursor.getString(columnIndex);
    	if (encrypted_string == null)
    		return false;
    	byte[] encrypted_value = HexConversions.hexStringToByteArray(encrypted_string);
    	byte[] decryptedValue = EncrypterDecrypter.decryptValue(encrypted_value);    	
    	String temp = new String(decryptedValue);
    	Boolean value = new Boolean(temp);
		return value;
	}
	
	@Override              
	public byte[] getBlob(int columnIndex) {
		// Blobs have no hex step. This matches EncryptedContentValues.put(String, byte[]), which
		// stores the encrypted bytes as they are.
		byte[] encrypted_value = _cursor.getBlob(columnIndex);
		byte[] decryptedStream = EncrypterDecrypter.decryptValue(encrypted_value);
		return decryptedStream;
	}
	
	/**
	 * Delegates to the wrapped cursor's getColumnIndex, which returns -1 for an unknown name.
	 */
	public int getcolumnIndex(String columnName){
		return _cursor.getColumnIndex(columnName);
	}
	
	@Override
	public boolean moveToFirst() {
		return _cursor.moveToFirst();
	}
	
	@Override
	public boolean isAfterLast() {
		return _cursor.isAfterLast();
	}
	
	@Override
	public boolean moveToNext() {
		return _cursor.moveToNext();
	}
	
	@Override
	public int getCount() {
		return _cursor.getCount();
	}

}
