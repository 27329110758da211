package com.alvilin.plugincenter.carousel.factory;

import android.content.Context;
import android.text.TextUtils;

import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.plugincenter.carousel.entity.PlayBill;
import com.alvilin.plugincenter.carousel.entity.Program;
import com.alvilin.plugincenter.carousel.util.Logcat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a channel's PlayBill from the play bill server, falling back to the copy cached in the
 * app-private "carousel" dir, where each file is named by its channel id.
 */
public class PlayBillFactory {
    private static final String TAG = "PlayBillFactory";
    private static final String DEFAULT_DOMAIN = "http://carousel.streaming.example/v1/channels/";
    private static final String NO_PROGRAM = "暂无节目信息";

    /**
     * The "channel" url of the online url params, else the built-in domain.
     */
    public static String getEpgDomain() {
        String domain = UrlParamsModel.getHttpUrl("channel");
        return TextUtils.isEmpty(domain) ? DEFAULT_DOMAIN : domain;
    }

    public static PlayBill getPlayBillByChannelId(Context context, String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return null;
        }
        PlayBill playBill = getPlayBillFromServer(context, channelId);
        if (playBill == null) {
            playBill = createPlayBillFromString(readCache(context, channelId), channelId);
        }
        return playBill;
    }

    /**
     * The EPG of a channel with no play bill: only the url.
     */
    public static JSONObject getEmptyProgramEpg(String url) {
        JSONObject epg = new JSONObject();
        try {
            epg.put("url", url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return epg;
    }

    /**
     * The EPG of a channel whose play bill has no current program.
     */
    public static JSONObject getNoProgramEpg(String url) {
        JSONObject epg = getEmptyProgramEpg(url);
        try {
            epg.put("current_program", NO_PROGRAM);
            epg.put("progress", 0);
            epg.put("next_program", NO_PROGRAM);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return epg;
    }

    /**
     * Entries Program cannot build are skipped; a bill without programs gives null.
     */
    private static PlayBill createPlayBillFromString(String str, String channelId) {
        try {
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            JSONArray data = new JSONObject(str).optJSONArray("data");
            PlayBill playBill = new PlayBill();
            for (int i = 0; data != null && i < data.length(); i++) {
                Program program = Program.createProgramFromJSONObject(data.optJSONObject(i));
                if (program != null) {
                    playBill.mPrograms.add(program);
                }
            }
            if (playBill.isValid()) {
                Collections.sort(playBill.mPrograms);
                playBill.mChannelId = channelId;
                return playBill;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the cached copy's time as If-Modified-Since; only a 200 whose body makes a valid bill
     * replaces the cache.
     */
    private static PlayBill getPlayBillFromServer(Context context, String channelId) {
        HttpURLConnection conn = null;
        try {
            String domain = getEpgDomain();
            String url = domain.endsWith("/") ? domain + channelId : domain + "/" + channelId;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(6000);
            conn.setRequestProperty("Accept-Encoding", "gzip");
            File cache = getCacheFile(context, channelId);
            if (cache.exists()) {
                conn.setIfModifiedSince(cache.lastModified());
            }
            int code = conn.getResponseCode();
            Logcat.logcat(TAG, "getPlayBillFromServer " + url + " status " + code);
            if (code == 200) {
                InputStream in = conn.getInputStream();
                if ("gzip".equals(conn.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                }
                String str = read(in);
                PlayBill playBill = createPlayBillFromString(str, channelId);
                if (playBill != null) {
                    FileOutputStream out = new FileOutputStream(cache);
                    out.write(str.getBytes("UTF-8"));
                    out.close();
                    if (conn.getLastModified() > 0) {
                        cache.setLastModified(conn.getLastModified());
                    }
                }
                return playBill;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    private static File getCacheFile(Context context, String channelId) {
        return new File(context.getDir("carousel", Context.MODE_PRIVATE), channelId);
    }

    private static String readCache(Context context, String channelId) {
        try {
            File cache = getCacheFile(context, channelId);
            return cache.exists() ? read(new FileInputStream(cache)) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
