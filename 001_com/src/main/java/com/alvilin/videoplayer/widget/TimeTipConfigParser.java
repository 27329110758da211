/*
 * Parses the time tip JSON config into the video view's prompt gap and prompt duration fields.
 */
package com.alvilin.videoplayer.widget;

import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.StringUtil;

import org.json.JSONObject;

class TimeTipConfigParser extends ParamParser {
    final LiveVideoView videoView;

    TimeTipConfigParser(LiveVideoView v, String h) {
        super(h);
        videoView = v;
    }
    @Override
    public void parse(String content) {
        try {
            if (StringUtil.isNotEmpty(content)) {
                JSONObject obj = new JSONObject(content);
                // Missing or non-numeric keys fall back to 30*60*1000 = 1,800,000 ms and 5,000 ms;
                // empty content leaves both fields unchanged, and bad JSON is only logged.
                videoView.mTimeTipPromptGap = obj.optInt("video_time_tip_prompt_gap", 30 * 60 * 1000);
                videoView.mTimeTipPromptDuration = obj.optInt("video_time_tip_prompt_show_time", 5 * 1000);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
