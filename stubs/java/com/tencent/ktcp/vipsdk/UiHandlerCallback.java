// Stands in for the VIP SDK's page handler: runs the page's loading tasks on the main thread.
package com.tencent.ktcp.vipsdk;

import android.os.Handler;
import android.os.Looper;

class UiHandlerCallback extends Handler {
    UiHandlerCallback(WebBaseActivity activity) {
        super(Looper.getMainLooper());
    }
}
