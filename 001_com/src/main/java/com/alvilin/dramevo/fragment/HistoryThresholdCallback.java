package com.alvilin.dramevo.fragment;

import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.StringUtil;

import org.json.JSONObject;

/**
 * Reads the "become history" thresholds (position in ms, ratio in percent) into the fragment.
 */
class HistoryThresholdCallback extends ParamParser {
    final ZoneVideoFragment fragment;

    HistoryThresholdCallback(ZoneVideoFragment f, String key) {
        super(key);
        this.fragment = f;
    }

    @Override
    public void parse(String value) {
        try {
            if (!StringUtil.isEmpty(value)) {
                JSONObject jb = new JSONObject(value);
                fragment.mBecomeHistoryPositionThreshold = jb.optInt("become_history_position_threshold", 180000);
                fragment.mBecomeHistoryRatioThreshold = jb.optInt("become_history_ratio_threshold", 10);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
