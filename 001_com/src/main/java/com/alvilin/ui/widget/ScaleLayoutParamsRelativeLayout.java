/*
 * A RelativeLayout that, once XML inflation completes, hands itself to ScaleUtil's width, height
 * or default routine according to its scale_style attribute. It also offers moveChildToBackground,
 * which reorders an existing child to index 0 so that it is drawn before its siblings. The
 * context-only constructor does not read the style, so that layout uses the default routine.
 */
package com.alvilin.ui.widget;

import app.display.scale.ScaleUtil;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alvilin.base.R;

public class ScaleLayoutParamsRelativeLayout extends RelativeLayout {

    /**
     * Values of the scale_style attribute. Unknown values use the default routine.
     */
    private static final int SCALE_STYLE_NORMAL = 0;
    private static final int SCALE_STYLE_BY_WIDTH = 1;
    private static final int SCALE_STYLE_BY_HEIGHT = 2;

    private int mScaleStyle = SCALE_STYLE_NORMAL;

    public ScaleLayoutParamsRelativeLayout(Context context) {
        super(context);
    }

    public ScaleLayoutParamsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readScaleConfig(context, attrs);
    }

    public ScaleLayoutParamsRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readScaleConfig(context, attrs);
    }

    private void readScaleConfig(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LayoutParamsConfig);
        mScaleStyle = array.getInt(R.styleable.LayoutParamsConfig_scale_style, SCALE_STYLE_NORMAL);
        // Recycled because the framework pools TypedArray instances.
        array.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs only for inflated layouts, after their XML children are attached, so the whole
        // subtree is passed to ScaleUtil.
        scaleLayoutParamsForChildView();
    }

    private void scaleLayoutParamsForChildView() {
        if (mScaleStyle == SCALE_STYLE_BY_WIDTH) {
            ScaleUtil.scaleByWidth(this);
        } else if (mScaleStyle == SCALE_STYLE_BY_HEIGHT) {
            ScaleUtil.scaleByHeight(this);
        } else {
            ScaleUtil.scaleDefault(this);
        }
    }

    /** Puts a child behind its siblings (drawn first), keeping its layout params. */
    public void moveChildToBackground(View child) {
        // indexOfChild returns -1 for a view that is not a child and 0 for one already at the
        // back, and neither case is changed.
        if (indexOfChild(child) > 0) {
            // Saved before removal and passed back in, so the child keeps its size and relative
            // rules.
            ViewGroup.LayoutParams params = child.getLayoutParams();
            removeView(child);
            addView(child, 0, params);
        }
    }
}
