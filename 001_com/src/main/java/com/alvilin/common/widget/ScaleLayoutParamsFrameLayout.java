/*
 * FrameLayout that, after inflation, rescales its children through ViewScaler in a direction
 * chosen by attribute 0 of the LayoutParamsConfig styleable. A value of 1 selects horizontal
 * scaling, 2 vertical, and any other value scaleChildren.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alvilin.ui.ViewScaler;

import com.alvilin.livevideo.R;

public class ScaleLayoutParamsFrameLayout extends FrameLayout {

    /**
     * Stays 0 when built from code without attributes, so onFinishInflate falls back to
     * scaleChildren.
     */
    private int layoutType = 0;

    public ScaleLayoutParamsFrameLayout(Context context) {
        super(context);
    }

    public ScaleLayoutParamsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ScaleLayoutParamsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Runs once the XML children have been added, so children added later in code are not
        // scaled here.
        super.onFinishInflate();
        if (layoutType == 1) {
            ViewScaler.scaleChildrenHorizontal(this);
        } else if (layoutType == 2) {
            ViewScaler.scaleChildrenVertical(this);
        } else {
            ViewScaler.scaleChildren(this);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LayoutParamsConfig);
        // A missing attribute yields the default 0.
        layoutType = a.getInt(0, 0);
        a.recycle();
    }
}
