/*
 * Converts a string into lowercase hex of its bytes in the platform default charset, and returns
 * null for null or empty input.
 */
package com.b.a.util;

import android.text.TextUtils;

/** 进制转换工具 */
public final class HexUtil {
    /** 将字符串转换成16进制字符串，如将"a"转换成61 */
    public static String toHex(String string) {
        if (!TextUtils.isEmpty(string)) {
            byte[] buffer = string.getBytes();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < buffer.length; i++) {
                // Masking with 0xFF reads the byte as unsigned, so byte -1 gives ff instead of
                // ffffffff.
                String result = Integer.toHexString(0xFF & buffer[i]);
                // Pads single digits, so byte 10 gives a and is written as 0a.
                if (result.length()==1) {
                    sb.append('0');
                }
                sb.append(result);
            }
            return sb.toString();
        }
        return null;
    }
}
