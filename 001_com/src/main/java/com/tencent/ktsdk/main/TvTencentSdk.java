/*
 * Exposes the SDK's public entry points through one lazily created, process-wide object that keeps
 * no state of its own beyond that instance. Each instance method hands straight on to a static
 * holder: configuration comes from UniSDKShell or CommonShellAPI, executors and the shared
 * HandlerThread from ThreadPoolMng, start-up records from InitHandler, feature modules from
 * ModuleEntityFactory, and all other values and actions from ShellExternalAPI. What the
 * configuration getters return depends on UniSDKShell having been set up first, since they read
 * its fields at call time. The nested listener interfaces and InitReportInfo are the types callers
 * exchange with those holders.
 */
package com.tencent.ktsdk.main;

import android.content.Context;
import android.os.HandlerThread;
import android.webkit.WebView;

import com.tencent.ktsdk.main.sdk_interface.PreloadInterface;
import com.tencent.ktsdk.main.sdk_interface.QueryInfoInterface;
import com.tencent.ktsdk.main.sdk_interface.ReportInterface;
import com.tencent.ktsdk.main.sdk_interface.RotateInterface;
import com.tencent.ktsdk.main.sdk_interface.SDKWebSocketFactory;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_SDKMgr;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.main.shellmodule.InitHandler;
import com.tencent.ktsdk.main.shellmodule.ModuleEntityFactory;
import com.tencent.ktsdk.main.shellmodule.ShellExternalAPI;
import com.tencent.ktsdk.main.shellmodule.ThreadPoolMng;
import com.tencent.ktsdk.vipcharge.WebSocketFactory;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public class TvTencentSdk {
    /**
     * Callback handed unchanged to ShellExternalAPI by triggerUploadLog; the boolean tells the
     * caller whether the upload went through.
     */
    public interface OnLogUploadListener {
        void onLogUpload(boolean success);
    }

    public interface OnTVSKeyListener {
        void onTVSKeySuccess(String tvSkey);

        void onTVSKeyFailed(int result, String msg);
    }

    /** How many start-up records InitHandler keeps for the start-up report. */
    public static final int MAX_INIT_REPORT_BUFF = 5;

    /** One SDK start: its result (0 is success), its cost in ms and when it was recorded. */
    public static class InitReportInfo {
        public int mInitRst;
        public long mInitCost;
        public int mDexLoadRst;
        public long mDexLoadCost;
        public long mReportTime;
    }

    /**
     * Marked volatile so that a thread taking the unlocked fast path in getInstance sees a fully
     * constructed object rather than a reference published before the constructor finished.
     */
    private static volatile TvTencentSdk mInstance = null;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building their own instance.
     */
    public static TvTencentSdk getInstance() {
        if (mInstance == null) {
            synchronized (TvTencentSdk.class) {
                if (mInstance == null) {
                    mInstance = new TvTencentSdk();
                }
            }
        }
        return mInstance;
    }

    /** The name the SDK's own classes use for getInstance. */
    public static TvTencentSdk getmInstance() {
        return getInstance();
    }

    /**
     * Read from UniSDKShell at call time, so this is null until UniSDKShell.init has stored a
     * context.
     */
    public Context getContext() {
        return UniSDKShell.getContext();
    }

    /**
     * Unlike the other shell values, the app id is not set by UniSDKShell.init but by
     * UniSDKShell.setQQAppid, and until then it holds its built-in default.
     */
    public String getAppid() {
        return UniSDKShell.getAppid();
    }

    public String getAppkey() {
        return UniSDKShell.getAppkey();
    }

    public String getChannel() {
        return UniSDKShell.getChannel();
    }

    public String getLicense() {
        return UniSDKShell.getLicense();
    }

    /**
     * The licence domain is the one value here taken from CommonShellAPI rather than UniSDKShell.
     */
    public String getLicenseDomain() {
        return CommonShellAPI.getmInstance().getLicenseDomain();
    }

    public String getPR() {
        return UniSDKShell.getPR();
    }

    public String getPT() {
        return UniSDKShell.getPT();
    }

    /**
     * The three executors and the HandlerThread below all come from the ThreadPoolMng singleton,
     * so every caller reaches the pools of the same manager.
     */
    public ExecutorService getCommonExecutorService() {
        return ThreadPoolMng.getInstance().getCommonExecutorService();
    }

    public ExecutorService getCommonRtExecutorService() {
        return ThreadPoolMng.getInstance().getCommonRtExecutorService();
    }

    public ExecutorService getCommonBgExecutorService() {
        return ThreadPoolMng.getInstance().getCommonBgExecutorService();
    }

    public HandlerThread getCommonHandlerThread() {
        return ThreadPoolMng.getInstance().getCommonHandlerThread();
    }

    /**
     * A new WebSocketFactory bound to the given WebView is built on every call; nothing is cached
     * between calls.
     */
    public SDKWebSocketFactory getWebSocketFactory(WebView webView) {
        return new WebSocketFactory(webView);
    }

    /** The oldest start-up record not yet reported, or null. */
    public InitReportInfo getInitReportInfo() {
        return InitHandler.getInstance().pollInitReportInfo();
    }

    public void InitTxVideoArea() {
        ShellExternalAPI.InitTxVideoArea();
    }

    public void clearChargeVideoInfo() {
        ShellExternalAPI.clearChargeVideoInfo();
    }

    public String getAccessToken() {
        return ShellExternalAPI.getAccessToken();
    }

    public String getEncodeQua(String key) {
        return ShellExternalAPI.getEncodeQua(key);
    }

    public String getGuid() {
        return ShellExternalAPI.getGuid();
    }

    public String getGuidToken() {
        return ShellExternalAPI.getGuidToken();
    }

    public String getKtLogin() {
        return ShellExternalAPI.getKtLogin();
    }

    public String getOpenId() {
        return ShellExternalAPI.getOpenId();
    }

    public String getPlatformId() {
        return ShellExternalAPI.getPlatformId();
    }

    /**
     * The module getters (player, preload, query, report, rotate, vipcharge) return whatever
     * ModuleEntityFactory supplies at the time of the call.
     */
    public KTTV_SDKMgr getPlayerObj() {
        return ModuleEntityFactory.getPlayerObj();
    }

    public String getPluginUpgradeQua() {
        return ShellExternalAPI.getPluginUpgradeQua();
    }

    public PreloadInterface getPreloadObj() {
        return ModuleEntityFactory.getPreloadObj();
    }

    public String getQua(String key) {
        return ShellExternalAPI.getQua(key);
    }

    public QueryInfoInterface getQueryInterface() {
        return ModuleEntityFactory.getQueryInterface();
    }

    public String getReportCommonField() {
        return ShellExternalAPI.getReportCommonField();
    }

    public ReportInterface getReportObj() {
        return ModuleEntityFactory.getReportObj();
    }

    public RotateInterface getRotateObj() {
        return ModuleEntityFactory.getRotateObj();
    }

    public Map<String, String> getSDKInfo() {
        return ShellExternalAPI.getSDKInfo();
    }

    public String getValueFromSdk(String key) {
        return ShellExternalAPI.getValueFromSdk(key);
    }

    public VipchargeInterface getVipchargeObj() {
        return ModuleEntityFactory.getVipchargeObj();
    }

    public String getVuSession() {
        return ShellExternalAPI.getVuSession();
    }

    public String getVuserId() {
        return ShellExternalAPI.getVuserId();
    }

    /**
     * Returns ShellExternalAPI's own result unchanged, so the meaning of false is decided there.
     */
    public boolean initPlayerSdk() {
        return ShellExternalAPI.initPlayerSdk();
    }

    public void notifyAppToBack() {
        ShellExternalAPI.notifyAppToBack();
    }

    public void notifyAppToFront() {
        ShellExternalAPI.notifyAppToFront();
    }

    public void setSubModel(String subModel) {
        ShellExternalAPI.setSubModel(subModel);
    }

    public void setValue2Sdk(String key, String value) {
        ShellExternalAPI.setValue2Sdk(key, value);
    }

    public void startH5CheckSpeed(Context context) {
        ShellExternalAPI.startH5CheckSpeed(context);
    }

    /**
     * The listener is passed on as given; this method neither checks it nor waits for the upload.
     */
    public void triggerUploadLog(OnLogUploadListener onLogUploadListener) {
        ShellExternalAPI.triggerUploadLog(onLogUploadListener);
    }

    /**
     * Static, so it can be called without first obtaining the singleton.
     */
    public static void log(String tag, String msg) {
        ShellExternalAPI.log(tag, msg);
    }
}
