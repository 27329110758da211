/*
 * Represents one timed, weighted splash picture from JSON. Its checks cover whether it may show on
 * this device, whether its time window holds on the device clock rather than server time, and
 * whether its file is already cached.
 */
package com.alvilin.launcher.config;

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

    @SerializedName("on_webox")
    private boolean onWebox;

    @SerializedName("start_time")
    private String startTime;

    @SerializedName("end_time")
    private String endTime;

    @SerializedName("url")
    private String url;

    public int getWeight() {
        return weight;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "SplashImage [weight=" + weight + ", webox=" + onWebox + ", start=" + startTime
                + ", end=" + endTime + ", url=" + url + "]";
    }

    /**
     * Both dates must parse to a non-zero time, and now must lie between them with both ends
     * inclusive. A missing or unparsable date, or an empty url, makes the image invalid.
     */
    public boolean isValidNow(){
        if(isAllowedOnDevice()){
            final long now = System.currentTimeMillis();
            final Date startDate = DateTimeUtil.parseDate(startTime);
            final Date endDate = DateTimeUtil.parseDate(endTime);

            final long startTime = startDate != null ? startDate.getTime() : 0;
            final long endTime = endDate != null ? endDate.getTime() : 0;
            final boolean withinRange = startTime != 0 && endTime != 0 && now >= startTime && now <= endTime;

            return withinRange && !StringUtil.isEmpty(url);
        }else{
            return false;
        }
    }

    public boolean isNotEnded(){
        if(isAllowedOnDevice()){
            final long now = System.currentTimeMillis();
            final Date endDate = DateTimeUtil.parseDate(endTime);

            final long endTime = endDate != null ? endDate.getTime() : 0;
            // An end date that fails to parse becomes 0, and a present-day clock is never at or
            // before 0, so such an image counts as ended.
            final boolean withinRange = now <= endTime;

            return withinRange && !StringUtil.isEmpty(url);
        }else{
            return false;
        }
    }

    /**
     * Images marked on_webox pass on every device; others pass only where the device is not
     * reported as a webox device.
     */
    private boolean isAllowedOnDevice(){
        return onWebox || !DeviceCompatibilitySetting.isWeboxDevice();
    }

    /**
     * True only when the loader returns a file for this url and that file exists on disk.
     */
    public boolean isCached(Context context){
        final File file = SplashImageLoader.getCachedSplashFile(context, url);
        return file != null && file.exists();
    }
}
