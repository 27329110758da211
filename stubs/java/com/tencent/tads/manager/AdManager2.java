// Stands in for the Tencent ad SDK's ad scheduler, as far as the standby ad uses it: it keeps the
// standby loader that the last standby load installed, and a scheduled standby request loads the
// standby location (StandbyLview) again after the given wait (ms).
package com.tencent.tads.manager;

import android.os.Handler;
import android.os.Looper;

import com.tencent.tads.data.StandbyAdLoader;
import com.tencent.tads.lview.StandbyLview;

public class AdManager2 {
    private static volatile StandbyAdLoader standbyAdLoader;

    public static void setStandbyAdLoader(StandbyAdLoader loader) {
        standbyAdLoader = loader;
    }

    public static StandbyAdLoader getStandbyAdLoader() {
        return standbyAdLoader;
    }

    public static void scheduleStandbyRequest(int wait) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> new StandbyLview("standby").startLoad(), wait);
    }
}
