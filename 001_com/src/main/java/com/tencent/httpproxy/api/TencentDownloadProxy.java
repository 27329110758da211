/*
 * Keeps the process-wide download settings in static fields (context, download path, extras and
 * log config) and uses them to initialize and start the P2P proxy. The stored context is set only
 * while none is held yet, whether through init or setContext. The first init that passes its
 * checks also sets up CKeyFacade and starts AsyncInitializer on a background thread. Repeated
 * calls only refresh the settings and call initProxy and startProxy again. setParams updates the
 * same fields without starting anything.
 */
package com.tencent.httpproxy.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.P2PProxy;
import com.tencent.httpproxy.util.ProxyLog;
import com.tencent.httpproxy.ProxySettings;
import com.tencent.httpproxy.service.AsyncInitializer;
import com.tencent.moduleupdate.UpdateLibHelper;
import com.tencent.qqlive.ck.CKeyFacade;

import java.util.Map;

/**
 * 下载代理封装类
 *
 */
public class TencentDownloadProxy {
    private static Context context = null;
    private static boolean inited = false;
    private static String downloadPath = "";
    private static Map<String, Object> extras;
    private static String extraParam = "";

    /**
     * A null map or an empty path keeps the earlier extras or download path, but the log config is
     * applied on every call.
     */
    public static void setParams(ProxyConfig config, String path, Map<String, Object> map) {
        if (map != null) {
            extras = map;
        }
        ProxyLog.setConfig(config);
        if (!TextUtils.isEmpty(path)) {
            downloadPath = path;
        }
    }

    /**
     * 初始化DownloadProxy
     * @param context   Android上下文
     * @param downloadPath  下载存放路径
     * @return 成功返回1，失败返回-1
     */
    public static int init(Context context, final String downloadPath,
                           ProxyConfig config,
                           Map<String, Object> map) {
        int result = -1;
        // Returns -1 only when both the argument and the stored context are null, so a context
        // stored earlier lets a null argument through.
        if (context == null && TencentDownloadProxy.context == null) {
            ProxyLog.printLog("TencentDownloadProxy.java", 0, 6,
                    "DownloadProxy", "init downloadProxy error, context is null");
            return result;
        }

        if (!P2PProxy.isExist()) {
            ProxyLog.printLog("TencentDownloadProxy.java", 0, 6,
                    "DownloadProxy", "p2pproxy is not exist");
            return result;
        }

        // Unlike setParams, init overwrites extras and the download path even when they are null
        // or empty.
        extras = map;
        ProxyLog.setConfig(config);
        ProxyLog.printLog("TencentDownloadProxy.java", 0, 6,
                "DownloadProxy", "init downloadProxy start");
        TencentDownloadProxy.downloadPath = downloadPath;
        if (TencentDownloadProxy.context == null) {
            TencentDownloadProxy.context = context;
        }
        // Because inited is set right after this block, CKeyFacade setup and the async initializer
        // run only on the first init that passes the checks.
        if (!inited) {
            CKeyFacade.instance().init(TencentDownloadProxy.context, ProxySettings.getInstance().getCKeyInitParam());
            try {
                //在线程中异步调用
                Thread initThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AsyncInitializer.getInstance().runInit();
                    }
                });
                initThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        inited = true;
        // These two calls run on every init that passes the checks, including repeated ones.
        P2PProxy.initProxy();
        P2PProxy.startProxy();
        result = 1;
        return result;
    }

    /**
     * 获取Context
     */
    public static Context getContext() {
        return context;
    }

    /**
     * 设置Context
     */
    public static void setContext(Context context) {
        // UpdateLibHelper is initialized only when no context is stored yet and the new one is
        // non-null.
        if (TencentDownloadProxy.context == null) {
            TencentDownloadProxy.context = context;
            if (context != null) {
                UpdateLibHelper.initUpdateLib(context);
            }
        }
    }

    /**
     * Whether downloads run in the separate download service; initServiceDownload reads it.
     */
    public static void setUseService(boolean useService) {
        ProxySettings.getInstance().setServiceDownloadEnabled(useService);
    }

    public static void initServiceDownload() {
        // Does nothing unless setUseService(true) has enabled service downloads first.
        if (ProxySettings.getInstance (). isServiceDownloadEnabled ()) {
            Log.d ("p2pproxy", "initServiceDownload");
            FactoryManager.ensurePlayManagerService ();
        }
    }

    /**
     * 获取DownloadProxy是否已经初始化
     */
    public static boolean isInited() {
        return inited;
    }

    /**
     * 获取下载路径
     */
    public static String getDownloadPath() {
        return downloadPath;
    }

    public static Map<String, Object> getExtras() {
        return extras;
    }

    public static String getExtraParam() {
        return extraParam;
    }
}
