/*
 * Web screen whose JsCallback ignores plain JS messages. On a force-update request it asks
 * VideoAccountCenter to refresh VIP info and closes the screen.
 */
package com.alvilin.launcher.webview;

import android.os.Bundle;

import com.alvilin.account.VideoAccountCenter;

public class PayWebViewActivity extends CommonWebViewActivity {

    private static final String TAG = "PayWebViewActivity";
    private JsCallback mJsCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mJsCallback = new PayJsCallback();
        // Comes after super.onCreate, because the controller it is handed to is only created
        // there.
        setJsCallback(mJsCallback);
    }

    class PayJsCallback implements JsCallback {

        @Override
        public void onJsMessage(String jsMsg) {
        }

        @Override
        public void onForceUpdate() {
            VideoAccountCenter.requestVipInfo("force_update");
            finish();
        }
    }
}
