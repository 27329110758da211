/*
 * One scheduled splash image with a weight, a time window given as date strings and the on_webox
 * flag. isActive requires the current time to lie inside the window, hasNotEnded only that the end
 * is not past, and both also require a non-empty URL and that the image is allowed on this device.
 * isCached checks whether the file SplashImageLoader maps to the URL exists.
 */
package com.alvilin.launcher.content;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.launcher.metro2.SplashImageLoader;

import java.io.File;
import java.util.Date;

public final class SplashImage {
    @SerializedName("weight")
    private int weight;

    public final int getWeight() {
        return weight;
    }

    @SerializedName("on_webox")
    private boolean onWebox;

    @SerializedName("start_time")
    private String startTime;

    @SerializedName("end_time")
    private String endTime;

    @SerializedName("url")
    private String url;

    public final String getUrl() {
        return url;
    }

    @Override
    public final String toString() {
        return "SplashImage [weight=" + weight + ", webox=" + onWebox + ", start=" + startTime
                + ", end=" + endTime + ", url=" + url + "]";
    }

    public final boolean isActive() {
        if (!isEnabledOnDevice()) {
            return false;
        }

        long now = System.currentTimeMillis();
        Date start = DateTimeUtil.parseDate(startTime);
        Date end = DateTimeUtil.parseDate(endTime);
        // A missing or unparseable date becomes 0, and a zero bound fails the check below, so both
        // dates are required.
        long startMillis = (start != null) ? start.getTime() : 0;
        long endMillis = (end != null) ? end.getTime() : 0;
        // Both bounds are inclusive: an image whose end equals the current millisecond is still
        // active.
        return (startMillis != 0 && endMillis != 0 && now >= startMillis && now <= endMillis)
                && !StringUtil.isEmptyString(url);
    }

    public final boolean hasNotEnded() {
        if (!isEnabledOnDevice()) {
            return false;
        }

        long now = System.currentTimeMillis();
        Date end = DateTimeUtil.parseDate(endTime);
        long endMillis = (end != null) ? end.getTime() : 0;
        // A missing end time gives 0, which the current time exceeds, so such an image counts as
        // ended; no start is checked, so images scheduled for later still pass.
        return (now <= endMillis) && !StringUtil.isEmptyString(url);
    }

    private boolean isEnabledOnDevice() {
        // Allowed on every device when onWebox is set; otherwise only on devices
        // DeviceCompatibilitySetting does not report as Webox devices.
        return onWebox || !DeviceCompatibilitySetting.isWeboxDevice();
    }

    public final boolean isCached(Context context) {
        File cacheFile = SplashImageLoader.getCachedSplashFile(context, url);
        return cacheFile != null && cacheFile.exists();
    }
}
