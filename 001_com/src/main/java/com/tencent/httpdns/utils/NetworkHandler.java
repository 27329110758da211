/*
 * Reacts to connectivity changes by refreshing the DNS cache when the device moves to a different
 * network. notifyNetworkChanged does nothing until init supplies a Context; after that it passes
 * each event to the installed handler, falling back to the default one, and logs anything it
 * throws. The default handler debounces: each event cancels the pending check and schedules a new
 * one sDelay ms later on the SDK's shared handler thread. That check compares the current
 * connection type and Wi-Fi SSID with the last connected ones and calls HttpDNS.refreshCache when
 * they differ.
 */
package com.tencent.httpdns.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.httpdns.HttpDNS;
import com.tencent.ktsdk.main.TvTencentSdk;

public class NetworkHandler {
    private static final String TAG = "NetworkHandler";

    public static final INetworkHandler DEFAULT_NETWORK_HANDLER =
            DefaultNetworkHandler.sInstance;
    /**
     * Must be set through init before notifications have any effect; the default handler's check
     * also reads it.
     */
    private static Context sContext;
    private static INetworkHandler sNetworkHandler;

    /**
     * Ten seconds by default; it is read each time the default handler schedules a check, so a
     * change applies from the next event.
     */
    private static long sDelay = 10 * 1000;

    public static void init(Context context) {
        sContext = context;
    }

    public static void notifyNetworkChanged() {
        if (sContext == null) {
            return;
        }
        if (sNetworkHandler == null) {
            sNetworkHandler = DEFAULT_NETWORK_HANDLER;
        }
        try {
            sNetworkHandler.onNetworkChanged();
        } catch (Throwable e) {
            LoggerAdapter
                    .defaultLogger
                    .log(Log.ERROR, TAG, "onNetworkChanged handle error!!\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * 当网络切换时，DefaultNetworkHandler会等待一段时间再处理
     * 这里设置等待时间
     * @param networkHandler 处理网络变化的handler
     * @param delay 等待delay ms
     */
    public static void setNetworkHandler(INetworkHandler networkHandler, long delay) {
        // Invalid arguments are only logged and are still stored; a null handler is replaced by
        // the default at the next notification.
        if (networkHandler == null || delay < 0) {
            LoggerAdapter.defaultLogger.log(Log.WARN, TAG,
                    "Illegal Argument, handler is null or delay less than 0");
        }
        sNetworkHandler = networkHandler;
        sDelay = delay;
    }

    public interface INetworkHandler {
        void onNetworkChanged();
    }

    private final static class DefaultNetworkHandler implements INetworkHandler {

        static DefaultNetworkHandler sInstance = new DefaultNetworkHandler();

        /**
         * 网络情况
         */
        enum NetworkType {
            DISCONNECTED,
            MOBILE,
            WIFI,
            OTHER
        }

        /**
         * 最后有效的网络环境
         */
        NetworkType mLastValidNetworkType;
        /**
         * 最后的网络环境
         */
        NetworkType mLastNetworkType;
        /**
         * 最后网络的SSID
         */
        String mLastSSID;

        /**
         * 异步处理
         */
        Handler mHandler = new Handler(TvTencentSdk.getmInstance().getCommonHandlerThread().getLooper());
        /**
         * The first connected run has no previous valid network, so it only records a baseline.
         * Disconnects do not update the last valid state: for example, Wi-Fi, then disconnected,
         * then the same Wi-Fi SSID triggers no refresh, while Wi-Fi to mobile does.
         */
        final Runnable NetworkChangedTask = new Runnable() {
            @Override
            public void run() {
                final NetworkType curNetwork = getActiveNetworkType();
                WifiManager wifiManager = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String curSSID = wifiInfo.getSSID();
                LoggerAdapter.defaultLogger
                        .log(Log.INFO, TAG,
                                "Network Changed in HttpDns, " + "curNetwork: "
                                        + curNetwork + ", lastNetwork: "
                                        + mLastNetworkType + ", lastValidNetwork: "
                                        + mLastValidNetworkType + ", curSSID: "
                                        + curSSID + ", lastSSID: "
                                        + mLastSSID);
                boolean isConnected = curNetwork != NetworkType.DISCONNECTED;
                boolean isValidNetworkChanged = mLastValidNetworkType == null ? false
                        : curNetwork != mLastValidNetworkType;
                boolean isSSIDChanged = false;
                // The SSID is compared only when both the current and the last valid network are
                // Wi-Fi; an empty or unknown SSID on either side counts as a change, so doubt
                // leads to a refresh.
                if (curNetwork == mLastValidNetworkType
                        && curNetwork == NetworkType.WIFI) {
                    isSSIDChanged = !isValidSSID(curSSID) || !isValidSSID(mLastSSID)
                            || !curSSID.equals(mLastSSID);
                }
                if (isConnected
                        && (isValidNetworkChanged || isSSIDChanged)) {
                    LoggerAdapter.defaultLogger.log(Log.DEBUG, TAG, "trigger clear cache");
                    HttpDNS.refreshCache();
                }
                // mLastNetworkType records disconnected states too, but it is only used in the log
                // line above.
                mLastNetworkType = curNetwork;
                if (isConnected) {
                    // 只有当网络真实可用时，才会更新mLastValidNetworkType
                    mLastValidNetworkType = curNetwork;
                    if (curNetwork == NetworkType.WIFI) {
                        mLastSSID = curSSID;
                    }
                }

            }
        };

        /**
         * Rejects empty strings and the "<unknown ssid>" placeholder that Android reports when the
         * SSID cannot be read.
         */
        boolean isValidSSID(String ssid) {
            return !TextUtils.isEmpty(ssid)
                    && !"<unknown ssid>".equals(ssid);
        }

        /**
         * Any exception, including the one thrown for an active but unconnected network, maps to
         * DISCONNECTED; network types other than Wi-Fi and mobile map to OTHER.
         */
        NetworkType getActiveNetworkType() {
            try {
                ConnectivityManager connMgr = (ConnectivityManager) sContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo actNetwork = connMgr.getActiveNetworkInfo();
                if (actNetwork == null) {
                    return NetworkType.DISCONNECTED;
                }
                if (!actNetwork.isConnected()) {
                    throw new RuntimeException();
                }
                int networkType = actNetwork.getType();
                if (networkType == ConnectivityManager.TYPE_WIFI) {
                    return NetworkType.WIFI;
                } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                    return NetworkType.MOBILE;
                } else
                    return NetworkType.OTHER;
            } catch (Exception e) {
                return NetworkType.DISCONNECTED;
            }
        }

        @Override
        public void onNetworkChanged() {
            // Removing first keeps at most one pending check, so a burst of events leads to a
            // single check sDelay ms after the last one.
            mHandler.removeCallbacks(NetworkChangedTask);
            mHandler.postDelayed(NetworkChangedTask, sDelay);
        }
    }
}
