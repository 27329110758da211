// Stands in for the Tencent ad SDK's device helper: the screen height, which the standby ad's
// slide animation spans, a load id and the day a load is made for.
package com.tencent.tads.utility;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtil {
    public static int sHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static String getDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
