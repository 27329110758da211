/*
 * Paints a faint white band that sweeps left to right across the focus border. createAnimator
 * sizes the sweep from the dimensions given to attachView. The listeners rebuild the shader when
 * the animation starts and move the band on each frame, and draw paints the band only while the
 * animator runs.
 */
package com.alvilin.launcher.newui.border.animation;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class ShimmerEffect {
    View view;
    private ValueAnimator animator;
    private int width;
    private int height;
    private int offset = 0;
    float translation = 0;
    boolean running = false;
    Paint paint;
    RectF bounds;
    Matrix matrix;
    int shimmerWidth = 300;
    private Shader shader;
    // 1 draws an oval, anything else a rounded rectangle.
    private int shape = 2;

    final void updateShader() {
        // Fully transparent white at both ends with a faint white in the middle gives a soft-edged
        // band shimmerWidth pixels wide.
        int colorHighlight = 0x00ffffff;
        int colorHighlight2 = 0x26ffffff;
        int colorHighlight3 = 0x00ffffff;

        shader = new LinearGradient(0, 0, shimmerWidth, 0, new int[]{colorHighlight, colorHighlight2, colorHighlight3}, null, Shader.TileMode.CLAMP);
        // Starting at -shimmerWidth places the whole band left of the bounds, so nothing shows
        // before the first update.
        matrix.setTranslate(-shimmerWidth, offset);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        bounds.set(0, 0, width, height);


    }

    public void attachView(View view, int width, int height) {
        this.view = view;
        this.width = width;
        this.height = height;
    }

    public boolean draw(Canvas canvas) {
        if (running && matrix != null && bounds != null && paint != null) {
            if (matrix != null) {
                this.matrix.setTranslate(this.translation, (float) this.offset);
            }

            if (this.shader != null) {
                this.shader.setLocalMatrix(this.matrix);
            }
            if (shape == 1) {
                canvas.drawOval(this.bounds, this.paint);
            } else {
                canvas.drawRoundRect(this.bounds, 10, 10, this.paint);
            }
        }
        return true;
    }

    public ValueAnimator createAnimator() {
        // Listeners are stripped from the previous animator so its callbacks can no longer change
        // the shared translation and running flag.
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
        }
        // For example, width 400 and height 200 give a 250-pixel band and a sweep from 0 to 650.
        // The duration is 650 / 0.9, about 722 ms, after a 400 ms delay.
        shimmerWidth = (int) (height * 1.25f);
        animator = ValueAnimator.ofFloat(0, width + shimmerWidth);
        animator.end();
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration((long) ((width + shimmerWidth) / 0.9f));
        animator.setStartDelay(400);
        animator.addUpdateListener(new ShimmerUpdateListener(this));
        animator.addListener(new ShimmerAnimatorListener(this));
        return animator;
    }

    public void setShape(int type) {
        this.shape = type;
    }

}
