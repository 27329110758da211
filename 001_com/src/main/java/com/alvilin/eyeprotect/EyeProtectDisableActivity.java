/*
 * Web-view activity that closes itself once the backend reports eye protect disabled. onCreate
 * registers a DisableCallback with the backend service, and onDestroy unregisters it. The
 * callback's onDisable posts message 0 to mUiHandler, and DisableHandler finishes the screen with
 * a fade. Registration errors are only printed.
 */
package com.alvilin.eyeprotect;

import android.os.Bundle;
import android.os.Handler;

import com.alvilin.backend.EyeProtectCallback;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.launcher.webview.CommonWebViewActivity;

public class EyeProtectDisableActivity extends CommonWebViewActivity {
    private static final String TAG = "EyeProtectDisableActivity";

    private static final int MSG_FINISH_SELF = 0;

    /**
     * The same stub instance must reach both register and unregister.
     */
    EyeProtectCallback.Stub mEyeProtectCallback = new DisableCallback(this);
    /**
     * Built during activity construction, so it runs on that thread's looper; the binder thread
     * posts here instead of finishing directly.
     */
    Handler mUiHandler = new DisableHandler(this);

    private void registerCallback() {
        try {
            AlvilinApplication.getBackendService().registerEyeProtectCallback(mEyeProtectCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unRegisterCallback() {
        try {
            AlvilinApplication.getBackendService().unregisterEyeProtectCallback(mEyeProtectCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerCallback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterCallback();
    }
}
