/*
 * Copies positive integer settings from a JSON config string onto the WeixinManager's bind, retry
 * and delay fields. Each key is optional; absent, zero, negative or non-numeric values leave the
 * field as it was, and unparsable JSON is only logged.
 */
package com.alvilin.weixin;

import android.util.Log;

import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.StringUtil;

import org.json.JSONObject;

class WeixinConfigParser extends ParamParser {
    final WeixinManager manager;

    WeixinConfigParser(WeixinManager m, String h, boolean b) {
        super(h, b);
        manager = m;
    }

    @Override
    public void parse(String content) {
        try {
            if (StringUtil.isEmpty(content)) {
                return;
            }
            JSONObject obj = new JSONObject(content);
            // contains is a plain text search before the real lookup; optInt then gives 0 when the
            // key holds no usable number, which the > 0 test ignores. Example:
            // {"repeat_bind_time":60,"stop_push_delay":0} sets repeatIntervalSeconds to 60 and
            // keeps delayBindSeconds.
            if (content.contains("repeat_bind_time")) {
                int difftime = obj.optInt("repeat_bind_time");
                if (difftime > 0) {
                    manager.repeatIntervalSeconds = difftime;
                }
            }
            // max_repeat_get_stat sets maxRepeatBind and increase_repeat_get_stat sets
            // repeatBindStep.
            if (content.contains("max_repeat_get_stat")) {
                int maxnum = obj.optInt("max_repeat_get_stat");
                if (maxnum > 0) {
                    manager.maxRepeatBind = maxnum;
                }
            }
            if (content.contains("increase_repeat_get_stat")) {
                int incrnum = obj.optInt("increase_repeat_get_stat");
                if (incrnum > 0) {
                    manager.repeatBindStep = incrnum;
                }
            }
            if (content.contains("max_send_fail_count")) {
                int maxnum = obj.optInt("max_send_fail_count");
                if (maxnum > 0) {
                    // max_send_fail_count goes into minRetryCount, which
                    // WeixinPushListener.onKeepOnline compares with its run of failed keep-online
                    // pings before reconnecting.
                    manager.minRetryCount = maxnum;
                    Log.d("WeixinManager", "READ   WEIXIN_CONFIG_JSON        MAX_SEED_FAIL_COUNT = "
                            + manager.minRetryCount);
                }
            }
            if (content.contains("max_push_fail_count")) {
                int maxnum = obj.optInt("max_push_fail_count");
                if (maxnum > 0) {
                    // max_push_fail_count goes into keepOnlineSeconds, which
                    // WeixinPushListener.onFail uses as the number of connection failures at which
                    // the process exits.
                    manager.keepOnlineSeconds = maxnum;
                    Log.d("WeixinManager", "READ   WEIXIN_CONFIG_JSON        MAX_PUSH_FAIL_COUNT = "
                            + manager.keepOnlineSeconds);
                }
            }
            if (content.contains("stop_push_delay")) {
                int delaytime = obj.optInt("stop_push_delay");
                if (delaytime > 0) {
                    // stop_push_delay sets delayBindSeconds and upload_push_delay sets
                    // statisticsSeconds.
                    manager.delayBindSeconds = delaytime;
                }
            }
            if (content.contains("upload_push_delay")) {
                int delaytime = obj.optInt("upload_push_delay");
                if (delaytime > 0) {
                    manager.statisticsSeconds = delaytime;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
