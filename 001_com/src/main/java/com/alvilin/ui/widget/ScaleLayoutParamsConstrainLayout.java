/*
 * A ConstraintLayout that, once its children are inflated from XML, hands itself to ScaleUtil's
 * width, height or default routine, as chosen by the scale_style attribute. The attribute
 * constructors read the style. The context-only constructor leaves it at SCALE_STYLE_NORMAL.
 */
package com.alvilin.ui.widget;

import app.display.scale.ScaleUtil;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import com.alvilin.base.R;

public class ScaleLayoutParamsConstrainLayout extends ConstraintLayout {

    /**
     * These match the scale_style attribute values. Any other value falls to the default branch in
     * scaleLayoutParamsForChildView.
     */
    private static final int SCALE_STYLE_NORMAL = 0;
    private static final int SCALE_STYLE_BY_WIDTH = 1;
    private static final int SCALE_STYLE_BY_HEIGHT = 2;

    private int mScaleStyle = SCALE_STYLE_NORMAL;

    public ScaleLayoutParamsConstrainLayout(Context context) {
        super(context);
    }

    public ScaleLayoutParamsConstrainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readScaleConfig(context, attrs);
    }

    public ScaleLayoutParamsConstrainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readScaleConfig(context, attrs);
    }

    private void readScaleConfig(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LayoutParamsConfig);
        mScaleStyle = array.getInt(R.styleable.LayoutParamsConfig_scale_style, SCALE_STYLE_NORMAL);
        // TypedArray instances are pooled, so this one is recycled once the style is read.
        array.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children are attached, so ScaleUtil is given the complete subtree.
        // The framework sends this callback only to views inflated from XML.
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
