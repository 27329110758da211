package com.alvilin.livetv;

import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "touch_config" online parameter for the live TV screen: "hide_navigation" 1 hides the
 * navigation bar during playback, after "hide_delay_duration" ms (when positive).
 */
class TouchConfigCallback extends ParamParser {
    final TvUiActivity activity;

    TouchConfigCallback(TvUiActivity activity, String key, boolean receiveUpdate) {
        super(key, receiveUpdate);
        this.activity = activity;
    }

    @Override
    public void parse(String result) {
        if (StringUtil.isEmpty(result)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            if (json.optInt("hide_navigation", -1) == 1) {
                activity.mHideNavigation = true;
            }
            long delay = json.optLong("hide_delay_duration", 0);
            if (delay > 0) {
                activity.mHideDelayDuration = (int) delay;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
