package com.alvilin.tv.channel.util;

import android.content.Context;
import android.util.Log;

import com.alvilin.base.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

/**
 * Files, downloads and kept strings of the older live-TV screen. Written from its callers.
 */
public final class FileUtils {

    private static final String TAG = "FileUtils";

    /** The preferences the live-TV screen keeps its own values in. */
    private static final String PREF_FILE_NAME = "live_tv_pref";

    private FileUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** Reads the stream to its end as UTF-8 and closes it. */
    public static String readString(InputStream in) throws IOException {
        return StringUtil.readStream(in);
    }

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    /** Where the guides are kept. */
    public static File getProgramParam(Context context) {
        File dir = new File(context.getCacheDir(), "epg");
        dir.mkdirs();
        return dir;
    }

    /** Today at the given "HH:MM". */
    public static Date parseDate(String time) {
        String[] hm = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0].trim()));
        calendar.set(Calendar.MINUTE, Integer.parseInt(hm[1].trim()));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Fetches url into file. With ifModifiedSince, an unchanged answer (304) keeps the file. Returns
     * the file, or null when the fetch failed.
     */
    public static File download(File file, String url, String ifModifiedSince) {
        HttpURLConnection connection = null;
        try {
            connection = connect(url);
            if (!isEmpty(ifModifiedSince)) {
                connection.setRequestProperty("If-Modified-Since", ifModifiedSince);
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED && file.exists()) {
                return file;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, url + " answered " + code);
                return null;
            }
            write(file, connection.getInputStream());
            return file;
        } catch (Exception e) {
            Log.w(TAG, "download " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Fetches a channel list of the given type (0 default, 5 custom) into dir. The list's
     * Last-Modified is kept as its sequence ("default_channel_sequence",
     * "custom_channel_sequence"); an empty sequence fetches the whole list again. Returns null when
     * the list has not changed, a file that does not exist when the fetch failed, else the list.
     */
    public static File downloadChannelList(Context context, String url, File dir, int type) {
        String key = type == 5 ? "custom_channel_sequence" : "default_channel_sequence";
        File file = new File(dir, URLEncoder.encode(String.valueOf(url)));
        file.delete();
        HttpURLConnection connection = null;
        try {
            connection = connect(url);
            String sequence = getString(context, key);
            if (!isEmpty(sequence)) {
                connection.setRequestProperty("If-Modified-Since", sequence);
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return null;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                write(file, connection.getInputStream());
                String modified = connection.getHeaderField("Last-Modified");
                putString(context, key, modified == null ? "" : modified);
            }
        } catch (Exception e) {
            Log.w(TAG, "download " + url + " failed: " + e);
            file.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return file;
    }

    /** A connection to url, giving up after ten seconds without an answer. */
    public static HttpURLConnection connect(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }

    private static void write(File file, InputStream in) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
