package com.tencent.ktsdk.main;

import android.content.Context;

import com.tencent.ktsdk.main.sdk_interface.PreloadInterface;
import com.tencent.ktsdk.main.sdk_interface.QueryInfoInterface;
import com.tencent.ktsdk.main.sdk_interface.ReportInterface;
import com.tencent.ktsdk.main.sdk_interface.RotateInterface;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_SDKMgr;
import com.tencent.ktsdk.main.shellmodule.ModuleEntityFactory;
import com.tencent.ktsdk.main.shellmodule.ShellExternalAPI;

import java.util.Map;

/**
 * Facade with no state of its own: every instance method only forwards to ShellExternalAPI or
 * ModuleEntityFactory, so the singleton exists to give callers one entry point.
 */
public class TvTencentSdk {
    public interface OnLogUploadListener {
        void onLogUpload(boolean success);
    }

    /**
     * volatile is required for the double-checked locking below, so another thread never sees a
     * reference to a partly constructed instance.
     */
    private static volatile TvTencentSdk mInstance = null;

    public static TvTencentSdk getInstance() {
        if (mInstance == null) {
            synchronized (TvTencentSdk.class) {
                // Second check inside the lock because two threads can both pass the outer check;
                // only the first to take the lock creates the instance.
                if (mInstance == null) {
                    mInstance = new TvTencentSdk();
                }
            }
        }
        return mInstance;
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
     * The listener is handed through unchanged and receives a single success flag for the upload.
     */
    public void triggerUploadLog(OnLogUploadListener onLogUploadListener) {
        ShellExternalAPI.triggerUploadLog(onLogUploadListener);
    }

    /**
     * Static so it can be used without getInstance, for example before the singleton is created.
     */
    public static void log(String tag, String msg) {
        ShellExternalAPI.log(tag, msg);
    }
}
