/*
 * Holds the DNS on/off state. serverOpen starts open and is rewritten by DnsParamParser each time
 * the online "dnspod_control" parameter is read, which loadConfig registers. isDnsEnabled combines
 * that flag with a local app setting, and the parser passes the combined result to DNSPod.
 */
package app.dns;

import android.content.Context;

import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.util.dnscache.DNSPod;

public class DnsControlHelper {
    public static boolean initialized = true;
    /**
     * Package-visible so DnsParamParser can write it; it stays open until an online value is
     * parsed.
     */
    static boolean serverOpen = true;

    public static boolean isServerOpen() {
        LogUtil.d("DnsControlHelper", "dns service server is open = " + DnsControlHelper.serverOpen);
        return DnsControlHelper.serverOpen;
    }

    public static void loadConfig() {
        OnlineParamsLoader.readParamConfig(new DnsParamParser("dnspod_control", true));
    }

    public static void init(Context context) {
        DNSPod.init(context);
    }

    /**
     * True only when the server flag is open and the locally stored setting equals 0; a closed
     * server flag or any other local value gives false.
     */
    public static boolean isDnsEnabled() {
        if (isServerOpen()) {
            boolean videoDnsControlConfig = AppSetting.getVideoDnsControlConfig(ApplicationInfo.getContext()) == 0;
            LogUtil.d("DnsControlHelper", "dns service local is open = " + videoDnsControlConfig);
            if (videoDnsControlConfig) {
                return true;
            }
        }
        return false;
    }
}
