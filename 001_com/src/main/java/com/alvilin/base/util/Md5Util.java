/*
 * Computes MD5 digests of files, streams and strings and renders them as 32-character uppercase
 * hex through byteArray2HexStr. Failures are caught and show up as a null result. verifyPassword
 * compares a fresh hash with a stored hex string using String.equals, so the stored value must be
 * uppercase hex. The iterated form re-hashes the hex text of each earlier digest.
 */
package com.alvilin.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {
	
	/**
	 * 16 digest bytes at two hex characters each.
	 */
	public static int MD5_STRING_LENGTH = 32;
	
    private static String byte2HexStr(byte b) {
        // Shifts a negative byte into 0..255, then writes the high and low nibble: -86 becomes
        // 170, which gives "A" and "A", so "AA".
        int i = b;
        if (i < 0) {
            i += 256;
        }
        return (Integer.toHexString(i / 16) + Integer.toHexString(i % 16)).toUpperCase();
    }

    private static String byteArray2HexStr(byte bytes[]) {
        StringBuilder stringbuilder = new StringBuilder();
        for (byte byte0 : bytes) {
            stringbuilder.append(byte2HexStr(byte0));
        }
        return stringbuilder.toString();
    }
    
	/**
	 * 获取文件md5值
	 */
	public static String getMD5StringOfFile(File file) {
		String value = null;

		if(file != null) {
	        InputStream inputstream = null;
	        try {
	        	byte buffer[] = new byte[4096];
	
	            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
	
	            inputstream = new FileInputStream(file);
	            int i;
	
	            while ((i = inputstream.read(buffer)) > 0) {
	                messagedigest.update(buffer, 0, i);
	            }
	
	            value = byteArray2HexStr(messagedigest.digest());
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	        	FileUtil.closeIO(inputstream);
	        }
		}

        return value;
    }
    
	/**
	 * 获取文件输入流的md5值
	 */
	public static String getMD5StringOfInputStream(InputStream inputstream) {
		String value = null;

        if(inputstream != null) {
	        try {
	        	byte buffer[] = new byte[4096];
	
	            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
	
	            int i;
	
	            while ((i = inputstream.read(buffer)) > 0) {
	                messagedigest.update(buffer, 0, i);
	            }
	
	            value = byteArray2HexStr(messagedigest.digest());
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	        	FileUtil.closeIO(inputstream);
	        }
        }

        return value;
    }
    
    /**
     * Null for an empty input; otherwise hashes str.getBytes() in the default charset.
     */
    public static String getMD5ofStr(String str) {
        String s1 = null;
        try {
        	if(!StringUtil.isEmpty(str)) {
	            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
	            messagedigest.update(str.getBytes());
	            s1 = byteArray2HexStr(messagedigest.digest());
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s1;
    }
    
    public static boolean verifyPassword(String password, String md5str) {
    	String pwdStr = getMD5ofStr(password);
    	return pwdStr != null && pwdStr.equals(md5str);
    }
    
    public static boolean verifyPassword(String password, String md5str, int count) {
    	String pwdStr = getMD5ofStr(password, count);
    	return pwdStr != null && pwdStr.equals(md5str);
    }
    
    /**
     * md5 repeatedly: n + 1 times for n >= 1, twice otherwise
     */
    public static String getMD5ofStr(String text, int n) {
    	// For example, n = 3 gives one hash here, two loop passes and one final hash, four in all.
    	String pwdStr = getMD5ofStr(text);
    	
    	for(int i=0; i < n - 1; i++) {
    		pwdStr = getMD5ofStr(pwdStr);	
    	}
    	
    	return getMD5ofStr(pwdStr);
    }
}
