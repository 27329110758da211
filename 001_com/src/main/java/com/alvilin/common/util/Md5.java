/*
 * Produces uppercase hexadecimal MD5 digests of strings, files and streams, and compares passwords
 * against them. String, file and stream hashing each feed a MessageDigest and share
 * byteArray2HexStr for the 32-character result. The level variants and verifyPassword build on
 * getMD5ofStr. Failures are printed and give null.
 */
package com.alvilin.common.util;

import com.alvilin.base.util.StringUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5 {
    public static int MD5_STRING_LENGTH = 32;
    
    public static String getMD5ofStr(String str) {
        MessageDigest messageDigest = null;
        String md5_code = null;
        try {
            if (!StringUtil.isEmpty(str)) {
                messageDigest = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so non-ASCII input can hash
                // differently on different platforms.
                byte[] byteArr = str.getBytes();
                byte[] md5Byte = messageDigest.digest(byteArr);
                md5_code = byteArray2HexStr(md5Byte);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5_code;
    }

    private static String byteArray2HexStr(byte[] bs) {
        StringBuilder hexStr= new StringBuilder();
        for (byte b : bs) {
            String s = byte2HexStr(b);
            hexStr.append(s);
        }
        return hexStr.toString();
    }

    private static String byte2HexStr(byte b) {
        int i = b;
        if (b < 0) {
            // Masking maps a negative byte into 0..255, e.g. -1 becomes 255 and prints as FF,
            // while 10 gives 0 then A, so each byte always yields two digits.
            i = b & 0xff;
        }
        return (Integer.toHexString(i/16) + Integer.toHexString(i%16)).toUpperCase();
    }
    
    public static String getMD5ofStr(String str, int level) {
        String tmp = getMD5ofStr(str);
        // The first call and the final return each hash once, so level 2 hashes three times and
        // any level below 2 hashes twice.
        for (int i = 0; i < level - 1; i++)
            tmp = getMD5ofStr(tmp);
        return getMD5ofStr(tmp);
    }
    
    public static boolean verifyPassword(String originPassword, String md5Password) {
        // equals is case-sensitive, so the stored hash must use the uppercase digits this class
        // emits.
        return md5Password != null && md5Password.equals(getMD5ofStr(originPassword));
    }
    
    /**
     * 使用指定级别验证原文与MD5密码是否匹配
     */
    public static boolean verifyPassword(String originPassword, String md5Password, int level) {
        return md5Password != null && md5Password.equals(getMD5ofStr(originPassword, level));
    }
    
    public static String getMD5StringOfFile(File file) {
        String md5 = null;
        if (file != null) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                MessageDigest messageDigest = null;
                messageDigest = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[4096];
                int len;
                // Reads 4096-byte chunks until read returns 0 or -1, so a large file is never held
                // whole in memory.
                while ((len = in.read(buffer)) > 0) {
                    messageDigest.update(buffer, 0, len);
                }
                byte[] md5Byte = messageDigest.digest();
                md5 = byteArray2HexStr(md5Byte);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileUtil.closeIO(in);
            }
        }
        return md5;
    }
    
    public static String getMD5StringOfInputStream(InputStream in) {
        if (in != null) {
            try {
                MessageDigest messageDigest = null;
                messageDigest = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    messageDigest.update(buffer, 0, len);
                }
                byte[] md5Byte = messageDigest.digest();
                return byteArray2HexStr(md5Byte);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The caller's stream is passed to FileUtil.closeIO here even on success, so the
                // caller should not reuse it afterwards.
                FileUtil.closeIO(in);
            }
        }
        return null;
    }
}
