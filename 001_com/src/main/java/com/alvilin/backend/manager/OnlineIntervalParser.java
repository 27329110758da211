/*
 * Reads the three connection interval values for PushMessageManager from a JSON online parameter
 * and writes them straight into that manager's package-visible fields.
 */
package com.alvilin.backend.manager;

import com.alvilin.base.util.LogUtil;

import org.json.JSONObject;

final class OnlineIntervalParser extends
        com.alvilin.base.setting.ParamParser {

    final PushMessageManager manager;

    OnlineIntervalParser(PushMessageManager manager, String key) {
        super(key, true);
        this.manager = manager;
    }

    @Override
    public void parse(String result) {
        try {
            LogUtil.t(PushMessageManager.TAG, "get online param:" + result);
            JSONObject json = new JSONObject(result);
            // Keys are read in order, so if retry_interval is missing, onlineBeatInterval is
            // already updated and the later two fields keep their earlier values.
            manager.onlineBeatInterval = json.getInt("online_beat_interval");
            manager.retryInterval = json.getInt("retry_interval");
            manager.appPausedTimeout = json.getInt("app_paused_time_out");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
