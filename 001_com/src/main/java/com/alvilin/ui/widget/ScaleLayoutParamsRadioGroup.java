/*
 * A RadioGroup that hands itself to ScaleUtil once its XML children are inflated, using the width,
 * height or default routine named by scale_style. Only the attribute constructor reads the style,
 * so a group built from a context alone scales with the default routine.
 */
package com.alvilin.ui.widget;

import app.display.scale.ScaleUtil;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.alvilin.base.R;

public class ScaleLayoutParamsRadioGroup extends RadioGroup {

    /**
     * Match the scale_style attribute. Any other number takes the default branch.
     */
    private static final int SCALE_STYLE_NORMAL = 0;
    private static final int SCALE_STYLE_BY_WIDTH = 1;
    private static final int SCALE_STYLE_BY_HEIGHT = 2;

    private int mScaleStyle = SCALE_STYLE_NORMAL;

    public ScaleLayoutParamsRadioGroup(Context context) {
        super(context);
    }

    public ScaleLayoutParamsRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        readScaleConfig(context, attrs);
    }

    private void readScaleConfig(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LayoutParamsConfig);
        mScaleStyle = array.getInt(R.styleable.LayoutParamsConfig_scale_style, SCALE_STYLE_NORMAL);
        // Recycling hands the pooled TypedArray back to the framework.
        array.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children declared in XML are already attached here, so ScaleUtil sees them all.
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
}
