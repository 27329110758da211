/*
 * Parses a JSON config string and writes its check-loop duration straight into the shared
 * SplashManager's checkIntervalMillis field, then logs the value in effect.
 */
package com.alvilin.backend.manager;

import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: 解析服务端配置信息</p>
 */
final class SplashConfigParser extends ParamParser {
    final SplashManager manager;

    SplashConfigParser(SplashManager manager, String key) {
        super(key);
        this.manager = manager;
    }

    @Override
    public final void parse(String configStr) {
        // Malformed JSON leaves checkIntervalMillis unchanged.
        try {
            JSONObject jSONObject = new JSONObject(configStr);
            // The current interval is the fallback, so a missing or non-numeric key keeps it; for
            // example, "{}" leaves the interval as it was.
            manager.checkIntervalMillis = jSONObject.optInt(
                    "check_update_loop_duration", manager.checkIntervalMillis);
            LogUtil.t("SplashManager", "mLoopDuration = " + manager.checkIntervalMillis);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}
