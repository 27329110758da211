/*
 * Static helpers for the image cache that choose a cache directory, open an HTTP stream, turn a
 * url into a disk cache key and close streams without throwing.
 */
package com.alvilin.image;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

final class DiskCacheUtil {

    /**
     * Uses the external cache directory when storage is mounted or not removable, and falls back
     * to the internal one if that is null or absent. The named subdirectory is created when
     * missing, and a failed mkdirs goes unreported.
     */
    static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null || !cacheDir.exists()) {
            cacheDir = context.getCacheDir();
        }
        File file = new File(cacheDir, uniqueName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    static InputStream openUrlStream(String url) {
        InputStream is;
        try {
            // First encode the url, just in case there are spaces in it
            url = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
            HttpURLConnection conn = (HttpURLConnection) (new URL(url)).openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(10 * 1000);
            is = conn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            // A connection failure yields null, which decodeUrl turns into a null bitmap.
            return null;
        }
        return new BufferedInputStream(is, 32 * 1024);
    }

    /**
     * Returns the lowercase hex MD5 of the key's bytes in the platform default charset, two digits
     * per byte, so byte 0x0A becomes "0a". If MD5 is unavailable, the decimal String hashCode is
     * used instead.
     */
    static String md5Key(String key) {
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(key.getBytes());
            byte[] bytes = digester.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }

    static void closeQuietly(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception ignored) {
        }
    }
}
