// Stands in for the ad monitoring (MMA) SDK that the Tencent ad SDK updates. No monitoring server is
// here: the configuration URL is written to the SDK log and nothing is fetched.
package com.tencent.ads.mma.api;

import android.content.Context;

import com.tencent.tads.main.SLog;

public class MmaApi {
    private static final MmaApi INSTANCE = new MmaApi();

    public static MmaApi getInstance() {
        return INSTANCE;
    }

    public void updateConfig(Context context, String url) {
        SLog.d("MmaApi", "config " + url + ": no monitoring server");
    }
}
