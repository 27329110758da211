/*
 * RelativeLayout that, once inflated, scales its own layout params by height and then scales those
 * of its children by a rule read from XML.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.display.scale.ScaleUtil;

import com.alvilin.livevideo.R;

/**
 * 功能: 加载完成后对本布局及其子节点的布局参数进行缩放适配。
 * 缩放规则由自定义属性配置，值为int，不传时默认使用normal：
 * 0 ，normal
 * 1 ，按宽度进行缩放
 * 2 ，按高度进行缩放
 */
public class ScaleLayoutParentRelativeLayout extends RelativeLayout {
    private static final int SCALE_STYLE_BY_HEIGHT = 2;
    private static final int SCALE_STYLE_BY_WIDTH = 1;
    private static final int SCALE_STYLE_NORMAL = 0;
    private int mScaleStyle = SCALE_STYLE_NORMAL;

    public ScaleLayoutParentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readScaleConfig(context, attrs);
    }

    public ScaleLayoutParentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readScaleConfig(context, attrs);
    }

    public ScaleLayoutParentRelativeLayout(Context context) {
        super(context);
    }

    /**
     * Reads index 0 of the LayoutParamsConfig styleable, defaulting to 0; the one-argument
     * constructor never calls this, so such instances always use the normal rule.
     */
    private void readScaleConfig(Context context, AttributeSet attrs) {
        TypedArray typedAttrs = context.obtainStyledAttributes(attrs,
                R.styleable.LayoutParamsConfig);
        mScaleStyle = typedAttrs.getInt(0,
                SCALE_STYLE_NORMAL);
        typedAttrs.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs in onFinishInflate so that all children exist when their params are scaled.
        scaleLayoutParamsForChildView();
    }

    /**
     * EN: method to reset all LayoutParams<br>
     */
    private void scaleLayoutParamsForChildView() {
        // The layout itself is always scaled by height whatever the rule; only the children follow
        // mScaleStyle, and any value other than 1 or 2 falls through to scaleChildren.
        ScaleUtil.scaleViewByHeight((View) this);
        if (mScaleStyle == SCALE_STYLE_BY_WIDTH) {

            ScaleUtil.scaleChildrenByWidth(this);
        } else if (mScaleStyle == SCALE_STYLE_BY_HEIGHT) {
            ScaleUtil.scaleChildrenByHeight(this);
        } else {
            ScaleUtil.scaleChildren(this);
        }
    }
}
