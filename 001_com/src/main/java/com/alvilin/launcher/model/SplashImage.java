/*
 * Maps one splash image from JSON with a weight, a display window, a device flag and a URL.
 * SplashConfig uses its checks to decide what to fetch and what to show.
 */
package com.alvilin.launcher.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.launcher.app.SplashImageLoader;

import java.io.File;
import java.util.Date;

public final class SplashImage {
    @SerializedName("weight")
    private int weight;

    @SerializedName("start_time")
    private String startTime;

    @SerializedName("end_time")
    private String endTime;

    @SerializedName("on_webox")
    private boolean onWebox;

    @SerializedName("url")
    private String url;

    public final int getWeight() {
        return weight;
    }

    public final String getUrl() {
        return url;
    }

    @Override
    public final String toString() {
        return "SplashImage [weight=" + weight + ", webox=" + onWebox + ", start=" + startTime
                + ", end=" + endTime + ", url=" + url + "]";
    }

    /**
     * Both times must parse to non-zero values, and the window includes both ends; an unparsable
     * time makes the image invalid. The URL must also be non-empty.
     */
    public final boolean isValidNow() {
        if (!isShownOnDevice()) {
            return false;
        }

        long now = System.currentTimeMillis();
        Date dtStart = DateTimeUtil.parseDate(startTime);
        Date dtEnd = DateTimeUtil.parseDate(endTime);
        long start = dtStart != null ? dtStart.getTime() : 0;
        long end = dtEnd != null ? dtEnd.getTime() : 0;

        return (start != 0 && end != 0 && now >= start && now <= end)
                && !StringUtil.isEmpty(url);
    }

    /**
     * The start time is ignored. An unparsable end becomes 0, which is always before now, so the
     * result is false.
     */
    public final boolean isBeforeEnd() {
        if (!isShownOnDevice()) {
            return false;
        }

        long now = System.currentTimeMillis();
        Date dtEnd = DateTimeUtil.parseDate(endTime);
        long end = dtEnd != null ? dtEnd.getTime() : 0;

        return now <= end && !StringUtil.isEmpty(url);
    }

    /**
     * Images without on_webox are hidden on webox devices and shown on all others.
     */
    private boolean isShownOnDevice() {
        return onWebox || !DeviceCompatibilitySetting.isWeboxDevice();
    }

    /**
     * True only when SplashImageLoader gives a cache file for the URL and that file already
     * exists.
     */
    public final boolean isCachedLocally(Context context) {
        File cacheFile = SplashImageLoader.getSplashCacheFile(context, url);
        return cacheFile != null && cacheFile.exists();
    }
}
