/*
 * A FrameLayout that passes itself to ScaleUtil after XML inflation finishes, choosing the width,
 * height or default routine from its scale_style attribute. The two attribute constructors read
 * that style; a layout built from a context alone keeps the normal style.
 */
package com.alvilin.ui.widget;

import app.display.scale.ScaleUtil;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alvilin.base.R;

public class ScaleLayoutParamsFrameLayout extends FrameLayout {

    /**
     * Integer values of scale_style. Unrecognised values use ScaleUtil's default routine.
     */
    private static final int SCALE_STYLE_NORMAL = 0;
    private static final int SCALE_STYLE_BY_WIDTH = 1;
    private static final int SCALE_STYLE_BY_HEIGHT = 2;

    private int mScaleStyle = SCALE_STYLE_NORMAL;

    public ScaleLayoutParamsFrameLayout(Context context) {
        super(context);
    }

    public ScaleLayoutParamsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readScaleConfig(context, attrs);
    }

    public ScaleLayoutParamsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readScaleConfig(context, attrs);
    }

    private void readScaleConfig(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LayoutParamsConfig);
        mScaleStyle = array.getInt(R.styleable.LayoutParamsConfig_scale_style, SCALE_STYLE_NORMAL);
        // The TypedArray is returned to the framework's pool after use.
        array.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Called only once the XML children exist, so they are part of what ScaleUtil receives.
        // Layouts created in code never get onFinishInflate.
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
