package com.alvilin.p2pcenter.plugin;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.belviza.tvlive.util.UtpUtils;
import com.pplive.sdk.MediaSDK;
import com.alvilin.p2pcenter.P2pPolicy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class P2pPolicyPlugin extends P2pPolicy {
    private static final String TAG = "P2pPolicyPlugin";

    private static final String TVPLUS_PROTOCOL_PREFIX = "letv0://";
    private static final int P2P_THRESHOLD = 512 * 1024;
    /**
     * &platid=10&splatid=1011&termid=3&playid=1&play=0&ostype=android&hwtype=C1S
     */
    private static final String TVPLUS_PLAYBACK_SUFFIX_FOR_ENCODING = "&platid=10&splatid=1011&termid=3&playid=1&play=0&ostype=android&hwtype=C1S";
    /**
     * http://127.0.0.1:%d/play?enc=base64&url=%s&mediatype=m3u8
     */
    private static final String TVPLUS_PLAYBACK_FORMATOR= "http://127.0.0.1:%d/play?enc=base64&url=%s&mediatype=m3u8";
    
    private static final String PPTV_PROTOCAL_PREFIX = "pplive://";
    private static final String PPTV_PLAYLINK = "playlink=";
    private static final String PPTV_TYPE = "type=";
    private static final String PPTV_PLAYBACK_PREFIX = "http://127.0.0.1:9806/record.m3u8?";

    private Context mContext;
    private boolean mInitedPptv = false;
    
    public P2pPolicyPlugin(String libpath) {
        super(libpath);
    }

    public void start() {
        Log.i(TAG, "start p2p engin ########");
    }
    
    public String getP2pUrl(JSONObject play_info) {
        if (play_info == null) {
            return "";
        }
        String url = play_info.optString("url");
        if (url == null || url.length() == 0) {
            return "";
        }
        if (url.startsWith(PPTV_PROTOCAL_PREFIX)) {
            String[] tmps = url.substring(PPTV_PROTOCAL_PREFIX.length()).split("/");
            if (tmps.length > 1) {
                Log.v(TAG, "url: " + url + ", channel id: " + tmps[1]);
                url = PPTV_PLAYBACK_PREFIX + PPTV_TYPE + tmps[0] + "&" + PPTV_PLAYLINK + tmps[1];
            }
            if (!mInitedPptv) {
                // mContext is set only by startP2pEngine, so that call has to come before the
                // first URL of this kind.
                String filesDir = mContext.getCacheDir().getAbsolutePath();
                initPplive(filesDir, mLibPath);
                mInitedPptv = true;
            }
        } else if (url.startsWith(TVPLUS_PROTOCOL_PREFIX)) {
            // The stripped URL plus the fixed suffix is Base64-encoded with NO_WRAP, which keeps
            // it on one line inside the query string. The port is whatever UtpUtils last recorded,
            // so it is 0 if that service never started.
            url = url.substring(TVPLUS_PROTOCOL_PREFIX.length());
            url = url + TVPLUS_PLAYBACK_SUFFIX_FOR_ENCODING;
            url = String.format(TVPLUS_PLAYBACK_FORMATOR, UtpUtils.getServicePort(), Base64.encodeToString(url.getBytes(), Base64.NO_WRAP));
        }

        return url;
    }

    /**
     * Cached result shared by all instances: null means not measured yet, otherwise it holds the
     * answer from the first check.
     */
    private static Boolean memorySpaceSupportP2P = null;

    /**
     * 内存大小是否支持，使用p2p
     * 
     * @return 内存大于512M则支持，返回<pre>true</pre>；否则不支持，返回<pre>false</pre>
     */
    private static boolean isMemorySpaceSupportP2P() {
        if (memorySpaceSupportP2P != null) {
            return memorySpaceSupportP2P.booleanValue();
        }
        // Set to false before reading, so any exception below leaves a cached false and
        // /proc/meminfo is not read again.
        memorySpaceSupportP2P = false;
        try {
            // Example: the line "MemTotal:  2048000 kB" keeps only its digits, "2048000", and
            // 2048000 > 524288 gives true. A missing line yields "", which makes parseInt throw,
            // so the answer is false.
            String digits = getStringFromFile(new File("/proc/meminfo"), "MemTotal").replaceAll("[^0-9]",
                    "");
            int totalMemory = Integer.parseInt(digits); // KB
            Log.v(TAG, "total memory space: " + totalMemory + " kB");
            if (totalMemory > P2P_THRESHOLD) {
                memorySpaceSupportP2P = true;
            }
        } catch (Exception e) {
        }
        return memorySpaceSupportP2P.booleanValue();
    }

    /**
     * With a null or empty key, every line is joined with no separator. Otherwise it returns only
     * the first line containing key, or "" if no line does.
     */
    private static String getStringFromFile(File f, String key) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(f));
        StringBuilder builder = new StringBuilder();
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }
            if ((key == null) || (key.length() <= 0)) {
                builder.append(line);
            } else {
                if (line.contains(key)) {
                    builder.append(line);
                    break;
                }
            }
        }
        reader.close();
        return builder.toString();
    }

    private void initTVPlusP2P(final Context context) {
        if (isMemorySpaceSupportP2P()) {
            UtpUtils.getInstance().startP2P(context);
        }
    }
    
    /**
     * 初始化pplive
     */
    private void initPplive(final String logdir, final String libpath) {
        // The static MediaSDK fields are set before the engine starts. The start call runs on a
        // new thread, so getP2pUrl returns without waiting for it.
        try {
            MediaSDK.logPath = logdir;
            MediaSDK.libPath = libpath;
            MediaSDK.logOn = true;
            MediaSDK.logLevel = 7;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaSDK.startP2PEngine("13","151","0ea7f773dd19e93635fd5973f84cb92d");
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 判断url是否是乐视p2p的资源
     * 
     * @param resourceUrl
     *            待判断的url
     * @param patternString
     *            判断url是否是乐视p2p资源的匹配串，含正则表达式
     * @return 如果url是乐视p2p资源，返回<code>true</code>；否则返回<code>false</code>
     */
    public static boolean isProxySource(String resourceUrl, String patternString) {
        if (resourceUrl == null || resourceUrl.length() == 0 || patternString == null
                || patternString.length() == 0)
            return false;
        Pattern p = Pattern.compile(patternString);
        Matcher m = p.matcher(resourceUrl);
        return m.find();
    }

    /**
     * Stores the context for the later lazy start in getP2pUrl, then starts the UtpUtils service
     * subject to the memory check.
     */
    public void startP2pEngine(Context context, JSONObject conf) {
        mContext = context;
        Log.i(TAG, "start p2p engine in plugin~~~~~~~~~");
        initTVPlusP2P(context);
    }

    public void exitP2pEngine(){
        
    }

    public void stop() {
        Log.i(TAG, "stop p2p engine ########");

    }
}
