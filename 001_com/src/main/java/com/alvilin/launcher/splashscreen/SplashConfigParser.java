/*
 * Reads the splash_config online parameter and sets how long the worker shows the splash image,
 * choosing a webox or non-webox key by device type.
 */
package com.alvilin.launcher.splashscreen;

import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class SplashConfigParser extends ParamParser {
	final SplashWorker worker;
	SplashConfigParser(SplashWorker worker, String key) {
		super(key);
		this.worker = worker;
	}
	@Override
	public void parse(String json) {
		try {
			JSONObject config = new JSONObject(json);
			// A missing key gives 2000 on webox devices and 3000 elsewhere; bad JSON leaves
			// showTime unchanged.
			if (DeviceCompatibilitySetting.isWeboxDevice()) {
				worker.showTime = config.optInt("webox_splash_show_time",
						2000);
			} else {
				worker.showTime = config.optInt("no_webox_splash_show_time",
						3000);
			}
			LogUtil.t("SplashWorker", "mShowTime = " + worker.showTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
