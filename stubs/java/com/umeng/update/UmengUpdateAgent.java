// Stands in for the Umeng update SDK (not served). No update service is here: a check answers
// "no update" (status 1) to the listener, and a download is only logged.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    private static final String TAG = "UmengUpdateAgent";
    private static UmengUpdateListener listener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener l) {
        listener = l;
    }

    public static void update(Context context) {
        Log.d(TAG, "update check: no update service");
        if (listener != null) {
            listener.onUpdateReturned(1, null);
        }
    }

    public static void startDownload(Context context, UpdateResponse response) {
        Log.d(TAG, "download " + response.version + ": no update service");
    }
}
