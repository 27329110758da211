// Stands in for the GUID SDK's coding of the guid it stores: the guid with its MD5 check,
// in Base64, so that a damaged copy decodes to nothing.
package com.tencent.oma.push.guid;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class GuidEncoder {
    static String encode(String guid) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String text = guid + ":" + md5(guid);
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    static String decode(String encoded) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String text;
        try {
            text = new String(Base64.decode(encoded, Base64.NO_WRAP), "UTF-8");
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = text.lastIndexOf(':');
        if (colon < 0 || !text.substring(colon + 1).equals(md5(text.substring(0, colon)))) {
            return null;
        }
        return text.substring(0, colon);
    }

    private static String md5(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
