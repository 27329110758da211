/*
 * Draws one background drawable shifted sideways and slides it toward a target x offset.
 * setBackgroundDrawable recycles the bitmap of the previous drawable, sizes the new one with
 * ScaleUtils and DisplayConstants.scale, and invalidates. Each onDraw moves the offset at most
 * mMoveSpeed pixels toward mTargetLocation before drawing. The view does not schedule further
 * frames itself, so the slide only advances when something invalidates it again; setTargetLocation
 * and setMoveSpeed do not invalidate.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.alvilin.ui.DisplayConstants;
import app.display.scale.ScaleUtils;

public class SubjectView extends View {
    Drawable mBackground;
    /**
     * Current horizontal offset in pixels; it starts at 0.
     */
    int mMoveLocation;
    int mTargetLocation;
    /**
     * Largest step per onDraw; at 0 the offset never moves.
     */
    int mMoveSpeed;
    private Paint mPaint;

    public SubjectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SubjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubjectView(Context context) {
        super(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // The cast throws ClassCastException unless the previous drawable is a BitmapDrawable.
        if (mBackground != null) {
            Bitmap b = ((BitmapDrawable) mBackground).getBitmap();
            b.recycle();
        }
        if (background != null) {
            // Bounds are the intrinsic size passed through ScaleUtils, then multiplied by
            // DisplayConstants.scale.
            background
                    .setBounds(
                            0,
                            0,
                            Math.round(ScaleUtils.scaleWidth(background
                                    .getIntrinsicWidth()) * DisplayConstants.scale),
                            Math.round(ScaleUtils.scaleHeight(background
                                    .getIntrinsicHeight()) * DisplayConstants.scale));
        }
        mBackground = background;
        invalidate();

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBackground != null) {
            // With offset 0, target 25 and speed 10, three draws give 10, 20 and then 25, clamped
            // at the target.
            if (mMoveLocation != mTargetLocation) {
                if (mTargetLocation > mMoveLocation) {
                    mMoveLocation = Math.min(mMoveLocation + mMoveSpeed, mTargetLocation);
                } else {
                    mMoveLocation = Math.max(mMoveLocation - mMoveSpeed, mTargetLocation);
                }
            }
            // The drawable's bounds start at 0,0, so the translation alone sets where it appears.
            canvas.translate(mMoveLocation, 0);
            mBackground.draw(canvas);

        }
    }

    public void setTargetLocation(int tl) {
        mTargetLocation = tl;
    }

    public void setMoveSpeed(int ms) {
        mMoveSpeed = ms;
    }

    /**
     * Clearing the field after recycling makes later draws skip the background instead of drawing
     * a recycled bitmap.
     */
    public void recycle() {
        if (mBackground != null) {
            BitmapDrawable b = ((BitmapDrawable) mBackground);
            b.getBitmap().recycle();
            mBackground = null;
            System.gc();
        }
    }
}
