/*
 * A ProgressBar that draws its progress drawable narrower than the view and centred in it. By
 * default the bar is vertical-style: only the drawable's width is reduced to the scaled dimension.
 * After setOrientation(true) only its height is reduced. The sizes are read once in init from
 * dimension resources and passed through ScaleUtil, and the bounds are reset on every onDraw
 * before the superclass draws.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import app.display.scale.ScaleUtil;

import com.alvilin.livevideo.R;

/**
 * 自定义volume bar样式，主要修正宽度
 */
public class VolumeProgressBar extends ProgressBar {
    /* 进度条的宽度 */
    private int mBarWidth;
    private int mBarHeight;

    /**
     * False means the width is narrowed and true means the height is narrowed; the default applies
     * until setOrientation is called.
     */
    private boolean mHorizontal = false;

    private void init() {
        mBarWidth = ScaleUtil.scaleWidth(getContext().getResources().getDimensionPixelSize(
                R.dimen.vipcenter_volumebar_width));
        mBarHeight = ScaleUtil.scaleHeight(getContext().getResources().getDimensionPixelSize(
                R.dimen.vipcenter_volumebar_height));
    }

    public VolumeProgressBar(Context context) {
        super(context, null, 0);
        init();
    }

    public VolumeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public VolumeProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Any exception, such as a null progress drawable, is printed and swallowed so that
        // super.onDraw still runs.
        try {
            Rect rect = getProgressDrawable().getBounds();
            if (!mHorizontal) {
                if (getWidth() > mBarWidth) {
                    // With a view width of 60 and mBarWidth of 20, left becomes 20 and the bounds
                    // span 20 to 40. A view no wider than mBarWidth keeps the drawable's existing
                    // bounds.
                    rect.left = (getWidth() - mBarWidth) / 2;
                    getProgressDrawable().setBounds(rect.left, rect.top, rect.left + mBarWidth,
                            rect.bottom);
                }
            } else {
                if (getHeight() > mBarHeight) {
                    rect.top = (getHeight() - mBarHeight) / 2;
                    getProgressDrawable().setBounds(rect.left, rect.top, rect.right, rect.top + mBarHeight);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDraw(canvas);
    }

    public void setOrientation(boolean horizontal) {
        mHorizontal = horizontal;
    }
}
