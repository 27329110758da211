/*
 * Decides whether the DNSPod DNS service is switched on, using a server flag and a local setting
 * that must both allow it. init hands the context to DNSPod. loadServerConfig reads the
 * "dnspod_control" online parameter, updates the server flag and passes the combined result to
 * DNSPod.setDnspodEnable.
 */
package com.alvilin.dnscontrol;

import android.content.Context;

import org.json.JSONObject;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.util.dnscache.DNSPod;

public final class DnsControlHelper {
    /**
     * Server-side permission, true until an online config says otherwise; an empty or unparsable
     * config leaves it unchanged.
     */
    private static boolean sServerEnabled = true;
    public static boolean sDnsEnabled = true;

    public static void init(Context context) {
        DNSPod.init(context);
    }

    public static boolean isDnsEnabled() {
        if (!isServerEnabled()) {
            return false;
        }
        // The local setting allows DNS only when its value is 0; any other value disables DNS even
        // when the server allows it.
        boolean localEnabled = AppSetting.getVideoDnsControlConfig(ApplicationInfo.getContext()) == 0;
        LogUtil.d("DnsControlHelper", "dns service local is open = " + localEnabled);
        if (!localEnabled) {
            return false;
        }
        return true;
    }

    public static boolean isServerEnabled() {
        LogUtil.d("DnsControlHelper", "dns service server is open = " + sServerEnabled);
        return sServerEnabled;
    }

    public static void loadServerConfig() {
        OnlineParamsLoader.readParamConfig(new ParamParser("dnspod_control", true) {
            @Override
            public final void parse(String config) {
                if (!StringUtil.isEmpty(config)) {
                    LogUtil.d("DnsControlHelper", "dns service config : " + config);
                    try {
                        // "enable" == 0 means the server allows the DNS service
                        sServerEnabled = new JSONObject(config).optInt("enable", 0) == 0;
                        // Example: a config of {"enable":1} sets the flag false, so isDnsEnabled
                        // returns false and DNSPod is disabled. A config without "enable" defaults
                        // to 0 and enables it, subject to the local setting.
                        DNSPod.setDnspodEnable(isDnsEnabled());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
