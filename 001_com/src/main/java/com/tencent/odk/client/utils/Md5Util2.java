/*
 * Computes MD5 digests and renders them as uppercase hex. md5Hex hashes the string's bytes in the
 * platform default charset, so a 16-byte digest becomes 32 characters.
 */
package com.tencent.odk.client.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5摘要工具
 */
public class Md5Util2 {
    protected static char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * md5摘要
     */
    public static byte[] md5Digest(byte[] data, int len) {
        byte[] digest = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data, 0, len);
            digest = md5.digest();
        } catch (NoSuchAlgorithmException e) {
            OdkLogger.logErrorWithThrowable("md5", e);
        }

        return digest;
    }

    /**
     * hash转码
     */
    public static String md5Hex(String str) {
        // An empty or null input gives "" without hashing, while a digest failure gives null.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        byte[] info = str.getBytes();
        byte[] digest = md5Digest(info, info.length);

        if (null != digest) {
            return bytesToHex(digest);
        }
        return null;
    }

    /**
     * byte数组转为十六进制字符串
     */
    public static String bytesToHex(byte[] b) {
        char[] tmp = new char[b.length * 2];
        int k = 0;
        for (int i = 0; i < b.length; i++) {
            byte byte0 = b[i];
            // The byte is sign-extended to an int before the shift, and masking with 0xf keeps
            // only the high nibble, so 0xAB gives 'A' and then 'B'.
            tmp[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
            tmp[k++] = HEX_DIGITS[byte0 & 0xf];
        }
        return new String(tmp);
    }
}
