/*
 * Decides whether a player URL should be treated as playable and reports true or false through an
 * OnFilterListener. checkUrl answers at once in most cases. It starts a background probe only for
 * new installs, or when ads are off, BasicMediaPlayer.isWeboxDevice() is true, or the stream is
 * carousel or live. The probe fetches the URL over HTTP and reads the body as an HLS playlist,
 * adding up segment durations or looking for an end tag, and uses size rules for large bodies. The
 * listener, source JSON and flags are fields filled by the setters, so they must be set before
 * checkUrl; request errors, non-200 statuses and exceptions all report playable.
 */
package com.alvilin.plugincenter.filter.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.plugincenter.filter.AbstractUrlFilter;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer;
import com.alvilin.util.dnscache.HttpDnsClient;
import com.alvilin.util.dnscache.HttpDnsGet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

/**
 * The verdict always goes through mListener, either on the calling thread or on a newly started
 * thread.
 */
public class AdFilter extends AbstractUrlFilter {

    private static final String TAG = "AdFilter";
    private static final String KEY_ENABLE_ADVERTISING = "enable_advertising";
    private static final String TARGET_M3U8 = "#EXTM3U";
    private static final String TARGET_EXTINF = "#EXTINF";
    private static final String TARGET_ENDLIST = "#EXT-X-ENDLIST";
    private static final String TARGET_STREAM_INF = "#EXT-X-STREAM-INF";

    private static final int PACKAGE_INFO_INDEX = 0;
    /**
     * Seven days in milliseconds, 604,800,000, which still fits in int arithmetic before widening
     * to long.
     */
    private static final long NEW_USER_TIME = 7 * 24 * 60 * 60 * 1000; // 一周

    /**
     * Body size thresholds in bytes: a body under 1 MiB is read and parsed as a playlist, and from
     * 1 MiB upward the size and duration rules in judgeUrl apply.
     */
    private static final int SIZE_1_M = 1024 * 1024;
    private static final int SIZE_10_M = 10 * 1024 * 1024;

    private Context mContext;
    private OnFilterListener mListener;

    /**
     * Set through setBooleanExtra; carousel and live streams are probed regardless of duration,
     * and judgeM3u8 judges them by the end-list tag instead of total length.
     */
    private boolean mIsCarousel;
    private boolean mIsLiveProgram;
    /**
     * Source description set through setJsonExtra; without it checkUrl skips every check. The keys
     * read are qq_vid, qq_cid and duration.
     */
    private JSONObject mSources;

    public AdFilter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void checkUrl(final String url) {
        try{
            // Without a listener there is nowhere to deliver a verdict, so the call does nothing.
            if (mListener == null) {
                Log.d(TAG, "you are lost set OnFilterListener ???");
                return;
            }
            Log.d(TAG, "check url : " + url);

            // An empty URL or a missing source JSON is reported playable at once.
            if (TextUtils.isEmpty(url) || mSources == null) {
                mListener.onCheckResult(url, true);
                return;
            }

            // The online parameter defaults to 1, so ads count as enabled unless the fetched value
            // is exactly 0.
            int enableAd = OnlineParamsLoader.getInt(KEY_ENABLE_ADVERTISING, 1);
            boolean isDisableAd = enableAd == 0;

            long installTime = getInstallTime();

            // getInstallTime returns -1 when the package lookup fails or the clock is behind the
            // install time; -1 is below the threshold, so such cases are also treated as new users
            // and probed.
            if(checkInstallTime(installTime)) {
                // 新用户 看所有视频之前都做检测
                checkUrlAsync(url);
            } else if(BasicMediaPlayer.isWeboxDevice() || isDisableAd
                    || mIsCarousel || mIsLiveProgram) {
                String vid = mSources.optString("qq_vid");
                String cid = mSources.optString("qq_cid");
                Log.d(TAG, "cid : " + cid + "   vid :   " + vid);
                // A URL containing the source's vid is taken as the program itself and passes
                // without a network probe.
                boolean isProgram = !TextUtils.isEmpty(vid) && url.contains(vid);
                if(isProgram) {
                    mListener.onCheckResult(url, true);
                } else {
                    long duration = mSources.optLong("duration", 0);
                    Log.d(TAG, "duration = " + duration);
                    // For ordinary sources, only a duration value of at least 120 leads to a
                    // probe; shorter ones pass unchecked.
                    if(mIsCarousel || mIsLiveProgram || duration >= 120) {
                        checkUrlAsync(url);
                    } else {
                        mListener.onCheckResult(url, true);
                    }
                }
            } else {
                mListener.onCheckResult(url, true);
            }
        }catch(Throwable t){
            // Any unexpected error still yields a playable verdict, so the filter itself never
            // blocks playback.
            t.printStackTrace();
            if(mListener != null) {
                mListener.onCheckResult(url, true);
            }
        }

    }

    private boolean checkInstallTime(long installTime) {
        // Example: an install 3 days ago gives 259,200,000 ms, which is below 604,800,000, so the
        // result is true.
        return installTime < NEW_USER_TIME;
    }

    private long getInstallTime() {
        // Stays -1 unless the current time is strictly after the first install time.
        long installTime = -1;

        Context appContext = mContext.getApplicationContext();
        PackageManager pm = appContext.getPackageManager();
        try {
            // Flags of 0 request no extra package data; only firstInstallTime is needed.
            PackageInfo packageInfo = pm.getPackageInfo(appContext.getPackageName(), PACKAGE_INFO_INDEX);
            long packageFirstInstallTime = packageInfo.firstInstallTime;
            long currentTime = getCurrentTime();
            if(currentTime > packageFirstInstallTime) {
                installTime = currentTime - packageFirstInstallTime;
            }

            Log.d(TAG, "getInstallTime: " + installTime
                    + " ---> currentTime: " + currentTime
                    + " - installTime: " + packageFirstInstallTime);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return installTime;
    }

    private long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Runs judgeUrl on a new thread, so the listener is called from that thread rather than the
     * caller's, and one thread is started for each probed URL.
     */
    private void checkUrlAsync(final String url) {
        new Thread() {
            @Override
            public void run() {
                // mListener is read when the thread runs, so a listener replaced in the meantime
                // receives the result.
                mListener.onCheckResult(url, judgeUrl(url));
            }
        }.start();
    }

    @Override
    public void setOnFilterListener(OnFilterListener listener) {
        mListener = listener;
    }

    /**
     * Names other than carousel and live_program are ignored.
     */
    @Override
    public void setBooleanExtra(String name, boolean value) {
        if("carousel".equals(name)) {
            mIsCarousel = value;
        } else if("live_program".equals(name)) {
            mIsLiveProgram = value;
        }
    }

    @Override
    public void setJsonExtra(String name, JSONObject value) {
        if("source".equals(name)) {
            mSources = value;
        }
    }

    // 返回true 可播放，返回false 不可播放
    private boolean judgeUrl(String url) {

        // Starts as playable; only the status 200 branches below can turn it false.
        boolean isUrlExist = true; // 默认可播放
        HttpDnsClient httpClient = null;
        DefaultHttpClient defaultHttpClient=null;

        try {
            //创建一个httpclient对象
            httpClient = createHttpClient(10000);
            if ( httpClient == null ) {
                Log.e(TAG, "createHttpClient create failed.");
                isUrlExist = true; // 因制造不出HTTPCLIENT导致的异常，，必须视为视频可播放。 否则所有视频将不可播放
                return isUrlExist;
            }

            //创建一个httpget对象
            HttpDnsGet httpGet = null;
            HttpResponse httpResponse = null;
            HttpEntity httpEntity = null;

            String uri = url;
            // 将地址中的 "|" 字符编码后再请求
            if(uri.contains("|"))
            {
                // Only the pipe character is percent-encoded, as %7C; the rest of the URL is
                // passed unchanged.
                uri = uri.replaceAll("\\|", URLEncoder.encode("|") );
            }
            httpGet = new HttpDnsGet(uri);

            try {
                //执行请求
                httpResponse = httpClient.execute(httpGet);
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "Http dns get error, use default http client. err msg: " + e.getMessage());
                // After an IOException from the first client, the same request is retried once
                // with a plain client; an exception from that retry reaches the outer catch and
                // yields playable.
                defaultHttpClient = createDefaultHttpClient(10000);
                httpResponse = defaultHttpClient.execute(httpGet);
            }
            if ( httpResponse != null )
            {
                //获得响应状态码
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if(statusCode == HttpStatus.SC_OK){

                    httpEntity = httpResponse.getEntity();

                    long contentLength = httpEntity.getContentLength();
                    Log.d(TAG, "judgeUrl: content length : " + contentLength);

                    // A content length of -1 (unknown) or 0 also falls into this branch.
                    if( contentLength < SIZE_1_M) {
                       String content;
                        // A known positive length is read in full by EntityUtils; an unknown or
                        // zero length goes through readString, which caps the read at 5000 lines.
                        if(contentLength > 0) {
                            content = EntityUtils.toString(httpEntity);
                        } else {
                            InputStream inputStream = httpEntity.getContent();
                            content = readString(inputStream);
                        }

                        isUrlExist = judgeM3u8(content);
                    } else {
                        // Bodies of 1 MiB or more are not parsed. Example: an ordinary source with
                        // duration 900 and a 5 MiB body makes b1 true, so not playable. With a 20
                        // MiB body b1 and b2 are both false, so playable. A carousel or live
                        // stream always makes b2 true, so not playable.
                        long duration = mSources.optLong("duration", 0);
                        boolean b1 = !mIsCarousel && !mIsLiveProgram
                                && (duration >= 600 && contentLength < SIZE_10_M);
                        boolean b2 = mIsCarousel || mIsLiveProgram;
                        isUrlExist = !(b1 || b2);
                    }
                }else{
                    Log.e(TAG, "judgeUrl: response error statusCode = " + statusCode);
                    isUrlExist = true; // 可播放  否则 一旦错误则所有视频不可以播放了
                }
            }
            else
            {
                Log.e(TAG, "judgeUrl: response is null.");
                isUrlExist = true; // 可播放  否则 一旦错误则所有视频不可以播放了
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            isUrlExist = true; // 可播放  否则 一旦错误则所有视频不可以播放了
        } finally {
            // Each client is shut down in its own try, so a failure closing one still lets the
            // other close.
            try {
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                if ( defaultHttpClient != null) {
                    defaultHttpClient.getConnectionManager().shutdown();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return isUrlExist;
    }

    private static final int READER_LINE_LIMIT = 5000;  /* 最大读入行限制 */

    private String readString(InputStream inputStream) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line = "";
            String content = "";
            int lineNum = 0;

            //最多读5000行
            while((line = reader.readLine()) != null ){
                // Lines past the 5000th are dropped; each kept line gets a trailing newline, and
                // trim removes the last one.
                if( READER_LINE_LIMIT > lineNum ) {
                    content += line + "\n";
                    lineNum ++;
                }
                else {
                    break;
                }
            }
            Log.d(TAG, "readString: line num : " + lineNum);
            return content.trim();
        } catch (Exception e) {
            e.printStackTrace();
            // A read error yields an empty string, which judgeM3u8 treats as playable.
            return "";
        } finally {
            try {
                // Closes the raw stream first, then the reader that wraps it.
                inputStream.close();
                if ( reader != null ) {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean judgeM3u8(final String content) {
        boolean isEffectiveUrl = true;
        // Empty content skips every check and counts as playable.
        if(!TextUtils.isEmpty(content)) {
            // Content without #EXTM3U is not a playlist and counts as not playable.
            if(!content.contains(TARGET_M3U8)){
                isEffectiveUrl = false;
            } else {
                if(mIsCarousel || mIsLiveProgram) {
                    // For carousel or live streams, a playlist with an end-list tag is rejected;
                    // any other playlist passes.
                    if(content.contains(TARGET_ENDLIST)) {
                        isEffectiveUrl = false;
                    }
                } else {
                    // A master playlist lists variant streams without segment durations, so it
                    // stays playable.
                    if(content.contains(TARGET_STREAM_INF)) {
                        return isEffectiveUrl;
                    }
                    String[] lines = content.split("\n");

                    int totalTime = 0;

                    for (String line : lines) {
                        if(!TextUtils.isEmpty(line) && line.startsWith(TARGET_EXTINF)) {

                            String[] parts;

                            try {
                                // Example: "#EXTINF:10.5, title" splits to "#EXTINF:10.5", then at
                                // the colon to "10.5", adding 10500 ms. A line that fails to parse
                                // is skipped, and the loop goes on.
                                parts = line.split(",\\s*");
                                String time = parts[0].split(":")[1];
                                // The cast truncates after each addition, so any fraction of a
                                // millisecond is lost per segment.
                                totalTime = (int) (totalTime + Float.valueOf(time) * 1000);
                                // Returns early once 120000 ms, two minutes, is reached; for
                                // example, twelve 10-second segments are enough.
                                if(totalTime >= 120000) {
                                    return isEffectiveUrl;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    Log.d(TAG, "judgeM3u8: total duration : " + totalTime);
                    // A media playlist under two minutes in total is reported not playable.
                    if(totalTime < 120000) {
                        isEffectiveUrl = false;
                    }
                }
            }
        }
        return isEffectiveUrl;
    }

    private HttpParams createHttpParams(int timeout) {
        final HttpParams params = new BasicHttpParams();

        // Stale checking is off, and the same timeout in ms (10000 from judgeUrl) applies to both
        // connecting and reading.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        return params;
    }

    private HttpDnsClient createHttpClient(int timeout) {
        DefaultHttpClient defaultHttpClient = createDefaultHttpClient(timeout);
        if ( defaultHttpClient == null ) {
            Log.e("ziv", "defaultHttpClient create failed.");
            return null;
        }

        HttpDnsClient httpDnsClient = new HttpDnsClient(defaultHttpClient);
        return httpDnsClient;
    }

    private DefaultHttpClient createDefaultHttpClient(int timeout) {
        SchemeRegistry supportedSchemes = new SchemeRegistry();
        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        // Only the http scheme on port 80 is registered with this client's connection manager.
        supportedSchemes.register(new Scheme("http", sf, 80));
        HttpParams params = createHttpParams(timeout);
        // Each judgeUrl call builds its own clients and shuts them down in its finally block, so
        // no connection manager is shared between probes.
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, supportedSchemes);
        return new DefaultHttpClient(ccm, params);
    }
}
