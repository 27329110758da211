// Stands in for the Tencent TV SDK's MD5 helper: the lower-case hex MD5 of a string's UTF-8 bytes.
package com.tencent.ktsdk.common.common;

import java.security.MessageDigest;

public class Md5Utils {
    public static String MD5(String src) {
        if (src == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
