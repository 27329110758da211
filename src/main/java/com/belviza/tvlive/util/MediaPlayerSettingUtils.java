/*
 * Fetches a player cache configuration for this device model and keeps the first entry in a lazily
 * created singleton. getConfig hands the entry out only while it is enabled. clear drops the
 * static reference, so the next getInstance starts with no config.
 */
package com.belviza.tvlive.util;

import android.os.Build;
import android.text.TextUtils;

import com.belviza.tvlive.entity.MediaPlayerConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class MediaPlayerSettingUtils extends BaseSingleton {
	private MediaPlayerConfig mConfig;
	private static MediaPlayerSettingUtils mSingleton = null;
	static Gson mGson = new Gson();

	public static MediaPlayerSettingUtils getInstance() {
		if (mSingleton == null) {
			mSingleton = new MediaPlayerSettingUtils();
			MyApplication.getInstance().addSingleTon(mSingleton);
		}
		return mSingleton;
	}

	public MediaPlayerConfig getConfig() {
		// Returns null when nothing was loaded or when enabled is anything other than 1.
		if (mConfig != null && 1 == mConfig.enabled) {
			return mConfig;
		} else {
			return null;
		}
	}

	public void getMediaPlayerConfig() {
		String urlFormat = "http://api.tvlive.example/tvlive/data/devices/v1/model_%s/device_%s/player_cache_config.json";

		// Spaces become underscores so the names fit in the path; for example model "AB 12" and
		// device "x y" give model_AB_12/device_x_y.
		String url = String.format(urlFormat, Build.MODEL.replaceAll(" ", "_"),
				Build.DEVICE.replaceAll(" ", "_"));
		String jsonStr = HttpUtils.doPostWithInfo(url);
		if (!TextUtils.isEmpty(jsonStr)) {
			ArrayList<MediaPlayerConfig> configs = null;
			try {
				// A parse failure, an empty body or an empty list leaves mConfig at its earlier
				// value.
				configs = mGson.fromJson(jsonStr,
						new TypeToken<ArrayList<MediaPlayerConfig>>() {
						}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (configs != null && configs.size() > 0) {
				mConfig = configs.get(0);
			}
		}
	}

	@Override
	public void clear() {
		mSingleton = null;
	}
}
