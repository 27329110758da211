/*
 * Builds a channel's carousel PlayBill by fetching its EPG JSON from the carousel domain, falling
 * back to a copy cached in the app-private "carousel" directory, one file per channel id. The
 * server request is conditional: the cached file's modification time is sent as If-Modified-Since.
 * After a 200 response whose body parses, the body is written back to that file, and the file's
 * modification time is set from the response's Last-Modified header. A non-200 answer or any
 * failure leads to reading the cached file instead, and both paths parse through
 * createPlayBillFromString.
 */
package com.alvilin.media.tencent.player.tvplayer.carousel.factory;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.setting.DefaultURL;
import com.alvilin.plugincenter.carousel.entity.PlayBill;
import com.alvilin.plugincenter.carousel.entity.Program;
import com.alvilin.media.tencent.player.tvplayer.carousel.util.HttpUtil;
import com.alvilin.util.dnscache.HttpDnsClient;
import com.alvilin.util.dnscache.HttpDnsGet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlayBillFactory {
    private static final String TAG = "PlayBillFactory";
    /**
     * The three HTTP date formats (RFC 1123, RFC 850, asctime), which parseDate tries in this
     * order when reading a Last-Modified header.
     */
    private static final String[] DATE_PATTERNS = {
            "EEE, dd MMM yyyy HH:mm:ss Z", "EEEE, dd-MMM-yy HH:mm:ss Z",
            "EEE MMM d HH:mm:ss yyyy" };
    private static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");
    /**
     * Shared by formatModifyTime, which sets its time on each call before formatting.
     */
    private static final Calendar GMT_CALENDAR = Calendar.getInstance(GMT_ZONE);
    
    /**
     * Parses the top-level "data" array into Programs, skipping entries for which the Program
     * factory returns null. Returns null for empty input, a missing or empty array, a PlayBill
     * that fails isValid, or any JSON exception. Otherwise the programs are sorted by their
     * natural order and the channel id is attached.
     */
    private static PlayBill createPlayBillFromString(String str, String channelId) {
        try {
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            JSONObject obj = new JSONObject(str);
            JSONArray dataArray = obj.optJSONArray("data");
            if ((dataArray != null) && (dataArray.length() > 0)) {
                PlayBill playBill = new PlayBill();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject programJson = dataArray.optJSONObject(i);
                    Program program = Program.createProgramFromJSONObject(programJson);
                    if (program != null) {
                        playBill.mPrograms.add(program);
                    }
                }
                if(playBill.isValid()) {
                    Collections.sort(playBill.mPrograms);
                    playBill.mChannelId = channelId;
                    return playBill;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    private static String formatModifyTime(long timeInMillis) {
        GMT_CALENDAR.setTimeInMillis(timeInMillis);
        // Produces an RFC 1123 style string (day name, day of month, month, year, HH:mm:ss, then
        // GMT), matching the first DATE_PATTERNS entry. Locale.US keeps the day and month names in
        // English, as HTTP headers expect.
        return String.format(Locale.US, "%ta, %<td %<tb %<tY %<tT GMT", GMT_CALENDAR);
    }
    
    /**
     * Joins the carousel domain and the channel id with exactly one slash: domain "d/" or "d" with
     * channel "c1" both give "d/c1".
     */
    private static String getEpgDomain(String channelId) {
        String domain = DefaultURL.getCarouselDomain();
        if(domain.endsWith("/")) {
            return domain + channelId;
        } else {
            return domain + "/" + channelId;
        }
    }
    
    /**
     * Opens the cached EPG file named after the channel, or returns null when it does not exist or
     * cannot be opened; the caller owns the returned stream.
     */
    private static InputStream getEpgFileInputStream(Context context, String fName) {
        try {
            File epgFile = new File(context.getDir("carousel", Context.MODE_PRIVATE), fName);
            if(epgFile.exists()) {
                return new FileInputStream(epgFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Returns the cached file's modification time as an HTTP date. It returns null when the name
     * is empty or no file exists, and then no If-Modified-Since header is sent.
     */
    private static String getEpgFileLastModified(Context context, String fName) {
        if(!TextUtils.isEmpty(fName)) {
            File epgFile = new File(context.getDir("carousel", Context.MODE_PRIVATE), fName);
            if(epgFile.exists()) {
                long lastModified = epgFile.lastModified();
                return formatModifyTime(lastModified);
            }
        }
        return null;
    }
    
    /**
     * Value of the first matching header, or an empty string when there is none, in which case
     * setFileLastModified leaves the file time untouched.
     */
    private static String getHeader(Header[] headers) {
        if (headers != null && headers.length >= 1) {
            return headers[0].getValue();
        }
        return "";
    }
    
    /**
     * Placeholder EPG object with the same text for the current and next program and a progress of
     * 0, for channels without program data.
     */
    public static JSONObject getNoProgramEpg() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("current_program", "暂无节目信息");
            ret.put("progress", 0);
            ret.put("next_program", "暂无节目信息");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Tries the server first so a fresh play bill replaces the cache; the local file is only
     * consulted when the server path returns null.
     */
    public static PlayBill getPlayBillByChannelId(Context context, String channelId) {
        if(TextUtils.isEmpty(channelId)) {
            return null;
        }
        
        PlayBill playBill = getPlayBillFromServer(context, channelId);
        if(playBill == null) {
            playBill = getPlayBillFromLocalFile(context, channelId);
        }
        return playBill;
    }
    
    private static PlayBill getPlayBillFromLocalFile(Context context, String channelId) {
        InputStream inputStream = getEpgFileInputStream(context, channelId);
        String epgStr = StringUtil.getStringFromInputStream(inputStream);
        return createPlayBillFromString(epgStr, channelId);
    }
    
    private static PlayBill getPlayBillFromServer(Context context, String channelId) {
        try {
            String url = getEpgDomain(channelId);
            String lastModified = getEpgFileLastModified(context, channelId);
            Log.d(TAG, "******* read string from " + url + ", last modified is " + lastModified);
            HttpGet request = new HttpDnsGet(url);
            // HttpUtil.getInputStream unwraps the body when the response declares gzip
            // Content-Encoding.
            request.addHeader("Accept-Encoding", "gzip");
            // Passes 6000 rather than the 10000 that HttpUtil.createHttpClient() uses by default.
            HttpDnsClient client = HttpUtil.createHttpClient(6000);
            if (!TextUtils.isEmpty(lastModified)) {
                request.addHeader("If-Modified-Since", lastModified);
            }
            HttpResponse response = client.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();
            Log.d(TAG, "getPlayBillFromServer statusCode is " + responseCode);
            // Only a 200 response carries a body to parse. A 304 answer to If-Modified-Since falls
            // through to null, so the caller reads the unchanged cached file.
            if (responseCode == 200) {
                Log.d(TAG, "get playBill from service $$$$$$$$$$$$$$$$$$");
                InputStream inputStream = HttpUtil.getInputStream(response);
                String epgStr = HttpUtil.getStringFromInputStream(inputStream);
                PlayBill playBill = createPlayBillFromString(epgStr, channelId);
                if (playBill != null) {
                    // The cache is overwritten only with a body that parsed into a valid PlayBill.
                    // Its time is set from the server's Last-Modified, so the next
                    // If-Modified-Since echoes the server's own value.
                    saveEpgWithLastModified(context, channelId, epgStr, getHeader(response.getHeaders("Last-Modified")));
                    return playBill;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Tries each DATE_PATTERNS entry with a new GMT formatter and returns the first successful
     * parse; when none match it returns the epoch, Date(0).
     */
    private static Date parseDate(String dateString) {
        for (String pattern : DATE_PATTERNS) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
                dateFormat.setTimeZone(GMT_ZONE);
                return dateFormat.parse(dateString);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        return new Date(0);
    }
    
    /**
     * Replaces the whole cache file with the body encoded in the platform default charset, then
     * stamps its modification time. Write failures are only logged, and the stream is closed in
     * every case.
     */
    private static void saveEpgWithLastModified(Context context, String fileName, String epgStr, String lastModified) {
        FileOutputStream fos = null;
        try {
            if(context != null && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(epgStr)) {
                File epgFile = new File(context.getDir("carousel", Context.MODE_PRIVATE), fileName);
                if(!epgFile.exists()) {
                    epgFile.createNewFile();
                }
                fos = new FileOutputStream(epgFile);
                fos.write(epgStr.getBytes());
                fos.flush();
                // Must come after the write and flush, because writing updates the modification
                // time.
                setFileLastModified(epgFile, lastModified);
            }
        } catch (Exception e) {
            Log.d(TAG, "can't write cache file: " + fileName);
        } finally {
            HttpUtil.safeClose(fos);
        }
    }
    
    /**
     * Returns whether the file's time was changed; it returns false when the header is empty or
     * the file is absent.
     */
    private static boolean setFileLastModified(File epgFile, String lastModified) {
        if(!TextUtils.isEmpty(lastModified) && epgFile != null && epgFile.exists()) {
            Date theDate = parseDate(lastModified);
            if(theDate != null) {
                long lLastModifid = theDate.getTime();
                return epgFile.setLastModified(lLastModifid);
            }
        }
        return false;
    }
}
