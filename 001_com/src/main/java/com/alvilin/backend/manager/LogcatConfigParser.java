/*
 * Reads the logcat rotation interval and file size limit from a JSON setting into LogcatManager's
 * static fields.
 */
package com.alvilin.backend.manager;

import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.StringUtil;

import org.json.JSONObject;

/**
 * Parses {"logcat_clear_time": ..., "logcat_file_size": ...}
 */
class LogcatConfigParser extends ParamParser {

    LogcatConfigParser(LogcatManager manager, String key, boolean persist) {
        super(key, persist);
    }

    @Override
    public void parse(String value) {
        try {
            if (!StringUtil.isEmpty(value)) {
                JSONObject jsonObject = new JSONObject(value);
                // optInt gives 0 for a missing or non-numeric key, so only positive values replace
                // the current ones; malformed JSON throws before any change and is caught.
                int time = jsonObject.optInt("logcat_clear_time");
                if (time > 0) {
                    LogcatManager.rotateIntervalMs = time;
                }
                int size = jsonObject.optInt("logcat_file_size");
                if (size > 0) {
                    LogcatManager.maxFileSize = size;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
