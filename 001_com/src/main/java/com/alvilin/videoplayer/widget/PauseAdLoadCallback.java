/*
 * Image load callback for the pause ad view: a failed load removes the view from layout with GONE,
 * and a successful load does nothing.
 */
package com.alvilin.videoplayer.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.alvilin.common.imageloader.ImageLoadCallback;

class PauseAdLoadCallback implements ImageLoadCallback {
    final PauseAdView pauseAdView;

    PauseAdLoadCallback(PauseAdView v) {
        pauseAdView = v;
    }

    @Override
    public void onLoadFailed(String url) {
        pauseAdView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadSuccess(Drawable drawable) {
    }
}
