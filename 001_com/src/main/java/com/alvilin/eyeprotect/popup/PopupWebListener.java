/*
 * Web load callback for EyeProtectPopView that ignores load start and finish and hides the popup's
 * web view when an error is reported.
 */
package com.alvilin.eyeprotect.popup;

import android.view.View;

import com.alvilin.launcher.webview.WebLoadListener;

class PopupWebListener implements WebLoadListener {
    final EyeProtectPopView popView;
    PopupWebListener(EyeProtectPopView popView) {
        super();
        this.popView = popView;
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadFinish(String url, boolean isFailed) {
    }

    @Override
    public void onError(String description) {
        // INVISIBLE keeps the view's layout space.
        popView.webView.setVisibility(View.INVISIBLE);
    }
}
