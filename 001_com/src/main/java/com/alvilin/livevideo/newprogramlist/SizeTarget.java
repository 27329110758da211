/*
 * Measures a view once through Glide and keeps its width and height. attachTarget starts a
 * measuring target, Glide calls onSizeReady once the view's size is known, and getSize then
 * returns a copy of that size, or null before it arrives.
 */
package com.alvilin.livevideo.newprogramlist;

import android.view.View;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.ViewTarget;

import java.util.Arrays;

public final class SizeTarget<T> implements SizeReadyCallback, PreloadScrollListener.SizeProvider<T> {
    private int[] size;
    private ViewBoundTarget target;

    public void attachTarget(View view) {
        // Skips creating a target while one is pending or after a size is stored, so repeated
        // calls measure at most once.
        if (size == null && target == null) {
            target = new ViewBoundTarget(view, this);
        }
    }

    @Override
    public int[] getSize() {
        int[] result;
        if (size == null) {
            result = null;
        } else {
            result = Arrays.copyOf(size, size.length);
        }
        return result;
    }

    @Override
    public void onSizeReady(int width, int height) {
        this.size = new int[] {width, height};
        this.target = null;
    }
    
    // Only used to measure the view; the loaded resource is ignored.
    private static final class ViewBoundTarget extends ViewTarget<View, Object> {
        public ViewBoundTarget(View view, SizeReadyCallback callback) {
            super(view);
            getSize(callback);
        }

        @Override
        public void onResourceReady(Object resource, GlideAnimation<? super Object> glideAnimation) {
            
        }
    }
}
