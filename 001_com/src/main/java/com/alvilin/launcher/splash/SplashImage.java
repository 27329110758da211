/*
 * One splash entry from the config, with a weight, start and end times, a URL and a device flag.
 * On a webox device both time checks fail unless on_webox is set, and both also need a non-empty
 * URL. isCached asks SplashImageHelper for the local file.
 */
package com.alvilin.launcher.splash;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.launcher.appdownload.SplashImageHelper;

import java.io.File;
import java.util.Date;

public class SplashImage {
	@SerializedName("weight") 		private int weight;
	@SerializedName("start_time") 	private String startTime;
	@SerializedName("end_time") 	private String endTime;
	@SerializedName("url") 			private String url;
	@SerializedName("on_webox") 		private boolean onWebox;

	public String getUrl() {
		return url;
	}

	public int getWeight() {
		return weight;
	}

	public boolean isBeforeEnd() {
        boolean enable = false;
        if (onWebox || !DeviceCompatibilitySetting.isWeboxDevice()) {
            long now = System.currentTimeMillis();
            // If parseDate gives null, endMillis stays 0 and the image counts as expired.
            Date endTime = DateTimeUtil.parseDate(this.endTime);
            long endMillis = 0;
            if (endTime != null) {
                endMillis = endTime.getTime();
            }
            enable = now <= endMillis;
        }
        return enable && !StringUtil.isEmpty(url);
	}

	public boolean isActiveNow() {
		boolean enable = false;
		if (onWebox || !DeviceCompatibilitySetting.isWeboxDevice()) {
			long now = System.currentTimeMillis();
			Date startTime = DateTimeUtil.parseDate(this.startTime);
			Date endTime = DateTimeUtil.parseDate(this.endTime);
			long startMillis = 0;
			if (startTime != null) {
				startMillis = startTime.getTime();
			}
			long endMillis = 0;
			if (endTime != null) {
				endMillis = endTime.getTime();
			}

			// Both times must parse, and the window includes its ends, so a time equal to the end
			// still counts as active.
			enable = startMillis != 0 && endMillis != 0 && now >= startMillis && now <= endMillis;
		}
		return enable && !StringUtil.isEmpty(url);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("SplashImage [");
		sb.append("weight=").append(weight);
		sb.append(", webox=").append(onWebox);
		sb.append(", start=").append(startTime);
		sb.append(", end=").append(endTime);
		sb.append(", url=").append(url);
		sb.append("]");
		return sb.toString();
	}

	public boolean isCached(Context context) {
		// True only when SplashImageHelper returns a file and that file exists on disk.
		File image = SplashImageHelper.getCachedFile(context, url);
		return image != null && image.exists();
	}
}
