/*
 * Provides a hex MD5 digest of a string and a pair of XOR transforms with a fixed key. KL and JM
 * apply the same XOR, so each undoes the other.
 */
package com.zenvolix.financing.client.utils;

import java.security.MessageDigest;

/**
 *
 * MD5加密工具类
 *
 */
public class MD5 {
	
	public static String toMD5(String str){  
		   
		MessageDigest messageDigest = null;  
		  
		try {  
		       messageDigest = MessageDigest.getInstance("MD5");  
		   
		       // A null input returns null, while a failure to obtain the digest returns an empty
		       // string.
		       if(str == null){  
		           return null;  
		       }  
		    } 
			catch (Exception e){  
			       e.printStackTrace();
			       return "";
			} 
		
		// Each char is cast to a byte, so only its low 8 bits are hashed.
		char[] temp = str.toCharArray();
		  
		byte[] byteArray = new byte[temp.length];  
		      
		for (int i = 0; i < temp.length; i++) 
		{  
		  byteArray[i] = (byte) temp[i];  
		}  
		byte[] md5Bytes = messageDigest.digest(byteArray);  
		StringBuffer hexValue = new StringBuffer();  
		for (int i = 0; i < md5Bytes.length; i++) {  
		       // Masking with 0xff makes the byte unsigned. The zero pad keeps two hex digits per
		       // byte, e.g. 0x0A becomes "0a", so the result is always 32 lowercase hex
		       // characters.
		       int val = ((int) md5Bytes[i]) & 0xff;  
		       if (val < 16) {  
		           hexValue.append("0");  
		       }  
		       hexValue.append(Integer.toHexString(val));  
		}  
		str = hexValue.toString();  
		  
		return str;  
		       
		}
	

	/**
	 * 自定义的异或加密
	 * @param original
	 * @return
	 */
	public static String KL(String original) {
        // XOR with the same constant is its own inverse, so JM(KL(s)) equals s. A null input
        // throws NullPointerException.
        char[] chars = original.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ 0x74);
        }
        return new String(chars);
    }



	/**
	 * 自定义的异或解密
	 * @param encrypted
	 * @return
	 */
	public static String JM(String encrypted) {
		char[] chars = encrypted.toCharArray();
		for (int i = 0; i < chars.length; i++) { 
			chars[i] = (char) (chars[i] ^ 0x74);
		}
		return new String(chars);
	}
}
