/*
 * Wraps a native P2P media library, loaded when the class is first used, behind the P2pPolicy
 * interface. The constructor starts a background handler thread that checks CPU capacity and
 * repeats every five minutes; the result controls whether getP2pUrl sends a url through the native
 * GetPlayingUrl. startP2pEngine stores the context, creates the native engine and starts the local
 * proxy server, so it should run before the first CPU check needs the context. Media events passed
 * to onP2pMediaServerEvent are queued to the same thread and forwarded to the registered callback.
 * exitP2pEngine releases the native engine and stops the thread.
 */
package com.alvilin.p2pcenter.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.alvilin.p2pcenter.P2pPolicy;

import fi.iki.elonen.LiveProxyServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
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
import org.json.JSONObject;

public class P2pPolicyPlugin extends P2pPolicy {
    
    private static final String TAG = "P2pPolicyPlugin";
    
    private static final ArrayList<String> SUPPORTED_ISP_LIST = new ArrayList<String>();
    static {
        // The ISP strings are compared exactly against the local_isp system setting in
        // isSupportIsp.
        SUPPORTED_ISP_LIST.add("电信");
        SUPPORTED_ISP_LIST.add("联通");
        Log.i(TAG, "load mediaserver so >>>> ");
        // Runs once at class initialization; if the library cannot be found, the
        // UnsatisfiedLinkError makes loading the class itself fail.
        System.loadLibrary("P2PMediaServer");
    }
    /**
     * Compared against the MemTotal value from /proc/meminfo, which is in kB, so 524288 kB is 512
     * MB.
     */
    private static final int P2P_THRESHOLD = 512 * 1024;
    private static final String KEY_ISP = "local_isp";
    private static final String PPLIVE_PROTOCAL_PREFIX = "pplive://";
    private static final int MSG_P2P_MEDIAEVENT = 1;
    private static final int MSG_CHECK_CPU_CAPACITY = 2;
    
    /**
     * The static Boolean caches are shared by all instances; null means the check has not produced
     * a result yet.
     */
    private static Boolean x86Platform;
    private static Boolean armPlatform;
    
    private P2pCallback mEventCallback;
    private Handler mHandler;
    private HandlerThread mTaskThread;
    
    private Context mContext;
    private static int mPplivePort = 0;
    
    private static Boolean memorySpaceSupportP2P;
    /**
     * 300000 ms between repeated CPU capacity checks.
     */
    private static final long CHECK_CPU_LOOP_DURATION = 5 * 60 * 1000;
    private static final int CPU_AVAILABLE = 1;
    private static final int CPU_DISABLE = 0;
    private static final String CUSTOM_PROTOCAL_PREFIX = "p2p://";
    private static final String PPTV_PLAYLINK = "playlink=";
    private static final String PPTV_TYPE = "type=";
    private static final String PPTV_PLAYBACK_PREFIX = "http://127.0.0.1:%s/record.m3u8?%s";
    private static final String CUSTOM_PLAYBACK_PREFIX = "http://127.0.0.1:9906/";
    private static final String SWITCH_CHANNEL_CMD = "switch_chan";
    private static final String FORCETV_PROTOCAL_PREFIX = "forcetv://";
    private static final String LETV_DOMAIN = "http://live.streamhost.example/live/letv_ipad4/";
    private static final String TVPLUS_PROTOCOL_PREFIX = "letv2://";
    private static final String TVPLUS_PROTOCOL_PREFIX_LEVEL_3 = "letv3://";
    private static final String TVPLUS_PROTOCOL_PREFIX_LEVEL_4 = "letv4://";
    private static final String PROXY_PROTOCAL_PREFIX = "letv5://";
    private static final String TVPLUS_PLAYBACK_FORMATOR = "http://127.0.0.1:%d/play?enc=base64&url=%s&mediatype=m3u8";
    private static final String TVPLUS_PLAYBACK_SUFFIX_FOR_ENCODING = "&splatid=1015&platid=10&splatid=1014&termid=3&playid=1&play=0&ostype=android&hwtype=C1S";
    private boolean mInitedPptv = false;
    
    /**
     * Starts true so urls are converted until the first CPU check says otherwise; written only on
     * the handler thread.
     */
    private boolean mIsCpuAvailable = true;

	public P2pPolicyPlugin(String libPath) {
		super(libPath);
        // Queues the first CPU check with no delay, which creates the handler thread; mContext is
        // still null at this point, so a check that runs before startP2pEngine hits a caught
        // exception on the settings write after the flag has been set.
        handleTask(MSG_CHECK_CPU_CAPACITY, null, 0);
	}

    /**
     * The context is stored before anything else because checkCpuCapacity on the handler thread
     * reads it. Create's return code is ignored, and any Exception or Error from the proxy start
     * is only logged, so the engine stays created even if the proxy port is never published.
     */
    @Override
	public void startP2pEngine(Context ctx, JSONObject params) {
        mContext = ctx;
        Log.i(TAG, "start p2p engine in plugin~~~~~~~~~");

        Create();
        try {
        	LiveProxyServer.getInstance().start();
        	Settings.System.putInt(mContext.getContentResolver(), "alvilin_proxy_port", LiveProxyServer.getInstance().getPort());
		} catch (Exception e) {
			e.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}
    }
    
    @Override
	public void setP2pCallback(P2pCallback callback) {
        mEventCallback = callback;
    }
    
    /**
     * Returns "error" for null params or a native failure, "" for a missing or empty url, and the
     * url unchanged when it lacks the P2P marker or the CPU is flagged unavailable.
     */
    @Override
	public String getP2pUrl(JSONObject params) {
        String url = "error";
        if (params == null) {
        	Log.i(TAG, "params is null or is sInvalid model >>>> ");
            return url;
        }
        String originUrl = params.optString("url");
        
        if (originUrl != null && originUrl.length() != 0) {
            url = originUrl;
            if (url.contains("TOGICP2P://") && mIsCpuAvailable) {
            	
            	// The token is joined with & if a query already exists, else with ?; for example
            	// ...?id=5 with token abc becomes ...?id=5&access_token=abc, and a missing token
            	// gives an empty access_token= because optString returns "".
            	if (url.contains("?")) {
            		url += "&access_token=";
            	} else {
            		url += "?access_token=";
            	}
            	url += params.optString("access_token");
                url = GetPlayingUrl(url);
                if(url == null){
                    return "error";
                }
            }
        } else {
            url = "";
        }
        return url;
    }
    
    @Override
	public void exitP2pEngine() {
    	// Native release comes first, then the handler and its thread are dropped, which also
    	// cancels the pending five-minute CPU check.
    	Release();
        releaseHandler();
    }
    
    private boolean isSupportIsp(Context c) {
        String ispInfo = Settings.System.getString(c.getContentResolver(), KEY_ISP);
        boolean enabled = false;
        Log.i(TAG, "isp >>>>>>>>>> " + ispInfo);
        // A null or empty setting counts as unsupported.
        if (ispInfo != null && ispInfo.length() > 0) {
            enabled = SUPPORTED_ISP_LIST.contains(ispInfo);
            Log.i(TAG, "is support isp >>>>>>>>>> " + enabled);
        }
        return enabled;
    }
    
    /**
     * Uses find, so the pattern may match anywhere in the url; the regex is compiled on every call
     * and an invalid one throws PatternSyntaxException.
     */
    public static boolean isProxySource(String url, String sourceRegex) {
        if (url == null || url.length() == 0 || sourceRegex == null || sourceRegex.length() == 0) {
            return false;
        }
        Pattern pattern = Pattern.compile(sourceRegex);
        return pattern.matcher(url).find();
    }
    
    private static boolean isMemorySpaceSupportP2P() {
        if (memorySpaceSupportP2P != null) {
            return memorySpaceSupportP2P;
        }
        // Set to false before the read, so any failure (unreadable file, missing line giving an
        // empty string to parseInt) is cached as unsupported.
        memorySpaceSupportP2P = false;
        
        try {
            String memsTotal = getStringFromFile(new File("/proc/meminfo"), "MemTotal");
            // Strips everything but digits, so "MemTotal: 1024000 kB" gives 1024000, which exceeds
            // 524288 and enables P2P.
            int totalMemSpace = Integer.parseInt(memsTotal.replaceAll("[^0-9]", ""));
            Log.v(TAG, "total memory space: " + totalMemSpace + " kB");
            
            if (totalMemSpace > P2P_THRESHOLD) {
                memorySpaceSupportP2P = true;
            }
        } catch (Exception ex) {
            // If check memory failed, disable p2p.
        }
        
        return memorySpaceSupportP2P;
    }
    
    public boolean isX86Platform() {
        if (x86Platform != null) {
            return x86Platform;
        }
        
        // If getprop fails or prints nothing, the exception leaves x86Platform null, so the call
        // returns false now and retries next time.
        try {
            Process process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
            InputStreamReader inputReader = new InputStreamReader(process.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(inputReader);
            if (bufferedReader.readLine().contains("x86")) {
                x86Platform = true;
            } else {
                x86Platform = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return x86Platform != null && x86Platform;
    }
    
    public boolean isArmPlatform() {
        if (armPlatform != null) {
            return armPlatform;
        }
        
        // x86 devices are never treated as ARM; otherwise the vfpv3 flag in /proc/cpuinfo decides,
        // and the result is cached.
        if (isX86Platform()) {
            armPlatform = false;
        } else {
            armPlatform = isPlatformContainFeature("vfpv3");
        }
        
        return armPlatform;
    }
    
    /**
     * Any read failure or an empty file returns false.
     */
    private boolean isPlatformContainFeature(String feature) {
        String cpuinfo = "";
        
        try {
            cpuinfo = getStringFromFile(new File("/proc/cpuinfo"), null);
            if (cpuinfo != null) {
                if (cpuinfo.contains(feature)) {
                    return true;
                }
            }
        } catch (Exception ex) {
        }
        
        return false;
    }
    
    /**
     * With a keyword, only the first line containing it is returned (empty if none); without one,
     * all lines are concatenated with no separators.
     */
    private static String getStringFromFile(File file, String keywords) throws Exception {
        BufferedReader br = new BufferedReader(new FileReader(file));
        StringBuilder sb = new StringBuilder();
        String tempString = null;
        while ((tempString = br.readLine()) != null) {
            if (keywords != null && keywords.length() > 0) {
                if (tempString.contains(keywords)) {
                    sb.append(tempString);
                    break;
                }
            } else {
                sb.append(tempString);
            }
        }
        br.close();
        return sb.toString();
    }
    
    // p2p business logic
    private void onP2pMediaServerEvent(int eventType, int intvalue, float floatvalue, String msg) {
    	// Builds the event map and hands it to the handler thread with no delay, so the callback
    	// never runs on the caller's thread.
    	Log.i(TAG, "===== onP2pMediaServerEvent eventType:" + eventType+ " intvalue:" + intvalue + " floatValue:" + floatvalue +" msg:" +msg);
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("event_type", eventType);
        event.put("event_int_extra1", intvalue);
        event.put("event_float_extra1", floatvalue);
        // The string extra key is present only for a non-empty message.
        if (msg != null && msg.length() > 0) {
            event.put("event_string_extra1", msg);
        }
        handleTask(MSG_P2P_MEDIAEVENT, event, 0);
    }
    
    /**
     * Creates the handler thread lazily, so it is rebuilt if a task arrives after releaseHandler.
     * Pending messages of the same type are removed first, so at most one of each type waits: a
     * burst of media events keeps only the newest unhandled one, and a new CPU check replaces the
     * scheduled one.
     */
    private void handleTask(int msg, Object event, long delay) {
        if (mHandler == null) {
            mTaskThread = new HandlerThread("p2p_event");
            mTaskThread.start();
            mHandler = new Handler(mTaskThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case MSG_P2P_MEDIAEVENT:
                        onGetMediaEvent((Map<String, Object>) msg.obj);
                        break;
                    case MSG_CHECK_CPU_CAPACITY:
                        checkCpuCapacity();
                        break;
                    default:
                        break;
                    }
                }
            };
        }
        mHandler.removeMessages(msg);
        Message message = mHandler.obtainMessage(msg, event);
        mHandler.sendMessageDelayed(message, delay);
    }
    
    /**
     * CheckCPUCapacity may throw an Error from the native side, which is why Error is caught along
     * with Exception.
     */
    private void checkCpuCapacity() {
        try {
            if(CheckCPUCapacity() == CPU_AVAILABLE) {
                mIsCpuAvailable = true;
                // Publishes 1 or 0 under cpu_capacity so other readers of system settings see the
                // same result.
                Settings.System.putInt(mContext.getContentResolver(), "cpu_capacity", CPU_AVAILABLE);
            }else {
                mIsCpuAvailable = false;
                Settings.System.putInt(mContext.getContentResolver(), "cpu_capacity", CPU_DISABLE);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}
        
        Log.i(TAG, "cpu is available >>>> " + mIsCpuAvailable);
        
        // Reschedules itself after every check, success or failure, keeping a five-minute loop
        // until releaseHandler removes it.
        handleTask(MSG_CHECK_CPU_CAPACITY, null, CHECK_CPU_LOOP_DURATION);
    }
    
    /**
     * Runs on the handler thread; events are dropped if no callback has been set.
     */
    private void onGetMediaEvent(Map<String, Object> event) {
        Log.i(TAG, "onGetMediaEvent event :" + event);
        if (mEventCallback != null) {
            mEventCallback.notify(event);
        }
    }
    
    /**
     * Clearing mHandler before quitting the thread means a later handleTask starts a fresh thread
     * instead of posting to a dead looper.
     */
    private void releaseHandler() {
        Log.i(TAG, "release handler #####");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mTaskThread != null) {
            mTaskThread.quit();
            mTaskThread = null;
        }
    }
    
    private boolean sendHttpRequest(String id, String server, String playLink, String type) {
        boolean result = false;
        try {
            if (playLink == null) {
                playLink = "";
            }
            StringBuffer requestResponse = new StringBuffer();
            String urlInfo = CUSTOM_PLAYBACK_PREFIX + "cmd.xml?" + "cmd=" + type + "&id=" + id + "&server=" + server + "&link=" + playLink;

            Log.i("custom", "urlInfo : " + urlInfo);
            URL url = new URL(urlInfo);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setAllowUserInteraction(false);
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String string = null;
            while ((string = reader.readLine()) != null) {
                requestResponse.append(string).append("\n");
            }
            Log.v("custom", "&&&&&&&&&&&&&" + requestResponse.toString() + "**************");
            result = true;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    public void stop() {
        // Delegates to the native engine; the return code is ignored.
        Stop();
        Log.i(TAG, "stop p2p engine ########");
    }


    @Override
    public void start() {
        // Delegates to the native engine; the return code is ignored.
        Start();
        Log.i(TAG, "start p2p engin ########");
    }
    
/************P2PMediaServer jni functions*********************/
       
    private native int Create();
    private native int Start();
    private native int Stop();
    private native int Release();
    /**
     * A null result is turned into "error" by getP2pUrl.
     */
    private native String GetPlayingUrl(String originUrl);
    // Returns CPU_AVAILABLE when p2p may be used.
    private native int CheckCPUCapacity();
    
    /********************Http request to get the 302 redirected url***************************/
	private String getRedirectUrl(String url) throws IOException,
			ClientProtocolException {
		HttpClient httpClient = createHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpParams hp = httpClient.getParams();
		// Redirect handling is turned off so the 302 itself reaches the status check below instead
		// of being followed.
		hp.setParameter("http.protocol.handle-redirects", false);
		HttpResponse response2 = null;
		response2 = httpClient.execute(httpGet);

		Log.i(TAG, "get p2p url status code == " + response2.getStatusLine().getStatusCode());

		// For a 302 the first location header value is returned; any other status returns the
		// input url unchanged.
		if (response2.getStatusLine().getStatusCode() == 302) {
			Header header = response2.getHeaders("location")[0];
			Log.i(TAG, "get redirect p2p url === ");
			return header.getValue();
		} else {
			Log.i(TAG, "get p2p url failed return origin url");
			return url;
		}
	}
	
	/**createHttpClient**/
	private static final DefaultHttpClient createHttpClient() {
        // Only plain http on port 80 is registered, so this client cannot open https urls.
        final SchemeRegistry supportedSchemes = new SchemeRegistry();

        final SocketFactory sf = PlainSocketFactory.getSocketFactory();
        supportedSchemes.register(new Scheme("http", sf, 80));

        final HttpParams httpParams = createHttpParams();
        HttpClientParams.setRedirecting(httpParams, false);

        // The thread-safe manager lets the returned client be used from more than one thread.
        final ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, supportedSchemes);

        return new DefaultHttpClient(ccm, httpParams);
    }

    /**createHttpParams**/
    private static final HttpParams createHttpParams() {
        final HttpParams params = new BasicHttpParams();

        // Connect and read each time out after 4000 ms; stale checking is off to save a check
        // before each request.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 4000);
        HttpConnectionParams.setSoTimeout(params, 4000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        return params;
    }
}
