package com.alvilin.common.imageloader;

import android.app.ActivityManager;
import android.content.Context;

/**
 * What the device can afford to show. Animated tile backgrounds are kept off low-RAM devices.
 */
public final class DeviceCapability {

    private DeviceCapability() {
    }

    public static boolean supportsAnimation(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am == null || !am.isLowRamDevice();
    }
}
