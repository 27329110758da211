/*
 * Image-load callback for one ProgramRecommendItem. It records in the item's package-private
 * mImageInfo whether the animated image load succeeded.
 */
package com.alvilin.livevideo.program.view;

import android.graphics.drawable.Drawable;

import com.alvilin.common.imageloader.ImageLoadCallback;

class ItemImageCallback implements ImageLoadCallback {
    final ProgramRecommendItem item;

    ItemImageCallback(ProgramRecommendItem item) {
        this.item = item;
    }

    @Override
    public void onLoadSuccess(Drawable drawable) {
        item.mImageInfo.setAnimateRunning(true);
    }

    @Override
    public void onLoadFailed(String message) {
        item.mImageInfo.setAnimateRunning(false);
    }

}
