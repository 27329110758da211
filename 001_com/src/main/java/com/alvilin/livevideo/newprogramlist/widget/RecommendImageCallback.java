/*
 * Image load callback for one ProgramRecommendItem that records on the item's image info whether
 * its image loaded, and shows the shadow view only after success.
 */
package com.alvilin.livevideo.newprogramlist.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.alvilin.common.imageloader.ImageLoadCallback;

class RecommendImageCallback implements ImageLoadCallback {

    final ProgramRecommendItem recommendItem;

    RecommendImageCallback(ProgramRecommendItem recommendItem) {
        this.recommendItem = recommendItem;
    }

    @Override
    public void onLoadSuccess(Drawable drawable) {
        recommendItem.mImageInfo.setImageLoaded(true);
        recommendItem.mIvShadow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFailed(String s) {
        // On failure the shadow is hidden but still keeps its layout space.
        recommendItem.mImageInfo.setImageLoaded(false);
        recommendItem.mIvShadow.setVisibility(View.INVISIBLE);
    }
}
