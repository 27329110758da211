/*
 * Adapts ImageLoadCallback to ImageLoadManager.LoadCallback for loadWithTypeAndPlaceholder and
 * behaves like LoadCallbackAdapter: the drawable and the failure message are dropped.
 */
package com.alvilin.launcher.newui.image;

import android.graphics.drawable.Drawable;

import com.alvilin.common.imageloader.ImageLoadCallback;

class LoadCallbackWrapper implements ImageLoadCallback {
    final ImageLoadManager.LoadCallback callback;

    LoadCallbackWrapper(ImageLoadManager manager, ImageLoadManager.LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLoadSuccess(Drawable drawable) {
        // This check matters because loadWithTypeAndPlaceholder wraps even a null callback.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onLoadFailed(String str) {
        if (callback != null) {
            callback.onFail();
        }
    }
}
