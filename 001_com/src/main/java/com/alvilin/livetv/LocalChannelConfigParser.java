package com.alvilin.livetv;

import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.StringUtil;

import org.json.JSONObject;

/**
 * Reads the online parameter that shows or hides local custom channels. Only a non-empty value
 * changes the setting: "show" in any case shows them, anything else hides them.
 */
class LocalChannelConfigParser extends ParamParser {
    final TvController controller;

    LocalChannelConfigParser(TvController controller, String key, boolean receiveUpdate) {
        super(key, receiveUpdate);
        this.controller = controller;
    }

    @Override
    public void parse(String value) {
        try {
            if (!StringUtil.isEmpty(value)) {
                String json = new JSONObject(value).optString(getKey());
                controller.showLocalChannels = "show".equalsIgnoreCase(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
