/*
 * Adapts ImageLoadCallback to ImageLoadManager.LoadCallback for ImageLoadManager.load, dropping
 * the drawable and the failure message.
 */
package com.alvilin.launcher.newui.image;

import android.graphics.drawable.Drawable;

import com.alvilin.common.imageloader.ImageLoadCallback;

class LoadCallbackAdapter implements ImageLoadCallback {
    final ImageLoadManager.LoadCallback callback;

    LoadCallbackAdapter(ImageLoadManager manager, ImageLoadManager.LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLoadSuccess(Drawable drawable) {
        // A null wrapped callback turns both events into no-ops.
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
