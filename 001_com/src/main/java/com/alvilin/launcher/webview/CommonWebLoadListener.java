/*
 * Drives a CommonWebViewActivity's views from load events by touching its package-private fields:
 * start shows loading, any finish hides it, and an error shows the error view.
 */
package com.alvilin.launcher.webview;

import android.view.View;

class CommonWebLoadListener implements WebLoadListener {

    final CommonWebViewActivity activity;

    CommonWebLoadListener(CommonWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadStart() {
        activity.mLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFinish(String url, boolean isError) {
        activity.mLoading.setVisibility(View.GONE);
    }

    @Override
    public void onError(String url) {
        activity.showErrorView();
    }
}
