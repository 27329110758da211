// Stands in for the Tencent splash-ad SDK's helpers: toMd5 gives the lower-case hex MD5 of a
// string's UTF-8 bytes ("" for null or when MD5 is unavailable).
package com.tencent.tads.main;

import java.security.MessageDigest;

public class AdUtils {
    public static String toMd5(String src) {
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
