// Stands in for the projection SDK's hex helper: bytes as hex digits.
package com.tencent.qqlive.projection;

public class Hex {
    public static String encodeHexStr(byte[] data, boolean toLowerCase) {
        char[] digits = (toLowerCase ? "0123456789abcdef" : "0123456789ABCDEF").toCharArray();
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(digits[(b >> 4) & 0xf]).append(digits[b & 0xf]);
        }
        return sb.toString();
    }
}
