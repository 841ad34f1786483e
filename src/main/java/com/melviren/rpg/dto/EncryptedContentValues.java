/*
 * Builds a ContentValues in which each value is encrypted before storage. Scalars are turned into
 * text with toString and then into bytes with the default charset. Those bytes are encrypted by
 * EncrypterDecrypter.encrypteValue and stored as a hex String. Byte arrays are stored encrypted
 * but not hex-encoded. DecrypterCursor reverses both forms.
 */
package com.melviren.rpg.dto;

import android.content.ContentValues;

import com.melviren.rpg.utils.HexConversions;

public class EncryptedContentValues {
	ContentValues _encryptedContentValues = null;

	public EncryptedContentValues() {
		_encryptedContentValues = new ContentValues();
	}
	
	/**
	 * A null value throws NullPointerException at toString. For example, put("c", 42) stores the
	 * hex of the encrypted bytes of "42", which DecrypterCursor.getInt reads back as 42.
	 */
	public void put(String column_name, Integer value){
    	byte[] byte_value = value.toString().getBytes();
    	byte[] enc_value = EncrypterDecrypter.encrypteValue(byte_value);
    	String encStr = HexConversions.bytesToHex(enc_value);  	
    	_encryptedContentValues.put(column_name, encStr);
	}
	
	public void put(String column_name, String value){
    	byte[] byte_value = value.toString().getBytes();
    	byte[] enc_value = EncrypterDecrypter.encrypteValue(byte_value);
    	String encStr = HexConversions.bytesToHex(enc_value);  	
    	_encryptedContentValues.put(column_name, encStr);
	}
	
	public void put(String column_name, Boolean value){
    	byte[] byte_value = value.toString().getBytes();
    	byte[] enc_value = EncrypterDecrypter.encrypteValue(byte_value);
    	String encStr = HexConversions.bytesToHex(enc_value);  	
    	_encryptedContentValues.put(column_name, encStr);
	}
	
	/**
	 * Double.toString may give text such as "1.0E10", which new Double in DecrypterCursor parses
	 * back.
	 */
	public void put(String column_name, Double value){
    	byte[] byte_value = value.toString().getBytes();
    	byte[] enc_value = EncrypterDecrypter.encrypteValue(byte_value);
    	String encStr = HexConversions.bytesToHex(enc_value);  	
    	_encryptedContentValues.put(column_name, encStr);
	}

	public void put(String column_name, Float value){
    	byte[] byte_value = value.toString().getBytes();
    	byte[] enc_value = EncrypterDecrypter.encrypteValue(byte_value);
    	String encStr = HexConversions.bytesToHex(enc_value);  	
    	_encryptedContentValues.put(column_name, encStr);
	}

	/**
	 * Kept as a byte array rather than hex text, so it must be read with getBlob.
	 */
	public void put(String column_name, byte[] value){
    	byte[] enc_value = EncrypterDecrypter.encrypteValue(value);
    	_encryptedContentValues.put(column_name, enc_value);
	}

	
	/**
	 * Returns the instance held here, so later put calls still change what the caller holds.
	 */
	public ContentValues getEncryptedContentValues(){
		return _encryptedContentValues;
	}
}
