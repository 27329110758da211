/*
 * Logs page console output under the TogActivity tag and passes each page-load progress change to
 * WebProgressTracker. The base WebChromeClient then handles both as usual.
 */
package com.alvilin.tog;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alvilin.base.util.LogUtil;

import shared.util.text.helper.LogHelper;
import web.progress.track.WebProgressTracker;

class TogWebChromeClient extends WebChromeClient {
        /**
         * The activity argument is neither stored nor used.
         */
        TogWebChromeClient(TogActivity activity) {
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            LogUtil.d("TogActivity", LogHelper.newBuilder("JSLog--> ")
                    .append(message.message())
                    .toString());
            return super.onConsoleMessage(message);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            WebProgressTracker.getInstance().trackProgress(view, newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }
