// Stands in for the Tencent TV SDK's server-host configuration. The hosts come from the SDK's own
// tables: the account/API host is the licence domain (CommonShellAPI.getLicenseDomain), and the
// report hosts are the "mta_host" and "boss_host" entries of HostHideConfig's player host set for
// the licence. The ID service is asked at the report host.
package com.tencent.ktsdk.common.common;

import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.HostHideConfig;

import org.json.JSONObject;

public class ConfigDataMng {
    private static final ConfigDataMng INSTANCE = new ConfigDataMng();

    public static ConfigDataMng getInstance() {
        return INSTANCE;
    }

    public String getHost() {
        return TvTencentSdk.getmInstance().getLicenseDomain();
    }

    public String getMTAHost() {
        return playerHost("mta_host");
    }

    public String getOdkHost() {
        return playerHost("mta_host");
    }

    public String getMtaReporgLogHost() {
        return playerHost("mta_host");
    }

    public String getBtraceHost() {
        return playerHost("boss_host");
    }

    public String getMidRequestUrl() {
        return "http://" + playerHost("mta_host") + "/mid";
    }

    private static String playerHost(String key) {
        try {
            String cfg = HostHideConfig.getHostConfig(TvTencentSdk.getmInstance().getLicense());
            return new JSONObject(cfg).getJSONObject("player_host_config").optString(key);
        } catch (Exception e) {
            return "";
        }
    }
}
