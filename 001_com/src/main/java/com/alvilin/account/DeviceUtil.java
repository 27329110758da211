/*
 * Holds one static flag, shared by all callers, that says whether the device is a mobile; it is
 * false until setMobileDevice logs and stores a new value.
 */
package com.alvilin.account;

import com.alvilin.base.util.LogUtil;

/**
 * 设备判断
 */
public final class DeviceUtil {

    private static boolean mobileDevice = false;

    /**
     * device is a mobile
     */
    public static boolean isMobileDevice() {
        return mobileDevice;
    }

    /**
     * set device is mobile
     */
    public static void setMobileDevice(boolean isMobileDevice) {
        LogUtil.d("DeviceUtil", "Device is mobile: " + isMobileDevice);
        mobileDevice = isMobileDevice;
    }
}
