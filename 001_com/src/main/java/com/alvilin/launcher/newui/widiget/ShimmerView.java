package com.alvilin.launcher.newui.widiget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * ShimmerView, using property animation to simulate the effect of flash.
 */
public class ShimmerView extends View {

    private static final String TAG = ShimmerView.class.getSimpleName();
    /**
     * The bar width is the view height times this. A height of 80 gives a bar 100 wide.
     */
    private static final float RATE = 1.25f;
    public static final int CIRCLE = 0x001;
    public static final int SQUARE = 0x002;
    private static final int CORNER_RADIUS = 10;

    private static final int DEFAULT_SHIMMER_WIDTH = 300;
    private static final int ANIMATOR_START_DELAY = 500;
    private int mViewWidth = 0;
    int mViewHeight = 0;
    float mTranslateX = 0;
    private Paint mPaint;
    private RectF rect;

    private boolean mAnimating = false;
    // shape of light bar, circle or square, default value: square;
    private int mShape = SQUARE;
    int mShimmerWidth = DEFAULT_SHIMMER_WIDTH;
    Shader mGradient;
    Matrix mGradientMatrix;
    private ValueAnimator valueAnimator;

    public ShimmerView(Context context) {
        super(context);
    }

    public ShimmerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShimmerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Creates the paint and a horizontal transparent-white-transparent gradient
     * sized from the current view height.
     */
    private void initGradient() {
        if (rect == null) {
            rect = new RectF();
        }
        if (mPaint == null) {
            mPaint = new Paint();
        }
        // This runs once per attach. A nonzero width means the gradient is already built, and
        // resetShimmering sets the width back to 0.
        if (mViewWidth != 0) {
            return;
        }
        mViewWidth = getWidth();
        mViewHeight = getHeight();
        mShimmerWidth = (int) (mViewHeight * RATE);
        // Before layout the width is 0. This returns with mViewWidth still 0, so the next call
        // tries again. Until then the paint has no shader.
        if (mViewWidth <= 0) {
            return;
        }

        mGradient = new LinearGradient(0, 0, mShimmerWidth, 0,
                new int[]{0x00ffffff, 0x26ffffff, 0x00ffffff},
                null, Shader.TileMode.CLAMP);
        mPaint.setShader(mGradient);

        mGradientMatrix = new Matrix();
        initLocation();
    }

    // reset the location of light bar in the front of the container.
    final void initLocation() {
        if (mGradientMatrix == null || mGradient == null) {
            return;
        }
        if (rect == null) {
            return;
        }
        // Shifting left by the bar width puts the whole gradient outside the view, so the bar
        // starts off screen.
        mGradientMatrix.setTranslate(-mShimmerWidth, mViewHeight);
        mGradient.setLocalMatrix(mGradientMatrix);
        rect.set(0, 0, mViewWidth, mViewHeight);
    }

    private static final float DURATION_RATE = 0.9f;

    /**
     * generate an animator and set its listener
     *
     * @return the value animator
     */
    private ValueAnimator getAnimator() {
        // The animator is cached. Its range and duration use the width at the first call after
        // layout and are rebuilt only after resetShimmering.
        if (valueAnimator != null) {
            return valueAnimator;
        }
        // Before layout the width is 0, so no animator is built yet and a later call builds it.
        if (mViewWidth <= 0) {
            return null;
        }
        // The bar travels the view width plus its own width, so it fully enters and fully leaves.
        // A width of 500 with a bar of 100 gives 600.
        valueAnimator = ValueAnimator.ofFloat(0, getWidth() + mShimmerWidth);
        valueAnimator.setStartDelay(ANIMATOR_START_DELAY);
        // A distance of 600 divided by 0.9 gives a sweep of about 666 ms.
        valueAnimator.setDuration((long) ((getWidth() + mShimmerWidth) / DURATION_RATE));
        valueAnimator.addUpdateListener(new ShimmerUpdateListener(this));
        valueAnimator.addListener(new ShimmerAnimatorListener(this));
        return valueAnimator;
    }

    private void resetShimmering() {
        if (valueAnimator != null) {
            // end() comes before the listeners are removed, so they still get the final value and
            // the end callback.
            valueAnimator.end();
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.removeAllListeners();
        }
        valueAnimator = null;
        mGradient = null;
        mGradientMatrix = null;
        mAnimating = false;
        rect = null;
        mPaint = null;
        // A zero width makes the next startShimmer rebuild the gradient and take a fresh size.
        mViewWidth = 0;
    }

    /**
     * get the width of bar
     *
     * @return the current width of bar
     */
    private int getShimmerWidth() {
        return mShimmerWidth;
    }

    /**
     * set the width of bar
     *
     * @param shimmerWidth the width of bar
     */
    private void setShimmerWidth(int shimmerWidth) {
        mShimmerWidth = shimmerWidth;
    }

    /**
     * @return current shape shape
     */
    public int getShape() {
        return mShape;
    }

    @Override
    protected void onDetachedFromWindow() {
        resetShimmering();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn unless a shimmer is running and the gradient exists.
        if (!mAnimating || mGradientMatrix == null) {
            return;
        }

        if (rect == null || mPaint == null) {
            return;
        }

        if (getShape() == CIRCLE) {
            canvas.drawOval(rect, mPaint);
        } else {
            canvas.drawRoundRect(rect, CORNER_RADIUS, CORNER_RADIUS, mPaint);
        }
    }

    /**
     * @param shape the shape of the bar, should be one of {@value #SQUARE} and {@value #CIRCLE}.
     */
    public void setShape(int shape) {
        mShape = shape;
    }

    /**
     * Starts the shimmering effect.
     */
    public void startShimmer() {
        // Ensure one-time initialization before we begin animating
        initGradient();
        valueAnimator = getAnimator();

        // mAnimating blocks a second start while a sweep is running.
        if (!mAnimating && valueAnimator != null) {
            setVisibility(VISIBLE);
            mAnimating = true;
            valueAnimator.start();
        }
    }

    /**
     * Stops the shimmering effect.
     */
    public void stopShimmer() {
        // Stopping is a no-op if the shimmer never started.
        if (!mAnimating || valueAnimator == null) {
            return;
        }
        setVisibility(GONE);
        mAnimating = false;
        valueAnimator.cancel();
        invalidate();
    }
}
