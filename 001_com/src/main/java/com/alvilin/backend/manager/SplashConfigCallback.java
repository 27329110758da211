package com.alvilin.backend.manager;

import com.alvilin.base.setting.ParamParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies the splash update interval (ms, "check_interval") from the online parameter named by key
 * into the manager. An absent key or bad JSON keeps the current interval.
 */
class SplashConfigCallback extends ParamParser {
    final SplashManager manager;

    SplashConfigCallback(SplashManager manager, String key) {
        super(key);
        this.manager = manager;
    }

    @Override
    public void parse(String json) {
        try {
            JSONObject config = new JSONObject(json);
            int interval = config.optInt("check_interval", manager.checkIntervalMillis);
            if (interval > 0) {
                manager.checkIntervalMillis = interval;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
