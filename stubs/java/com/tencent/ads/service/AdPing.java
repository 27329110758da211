// Stands in for the ad SDK's error ping, which reports a caught exception to the ad server. No ad
// server is used here: the exception is logged.
package com.tencent.ads.service;

import android.util.Log;

public class AdPing {
    public static void doExcptionPing(Throwable e, String msg) {
        Log.w("AdPing", "ad sdk exception: " + msg, e);
    }
}
