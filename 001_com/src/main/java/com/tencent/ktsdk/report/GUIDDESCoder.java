/*
 * Converts text to and from an encrypted, printable form, for callers that need to store or send a
 * string as safe ASCII. encryptData encrypts with DES in CBC mode with PKCS5 padding, then turns
 * the ciphertext into Base64 through encodeBase64. decryptData reverses this: decodeBase64 turns
 * the text back into bytes and the same key and IV decrypt them. The Base64 codec is written by
 * hand: encodeBase64 packs three bytes into four 6-bit symbols, and the private decode methods map
 * the symbols back. The two cipher methods share only the static iv and privateKey, and are
 * otherwise stateless.
 */
package com.tencent.ktsdk.report;

import shared.util.text.helper.LogHelper;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GUIDDESCoder {
    private static final String TAG = "GUIDDESCoder";
    /**
     * Fixed CBC initialization vector used by both encryptData and decryptData; text encrypted
     * with one value only decrypts with the same value.
     */
    private static byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * The key bytes come from getBytes() in the platform default charset, so both directions must
     * run where that charset yields the same bytes.
     */
    private static String privateKey = "CHANGEME";
    /**
     * Index order gives each symbol its 6-bit value: 'A' is 0, 'a' is 26, '0' is 52, '+' is 62 and
     * '/' is 63. decode(char) inverts this table.
     */
    private static final char[] legalChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    /**
     * Inverse of legalChars. For example, 'c' gives 2 + 26 = 28. Padding '=' maps to 0 so it adds
     * no bits to the group, and any other character throws an unchecked exception.
     */
    private static int decode(char c) {
        if (c >= 'A' && c <= 'Z') {
            return c - 'A';
        } else if (c >= 'a' && c <= 'z') {
            return c - 'a' + 26;
        } else if (c >= '0' && c <= '9') {
            return c - '0' + 26 + 26;
        }
        switch (c) {
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
                return 0;
            default:
                throw new RuntimeException("unexpected code: " + c);
        }
    }

    /**
     * Collects decoded bytes in memory. The checked IOException from the stream path is rethrown
     * as an unchecked exception, and a failed close is only printed, since the bytes are already
     * copied out.
     */
    public static byte[] decodeBase64(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            decode(s, out);
        } catch (IOException e) {
            throw new RuntimeException();
        }

        byte[] result = out.toByteArray();
        try {
            out.close();
        } catch (IOException e) {
            System.err.println(LogHelper.createBuilder("Error while decoding BASE64: ").append(e.toString()).toString());
        }
        return result;
    }

    /**
     * Null or empty input returns "", and so does any failure (bad Base64, wrong padding, wrong
     * key), so callers cannot tell the two apart. The plaintext bytes are turned into a String
     * with the platform default charset.
     */
    public static String decryptData(String message) {
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        try {
            byte[] bytes = decodeBase64(message);
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            SecretKeySpec key = new SecretKeySpec(privateKey.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
            byte[] decryptedData = cipher.doFinal(bytes);
            return new String(decryptedData);
        } catch (Exception ex) {
            LogHelper.logException(ex, LogHelper.createBuilder("decryptData, ex: "), TAG);
        }
        return "";
    }

    /**
     * Each three input bytes form a 24-bit value that is split into four 6-bit indices. For
     * example, 0x4D 0x61 0x6E gives 0x4D616E, the indices 19, 22, 5 and 46, and the text "TWFu".
     * An empty array gives "".
     */
    public static String encodeBase64(byte[] origData) {
        int charCount = 0;
        final int srcCount = origData.length;
        final StringBuffer destBuf = new StringBuffer((srcCount * 3) / 2);
        // The loop runs while at least three bytes remain; for 5 bytes this is 2, so only index 0
        // starts a full group.
        final int remainder = srcCount - 3;
        int srcIndex = 0;

        while (srcIndex <= remainder) {
            final int odd = ((origData[srcIndex++] & 0xff) << 16) | ((origData[srcIndex++] & 0xff) << 8)
                    | origData[srcIndex++] & 0xff;

            destBuf.append(legalChars[(odd >> 18) & 63]);
            destBuf.append(legalChars[(odd >> 12) & 63]);
            destBuf.append(legalChars[(odd >> 6) & 63]);
            destBuf.append(legalChars[odd & 63]);

            // a space after every 15 groups of four characters
            charCount++;
            // Adds a space after each 60 output characters; decode skips it as whitespace.
            if (charCount >= 15) {
                charCount = 0;
                destBuf.append(" ");
            }
        }
        // Tail handling: two leftover bytes give three symbols and "=", and one leftover byte
        // gives two symbols and "==". With 5 bytes, srcIndex ends at 3, which equals 5 - 2.
        if (srcIndex == srcCount - 2) {
            final int odd = ((origData[srcIndex] & 0xff) << 16) | ((origData[++srcIndex] & 0xff) << 8);

            destBuf.append(legalChars[(odd >> 18) & 63]);
            destBuf.append(legalChars[(odd >> 12) & 63]);
            destBuf.append(legalChars[(odd >> 6) & 63]);
            destBuf.append("=");
        } else if (srcIndex == srcCount - 1) {
            final int odd = (origData[srcIndex] & 0xff) << 16;
            destBuf.append(legalChars[(odd >> 18) & 63]);
            destBuf.append(legalChars[(odd >> 12) & 63]);
            destBuf.append("==");
        }
        return destBuf.toString();
    }

    /**
     * Null or empty input, or any cipher failure, returns "". The source string is encoded with
     * the platform default charset before encryption.
     */
    public static String encryptData(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        try {
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            SecretKeySpec key = new SecretKeySpec(privateKey.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
            byte[] encryptedData = cipher.doFinal(source.getBytes());
            return encodeBase64(encryptedData);
        } catch (Exception ex) {
            LogHelper.logException(ex, LogHelper.createBuilder("encryptData, ex: "), TAG);
        }
        return "";
    }

    /**
     * Round-trip check: it prints the encrypted Base64 text and then the decrypted result, which
     * should equal the input.
     */
    public static void main(String[] args) throws Exception {
        String s = encryptData("12345678");
        String s2 = decryptData(s);
        System.out.println(s);
        System.out.println(s2);
    }

    /**
     * Reads groups of four symbols and writes up to three bytes per group, skipping control
     * characters and spaces between groups.
     */
    private static void decode(String s, OutputStream out) throws IOException {
        int i = 0;
        int len = s.length();

        for (; ; ) {
            // skip whitespace
            while (i < len && s.charAt(i) <= ' ') {
                i++;
            }
            if (i == len) {
                break;
            }

            // After whitespace, the input must hold four more characters here. A shorter tail
            // makes charAt throw StringIndexOutOfBoundsException, which is not caught as an
            // IOException.
            int tri = (decode(s.charAt(i)) << 18) + (decode(s.charAt(i + 1)) << 12)
                    + (decode(s.charAt(i + 2)) << 6) + (decode(s.charAt(i + 3)));

            out.write((tri >> 16) & 255);
            // '=' in the third position means the group held one byte, and in the fourth position
            // two bytes. Decoding stops there, so anything after padding is ignored.
            if (s.charAt(i + 2) == '=') {
                break;
            }
            out.write((tri >> 8) & 255);
            if (s.charAt(i + 3) == '=') {
                break;
            }
            out.write(tri & 255);

            i += 4;
        }
    }
}
