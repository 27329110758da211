/*
 * Copies the two become-history thresholds from a JSON setting string into the play fragment. Keys
 * absent from valid JSON fall back to 180000 and 10 and still overwrite earlier values; empty
 * input or malformed JSON leaves both fields untouched and the error is printed.
 */
package com.alvilin.livevideo.fragment;

import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.StringUtil;

import org.json.JSONObject;

class HistoryThresholdParser extends ParamParser {
    final VideoPlayFragment fragment;

    HistoryThresholdParser(VideoPlayFragment f, String key) {
        super(key);
        this.fragment = f;
    }
    @Override
    public void parse(String value) {
        try {
            if (!StringUtil.isEmpty(value)) {
                JSONObject jb = new JSONObject(value);
                int thresholdPosition = jb.optInt("become_history_position_threshold", 180000);
                int thresholdRatio = jb.optInt("become_history_ratio_threshold", 10);
                fragment.mBecomeHistoryPositionThreshold = thresholdPosition;
                fragment.mBecomeHistoryRatioThreshold = thresholdRatio;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
