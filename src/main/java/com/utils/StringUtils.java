/*
 * Small string helpers: a file name built from a URL, a null-safe string conversion and an MD5 hex
 * digest.
 */
package com.utils;

import it.sauronsoftware.base64.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {
	
	public static String url2FileName(String urlString){
		String name = urlString.substring(urlString.lastIndexOf("/") + 1);
		String suffix = name.lastIndexOf(".") < 0 ? "" : name.substring(name.lastIndexOf("."));
		// Example: for a URL ending in img.png the result is the Base64 of the whole URL plus
		// .png. Replacing slash with underscore keeps path separators out of the name, and a last
		// segment without a dot gives no suffix.
		String base64String = Base64.encode(urlString, "UTF-8").replace('/', '_');
		return base64String + suffix;
	}
	
	public static String toString(Object object) { 
        String str = null; 
        if (object != null) { 
            str = String.valueOf(object); 
            //双引号替换为空格 
            str = str.replace("\"", " "); 
        } else { 
            str = ""; 
        } 
        return str; 
    }
	
	public static String getMD5(String val) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(val.getBytes());
        byte[] digest = md5.digest();//摘要
        return toHexString(digest);
    }

    private static String toHexString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xff reads the byte as unsigned and %02x pads it to two digits, so 16
            // digest bytes give 32 hex characters.
            sb.append(String.format("%02x", b[i] & 0xff));
        }
        return sb.toString();
    }
	
}
