// Stands in for the Tencent TV SDK shell's module factory behind TvTencentSdk's get...Obj()
// methods. Like the shell's other calls into the SDK (ShellInnerAPI) it finds each module's
// implementing class by name, and only once the SDK has started; it keeps one instance per module.
// A module whose class is not in the app gives null, which callers check; the preload, query and
// carousel modules have no class in this app. The projection module has no getter on TvTencentSdk:
// it runs by itself once created (it listens for the phones bound to the TV), so the shell creates
// it when the SDK has started (InitHandler).
package com.tencent.ktsdk.main.shellmodule;

import android.util.Log;

import com.tencent.ktsdk.main.sdk_interface.PreloadInterface;
import com.tencent.ktsdk.main.sdk_interface.ProjectionInterface;
import com.tencent.ktsdk.main.sdk_interface.QueryInfoInterface;
import com.tencent.ktsdk.main.sdk_interface.ReportInterface;
import com.tencent.ktsdk.main.sdk_interface.RotateInterface;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_SDKMgr;

import java.util.HashMap;
import java.util.Map;

public class ModuleEntityFactory {
    private static final String TAG = "ModuleEntityFactory";

    static final String PLAYER_CLASS = "com.tencent.ktsdk.mediaplayer.KTTV_SDKMgrInstance";
    static final String REPORT_CLASS = "com.tencent.ktsdk.report.MtaReportMng";
    static final String VIPCHARGE_CLASS = "com.tencent.ktsdk.vipcharge.VipchargeInstance";
    static final String PROJECTION_CLASS = "com.tencent.ktsdk.projection.activity.ProjectionInstance";

    private static final Map<String, Object> sModules = new HashMap<>();

    private static synchronized Object getModule(String className) {
        if (!ShellInnerAPI.isSdkInitSuccess()) {
            return null;
        }
        Object module = sModules.get(className);
        if (module == null) {
            try {
                module = Class.forName(className).newInstance();
                sModules.put(className, module);
            } catch (Throwable e) {
                Log.e(TAG, "### no module " + className + ": " + e);
            }
        }
        return module;
    }

    public static KTTV_SDKMgr getPlayerObj() {
        return (KTTV_SDKMgr) getModule(PLAYER_CLASS);
    }

    public static PreloadInterface getPreloadObj() {
        return null;
    }

    public static QueryInfoInterface getQueryInterface() {
        return null;
    }

    public static ProjectionInterface getProjectionObj() {
        return (ProjectionInterface) getModule(PROJECTION_CLASS);
    }

    public static ReportInterface getReportObj() {
        return (ReportInterface) getModule(REPORT_CLASS);
    }

    public static RotateInterface getRotateObj() {
        return null;
    }

    public static VipchargeInterface getVipchargeObj() {
        return (VipchargeInterface) getModule(VIPCHARGE_CLASS);
    }
}
