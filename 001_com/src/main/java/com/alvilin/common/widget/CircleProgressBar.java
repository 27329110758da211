/*
 * Draws a circular progress ring behind the image of an ImageView. The constructors read colours,
 * maximum, stroke width and start angle from XML attributes, and the setters change them at run
 * time. On the first draw, the ring's centre, radius and bounds are worked out from the view width
 * and cached. Each draw then paints a full background circle and a progress arc over it, before
 * the image itself.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.display.scale.ScaleUtil;
import com.alvilin.livevideo.R;

/**
 * 圆形带进度指示器
 */
public class CircleProgressBar extends ImageView {
    private static final int DEFAULT_BACKGROUND_COLOR = 0xFFCCCCCC;
    private static final int DEFAULT_PROGRESS_COLOR = 0xFF00FF00;
    private static final int DEFAULT_PROGRESS_WIDTH = 20;
    private static final int DEFAULT_MAX_PROGRESS = 100;
    private static final int DEFAULT_START_ANGLE = 270;
    private int mProgressColor = DEFAULT_PROGRESS_COLOR;
    private int mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
    private int mProgressWidth = DEFAULT_PROGRESS_WIDTH;
    private int mMaxProgress = DEFAULT_MAX_PROGRESS;
    /**
     * Set when the field is initialised, so a bar with no progress set draws a full ring even if
     * the XML gives a different maximum.
     */
    private int mProgress = mMaxProgress;
    private int mStartAngle = DEFAULT_START_ANGLE;

    private Paint mPaint;
    private RectF mProgressArea;
    /**
     * A value of zero or less means the geometry has not been worked out yet; drawProgressCircle
     * fills this, mRadius and mProgressArea once and reuses them.
     */
    private int mCenterPointer;
    private int mRadius;

    public int getMaxProgress() {
        return mMaxProgress;
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is painted before super.onDraw, so the image drawable appears on top of it.
        drawProgressCircle(canvas);
        super.onDraw(canvas);

    }

    private void drawProgressCircle(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        try {
            if (mCenterPointer <= 0) {
                mCenterPointer = getWidth() / 2;
                // Example: a width of 200 and a stroke of 20 give centre 100, radius 80 and bounds
                // 20..180. The stroke is centred on the radius, so it covers 70..90 from the
                // centre.
                mRadius = mCenterPointer - mProgressWidth;
                mProgressArea = new RectF(mCenterPointer - mRadius, mCenterPointer - mRadius, mCenterPointer + mRadius, mCenterPointer + mRadius);
            }
            if (mPaint == null) {
                mPaint = new Paint();
                mPaint.setAntiAlias(true);
            }

            mPaint.setColor(mBackgroundColor);
            mPaint.setStyle(Style.STROKE);
            mPaint.setStrokeCap(Cap.ROUND);
            mPaint.setStrokeWidth(mProgressWidth);
            canvas.drawCircle(mCenterPointer, mCenterPointer, mRadius, mPaint);

            mPaint.setColor(mProgressColor);
            mPaint.setStyle(Style.STROKE);
            mPaint.setStrokeCap(Cap.ROUND);
            mPaint.setStrokeWidth(mProgressWidth);
            // The sweep is integer degrees. For example, progress 25 of 100 gives 25*360/100 = 90,
            // a quarter arc clockwise from the start angle. The default of 270 is the top of the
            // circle. A maximum of zero makes this division throw, and the catch skips the arc.
            canvas.drawArc(mProgressArea, mStartAngle, mProgress * 360 / mMaxProgress, false, mPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Without attributes, the field defaults stay, including the unscaled 20-pixel stroke
        // width.
        if (attrs == null || context == null) {
            return;
        }
        try {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
            mProgressColor = a.getColor(R.styleable.CircleProgressBar_progressColor, DEFAULT_PROGRESS_COLOR);
            mBackgroundColor = a.getColor(R.styleable.CircleProgressBar_backgroundColor, DEFAULT_BACKGROUND_COLOR);
            mMaxProgress = a.getInteger(R.styleable.CircleProgressBar_maxProgress, DEFAULT_MAX_PROGRESS);
            mProgressWidth = a.getDimensionPixelSize(R.styleable.CircleProgressBar_progressWidth, DEFAULT_PROGRESS_WIDTH);
            mProgressWidth = ScaleUtil.scale(mProgressWidth);
            mStartAngle = a.getInteger(R.styleable.CircleProgressBar_startAngle, DEFAULT_START_ANGLE);
            a.recycle();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        postInvalidate();
    }

    public void setProgressBackgroundColor(int color) {
        mBackgroundColor = color;
        postInvalidate();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        postInvalidate();
    }

    public void setProgressWidth(int progressWidth) {
        mProgressWidth = progressWidth;
        postInvalidate();
    }

    public void setStartAngle(int angle) {
        // Angles outside 0..359 are ignored and the current start angle is kept.
        if(angle >= 0 && angle < 360) {
            mStartAngle = angle;
            postInvalidate();
        }
    }
}
