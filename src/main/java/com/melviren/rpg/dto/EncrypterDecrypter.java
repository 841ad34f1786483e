package com.melviren.rpg.dto;

import com.melviren.rpg.utils.HexConversions;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class EncrypterDecrypter {
	public static byte[] SALT = "SALT_PLACEHOLDER".getBytes();
    public static String PASSWORD = "PASSWORD_PLACEHOLDER";
    public static SecretKey KEY =null;
    
  /* For decryption
    */
   
   public static byte[] decryptValue(byte[] value){
	    
	   // ----- Defining Parameter Specs for Algorithm
       PBEParameterSpec pbeps = new PBEParameterSpec(SALT, 100);

       // ----- Generate the Secret Key
      KEY = generateSecretKEY();
       // ----- Decoding the value
       byte[] decryptedValue = null;
       
       try {
    	   Cipher dCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// ----- Definition of the decode cipher
			dCipher.init(Cipher.DECRYPT_MODE, KEY, pbeps);

			// ----- Actual decryption from ciphers bytes to plain bytes
			decryptedValue = dCipher.doFinal(value);
			
       } catch(NoSuchAlgorithmException nsae) {
       } catch (Exception exc) {
    	   exc.printStackTrace();
       }
       
       return decryptedValue;
   }
   
   /* For encryption
    */
  public static byte[] encrypteValue(byte[] value){
	    // ----- Defining Parameter Specs for Algorithm
      PBEParameterSpec pbeps = new PBEParameterSpec(SALT, 100);

      // ----- Generate the Secret Key
      KEY = generateSecretKEY();
      
      // ----- Encoding the value
      byte[] encryptedValue = null;
      
      try {
    	  Cipher eCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			  // ----- Definition of the encode cipher
			  eCipher.init(Cipher.ENCRYPT_MODE, KEY, pbeps);
			  // ----- Actual encryption from plain bytes to ciphers bytes
			  encryptedValue = eCipher.doFinal(value);
      } catch(NoSuchAlgorithmException nsae) {
    	   throw new IllegalStateException(nsae);
      } catch (Exception exc) {
    	   throw new IllegalStateException(exc);
      }
      
      return encryptedValue;
  }
  
  public static String getHexId(Integer id){
	  byte[] byte_value = id.toString().getBytes();
	  byte[] encryptedvalue = encrypteValue(byte_value);
	  String hex_value = HexConversions.bytesToHex(encryptedvalue);
	  return hex_value;
  }

    private static SecretKey generateSecretKEY() {
		// Creating a SecretKeyFactory object for use with PBE encryption using MD5 and DES to transform the password.
		SecretKeyFactory skf = null;
		
		// ----- Defining Parameter Specs for Algorithm
		PBEKeySpec pbeks = new PBEKeySpec(PASSWORD.toCharArray(),
				SALT,
				100);
		SecretKey seckey = null;

		try {
			skf = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			seckey = skf.generateSecret(pbeks);
		} catch (NoSuchAlgorithmException e) {
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		  return seckey;
	}

}
