/*
 * Provides string helpers: AES/ECB encryption and decryption with hex-encoded ciphertext, a
 * table-driven Base64 decoder, and a character-shift decoder that rebuilds a string by subtracting
 * a repeating key. The static initializer fills the Base64 lookup table from the private decrypt
 * method, so that table is ready before decode runs. Every public method catches its own
 * exceptions and returns a null, empty or partly filled result instead of throwing.
 */
package com.alvilin.common.util;

import com.alvilin.base.util.StringUtil;
import android.content.Context;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DecodeTool {

    private static final String TAG = "AesUtils";

    /**
     * aes加密
     */
    public static String encryptByEcb(String content, String passwd) {
        if (content == null || passwd == null) {
            return null;
        }
        String encrypt = null;
        try {
            // Key bytes use the platform default charset, and AES accepts only 16, 24 or 32 of
            // them; any other length makes init throw, so the catch leaves the result null.
            SecretKeySpec key = new SecretKeySpec(passwd.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] result = cipher.doFinal(content.getBytes());
            // With PKCS7 padding a 5-byte input becomes one 16-byte block, which the hex step
            // turns into 32 characters.
            encrypt = StringUtil.toHex(result);
        } catch (Throwable ugh) {
            ugh.printStackTrace();
        }
        return encrypt;
    }

    /**
     * aes解密
     */
    public static String decryptByEcb(String str, String passwd) {
        if (str == null || passwd == null){
            return null;
        }

        String result = null;
        try {
            SecretKeySpec key = new SecretKeySpec(passwd.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // The input must be the hex form produced by encryptByEcb; a wrong key or altered text
            // makes doFinal throw, and null is returned.
            byte[] resultCrypt = cipher.doFinal(StringUtil.toByte(str));
            result = new String(resultCrypt);
        } catch (Throwable ugh) {
            ugh.printStackTrace();
        }
        return result;
    }

    //aes解码字符串
    public static String decodeFromAes(String data) {
        // Uses the same fixed key as encrypt2Aes, so text encrypted there decrypts here.
        return decryptByEcb(data, "");
    }

    //aes加密字符串
    public static String encrypt2Aes(String data) {
        return encryptByEcb(data, "");
    }

    private static char [] ALPHABET = decrypt("","").toCharArray();

    /**
     * Indexed directly by character value, so a character at or above 128 throws inside decode,
     * whose catch returns the bytes filled so far.
     */
    private static int [] toInt = new int[128];

    static {
        for(int i=0; i< ALPHABET.length; i++){
            toInt[ALPHABET[i]] = i;
        }
    }

    /**
     * 解析base64
     * Translates the specified Base64 string into a byte array.
     *
     * @param s the Base64 string
     * @return the byte array (not null)
     */
    public static byte[] decode(String s) {
        int delta = 0;
        byte[] buffer = new byte[0];
        try {
            if (!StringUtil.isEmptyString(s)) {
                int len = s.length();
                if (s.endsWith("==")) {
                    delta = 2;
                } else if (s.endsWith("=")) {
                    delta = 1;
                }

                // Output size is three bytes per four characters minus padding, so "TWE=" (length
                // 4, one '=') gives 4*3/4-1 = 2 bytes.
                buffer = new byte[len * 3 / 4 - delta];
                int mask = 0xFF;
                int index = 0;
                for (int i = 0; i < len; i += 4) {
                    int c0 = toInt[s.charAt(i)];
                    int c1 = toInt[s.charAt(i + 1)];
                    buffer[index++] = (byte) (((c0 << 2) | (c1 >> 4)) & mask);
                    // These checks stop before reading padding characters, so in the "TWE=" case
                    // the loop returns after the second byte without looking up '='.
                    if (index >= buffer.length) {
                        return buffer;
                    }
                    int c2 = toInt[s.charAt(i + 2)];
                    buffer[index++] = (byte) (((c1 << 4) | (c2 >> 2)) & mask);
                    if (index >= buffer.length) {
                        return buffer;
                    }
                    int c3 = toInt[s.charAt(i + 3)];
                    buffer[index++] = (byte) (((c2 << 6) | c3) & mask);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Reads both resources, then subtracts the text resource plus the package name from the other
     * one, character by character, so the result depends on the installed package.
     */
    public static String getKite(Context context, int textId,int kiteId) {
        String retStr = "";
        try {
            String str = context.getResources().getString(textId);
            String kiteStr = context.getResources().getString(kiteId);

            if (str.length() == 0) {
                return kiteStr;
            }

            if (kiteStr.equals(str)) {
                return retStr;
            }

            str = str + context.getPackageName();
            int pos = 0;
            for (int i = 0; i < kiteStr.length(); i++) {
                // Wraps the key position so a short key repeats across the whole input.
                if(pos > str.length() - 1){
                    pos = pos % str.length();
                }
                int uniCodeC = 65535;
                // Adding 65535 keeps the difference positive: 'B' (66) minus 'A' (65) gives 65536,
                // reduced to 1, while 'A' minus 'B' gives 65534 and stays as is.
                int c = uniCodeC + kiteStr.codePointAt(i);
                int s = c - str.codePointAt(pos++);
                if (s > uniCodeC) {
                    s = s % uniCodeC;
                }
                char chars = (char) s;
                retStr = retStr + chars;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retStr;
    }

    // 对字符串进行解密
    private static String decrypt(String kiteStr, String str) {
        String retStr = "";
        // Returns an empty string when either argument is empty, and when both are equal.
        if (StringUtil.isEmptyString(kiteStr) || StringUtil.isEmptyString(str)) {
            return retStr;
        }

        try {
            if(str.length() == 0) {
                return kiteStr;
            }

            if (kiteStr.equals(str)) {
                return retStr;
            }

            int pos = 0;
            for (int i = 0; i < kiteStr.length(); i++) {
                if(pos > str.length() - 1){
                    pos = pos % str.length();
                }
                int uniCodeC = 65535;
                int c = uniCodeC + kiteStr.codePointAt(i);
                int s = c - str.codePointAt(pos++);
                if (s > uniCodeC) {
                    s = s % uniCodeC;
                }
                char chars = (char) s;
                retStr = retStr + chars;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retStr;
    }
}
