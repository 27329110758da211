package com.alvilin.dramevo.fragment;

import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.StringUtil;

import org.json.JSONObject;

/**
 * Reads the touch config: "hide_navigation" 1 turns hiding of the navigation bar on, and a
 * positive "hide_delay_duration" sets the delay in ms.
 */
class TouchConfigCallback extends ParamParser {
    final ZoneVideoFragment fragment;

    TouchConfigCallback(ZoneVideoFragment f, String key) {
        super(key);
        this.fragment = f;
    }

    @Override
    public void parse(String value) {
        try {
            if (!StringUtil.isEmpty(value)) {
                JSONObject jb = new JSONObject(value);
                if (jb.optInt("hide_navigation", -1) == 1) {
                    fragment.mHideNavigation = true;
                }
                long delay = jb.optLong("hide_delay_duration", 0);
                if (delay > 0) {
                    fragment.mHideDelayDuration = delay;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
