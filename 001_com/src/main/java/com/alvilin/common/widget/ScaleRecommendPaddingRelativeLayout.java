/*
 * RelativeLayout that scales itself and its children by the XML rule once inflated, then fixes the
 * size of its video_info child from a 498 by 390 box minus a background drawable's padding. The
 * drawable is loaded by a literal resource id, and its padding is read into mShadowPadding. The
 * shadow padding is taken off both sides of the box.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.display.scale.ScaleUtil;

import com.alvilin.livevideo.R;

/**
 * 类描述：加载完成后缩放子节点，并按背景图阴影的padding调整内部布局的宽高<br>
 */
public class ScaleRecommendPaddingRelativeLayout extends RelativeLayout {
    /**
     * HEIGHT and WIDTH go straight into the panel's layout params as pixels; they are not passed
     * through ScaleUtil.
     */
    private static final int HEIGHT = 390;
    private static final int SCALE_STYLE_BY_HEIGHT = 2;
    private static final int SCALE_STYLE_BY_WIDTH = 1;
    private static final int SCALE_STYLE_NORMAL = 0;
    private static final int WIDTH = 498;
    private Rect mShadowPadding = new Rect();
    private int mScaleStyle = SCALE_STYLE_NORMAL;

    public ScaleRecommendPaddingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readScaleConfig(context, attrs);
    }

    public ScaleRecommendPaddingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readScaleConfig(context, attrs);
    }

    public ScaleRecommendPaddingRelativeLayout(Context context) {
        super(context);
    }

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
        // The panel is looked up before scaling but resized after it, so the size set below
        // replaces whatever scaling gave its params.
        RelativeLayout panel = (RelativeLayout) findViewById(R.id.video_info);
        scaleLayoutParamsForChildView();
        Drawable drawable = getResources().getDrawable(2131231345);
        if (drawable != null) {
            drawable.getPadding(mShadowPadding);
        }
        // Left and top padding are each doubled and right and bottom are not read; with left 9 and
        // top 9 the panel becomes 480 by 372, and with no drawable padding it stays 498 by 390.
        int width = WIDTH - 2 * mShadowPadding.left;
        int height = HEIGHT - 2 * mShadowPadding.top;
        // Nothing changes if video_info is absent or has no layout params.
        if (panel != null) {
            RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) panel
                    .getLayoutParams();
            if (params != null) {
                params.width = width;
                params.height = height;
                panel.setLayoutParams(params);
            }
        }
    }

    /**
     * EN: method to reset all LayoutParams<br>
     */
    private void scaleLayoutParamsForChildView() {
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
