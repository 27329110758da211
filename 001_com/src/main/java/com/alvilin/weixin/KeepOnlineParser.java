/*
 * Reads keep_online_time from the config into the static keep-online interval of
 * WeixinPushConnection; the connection argument is not kept.
 */
package com.alvilin.weixin;

import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.StringUtil;

import org.json.JSONObject;

class KeepOnlineParser extends ParamParser {

    KeepOnlineParser(WeixinPushConnection c, String h, boolean b) {
        super(h, b);
    }
    @Override
    public void parse(String paramsConfig) {
        try {
            if (!StringUtil.isEmpty(paramsConfig)) {
                JSONObject obj = new JSONObject(paramsConfig);
                int time = obj.optInt("keep_online_time");
                // optInt returns 0 for a missing or non-numeric key, so only a positive value
                // replaces the current interval, 30 seconds by default.
                if (time > 0) {
                    WeixinPushConnection.keepOnlineTime = time;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
