/*
 * Decides whether a media URL is the main program or an advertisement and reports the verdict to a
 * listener, where true means the URL may play as program. checkUrl first applies quick rules using
 * the source JSON and the carousel and live flags. Cases it cannot settle go to a background
 * thread, which fetches the URL and judges it by content length or by parsing the body as an m3u8
 * playlist. The listener, source and flags are read from fields, so they must be set before
 * checkUrl is called. Caught failures report true.
 */
package com.alvilin.plugincenter.filter.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.plugincenter.filter.AbstractUrlFilter;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer;
import com.alvilin.util.dnscache.HttpDnsClient;
import com.alvilin.util.dnscache.HttpDnsGet;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AdFilter extends AbstractUrlFilter {

    private static final String TAG = "AdFilter";
    private static final String KEY_ENABLE_ADVERTISING = "enable_advertising";

    /**
     * Set through setJsonExtra with the key "source" and read for the vid and "duration" values;
     * while it is null, every URL passes.
     */
    private JSONObject mSources;
    private OnFilterListener mListener;
    /**
     * Both flags are set through setBooleanExtra with the keys "live_program" and "carousel";
     * either one switches the checks to their live or carousel rules.
     */
    private boolean mIsLiveProgram;
    private boolean mIsCarousel;

    private static final String TARGET_M3U8 = "#EXTM3U";
    private static final String TARGET_ENDLIST = "#EXT-X-ENDLIST";
    private static final String TARGET_EXTINF = "#EXTINF";
    private static final String TARGET_STREAM_INF = "#EXT-X-STREAM-INF";

    /**
     * Content-length thresholds used by judgeUrl: 1048576 bytes and ten times that.
     */
    private static final int SIZE_1_M = 1024 * 1024;
    private static final int SIZE_10_M = SIZE_1_M * 10;

    public AdFilter(Context context) {
        super(context);
    }

    @Override
    public void checkUrl(String url) {
        try {
            // Without a listener there is nobody to report to, so the call only logs.
            if (mListener == null) {
                Log.d(TAG, "you are lost set OnFilterListener ???");
            } else {
                Log.d(TAG, "check url : " + url);
                if (TextUtils.isEmpty(url) || mSources == null) {
                    mListener.onCheckResult(url, true);
                    return;
                }

                // A missing online parameter defaults to 1, so screening on this ground happens
                // only when the parameter is exactly 0.
                int enableAdvertising = OnlineParamsLoader.getInt(KEY_ENABLE_ADVERTISING, 1);
                boolean stopAD = enableAdvertising == 0;

                // Screening goes on only for a Webox device, when the online parameter is 0, or
                // for carousel or live content; anything else passes at once.
                if (!BasicMediaPlayer.isWeboxDevice() && !stopAD && !mIsCarousel && !mIsLiveProgram) {
                    // 综艺 电影 剧集等 不屏蔽广告
                    mListener.onCheckResult(url, true);
                    return;
                }

                String vid = mSources.optString("qq_vid");
                String cid = mSources.optString("qq_cid");

                Log.d(TAG, "cid : " + cid + "   vid :   " + vid);

                boolean isProgram = false;
                // A URL containing the source's vid is taken as the program itself; an empty vid
                // never matches.
                if(!TextUtils.isEmpty(vid) && url.contains(vid)){
                    isProgram = true;
                }

                if (isProgram) {
                    mListener.onCheckResult(url, true);
                } else {
                    // 根据时长来 判断广告
                    long duration = mSources.optLong("duration", 0);
                    Log.d(TAG,"duration = " + duration);
                    // For ordinary content, a duration of 90 passes at once, while 300 goes to the
                    // network check; carousel and live content always go to the network check.
                    if (!mIsCarousel && !mIsLiveProgram && duration < 120) {
                        // 短视频 直接放行
                        mListener.onCheckResult(url, true);
                    } else {
                        checkUrlAsync(url);
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
            // Reporting true on any error keeps the filter's own failures from holding back
            // playback.
            if (null != mListener) {
                mListener.onCheckResult(url, true);
            }
        }
    }

    private void checkUrlAsync(final String url) {
        Thread urlCheckThread = new Thread(){
            @Override
            public void run() {
                // The listener is called on this worker thread, not on the thread that called
                // checkUrl.
                mListener.onCheckResult(url, judgeUrl(url));
            }
        };
        urlCheckThread.start();
    }

    @Override
    public void setOnFilterListener(OnFilterListener listener) {
        mListener = listener;
    }

    @Override
    public void setBooleanExtra(String key, boolean extra) {
        if ("carousel".equals(key)) {
            mIsCarousel = extra;
        } else if ("live_program".equals(key)) {
            mIsLiveProgram = extra;
        }
    }

    @Override
    public void setJsonExtra(String key, JSONObject extra) {
        if ("source".equals(key)) {
            mSources = extra;
        }
    }

    /**
     * 判断是否为广告, 请求失败时默认放行
     * @param url
     * @return true  正片
     *         false 广告
     */
    private boolean judgeUrl(String url) {
        // Stays true for a null response, a non-200 status or a caught exception.
        boolean isTarget = true;
        HttpDnsClient httpclient = null;
        try {
            httpclient = createHttpClient(10000);

            // Pipe characters are replaced with their percent-encoded form, "%7C", before the
            // request is built.
            String encodeUrl = url.replaceAll("\\|",URLEncoder.encode("|"));
            HttpDnsGet httpGet = new HttpDnsGet(encodeUrl);

            //网络请求 返回
            HttpResponse response = httpclient.execute(httpGet);
            if (response != null) {
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {

                    HttpEntity entity = response.getEntity();
                    //获得流的长度
                    long length = entity.getContentLength();
                    Log.d(TAG, "judgeUrl: content length : " + length);
                    // Large bodies are never read. For example, a 2 MiB body on ordinary content
                    // with duration 300 is program, because 300 is under 600. With duration 900 it
                    // counts as an ad unless the body is at least 10 MiB. Carousel and live
                    // content always count as an ad here.
                    if (length >= SIZE_1_M) {
                        long duration = mSources.optLong("duration", 0);
                        return !mIsCarousel && !mIsLiveProgram && (duration < 600 || length >= SIZE_10_M);
                    }

                    // getContentLength gives a negative value when the length is unknown, so such
                    // bodies go to the stream branch.
                    if (length > 0) {
                        //有长度 直接拿
                        String info = EntityUtils.toString(entity);
                        return judgeM3u8(info);
                    } else {
                        // 长度未知 直接读取流
                        return judgeM3u8(readString(entity.getContent()));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            isTarget = true;
        } finally {
            if (httpclient != null) {
                try {
                    httpclient.getConnectionManager().shutdown();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        return isTarget;
    }

    /**
     * 读取流转换成字符串
     * @return 读取到的内容, 失败时为空串
     */
    private String readString(InputStream is) {
        String info = "";
        try {
            // A single read fills at most 512000 bytes, so content beyond what that one read
            // returns is not included.
            byte[] buffer = new byte[512 * 1000];
            int cont = is.read(buffer);
            Log.d(TAG, "readString: cont : " + cont);
            info = new String(buffer, 0, cont);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return info;
    }

    /**
     * 解析 m3u8
     * @param info  文件内容
     * @return true 正片
     *         false 广告
     */
    private boolean judgeM3u8(String info) {
        boolean isTarget = true;
        if (!TextUtils.isEmpty(info)) {
            // Text lacking the #EXTM3U header is not a playlist and is treated as an ad.
            if (!info.contains(TARGET_M3U8)) {
                isTarget = false;
            } else {
                // For ordinary content, a media playlist is the program only if its segment
                // durations add up to at least 120 seconds.
                if (!mIsCarousel && !mIsLiveProgram) {
                    // A master playlist lists variant streams without segment durations, so it is
                    // taken as the program.
                    if (info.contains(TARGET_STREAM_INF)) {
                        return true;
                    }
                    String[] lines = info.split("\n");
                    int durationMS = 0;
                    for (String line : lines) {
                        if (!TextUtils.isEmpty(line) && line.startsWith(TARGET_EXTINF)) {
                            try {
                                // For example, "#EXTINF:10.5,title" is cut at the comma to
                                // "#EXTINF:10.5". The part after the colon, "10.5", then adds
                                // 10500 ms. A malformed line throws and is skipped by the catch
                                // below.
                                String tmp = line.split(",\\s*")[0].split(":")[1];
                                durationMS = (int) (durationMS + Float.valueOf(tmp) * 1000);
                                // Returns as soon as the total reaches 120000 ms, so twelve
                                // 10-second segments are enough to count as program.
                                if (durationMS >= 120 * 1000) {
                                    return true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    Log.d(TAG, "judgeM3u8: total duration : " + durationMS);
                    // Falling through means the segments added up to less than 120000 ms.
                    isTarget = false;
                } else {
                    // For carousel or live content, an #EXT-X-ENDLIST tag marks a closed playlist,
                    // which is taken as an ad; open-ended playlists pass.
                    if (info.contains(TARGET_ENDLIST)) {
                        isTarget = false;
                    }
                }
            }
        }
        return isTarget;
    }

    /**
     * The same timeout applies to connecting and to waiting for data, with stale-connection
     * checking turned off.
     */
    private HttpParams createHttpParams(int timeOut) {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        HttpConnectionParams.setConnectionTimeout(httpParams, timeOut);
        HttpConnectionParams.setSoTimeout(httpParams, timeOut);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        return httpParams;
    }

    /**
     * Only plain http on port 80 is registered. judgeUrl shuts down the connection manager in its
     * finally block, so each check builds and disposes of its own client.
     */
    private HttpDnsClient createHttpClient(int timeOut) {
        DefaultHttpClient ret = null;
        SchemeRegistry registry = new SchemeRegistry();
        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        registry.register(new Scheme("http", sf, 80));
        HttpParams params = createHttpParams(timeOut);

        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
        ret = new DefaultHttpClient(manager, params);

        return new HttpDnsClient(ret);
    }

}
