/*
 * Applies a JSON setting string to the play fragment's navigation hiding: only a hide_navigation
 * of 1 switches it on, never off, and only a positive delay replaces the stored one.
 */
package com.alvilin.livevideo.fragment;

import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.StringUtil;

import org.json.JSONObject;

class HideNavigationParser extends ParamParser {
    final VideoPlayFragment fragment;

    HideNavigationParser(VideoPlayFragment f, String key) {
        super(key);
        this.fragment = f;
    }
    @Override
    public void parse(String value) {
        try {
            if (!StringUtil.isEmpty(value)) {
                JSONObject jb = new JSONObject(value);
                int hideNavigation = jb.optInt("hide_navigation", -1);
                if (hideNavigation == 1) {
                    fragment.mHideNavigation = true;
                }
                // A missing key throws here, after the flag is set, so the delay keeps its old
                // value.
                long delay = jb.getLong("hide_delay_duration");
                if (delay > 0) {
                    fragment.mHideDelayDuration = delay;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
