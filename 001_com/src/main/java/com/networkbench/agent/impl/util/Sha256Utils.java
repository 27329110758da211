/*
 * Hashes a string with SHA-256 and returns lowercase hex, 64 characters for the 32-byte digest.
 * Null input throws IllegalArgumentException, and an empty string yields null.
 */
package com.networkbench.agent.impl.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha256Utils { //Secure Hash Algorithm
    public static String sha256(String data) {
        if (data == null) throw new IllegalArgumentException("UT SHA256 str is null");
        return digest(data, "SHA-256");
    }

    private static String digest(String str, String algorithm) {
        String result = null;
        if (str != null && str.length() > 0) {
            try {
                MessageDigest digest = MessageDigest.getInstance(algorithm);
                // getBytes() uses the platform default charset, so non-ASCII text can hash
                // differently under another default.
                digest.update(str.getBytes());
                byte[] bytes = digest.digest();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    // Masking maps signed bytes to 0..255. A byte of 10 gives "a", padded to "0a",
                    // so each byte takes exactly two characters.
                    String temp = Integer.toHexString(bytes[i] & 0xFF);
                    if (temp.length() == 1) {
                        sb.append('0');
                    }
                    sb.append(temp);
                }
                result = sb.toString();
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

}
