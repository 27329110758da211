/*
 * Glide target that puts a loaded drawable into an AppView's background image view.
 */
package com.alvilin.launcher.widget;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

class DrawableTarget extends SimpleTarget {
    final AppView appView;
    DrawableTarget(AppView appview) {
        // SIZE_ORIGINAL asks Glide for the image at its source dimensions rather than at the
        // view's size.
        super(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        this.appView  = appview;
    }
    
    @Override
    public void onResourceReady(Object obj, Transition transition) {
        Drawable drawable = (Drawable) obj;
        appView.mBgImageView.setImageDrawable(drawable);
    }
}
