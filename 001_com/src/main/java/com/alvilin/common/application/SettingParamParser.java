/*
 * Registers under "alvilin_setting" through ParamParser. On parse it applies each top-level key of
 * the received JSON to AppSetting as an integer, then stores the received text as the new local
 * copy for the next comparison.
 */
package com.alvilin.common.application;

import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;

/**
 * Handles the "alvilin_setting" parameters. Each key's integer is compared with the last saved copy
 * in alvilin_setting.json, and only values that changed are applied.
 */
final class SettingParamParser extends ParamParser {
	public SettingParamParser() {
		super("alvilin_setting", true);
	}

	@Override
	public void parse(String data) {
		try {
			LogUtil.t("AlvilinSettingParamParser",
					"setting content : " + data);
			if (!StringUtil.isEmpty(data)) {
				JSONObject json = new JSONObject(data);
				JSONObject local = null;
				String localSetting = readLocalSetting();
				LogUtil.t("AlvilinSettingParamParser",
						"local setting string : " + localSetting);
				if (!StringUtil.isEmpty(localSetting)) {
					local = new JSONObject(localSetting);
				}

				// names() returns null for an empty object. The loop then throws, the Throwable
				// catch ends the parse, and the file is not rewritten.
				JSONArray names = json.names();
				for (int index = 0; index < names.length(); index++) {
					String key = names.getString(index);
					// A missing or non-integer value reads as -1 on both sides. If both are -1
					// they count as equal and nothing is applied.
					int value = json.optInt(key, -1);
					// With no readable local copy every key is applied. Example: received
					// {"a":1,"b":2} against local {"a":1,"b":3} changes only b, to 2.
					if (local == null || value != local.optInt(key, -1)) {
						AppSetting.changeSetting(AlvilinApplication.getInstance(), key,
								value);
					}
				}
				// Written after the loop, so a failure part way through leaves the previous copy
				// as the baseline.
				FileUtil.writeCache(AlvilinApplication.getInstance(),
						"alvilin_setting.json", data, "");

			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Returns an empty string when the file is missing or unreadable, which the caller treats as
	 * having no local copy.
	 */
	private static String readLocalSetting() {
		String localStr = "";
		try {
			FileInputStream fis = AlvilinApplication.getInstance()
					.openFileInput("alvilin_setting.json");
			localStr = StringUtil.getStringFromInputStream(fis);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return localStr;
	}
}
