// Stands in for the Tencent player's module-update helper: keeps the application context and the
// listener the player's native modules use to find and load their libraries.
package com.tencent.moduleupdate;

import android.content.Context;

public class UpdateLibHelper {
    private static final UpdateLibHelper INSTANCE = new UpdateLibHelper();
    private static Context sContext;
    private IModuleUpdateListener mListener;

    public static UpdateLibHelper getInstance() {
        return INSTANCE;
    }

    public static void setApplicationContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static void initUpdateLib(Context context) {
        setApplicationContext(context);
    }

    public void setModuleUpdateListener(IModuleUpdateListener listener) {
        mListener = listener;
    }
}
