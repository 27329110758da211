/*
 * Ties the shimmer's draw state to its animator. On start it lazily creates the paint, bounds and
 * matrix, rebuilds the shader for the current size and turns drawing on; on end it turns drawing
 * off.
 */
package com.alvilin.launcher.newui.border.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

class ShimmerAnimatorListener extends AnimatorListenerAdapter {
    final ShimmerEffect shimmer;

    ShimmerAnimatorListener(ShimmerEffect shimmerEffect) {
        shimmer = shimmerEffect;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        shimmer.running = false;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        if (shimmer.bounds == null) {
            shimmer.bounds = new RectF();
        }
        if (shimmer.paint == null) {
            shimmer.paint = new Paint();
        }
        if (shimmer.matrix == null) {
            shimmer.matrix = new Matrix();
        }
        // updateShader uses all three objects, so they must exist before this call.
        shimmer.updateShader();
        shimmer.running = true;
    }

}
