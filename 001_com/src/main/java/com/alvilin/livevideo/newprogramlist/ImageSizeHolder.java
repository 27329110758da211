/*
 * Measures one view through Glide's size callback and gives that width and height to a preload
 * scroll listener as the preload size for every item. bindView starts measuring only while no size
 * is known and no measurement is pending. onSizeReady stores the pair and drops the target, so
 * later bindView calls do nothing. Until the size arrives, getPreloadSize returns null.
 */
package com.alvilin.livevideo.newprogramlist;

import android.view.View;

import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Arrays;

public class ImageSizeHolder<T> implements PreloadScrollListener.PreloadSizeProvider<T>, SizeReadyCallback {
    private int[] size;
    private ViewSizeTarget target;

    @Override
    public int[] getPreloadSize(T item, int adapterPosition, int itemPosition) {
        if (size == null) {
            return null;
        }
        // A copy is returned so a caller that changes the array cannot alter the stored size used
        // for later items.
        return Arrays.copyOf(size, size.length);
    }

    @Override
    public void onSizeReady(int width, int height) {
        size = new int[] { width, height };
        target = null;
    }

    public void bindView(View view) {
        if (size == null && target == null) {
            target = new ViewSizeTarget(view, this);
        }
    }

    // Only used to have the view measured; the loaded resource is ignored.
    private final static class ViewSizeTarget extends ViewTarget<View, Object> {
        public ViewSizeTarget(View view, SizeReadyCallback sizeReadyCallback) {
            super(view);
            // Glide calls onSizeReady on the holder once the view has a measured size, which may
            // be right away if it is already laid out.
            getSize(sizeReadyCallback);
        }

        @Override
        public void onResourceReady(Object resource,
                      Transition<? super Object> glideAnimation) {
        }

    }
}
