/*
 * Parses the online DNS control parameter as JSON and applies it: an "enable" of 0, or a missing
 * key, opens the server flag, and any other value closes it. DNSPod is then switched to the
 * combined result of isDnsEnabled.
 */
package app.dns;

import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.util.dnscache.DNSPod;

import org.json.JSONObject;

final class DnsParamParser extends ParamParser{

    DnsParamParser(String key, boolean readChange) {
        super(key, readChange);
    }

    @Override
    public void parse(String value) {
        if(StringUtil.isEmpty(value)){
            return ;
        }
        LogUtil.d("DnsControlHelper", "dns service config : " + value);
        try {
            JSONObject json = new JSONObject(value);
            int enable = json.optInt("enable", 0);
            DnsControlHelper.serverOpen = enable == 0;
            DNSPod.setDnspodEnable(DnsControlHelper.isDnsEnabled());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
